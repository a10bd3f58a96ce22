/*
 * The main activity. onCreate starts MainService and wires each button to a screen or an action;
 * the shift button flips the stored ShiftState and opens or pauses the service's location
 * listener. Other screens write to volatile static fields through the setters, and onResume reads
 * and clears each one before acting, so each request is handled once. A 16-character tag starting
 * with AD starts registration on an unregistered device; any other tag becomes lastTag in the
 * status text. Markers open the incident list or activity report, or send a $GM message on a new
 * thread.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valdenix.R;
import com.valdenix.bgservices.MainService;
import com.valdenix.db.incidentCodeDataBase;
import com.valdenix.util.GTConstants;
import com.valdenix.util.PhpDataTransfer;
import com.valdenix.util.Utility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: starts and ends the shift, opens each screen and starts MainService. Other
 * screens leave a scanned tag, a marker or a wait request here, acted on at the next resume.
 */
public class HomeScreen extends Activity {
    /**
     * The application context, passed to each Utility.getTranslation call.
     */
    public Context ctx;
    TextView statusText;
    Button btn_shift;
    /**
     * Written by other screens through the static setters and read in onResume; volatile, so
     * writes from other threads are seen.
     */
    static volatile boolean showWait = false;
    static volatile String lastTagScanned = "";
    static volatile String extra = "";
    /**
     * An instance field, so it starts empty in each new activity; it feeds the status text and the
     * $GM message.
     */
    String lastTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getApplicationContext();
        setContentView(R.layout.homescreen);
        statusText = findViewById(R.id.homeStatusText);
        btn_shift = findViewById(R.id.btn_shift);

        // Each onCreate calls startService. A running service gets onStartCommand again, not a
        // second onCreate.
        GTConstants.service_intent = new Intent(this, MainService.class);
        startService(GTConstants.service_intent);

        btn_shift.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The state is read fresh on each click, so the button toggles whatever was last
                // stored.
                if (Utility.getcurrentState().equals(GTConstants.offShift)) {
                    Utility.storesharedPreference(HomeScreen.this, "ShiftState", GTConstants.onShift);
                    // Does nothing if MainService is not running; the new state is then read when
                    // the service's onCreate runs.
                    MainService.openLocationListener();
                } else {
                    Utility.storesharedPreference(HomeScreen.this, "ShiftState", GTConstants.offShift);
                    MainService.pauseLocationListener();
                }
                showStatus();
            }
        });
        findViewById(R.id.btn_activity_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openActivityReport();
            }
        });
        findViewById(R.id.btn_incident_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectIncident();
            }
        });
        findViewById(R.id.btn_parking_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeScreen.this, ReportScreen.class);
                intent.putExtra("type", "Parking Violation Report");
                intent.putExtra("incident", "Parking Violation");
                // The name joins the label and the traffic code with a colon, the same "name:code"
                // form as the incident entries.
                intent.putExtra("name", "Parking Violation:" + GTConstants.trafficCode);
                intent.putExtra("traffic", "yes");
                startActivity(intent);
            }
        });
        findViewById(R.id.btn_home_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The arguments are (taaScan, tagScan): this is a plain tag scan.
                openScan("no", "yes");
            }
        });
        findViewById(R.id.btn_time_attendance).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This is a time-and-attendance scan, with tag scanning off.
                openScan("yes", "no");
            }
        });
        openOnClick(R.id.btn_check_points, CheckPointScreen.class);
        openOnClick(R.id.btn_documents, PostOrderScreen.class);
        openOnClick(R.id.btn_photos, ImageViewer.class);
        openOnClick(R.id.btn_map, mapit.class);
        openOnClick(R.id.btn_diagnostics, diagnostics.class);
        findViewById(R.id.btn_time_clock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HomeScreen.this, WebPage.class);
                intent.putExtra("url", GTConstants.timeClockUrl);
                startActivity(intent);
            }
        });
    }

    private void openScan(String taaScan, String tagScan) {
        Intent intent = new Intent(HomeScreen.this, ScanBarCodeScreen.class);
        intent.putExtra("chkPntScan", "no");
        intent.putExtra("taaScan", taaScan);
        intent.putExtra("tagScan", tagScan);
        startActivity(intent);
    }

    /**
     * Each click starts the given screen class with no extras.
     */
    private void openOnClick(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(HomeScreen.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showWait) {
            showWait = false;
            Toast.makeText(this, Utility.getTranslation(ctx, "Please wait"), Toast.LENGTH_LONG).show();
        }
        // Reading into a local and clearing at once means each posted tag is acted on by only one
        // resume.
        String tag = lastTagScanned;
        lastTagScanned = "";
        // For example, "AD" followed by 14 characters on an unregistered device requests
        // registration. The same tag on a registered device, or any other non-empty tag, becomes
        // lastTag.
        if (tag.length() == 16 && tag.startsWith("AD") && !Utility.deviceRegistered()) {
            requestRegistration(tag);
        } else if (tag.length() > 0) {
            lastTag = tag;
        }
        String marker = extra;
        extra = "";
        // Only these three markers act; any other value is dropped, because extra is already
        // cleared.
        if (marker.equals("GTXDBReport")) {
            selectIncident();
        } else if (marker.equals("GTXDBNote")) {
            openActivityReport();
        } else if (marker.equals("GTXDBClear")) {
            // The message is built on the main thread from lastTag as it is at this moment.
            final String message = Utility.getHeaderMessage("$GM", lastTag);
            new Thread() {
                public void run() {
                    // Looper.prepare may be called only once per thread, and a new thread is
                    // started for each send.
                    Looper.prepare();
                    Utility.sendDataRedundant(HomeScreen.this, message, true, false, true);
                }
            }.start();
        }
        // Runs last, so the status shows a lastTag updated above.
        showStatus();
    }

    private void showStatus() {
        statusText.setText(GTConstants.COMPANY_NAME + "\n"
                + Utility.getTranslation(ctx, Utility.getcurrentState().equals(GTConstants.offShift) ? "Off shift" : "On shift") + "\n"
                + Utility.getTranslation(ctx, "Last tag") + ": " + lastTag);
        // The label names the action the next click performs.
        btn_shift.setText(Utility.getTranslation(ctx, Utility.getcurrentState().equals(GTConstants.offShift) ? "Start shift" : "End shift"));
    }

    private void openActivityReport() {
        Intent intent = new Intent(this, ReportScreen.class);
        intent.putExtra("type", "Activity Report");
        intent.putExtra("traffic", "no");
        intent.putExtra("fromFile", "no");
        startActivity(intent);
    }

    /** Lists the synced incident codes ("name:code") and opens the chosen incident report. */
    private void selectIncident() {
        final List<String> codes = new ArrayList<>();
        // The database is opened and closed within this method.
        incidentCodeDataBase codeDataBase = new incidentCodeDataBase(this);
        codeDataBase.open();
        Cursor cursor = codeDataBase.getallRecords();
        while (cursor != null && cursor.moveToNext()) {
            // Column 1 of each row holds a "name:code" string.
            codes.add(cursor.getString(1));
        }
        if (cursor != null) cursor.close();
        codeDataBase.close();
        CharSequence[] names = new CharSequence[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            // Only the part before the first colon is shown: "Theft:12" shows "Theft", and a
            // string with no colon is shown whole.
            names[i] = codes.get(i).split(":")[0];
        }
        new AlertDialog.Builder(this).setTitle(Utility.getTranslation(ctx, "Incident report"))
                .setItems(names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(HomeScreen.this, ReportScreen.class);
                        intent.putExtra("type", "Incident Report");
                        // which indexes codes directly, because names was built from codes in the
                        // same order.
                        intent.putExtra("incident", codes.get(which).split(":")[0]);
                        intent.putExtra("name", codes.get(which));
                        intent.putExtra("itemNum", which);
                        intent.putExtra("traffic", "no");
                        intent.putExtra("fromFile", "no");
                        startActivity(intent);
                    }
                }).show();
    }

    /** Asks the PHP server to register the device with the scanned licence code. */
    private void requestRegistration(String code) {
        // Takes the last nine characters of LICENSE_ID: "ABC123456789" gives "123456789".
        String url = GTConstants.phpURL + "/php_register_device.php/?LicenseNumber="
                + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9);
        try {
            // Encoding keeps characters such as & or spaces in the code or id from breaking the
            // query string.
            url += "&Code=" + URLEncoder.encode(code, "UTF-8") + "&UniqueID=" + URLEncoder.encode(GTConstants.UNIQUE_ID, "UTF-8");
        } catch (Exception e) {
            // UTF-8 is always there
        }
        new PhpDataTransfer() {
            @Override
            protected void onPostExecute(String answer) {
                // The answer is shown as it came; the device's registration is not changed here.
                new AlertDialog.Builder(HomeScreen.this).setTitle(Utility.getTranslation(ctx, "Registration"))
                        .setMessage(answer + "\n" + Utility.getTranslation(ctx,
                                Utility.deviceRegistered() ? "Action success" : "You are NOT registered!"))
                        .setPositiveButton(Utility.getTranslation(ctx, "OK"), null).show();
            }
        }.execute(url);
    }

    public static void setShowWait() {
        // Picked up and cleared at the next onResume, which then shows the wait toast.
        showWait = true;
    }

    public static void setlasttagScanned(String tag) {
        // Acted on and cleared at the next onResume.
        lastTagScanned = tag;
    }

    public static void setExtra(String marker) {
        // Only "GTXDBReport", "GTXDBNote" and "GTXDBClear" have an effect at the next onResume.
        extra = marker;
    }
}
