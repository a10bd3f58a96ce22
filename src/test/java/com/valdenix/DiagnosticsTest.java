/*
 * Drives the diagnostics screen end to end under Robolectric: each test builds a HomeScreen,
 * starts the background service through it, taps its diagnostics button and builds the diagnostics
 * activity from the intent that tap started. Tests then feed location fixes and files through
 * ServiceTest helpers and read back three things: the screen's diagText, the actions and dialogs
 * of its options menu, and what the StandIn records in its tracking log and store folder.
 * GTConstants fields are static and shared by every test, so setUp resets them first and tearDown
 * destroys the screen, then the service, then stops the StandIn.
 */
package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.valdenix.bgservices.MainService;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.diagnostics;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    Context ctx = RuntimeEnvironment.getApplication();
    StandIn s;
    ServiceController<MainService> service;
    ActivityController<diagnostics> screen;

    @Before
    public void setUp() throws Exception {
        ServiceTest.clearFix();
        ServiceTest.clearFolders();
        // These static toggles outlive a test, so they start false here; the toggle test depends
        // on this to see each one flip.
        GTConstants.sendUDP = false;
        GTConstants.useExternalScannerApp = false;
        GTConstants.allowAssistedGps = false;
        GTConstants.isAllowAddOfficers = false;
        s = StandIn.start();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The service controller returned here is the one tearDown destroys.
        service = ServiceTest.startFromHome(home);
        home.findViewById(R.id.btn_diagnostics).performClick();
        // The diagnostics activity is built from the intent the button tap queued on the home
        // activity, so it gets the same extras a real tap would give.
        screen = Robolectric.buildActivity(diagnostics.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        screen.destroy();
        service.destroy();
        s.stop();
        GTConstants.sendUDP = false;
    }

    /**
     * Tests match this text with startsWith, contains or a "(?s)" regex, whose flag lets "." also
     * cross the line breaks between fields.
     */
    String text() {
        return ((TextView) screen.get().findViewById(R.id.diagText)).getText().toString();
    }

    /** A menu item, then OK on its dialog. */
    void menuOk(int item) {
        shadowOf(screen.get()).clickMenuItem(item);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the OK button posted to the main looper, so the caller's checks see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStateAndRefreshesEveryTwoSeconds() throws Exception {
        String start = Utility.getSessionStart();
        // The header is built from two slices of the session-start string: characters 9 to 13
        // follow "Session started at:" and characters 0 to 4 follow "on:".
        assertTrue(text().startsWith("\nSession started at: " + start.substring(9, 14) + " on: " + start.substring(0, 5)));
        // Before any fix the screen shows V for GPS and zero pending files, logged events and
        // logged php.
        assertTrue(text().matches("(?s).*Data protocol: TCP.*Valid GPS: V.*Pending files:   0\nLogged events: 0\nLogged php: 0\n.*"));

        ServiceTest.fix(LocationManager.GPS_PROVIDER, 40.7128, -74.006);   // diagnostics opened the listener
        ServiceTest.fix(LocationManager.NETWORK_PROVIDER, 40.72, -74.01);
        Utility.write_to_file(ctx, GTConstants.sendfileFolder + "a.txt", "A", false);
        // The wait ends only when the screen's own refresh has picked up the new outbox file; by
        // then the same text also shows both fixes, marked A.
        ServiceTest.waitFor("refreshed", () -> text().contains("Pending files:   1"));
        assertTrue(text().matches("(?s).*Valid GPS: A.*GPS Lat:     40.7128 N.*Valid Wifi: A.*Wifi lat: 40.72\n.*"));
    }

    @Test
    public void menuSendsMapsSettingsAndResetsGps() throws Exception {
        ServiceTest.fix(LocationManager.GPS_PROVIDER, 40.7128, -74.006);
        diagnostics d = screen.get();
        // Item 0 starts a geo: view intent built from the current GPS fix, with the label
        // URL-encoded and zoom 16.
        shadowOf(d).clickMenuItem(0);
        assertEquals("geo:40.7128,-74.006?q=40.7128%2C-74.006(Your%20Location)&z=16",
                shadowOf(d).getNextStartedActivity().getData().toString());
        shadowOf(d).clickMenuItem(2);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());
        shadowOf(d).clickMenuItem(4);
        assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(d).getNextStartedActivity().getAction());

        shadowOf(d).clickMenuItem(1);
        // Item 1 sends a $GD message off the main thread, so the test polls the tracking log
        // instead of asserting at once.
        ServiceTest.waitFor("$GD sent", () -> s.trackingLog().contains("TCP $GD,"));
        // The $GD line carries the GPS fix fed at the start of this test.
        assertTrue(s.trackingLog().contains(",true,0,40.7128,-74.006,36.0,0,0"));

        shadowOf(d).clickMenuItem(3);
        // Item 3 shows a dialog that closes only after five seconds of main-looper time, and after
        // it the fix reads V again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text().contains("Valid GPS: V"));
        ServiceTest.fix(LocationManager.GPS_PROVIDER, 40.7, -74.0);   // listening again
        assertEquals(40.7, GTConstants.locationInfoDTO.getLatitude(), 0);
    }

    @Test
    public void sendIsOfferedOnlyWithANetwork() {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        RoboMenu menu = new RoboMenu(ctx);
        screen.get().onCreateOptionsMenu(menu);
        // With no active network, onPrepareOptionsMenu disables item 1; a connected Wi-Fi network
        // enables it again.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.get().onPrepareOptionsMenu(menu);
        assertFalse(menu.getItem(1).isEnabled());
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        screen.get().onPrepareOptionsMenu(menu);
        assertTrue(menu.getItem(1).isEnabled());
    }

    @Test
    public void togglesAreKeptEverywhereAndBackUploadsTheParamsFile() throws Exception {
        GTConstants.isAllowAddOfficers = true;
        // Items 5 to 8 each flip one toggle after OK; isAllowAddOfficers starts true so it ends
        // false while the other three end true.
        for (int item = 5; item <= 8; item++) menuOk(item);
        assertTrue(GTConstants.sendUDP && GTConstants.useExternalScannerApp && GTConstants.allowAssistedGps && !GTConstants.isAllowAddOfficers);
        assertEquals("true", Utility.getsharedPreference(ctx, "useExternalScannerApp"));
        // The scanner toggle is kept in three places: the static field, the shared preference and
        // the parameters store under the key "externalScanner".
        assertEquals("[true]", CheckPointTest.params(ctx, "externalScanner").toString());
        // The server gets all four toggles as a "|name,value" list, in the order the menu items
        // were pressed.
        ServiceTest.waitFor("on the server", () -> CheckPointTest.serverParameters()
                .endsWith("|sendUDP,true|externalScannerApp,true|allowAssistedGps,true|isAllowAddOfficers,false"));

        Utility.uploadFiles(ctx);   // nothing flagged yet
        // Leaving the screen writes the Params file and flags it, so the second uploadFiles moves
        // it to the store and deletes the local copy.
        screen.get().onBackPressed();
        File params = new File(GTConstants.sendfileFolder + "Params_678987654.txt");
        assertEquals("sendUDP,true\r\nexternalScanner,true\r\nallowAssistedGps,true\r\nisAllowAddOfficers,false\r\n",
                Utility.read_from_file(ctx, params.getPath(), true));
        Utility.uploadFiles(ctx);
        assertFalse(params.exists());
        assertTrue(new File(s.store, "uploads/678987654/Params_678987654.txt").exists());
    }

    @Test
    public void clearsLoggedDataAndSendsAndDeletesPhotos() throws Exception {
        // With the port changed, the send fails and the message is kept as logged data, giving a
        // count of 1.
        GTConstants.SERVERPORT = 1;   // nothing listens there
        Utility.sendDataRedundant(ctx, "$GM,down", true, false, true);
        assertEquals(1, Utility.getNumLoggedData(ctx));
        menuOk(9);
        assertEquals(0, Utility.getNumLoggedData(ctx));

        File photos = ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Utility.write_to_file(ctx, new File(photos, "p1.jpg").getPath(), "jpg", false);
        // Item 10 copies the photo into the outbox and leaves the original in the pictures folder.
        menuOk(10);
        assertTrue(new File(GTConstants.sendfileFolder + "p1.jpg").exists());
        assertTrue(new File(photos, "p1.jpg").exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the service's next tick
        ServiceTest.waitFor("uploaded", () -> new File(s.store, "uploads/678987654/p1.jpg").exists());
        // After the upload the outbox copy is gone; item 11 then empties the pictures folder.
        assertFalse(new File(GTConstants.sendfileFolder + "p1.jpg").exists());
        menuOk(11);
        assertEquals(0, photos.list().length);
    }
}
