/*
 * Opens OptionsScreen by sending "options" from the scan screen, checks that a port which is not a
 * number is refused, then saves settings and reads the stored PreferenceDB row. It then starts
 * SplashScreen on shift and checks that the saved values are loaded back into the GTConstants
 * statics and that a tracking message reaches the StandIn server. setUp saves the statics the test
 * changes, starts StandIn and clears shared preferences. tearDown stops StandIn, clears the
 * preferences again and restores the statics, so the next test starts from the same values.
 */
package com.valdenix.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.valdenix.R;
import com.valdenix.StandIn;
import com.valdenix.db.PreferenceDB;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** OptionsScreen as "options" sent from the scan screen opens it, and the row read back by SplashScreen. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    /**
     * StandIn plays the servers, and the saved GTConstants values are restored in tearDown.
     */
    StandIn standIn;
    String phpURL, serverIp, uniqueId, panicNumber;
    int serverPort;

    @Before
    public void setUp() throws Exception {
        phpURL = GTConstants.phpURL;
        serverIp = GTConstants.SERVERIP;
        serverPort = GTConstants.SERVERPORT;
        uniqueId = GTConstants.UNIQUE_ID;
        panicNumber = GTConstants.PANIC_NUMBER;
        standIn = StandIn.start();
        Utility.clearSharedPreference(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        standIn.stop();
        Utility.clearSharedPreference(RuntimeEnvironment.getApplication());
        GTConstants.phpURL = phpURL;
        GTConstants.SERVERIP = serverIp;
        GTConstants.SERVERPORT = serverPort;
        GTConstants.UNIQUE_ID = uniqueId;
        GTConstants.PANIC_NUMBER = panicNumber;
    }

    /**
     * Builds ScanBarCodeScreen as a tag scan, types "options", sends it, and builds OptionsScreen
     * from the intent that the send started.
     */
    static OptionsScreen openFromScanScreen() {
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ScanBarCodeScreen.class)
                .putExtra("chkPntScan", "no").putExtra("taaScan", "no").putExtra("tagScan", "yes");
        ScanBarCodeScreen screen = Robolectric.buildActivity(ScanBarCodeScreen.class, scan).setup().get();
        screen.txt_barcodeInfo.setText("options");
        screen.btn_sendInfo.performClick();
        return Robolectric.buildActivity(OptionsScreen.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads a form field's text by view id.
     */
    static String field(OptionsScreen options, int id) {
        return ((TextView) options.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSettingsAreAppliedAndLoadedBackAtTheNextStart() throws Exception {
        // The port in force once StandIn has started, saved so it can be typed into the form and
        // expected back after the restart.
        int trackingPort = GTConstants.SERVERPORT;
        GTConstants.SERVERIP = "server.example";
        OptionsScreen options = openFromScanScreen();
        // no row yet: the values in force
        assertEquals("server.example", field(options, R.id.options_server_ip));
        assertEquals(GTConstants.LICENSE_ID, field(options, R.id.options_license));
        assertEquals("Registration: false", field(options, R.id.options_registration));

        ((TextView) options.findViewById(R.id.options_server_port)).setText("port");
        // With "port" in the port field, saving shows a toast that starts with "Not a number" and
        // leaves the screen open.
        options.findViewById(R.id.btn_options_save).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not a number"));
        assertFalse(options.isFinishing());

        ((TextView) options.findViewById(R.id.options_server_ip)).setText("127.0.0.1");
        ((TextView) options.findViewById(R.id.options_server_port)).setText(String.valueOf(trackingPort));
        ((TextView) options.findViewById(R.id.options_unique_id)).setText("860000000000042");
        ((TextView) options.findViewById(R.id.options_panic_number)).setText("15550100042");
        // With valid values, saving finishes the screen.
        options.findViewById(R.id.btn_options_save).performClick();
        assertTrue(options.isFinishing());

        // The row is read straight from PreferenceDB: there is exactly one record, column 3 holds
        // the typed server IP, and column 10 holds "false", the registration state the form
        // showed.
        PreferenceDB preferenceDB = new PreferenceDB(RuntimeEnvironment.getApplication());
        preferenceDB.open();
        Cursor cursor = preferenceDB.getallRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToLast();
        assertEquals("127.0.0.1", cursor.getString(3));
        assertEquals("false", cursor.getString(10));
        cursor.close();
        preferenceDB.close();
        // Reopening the form shows the saved unique id in fields[5], so the form fills itself from
        // the stored row.
        assertEquals("860000000000042", openFromScanScreen().fields[5].getText().toString());

        // the next start on shift loads the row (the sync runs against the PHP stand-in)
        GTConstants.SERVERIP = "server.example";
        // The statics are set to other values, port 1 and an empty panic number, so the assertions
        // below can only pass if the splash screen loads the row.
        GTConstants.SERVERPORT = 1;
        GTConstants.PANIC_NUMBER = "";
        Utility.storesharedPreference(RuntimeEnvironment.getApplication(), "ShiftState", GTConstants.onShift);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // SplashScreen does its work on splash.thread; the test joins it for up to 30 s, then runs
        // the main-thread work the thread left queued.
        splash.thread.join(30000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", GTConstants.SERVERIP);
        assertEquals(trackingPort, GTConstants.SERVERPORT);
        assertEquals("15550100042", GTConstants.PANIC_NUMBER);
        assertFalse(Utility.deviceRegistered());

        // the tracking server is now the stand-in
        assertTrue(Utility.sendDataRedundant(splash, Utility.getHeaderMessage("$GM", "GT00000000000042"), true, false, true));
        for (int i = 0; i < 200 && standIn.trackingLog().isEmpty(); i++) Utility.Sleep(25);
        // The logged line came over TCP, and the header begins with the saved unique id.
        assertTrue(standIn.trackingLog().startsWith("TCP $GM,860000000000042,"));
    }
}
