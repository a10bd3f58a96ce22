package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.valdenix.bgservices.MainService;
import com.valdenix.dto.LocationInfoDTO;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that start the service; tearDown destroys it when set.
     */
    ServiceController<MainService> service;
    StandIn s;
    /**
     * A second server, started on the first one's HTTP port with the same store, so phpURL and
     * s.store stay valid.
     */
    StandInServer back;

    /** The service built from the intent HomeScreen started. */
    static ServiceController<MainService> startFromHome(HomeScreen home) {
        // Builds the service from the intent HomeScreen passed to startService, then runs onCreate
        // and onStartCommand with flags 0 and start id 0.
        return Robolectric.buildService(MainService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 0);
    }

    /** A fix of the provider, delivered as the LocationManager would. */
    static void fix(String provider, double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow delivers simulated locations only for an enabled provider.
        shadowOf(manager).setProviderEnabled(provider, true);
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Speed is in m/s; the first test expects it back as "36.0", that is 10 × 3.6.
        location.setSpeed(10);
        // Both clocks are stamped with the current moment, wall time and elapsed realtime.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        // Listener callbacks are posted to the main looper, and idling it runs them before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears the shared fix, as a fresh start of the app has it. */
    static void clearFix() {
        // locationInfoDTO is static and outlives a test; a latitude of 0 is what the tests read as
        // nothing received yet.
        GTConstants.locationInfoDTO.setLatitude(0);
        GTConstants.locationInfoDTO.setLongitude(0);
        GTConstants.locationInfoDTO.setWifiLatitude(0);
        GTConstants.locationInfoDTO.setGpsStatus("V");
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times 100 ms apart, about 10 s, and idles the looper each round so
        // posted work runs too; the last check carries the failure message.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, condition.call());
    }

    @Before
    public void setUp() {
        clearFix();
        clearFolders();
        GTConstants.sendUDP = false;
        // Off shift, so the service starts without listening, which the first assertion of the
        // location test relies on.
        Utility.storesharedPreference(ctx, "ShiftState", GTConstants.offShift);
    }

    @After
    public void tearDown() {
        // Each test sets only some of these fields, so each is checked for null.
        if (service != null) service.destroy();
        if (s != null) s.stop();
        if (back != null) back.stop();
    }

    @Test
    public void startedByHomeFollowsLocationsInTheForeground() {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        service = startFromHome(home);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        fix(LocationManager.GPS_PROVIDER, 40.7128, -74.006);   // off shift: not listening
        // Still 0 from clearFix, so the location was not taken.
        assertEquals(0.0, GTConstants.locationInfoDTO.getLatitude(), 0);

        home.findViewById(R.id.btn_shift).performClick();     // start shift opens the listener
        fix(LocationManager.GPS_PROVIDER, 40.7128, -74.006);
        fix(LocationManager.NETWORK_PROVIDER, 40.72, -74.01);
        // The network location at 40.72 leaves the latitude at the GPS value and goes into the
        // wifi fields instead.
        assertEquals(40.7128, GTConstants.locationInfoDTO.getLatitude(), 0);
        assertEquals("36.0", GTConstants.locationInfoDTO.getGpsSpeed());
        assertTrue(LocationInfoDTO.getGpsFix());
        assertTrue(LocationInfoDTO.getWifiFix());
        assertEquals(40.72, GTConstants.locationInfoDTO.getWifiLatitude(), 0);

        home.findViewById(R.id.btn_shift).performClick();     // end shift pauses it
        fix(LocationManager.GPS_PROVIDER, 41.0, -75.0);
        // Still the earlier value: after end shift the location at 41.0 is ignored.
        assertEquals(40.7128, GTConstants.locationInfoDTO.getLatitude(), 0);
        // The test expects locations to be taken again after resetGPS, even off shift.
        MainService.resetGPS();
        fix(LocationManager.GPS_PROVIDER, 41.0, -75.0);
        assertEquals(41.0, GTConstants.locationInfoDTO.getLatitude(), 0);
    }

    @Test
    public void resendsLoggedEventsAndPhpCallsOnceTheServersAreBack() throws Exception {
        // Started only to get a free HTTP port and to point phpURL and SERVERIP at it; it is
        // stopped right away so no server answers.
        s = StandIn.start();
        int httpPort = s.server.httpPort();
        s.stop();
        GTConstants.SERVERPORT = 1;   // nothing listens there

        // With no server the send returns false and the event stays logged.
        assertFalse(Utility.sendDataRedundant(ctx, "$GM,down", true, false, true));
        Utility.phpPutParameter(ctx, "gps_loc_c", "1.5&2.5&10.00&Post 9&0");
        // The php call is logged off the calling thread, hence the wait.
        waitFor("php call logged", () -> Utility.getNumLoggedPhp(ctx) == 1);
        // A resend while the servers are down leaves the one event logged.
        Utility.resendLoggedData(ctx);
        assertEquals(1, Utility.getNumLoggedData(ctx));

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        service = startFromHome(home);
        // Because the HTTP port is the same, phpURL still reaches this server; because the store
        // is the same, s.trackingLog and the parameters file read what it wrote.
        back = StandInServer.start(httpPort, 0, new File("stubs/server/data"), s.store);
        // The tracking port is new and must be set again.
        GTConstants.SERVERPORT = back.trackingPort();
        // Five seconds of looper time let the service's posted work start the resends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // resendLoggedPhp runs after resendLoggedData: once it is done, so is the events database
        waitFor("php call resent", () -> Utility.getNumLoggedPhp(ctx) == 0);
        assertTrue(s.trackingLog().contains("TCP $GM,down"));
        assertEquals(0, Utility.getNumLoggedData(ctx));
        assertTrue(Utility.isConnected());
        assertTrue(new String(Files.readAllBytes(new File(s.store, "678987654/parameters.txt").toPath()), "UTF-8")
                .contains("gps_loc_c,1.5&2.5&10.00&Post 9&0"));
    }

    @Test
    public void uploadDeletesOnlyTheFilesTheServerTook() throws Exception {
        s = StandIn.start();
        File outbox = new File(GTConstants.sendfileFolder);
        // A directory where b.txt would be stored, so the server cannot write that file.
        File blocked = new File(s.store, "uploads/678987654/b.txt");
        assertTrue(blocked.mkdirs());   // the server cannot store b.txt
        Utility.write_to_file(ctx, GTConstants.sendfileFolder + "a.txt", "A", false);   // a file in the outbox flags the upload
        Utility.write_to_file(ctx, GTConstants.sendfileFolder + "b.txt", "B", false);
        // a.txt is stored and removed from the outbox, while b.txt fails and stays.
        Utility.uploadFiles(ctx);
        assertFalse(new File(outbox, "a.txt").exists());
        assertTrue(new File(outbox, "b.txt").exists());
        assertEquals("A", new String(Files.readAllBytes(new File(s.store, "uploads/678987654/a.txt").toPath()), "UTF-8"));
        // Removing the block lets the next upload store b.txt.
        assertTrue(blocked.delete());
        Utility.uploadFiles(ctx);   // b.txt left the upload flagged
        assertFalse(new File(outbox, "b.txt").exists());
    }

    /** An empty outbox, not flagged, and no logged php calls: those outlive a test. */
    static void clearFolders() {
        File[] files = new File(GTConstants.sendfileFolder).listFiles();
        if (files != null) for (File f : files) f.delete();
        // Running an upload over the emptied outbox clears the flag an earlier test left.
        Utility.uploadFiles(RuntimeEnvironment.getApplication());
        new File(GTConstants.syncfileFolder + GTConstants.phpStoredFile).delete();
    }
}
