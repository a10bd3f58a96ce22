/*
 * Checks HomeScreen's buttons and how it reacts to static state that other screens leave behind.
 * Each test builds a fresh HomeScreen with a StandIn running. The click helper taps a button,
 * idles the main looper and returns the activity intent the tap started, and assertOpens checks
 * that intent's target class and string extras. The second test sets HomeScreen's static last-tag
 * and extra values, then pauses and resumes the activity so onResume acts on them; tearDown clears
 * both so that later tests start with empty values.
 */
package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.valdenix.ui.screens.CheckPointScreen;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.ImageViewer;
import com.valdenix.ui.screens.PostOrderScreen;
import com.valdenix.ui.screens.ReportScreen;
import com.valdenix.ui.screens.ScanBarCodeScreen;
import com.valdenix.ui.screens.WebPage;
import com.valdenix.ui.screens.diagnostics;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Home and shift. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandIn standIn;
    private ActivityController<HomeScreen> home;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        home = Robolectric.buildActivity(HomeScreen.class).setup();
    }

    @After
    public void tearDown() {
        standIn.stop();
        // These setters write static fields that survive the activity, so a value left here would
        // be acted on by the next test's resume.
        HomeScreen.setlasttagScanned("");
        HomeScreen.setExtra("");
    }

    private Intent click(int button) {
        home.get().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no activity, as the incident report button does
        // because it shows a dialog first.
        return shadowOf(home.get()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent, String... extras) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The extras come as key, value pairs: index 0 is a key and index 1 its expected value, so
        // ("type", "Activity Report") checks getStringExtra("type"); an odd count runs past the
        // array end.
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
    }

    @Test
    public void buttonsOpenTheirScreensAndTheShiftToggles() {
        // setup() alone has already started MainService, before any button is tapped.
        assertEquals("com.valdenix.bgservices.MainService",
                shadowOf(home.get()).getNextStartedService().getComponent().getClassName());

        Button shift = home.get().findViewById(R.id.btn_shift);
        shift.performClick();
        // Each tap flips both the stored ShiftState preference and the button label, so two taps
        // return to off shift.
        assertEquals(GTConstants.onShift, Utility.getsharedPreference(app, "ShiftState"));
        assertEquals("End shift", shift.getText().toString());
        shift.performClick();
        assertEquals(GTConstants.offShift, Utility.getsharedPreference(app, "ShiftState"));
        assertEquals("Start shift", shift.getText().toString());

        assertOpens(ReportScreen.class, click(R.id.btn_activity_report), "type", "Activity Report", "traffic", "no", "fromFile", "no");
        assertOpens(ReportScreen.class, click(R.id.btn_parking_report), "traffic", "yes", "name", "Parking Violation:" + GTConstants.trafficCode);
        assertOpens(ScanBarCodeScreen.class, click(R.id.btn_home_scan), "chkPntScan", "no", "taaScan", "no", "tagScan", "yes");
        assertOpens(CheckPointScreen.class, click(R.id.btn_check_points));
        assertOpens(PostOrderScreen.class, click(R.id.btn_documents));
        assertOpens(ImageViewer.class, click(R.id.btn_photos));
        assertOpens(mapit.class, click(R.id.btn_map));
        assertOpens(diagnostics.class, click(R.id.btn_diagnostics));
        assertOpens(WebPage.class, click(R.id.btn_time_clock), "url", GTConstants.timeClockUrl);

        // The incident report lists the synced codes; the chosen one opens its report.
        Utility.phpUpdateCodes(app, "Alarm Response,010200|Fire Door Open,011200");
        // Codes are given as "name,code" pairs joined by "|", and the dialog lists the names in
        // that order.
        assertEquals(null, click(R.id.btn_incident_report));
        AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Alarm Response", "Fire Door Open"), Arrays.asList(shadowOf(codes).getItems()));
        shadowOf(codes).clickOnItem(1);
        Intent report = shadowOf(home.get()).getNextStartedActivity();
        // Item 1 is the second code, so the report gets the name extra "Fire Door Open:011200",
        // which is the name and code joined by a colon.
        assertOpens(ReportScreen.class, report, "type", "Incident Report", "name", "Fire Door Open:011200", "fromFile", "no");
        ReportScreen screen = Robolectric.buildActivity(ReportScreen.class, report).setup().get();
        // The report screen shows only the part of the name extra before the colon.
        assertEquals("Fire Door Open", ((TextView) screen.findViewById(R.id.incidentTypeText)).getText().toString());
    }

    @Test
    public void whatOtherScreensLeaveIsActedOnAtTheNextResume() throws Exception {
        HomeScreen.setlasttagScanned("TAG-0042");
        // The values are set before pause and resume, so the assertions below cover only what
        // onResume does with them.
        HomeScreen.setExtra("GTXDBClear");
        home.pause().resume();
        TextView status = home.get().findViewById(R.id.homeStatusText);
        assertTrue(status.getText().toString().endsWith("Last tag: TAG-0042"));
        // Polls up to 200 times at 50 ms, about ten seconds, because the message is sent off the
        // main thread.
        for (int i = 0; i < 200 && !standIn.trackingLog().contains("TAG-0042"); i++) Thread.sleep(50);
        // The tag is sent inside a $GM message as one comma-separated field.
        assertTrue(standIn.trackingLog(), standIn.trackingLog().startsWith("TCP $GM,") && standIn.trackingLog().contains(",TAG-0042,"));

        HomeScreen.setExtra("GTXDBNote");
        home.pause().resume();
        // The GTXDBNote extra makes resume open an Activity Report instead of sending.
        assertOpens(ReportScreen.class, shadowOf(home.get()).getNextStartedActivity(), "type", "Activity Report");

        HomeScreen.setShowWait();
        HomeScreen.setExtra("GTXDBReport");
        // With the wait flag set, the GTXDBReport extra shows a "Please wait" toast and the
        // incident report dialog, and the status text keeps the last tag.
        home.pause().resume();
        assertEquals("Please wait", ShadowToast.getTextOfLatestToast());
        assertEquals("Incident report", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertTrue(status.getText().toString().endsWith("Last tag: TAG-0042"));
    }
}
