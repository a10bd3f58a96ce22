/*
 * Exercises the mapit screen against marker rows kept in the StandIn's store under
 * 678987654/mapit.txt, each row a number, a latitude, a longitude and a title. setUp resets the
 * shared GTConstants.mapItList and writes two rows. The test opens mapit from HomeScreen's map
 * button and captures the GoogleMap from the fragment's async callback. It then taps the map and
 * markers and advances the main looper so the screen's repeating refresh fetches the rows again
 * and redraws the markers. storedMarkers and titles read the stored file and the drawn titles for
 * those waits and assertions.
 */
package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.mapit;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    Context ctx = RuntimeEnvironment.getApplication();
    StandIn s;
    ActivityController<mapit> screen;
    GoogleMap map;

    String storedMarkers() throws Exception {
        File file = new File(s.store, "678987654/mapit.txt");
        // An empty string stands for a missing file, so the waits below can poll before the screen
        // has written anything.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    @Before
    public void setUp() throws Exception {
        ServiceTest.clearFix();
        // mapItList is static, so a fresh list keeps rows from an earlier test from counting
        // toward the size waits.
        GTConstants.mapItList = new ArrayList<>();
        s = StandIn.start();
        File markers = new File(s.store, "678987654/mapit.txt");
        markers.getParentFile().mkdirs();
        Files.write(markers.toPath(), "1,40.7128,-74.006,Front Gate\n2,40.70,-74.0,Gate\n".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        if (screen != null) screen.destroy();
        s.stop();
    }

    @Test
    public void markersAreShownAddedAndDeletedOnTheServer() throws Exception {
        // The location is set before the screen opens, so its first draw and the stored latitude
        // and longitude come from these values.
        GTConstants.locationInfoDTO.setLatitude(40.71);
        GTConstants.locationInfoDTO.setLongitude(-74.0);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(R.id.btn_map).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(mapit.class, intent).setup();
        ((SupportMapFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // The screen keeps the location as fixed preferences in the doubles' text form, so -74.0
        // reads "-74.0".
        assertEquals("40.71", Utility.getFixedPreference(ctx, "latitude"));
        assertEquals("-74.0", Utility.getFixedPreference(ctx, "longitude"));

        ServiceTest.waitFor("markers fetched", () -> GTConstants.mapItList.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the next refresh draws them
        // "Gate" is not checked here; only "My Location" and "Front Gate" are required on the
        // first draw.
        assertTrue(titles().containsAll(Arrays.asList("My Location", "Front Gate")));

        map.click(new LatLng(40.72, -74.01));
        androidx.appcompat.app.AlertDialog name = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("Post 7");
        // A tap on the map asks for a name, and OK stores a row with the tap's coordinates and
        // that name.
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceTest.waitFor("marker added", () -> storedMarkers().contains(",40.72,-74.01,Post 7"));
        map.click(new LatLng(40.73, -74.02));   // a second tap, its dialog closed with back
        // Cancelling the second tap's dialog must add no marker, which the check for a null title
        // covers.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles().contains("Post 7"));
        assertFalse(titles().contains(null));
        GTConstants.locationInfoDTO.setLatitude(40.75);   // moved: the location marker moves along
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After the move and a minute of refreshes, exactly one "My Location" marker is on the
        // map, so the old one was replaced rather than kept.
        assertEquals(1, titles().stream().filter("My Location"::equals).count());
        // The stored Post 7 row comes back in the next fetch, making three rows.
        ServiceTest.waitFor("marker fetched", () -> GTConstants.mapItList.size() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        CameraUpdate pan = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(40.8, -74.1)).build());
        map.moveCamera(pan);   // the user's pan stays through the refreshes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // assertSame checks that the map still holds the pan's own update object, so no refresh
        // moved the camera.
        assertSame(pan, map.getCameraUpdate());

        Thread.sleep(1000);   // the refreshes' fetches are done
        // The list is taken before the delete and checked after it, which shows the delete changes
        // the list held here.
        List<String> fetched = GTConstants.mapItList;
        // Tapping a marker opens a dialog whose OK deletes that marker.
        for (Marker marker : map.getMarkers()) if ("Gate".equals(marker.getTitle())) map.click(marker);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row added by the tap was stored under number 3.
        assertEquals(Arrays.asList("1,40.7128,-74.006,Front Gate", "3,40.72,-74.01,Post 7"), fetched);
        assertFalse(titles().contains("Gate"));
        ServiceTest.waitFor("marker deleted", () -> !storedMarkers().contains(",Gate"));
    }
}
