/*
 * Loads ten setting values, taking GTConstants as defaults and replacing them with the newest
 * PreferenceDB row when one exists. Nine values go into edit fields and the tenth, registration,
 * is kept aside. save reads the fields back in the index order that FIELD_IDS and the values array
 * share, so positions 3 and 6 must stay the port and the speed that it parses as integers.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.db.PreferenceDB;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

/**
 * Opened when "options" is scanned or sent. Shows the stored settings (the last PreferenceDB row,
 * else the GTConstants values); Save stores them as a new row and applies them to GTConstants.
 * Registration is shown and written back as it was, never edited.
 */
public class OptionsScreen extends Activity {
    // in PreferenceDB's column order (columns 1 to 9)
    static final int[] FIELD_IDS = {R.id.options_interval, R.id.options_distance, R.id.options_server_ip,
            R.id.options_server_port, R.id.options_panic_number, R.id.options_unique_id,
            R.id.options_accelerometer_speed, R.id.options_license, R.id.options_phone_type};
    /**
     * Indexed like FIELD_IDS; filled in onCreate and read back by save.
     */
    EditText[] fields = new EditText[FIELD_IDS.length];
    /**
     * Kept as the text that was loaded, so save writes it back unchanged.
     */
    String registration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.optionsscreen);
        // Used as they are when the table has no row; index 9 is registration, which has no edit
        // field.
        String[] values = {GTConstants.LOCATIONUPDATESINTERVAL, GTConstants.LOCATIONUPDATEDISTANCEINTERVAL,
                GTConstants.SERVERIP, String.valueOf(GTConstants.SERVERPORT), GTConstants.PANIC_NUMBER,
                GTConstants.UNIQUE_ID, String.valueOf(GTConstants.ACCELEROMETER_SPEED), GTConstants.LICENSE_ID,
                GTConstants.PHONE_TYPE, String.valueOf(GTConstants.REGISTRATION)};
        PreferenceDB preferenceDB = new PreferenceDB(this);
        preferenceDB.open();
        Cursor cursor = preferenceDB.getallRecords();
        // Only the last row is read; cursor columns 1 to 10 map to values 0 to 9, and column 0 is
        // skipped.
        if (cursor != null && cursor.moveToLast()) {
            for (int i = 0; i < values.length; i++) values[i] = cursor.getString(i + 1);
        }
        if (cursor != null) cursor.close();
        preferenceDB.close();

        for (int i = 0; i < FIELD_IDS.length; i++) {
            fields[i] = findViewById(FIELD_IDS[i]);
            fields[i].setText(values[i]);
        }
        registration = values[9];
        ((TextView) findViewById(R.id.options_registration)).setText(
                Utility.getTranslation(this, "Registration") + ": " + registration);
        findViewById(R.id.btn_options_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String[] v = new String[FIELD_IDS.length];
        // Trimmed, so " 8080 " parses as 8080 and is stored without the spaces.
        for (int i = 0; i < v.length; i++) v[i] = fields[i].getText().toString().trim();
        int port, speed;
        try {
            port = Integer.parseInt(v[3]);
            speed = Integer.parseInt(v[6]);
        } catch (NumberFormatException e) {
            Toast.makeText(this, Utility.getTranslation(this, "Not a number") + ": " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        PreferenceDB preferenceDB = new PreferenceDB(this);
        preferenceDB.open();
        // Appends a new row rather than updating one, and onCreate's moveToLast picks it up next
        // time.
        preferenceDB.insertRecord(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], registration);
        preferenceDB.close();

        // Applied only after the insert, using the parsed ints for port and speed.
        GTConstants.LOCATIONUPDATESINTERVAL = v[0];
        GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = v[1];
        GTConstants.SERVERIP = v[2];
        GTConstants.SERVERPORT = port;
        GTConstants.PANIC_NUMBER = v[4];
        GTConstants.UNIQUE_ID = v[5];
        GTConstants.ACCELEROMETER_SPEED = speed;
        GTConstants.LICENSE_ID = v[7];
        GTConstants.PHONE_TYPE = v[8];
        finish();
    }
}
