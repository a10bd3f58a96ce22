/*
 * Startup activity that either resumes a shift by syncing at once or walks the user through
 * runtime permission dialogs before syncing, then hands off to HomeScreen. The sync runs on a
 * worker thread that downloads nine server lists in turn, stores each in GTConstants or passes it
 * to a Utility updater, posts progress to the main thread through a Handler, and finally sets the
 * volatile syncComplete flag. A 30-second CountDownTimer on the main thread polls that flag each
 * second and calls launchHomeScreen as soon as it is set, or when time runs out. Configuration is
 * loaded from the preference database into GTConstants before any sync, because the request URLs
 * are built from those values.
 */
package com.valdenix.ui.screens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valdenix.R;
import com.valdenix.db.PreferenceDB;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class SplashScreen extends Activity {
    public Context ctx;
    PreferenceDB preferenceDB;
    ProgressBar pgsBar;
    TextView pgsText;
    Boolean storageRequest = false;
    Boolean locationRequest = true;
    /**
     * Written by the sync thread and read by the timer ticks and the home-launch runnables on the
     * main thread; volatile so the main thread sees the worker's write without other locking.
     */
    volatile boolean syncComplete = false;
    /**
     * Filled from the launching intent's "Launch mode" extra and passed unchanged to HomeScreen;
     * it stays empty when the intent has no extras, and becomes null when a bundle exists without
     * that key.
     */
    String launchMode = "";
    Thread thread = null;
    /**
     * Set by onCreate's resume branch or by initialize; launchHomeScreen cancels and clears it so
     * no later tick relaunches, and onBackPressed cancels it so leaving the splash does not open
     * home.
     */
    CountDownTimer phpTimer = null;
    /**
     * Percent shown for the current sync item, i * 11 for item i, then 100 once all items are
     * done.
     */
    private int progressPercent = 0;
    /**
     * Created along with the activity on the main thread, so runnables the sync thread posts here
     * update views on the main thread.
     */
    private Handler hdlr = new Handler();
    String syncText = "Sync...";
    /**
     * Runtime permissions checked and requested below API 29; both location permissions are part
     * of this bulk request.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE};
    /**
     * Permission list for API 29 exactly; location is left out here and is requested later
     * together with background location.
     */
    String[] PERMISSIONSQ = {
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_MEDIA_LOCATION};//requires API 29

    /**
     * Permission list above API 29: the API 29 list plus fine location.
     */
    String[] PERMISSIONSR = {
            android.Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_MEDIA_LOCATION,//requires API 29.  Scoped storage
            Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int STORAGE_REQUEST = 1111;
    private static final int PHONE_REQUEST = 1001;
    private static final int BACKGROUND_REQUEST = 1011;
    /**
     * Request codes that route answers through onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST = 221;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        // Read before initialize clears shared preferences, so the stored language reaches
        // GTConstants for this run.
        GTConstants.language = Utility.getsharedPreference(this,
                "language");

        try {
            // When the intent brings an existing task to the front, this splash closes at once
            // instead of running permissions and sync again.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        } catch (Exception ex) {
            Toast.makeText(this,
                    "App Launch Error " + ex, Toast.LENGTH_SHORT).show();
        }
        setContentView(R.layout.splashscreen);
        pgsBar = findViewById(R.id.splashScreenProgressBar);
        pgsText = findViewById(R.id.progressText);
        pgsText.setTextColor(Color.BLACK);
        pgsText.setTypeface(null, Typeface.BOLD);
        pgsText.setBackgroundColor(Color.parseColor("#d3d3d3"));
        pgsText.setTextSize(18);

        // Starting text, shown until the sync thread's first progress post replaces it.
        pgsText.setText(syncText);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                launchMode = extras.getString("Launch mode");
            } catch (Exception e) {
                Toast.makeText(this, "Launch mode Error " + e, Toast.LENGTH_SHORT).show();
            }
        } //end if extras

        try {
            // Resume path: an active shift, lunch or break, or a pending remote sync request,
            // skips the permission dialogs and the preference clearing and starts syncing right
            // away.
            if (Utility.getsharedPreference(this,
                    "ShiftState").equals(GTConstants.onShift) ||
                    Utility.getsharedPreference(this, "ShiftState").equals(GTConstants.onLunch) ||
                    Utility.getsharedPreference(this, "ShiftState").equals(GTConstants.onBreak) ||
                    Utility.getsharedPreference(this, "remoteSync").equals("Yes")) {
                // Reset first, so the next start does not force another sync unless remoteSync is
                // set to Yes again.
                Utility.storesharedPreference(this, "remoteSync", "No");
                // Must run before sendPhp, whose URLs use the license id loaded here.
                loadGTConstants();
                syncComplete = false;
                sendPhp();

                // Polls every second for up to 30 s: the first tick after the worker sets
                // syncComplete launches home, and onFinish launches it anyway when time runs out,
                // even if the sync is still running.
                phpTimer = new CountDownTimer((30 * 1000), 1000) {

                    public void onTick(long millisUntilFinished) {
                        if (syncComplete) {
                            // Only this resume path calls HomeScreen.setShowWait before launching.
                            HomeScreen.setShowWait();
                            launchHomeScreen();
                        }
                    }

                    public void onFinish() {
                        HomeScreen.setShowWait();
                        launchHomeScreen();
                    }//end clockTimer.onFinish
                }.start();
            } else {
                // Fresh start: when every base permission for this API level is granted, only
                // background location is checked next; otherwise the explanation dialog leads into
                // the bulk request.
                if (checkPermission()) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        showAlert("location");
                    } else {
                        launchApp();
                    }
                } else {
                    showAlert("permissions");
                }
            }//end if sync check
        } catch (Exception e) {
            // Any exception from the preference lookups or the setup above only shows a toast, and
            // onCreate returns normally.
            Toast.makeText(this, "Error " + e, Toast.LENGTH_SHORT).show();
        }
    }//end onCreate


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops pending ticks from launching HomeScreen after the user backs out; the sync thread
        // itself keeps running.
        if (phpTimer != null) phpTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns false at the first ungranted permission in the list for the running API level, and
     * true below API 23, where runtime permissions do not apply. Example: on API 30 a missing
     * CAMERA grant returns false before fine location is ever checked.
     */
    private boolean checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                for (String permission : PERMISSIONS) {
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                for (String permission : PERMISSIONSQ) {
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                for (String permission : PERMISSIONSR) {
                    if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Asks for fine and background location in one request when background is not yet granted,
     * with the answer arriving under BACKGROUND_REQUEST; when it is already granted, startup goes
     * straight to launchApp.
     */
    public void getBackgroundLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, BACKGROUND_REQUEST);

        } else {
            launchApp();
        }

    }

    /**
     * Continues startup once permissions are settled: loads configuration, creates the storage
     * folders when storage is not scoped, then clears preferences and starts the sync through
     * initialize.
     */
    public void launchApp() {
        Toast.makeText(this, Utility.getTranslation(ctx,
                        "Permission granted"),
                Toast.LENGTH_SHORT).show();

        // Loaded before initialize because sendPhp builds its URLs from these constants.
        loadGTConstants();
        if (!Utility.isScopedStorage()) {
            checkDir();
        }
        initialize();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST:
                // Success is judged by the first result only, which is READ_PHONE_STATE in each of
                // the three lists.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {   // success!
                    // Below API 29 the bulk request already covered location, so startup
                    // continues; from API 29 the location dialog follows, shown once per activity
                    // because locationRequest is cleared after it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        launchApp();
                    } else {
                        if (locationRequest) {
                            showAlert("location");
                            locationRequest = false;
                        }
                    }

                } else {   // user denied
                    Toast.makeText(this, "permission denied.  Goodbye", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case BACKGROUND_REQUEST:
                // From API 29 background location is a separate grant, so its actual state picks
                // between launchApp and the Denied dialog, whose OK also calls launchApp; older
                // levels go straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission
                            (this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        launchApp();
                    } else  {
                        showAlert("Denied");
                    }
                } else {
                    launchApp();
                }
                break;
        }  //end switch


    }// end onRequest


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2296) {
            launchApp();
        }
    }

    /**
     * Shows a non-cancelable dialog whose OK button drives the next step: "permissions" requests
     * the list for this API level, "location" asks for background location from API 29 or launches
     * below it, and "Denied" launches anyway. Any other action gets only the title and an OK
     * button that does nothing.
     */
    private void showAlert(String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        builder.setTitle(Utility.getTranslation(ctx, "Permissions"));
        if (action.equals("permissions")) {

            builder.setMessage(Utility.getTranslation(ctx,
                    "The GuardTrax App collects location data even when the app is closed or not in use."));
        }
        if (action.equals("location")) {
            builder.setMessage(Utility.getTranslation(ctx,
                    "The GuardTrax App requires that location be set to Allow Always"));
        }
        if (action.equals("Denied")) {
            // Unlike the other two messages, this one is not passed through the translation
            // lookup.
            builder.setMessage("For Full Performance, Background Locations should be set to Allow Always!");
        }

        builder.setPositiveButton(Utility.getTranslation(ctx,
                "OK"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (action.equals("permissions")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Answers come back in onRequestPermissionsResult under
                        // PERMISSION_REQUEST.
                        ActivityCompat.requestPermissions(SplashScreen.this, PERMISSIONS, PERMISSION_REQUEST);
                    } else {
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            ActivityCompat.requestPermissions(SplashScreen.this, PERMISSIONSQ, PERMISSION_REQUEST);
                        } else {
                            ActivityCompat.requestPermissions(SplashScreen.this, PERMISSIONSR, PERMISSION_REQUEST);
                        }
                    }
                }  //end permission
                if (action.equals("location")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        launchApp();
                    } else
                        getBackgroundLocationPermission();
                } // end location
                if (action.equals("Denied")) {
                    launchApp();
                } // end Denied
            }//end onClick()

        });//end AlertBuilder.OK
        builder.show();
    }


    /**
     * Full-start path: clears all shared preferences, then runs the same sync and 30 s timer as
     * onCreate's resume path, but without HomeScreen.setShowWait.
     */
    private void initialize() {
        try {
            // Reset before the thread starts, so a flag left over from an earlier sync cannot
            // launch home on the first tick.
            syncComplete = false;
            //CLEAR SHARED PREFERENCES
            Utility.clearSharedPreference(this);
            sendPhp();

            phpTimer = new CountDownTimer((30 * 1000), 1000) {

                public void onTick(long millisUntilFinished) {
                    if (syncComplete) {
                        launchHomeScreen();
                    }
                }

                public void onFinish() {
                    launchHomeScreen();
                }//end clockTimer.onFinish
            }.start();

        } catch (Exception e) {
            Toast.makeText(this, "Error " + e, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Package-visible so the splash's launch runnables can call it. Cancels and clears the timer
     * first so no later tick or onFinish calls it again, forwards launchMode to HomeScreen, fades
     * between the two screens and finishes the splash so back does not return to it.
     */
    final void launchHomeScreen() {
        try {
            if (phpTimer != null) {
                phpTimer.cancel();
                phpTimer = null;
            }

            Intent i = new Intent();
            i.setClass(this, HomeScreen.class);
            i.putExtra("Launch mode", launchMode);
            startActivity(i);
            overridePendingTransition(R.anim.activityfadein,
                    R.anim.splashfadeout);

            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error " + e, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Creates five folders under the external storage GT directory when they are missing, with a
     * toast for each one.
     */
    private void checkDir() {
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/GT/s");
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                Toast.makeText(this, "GT/s Folder Created", Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(this, "GT/s Folder fail", Toast.LENGTH_LONG)
                        .show();
            }
        }

        folder = new File(Environment.getExternalStorageDirectory().toString() + "/GT/r");
        if (!folder.exists()) {
            folder.mkdirs();
            Toast.makeText(this, "GT/r Folder Created", Toast.LENGTH_LONG)
                    .show();
        }
        folder = new File(Environment.getExternalStorageDirectory().toString() + "/GT/sync");
        if (!folder.exists()) {
            folder.mkdirs();
            Toast.makeText(this, "GT/sync Folder Created", Toast.LENGTH_LONG)
                    .show();
        }
        folder = new File(Environment.getExternalStorageDirectory().toString() + "/GT/temp");
        if (!folder.exists()) {
            folder.mkdirs();
            Toast.makeText(this, "GT/temp Folder Created", Toast.LENGTH_LONG)
                    .show();
        }
        folder = new File(Environment.getExternalStorageDirectory().toString() + "/GT/docs");
        if (!folder.exists()) {
            folder.mkdirs();
            Toast.makeText(this, "GT/doc Folder Created", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Posts a toast to the UI thread so it can be called from the sync thread; bshort picks the
     * short duration, otherwise the long one is used.
     */
    private void splash_screen_toast(final String message, final boolean bshort) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (bshort)
                    Toast.makeText(SplashScreen.this, message, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(SplashScreen.this, message, Toast.LENGTH_LONG).show();
            } //end run
        }); //end RunOnUi
    } // splash_screen end toast

    /**
     * Clears the shared location state, then copies the last row of the preference database into
     * GTConstants and records the app version. A parse failure in the port or speed column jumps
     * to the catch, which closes the cursor and shows a toast; constants assigned before the
     * failure keep their new values.
     */
    private void loadGTConstants() {
        Cursor cursor = null;
        try {
            GTConstants.service_intent = null;
            // Location is reset to 0,0 with speed 0 and status "V", so a fix from an earlier run
            // is not carried into this one.
            GTConstants.locationInfoDTO.setLatitude(0.0d);
            GTConstants.locationInfoDTO.setLongitude(0.0d);
            GTConstants.locationInfoDTO.setGpsSpeed(0.0f);
            GTConstants.locationInfoDTO.setGpsStatus("V");


            preferenceDB = new PreferenceDB(this);
            if (preferenceDB.checkDataBase()) {
                preferenceDB.open();
                cursor = preferenceDB.getallRecords();
                // Only the last row is read, and columns 1 to 10 map to fixed settings, so a
                // change to the table layout means changing these indexes; an empty table leaves
                // the previous constants as they were.
                if (cursor != null && cursor.moveToLast()) {
                    GTConstants.LOCATIONUPDATESINTERVAL = cursor.getString(1);
                    GTConstants.LOCATIONUPDATEDISTANCEINTERVAL = cursor.getString(2);
                    GTConstants.SERVERIP = cursor.getString(3);
                    GTConstants.SERVERPORT = Integer.parseInt(cursor.getString(4));
                    GTConstants.PANIC_NUMBER = cursor.getString(5);
                    GTConstants.UNIQUE_ID = cursor.getString(6);
                    GTConstants.ACCELEROMETER_SPEED = Integer.parseInt(cursor.getString(7));
                    GTConstants.LICENSE_ID = cursor.getString(8);
                    GTConstants.PHONE_TYPE = cursor.getString(9);
                    GTConstants.REGISTRATION =
                            Utility.getRegistrationValue(cursor.getString(10));
                    cursor.close();
                    // Nulled so the close below is skipped; that close runs only when moveToLast
                    // found no row.
                    cursor = null;
                }
                if (cursor != null) cursor.close();
                preferenceDB.close();
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                preferenceDB.close();
            }
            Toast.makeText(this, "load error: "
                    + e.toString(), Toast.LENGTH_SHORT).show();
        }

        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(

                    this.getPackageName(), 0);
            GTConstants.version = info.versionName; //displays version
        } catch (Exception e) {
            // Fallback used when the package info cannot be read.
            GTConstants.version = "0.00.00";
        }
    }


    /**
     * Starts a new worker thread on each call; it downloads nine lists in a fixed order and sets
     * syncComplete when it ends, whether or not the lists succeeded.
     */
    private void sendPhp() {

        thread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare(); //For Preparing Message Pool for the child Thread

                    // Each URL carries the last nine characters of LICENSE_ID: for a 12-character
                    // id "XY0123456789" that is substring(3), "123456789". An id shorter than nine
                    // characters makes substring throw, and the outer catch then sets syncComplete
                    // with nothing fetched; only the contacts URL adds VersionNumber=1.
                    String[] urls = {GTConstants.phpURL + "/php_get_asset.php/?LicenseNumber=" +
                            GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_parameters.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_officers.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_tours.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_gt_get_contacts.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9) +
                                    "&VersionNumber=1",
                            GTConstants.phpURL + "/php_get_codes.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_database_incident_reports.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_accounts.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9),
                            GTConstants.phpURL + "/php_get_languageAndroid.php/?LicenseNumber=" +
                                    GTConstants.LICENSE_ID.substring
                                            (GTConstants.LICENSE_ID.length() - 9)};
                    // Parallel to urls: index i names the list fetched from urls[i] and selects
                    // its handler in the switch below.
                    String[] names =
                            {"assets",
                                    "parameters",
                                    "officers",
                                    "tours",
                                    "contacts",
                                    "codes",
                                    "reports",
                                    "accounts",
                                    "language"};

                    // The bound 9 matches the length of both arrays, so all three must change
                    // together. Progress shows 0, 11, 22 up to 88 before each item, so the
                    // contacts item (i = 4) shows 44 %.
                    for (int i = 0; i < 9; i++) {
                        final String itemName = names[i];
                        progressPercent = i * 11;
                        // The item's own percent: the thread may have moved on when this runs.
                        final int percent = progressPercent;
                        hdlr.post(new Runnable() {
                            @Override
                            public void run() {
                                pgsBar.setProgress(percent);
                                syncText = Utility.getTranslation(ctx,
                                        "Syncing") + " " + Utility.getTranslation(ctx,
                                        itemName) + " ..." + String.valueOf(percent) + " %";
                                pgsText.setText(syncText);
                            }
                        });

                        // Exceptions from URL or openConnection fall outside the item's own try,
                        // so they end the whole loop through the outer catch and skip the
                        // remaining items.
                        URL url = new URL(urls[i]);
                        URLConnection connection = url.openConnection();
                        connection.setDoOutput(true);
                        // With 5 s to connect and 10 s per read stall, nine slow items can outlast
                        // the 30 s timer, which then launches home while this thread keeps
                        // syncing.
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(10000);

                        try {
                            int cnt = 0;
                            BufferedReader in = new BufferedReader(new
                                    InputStreamReader(
                                    connection.getInputStream()));

                            // Lines are joined with no separator, so the last field of one line
                            // and the first field of the next run together in the comma split
                            // below.
                            StringBuilder wresponse = new StringBuilder();
                            String nextline = "";
                            // read at most the first 10 lines
                            while (((nextline = in.readLine()) != null) && (cnt++ < 10)) {
                                wresponse.append(nextline);
                            }// end while
                            in.close();
                            String data = "";

                            if (wresponse.toString() != null) {
                                String[] values = wresponse.toString().split(",");

                                data = wresponse.toString();
                                // names[i] selects the handler; a name with no case here would be
                                // downloaded and then dropped.
                                switch (names[i]) {
                                    case "assets":
                                        // The first three comma-separated fields fill the three
                                        // name constants in order, and a reply with fewer fields
                                        // blanks all three. Example: "A,B,C,D" sets A, B and C and
                                        // ignores D.
                                        if (values.length >= 3) {
                                            GTConstants.COMPANY_NAME = values[0];
                                            GTConstants.GROUP_NAME = values[1];
                                            GTConstants.GUARDTRAX_NAME = values[2];
                                        } else {
                                            GTConstants.COMPANY_NAME = "";
                                            GTConstants.GROUP_NAME = "";
                                            GTConstants.GUARDTRAX_NAME = "";
                                        }
                                        break;
                                    // Each of the other lists sets a translated status message,
                                    // then hands the whole joined reply to its Utility updater
                                    // with this activity as context.
                                    case "contacts":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Contacts"));
                                        Utility.phpUpdateContacts(SplashScreen.this, data);
                                        break;
                                    case "officers":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Officers"));
                                        Utility.phpUpdateOfficers(SplashScreen.this, data);
                                        break;
                                    case "parameters":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Parameters"));
                                        Utility.phpUpdateParameters(SplashScreen.this, data);
                                        break;
                                    case "tours":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Tours"));
                                        Utility.phpUpdateTours(SplashScreen.this, data);
                                        break;
                                    case "codes":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Codes"));
                                        Utility.phpUpdateCodes(SplashScreen.this, data);
                                        break;
                                    case "reports":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Reports"));
                                        Utility.phpUpdateReports(SplashScreen.this, data);
                                        break;
                                    case "accounts":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Accounts"));
                                        Utility.phpUpdateAccounts(SplashScreen.this, data);
                                        break;
                                    case "language":
                                        Utility.setPhpMessageString(
                                                Utility.getTranslation(ctx,
                                                        "Language"));
                                        Utility.phpUpdateLanguage(SplashScreen.this, data);
                                        break;
                                }  //end switch

                            } //end if
                        } catch (Exception e) {
                            // a failed item is skipped and the sync goes on
                        }  //catch end
                    }//end for


                    // Set before the final progress post, so the next timer tick can launch home
                    // before 100 % is drawn.
                    syncComplete = true;
                    progressPercent = 100;
                    // Reads the field directly, since it no longer changes once it is 100.
                    hdlr.post(new Runnable() {
                        @Override
                        public void run() {
                            pgsBar.setProgress(progressPercent);
                            syncText = Utility.getTranslation(ctx,
                                    "Syncing") + " " + Utility.getTranslation(ctx,
                                    "Complete") + "..." + String.valueOf(progressPercent) + " %";
                            pgsText.setText(syncText);
                        }
                    });

                } catch (Exception e) {
                    // A failure outside an item's own try still sets the flag, so the timer
                    // launches home on its next tick instead of waiting for onFinish.
                    syncComplete = true;
                }
            } //end run
        };
        thread.start();
    }//end sendPhp

}//end SplashScreen
