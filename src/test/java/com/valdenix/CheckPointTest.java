/*
 * Robolectric tests that drive the check point screen the way a user would. Each test opens the
 * screen from HomeScreen through its mode dialog, types a name into editCKText1, taps a button and
 * reads the heading. It then checks the local GTParams records, GTConstants.geoFenceArray and the
 * parameter text the server returns. setUp copies the server's parameters into the local store and
 * starts MainService before any screen opens, so each test starts from the same two GPS check
 * points. Server-side checks poll with ServiceTest.waitFor, since the server copy changes only
 * after the app has sent it.
 */
package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valdenix.bgservices.MainService;
import com.valdenix.db.GTParams;
import com.valdenix.ui.screens.CheckPointPhoto;
import com.valdenix.ui.screens.CheckPointScreen;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.ScanBarCodeScreen;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class CheckPointTest {
    Context ctx = RuntimeEnvironment.getApplication();
    StandIn s;
    ServiceController<MainService> service;
    HomeScreen home;
    /**
     * Stays null until open() runs, which is why tearDown checks it before destroying.
     */
    ActivityController<CheckPointScreen> screen;

    /** The stand-in's parameters data set, "name,value" records joined by '|'. */
    static String serverParameters() throws Exception {
        // Asks for license 678987654, the number that also appears in the outbox file names below.
        // Only the first line is read, and an empty response yields "".
        try (Scanner in = new Scanner(new URL(GTConstants.phpURL + "/php_get_parameters.php/?LicenseNumber=678987654").openStream(), "UTF-8")) {
            return in.hasNextLine() ? in.nextLine() : "";
        }
    }

    static List<String> params(Context ctx, String name) {
        List<String> values = new ArrayList<>();
        GTParams params = new GTParams(ctx);
        params.open();
        // Collects column 2 of every row the cursor returns for the name, in cursor order, so
        // tests can compare whole lists, duplicates included.
        Cursor cursor = params.getRecordByParameter(name);
        while (cursor.moveToNext()) values.add(cursor.getString(2));
        params.close();
        return values;
    }

    @Before
    public void setUp() throws Exception {
        ServiceTest.clearFix();
        ServiceTest.clearFolders();
        // Clears any code left by a tag test so that a resume cannot store it again.
        CheckPointScreen.setQRString(null);
        s = StandIn.start();
        // Loads the server's text into the local store, which seeds Front Gate and Loading Dock
        // Door as gps_loc_c records.
        Utility.phpUpdateParameters(ctx, serverParameters());
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        service = ServiceTest.startFromHome(home);
        MainService.openLocationListener();
    }

    @After
    public void tearDown() {
        if (screen != null) screen.destroy();
        service.destroy();
        s.stop();
    }

    /** Check points as HomeScreen opens them, in the mode of the opening dialog's button. */
    CheckPointScreen open(int modeButton) {
        home.findViewById(R.id.btn_check_points).performClick();
        // The next started activity is the intent HomeScreen issued on the click. setup() carries
        // it through to resumed, which is when the mode dialog answered by click() exists.
        screen = Robolectric.buildActivity(CheckPointScreen.class, shadowOf(home).getNextStartedActivity()).setup();
        click(modeButton);
        return screen.get();
    }

    static void click(int dialogButton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        // Idling the main looper runs work the button posted, so callers see its effects at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Types the name, taps the button; the heading it shows. */
    static String tap(Activity screen, String name, int button) {
        ((EditText) screen.findViewById(R.id.editCKText1)).setText(name);
        screen.findViewById(button).performClick();
        // Runs the posted work before the heading is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(screen, R.id.checkpointText);
    }

    @Test
    public void gpsCheckPointIsAddedUpdatedAndTheNearestShown() throws Exception {
        // This fix is 0.0001 degree of latitude north of Front Gate (40.7128, -74.0060), about
        // 11.1 m, shown rounded as 11 meters.
        ServiceTest.fix(LocationManager.GPS_PROVIDER, 40.7129, -74.006);
        CheckPointScreen cp = open(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Door", text(cp, R.id.radioButton2));
        assertEquals(View.VISIBLE, cp.findViewById(R.id.radioButton2).getVisibility());
        assertEquals(View.INVISIBLE, cp.findViewById(R.id.radioButton3).getVisibility());
        assertEquals(View.INVISIBLE, cp.findViewById(R.id.btn_photobutton).getVisibility());
        // The nearest point appears only after the screen has a location, hence the wait.
        ServiceTest.waitFor("nearest shown", () -> text(cp, R.id.textCheckPointData).contains("Front Gate"));
        assertEquals("Nearest Check Point is:\r\nFront Gate\r\n11 meters", text(cp, R.id.textCheckPointData));

        cp.findViewById(R.id.radioButton2).performClick();
        // "Post 5+25" splits at '+' into name Post 5 and radius 25, stored as 25.00. The Door
        // button gives type 1, and the record reads lat&lon&radius&name&type.
        assertEquals("Check Point added", tap(cp, "Post 5+25", R.id.btn_AddCheckPoint));
        String value = "40.7129&-74.006&25.00&Post 5&1";
        assertTrue(params(ctx, "gps_loc_c").contains(value));
        assertTrue(GTConstants.geoFenceArray.contains(value));
        ServiceTest.waitFor("on the server", () -> serverParameters().contains("gps_loc_c," + value));

        // The same name without a radius updates the record in place rather than adding one. The
        // radius falls back to 10.00 and the record stays third.
        assertEquals("Check Point updated", tap(cp, "Post 5", R.id.btn_AddCheckPoint));
        assertEquals(Arrays.asList("40.7128&-74.0060&50&Front Gate&0", "40.7133&-74.0051&30&Loading Dock Door&1",
                "40.7129&-74.006&10.00&Post 5&1"), params(ctx, "gps_loc_c"));
        ServiceTest.waitFor("updated on the server", () -> serverParameters().contains("gps_loc_c,40.7129&-74.006&10.00&Post 5&1")
                && !serverParameters().contains(value));
        // Sending the parameters also leaves a Params file for the license in the outbox.
        assertTrue(new File(GTConstants.sendfileFolder + "Params_678987654.txt").exists());
    }

    @Test
    public void radiusIsParsedFromTheName() {
        ServiceTest.fix(LocationManager.GPS_PROVIDER, 1.5, 2.5);
        CheckPointScreen cp = open(AlertDialog.BUTTON_POSITIVE);
        cp.findViewById(R.id.radioButton2).performClick();
        // Spaces around '+' are dropped, so "B + 7.5" becomes name B with radius 7.5, kept as
        // typed without .00 padding.
        tap(cp, "B + 7.5", R.id.btn_AddCheckPoint);
        cp.findViewById(R.id.radioButton).performClick();
        // With nothing after '+', an error toast shows, yet the record is still stored as D+ with
        // radius 2.00 and type 0 from radioButton.
        tap(cp, "D+", R.id.btn_AddCheckPoint);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // subList(2, 4) skips the two records loaded in setUp.
        assertEquals(Arrays.asList("1.5&2.5&7.5&B&1", "1.5&2.5&2.00&D+&0"), params(ctx, "gps_loc_c").subList(2, 4));
    }

    @Test
    public void withoutAFixNothingIsAdded() {
        CheckPointScreen cp = open(AlertDialog.BUTTON_POSITIVE);
        // With no fix, the heading reads "No GPS Signal" and no record is added.
        assertEquals("No GPS Signal", tap(cp, "Post 6", R.id.btn_AddCheckPoint));
        assertEquals(2, params(ctx, "gps_loc_c").size());
        // After about three seconds the heading returns to its prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Check Point Name", text(cp, R.id.checkpointText));
    }

    @Test
    public void nearestCheckPointIsTheClosestWithItsDistance() {
        // Entries use lat&lon&radius&name&type. "no fix" has no fields, and the test expects it to
        // leave the result unchanged.
        GTConstants.geoFenceArray = Arrays.asList("0.08&0.08&10.00&Here&0", "no fix", "0.09&0.08&10.00&North&0");
        GTConstants.locationInfoDTO.setLatitude(0.08);
        GTConstants.locationInfoDTO.setLongitude(0.08);
        assertEquals("Here:0", Utility.getNearestCheckPoint());   // the same point: the cosine rounds past 1 here
        GTConstants.locationInfoDTO.setLatitude(0.0895);
        // North is 0.0005 degree of latitude away, about 55.6 m, so it reads 56. Here is 0.0095
        // away, about 1056 m, so North wins. The result has the form name:meters.
        assertEquals("North:56", Utility.getNearestCheckPoint());
        GTConstants.geoFenceArray = new ArrayList<>();
        // An empty list yields "".
        assertEquals("", Utility.getNearestCheckPoint());
    }

    @Test
    public void deleteRemovesTheCheckPointHereAndOnTheServer() throws Exception {
        CheckPointScreen cp = open(AlertDialog.BUTTON_POSITIVE);
        tap(cp, "Nowhere", R.id.btn_DeleteCheckPoint);   // an unknown name deletes nothing
        // Delete asks for confirmation, and the positive button carries it out.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, params(ctx, "gps_loc_c").size());

        Spinner spinner = cp.findViewById(R.id.checkpoint_spinner);
        spinner.setSelection(2);   // picked from the list: the framework calls the listener on layout
        // Position 2 copies Loading Dock Door into the name field, which delete then reads.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        assertEquals("Loading Dock Door", text(cp, R.id.editCKText1));
        cp.findViewById(R.id.btn_DeleteCheckPoint).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        tap(cp, "Front Gate", R.id.btn_DeleteCheckPoint);   // typed, not picked
        click(AlertDialog.BUTTON_POSITIVE);

        // Both seeded records are gone from the store and from the in-memory list.
        assertTrue(params(ctx, "gps_loc_c").isEmpty());
        assertTrue(GTConstants.geoFenceArray.isEmpty());
        ServiceTest.waitFor("deleted on the server", () -> !serverParameters().contains("gps_loc_c"));
    }

    @Test
    public void tagModeHandsOverToTheScanner() throws Exception {
        // The neutral button opens tag mode, where add hands over to the scanner instead of
        // storing.
        CheckPointScreen cp = open(AlertDialog.BUTTON_NEUTRAL);
        tap(cp, "Back door", R.id.btn_AddCheckPoint);
        Intent scan = shadowOf(cp).getNextStartedActivity();
        assertEquals(ScanBarCodeScreen.class.getName(), scan.getComponent().getClassName());
        // The chkPntScan extra tells the scanner the scan is for a check point.
        assertEquals("yes", scan.getStringExtra("chkPntScan"));

        CheckPointScreen.setQRString("QR-0001234567");   // what the scanner hands back
        // The screen reads the QR string on resume and stores code&name&0 under tag_chk_pnt.
        screen.pause().resume();
        assertEquals(Arrays.asList("QR-0001234567&Back door&0"), params(ctx, "tag_chk_pnt"));
        ServiceTest.waitFor("on the server", () -> serverParameters().contains("tag_chk_pnt,QR-0001234567&Back door&0"));

        tap(cp, "Back door", R.id.btn_AddCheckPoint);   // a new tag for the same name replaces the old one
        CheckPointScreen.setQRString("QR-0007654321");
        screen.pause().resume();
        assertEquals(Arrays.asList("QR-0007654321&Back door&0"), params(ctx, "tag_chk_pnt"));
        ServiceTest.waitFor("replaced on the server", () -> serverParameters().contains("tag_chk_pnt,QR-0007654321&Back door&0")
                && !serverParameters().contains("QR-0001234567"));
    }

    @Test
    public void photoAndNotesGoToTheOutboxUnderTheCheckPointsName() throws Exception {
        GTParams params = new GTParams(ctx);
        params.open();
        // Type P makes the photo button visible, whereas the first test finds it invisible without
        // this record.
        params.insertRecord("gps_loc_Type", "P");
        params.close();
        CheckPointScreen cp = open(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, cp.findViewById(R.id.btn_photobutton).getVisibility());
        tap(cp, "Front Gate", R.id.btn_photobutton);
        ActivityController<CheckPointPhoto> photoScreen = Robolectric.buildActivity(CheckPointPhoto.class, shadowOf(cp).getNextStartedActivity()).setup();
        CheckPointPhoto photo = photoScreen.get();

        ((EditText) photo.findViewById(R.id.editTextNotes)).setText("Lock broken");
        photo.findViewById(R.id.btn_sendNote).performClick();
        // Notes go to CheckPoint_<company>_<license>_<name>.txt in the outbox.
        String notes = GTConstants.sendfileFolder + "CheckPoint_" + GTConstants.COMPANY_NAME + "_678987654_Front Gate.txt";
        assertEquals("Lock broken", Utility.read_from_file(ctx, notes, false));

        photo.findViewById(R.id.btn_photo).performClick();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // media_file is the path the photo screen handed to the camera.
        Files.write(photo.media_file.toPath(), "jpg".getBytes("UTF-8"));   // what the camera wrote
        photo = photoScreen.recreate().get();   // the system made the screen anew meanwhile
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        // The copy's name has a varying part between the license and the check point name, so the
        // filter matches only prefix and suffix. Exactly one copy is expected.
        File[] copies = new File(GTConstants.sendfileFolder).listFiles((dir, name) ->
                name.startsWith("CheckPoint_" + GTConstants.COMPANY_NAME + "_678987654_") && name.endsWith("_Front Gate.jpg"));
        assertEquals(1, copies.length);
        assertEquals("jpg", Utility.read_from_file(ctx, copies[0].getPath(), false));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the service's next tick
        // An empty outbox means every file was sent.
        ServiceTest.waitFor("uploaded", () -> Utility.getNumFiles(ctx, new File(GTConstants.sendfileFolder)) == 0);
        // The server keeps uploads under uploads/<license>, with the names they had in the outbox.
        assertEquals("Lock broken", Utility.read_from_file(ctx, new File(s.store, "uploads/678987654/" + new File(notes).getName()).getPath(), false));
        assertTrue(new File(s.store, "uploads/678987654/" + copies[0].getName()).exists());
    }
}
