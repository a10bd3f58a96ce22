package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.valdenix.db.GTParams;
import com.valdenix.db.PreferenceDB;
import com.valdenix.db.incidentCodeDataBase;
import com.valdenix.db.incidentReportDataBase;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.SplashScreen;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Start and sync: SplashScreen -> permissions -> settings -> data sets -> HomeScreen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Robolectric's application for the current test, used as the context for every database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
    }

    @After
    public void tearDown() {
        standIn.stop();
        // GTConstants fields are static and keep what a sync loaded, so they are set back for the
        // next test.
        GTConstants.LICENSE_ID = GTConstants.DEFAULT_LICENSE;
        GTConstants.UNIQUE_ID = "";
        GTConstants.COMPANY_NAME = GTConstants.GROUP_NAME = GTConstants.GUARDTRAX_NAME = "";
        GTConstants.language = "English";
        GTConstants.sendUDP = GTConstants.useExternalScannerApp = false;
        GTConstants.allowAssistedGps = GTConstants.isAllowAddOfficers = false;
        GTConstants.geoFenceArray = new ArrayList<>();
    }

    /** The settings row SplashScreen.loadGTConstants reads, pointing at the stand-in. */
    private void settings(String licence) {
        PreferenceDB prefs = new PreferenceDB(app);
        prefs.open();
        prefs.insertRecord("120000", "600000", "127.0.0.1", String.valueOf(standIn.server.trackingPort()),
                "15550100000", "U-0042", "75", licence, "NONE", "false");
        prefs.close();
    }

    private List<String> codes() {
        incidentCodeDataBase codes = new incidentCodeDataBase(app);
        codes.open();
        // Codes are read from column 1, where they are stored as name:code.
        List<String> rows = StartRun.column(codes.getallRecords(), 1);
        codes.close();
        return rows;
    }

    private List<String> params(String name) {
        GTParams params = new GTParams(app);
        params.open();
        List<String> rows = StartRun.column(params.getRecordByParameter(name), 2);
        params.close();
        return rows;
    }

    @Test
    public void startSyncsTheStandInsDataAndOpensHome() throws Exception {
        settings(GTConstants.DEFAULT_LICENSE);
        shadowOf(app).grantPermissions(StartRun.PERMISSIONS);
        List<String> shown = new ArrayList<>();
        HomeScreen home = StartRun.toHome(shown);

        // The percentages are ninths of 100, truncated, so 8 × 100 / 9 = 88.9 shows as 88; a last
        // text at 100 follows.
        assertEquals(Arrays.asList("Sync...", "Syncing assets ...0 %", "Syncing parameters ...11 %",
                "Syncing officers ...22 %", "Syncing tours ...33 %", "Syncing contacts ...44 %", "Syncing codes ...55 %",
                "Syncing reports ...66 %", "Syncing accounts ...77 %", "Syncing language ...88 %",
                "Syncing Complete...100 %"), shown);
        assertEquals("U-0042", GTConstants.UNIQUE_ID);
        assertEquals("Harborline Security", GTConstants.COMPANY_NAME);
        assertEquals("Patrol Unit 7", GTConstants.GUARDTRAX_NAME);
        // Five codes come back, each as name:code.
        assertEquals(5, codes().size());
        assertEquals("Suspicious Person:010200", codes().get(0));
        incidentReportDataBase reports = new incidentReportDataBase(app);
        reports.open();
        // Columns 2 and 4 of each report set, joined by " | ".
        List<String> sets = StartRun.column(reports.getallRecords(), 2, 4);
        reports.close();
        assertEquals(4, sets.size());
        assertTrue(sets.get(2), sets.get(2).startsWith("$Fire Door Open | Door number (Req):") && sets.get(2).endsWith(":FD2001"));
        assertEquals(Arrays.asList("Alex Morgan", "Priya Shah", "Daniel Reyes"), params("officer"));
        // Contact fields are stored joined by &.
        assertEquals("Site Supervisor&supervisor@mail.example", params("contact").get(0));
        assertTrue(GTConstants.isAllowAddOfficers);

        assertNotNull(home);
        // The status text starts with the synced company name.
        assertTrue(((TextView) home.findViewById(R.id.homeStatusText)).getText().toString().startsWith("Harborline Security\n"));
        // Once open, home has started MainService.
        assertEquals("com.valdenix.bgservices.MainService", shadowOf(home).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsTheAppAsksBeforeItSyncs() throws Exception {
        // No permissions are granted, so setup shows the explanation dialog first.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so it must be answered.
        assertFalse(shadowOf(dialog).isCancelable());
        // OK leads to the permission request, posted to the main looper.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // The request code that onRequestPermissionsResult is called with below.
        assertEquals(221, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Only the system's permission prompt is started so far.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash.get()).getNextStartedActivity().getAction());

        // Allowed: the background location dialog follows, and its OK starts the sync.
        shadowOf(app).grantPermissions(StartRun.PERMISSIONS);
        // Every requested permission is reported as granted, as the system prompt would report it.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.get().onRequestPermissionsResult(221, request.requestedPermissions, granted);
        // The result brings up a new dialog, not the first one again.
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, location);
        location.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After that OK the sync runs until the splash closes.
        StartRun.untilFinished(splash.get());
        assertEquals(HomeScreen.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Harborline Security", GTConstants.COMPANY_NAME);
    }

    @Test
    public void emptyOrUnreachableServerKeepsTheDataAndStillOpensHome() throws Exception {
        // Existing data that an empty sync must keep.
        Utility.phpUpdateCodes(app, "Alarm Response,010200");
        Utility.phpUpdateOfficers(app, "Ann Lee");
        GTConstants.COMPANY_NAME = "Old Company";

        // A licence the server does not know: every data set comes back empty.
        settings("0000000000000000");
        shadowOf(app).grantPermissions(StartRun.PERMISSIONS);
        List<String> shown = new ArrayList<>();
        // Home still opens after the empty sync.
        assertNotNull(StartRun.toHome(shown));
        assertEquals("Syncing Complete...100 %", shown.get(shown.size() - 1));
        // The empty answer replaces the company name.
        assertEquals("", GTConstants.COMPANY_NAME);
        // Empty code and officer sets leave the stored rows in place.
        assertEquals(Collections.singletonList("Alarm Response:010200"), codes());
        assertEquals(Collections.singletonList("Ann Lee"), params("officer"));

        // Relaunched on shift with the server gone: no prompts, the sync fails item by item,
        // home opens with the wait notice.
        standIn.stop();
        // Permissions are denied, yet the relaunch on shift shows no prompts.
        shadowOf(app).denyPermissions(StartRun.PERMISSIONS);
        Utility.storesharedPreference(app, "ShiftState", GTConstants.onShift);
        try (ServerSocket silent = new ServerSocket(0)) {   // a server that never answers: the sync runs on
            // This port is bound but never replies, so the sync's requests wait instead of failing
            // at once.
            GTConstants.phpURL = "http://127.0.0.1:" + silent.getLocalPort();
            SplashScreen left = Robolectric.buildActivity(SplashScreen.class).setup().get();
            left.onBackPressed();   // left during the sync: home does not open after it
            // 31 s of looper time carry the left splash past the end of its sync.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // It was left by back press, so it starts nothing.
            assertNull(shadowOf(left).getNextStartedActivity());
        }
        shown.clear();
        // The socket is closed by now, so each request of this launch fails, and the sync still
        // reaches 100 %.
        assertNotNull(StartRun.toHome(shown));
        assertEquals("Syncing Complete...100 %", shown.get(shown.size() - 1));
        // The latest toast is the wait notice.
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        // The stored codes survive the failed sync.
        assertEquals(Collections.singletonList("Alarm Response:010200"), codes());
    }

    @Test
    public void dataSetsSplitRecordsAndFieldsTheLastFieldTakingTheRest() {
        // Records are split on | and fields on commas, the last field keeping any further commas.
        // So "Notes, if any" stays whole, while the record too,few is not stored.
        Utility.phpUpdateReports(app, "Gate Report,Gate,010200,Name:Notes, if any:GR1|too,few|"
                + "Door Report,%Door,011200,Door:DR1");
        incidentReportDataBase reports = new incidentReportDataBase(app);
        reports.open();
        assertEquals(Arrays.asList("Gate Report | Gate | 010200 | Name:Notes, if any:GR1",
                "Door Report | %Door | 011200 | Door:DR1"), StartRun.column(reports.getallRecords(), 1, 2, 3, 4));
        reports.close();

        Utility.phpUpdateCodes(app, "Alarm Response,010200|Fire Door Open,011200");
        assertEquals(Arrays.asList("Alarm Response:010200", "Fire Door Open:011200"), codes());
        // Officers take one field, so "Lee, Jr." keeps its comma, and the empty record after the
        // last | adds nothing.
        Utility.phpUpdateOfficers(app, "Ann Lee|Lee, Jr.|");
        assertEquals(Arrays.asList("Ann Lee", "Lee, Jr."), params("officer"));
        // The Lone record lacks a second field and is not stored; name and email are joined by &.
        Utility.phpUpdateContacts(app, "Desk,desk@mail.example|Lone");
        assertEquals(Collections.singletonList("Desk&desk@mail.example"), params("contact"));
        // The email list is the last field and keeps its comma.
        Utility.phpUpdateAccounts(app, "incident,a@mail.example,b@mail.example");
        assertEquals(Collections.singletonList("incident&a@mail.example,b@mail.example"), params("account"));

        // One translation per language column, Spanish being the second; the Cancel record is
        // shorter than the others.
        Utility.phpUpdateLanguage(app, "OK,Aceptar,D'accord,Gut,OK,OK,OK,OK|Cancel,Cancelar");
        GTConstants.language = "Spanish";
        assertEquals("Aceptar", Utility.getTranslation(app, "OK"));
        // For the short record the key itself comes back.
        assertEquals("Cancel", Utility.getTranslation(app, "Cancel"));
    }

    @Test
    public void parametersReplaceTheRowsOfEachNamePresentAndApply() {
        GTParams params = new GTParams(app);
        params.open();
        // Rows present before the update: gps_loc_c is named in it, location is not.
        params.insertRecord("gps_loc_c", "9&9&10&Old Gate&0");
        params.insertRecord("location", "Main Office&office@mail.example");
        params.close();

        // Records are name,value. A name given twice yields two rows, and a comma inside the last
        // value stays part of that value.
        Utility.phpUpdateParameters(app, "sendUDP,true|externalScannerApp,true|allowAssistedGps,true|"
                + "isAllowAddOfficers,true|language,Spanish|gps_loc_c,1&2&30&Gate&0|gps_loc_c,3&4&30&Door&1|"
                + "Policy (L),http://docs.example/a,b");

        // The old gps_loc_c row is replaced by both new ones.
        assertEquals(Arrays.asList("1&2&30&Gate&0", "3&4&30&Door&1"), params("gps_loc_c"));
        // The gps_loc_c rows are also loaded into geoFenceArray.
        assertEquals(Arrays.asList("1&2&30&Gate&0", "3&4&30&Door&1"), GTConstants.geoFenceArray);
        // A name absent from the update keeps its row.
        assertEquals(Collections.singletonList("Main Office&office@mail.example"), params("location"));
        assertEquals(Collections.singletonList("http://docs.example/a,b"), params("Policy (L)"));
        assertTrue(GTConstants.sendUDP && GTConstants.useExternalScannerApp && GTConstants.allowAssistedGps
                && GTConstants.isAllowAddOfficers);
        assertEquals("Spanish", GTConstants.language);
        // The language is also kept in shared preferences.
        assertEquals("Spanish", Utility.getsharedPreference(app, "language"));
    }
}
