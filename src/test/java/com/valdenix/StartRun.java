package com.valdenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.valdenix.db.GTParams;
import com.valdenix.db.incidentCodeDataBase;
import com.valdenix.db.incidentReportDataBase;
import com.valdenix.ui.screens.HomeScreen;
import com.valdenix.ui.screens.SplashScreen;
import com.valdenix.util.GTConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the server stand-in, runs the app under Robolectric from
 * SplashScreen through the sync to HomeScreen and prints what the screens show and what was
 * stored. Left out of the normal test run (pom.xml); run it with mvn -q test -Dtest=StartRun.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    /**
     * Granted before the splash is created, so it skips its permission dialog and goes straight to
     * the sync; StartTest grants and denies this same list.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    /** Runs the main looper on a clock that keeps pace with real time, until the splash closes or 35 s. */
    static void untilFinished(SplashScreen splash) throws InterruptedException {
        // 700 rounds of 50 ms give the 35 s limit; the real sleep lets other threads progress
        // while the looper clock advances by the same amount.
        for (int i = 0; i < 700 && !splash.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Launches SplashScreen as the launcher does, collecting the progress texts into shown, waits
     * for it to close and builds the HomeScreen it started.
     */
    static HomeScreen toHome(List<String> shown) throws InterruptedException {
        // Only created here, so the listener is in place before start and resume set off the sync.
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create();
        TextView progress = splash.get().findViewById(R.id.progressText);
        // The text shown before any update becomes the first entry.
        shown.add(progress.getText().toString());
        progress.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {
                // A text is added only when it differs from the last entry, so setting the same
                // text twice gives one entry and the list keeps the order shown.
                if (!s.toString().equals(shown.get(shown.size() - 1))) shown.add(s.toString());
            }
        });
        splash.start().resume().visible();
        untilFinished(splash.get());
        // The activity the splash started, or null if it closed without starting one, as when it
        // is left during the sync.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // setup runs create, start, resume and visible on HomeScreen with the splash's intent.
        return next == null ? null : Robolectric.buildActivity(HomeScreen.class, next).setup().get();
    }

    /**
     * Gives one string per row, the given columns joined with " | ": columns 1 and 2 of a row
     * holding a and b give "a | b". A null cursor gives an empty list, and a read cursor is
     * closed.
     */
    static List<String> column(Cursor cursor, int... columns) {
        List<String> values = new ArrayList<>();
        while (cursor != null && cursor.moveToNext()) {
            StringBuilder value = new StringBuilder(cursor.getString(columns[0]));
            for (int i = 1; i < columns.length; i++) value.append(" | ").append(cursor.getString(columns[i]));
            values.add(value.toString());
        }
        if (cursor != null) cursor.close();
        return values;
    }

    @Test
    public void run() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        StandIn standIn = StandIn.start();
        try {
            System.out.println("Stand-in PHP server at " + GTConstants.phpURL + ", tracking server at "
                    + GTConstants.SERVERIP + ":" + GTConstants.SERVERPORT);
            // Granting here keeps the splash from showing its permission dialog.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            List<String> shown = new ArrayList<>();
            HomeScreen home = toHome(shown);
            for (String text : shown) System.out.println("SplashScreen: " + text);
            System.out.println("SplashScreen toast: " + ShadowToast.getTextOfLatestToast());
            if (home == null) {
                System.out.println("HomeScreen was not opened");
                return;
            }
            System.out.println("HomeScreen opened, it shows: "
                    + ((TextView) home.findViewById(R.id.homeStatusText)).getText().toString().replace("\n", " / "));
            // The intent HomeScreen passed to startService, or null if it started none.
            Intent service = shadowOf(home).getNextStartedService();
            System.out.println("HomeScreen started " + (service == null ? "no service" : service.getComponent().getShortClassName()));

            System.out.println("Stored on the device:");
            System.out.println("  company: " + GTConstants.COMPANY_NAME + ", group: " + GTConstants.GROUP_NAME
                    + ", unit: " + GTConstants.GUARDTRAX_NAME);
            incidentCodeDataBase codes = new incidentCodeDataBase(ctx);
            codes.open();
            System.out.println("  incident codes: " + column(codes.getallRecords(), 1));
            codes.close();
            incidentReportDataBase reports = new incidentReportDataBase(ctx);
            reports.open();
            System.out.println("  report question sets (type | name | code | questions:ID):");
            for (String report : column(reports.getallRecords(), 1, 2, 3, 4)) System.out.println("    " + report);
            reports.close();
            GTParams params = new GTParams(ctx);
            params.open();
            // Each name is looked up in the parameters table and its value read from column 2.
            for (String name : new String[]{"officer", "tour", "contact", "account", "gps_loc_c"}) {
                System.out.println("  " + name + ": " + column(params.getRecordByParameter(name), 2));
            }
            params.close();
            System.out.println("  language: " + GTConstants.language + ", sendUDP: " + GTConstants.sendUDP
                    + ", isAllowAddOfficers: " + GTConstants.isAllowAddOfficers);
        } finally {
            standIn.stop();
        }
    }
}
