/*
 * Drives ReportScreen through whole reports as a user would and checks the files it leaves: the
 * outbox .txt in sendfileFolder, saved .ird files in documentfileFolder, the activity file in
 * dardestinationFolder, and what uploadFiles copies into the StandIn's store. setUp wipes the
 * folder tree and loads codes, question sets, contacts, accounts and parameters through the
 * Utility.phpUpdate* methods, using pages fetched from GTConstants.phpURL, so each report opens
 * against the same synced data. Small helpers type answers, press Next, pick drop-down items and
 * find open dialogs by title. walkSuspiciousPerson answers one report that covers every question
 * type and is shared by the send test and the save-and-reopen test.
 */
package com.valdenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import com.valdenix.db.GuardTraxDB;
import com.valdenix.db.incidentReportDataBase;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.ReportScreen;
import com.valdenix.ui.screens.SignatureScreen;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        standIn = StandIn.start();
        // The unique ID and reporter name reach the reports: the sent $GM lines start with this
        // ID, and the signature file name begins with "1A000123_".
        GTConstants.UNIQUE_ID = "A000123";
        GTConstants.report_name = "Alex Morgan";
        // Removes the parent of sendfileFolder and everything below it; tests that assert a folder
        // does not exist depend on this fresh start.
        delete(new File(GTConstants.sendfileFolder).getParentFile());
        Utility.uploadFiles(ctx);   // clears an upload flag left by another test
        // Each data set is fetched and parsed before any screen opens, so the codes, question
        // sets, recipients and parameter links used below are already in place.
        Utility.phpUpdateReports(ctx, get("php_get_database_incident_reports"));
        Utility.phpUpdateCodes(ctx, get("php_get_codes"));
        Utility.phpUpdateContacts(ctx, get("php_gt_get_contacts"));
        Utility.phpUpdateAccounts(ctx, get("php_get_accounts"));
        Utility.phpUpdateParameters(ctx, get("php_get_parameters"));
    }

    @After
    public void tearDown() {
        standIn.stop();
        // Every field changed by a test is static, so each one is put back here for the next test.
        GTConstants.UNIQUE_ID = "";
        GTConstants.report_name = "";
        GTConstants.rcptEmailList = "";
        GTConstants.isSignature = false;
        GTConstants.new_report = true;
    }

    private static String get(String set) throws Exception {
        // For the set "php_get_codes" the request is phpURL +
        // "/php_get_codes.php/?LicenseNumber=678987654"; the body is read as UTF-8 and trimmed.
        try (InputStream in = new URL(GTConstants.phpURL + "/" + set + ".php/?LicenseNumber=678987654").openStream()) {
            return new String(in.readAllBytes(), "UTF-8").trim();
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain file or a missing path, so recursion stops there;
        // delete's result is not checked, so a missing tree passes.
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    /** The shown alert with that title (several may be open at once). */
    private static AlertDialog dialog(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks the shown dialogs from the newest back, returning the first open AlertDialog with
        // that title; dialogs that were dismissed stay in the list and are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(shadowOf((AlertDialog) d).getTitle().toString())) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, String s) {
        ((EditText) a.findViewById(R.id.dataField)).setText(s);
    }

    private static void next(Activity a) {
        a.findViewById(R.id.btn_next_done).performClick();
        idle();
    }

    private static void answer(Activity a, String s) {
        type(a, s);
        next(a);
    }

    /** Picks the item of the drop-down, then Next. */
    private static void select(Activity a, String item) {
        Spinner spinner = a.findViewById(R.id.spinner_state);
        for (int i = 0; i < spinner.getCount(); i++) {
            // No break follows a match, so with equal items the last one wins; with no match the
            // selection stays where it was and Next is still pressed.
            if (spinner.getItemAtPosition(i).equals(item)) spinner.setSelection(i);
        }
        idle();
        next(a);
    }

    private static void yes(Activity a) {
        ((RadioButton) a.findViewById(R.id.radioYes)).performClick();
        idle();
    }

    /** The request for a result with that action (plain starts are listed too). */
    private static ShadowActivity.IntentForResult forResult(Activity a, String action) {
        ShadowActivity.IntentForResult next;
        // Each pass consumes one queued start, so entries before the first with that action,
        // including plain starts, are dropped.
        do next = shadowOf(a).getNextStartedActivityForResult(); while (!action.equals(next.intent.getAction()));
        return next;
    }

    /** Starts the screen that the activity started last. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static HomeScreen home(int button) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        // The home activity is returned so callers can read the intents its button started.
        home.findViewById(button).performClick();
        return home;
    }

    /** HomeScreen's Incident report button, then the synced code of that name. */
    private ActivityController<ReportScreen> openIncident(String name) {
        HomeScreen home = home(R.id.btn_incident_report);
        AlertDialog codes = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < codes.getListView().getCount(); i++) {
            // Only the entry whose label equals the name is clicked, so the started report gets
            // that code's name extra.
            if (codes.getListView().getItemAtPosition(i).equals(name)) shadowOf(codes).clickOnItem(i);
        }
        return started(home, ReportScreen.class);
    }

    /** Back, then Send/Save on the warning, then Send or Save on the report dialog. */
    private static void backThen(ReportScreen r, int sendOrSave) {
        r.onBackPressed();
        // On the Warning, the neutral button goes on to the Report dialog; there the positive
        // button sends and the neutral button saves, as the callers use them.
        click(dialog("Warning"), DialogInterface.BUTTON_NEUTRAL);
        click(dialog("Report"), sendOrSave);
    }

    /** Walks the synced Suspicious Person report through every question type. */
    private ActivityController<ReportScreen> walkSuspiciousPerson() throws Exception {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Registers a handler for an http view intent, so the "(L)" box's link can resolve to an
        // activity when it starts.
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);

        ActivityController<ReportScreen> c = openIncident("Suspicious Person");
        ReportScreen r = c.get();
        // Location item 1 appears in the sent report as "Location:Warehouse".
        shadowOf(dialog("Select a Location")).clickOnItem(1);
        AlertDialog recipients = dialog("Select Recipients");
        shadowOf(recipients).clickOnItem(0);
        shadowOf(recipients).clickOnItem(2);
        // Recipients 0 and 2 are picked before OK.
        click(recipients, DialogInterface.BUTTON_POSITIVE);
        next(r);   // "Select item" is no choice
        // The drop-down starts on "Select item", which Next rejects with a warning.
        assertEquals("You must make a selection", shadowOf(dialog("Warning")).getMessage().toString());
        click(dialog("Warning"), DialogInterface.BUTTON_POSITIVE);
        select(r, "CA");
        assertEquals("Alex Morgan", text(r, R.id.dataField));   // !@ prefills the reporter
        next(r);
        answer(r, "");   // (Req)
        // OK on the warning stays on the same question, so the next answer fills it.
        click(dialog("Warning"), DialogInterface.BUTTON_POSITIVE);
        // The sent report keeps the line break as CRLF and drops the angle brackets, giving "near
        // gate".
        answer(r, "Tall, red jacket\nnear <gate>");
        select(r, "Loading Dock");
        // The radio button's label comes from the question set, and picking it is written as
        // "Yes".
        assertEquals("Still here", text(r, R.id.radioYes));
        yes(r);
        next(r);
        answer(r, "XYZ789");
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        // The time is set on the picker before OK, and the report writes it unpadded as "9:05".
        click(time, DialogInterface.BUTTON_POSITIVE);
        next(r);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 2 is March and the report writes "03-07-2024".
        date.updateDate(2024, 2, 7);
        click(date, DialogInterface.BUTTON_POSITIVE);
        next(r);
        ((CheckBox) r.findViewById(1)).setChecked(true);
        // Only box 1 is checked, so the report lists three states with only the second true:
        // "3-false-true-false".
        next(r);
        ((CheckBox) r.findViewById(0)).setChecked(true);
        next(r);   // the "(L)" box opens its link from the parameters
        assertEquals(Uri.parse("http://docs.example/policy"), shadowOf(r).getNextStartedActivity().getData());

        yes(r);   // Photos: Select from the gallery, describe, then Snap with the camera
        click(dialog("Photos"), DialogInterface.BUTTON_NEUTRAL);
        // The gallery pick waits for a result; the content URI gets a registered stream so the
        // screen can read the picked image.
        ShadowActivity.IntentForResult pick = forResult(r, Intent.ACTION_PICK);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(ctx.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("gallery".getBytes()));
        shadowOf(r).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        AlertDialog describe = dialog("Photo");
        ((EditText) shadowOf(describe).getView()).setText("Side door");
        click(describe, DialogInterface.BUTTON_POSITIVE);
        // After the description, the neutral button on "Photo attached!" goes straight on to a
        // camera request.
        click(dialog("Photo attached!"), DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult camera = forResult(r, MediaStore.ACTION_IMAGE_CAPTURE);
        // No camera runs, so the test writes the file the screen named for the capture before it
        // returns the result with no data.
        Files.write(r.media_file.toPath(), "camera".getBytes());
        shadowOf(r).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        next(r);

        yes(r);
        ActivityController<SignatureScreen> sign = started(r, SignatureScreen.class);
        View pad = ((android.view.ViewGroup) sign.get().findViewById(R.id.signatureArea)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down event then a move draws a stroke on the signature pad's first child view, so the
        // save has something to store.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 40, 0));
        sign.get().findViewById(R.id.btn_save_signature).performClick();
        assertTrue(GTConstants.isSignature);
        // Pausing and resuming the report after the signature screen keeps the Yes answer checked.
        c.pause().resume();
        assertTrue(((RadioButton) r.findViewById(R.id.radioYes)).isChecked());
        return c;
    }

    @Test
    public void incidentReportTakesEveryQuestionTypeAndIsSentAndUploaded() throws Exception {
        ActivityController<ReportScreen> c = walkSuspiciousPerson();
        // The positive button sends, which finishes the screen and writes one .txt to the outbox.
        backThen(c.get(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());

        File sent = outboxReport();
        String report = read(sent.getPath());
        for (String line : new String[] {"Location:Warehouse\r\n", "Vehicle State: CA\r\n",
                "Reported by : < Alex Morgan />", "Description of person: < Tall, red jacket\r\nnear gate />",
                "Area: Loading Dock\r\n", "Person still on site*Y/N:   Yes\r\n", "License Plate*L/L: < XYZ789 />",
                "Time observed: 9:05\r\n", "Date observed: 03-07-2024\r\n", ": 3-false-true-false\r\n", "Post orders*C/B-1-Policy : 1-true",
                "***PHOTO***\r\n1678987654_", ";0;NA;2", " Side door\r\n", "***SIGNATURE***\r\n1A000123_"}) {
            assertTrue(line, report.contains(line));
        }
        // "***SIGNATURE***" is 15 characters and the CRLF after it makes 17, so the rest, trimmed,
        // is the signature file's name.
        String signature = report.substring(report.indexOf("***SIGNATURE***") + 17).trim();
        // The activity file line names the sent file without its first character and with .txt
        // replaced by .pdf.
        assertTrue(read(GTConstants.dardestinationFolder + GTConstants.darfileName).startsWith("Incident Report;Suspicious Person;" + sent.getName().substring(1).replace(".txt", ".pdf") + ";"));

        Utility.uploadFiles(ctx);
        File uploads = new File(standIn.store, "uploads/678987654");
        assertTrue(new File(uploads, sent.getName()).exists());
        assertTrue(new File(uploads, signature).exists());
        assertEquals(4, uploads.list().length);   // the report, two photos, the signature
    }

    private static File outboxReport() {
        // Exactly one .txt must be waiting in the outbox; callers that send twice delete the first
        // before looking again.
        File[] reports = new File(GTConstants.sendfileFolder).listFiles((dir, name) -> name.endsWith(".txt"));
        assertEquals(1, reports.length);
        return reports[0];
    }

    /** ReportScreen with the extras HomeScreen gives. */
    private static ReportScreen open(String type, String incident, String name, String traffic) {
        return open(new Intent(RuntimeEnvironment.getApplication(), ReportScreen.class).putExtra("type", type)
                .putExtra("incident", incident).putExtra("name", name).putExtra("traffic", traffic).putExtra("fromFile", "no"));
    }

    private static ReportScreen open(Intent intent) {
        return Robolectric.buildActivity(ReportScreen.class, intent).setup().get();
    }

    /** PostOrderScreen's extras for a saved .ird. */
    private static ReportScreen reopen(File ird) {
        // fromFile "yes" with fileName makes the screen load the answers of that .ird instead of
        // starting a new report.
        return open(new Intent(RuntimeEnvironment.getApplication(), ReportScreen.class).putExtra("type", "Incident Report")
                .putExtra("incident", "").putExtra("fromFile", "yes").putExtra("traffic", "no").putExtra("fileName", ird.getPath()));
    }

    /** Name and activity typed on the activity report, then Send. */
    private static void send(ReportScreen r, String activity) {
        ((EditText) r.findViewById(R.id.editName1)).setText("Priya Shah");
        ((EditText) r.findViewById(R.id.editActivity1)).setText(activity);
        // The activity report has its own name and activity fields and a send button instead of
        // the question pager.
        r.findViewById(R.id.send_report1).performClick();
    }

    @Test
    public void activityReportIsSentNotedAndFlaggedForUpload() throws Exception {
        Intent intent = shadowOf(home(R.id.btn_activity_report)).getNextStartedActivity();
        // The same intent serves twice: first to check that Cancel only finishes, then for the
        // real send.
        ReportScreen cancelled = open(intent);
        cancelled.findViewById(R.id.cancel_report1).performClick();
        assertTrue(cancelled.isFinishing());

        ReportScreen r = open(intent);
        assertEquals("Activity Report", text(r, R.id.bannerText1));
        // This file is already in the outbox before the send, so its upload later shows that
        // sending flagged the outbox for upload.
        Utility.write_to_file(ctx, GTConstants.sendfileFolder + "waiting.txt", "x", false);
        send(r, "Gate 3\nlocked");
        assertTrue(r.isFinishing());

        for (int i = 0; i < 100 && !standIn.trackingLog().contains("locked"); i++) Thread.sleep(50);
        // The $GM line ends with the activity text, in which the line break has become a space,
        // "Gate 3 locked".
        assertTrue(standIn.trackingLog().matches("TCP \\$GM,A000123,\\d{6},\\d{6},[^,]*,[^,]*,[^,]*,1,Priya Shah,[0-9:]{8},[0-9/]{10},Gate 3 locked\r?\n"));
        assertTrue(read(GTConstants.dardestinationFolder + GTConstants.darfileName).startsWith("Note;Priya Shah;Gate 3 locked;"));
        Utility.uploadFiles(ctx);   // what MainService does every few seconds
        // uploadFiles is the same call that setUp uses to clear an old flag; here it finds the
        // flag that the send set.
        assertTrue(new File(standIn.store, "uploads/678987654/waiting.txt").exists());
    }

    @Test
    public void doneLeavesUnsavedAndAnAppendCodeAddsToTheRunningFile() throws Exception {
        ReportScreen r = openIncident("Vehicle Check").get();   // the "*Vehicle Check" set
        answer(r, "ABC123");
        select(r, "Red");
        next(r);
        next(r);   // Done, unregistered: warns that the report is lost
        click(dialog("Warning"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(r.isFinishing());
        // Nothing was written, so none of the folders that setUp deleted were made again.
        assertFalse(new File(GTConstants.sendfileFolder).exists() || new File(GTConstants.documentfileFolder).exists()
                || new File(GTConstants.dardestinationFolder).exists());

        for (String door : new String[] {"D1", "D2"}) {   // code 011200, the "$Fire Door Open" set
            ActivityController<ReportScreen> c = openIncident("Fire Door Open");
            type(c.get(), door);
            backThen(c.get(), DialogInterface.BUTTON_POSITIVE);
        }
        String running = read(GTConstants.dardestinationFolder + "Fire Door Open.txt");
        assertTrue(running.startsWith("Fire Door Check\r\nVersion:"));
        // Both reports append to "Fire Door Open.txt" in the activity folder; the header with
        // "Incident Type:" is written once, then each door's answer.
        assertEquals(1, running.split("Incident Type:").length - 1);
        assertTrue(running.contains("Door number : < D1 />") && running.contains("Door number : < D2 />"));
        // Appended reports never reach the outbox.
        assertFalse(new File(GTConstants.sendfileFolder).exists());
    }

    @Test
    public void savedReportReopensWithItsAnswersPhotosAndSignatureAndIsSentAgain() throws Exception {
        ActivityController<ReportScreen> c = walkSuspiciousPerson();
        backThen(c.get(), DialogInterface.BUTTON_NEUTRAL);   // Save
        assertTrue(c.get().isFinishing());
        File[] saved = new File(GTConstants.documentfileFolder).listFiles();
        assertEquals(1, saved.length);
        // The file name is the report's title cut to 15 characters, "Suspicious Pers", followed by
        // a date and time stamp and .ird.
        assertTrue(saved[0].getName().matches("Suspicious Pers \\w{3} \\d\\d \\d\\d:\\d\\d \\d{4}\\.ird"));

        GTConstants.isSignature = false;
        ReportScreen r = reopen(saved[0]);
        // Reopening the .ird restores the signature flag that was cleared just above.
        assertTrue(GTConstants.isSignature);
        assertEquals("Suspicious Person Report", text(r, R.id.bannerText));
        assertEquals("CA", ((Spinner) r.findViewById(R.id.spinner_state)).getSelectedItem());
        next(r);
        // Two Next presses pass the state and reporter questions and reach the description, which
        // comes back with its original line break and brackets.
        next(r);
        assertEquals("Tall, red jacket\nnear <gate>", text(r, R.id.dataField));
        backThen(r, DialogInterface.BUTTON_POSITIVE);
        click(dialog("File Manager"), DialogInterface.BUTTON_POSITIVE);   // Delete the local copy
        // Delete on the File Manager dialog removes the saved .ird once the report is sent.
        assertFalse(saved[0].exists());
        String report = read(outboxReport().getPath());
        // The resent report shows "Location:NA" rather than the location picked in the first pass.
        for (String line : new String[] {"Location:NA", "Description of person: < Tall, red jacket\r\nnear gate />",
                "Time observed: 9:05", " Side door\r\n", "***SIGNATURE***\r\n1A000123_"}) {
            assertTrue(line, report.contains(line));
        }
    }

    @Test
    public void parkingReportAsksTheResourceQuestionsAndIsSavedReopenedAndSent() throws Exception {
        ReportScreen r = started(home(R.id.btn_parking_report), ReportScreen.class).get();
        // The parking button opens a report whose first prompt is the license plate question.
        assertEquals("Parking Violation Report", text(r, R.id.bannerText));
        assertEquals("License Plate #", text(r, R.id.promptText));
        answer(r, "ABC123");
        select(r, "TX");
        select(r, "Honda");   // ^ADB:make from the shipped make/model data
        // After the make is picked, the model drop-down holds only that make's models, three of
        // them.
        assertEquals(3, ((Spinner) r.findViewById(R.id.spinner_state)).getCount());
        select(r, "Civic");
        ((CheckBox) r.findViewById(0)).setChecked(true);
        next(r);
        assertEquals("Vehicle color", text(r, R.id.promptText));
        type(r, "Blue");
        // The report is saved while "Blue" is typed but Next has not been pressed, and the sent
        // report still contains that answer.
        backThen(r, DialogInterface.BUTTON_NEUTRAL);   // Save

        File ird = new File(GTConstants.documentfileFolder).listFiles()[0];
        ReportScreen again = reopen(ird);
        assertEquals("ABC123", text(again, R.id.dataField));
        backThen(again, DialogInterface.BUTTON_POSITIVE);
        // The negative button on File Manager keeps the local .ird.
        click(dialog("File Manager"), DialogInterface.BUTTON_NEGATIVE);   // keep the local copy
        assertTrue(ird.exists());
        String report = read(outboxReport().getPath());
        for (String line : new String[] {"Parking Violation Report\r\n", "Email:parking@mail.example~\r\n",
                "Incident Type: Parking Violation\r\n", "State: TX\r\n", "Vehicle make: Honda\r\n", "Vehicle model: Civic\r\n",
                ": 3-true-false-false\r\n", "Vehicle color: < Blue />"}) {
            assertTrue(line, report.contains(line));
        }
        // Counting split parts shows the plate question appears once, from the saved file, and is
        // not added again from the question set.
        assertEquals(1, report.split("License Plate #").length - 1);   // the questions come once, from the file
    }

    @Test
    public void questionSetIsFoundByNameStarPercentTypeDefaultThenTheResources() throws Exception {
        // With no synced sets in the database, the screen falls back to the incident_fields array
        // in the resources.
        new incidentReportDataBase(ctx).open().deleteDB();
        ReportScreen r = open("Incident Report", "Gamma", "Gamma:010000", "no");
        assertEquals("Reported by", text(r, R.id.promptText));   // R.array.incident_fields
        assertEquals("Alex Morgan", text(r, R.id.dataField));

        Utility.phpUpdateReports(ctx, "Exact Set,Alpha,010000,Alpha q:A1|Star Set,*Alpha,010000,Star q:S1|Star Set,*Beta,010000,Beta q:B1"
                + "|Percent Set,%Gamma,010000,Gamma q:G1|Type Set,$Kind,010000,Kind q:K1|Default Set,default,010000,Default q:X1");
        // Each row is name, incident, banner and first question: an exact incident match, then "*"
        // plus the name, then "$" plus the incident, then "default" with the banner "Incident
        // Report", and "%" plus the name last.
        for (String set : new String[] {"Alpha,Alpha,Exact Set,Alpha q", "Beta,Beta,Star Set,Beta q", "Other,Kind,Type Set,Kind q",
                "Other,Other,Incident Report,Default q", "Gamma,Gamma,Percent Set,Gamma q"}) {   // name, incident, banner, question
            String[] c = set.split(",");
            r = open("Incident Report", c[1], c[0] + ":010000", "no");
            assertEquals(c[2], text(r, R.id.bannerText));
            assertEquals(c[3], text(r, R.id.promptText));
        }
        // After the loop, r is the Gamma report from the "%" set.
        type(r, "wet floor");   // a "%" set goes to the activity file, sent without asking
        r.onBackPressed();
        click(dialog("Warning"), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(r.isFinishing());
        // The answer goes to the activity file as "Gamma q: wet floor <---> ", and no outbox is
        // made.
        assertTrue(read(GTConstants.dardestinationFolder + GTConstants.darfileName).startsWith("Activity;Report;Gamma q: wet floor <---> ;"));
        assertFalse(new File(GTConstants.sendfileFolder).exists());

        // A traffic.trf in the document folder gives the parking questions; its drop-down question
        // takes its options from colours.txt after "~".
        Utility.write_to_file(ctx, GTConstants.documentfileFolder + "traffic.trf", "2,Plate*L/L,Colour*D/D~colours.txt,T9", false);
        Utility.write_to_file(ctx, GTConstants.documentfileFolder + "colours.txt", "Red,Blue", false);
        r = open("Parking Violation Report", "Parking Violation", "P:100111", "yes");
        assertEquals("Plate", text(r, R.id.promptText));
        answer(r, "Q1");
        Spinner colours = r.findViewById(R.id.spinner_state);
        assertEquals("Red,Blue", colours.getItemAtPosition(0) + "," + colours.getItemAtPosition(1));
    }

    private String emailOf(String name, int location, int[] recipients, String... answers) throws Exception {
        // The static recipient list is cleared, so choices from one call do not carry into the
        // next.
        GTConstants.rcptEmailList = "";
        ReportScreen r = open("Incident Report", name, name + ":010000", "no");
        // A negative location skips the location dialog, which the screen does not show for these
        // sets.
        if (location >= 0) shadowOf(dialog("Select a Location")).clickOnItem(location);
        AlertDialog picks = dialog("Select Recipients");
        if (recipients == null) {
            // Null recipients means the dialog is cancelled, while an empty array means OK with
            // nothing picked.
            click(picks, DialogInterface.BUTTON_NEGATIVE);
        } else {
            for (int pick : recipients) shadowOf(picks).clickOnItem(pick);
            click(picks, DialogInterface.BUTTON_POSITIVE);
        }
        for (int i = 0; i < answers.length; i++) {
            // Next is pressed only between answers, so the last answer is still being typed when
            // Back is pressed.
            if (i > 0) next(r);
            type(r, answers[i]);
        }
        backThen(r, DialogInterface.BUTTON_POSITIVE);
        File sent = outboxReport();
        // The email line is the third CRLF line of the sent file, index 2.
        String email = read(sent.getPath()).split("\r\n")[2];
        // Deleting the sent file lets the next call find exactly one report in the outbox.
        sent.delete();
        return email;
    }

    @Test
    public void emailIsTheTypesAccountElsePickedRecipientsOrLocationElseTheDefaultAndAnAnswerOverridesAll() throws Exception {
        Utility.phpUpdateReports(ctx, "Mail Set,Suspicious Person,010000,Notes:M1|Mail Set,Other,010000,Notes:M2"
                + "|Mail Set,Mailer,010000,Send email to:Email Subject:Unit(ESL):M3");
        // Suspicious Person uses its type's own address, whatever location and recipients are
        // picked.
        assertEquals("Email:security@mail.example~", emailOf("Suspicious Person", 0, new int[] {1}, "x"));
        // For Other, the two picked recipients are joined with ":", and the location is not used.
        assertEquals("Email:supervisor@mail.example:control@mail.example~", emailOf("Other", 1, new int[] {0, 1}, "x"));
        // With the recipients cancelled, the picked location's address is used.
        assertEquals("Email:warehouse@mail.example~", emailOf("Other", 1, null, "x"));
        // With no location and OK on no recipients, the default address is used.
        assertEquals("Email:incidents@mail.example~", emailOf("Other", -1, new int[0], "x"));
        // An answer to "Send email to" replaces all other choices, and the later answers become
        // the text after "~", here "Gate 7".
        assertEquals("Email:boss@mail.example~Gate 7", emailOf("Mailer", -1, null, "boss@mail.example", "Gate", "7"));
    }

    @Test
    public void aReportTheTrackingServerDoesNotTakeIsKeptInTheEventsDatabase() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket is bound to a free port and closed at once, so the tracking send to that
            // port fails.
            GTConstants.SERVERPORT = closed.getLocalPort();
        }
        int logged = Utility.getNumLoggedData(ctx);
        ReportScreen r = open("Activity Report", null, null, "no");
        send(r, "Fence cut");
        // Polls up to 100 times at 50 ms for the failed send to be stored in the events database.
        for (int i = 0; i < 100 && Utility.getNumLoggedData(ctx) == logged; i++) Thread.sleep(50);
        assertEquals(logged + 1, Utility.getNumLoggedData(ctx));
        GuardTraxDB events = new GuardTraxDB(ctx).open();
        Cursor c = events.getallRecords();
        assertTrue(c.moveToLast());
        // Column 1 of the newest record holds the whole $GM message that could not be sent.
        assertTrue(c.getString(1).matches("\\$GM,A000123,.*,1,Priya Shah,.*,Fence cut"));
        c.close();
        events.close();
    }
}
