/*
 * Lets the user add, update and delete check points kept as "&"-separated rows in the local
 * GTParams table, copying each change to the server through Utility.phpPutParameter and
 * Utility.phpDeleteParameter. On creation a dialog picks GPS or Tag mode, and that flag decides
 * whether every later read and write uses the "gps_loc_c" or the "tag_chk_pnt" rows. GPS mode
 * stores the current fix under the typed name. Tag mode opens ScanBarCodeScreen, and the string
 * later set through setQRString is written in onResume. After each change the params file,
 * geofence array and spinner are rebuilt, and in GPS mode a timer refreshes the nearest check
 * point every two seconds.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.bgservices.MainService;
import com.valdenix.db.GTParams;
import com.valdenix.dto.LocationInfoDTO;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CheckPointScreen extends Activity {
    Context ctx;

    TextView checkpointText, CheckPointSpinnerText, checkpointdatatext, spinnertext;
    EditText checkPointText;
    RadioGroup radioSelectorGroup;
    RadioButton radio1, radio2, radio3, radio4;
    /**
     * Raw stored value of each row loaded into the spinner, in the same order, so fullArray index
     * equals spinner position minus one; static, so every instance shares it.
     */
    static List<String> fullArray = new ArrayList<String>();
    /**
     * Static, so setQRString can fill it without an instance; onResume reads it and then resets it
     * to an empty string.
     */
    static String qrCodeString;
    /**
     * Spinner position minus one: -1 for the prompt row, otherwise an index into fullArray.
     */
    static int arrayPosition = -1;
    Spinner spinner;
    Button load_button, delete_button, photo_button;
    static String CRLF = "\r\n";
    String warningText;
    /**
     * The type dialog sets exactly one of the two mode flags; dataBaseUpdated is set after a write
     * or delete and tells updateParamDataBase to refresh the file, geofence and spinner at its
     * end.
     */
    boolean tagCheckPoint = false, gpsCheckPoint = false,dataBaseUpdated=false;
    /**
     * Static; created only when GPS mode is chosen and cancelled in onDestroy.
     */
    static  Timer chkPntTimer;
    /**
     * Starts at "0". radio1 to radio4 set it to "0", "1", "2" and "3".
     */
    String chkPntType="0";
    /**
     * Always row 0 of the spinner; selecting it does not copy anything into the name field.
     */
    static String spinnerMessage="  Tap to select check point...";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        setContentView(R.layout.checkpointscreen);
        checkpointText = findViewById(R.id.checkpointText);
        CheckPointSpinnerText = findViewById(R.id.textCheckPointSpinner);
        CheckPointSpinnerText.setTextColor(Color.WHITE);
        checkpointdatatext = findViewById(R.id.textCheckPointData);
        checkpointdatatext.setTextColor(Color.WHITE);
        checkpointdatatext.setMovementMethod(new ScrollingMovementMethod());
        // Uses the same view id as checkpointText, so both fields refer to one TextView.
        spinnertext = findViewById(R.id.checkpointText);
        spinnertext.setTextColor(Color.WHITE);

        checkPointText = findViewById(R.id.editCKText1);
        checkPointText.setTextColor(Color.BLACK);

        spinner = findViewById(R.id.checkpoint_spinner);
        load_button = findViewById(R.id.btn_AddCheckPoint);
        radioSelectorGroup = findViewById(R.id.radioGroup);
        radio1 = findViewById(R.id.radioButton);
        radio2 = findViewById(R.id.radioButton2);
        radio3 = findViewById(R.id.radioButton3);
        radio4 = findViewById(R.id.radioButton4);

        // The checked radio sets chkPntType; with none checked, the previous value stays
        // (initially "0"). GPS mode writes the row at once, while Tag mode only opens the scanner
        // and the row is written later in onResume.
        load_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (radio1.isChecked()){
                    chkPntType="0";
                }
                if (radio2.isChecked()){
                    chkPntType="1";
                }
                if (radio3.isChecked()){
                    chkPntType="2";
                }
                 if (radio4.isChecked()){
                    chkPntType="3";
                }
                 // Neither branch runs until the type dialog has set a mode flag.
                 if (gpsCheckPoint) {
                     if(checkPointText.getText().length() < 1) {
                         warningDialog("You must enter a check point name");
                     } else {
                         updateParamDataBase(checkPointText.getText().toString().trim(), false);
                     }
                 }
                 if (tagCheckPoint) {
                     if(checkPointText.getText().length() < 1) {
                         warningDialog("You must enter a check point name");
                     } else {
                         Intent intent = new Intent();
                         intent.setClass(CheckPointScreen.this, ScanBarCodeScreen.class);
                         intent.putExtra("chkPntScan", "yes");
                         intent.putExtra("taaScan", "no");
                         intent.putExtra("tagScan", "no");
                         startActivity(intent);
                     }
                 }
            }
        });
        //-----------------------------------------------------------------
        // This is the buttons for deleting a Check Point
        //-----------------------------------------------------------------
        delete_button = findViewById(R.id.btn_DeleteCheckPoint);
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCheckPointTypeDialog();
            }
        });

        //-----------------------------------------------------------------
        // This is the buttons for taking pictures for a Check Point
        //-----------------------------------------------------------------
        photo_button = findViewById(R.id.btn_photobutton);
        // The photo screen receives the trimmed name from the edit field, the same value Add would
        // use.
        photo_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkPointText.getText().length() < 1) {
                    warningDialog("You must enter a check point name");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CheckPointScreen.this, CheckPointPhoto.class);
                    intent.putExtra("chkPntName", checkPointText.getText().toString().trim());
                    startActivity(intent);
                }
            }
        });
        // Starts location updates so a GPS fix is available; onBackPressed pauses them again when
        // off shift.
        MainService.openLocationListener();
        // The radios are configured before the type dialog appears.
        SetCheckpointTypeRadioButtons();
        checkPointTypeDialog();
    }

    /**
     * Hides every type radio and the photo button, then shows only those listed in "gps_loc_Type"
     * rows. Column 2 holds "key&label": for example "1&Door" shows radio2 labelled Door, and key
     * "P" shows the photo button (its label is not used). Keys not handled by the switch are
     * ignored.
     */
    private void SetCheckpointTypeRadioButtons() {
        GTParams gtParams = new GTParams(this);

        radio1.setVisibility(View.INVISIBLE);
        radio2.setVisibility(View.INVISIBLE);
        radio3.setVisibility(View.INVISIBLE);
        radio4.setVisibility(View.INVISIBLE);
        photo_button.setVisibility(View.INVISIBLE);

        gtParams.open();
        Cursor cursor = gtParams.getRecordByParameter("gps_loc_Type");
        if (cursor != null && cursor.moveToFirst()) {
            // Walks every row with moveToNext, since moveToFirst only placed the cursor on the
            // first row.
            for (int x = 0; x < cursor.getCount(); x++) {
                String[] keyAndLabel = cursor.getString(2).split("&");
                // keyAndLabel[0] selects the control, keyAndLabel[1] is its label
                switch (keyAndLabel[0]){
                    case "0":
                        radio1.setText(keyAndLabel[1]);
                        radio1.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        radio2.setText(keyAndLabel[1]);
                        radio2.setVisibility(View.VISIBLE);
                        break;
                    case "2":
                        radio3.setText(keyAndLabel[1]);
                        radio3.setVisibility(View.VISIBLE);
                        break;
                    case "3":
                        radio4.setText(keyAndLabel[1]);
                        radio4.setVisibility(View.VISIBLE);
                        break;
                    case "P":
                        photo_button.setVisibility(View.VISIBLE);
                        break;
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        gtParams.close();
    }
    /**
     * Restores the name label three seconds after a warning, posted on a Handler created on the
     * calling (UI) thread.
     */
    private void reSetWarning(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkpointText.setText("Check Point Name");
            }
        },3000);
    }

    //==========================================================================================
    //-- Update data base and File that will be written to Phone
    //==========================================================================================
    protected void updateParamDataBase(String theChkPntDescription, boolean isDelete) {
        // Finds the record to change by scanning the rows of the current mode and takes its id
        // from column 0. GPS mode updates a row whose name matches, or inserts one. Tag mode
        // removes any old row sharing the typed name or the scanned code, then inserts a new row.
        // isDelete removes the matching row instead. Each path closes the cursor and database
        // before it returns.
        GTParams gtParams = new GTParams(this);
        int cpRecordNumberGPSDataBase = -1;
        int cpRecordNumberTagDataBase = -1;
        String tagRecordValue = null, qrRecordValue = null;
        //-- Open Data Base and test for old Records
        gtParams.open();
        Cursor cursor = null;
        if (gpsCheckPoint) {
            cursor = gtParams.getRecordByParameter("gps_loc_c");
        }
        if (tagCheckPoint) {
            cursor = gtParams.getRecordByParameter("tag_chk_pnt");
        }
        // With no cursor or no rows, every record number stays -1, so a GPS or tag write inserts a
        // new row.
        if (cursor != null && cursor.moveToFirst()) {
            if (gpsCheckPoint) {
                for (int x = 0; x < cursor.getCount(); x++) {
                    // Wrapping the name in "&" matches one whole field: "Gate" finds
                    // "45.1&-93.2&10.00&Gate&0" but not "...&Gatehouse&0".
                    if (cursor.getString(2).contains("&" + theChkPntDescription + "&")) {
                        cpRecordNumberGPSDataBase = cursor.getInt(0);
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
            }
            if ((tagCheckPoint) && (!isDelete)) {
                for (int x = 0; x < cursor.getCount(); x++) {
                    // Tag rows are "code&name&0", so the typed name is matched as the middle
                    // field.
                    if (cursor.getString(2).contains("&" + checkPointText.getText().toString().trim() + "&")) {
                        cpRecordNumberTagDataBase = cursor.getInt(0);
                        tagRecordValue = cursor.getString(2);
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
                cursor.moveToFirst();
                for (int x = 0; x < cursor.getCount(); x++) {
                    // The scanned code is the first field of a tag row, so only a trailing "&" is
                    // needed.
                    if (cursor.getString(2).contains(theChkPntDescription + "&")) {
                        cpRecordNumberGPSDataBase = cursor.getInt(0);
                        qrRecordValue = cursor.getString(2);
                        break;
                    } else {
                        cursor.moveToNext();
                    }
                }
                // Example: stored "ABC123XYZ99&Gate&0", and the same code is scanned again under
                // the name Gate. Both searches hit that row, so nothing is written. If the name
                // matched one row and the code another, both rows are removed locally and on the
                // server.
                if(cpRecordNumberTagDataBase != -1 && cpRecordNumberGPSDataBase != -1 && cpRecordNumberTagDataBase == cpRecordNumberGPSDataBase){
                    checkpointText.setText("Tag already added");
                    checkPointText.setText("");
                    cursor.close();
                    gtParams.close();
                    return;
                }  else if (cpRecordNumberTagDataBase != -1 && cpRecordNumberGPSDataBase != -1) {
                    gtParams.deleteRecord_id(cpRecordNumberTagDataBase);
                    gtParams.deleteRecord_id(cpRecordNumberGPSDataBase);
                    Utility.phpDeleteParameter(ctx, "tag_chk_pnt", tagRecordValue);
                    Utility.phpDeleteParameter(ctx, "tag_chk_pnt", qrRecordValue);
                }
                if ((cpRecordNumberTagDataBase != -1) && (cpRecordNumberGPSDataBase == -1)) {
                    gtParams.deleteRecord_id(cpRecordNumberTagDataBase);
                    Utility.phpDeleteParameter(ctx, "tag_chk_pnt", tagRecordValue);
                }
                if ((cpRecordNumberTagDataBase == -1) && (cpRecordNumberGPSDataBase != -1)) {
                    gtParams.deleteRecord_id(cpRecordNumberGPSDataBase);
                    Utility.phpDeleteParameter(ctx, "tag_chk_pnt", qrRecordValue);
                }
                //-- Old records are gone, so the tag is always added as a new record
                cpRecordNumberGPSDataBase = -1;
            }
        }
        //---------------------------------------------------------------------------------------
        //-- If Deleting a Check Point do it here and not below where we will add records
        //---------------------------------------------------------------------------------------
        if (isDelete) {    //-- Lets Delete the Record
            // Searches again from the first row.
            cursor.moveToFirst();
            // Runs once for each row while searching, and stops on the first match, so the cursor
            // stays on that row for the server delete below.
            for (int x = 0; x < cursor.getCount(); x++) {
                if (cursor.getString(2).contains("&" + theChkPntDescription + "&")) {
                    cpRecordNumberGPSDataBase = cursor.getInt(0);
                    break;
                } else {
                    cursor.moveToNext();
                }
            }
            if (cpRecordNumberGPSDataBase != -1) {    //-- Check to see if we found the record
                gtParams.deleteRecord_id(cpRecordNumberGPSDataBase);
                String paramName = null;

                if(gpsCheckPoint){
                    paramName = "gps_loc_c";
                }
                if(tagCheckPoint){
                    paramName = "tag_chk_pnt";
                }
                // Deletes on the server by the full stored value of the record found.
                Utility.phpDeleteParameter(ctx, paramName,cursor.getString(2));
                    dataBaseUpdated = true;
            }
        } else {
            if (gpsCheckPoint) {
                // A row is written only with a fix and non-zero coordinates; String.valueOf(0.0)
                // is "0.0", so either coordinate exactly zero counts as no signal.
                if(!LocationInfoDTO.getGpsFix()){
                    checkpointText.setText("No GPS Signal");
                    reSetWarning();
                    if (cursor != null) cursor.close();
                    gtParams.close();
                    return;
                }
                String currentLatitude = String.valueOf(GTConstants.locationInfoDTO.getLatitude());
                String currentLongitude = String.valueOf(GTConstants.locationInfoDTO.getLongitude());
                if (currentLatitude.equals("0.0") || currentLongitude.equals("0.0")) {
                    checkpointText.setText("No GPS Signal");
                    reSetWarning();
                    if (cursor != null) cursor.close();
                    gtParams.close();
                    return;
                }
                String cpLineDataToBeWritten = null;
                // Input "Name+radius" sets the third field: "Gate + 25" becomes
                // "lat&lon&25.00&Gate&type", and "Gate+12.5" keeps "12.5". Without "+", the radius
                // is "10.00". "Gate+" splits into one element, so index 1 throws, and the catch
                // stores radius "2.00" with the whole text, "+" included, as the name.
                if(checkPointText.getText().toString().contains("+")) {
                    try{
                        // Line breaks become spaces so the name stays inside one field of the "&"
                        // row.
                        String[] parseInput = checkPointText.getText().toString().trim().replace("\r\n", " ").split("\\+");
                        if (parseInput[1].trim().contains(".")) {
                           parseInput[1] = parseInput[1].trim();
                        } else {
                           parseInput[1] = parseInput[1].trim() + ".00";
                        }
                        cpLineDataToBeWritten = currentLatitude + "&" + currentLongitude + "&"
                                + parseInput[1] + "&" + parseInput[0].trim()+"&"+chkPntType;
                    } catch (Exception e){
                        cpLineDataToBeWritten = currentLatitude + "&" + currentLongitude + "&"
                                + "2.00" + "&" + checkPointText.getText().toString().trim().replace("\r\n", " ")+"&"+chkPntType;
                        Toast.makeText(ctx,"Error: "+e,Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    cpLineDataToBeWritten = currentLatitude + "&" + currentLongitude + "&"
                            + "10.00" + "&" + checkPointText.getText().toString().trim().replace("\r\n", " ")+"&"+chkPntType;
                }
                //-- Write line to DataBase
                if (cpRecordNumberGPSDataBase == -1) { //-- if not found, then add a new record
                    // New records go to the local database and the server. The update branch below
                    // replaces the server's copy of the record found, where the cursor still stands.
                    gtParams.insertRecord("gps_loc_c", cpLineDataToBeWritten);
                    Utility.phpPutParameter(ctx, "gps_loc_c", cpLineDataToBeWritten);
                    checkpointText.setText("Check Point added");
                } else {  //otherwise we update the record
                    // The local row keeps its id. The server gets a delete of the old value, read
                    // from the found row where the cursor still stands, then a put of the new
                    // value.
                    gtParams.UpdateRecord(cpRecordNumberGPSDataBase, "gps_loc_c", cpLineDataToBeWritten);
                    Utility.phpDeleteParameter(ctx, "gps_loc_c", cursor.getString(2));
                    Utility.phpPutParameter(ctx, "gps_loc_c", cpLineDataToBeWritten);
                    checkpointText.setText("Check Point updated");
                }
                dataBaseUpdated = true;
                GTConstants.geoFenceArray = Utility.getGpsGeoFence(this,1);
                checkPointText.setText("");
            }
            if (tagCheckPoint) {
                // Tag rows are always "code&name&0". After the old-record cleanup above, the
                // record number is -1, so a new row is inserted.
                String cpLineDataToBeWritten = getQRString() + "&" +
                       checkPointText.getText().toString().trim().replace("\r\n", " ")+"&0";
                //-- Write line to DataBase
                if (cpRecordNumberGPSDataBase == -1) { //-- if not found, then add a new record
                    gtParams.insertRecord("tag_chk_pnt", cpLineDataToBeWritten);
                    Utility.phpPutParameter(ctx, "tag_chk_pnt", cpLineDataToBeWritten);
                    checkpointText.setText("Check Point added");
                } else {  //otherwise we update the record
                    gtParams.UpdateRecord(cpRecordNumberGPSDataBase, "tag_chk_pnt", cpLineDataToBeWritten);
                    checkpointText.setText("Check Point updated");
                }
                dataBaseUpdated = true;
            }

        }
        if (cursor != null) cursor.close();
        gtParams.close();
        // Rewrites the params file, rebuilds the geofence array and reloads the spinner so it
        // shows the new set of rows.
        if(dataBaseUpdated) {
            //-- Need to update the params file on the Phone
            Utility.writeGTParamToFile(this);
            GTConstants.geoFenceArray = Utility.getGpsGeoFence(this,1);
            initializeSpinnerControl();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so the activity is finishing; location updates pause
        // only off shift with off-shift tracking disabled. The Cancel button of the type dialog
        // also comes here.
        if ((Utility.getcurrentState().equals(GTConstants.offShift)) && (!GTConstants.offShiftTracking)) {
            MainService.pauseLocationListener();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a normal start no code has been stored yet, so nothing is written.
        if(qrCodeString == null){
            return;
        }
        // Only strings longer than ten characters are written; resetting to "" afterwards means a
        // later resume does not add the same scan again. Shorter strings stay stored.
        if(getQRString().length() > 10){
            updateParamDataBase(qrCodeString ,false);
            qrCodeString = "";
            checkPointText.setText("");
            return;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is static, so it is cancelled and cleared here rather than left running for
        // the next instance.
        if (chkPntTimer != null) {
            chkPntTimer.cancel();
            chkPntTimer.purge();
            chkPntTimer = null;
        }
    }

    /**
     * Builds the display list with the prompt first and refills fullArray with each raw value. A
     * tag row shows field 1 (its name), a GPS row field 3; for example "45.1&-93.2&10.00&Gate&0"
     * shows "Gate". With no mode chosen, only the prompt is returned.
     */
    private List<String> getSpinnerItems() {
        List<String> spinnerArray = new ArrayList<String>();
        fullArray.clear();
        spinnerArray.add(spinnerMessage);
        String holdSpinnerSplit[] = null;
        GTParams gtParams = new GTParams(this);
        gtParams.open();
        Cursor cursorSpinner = null;
        if (gpsCheckPoint) {
            cursorSpinner = gtParams.getRecordByParameter("gps_loc_c");
        }
        if (tagCheckPoint) {
            cursorSpinner = gtParams.getRecordByParameter("tag_chk_pnt");
        }
        if (cursorSpinner != null && cursorSpinner.moveToFirst()) {
            for (int x = 0; x < cursorSpinner.getCount(); x++) {
                fullArray.add(cursorSpinner.getString(2));
                holdSpinnerSplit = cursorSpinner.getString(2).split("&");
                if(tagCheckPoint){
                    spinnerArray.add(holdSpinnerSplit[1]);    //-- Just Add items not the coordinates
                }
                if(gpsCheckPoint){
                    spinnerArray.add(holdSpinnerSplit[3]);    //-- Just Add items not the coordinates
                }
                cursorSpinner.moveToNext();
            }
        }
        if (cursorSpinner != null) cursorSpinner.close();
        gtParams.close();
        return spinnerArray;
    }

    private void initializeSpinnerControl() {
        //get Spinner Items
        List<String> spinnerArray = getSpinnerItems();
        // getSpinnerItems always returns a new list that holds at least the prompt.
        if (spinnerArray == null) {    //-- make sure we have some data first
            return;
        }
         try {
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Starts on the prompt row, so loading the list does not overwrite the name field.
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a named row copies it into the edit field, which Add, Delete and
                    // Photo then act on.
                    if (!spinner.getSelectedItem().toString().equals(spinnerMessage)) {    //-- If we selected from spinner Get Name Out of Spinner
                        checkPointText.setText(spinner.getSelectedItem().toString());
                    }
                    arrayPosition = position - 1;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    Toast.makeText(CheckPointScreen.this, "Please select an Item ", Toast.LENGTH_LONG).show();
                }
            });
        }catch (Exception e){
            Toast.makeText(this,"Error: "+e,Toast.LENGTH_LONG).show();
        }
    }

    /**
     * GPS sets its flag, loads the spinner and starts the distance timer. Tag sets its flag,
     * changes the load button image and loads the spinner, with no timer. Cancel leaves through
     * onBackPressed.
     */
    private void checkPointTypeDialog() {
        // Ask which type of Check Point to work with
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Check Point");
        alert.setMessage("Which Type of Check Point?");
        //-- GPS Check Point
        alert.setPositiveButton("GPS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                gpsCheckPoint = true;
                initializeSpinnerControl();
                initializeTimer();
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                onBackPressed();
            }
        });

        //-- QR Code Check Point
        alert.setNeutralButton("Tag", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                tagCheckPoint = true;
                load_button.setBackgroundResource(R.drawable.btn_blank_scan);
                initializeSpinnerControl();
            }
        });
        alert.show();
    }
    private void deleteCheckPointTypeDialog() {
        // Confirm deletion of the Check Point
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Check Point");
        alert.setMessage("Delete Check Point?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Passes the edit field text as is; the delete matches it as a whole "&" field in
                // the current mode's rows, then clears the field.
                updateParamDataBase(checkPointText.getText().toString(),true);
                checkPointText.setText("");
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.show();
    }
    private void warningDialog(String message) {
        // Show a warning message
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Check Point");
        alert.setMessage(message);
        //-- Ok to acknowledge the message and do nothing
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alert.show();
    }
    /**
     * TimerTask runs on the timer's own thread, so each tick posts displayCheckPoints to the main
     * looper, where views may be changed. The first run comes after 2000 ms, then every 2000 ms.
     */
    private void initializeTimer(){
        chkPntTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Use a Handler to post to the main thread
                new Handler(ctx.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Execute the method that needs to run on the main thread
                        displayCheckPoints();
                    }
                });
            }
        };
        try {
            chkPntTimer.schedule(timerTask, 2000, 2000);  //Update display every 2 seconds
        } catch (Exception e) {
            Toast.makeText(ctx,"Timer Error: "+e,Toast.LENGTH_SHORT).show();
        }
    }
    private void displayCheckPoints() {
        // Without a fix the previous text stays on screen.
        if(!LocationInfoDTO.getGpsFix()){
            return;
        }
        try {
            // Expects "name:distance"; "Gate:35" shows "Nearest Check Point is:", "Gate" and "35
            // meters" on three lines. A result without ":" throws, the catch swallows it, and the
            // old text stays.
            String[]dataString =Utility.getNearestCheckPoint().split(":");
            checkpointdatatext.setText("Nearest Check Point is:" + CRLF + dataString[0] + CRLF + dataString[1] + " meters");
        } catch (Exception e){
        }

    }

    /**
     * Static, so it can be called without a reference to this activity; the next onResume picks up
     * the value.
     */
    public static void setQRString(String qrString){
        qrCodeString = qrString;
    }
    private  String getQRString(){
        return  qrCodeString;
    }


}
