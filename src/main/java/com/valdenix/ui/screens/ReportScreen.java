/*
 * Runs one report form and turns its answers into report files and transmitted messages. Incident
 * and parking reports step through questions one at a time. An activity report is a single note
 * form. Question and answer strings sit in the parallel lists incidentFieldsArray and
 * replyFieldsArray, indexed by field_number, and a marker in each question (*Y/N, *D/D, *L/L,
 * *C/B, *T/T, *D/P) picks its widget. onCreate loads questions from a saved .ird file, the
 * incident database, traffic.trf or string resources; Next and Back then call updateField to store
 * the shown answer before setDisplayField draws the next. On the last question the incidentCode
 * digits and the ID choose between saveForAppend, saveReport through SendReport,
 * saveIncidentReport and a DMV request, with transmits on worker threads, while photos and
 * signatures return through onActivityResult, onResume and shared GTConstants flags.
 */
package com.valdenix.ui.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.valdenix.R;
import com.valdenix.db.PreferenceDB;
import com.valdenix.db.autoMakeModelDB;
import com.valdenix.db.incidentReportDataBase;
import com.valdenix.dto.LocationInfoDTO;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReportScreen extends Activity {

    /**
     * Request codes matched in onActivityResult: one marks a gallery pick and the other a camera
     * shot; a result with any other request code goes to photoDialog instead.
     */
    private static final int CAMERA_PIC_REQUEST = 1337;
    private static final int ACTIVITY_SELECT_IMAGE = 120;
    Button btn_sendReport, btn_cancel;
    Button btn_back, btn_nextdone;
    /**
     * Set once the answers have been written; while it is true onBackPressed closes without the
     * warning dialog, and the wait loops that follow a save end at once.
     */
    boolean dataSaved = false;
    /**
     * elapsedRealtime of the last touch on dataField that was acted on; a touch less than 1000 ms
     * after it is ignored, so one tap opens at most one picker.
     */
    private long mLastClickTime = 0;
    TextView user_Name, current_time, current_date;
    EditText activity_text, dataField;
    Spinner stateSpinner;
    TextView incidentType, promptText;
    RadioGroup radioYesNo;
    RadioButton radioYes;
    RadioButton radioNo;
    PreferenceDB preferenceDB;

    /**
     * Application context kept in a static field for the file and lookup helpers; it is set first
     * thing in onCreate, so it holds the context from the most recently created screen.
     */
    public static Context ctx;
    /**
     * messageUDP holds the last message built for sendDataRedundant; it is written from the worker
     * threads started in onCreate and showSendSave.
     */
    String bannerstring = "", messageUDP = "";
    /**
     * stringState holds the text of the last spinner item picked and is copied into the answer by
     * updateField; report_type becomes "1" for an activity report and is passed to
     * getReportMessage.
     */
    String stringState = "--", report_type = "-1";
    /**
     * Next and saveReport branch on character index 2 (value "1") and index 3 (value "2") of
     * incidentCode, so it needs at least four characters. The default "010200" has "0" at index 2
     * and "2" at index 3.
     */
    String incidentDescription = "", incidentCode = "010200";
    String incidentName = "";
    String appVersion = GTConstants.version;
    /**
     * ID comes from the last entry of a question list and is written into report headers and .ird
     * files; the value "*DMV*" makes showSendSave send a DMV request instead. photoTitle and
     * photoDescription go back to "NA" after each photo is recorded.
     */
    String ID = "00000000", photoTitle = "NA", photoDescription = "NA";
    /**
     * licenseNumber is the text of the *L/L question and must be longer than one character before
     * a parking report can finish; state is copied from a state-list pick; carMake follows picks
     * while the make list is shown and decides which models are offered later.
     */
    String licenseNumber = "", state = "", carMake = "";
    /**
     * statesLoaded is set when the spinner shows the state resource list and cleared once
     * updateField copies the pick into state; makeLoaded is set while the make list is shown and
     * cleared by Next and Back.
     */
    boolean statesLoaded = false, makeLoaded = false;
    /**
     * Index of the shown question in both lists; for option lists the untrimmed question is
     * parseQA[field_number + 1], one place further on because parseQA[0] is the title.
     */
    int field_number = 0;
    String CRLF = "\r\n";
    /**
     * Start time and date are read when the screen object is built; the activity form re-reads
     * them unless a new report is pending, and clear_data re-reads them after a send.
     */
    String sTime = Utility.getLocalTime();   //get start time
    String sDate = Utility.getLocalDate();   //get current date
    /**
     * bincidentReport and trafficModule pick the question form, and a reopened parking report has
     * both set; bcustomReport marks a database question list; sendReport turns false after Save so
     * Back stops warning; fromFile marks answers loaded from an .ird file; createActivity marks a
     * "%" match whose answers become one activity log line.
     */
    boolean bincidentReport = false, bcustomReport = false, sendReport = true,
            fromFile = false, trafficModule = false, createActivity = false;
    /**
     * One question per screen step. For *D/D, *L/L and *D/P questions the options after the marker
     * are cut off here and stay only in parseQA; cleanIncidentFieldArray later strips the (Req),
     * (ESL), (L) and (FN) markers in place.
     */
    ArrayList<String> incidentFieldsArray = new ArrayList<>();
    /**
     * Answers kept parallel to incidentFieldsArray: "*Y*" or "*N*" for yes/no, a .jpg path for a
     * photo, the spinner text, "count-true-false..." for check boxes, or typed text with CRLF line
     * ends.
     */
    ArrayList<String> replyFieldsArray = new ArrayList<>();
    /**
     * Chosen photos as "name;rotation;title;description" strings, added by show_photoText_dialog
     * and written into the photo sections of the reports and the .ird file.
     */
    ArrayList<String> selectedphotoArray = new ArrayList<>(); //selected photo array
    /**
     * Paths of camera shots copied into the receive folder when isScopedStorage() is false.
     */
    ArrayList<String> mediaList = new ArrayList<>();
    ImageView image;
    Intent galleryIntent = null, cameraIntent = null;
    /**
     * snapfileName is the camera target path when isScopedStorage() is false; signaturefileName is
     * handed to SignatureScreen and written into signature sections; inFileName is the saved
     * report name passed in the intent.
     */
    String snapfileName = "", signaturefileName = "", inFileName = "";
    File fromfilefileName;               //from file file name
    int selectedCodePosition = -1;
    /**
     * parseQA[0] is the report title and parseQA[1..] the untrimmed question strings with their
     * options still attached; a database list also ends with the ID, which is then copied out.
     */
    String[] parseQA = new String[1];
    /**
     * fileVersion is the first line of each .ird file and its '.' tells getreportfromFile to read
     * the longer header; customLocation replaces GPS in report headers; browserLink holds a
     * checked "(L)" link prefixed by its field index.
     */
    String fileVersion = "1.2.0", customLocation="", browserLink="";
    /**
     * Links already opened from this screen, so each link is opened at most once.
     */
    ArrayList<String> launchedURLList = new ArrayList<>();
    /**
     * True from snapPhoto until the camera result arrives; while it is set updateField returns
     * false without showing a warning.
     */
    boolean photoSnap = false;
    int hour=-1, minute=-1;
    Dialog pdialog;
    int id = 0;
    /**
     * Alpha 1 to 0 over 50 ms, repeated once in reverse, so a tapped button fades out and back in
     * within about 100 ms.
     */
    final Animation buttonClick = new AlphaAnimation(1, 0);

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = getApplicationContext(); //save application context for later use
        preferenceDB=new PreferenceDB(this);

        id = View.generateViewId();

        // Title for forms that never load a question list; after a file read, a longer parseQA
        // brings its own title.
        parseQA[0] = "Incident Report";

        // Keeps the soft keyboard hidden until the user taps a field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        buttonClick.setDuration(50);
        buttonClick.setInterpolator(new LinearInterpolator());
        buttonClick.setRepeatCount(1);
        buttonClick.setRepeatMode(Animation.REVERSE);

        //extras allows data from one screen to be read in another
        Bundle extras = getIntent().getExtras();
        // Without extras no form flag is set, bannerstring stays empty and neither layout is
        // inflated.
        if (extras != null) {
            selectedCodePosition = extras.getInt("itemNum", -1);
            incidentName = extras.getString("name", "custom:000000");
            // The "name" extra must hold "name:code"; the default "custom:000000" splits into
            // incidentName "custom" and incidentCode "000000".
            String splitPosition[] = incidentName.split(":");
            incidentName = splitPosition[0];
            incidentCode = splitPosition[1];
            // The "traffic" extra, and "fromFile" when traffic is not "yes", are read without a
            // null check, so callers must always supply them.
            if (extras.getString("traffic").equalsIgnoreCase("yes")) {
                trafficModule = true;
                bincidentReport = false;
                bannerstring = extras.getString("type");
                incidentDescription = extras.getString("incident");
            } else {
                if (extras.getString("fromFile").equalsIgnoreCase("yes")) {
                    fromFile =true;
                    bincidentReport = true;
                    incidentDescription = extras.getString("incident");
                    bannerstring = extras.getString("type");
                    inFileName = extras.getString("fileName");
                    // Fills the question, answer and photo lists, parseQA, ID, incidentCode and
                    // signature fields from the saved file before any layout exists.
                    getreportfromFile(inFileName);
                    if (this.parseQA.length > 1) bannerstring = this.parseQA[0];
                } else {
                    bannerstring = extras.getString("type");
                    // Any type other than "Incident Report" leaves this flag false; "Activity
                    // Report" then gets its own layout further down.
                    bincidentReport = bannerstring.equalsIgnoreCase("Incident Report");
                    incidentDescription = extras.getString("incident");
                }
            }
        }

        // Incident and parking reports share one layout with a prompt, one data field, a yes/no
        // group, a spinner and Back and Next buttons; setDisplayField shows only the widget the
        // current question needs.
        if (bincidentReport || trafficModule) {  //show incident specific view
            setContentView(R.layout.incident_report);    //inflate the new layout

            TextView bannerTop = findViewById(R.id.bannerText);
            bannerTop.setTextColor(Color.WHITE);
            bannerTop.setText(bannerstring);
            bannerTop.setGravity(Gravity.CENTER);

            incidentType = findViewById(R.id.incidentTypeText);
            incidentType.setText(incidentDescription);
            incidentType.setTextColor(Color.WHITE);

            radioYesNo = findViewById(R.id.radioYesNo);
            radioYes = findViewById(R.id.radioYes);
            radioNo = findViewById(R.id.radioNo);

            dataField = findViewById(R.id.dataField);
            dataField.setTextColor(Color.WHITE);          //set text color

            btn_back = findViewById(R.id.btn_back);
            btn_nextdone = findViewById(R.id.btn_next_done);

            stateSpinner = findViewById(R.id.spinner_state);
            // The spinner, the yes/no group and Back stay hidden until setDisplayField picks the
            // widget for the first question.
            stateSpinner.setVisibility(View.INVISIBLE);

            btn_back.setVisibility(View.INVISIBLE);

            // set the parameters for yes no button
            radioYesNo.setVisibility(View.INVISIBLE);

            // set the parameters for the data field
            dataField.bringToFront();
            dataField.setHint("N/A");     //set text hint

            // A reopened report already has its lists, so the database is only read for a new one;
            // the signature flag is cleared so a signature from an earlier report is not carried
            // into this one.
            if (!fromFile) {
                GTConstants.isSignature = false;
                //connect to db and get pre defined questions.
                incidentReportDataBase incidentdatabase = new incidentReportDataBase(this);
                if (bincidentReport) {
                    // get questions from the correct database
                    //first get report for category
                    incidentdatabase.open();
                    // Lookup cascade on column 2: the plain incident name, then "*" plus the name,
                    // then "%" plus the name (which also sets createActivity), then "$" plus the
                    // incident description, then "default". Each miss closes its cursor before the
                    // next query.
                    Cursor incidentDBCursor = incidentdatabase.getRecordByValue(2, incidentName);
                    if (incidentDBCursor.getCount() <= 0) {
                        incidentDBCursor.close();
                        incidentDBCursor = incidentdatabase.getRecordByValue(2, "*" + incidentName);
                    }
                    if (incidentDBCursor.getCount() <= 0) {
                        incidentDBCursor.close();
                        incidentDBCursor = incidentdatabase.getRecordByValue(2, "%" + incidentName);
                        if (incidentDBCursor.getCount() > 0) {
                            createActivity = true;
                        }
                    }

                    if (incidentDBCursor.getCount() <= 0) {
                        // then get report for incident type
                        incidentDBCursor.close();
                        incidentDBCursor = incidentdatabase.getRecordByValue(2, "$" + incidentDescription);
                    }

                    boolean defaultReport=false;
                    if(incidentDBCursor.getCount()<=0) {
                        incidentDBCursor.close();
                        // A "default" record supplies questions but, through defaultReport, keeps
                        // the banner passed in by the caller.
                        incidentDBCursor = incidentdatabase.getRecordByValue(2, "default");
                        if(incidentDBCursor.getCount()>0){
                            defaultReport=true;
                        }
                    }

                    // Column 4 holds the questions joined by ':' and column 1 the title. For
                    // "Who?:!@Name?:ID1", parseQA becomes the title, "Who?", "!@Name?" and "ID1",
                    // so idBreak is 4 and index 3 becomes the ID.
                    if (incidentDBCursor.getCount() > 0) {
                        incidentDBCursor.moveToFirst();
                        bcustomReport = true;
                        String customQA = incidentDBCursor.getString(4);
                        String customParse[] = customQA.split(":");
                        parseQA = new String[customParse.length + 1];
                        parseQA[0] = incidentDBCursor.getString(1);
                        for (int i = 1; i < customParse.length + 1; i++) {
                            parseQA[i] = customParse[i - 1];
                        }

                        int idBreak = parseQA.length;
                        if(!defaultReport){
                            bannerTop.setText(incidentDBCursor.getString(1));
                        }

                        String prefix;
                        for (int i = 1; i < parseQA.length; i++) {
                            // The last index, idBreak - 1, is not a question; it goes into ID
                            // instead of the lists.
                            if (i != idBreak - 1) {
                                prefix = parseQA[i];
                                // Each question needs at least two characters for this prefix
                                // test. A "!@" prefix is removed and its answer starts as the
                                // stored reporter name.
                                prefix = prefix.substring(0, 2);
                                if (prefix.equals("!@")) {
                                    parseQA[i] = parseQA[i].substring(2);
                                    replyFieldsArray.add(GTConstants.report_name);
                                } else {
                                    replyFieldsArray.add("");
                                }

                                // Keeps the text up to four characters past the first '*', so
                                // "State*D/D-A-B" becomes "State*D/D"; the options stay in parseQA
                                // for initialiseStateSpinner.
                                if (parseQA[i].contains("*D/D") || parseQA[i].contains("*L/L")
                                        || parseQA[i].contains("*D/P")) {
                                    incidentFieldsArray.add(parseQA[i].substring(0, parseQA[i].indexOf("*") + 4));
                                } else {
                                    incidentFieldsArray.add(parseQA[i]);
                                }
                            } else  //last entry is the ID
                                ID = parseQA[i];
                        }

                    }
                    else{   //get default question list
                        // Without a database match the incident_fields resource is used: element 0
                        // holds the question count and the first answer starts as the reporter
                        // name, while parseQA keeps only its title.
                        ID = "00000000";
                        int fieldCount = Integer.parseInt(getResources().getStringArray(R.array.incident_fields)[0]);
                        for (int i = 1; i < fieldCount + 1; i++) {
                            incidentFieldsArray.add(getResources().getStringArray(R.array.incident_fields)[i]);
                            if (i == 1) {
                                replyFieldsArray.add(GTConstants.report_name);
                            } else {
                                replyFieldsArray.add("");
                            }
                        }
                    }
                    incidentDBCursor.close();
                    incidentdatabase.close();
                }
            }

            // A reopened parking report already has its questions from getreportfromFile.
            if(trafficModule && !fromFile) {
                // traffic.trf is comma-separated: the count, that many questions, then the ID, so
                // "2,Plate*L/L,State*D/D,P7" gives two questions and ID "P7".
                if((Utility.fileExists(ctx, GTConstants.documentfileFolder+"traffic.trf"))) {
                    String ireport = null;
                    try {
                        ireport = Utility.read_from_file(this, GTConstants.documentfileFolder+"traffic.trf", false);
                    } catch (FileNotFoundException e) {
                        // skip answers
                    }
                    String trafficArray[] = ireport.split(",");

                    int fieldCount = Integer.parseInt(trafficArray[0]);

                    parseQA = new String[fieldCount + 1];

                    for (int i = 1; i < fieldCount + 1; i++) {
                        parseQA[i] = trafficArray[i];
                    }
                    ID = trafficArray[fieldCount+1];
                } else {       //load default traffic violation questions
                    // The traffic_fields resource has the same layout, with the ID at index count
                    // + 1, which equals parseQA.length.
                    int fieldCount = Integer.parseInt(getResources().getStringArray(R.array.traffic_fields)[0]);

                    parseQA = new String[fieldCount + 1];

                    for (int i = 1; i < fieldCount + 1; i++) {
                        parseQA[i] = getResources().getStringArray(R.array.traffic_fields)[i];
                    }
                    ID = getResources().getStringArray(R.array.traffic_fields)[parseQA.length];
                }

                // Same prefix handling and option trimming as the database list, with no ID entry
                // left inside parseQA to skip.
                parseQA[0] = "Parking Violation Report";  //set report title
                for (int i = 1; i < parseQA.length; i++) {
                    String prefix = parseQA[i];
                    prefix = prefix.substring(0, 2);
                    if (prefix.equals("!@")) {
                        parseQA[i] = parseQA[i].substring(2);
                        replyFieldsArray.add(GTConstants.report_name);
                    } else {
                        replyFieldsArray.add("");
                    }

                    if (parseQA[i].contains("*D/D") || parseQA[i].contains("*L/L")
                            || parseQA[i].contains("*D/P")) {
                        incidentFieldsArray.add(parseQA[i].substring(0, parseQA[i].indexOf("*") + 4));
                    } else {
                        incidentFieldsArray.add(parseQA[i]);
                    }
                }
            }

            //show date or time picker
            dataField.setOnTouchListener(new OnTouchListener() {
                // Opens the date or time picker when the shown question asks for one; returning
                // false lets the EditText handle the touch as usual.
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    // prevent rapid repeated button touches
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return false;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    // The picker methods read and write dataField, so the stored answer is only
                    // updated when updateField runs on Next or Back.
                    if (isDatePicker(incidentFieldsArray.get(field_number))) {
                        showDatePicker();
                    }

                    if (isTimePicker(incidentFieldsArray.get(field_number))) {
                        showTimePicker();
                    }

                    return false;
                }
            });

            // promptText must be found before setDisplayField and setkeyboardandView, which both
            // read its text.
            promptText = findViewById(R.id.promptText);

            field_number = 0;

            try {
                // A missing option file for the first question is skipped here, leaving the
                // spinner without a new list.
                setDisplayField();
            } catch (FileNotFoundException e) {
                // skip answers
            }

            // A one-question form shows the Done button from the start.
            if (field_number == (incidentFieldsArray.size() - 1)) {
                btn_nextdone.setBackgroundResource(R.drawable.done_btn);
            }

            // Keyboard type and line count follow the first prompt; Next and Back call this again
            // after each move.
            setkeyboardandView();

            // Only a change to Yes acts: a photo prompt opens the camera or, for the exact prompt
            // "Photos Taken / Take a photo", a Snap or Select choice; a signature prompt opens
            // SignatureScreen. Turning to No does nothing here.
            radioYesNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == radioYes.getId()) {
                        if (promptText.getText().toString().contains("Photo")) {
                            try{
                                // Any exception while setting up the photo request is swallowed,
                                // leaving the answer as it was.
                                if(promptText.getText().toString().contains("Photos Taken / Take a photo")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
                                    builder.setTitle("Photos");
                                    builder.setMessage("Select or take a photo?");
                                    builder.setPositiveButton(Utility.getTranslation(ctx, "Snap"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            snapPhoto();
                                        }
                                    });

                                    builder.setNeutralButton(Utility.getTranslation(ctx, "Select"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openGallery();
                                        }
                                    });

                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                                    builder.show();
                                } else {
                                    snapPhoto();
                                }
                            }catch(Exception e){
                                //parsing error check incident report data
                            }
                        }

                        if (promptText.getText().toString().contains("Signature")) {
                            // A fresh signature file name is made each time Yes is picked;
                            // onResume turns the answer back to No if GTConstants.isSignature is
                            // still false when this screen returns.
                            signaturefileName = Utility.createSignatureFileName();
                            Intent intentSignature = new Intent();
                            intentSignature.setClass(ReportScreen.this, SignatureScreen.class);
                            intentSignature.putExtra("file_name", signaturefileName);
                            startActivity(intentSignature);
                        }
                    }
                }
            });

            // Back also runs updateField first, so a required question blocks going back until it
            // is answered; the photo view is collapsed to zero size before the earlier question is
            // drawn.
            btn_back.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    makeLoaded = false;
                    image = findViewById(R.id.photoView);
                    image.setVisibility(View.VISIBLE);
                    image.getLayoutParams().height = 0;
                    image.getLayoutParams().width = 0;
                    if (updateField()) {
                        // The range check keeps field_number inside 1 to the last index before
                        // stepping back; leaving the last question swaps Done back to Next.
                        if ((field_number > 0) && (field_number <= (incidentFieldsArray.size() - 1))) {
                            if (field_number == (incidentFieldsArray.size() - 1)) {
                                btn_nextdone.setBackgroundResource(R.drawable.next_btn);
                            }
                            field_number = field_number - 1;
                            try {
                                setDisplayField();
                            } catch (FileNotFoundException e) {
                                // skip answers
                            }
                        }
                        setkeyboardandView();
                        if (field_number == 0) {
                            btn_back.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });

            // Next stores the answer, then either moves one question on or, when the last question
            // is shown, finishes the report.
            btn_nextdone.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    makeLoaded = false;
                    image = findViewById(R.id.photoView);
                    image.setVisibility(View.VISIBLE);
                    image.getLayoutParams().height = 0;
                    image.getLayoutParams().width = 0;
                    if (updateField()) {

                        if (field_number < (incidentFieldsArray.size() - 1)) {
                            field_number = field_number + 1;
                            btn_back.setVisibility(View.VISIBLE);
                            try {
                                setDisplayField();
                            } catch (FileNotFoundException e) {
                                // skip answers
                            }
                            setkeyboardandView();
                            // Reaching the last question swaps the button image to Done; the next
                            // press takes the finishing branch below.
                            if (field_number == (incidentFieldsArray.size() - 1)) {
                                btn_nextdone.setBackgroundResource(R.drawable.done_btn);
                            }
                        } else {
                            //check device is registered
                            if (!Utility.deviceRegistered()) {
                                // An unregistered device leaves through onBackPressed, which still
                                // shows the exit warning because nothing was saved.
                                onBackPressed();
                            }
                            else {
                                // A reopened report's .ird file is deleted first, using inFileName
                                // without its first character. With code "010200", index 3 is "2",
                                // so the answers are appended and the report sent; otherwise index
                                // 2 "1" only appends and closes, and any other code shows the Send
                                // or Save choice.
                                if (bincidentReport) {
                                    try {
                                        if(fromFile){
                                            Utility.delete_file(ctx, GTConstants.documentfileFolder, inFileName.substring(1));
                                        }
                                        if (incidentCode.substring(3, 4).equals("2")){
                                            saveForAppend();
                                            dataSaved = true;
                                            SendReport();
                                        }
                                        else {
                                            if (incidentCode.substring(2, 3).equals("1")) {
                                                saveForAppend();
                                                dataSaved = true;
                                                onBackPressed();
                                            } else {
                                                showSendSave();
                                            }
                                        }
                                    } catch (FileNotFoundException e) {
                                        // skip answers
                                    }
                                }
                                // A reopened parking report has both flags set, so both finishing
                                // blocks run for it.
                                if(trafficModule){
                                    // The plate must have at least two characters; the violation
                                    // record is updated and the $GV message sent on its own thread
                                    // while the Send or Save choice appears. Looper.prepare gives
                                    // that thread a message loop for helpers that need one.
                                    if(licenseNumber.length()>1) {
                                        Utility.updatetrafficViolations(ReportScreen.this, state, licenseNumber);
                                        new Thread() {
                                            public void run() {
                                                Looper.prepare();
                                                sendCodeToDatabase(true);
                                            }
                                        }.start();
                                        try {
                                            showSendSave();
                                        } catch (FileNotFoundException e) {
                                            // skip answers
                                        }
                                    } else{
                                        Utility.OKOnly(ReportScreen.this, "Warning", "License Plate # Required!");
                                    }
                                }
                            }
                        }
                        //launch browser if URL exists
                        if (browserLink.length() > 4) {
                            // browserLink is set by readCheckBox when a checked label holds "(L)";
                            // it is cleared after this block whether the link opened, was opened
                            // before, or no browser is installed.
                            if (Utility.isBrowserInstalled(ReportScreen.this)) {
                                if (browserLink.length() > 4 && !launchedURLList.contains(browserLink)) {
                                    launchedURLList.add(browserLink);
                                    Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                                    // This strips the field-index prefix added in readCheckBox:
                                    // one digit below 10, two from 10 on, told by the second character
                                    // (Next has moved field_number on since). For field 3 the stored
                                    // value "3http..." opens "http...".
                                    if(!Character.isDigit(browserLink.charAt(1))){
                                        intent.setData(Uri.parse(browserLink.substring(1)));
                                    }else {
                                        intent.setData(Uri.parse(browserLink.substring(2)));
                                    }
                                    startActivity(intent);
                                }
                            }
                            browserLink="";
                        }
                    }
                }
            });

        } // end of incident reports

        //activity report screen
        if (bannerstring.equals("Activity Report")) {  //show activity report view
            // Activity reports use the reportscreen layout: read-only name, time and date plus one
            // activity text field.
            setContentView(R.layout.reportscreen);    //inflate the new layout
            user_Name = findViewById(R.id.editName1);
            user_Name.setTextColor(Color.WHITE);          //set text color

            current_time = findViewById(R.id.editTime1);
            current_date = findViewById(R.id.editDate1);

            activity_text = findViewById(R.id.editActivity1);
            activity_text.setTextColor(Color.WHITE);
            activity_text.setText(GTConstants.report_activity);

            // Time, date and name are shown but disabled, so only the activity text can be typed
            // into.
            current_time.setEnabled(false);
            current_date.setEnabled(false);
            user_Name.setEnabled(false);

            btn_sendReport = findViewById(R.id.send_report1);
            btn_cancel = findViewById(R.id.cancel_report1);

            TextView banner = findViewById(R.id.bannerText1);
            banner.setText(bannerstring);
            user_Name.setText(GTConstants.report_name);

            // A set new_report means the form is untouched since clear_data, so the times read
            // when the screen object was built are kept and the flag cleared; otherwise the clock
            // is read again.
            if (GTConstants.new_report) {
                GTConstants.new_report = false;
            } else {
                sTime = Utility.getLocalTime();   //get start time
                sDate = Utility.getLocalDate();   //get current date
            }

            current_time.setText("Time: " + sTime);
            current_date.setText("Date: " + sDate);

            // An empty stored name puts focus on the name field, otherwise on the activity text.
            if (GTConstants.report_name.length() == 0) {  //if first time
                user_Name.requestFocus();
            } else {
                activity_text.requestFocus();
            }

            // report_type "1" marks this as an activity report in the message built by
            // sendCodeToDatabase(false).
            report_type = "1";                          //set type to activity report
            //send report button
            btn_sendReport.setOnClickListener(new View.OnClickListener() {
                // Send runs save_data, starts the transmit thread, writes the note lines through
                // saveReport, waits briefly, marks the upload available, resets the form and
                // closes.
                public void onClick(View view) {
                    btn_sendReport.startAnimation(buttonClick);
                    save_data();
                    //transmit a single report
                    new Thread() {
                        public void run() {
                            Looper.prepare();
                            sendCodeToDatabase(false);
                        }
                    }.start();
                    try {
                        // A failure while writing the note is shown as a toast; the send still
                        // goes ahead.
                        saveReport();
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error: " + e, Toast.LENGTH_SHORT).show();
                    }

                    //start a timer for network sending paused
                    Utility.initializeGeneralTimer(2000);
                    //wait for file writing and timer to be done
                    if(!GTConstants.new_report) {
                        // saveReport sets dataSaved before it returns, so this busy loop on the UI
                        // thread only spins when saveReport threw; it then ends once Utility
                        // reports the general timer or file access as done.
                        while (!dataSaved) {
                            if (Utility.getgeneraltimerFlag()) break;
                            if (Utility.fileAccessComplete()) break;
                        }
                    }
                    Utility.setUploadAvailable(); //enable auto send of report file
                    // clear_data sets new_report again, so the next activity form keeps its first
                    // time stamp until edited.
                    clear_data();
                    onBackPressed();
                }
            });

            btn_cancel.setOnClickListener(new OnClickListener() {  // exit back to main screen
                public void onClick(View view) {
                    btn_cancel.startAnimation(buttonClick);
                    onBackPressed();
                }
            });

            // Once either field gains focus after these listeners are set, new_report is cleared,
            // which save_data needs before it copies the form into GTConstants.
            user_Name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean focused) {
                    if (focused) {  //user started editing
                        GTConstants.new_report = false;
                    }
                }
            });

            activity_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean focused) {
                    if (focused) {  //user started editing
                        GTConstants.new_report = false;
                    }
                }
            });

            // Lets the system choose the orientation for the activity form.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // Incident reports, new or reopened, ask for recipients and a location when Utility
        // reports those lists; both dialogs can be opened one after the other.
        if(bincidentReport) {
            if(Utility.isRcptList(this))
                showSelectRecptDialog();
            if(Utility.isCustLocList(this))
                showLocationDialog();
        }

    }
    //select location of where the activity took place
    private void showLocationDialog(){
        // Location names come from Utility; the dialog cannot be cancelled, so a location must be
        // picked.
        final CharSequence[] items=Utility.getLocationNames(ReportScreen.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
        builder.setCancelable(false);
        builder.setTitle("Select a Location");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                customLocation = (String) items[item];
                // Picking a location sets the recipient list to that location's delivery address
                // unless recipient selection is switched on.
                if(!GTConstants.isSelectRecipient) {
                    GTConstants.rcptEmailList = Utility.getDeliveryAddress(ReportScreen.this, customLocation);
                }
            }
        });
        builder.show();
    }

    /** Dialog to select the report recipients
     *
     */
    public void showSelectRecptDialog() { //select contacts

        // Names and addresses come back in the same order, so the checked index picks the matching
        // address.
        CharSequence[] cs = Utility.getDeliveryRecipientNames(ReportScreen.this);

        final List<String> ls = Utility.getDeliveryRecipientAddress(ReportScreen.this);
        final ArrayList<String> selectedItems = new ArrayList<String>();
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
        builder.setTitle("Select Recipients")
                .setMultiChoiceItems(cs, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedItems.add(ls.get(which));
                        } else if (selectedItems.contains(ls.get(which))) {
                            selectedItems.remove(ls.get(which));
                        }
                    }
                    })
                    // Set the action buttons
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // OK joins the checked addresses with '&' and drops the trailing one:
                            // picks "a" and "b" give "a&b", no pick gives "". Cancel leaves the
                            // list as it was.
                            GTConstants.rcptEmailList="";
                            for(int i=0;i<selectedItems.size();i++){
                                GTConstants.rcptEmailList+=selectedItems.get(i)+"&";
                            }
                            if(selectedItems.size()>0){
                                // remove last &
                                GTConstants.rcptEmailList = GTConstants.rcptEmailList.substring(0,GTConstants.rcptEmailList.length()-1);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }

    /**
     * Chooses the keyboard from words in the prompt ("Time", "License", "Numeric") and the line
     * count from its last character: a trailing space means one line, any other character allows
     * up to four lines. The prompt must not be empty.
     */
    private void setkeyboardandView() {
        //set input type for keyboard
        if (promptText.getText().toString().contains("Time")) {
            dataField.setInputType(InputType.TYPE_CLASS_DATETIME);
        } else if (promptText.getText().toString().contains("License")) {
            dataField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        } else if (promptText.getText().toString().contains("Numeric")) {
            dataField.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            dataField.setInputType(InputType.TYPE_CLASS_TEXT);  //default
        }

        //check for multiline field
        if (promptText.getText().toString().charAt(promptText.getText().length() - 1) == ' ') {
            dataField.setSingleLine(true);
        } else {
            // For multi-line prompts this input type replaces the one chosen above.
            dataField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            dataField.setSingleLine(false);   //unlimited height for data field
            dataField.setMaxLines(4);        //set maximum lines for data entry
        }
    }

    /**
     * {@code onResume()} is called when the activity comes in front
     * again, reset an unsigned signature answer and refresh the activity report time.
     */
    @Override
    public void onResume() {
        // promptText only exists on the question layout, so the activity form skips this. A
        // signature question whose SignatureScreen returned without setting
        // GTConstants.isSignature goes back to No, and updateField then stores "*N*".
        if (!bannerstring.equals("Activity Report")){
            if (promptText.getText().toString().contains("Signature")) {
                if(!GTConstants.isSignature){
                    radioNo.setChecked(true);
                    radioYes.setChecked(false);
                }
            }
        }

        //update time and date only if a new_report has started
        if (GTConstants.new_report && bannerstring.equals("Activity Report")) {
            // The activity form's shown time is refreshed only while the form is untouched.
            sTime = Utility.getLocalTime();
            sDate = Utility.getLocalDate();
            current_time.setText("Time: " + sTime);
            current_date.setText("Date: " + sDate);
        }

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once for the activity form, after a save, or after Save was chosen; otherwise
        // asks before dropping the answers.
        if ((!bincidentReport && !trafficModule) || dataSaved || !sendReport) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage("Are you sure you want to exit?\r\n"+
                    "By exiting now you will lose your report!\r\n");

            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(pdialog!=null)
                        pdialog.dismiss();
                    ReportScreen.super.onBackPressed();
                }
            });
            builder.setNeutralButton("Send/Save", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Send/Save first runs Next's handler, which stores the shown answer and
                    // either advances or finishes, and then opens the Send or Save choice as well.
                    btn_nextdone.performClick();
                    try {
                        showSendSave();
                    } catch (FileNotFoundException e) {}
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // One menu item with id 0 in group 1; onOptionsItemSelected matches that id.
         menu.add(1, 0, 0, "Restore default preferences");
            return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id ==0){
            restoredefaultPreferences();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void restoredefaultPreferences(){
        // Sets the "reportEmailPref" entry of the GTPrefs preferences back to "NOT checked";
        // commit writes it synchronously before the toast appears.
        SharedPreferences sp = getSharedPreferences("GTPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("reportEmailPref", "NOT checked");
        editor.commit();
        Toast.makeText(getApplicationContext(), "Default preferences restored", Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the spinner for the shown question from parseQA[field_number + 1]. For the first
     * question, or any parking question, the source is a '-' list, a '~' file name, a '^' auto
     * database spec or else the StateList resource; other questions always split on '-'. A stored
     * answer is then selected again.
     */
    private void initialiseStateSpinner() throws FileNotFoundException {
        int list_length = 1;
        List<String> states_list = new ArrayList<String>();
        if ((field_number == 0) || trafficModule) {
            if (parseQA[field_number +1].contains("-")) {
                // Element 0 of the split is the question itself, so "Color*D/D-Red-Blue" offers
                // "Red" and "Blue".
                String stringArray[] = parseQA[field_number + 1].split("-");
                for (int i = 1; i < stringArray.length; i++) {
                    states_list.add(stringArray[i]);
                }
            } else {
                if (parseQA[field_number + 1].contains("~")) {  //look in file folder
                    String stringArray[] = parseQA[field_number + 1].split("~");
                    // The file named after '~' in the document folder holds comma-separated items;
                    // when it is missing the list stays empty and a toast names the file.
                    if ((Utility.fileExists(ctx, GTConstants.documentfileFolder + stringArray[1]))) {
                        String fileText = Utility.read_from_file(this, GTConstants.documentfileFolder + stringArray[1], false);
                        String fileArray[] = fileText.split(",");
                        for (int i = 0; i < fileArray.length; i++) {
                            states_list.add(fileArray[i]);
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Missing file: "+stringArray[1] + ". Contact system administrator", Toast.LENGTH_LONG).show();
                    }
                }else{
                   // "^ADB:make" lists the distinct values of column "1" and sets makeLoaded so
                   // picks update carMake; "^ADB:model" lists the models for carMake, or "NA" if
                   // no make was picked.
                   if (parseQA[field_number + 1].contains("^")) {   //look in Auto Make Model database
                       String stringArray[] = parseQA[field_number + 1].split("\\^");
                       if (stringArray[1].contains("ADB")) {
                           autoMakeModelDB db = new autoMakeModelDB(this);
                           db.open();
                           String automakeModel[] = stringArray[1].split(":");
                           if(automakeModel[1].equalsIgnoreCase("make")){
                               Cursor cursor = db.getDistinctRecordByColumn("1");
                               // An empty make query offers the single item "NA".
                               if (cursor != null && cursor.moveToFirst()) {
                                   makeLoaded=true;
                                   for (int i = 0; i < cursor.getCount(); i++) {
                                       states_list.add(cursor.getString(0));
                                       cursor.moveToNext();
                                   }
                               } else {
                                  states_list.add("NA");
                               }
                               if (cursor != null) cursor.close();
                           }
                           if(automakeModel[1].equalsIgnoreCase("model")){
                               if(!carMake.equals("")) {
                                   Cursor cursor = db.getModelsByMake(carMake);
                                   if (cursor != null && cursor.moveToFirst()) {
                                       for (int i = 0; i < cursor.getCount(); i++) {
                                           states_list.add(cursor.getString(1));
                                           cursor.moveToNext();
                                       }
                                   }
                                   if (cursor != null) cursor.close();
                               }else{
                                   states_list.add("NA");
                               }
                           }
                           db.close();
                       }
                   } else{
                       // No marker means the state list; statesLoaded lets updateField copy the
                       // pick into state.
                       list_length = getResources().getStringArray(R.array.StateList).length;
                       for (int i = 0; i < list_length; i++) {
                           states_list.add(getResources().getStringArray(R.array.StateList)[i]);
                       }
                       statesLoaded = true;
                   }
                }
            }
        } else {
            String stringArray[] = parseQA[field_number + 1].split("-");
            for (int i = 1; i < stringArray.length; i++) {
                states_list.add(stringArray[i]);
            }
        }

        // spinner_text_1 draws the closed spinner and the platform dropdown item draws the open
        // list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_1, states_list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(dataAdapter);

        // An empty answer selects the first item; otherwise the first item whose text equals the
        // stored answer, and a stored answer not in the list falls back to position 0.
        if (replyFieldsArray.get(field_number).toString().equals("")) {
            stateSpinner.setSelection(0);
        } else {
            int selection = 0;
            for (int i = 0; i < states_list.size(); i++) {
                String itemText = stateSpinner.getItemAtPosition(i).toString();
                if (replyFieldsArray.get(field_number).equals(itemText)) {
                    selection = i;
                    break;
                }
            }
            if (selection < states_list.size()) {
                stateSpinner.setSelection(selection);
            } else {   //selection has changed outside approved list, set to 0, select item
                stateSpinner.setSelection(0);
            }
        }

        stateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Each pick waits in stringState until updateField copies it; while the make list
                // is shown it also becomes carMake.
                stringState = parent.getItemAtPosition(pos).toString();
                if(makeLoaded)
                    carMake=stringState;
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Handles the gallery pick and the camera shot; a result with any other request code offers
     * another photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_SELECT_IMAGE) {
            try {
                // Any failure in this branch, including a pick that returns no intent, ends in the
                // Photo Error toast and records no photo.
                Uri originalUri = data.getData();
                String imageRealPath = "";
                String imageFileName = "";
                // From Android P the file path comes from the DATA column through the content
                // resolver; before P it comes from managedQuery.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    imageRealPath = getImageRealPath(this.getContentResolver(), originalUri, null);
                    imageFileName = getFileNameByUri(originalUri,false);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor = managedQuery(originalUri, projection, null, null, null);
                    int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    // gets selected image path
                    File f = new File(cursor.getString(column_index_data));
                    imageRealPath = f.getAbsolutePath();
                    imageFileName = f.getName();
                }

                String fileName;
                // When isScopedStorage() holds, a fresh name is made and the picked image copied
                // into the send folder, by URI from Android Q and by path before. Otherwise the
                // name is the license ID from index 7 on plus UTC date and time.
                if(Utility.isScopedStorage()) {
                    fileName = Utility.createFileName()+".jpg";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                        Utility.copyMediaFile(this, originalUri, GTConstants.sendfileFolder, fileName);
                    else
                        Utility.copyFile(this,imageRealPath,"", GTConstants.sendfileFolder,fileName);
                }else {
                    // copy the file from user selected folder to app
                    fileName = GTConstants.LICENSE_ID.substring(7)
                            + "_" + Utility.getUTCDate()
                            + "_" + Utility.getUTCTime() + ".jpg";
                    String imageDir = imageRealPath.substring(0,imageRealPath.lastIndexOf(File.separator));
                    // An image already inside a "/GT/r" folder is not copied again.
                    if (!imageDir.contains("/GT/r")) {   //copy file if not in GT folder
                        copyFile((imageRealPath.substring(0, imageRealPath.lastIndexOf(File.separator)) + "/"), imageFileName, GTConstants.sendfileFolder, fileName);
                    }
                }
                // The same name is passed as the display name and as the path given to
                // getImageRotation; the Description dialog then records the photo.
                show_photoText_dialog("Description", fileName, fileName);  //use send file name twice

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),"Photo Error:"+e, Toast.LENGTH_LONG).show();
            }

        }else if (requestCode == CAMERA_PIC_REQUEST) {  //snap photo, move to receive folder and display
            // A cancelled camera took no photo: its empty file is neither copied nor sent.
            if (resultCode != RESULT_OK) {
                photoSnap=false;
                return;
            }
            // When isScopedStorage() holds, the camera wrote into media_file: it is added to the
            // gallery, copied under a fresh name into the send folder, previewed, and its own path
            // becomes the answer.
            if(Utility.isScopedStorage()) {
                try {
                    String fileName = Utility.createFileName()+".jpg";
                    Utility.galleryAddPic(this,media_file.getAbsolutePath());
                    Utility.copyFile(this, media_file.getAbsolutePath(), "", GTConstants.sendfileFolder, fileName);
                    String photoFile = media_file.getAbsolutePath();
                    File photoFileName = new File(photoFile);
                    if (photoFileName.exists()) {
                        Bitmap bMap = BitmapFactory.decodeFile(photoFileName.getAbsolutePath());
                        // The preview is scaled to exactly 600 by 600 pixels whatever the shot's
                        // proportions.
                        Bitmap bitmap = Bitmap.createScaledBitmap(bMap, 600, 600, true);
                        image = findViewById(R.id.photoView);
                        image.setImageBitmap(bitmap);    //replace local photo icon with selected
                        image.setVisibility(View.VISIBLE);
                        image.getLayoutParams().height = 600;
                        image.getLayoutParams().width = 600;
                        replyFieldsArray.set(field_number, photoFile);     //add photo to responses
                    }
                } catch (Exception e) {
                    //skip
                }
            }
            else {
                // fileName keeps the leading '/' of snapfileName's last segment; copyFile only
                // reads the bare name, so the shot is copied from the send folder into the receive
                // folder.
                String fileName = snapfileName.substring(snapfileName.lastIndexOf("/"));
                try {
                    copyFile((snapfileName.substring(0, snapfileName.lastIndexOf(File.separator)) + "/"), fileName, GTConstants.receivefileFolder, fileName);
                    mediaList.add(GTConstants.receivefileFolder + fileName);

                    //add the photo to the device pictures
                    Utility.galleryAddPic(this, GTConstants.receivefileFolder + fileName);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Copy error " + e, Toast.LENGTH_LONG).show();
                }

                // The answer becomes the receive-folder copy, shown in the photo view when it
                // exists.
                String photoFile = GTConstants.receivefileFolder + fileName;
                File photoFileName = new File(photoFile);
                if (photoFileName.exists()) {
                    try {
                        Bitmap bMap = BitmapFactory.decodeFile(photoFileName.getAbsolutePath());
                        Bitmap bitmap = Bitmap.createScaledBitmap(bMap, 600, 600, true);
                        image = findViewById(R.id.photoView);
                        image.setImageBitmap(bitmap);    //replace local photo icon with selected
                        image.setVisibility(View.VISIBLE);
                        replyFieldsArray.set(field_number, photoFile);     //add photo to responses
                    } catch (Exception e) {
                        //skip
                    }
                }
            }
            // Clearing the flag lets updateField accept Next and Back again.
            photoSnap=false;
        } else {
            photoDialog();
        }
    }

    /**
     * Returns the DATA column of the first row, or "" when the query returns no cursor or no row.
     */
    private String getImageRealPath(ContentResolver contentResolver, Uri uri, String whereClause) {
        String ret = "";
        // Query the uri with condition.
        Cursor cursor = contentResolver.query(uri, null, whereClause, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            ret = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        if (cursor != null) cursor.close();

        return ret;
    }

    /**
     * Shows the widget for question field_number. The checks run in a fixed order and several act:
     * isyesNo sets the radio labels, isdropDown fills the spinner and ischeckBox adds boxes, so a
     * question with two markers takes the first match.
     */
    private void setDisplayField() throws FileNotFoundException {
        image = findViewById(R.id.photoView);
        image.setVisibility(View.INVISIBLE);    //default no photo
        if (isyesNo(incidentFieldsArray.get(field_number))) {
            dataField.setText(" ");
            radioYesNo.setVisibility(View.VISIBLE);
            stateSpinner.setVisibility(View.INVISIBLE);
            radioYesNo.bringToFront();    //move radio buttons forward
            dataField.setEnabled(false);
            dataField.setClickable(false);
            promptText.setText(yesNoString(incidentFieldsArray.get(field_number)));

            // A yes/no answer holding a .jpg path shows that photo at 600 by 600.
            if(replyFieldsArray.get(field_number).contains(".jpg")) {
                File photoFileName = new File(replyFieldsArray.get(field_number));
                if(photoFileName.exists()) {
                    Bitmap bMap = BitmapFactory.decodeFile(photoFileName.getAbsolutePath());
                    Bitmap bitmap = Bitmap.createScaledBitmap(bMap, 600, 600, true);
                    image.setImageBitmap(bitmap);          //show photo
                    image.setVisibility(View.VISIBLE);
                    image.getLayoutParams().height = 600;
                    image.getLayoutParams().width = 600;
                }
            }

            // Only "*Y*" checks Yes; any other answer, a photo path included, checks No, though
            // updateField keeps a .jpg answer unchanged.
            if (replyFieldsArray.get(field_number).equals("*Y*")) {
                radioYes.setChecked(true);
                radioNo.setChecked(false);
            } else {
                radioNo.setChecked(true);
                radioYes.setChecked(false);
            }
        } else {
            if (isdropDown(incidentFieldsArray.get(field_number),true)) {
                dataField.setText(" ");
                dataField.setEnabled(false);
                dataField.setClickable(false);
                radioYesNo.setVisibility(View.INVISIBLE);
                stateSpinner.setVisibility(View.VISIBLE);
                stateSpinner.bringToFront();
                promptText.setText(dropDownString(incidentFieldsArray.get(field_number)));
            } else {
                // A plate question shows its stored text with the prompt cut before "*L/L".
                if (islicensePlate(incidentFieldsArray.get(field_number))) {
                    radioYesNo.setVisibility(View.INVISIBLE);
                    stateSpinner.setVisibility(View.INVISIBLE);
                    dataField.setEnabled(true);
                    dataField.setClickable(false);
                    dataField.bringToFront();
                    dataField.setText(replyFieldsArray.get(field_number));
                    promptText.setText(dropDownString(incidentFieldsArray.get(field_number)));
                } else {
                    // Check boxes are added below the layout; the data field only shows a hint.
                    if (ischeckBox(incidentFieldsArray.get(field_number),true)) {
                        radioYesNo.setVisibility(View.INVISIBLE);
                        stateSpinner.setVisibility(View.INVISIBLE);
                        dataField.setEnabled(false);
                        dataField.setClickable(false);
                        dataField.bringToFront();
                        dataField.setText("Select from options below");
                        promptText.setText(checkBoxString(incidentFieldsArray.get(field_number)));
                    } else {
                        if (isTimePicker(incidentFieldsArray.get(field_number))) {
                            radioYesNo.setVisibility(View.INVISIBLE);
                            stateSpinner.setVisibility(View.INVISIBLE);
                            dataField.setEnabled(true);
                            dataField.setClickable(true);
                            dataField.setText(replyFieldsArray.get(field_number));
                            dataField.bringToFront();
                            promptText.setText(timePickerString(incidentFieldsArray.get(field_number)));
                            // Time and date questions open their picker as soon as they are shown,
                            // seeded from the stored answer.
                            showTimePicker();
                        } else {
                            if(isDatePicker(incidentFieldsArray.get(field_number))){
                                radioYesNo.setVisibility(View.INVISIBLE);
                                stateSpinner.setVisibility(View.INVISIBLE);
                                dataField.setEnabled(true);
                                dataField.setText(replyFieldsArray.get(field_number));
                                dataField.bringToFront();
                                dataField.setClickable(true);
                                promptText.setText(datePickerString(incidentFieldsArray.get(field_number)));
                                showDatePicker();
                            }
                            else {          //text entry
                                radioYesNo.setVisibility(View.INVISIBLE);
                                stateSpinner.setVisibility(View.INVISIBLE);
                                dataField.setEnabled(true);
                                dataField.bringToFront();
                                dataField.setClickable(false);
                                dataField.setText(replyFieldsArray.get(field_number));
                                // Plain text questions show without their (Req), (ESL) and (FN)
                                // markers.
                                String QA = incidentFieldsArray.get(field_number);
                                QA = QA.replace("(Req)", "");
                                QA = QA.replace("(ESL)", "");
                                QA = QA.replace("(FN)", "");
                                promptText.setText(QA);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the shown answer into replyFieldsArray and returns whether Next or Back may move; a
     * false result also shows "You must make a selection", except while a camera shot is pending.
     */
    private boolean updateField() {
        boolean update = false;
        if(photoSnap){    //test state not fully restored, exit without action
            return update;
        }
        // A photo answer is kept as it is, without reading any widget.
        if(replyFieldsArray.get(field_number).contains(".jpg")){
            return true;
        }
        // select rather the check box, dropdown etc. or if text entry field
        if (radioYesNo.getVisibility() == View.VISIBLE) {
            // Yes/no answers are stored as "*Y*" or "*N*".
            if (radioYes.isChecked()) {
                replyFieldsArray.set(field_number, "*Y*");
            } else {
                replyFieldsArray.set(field_number, "*N*");
            }
            update = true;
        } else {
            if (stateSpinner.getVisibility() == View.VISIBLE) {
                // "Select item" counts as no choice and leaves update false.
                if (stringState.equals("Select item")) {
                }else{
                    replyFieldsArray.set(field_number, stringState);
                    update = true;
                    // The state-list pick is copied into state once, then the flag is cleared.
                    if (statesLoaded) {
                        state = stringState;
                        statesLoaded=false;
                    }
                }
            } else if (isCheckBoxVisible(0)) {
                // readCheckBox stores "count-true-false..." even when nothing is checked; that is
                // accepted only without "(Req)". In both accepted cases the boxes are removed so
                // the next question starts without them.
                update = readCheckBox();
                if (update) {
                    removeCheckBoxes();
                } else {
                    if (!incidentFieldsArray.get(field_number).contains("(Req)")) {
                        removeCheckBoxes();
                        update = true;
                    }
                }
            } else {
                // A plate answer also sets licenseNumber, which the parking finish checks.
                if (islicensePlate(incidentFieldsArray.get(field_number))) {
                    licenseNumber = dataField.getText().toString();
                    replyFieldsArray.set(field_number, dataField.getText().toString());
                    update = true;
                } else {
                    // Newlines become CRLF; an empty answer passes only when the question lacks
                    // "(Req)".
                    String answer = dataField.getText().toString().replaceAll("\\n", CRLF);   //handle multiline input
                    replyFieldsArray.set(field_number, answer);
                    if (answer.equals("")) {
                        if (!incidentFieldsArray.get(field_number).contains("(Req)")) {
                            update = true;
                        }
                    } else {
                        update = true;
                    }
                }
            }
        }
        if (!update) {
            Utility.OKOnly(this, "Warning", "You must make a selection");
        }
        return update;
    }

    /**
     * Offers another gallery pick or camera shot after a photo was recorded; No ends the loop.
     */
    private void photoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
        builder.setTitle("Photo attached!");
        builder.setMessage("Select or Snap another photo?");

        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        });

        builder.setNeutralButton("Snap", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                snapPhoto();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * fromfilefileName is the reopened .ird file; both buttons send the report, and Delete removes
     * that file first.
     */
    private void deleteFileDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
        builder.setTitle("File Manager");
        builder.setMessage("File \r\n" + fromfilefileName.getName() +" \r\nwas sent, Delete local copy?");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fromfilefileName.delete();
                try {
                    SendReport();
                } catch (FileNotFoundException e) {}
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //keep the local copy
                try {
                    SendReport();
                } catch (FileNotFoundException e) {}
            }
        });

        builder.show();
    }

    /**
     * Posts the toast to the UI thread because sendCodeToDatabase calls this from a worker thread.
     */
    private void report_screen_toast(final String msg, final boolean bshort) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bshort) {
                    Toast.makeText(ReportScreen.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ReportScreen.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * ACTION_PICK on the external image store; the result returns with ACTIVITY_SELECT_IMAGE.
     */
    private void openGallery(){
        try{
            galleryIntent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, ACTIVITY_SELECT_IMAGE);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Gallery Error "+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Temporary file made by snapPhoto when isScopedStorage() holds; the camera writes into it and
     * onActivityResult reads it.
     */
    public File media_file;      //filename of the media file
    private void snapPhoto(){
        try {
            // Set before the camera starts so updateField ignores Next and Back until the result
            // arrives.
            photoSnap = true;
            if(Utility.isScopedStorage()) {
                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File file = null;
                try {
                    // The temporary file lives in the app's own pictures directory and is handed
                    // to the camera through the ".provider" FileProvider authority, which must
                    // match the app's provider declaration.
                    file = File.createTempFile(Utility.createFileName(), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    media_file = file;
                } catch (IOException e) {

                }
                if (file != null) {
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file));
                    startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
                }
            } else{
                // Otherwise the shot goes straight into the send folder under the license ID from
                // index 7 on plus UTC date and time.
                snapfileName = GTConstants.sendfileFolder + GTConstants.LICENSE_ID.substring(7) + "_" + Utility.getUTCDate() + "_" + Utility.getUTCTime() + ".jpg";
                File newfile = new File(snapfileName);
                cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                Uri outputFileUri;
                // From Android N a file must be shared with another app through a FileProvider
                // content URI; older versions take a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newfile);
                } else {
                    outputFileUri = Uri.fromFile(newfile);
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
            }
        }catch (Exception e){
            Toast.makeText(getApplicationContext(), "Snap Error "+e, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns a name for uri: for "content" the DATA column of the first row, whole or its last
     * segment; for "file" the last path segment; for other schemes "unknown_" plus that segment;
     * "unknown" when the content query finds no row.
     */
    public String getFileNameByUri(Uri uri, boolean returnFullUri) {

        String scheme = uri.getScheme();
        String fileName = "unknown";
        if (scheme.compareTo("content") == 0) {
            Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String column = MediaStore.Images.Media.DATA;
                int column_index = cursor.getColumnIndexOrThrow(column);
                String columnValue = cursor.getString(column_index);
                Uri colUri = Uri.parse(columnValue);
                if (returnFullUri) {
                    fileName = colUri.toString();
                } else {
                    fileName = colUri.getLastPathSegment();
                }
                cursor.close();
            }
        } else {
            if (scheme.compareTo("file") == 0) {
                fileName = uri.getLastPathSegment();
            } else {
                fileName = "unknown_" + uri.getLastPathSegment();
            }
        }
        return fileName;

    }

    /**
     * Returns true for "*Y/N" questions and sets the radio labels as a side effect: "Q*Y/N-Si-No"
     * splits on '-' into labels "Si" and "No"; without '-' they read Yes and No.
     */
    private boolean isyesNo(String qaString) {
        boolean result = false;
        if (qaString.contains("*Y/N")) {
            result = true;
            if (qaString.contains("-")) {
                String stringArray[] = qaString.split("-");
                radioYes.setText(stringArray[1]);       //set yes no field
                radioNo.setText(stringArray[2]);
            } else {
                radioYes.setText("Yes");       //set yes no field
                radioNo.setText("No");
            }
        }
        return result;
    }

    private String yesNoString(String qaString) {
        if (qaString.contains("-")) {
            // With custom labels the text before "*Y/N-" is kept, so "Q*Y/N-Si-No" gives "Q".
            qaString = qaString.substring(0, qaString.indexOf("*Y/N"));
        } else {
            // Without custom labels the question ends with "*Y/N", so dropping four characters
            // turns "Hurt?*Y/N" into "Hurt?".
            qaString = qaString.substring(0, (qaString.length() - 4));
        }
        return qaString;
    }

    /**
     * True for "*D/D"; with text_file true it also fills the spinner, while the report builders
     * pass false and only test.
     */
    private boolean isdropDown(String qaString, boolean text_file) throws FileNotFoundException {
        boolean result = false;
        if (qaString.contains("*D/D")) {
            result = true;
            if(text_file) {
                initialiseStateSpinner();
            }
        }
        return result;
    }

    /**
     * Plain marker tests follow: "*L/L" for a plate, "*T/T" for a time and "*D/P" for a date.
     */
    private boolean islicensePlate(String qaString) {
        boolean result = false;
        if (qaString.contains("*L/L"))
            result = true;
        return result;
    }

    private boolean isTimePicker(String qaString) {
        boolean result = false;
        if (qaString.contains("*T/T"))
            result = true;
        return result;
    }

    private boolean isDatePicker(String qaString) {
        boolean result = false;
        if (qaString.contains("*D/P"))
            result = true;
        return result;
    }

    /**
     * Keeps the text before "*T/T" and drops (Req) and (ESL), so "Start(Req)*T/T" gives "Start".
     */
    private String timePickerString(String qaString) {
        if (qaString.contains("*T/T")) {
            qaString = qaString.substring(0, qaString.indexOf("*T/T"));
        }
        qaString = qaString.replace("(Req)", "");
        qaString = qaString.replace("(ESL)", "");
        return qaString;
    }

    /**
     * Same as the time version for "*D/P": "Born(Req)*D/P" gives "Born".
     */
    private String datePickerString(String qaString) {
        if (qaString.contains("*D/P")) {
            qaString = qaString.substring(0, qaString.indexOf("*D/P"));
        }
        qaString = qaString.replace("(Req)", "");
        qaString = qaString.replace("(ESL)", "");
        return qaString;
    }

    /**
     * Drops the last four characters, which are the marker because dropdown and plate questions
     * were trimmed to end at it on load: "State(Req)*D/D" gives "State".
     */
    private String dropDownString(String qaString) {
        qaString = qaString.substring(0, (qaString.length() - 4));
        qaString = qaString.replace("(Req)", "");
        qaString = qaString.replace("(ESL)", "");
        return qaString;
    }

    /**
     * Text before "*C/B", without the (Req), (ESL) and (L) markers.
     */
    private String checkBoxString(String qaString){
        qaString = qaString.substring(0, (qaString.indexOf("*C/B")));
        qaString = qaString.replace("(Req)", "");
        qaString = qaString.replace("(ESL)", "");
        qaString = qaString.replace("(L)", "");
        return qaString;
    }

    /**
     * Check box questions read like "Q*C/B-3-A-B-C": after splitting on '-', element 1 is the box
     * count and elements 2 on are the labels. With load true the boxes are created, checked from a
     * stored "3-true-false-true" answer or all unchecked otherwise.
     */
    private boolean ischeckBox(String qaString, boolean load) {
        if (qaString.contains("*C/B")) {
            if(load) {
                String stringArray[] = qaString.split("-");

                String states[];
                // A stored answer splits into the count then one flag per box, so states[i + 1]
                // belongs to box i.
                if (replyFieldsArray.get(field_number).contains("-")) {   //if data has previous check box
                    states = replyFieldsArray.get(field_number).split("-");
                } else {
                    states = new String[Integer.valueOf(stringArray[1] + "1")];   //initialise all states to false
                    states[0] = stringArray[0];
                    for (int i = 1; i < Integer.valueOf(stringArray[1]) + 1; i++) {
                        states[i] = "false";
                    }
                }
                // Box i gets view id i, which getCheckState, isCheckBoxVisible, readCheckBox and
                // removeCheckBoxes all look up.
                for (int i = 0; i < Integer.valueOf(stringArray[1]); i++) {
                    String checkLabel = stringArray[i + 2];
                    createCheckBox(checkLabel, i, Boolean.valueOf(states[i + 1]));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Adds a box at the bottom of the incident_report layout with the given index as its view id.
     */
    private void createCheckBox(String label, int id, boolean checked) {
        LinearLayout mainL = findViewById(R.id.incident_report);
        CheckBox chkB = new CheckBox(this);
        chkB.setId(id);
        chkB.setTextSize(24f);
        chkB.setText(label);
        chkB.setTextColor(Color.BLACK);
        chkB.setBackgroundColor(Color.parseColor("#D3D3D3"));
        chkB.setChecked(checked);
        mainL.addView(chkB);
    }

    /**
     * Reads the checked state of the box with view id id; that box must exist.
     */
    private boolean getCheckState(int id) {
        boolean state = false;
        CheckBox chk = findViewById(id);
        state = chk.isChecked();

        return state;
    }

    /**
     * Returns the label of the box with view id id.
     */
    private String getChecktext(int id){
        String text="";
        CheckBox chk = findViewById(id);
        text= chk.getText().toString();

        return text;
    }

    /**
     * True when a view with this id is found; the box loops use it to find their end.
     */
    private boolean isCheckBoxVisible(int id) {
        boolean visible = false;
        CheckBox v = findViewById(id);
        if (v != null)
            visible = true;

        return visible;
    }

    /**
     * Removes boxes 0, 1, 2 and so on until an id has no view; the do-while always removes id 0
     * first.
     */
    private void removeCheckBoxes() {
        int i = 0;
        LinearLayout mainL = findViewById(R.id.incident_report);
        do {
            mainL.removeView((CheckBox) findViewById(i));
            i = i + 1;
        } while (isCheckBoxVisible(i));
    }

    /**
     * Walks the boxes from id 0 while the next id exists and stores "count-flag-flag..." as the
     * answer: three boxes with only the first checked give "3-true-false-false". Returns true when
     * any box is checked.
     */
    private boolean readCheckBox() {
        boolean state = false;
        int i = 0;
        LinearLayout mainL = findViewById(R.id.incident_report);
        String returnString = "";
        do {
            state = getCheckState(i);
            CheckBox chkB=findViewById(i);
            if (state) {
                // A checked "(L)" label sets browserLink to the field index followed by its
                // parameter value; when several are checked the last one wins.
                if(chkB.getText().toString().contains("(L)")){
                    browserLink=field_number+Utility.getParamValue(this, chkB.getText().toString(), false);
                }
                returnString += "true-";
            } else {
                returnString += "false-";
            }
            i = i + 1;
        } while (isCheckBoxVisible(i));
        returnString = String.valueOf(i) + "-" + returnString;
        returnString = returnString.substring(0, (returnString.length() - 1));
        replyFieldsArray.set(field_number, returnString);
        if(returnString.contains("true"))
            return true;
        else
            return false;
    }

    /**
     * Resets the shared report fields and the shown time after an activity report is sent;
     * new_report is set so the next form counts as untouched.
     */
    private void clear_data() {
        dataSaved = false;
        GTConstants.report_time = "";
        GTConstants.report_date = "";
        GTConstants.report_activity = "";

        sTime = Utility.getLocalTime();   //get start time
        sDate = Utility.getLocalDate();   //get current date
        current_time.setText("Time: " + sTime);
        current_date.setText("Date: " + sDate);

        GTConstants.new_report = true;         //start a new report again
    }

    //save incident report data
    private void save_incident_data() {
        // Stores the report time and date globally and saves the reporter name in GTPrefs.
        GTConstants.report_time = sTime;
        GTConstants.report_date = sDate;

        String PREFS_NAME = "GTPrefs";
        SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();

        editor.putString("userName", GTConstants.report_name);

        editor.commit();
    }

    //save the data
    private void save_data() {
        // Copies the form into GTConstants and saves the name only after a field was focused; an
        // untouched form leaves the stored values unchanged.
        if (!GTConstants.new_report) {
            GTConstants.report_name = Utility.cleanString(user_Name.getText().toString());
            GTConstants.report_time = sTime;
            GTConstants.report_date = sDate;

            GTConstants.report_activity = activity_text.getText().toString();

            String PREFS_NAME = "GTPrefs";
            SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();

            editor.putString("userName", GTConstants.report_name);

            editor.commit();
        }
    }

    //Save report with send to $ address and log to guard data file
    private void saveReport() throws FileNotFoundException {
        //add a header report
        String fileName = GTConstants.sendfileFolder + Utility.createFileName() + ".txt";
        // baseName is the part after the last '/', reused later for the .pdf record name.
        String baseName = fileName.substring(fileName.lastIndexOf("/")+1,fileName.length());
        // The recipient is first asked of getCurrentAccountEmail under "@" plus the incident
        // description.
        String emailAddress = Utility.getCurrentAccountEmail(this, "@"+incidentDescription);  //lookup recipient with report $Name
        if(emailAddress==""){
            // Fallbacks: parking reports use the "parking" address; others use the picked
            // recipients when longer than seven characters, with '&' turned into ':', or the
            // "incident" default.
            if(trafficModule){
                emailAddress = Utility.getCurrentAccountEmail(this, "parking");      //email for traffic reports
            }else {
                if (GTConstants.rcptEmailList.length() > 7) {
                    emailAddress = GTConstants.rcptEmailList.replaceAll("&", ":");
                } else {
                    emailAddress = Utility.getCurrentAccountEmail(this, "incident");      //default email per user
                }
            }
        }
        String emailSubject = "";
        for (int i = 0; i < incidentFieldsArray.size(); i++) {
            // A "Send email to" answer overrides the recipient: text with "@" is used as the
            // address, "default" or any "Y" gives "No Email", anything else a fixed no-email
            // address.
            if (incidentFieldsArray.get(i).contains("Send email to")) {
                if (replyFieldsArray.get(i).contains("@"))
                    emailAddress = replyFieldsArray.get(i);
                else {
                    //check for default or Yes
                    if (replyFieldsArray.get(i).contains("default") || replyFieldsArray.get(i).contains("Y")) {
                        emailAddress = "No Email";
                    } else
                        emailAddress = "noemail@noemail.com";
                }
            }
            // "Email Subject" sets the subject and each non-empty "(ESL)" answer is appended after
            // a space; the two checks are separate, so one question can do both.
            if (incidentFieldsArray.get(i).contains("Email Subject")){
                if(replyFieldsArray.get(i).length()>0)
                    emailSubject = replyFieldsArray.get(i);
                //look for Subject Line (ESL) style email subject
            } if(incidentFieldsArray.get(i).contains("(ESL)")){   //use title from questions
                if(replyFieldsArray.get(i).length()>0)
                    emailSubject += " "+replyFieldsArray.get(i);
            }
        }
        // Recipient and subject travel in one header value joined by '~'.
        emailAddress+="~"+emailSubject;

        // Activity form: one "Note;name;activity;time;date" line goes to the DAR file, and also to
        // the site report file when one is named.
        if(!bincidentReport && !trafficModule) {
            String strPersonName = Utility.cleanString(user_Name.getText().toString());
            String strActivity = Utility.cleanString(activity_text.getText().toString());

            //write to DAR folder
            Utility.write_to_file(ctx, GTConstants.dardestinationFolder + GTConstants.darfileName,
                    "Note;" + strPersonName + ";" + strActivity + ";" + sTime + ";" + sDate + "\r\n", true);
            if (GTConstants.srpfileName.length() > 1)
                Utility.write_to_file(ctx, GTConstants.dardestinationFolder + GTConstants.srpfileName,
                        "Note;" + strPersonName + ";" + strActivity + ";" + sTime + ";" + sDate + "\r\n", true);

        } else{
            String qa_list = "";
            String report = "";

            // A "%" report becomes one "Activity;Report;..." line of "question: answer <---> "
            // pairs and returns without writing a report file.
            if (createActivity) {   //write activity report
                for (int i = 0; i < incidentFieldsArray.size(); i++) {
                    // cleanIncidentFieldArray strips markers from the stored question in place and
                    // skips the email fields.
                    if (cleanIncidentFieldArray(i)) {   //clean the field array and check for exception
                        if (isyesNo(incidentFieldsArray.get(i))) {            //is yes no selection
                            qa_list += yesNoString(incidentFieldsArray.get(i));
                            if (replyFieldsArray.get(i).equals("*Y*") || replyFieldsArray.get(i).contains(".jpg"))
                                qa_list += ":  Yes" + " <---> ";
                            if (replyFieldsArray.get(i).equals("*N*"))
                                qa_list += ":  No" + " <---> ";
                        } else {    //not a yes no print question and print answer
                            if (isdropDown(incidentFieldsArray.get(i),false)) {
                                qa_list += dropDownString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> ";
                            } else {
                                if (isTimePicker(incidentFieldsArray.get(i))) {
                                    qa_list += timePickerString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> ";
                                } else {
                                    if (isDatePicker(incidentFieldsArray.get(i))) {
                                        qa_list += datePickerString(incidentFieldsArray.get(i)) + ": " + replyFieldsArray.get(i) + " <---> ";
                                    } else {
                                        if(ischeckBox(incidentFieldsArray.get(i),false)){

                                            qa_list += incidentFieldsArray.get(i) + ": " + replyFieldsArray.get(i)+ " <---> ";
                                        } else {
                                            qa_list += incidentFieldsArray.get(i) + ": " + Utility.cleanReportString(replyFieldsArray.get(i)) + " <---> ";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //write to report activity file
                Utility.write_to_file(ctx, GTConstants.dardestinationFolder + GTConstants.darfileName,
                        "Activity;"+"Report;"+qa_list+";"+sTime+";"+sDate+"\r\n",true);
                if(GTConstants.srpfileName.length()>1)
                    Utility.write_to_file(ctx, GTConstants.dardestinationFolder+GTConstants.srpfileName,
                            "Activity;"+"Report;"+qa_list+";"+sTime+";"+sDate+"\r\n",true);
                dataSaved = true;
                return;
            }

                String qaString="";
                //add report title
                qaString+=parseQA[0] + CRLF;
                // Code index 3 "2" writes the fixed no-email address and ID "10000000" into the
                // header; any other code writes the recipient with its subject and the loaded ID.
                if(incidentCode.substring(3,4).equals("2")){  //enable no email option
                    qaString+="Version:" + GTConstants.version + CRLF;
                    qaString+="Email:noemail@noemail.com" + CRLF;
                    qaString+="ID:" + "10000000" + CRLF;
                }else{
                    qaString+="Version:" + GTConstants.version + CRLF;
                    qaString+="Email:" + emailAddress + CRLF;
                    qaString+="ID:" + ID + CRLF;
                }

                // Location line: the GPS position as a map link when there is a fix and the report
                // was not reopened, a custom location name if one was picked ("GPS" asks for the
                // fix too), else "NA".
                if(customLocation.isEmpty()){
                    if (LocationInfoDTO.getGpsFix() && !fromFile) {
                        report = qaString +"Location:http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
                    } else {
                        report = qaString + "Location:NA" + CRLF;
                    }
                }else {
                    if (customLocation.equals("GPS") && (LocationInfoDTO.getGpsFix() && !fromFile)) {
                        report = qaString + "Location:http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
                    } else {
                        report = qaString + "Location:" + customLocation + CRLF;
                    }
                }
                qaString="";
                // The header now holds title, version, email, ID, location, the $GM header
                // message, incident type and filing time, followed by a blank line.
                report += Utility.getHeaderMessage("$GM", "19") + CRLF;
                report += "Incident Type: " + incidentDescription + CRLF;    //add the incident type
                report += "Report Filed: " + sTime + "  " + sDate + CRLF + CRLF;
                //add the questions and answers to the report
                for (int i = 0; i < incidentFieldsArray.size(); i++) {
                    if (cleanIncidentFieldArray(i)) {   //clean the field array and check for exception
                        if (isyesNo(incidentFieldsArray.get(i))) {            //is yes no selection
                            // Yes/no questions keep their "*Y/N" suffix in the report, and a photo
                            // answer counts as Yes.
                            qaString = yesNoString(incidentFieldsArray.get(i))+"*Y/N";
                            qa_list = replyFieldsArray.get(i);
                            if (qa_list.equals("*Y*") || qa_list.contains(".jpg"))
                                qa_list =  "  Yes";
                            if (qa_list.equals("*N*"))
                                qa_list =  "  No";
                        } else {    //not a yes no print question and print answer
                            if (isdropDown(incidentFieldsArray.get(i),false)) {
                                qaString = dropDownString(incidentFieldsArray.get(i));
                                qa_list = replyFieldsArray.get(i);
                            } else {
                                if (isTimePicker(incidentFieldsArray.get(i))) {
                                    qaString = timePickerString(incidentFieldsArray.get(i));
                                    qa_list = replyFieldsArray.get(i);
                                } else {
                                    if (isDatePicker(incidentFieldsArray.get(i))) {
                                        qaString = datePickerString(incidentFieldsArray.get(i));
                                        qa_list = replyFieldsArray.get(i);
                                    } else {
                                        if(ischeckBox(incidentFieldsArray.get(i),false)){
                                            qaString = (incidentFieldsArray.get(i));
                                            qa_list = replyFieldsArray.get(i);
                                        } else {
                                            qaString = incidentFieldsArray.get(i);
                                            // Text answers are wrapped as "< answer />" after
                                            // cleanReportString; an empty answer becomes "N/A"
                                            // just below.
                                            qa_list = "< " + Utility.cleanReportString(replyFieldsArray.get(i)) + " />";
                                        }
                                    }
                                }
                            }
                        }
                        if (qa_list.equals("")) qa_list = "N/A";

                        if(!qa_list.contains("Send email to")) {
                            report += qaString +": " + qa_list + CRLF + CRLF;        //build the report message
                        }
                    }
                }

                //add any attached photo info
                if (selectedphotoArray.size() > 0) {
                    // Each photo entry is listed under "***PHOTO***" and, when enabled, also added
                    // to the stored photo set for the activity report and, prefixed by the site
                    // report name without ".srp", to the site report set.
                    report += "***PHOTO***" + CRLF;
                    for (int i = 0; i < selectedphotoArray.size(); i++) {
                        report += selectedphotoArray.get(i) + CRLF;
                        if(GTConstants.isPhotosInActivityReport){
                            List<String> activityPhotoList = Utility.getStringSet(this, "photoList");
                            activityPhotoList.add(selectedphotoArray.get(i));
                            Utility.putStringSet(this, "photoList", Utility.convertListToSet(activityPhotoList));
                        }
                        if(GTConstants.isPhotosInSiteReport && GTConstants.srpfileName.length()>2){
                            List<String> reportPhotoList = Utility.getStringSet(this, "srpPhotoList");
                            reportPhotoList.add(GTConstants.srpfileName.replace(".srp","")+":"+selectedphotoArray.get(i));
                            Utility.putStringSet(this, "srpPhotoList", Utility.convertListToSet(reportPhotoList));
                        }
                    }
                }

                //add any signature
                if (GTConstants.isSignature) {
                    // When isScopedStorage() holds, the signature name is written without its
                    // first character, the leading '/'; the flag and name are cleared after use.
                    if(Utility.isScopedStorage()){
                        report += "***SIGNATURE***" + CRLF + signaturefileName.substring(1) + CRLF;  //strip the beginning "/"
                    }else {
                        report += "***SIGNATURE***" + CRLF + signaturefileName + CRLF;
                    }
                    GTConstants.isSignature = false;       //turn off signature flag
                    signaturefileName="";
                }

                // Code index 2 "1" writes to a data file named after incidentName in the DAR
                // folder; when it already exists, the report minus its first eight header lines is
                // appended.
                if(incidentCode.substring(2,3).equals("1")){
                    // save a custom data file, assume same format
                    String customFileName=GTConstants.dardestinationFolder+incidentName+".txt";
                    if(Utility.fileExists(ctx,customFileName)){
                        //skip the first 8 header lines and append the rest
                        qaString="";
                        String lines[]=report.split("\r\n");
                        for(int i=8;i<lines.length;i++){
                            qaString+=lines[i]+"\r\n";
                        }
                        Utility.write_to_file(ctx,customFileName, qaString,true); //append data
                    }else{
                        Utility.write_to_file(ctx,customFileName, report, false);
                    }
                } else {   //write the report data
                    //write the data to send folder
                    Utility.write_to_file(ctx, fileName, report, false);
                    //write a record file to guard data
                    fileName=baseName.substring(0,(baseName.length()-4))+".pdf";
                    // Otherwise the full report goes to the send folder, and the DAR file, plus
                    // the site file if named, logs "Incident Report;type;name.pdf;time;date";
                    // "1A000" inside the name is shortened to "A000".
                    fileName=fileName.replace("1A000","A000");       //strip A000 base address to shorter name
                    Utility.write_to_file(ctx, GTConstants.dardestinationFolder + GTConstants.darfileName,
                            "Incident Report;" + incidentType.getText().toString() + ";" + fileName + ";" + sTime + ";" + sDate + "\r\n", true);
                    if (GTConstants.srpfileName.length() > 1)
                        Utility.write_to_file(ctx, GTConstants.dardestinationFolder + GTConstants.srpfileName,
                                "Incident Report;" + incidentType.getText().toString() + ";" + fileName + ";" + sTime + ";" + sDate + "\r\n", true);
                }
        }  //end if incidentReport

        dataSaved = true;
    }

    /**
     * Removes the (Req), (ESL), (L) and (FN) markers from question index in place, so later
     * readers see plain text, and returns false for "Send email to" and "Email Subject" questions
     * so they stay out of the report body.
     */
    private boolean cleanIncidentFieldArray(int index){
        boolean clean = true;
        String currentField = incidentFieldsArray.get(index);
        currentField = currentField.replace("(Req)", "");
        currentField = currentField.replace("(ESL)", "");
        currentField = currentField.replace("(L)", "");
        currentField = currentField.replace("(FN)", "");
        incidentFieldsArray.set(index, currentField);    //save stripped off markers
        if((currentField.contains("Send email to"))||(currentField.contains("Email Subject")))
            clean = false;

        return clean;
    }

    /**
     * Runs on a worker thread. With vDataBase true it builds a $GV message from columns 1 to 5 of
     * the plate's violation record; otherwise the activity report message. It then waits for the
     * transmitter and sends.
     */
    private void sendCodeToDatabase(boolean vDataBase) {
        try {
            if (vDataBase) {
                Cursor cursor = Utility.getTrafficViolations(this, licenseNumber);
                // check result is valid
                if (cursor != null && cursor.moveToFirst()) {
                    // If no record is found messageUDP keeps its previous value.
                    messageUDP = "$GV," + GTConstants.LICENSE_ID.substring(7)+","+cursor.getString(1) +
                            "," +cursor.getString(2) +
                            "," + cursor.getString(3) +
                            "," + cursor.getString(4) +
                            "," + cursor.getString(5);
                }
                if (cursor != null) cursor.close();
            } else {
                messageUDP = Utility.getReportMessage(report_type, sTime, sDate, GTConstants.report_name, activity_text.getText().toString());
            }

            // Polls every 100 ms while Utility reports a transmit in progress.
            while(Utility.isTransmitBusy())
            {
                Utility.Sleep(100);   //slow down to off load the cpu
            }

            // The second flag passed to sendDataRedundant is true only for parking messages.
            if(!trafficModule) {
                Utility.sendDataRedundant(this, messageUDP, true, false, true);
            }else {
                Utility.sendDataRedundant(this, messageUDP, true, true, true);
            }

        } catch (Exception e) {
            report_screen_toast("error: " + e, false);
        }
    }

    /**
     * Final step. An ID of "*DMV*" sends the DMV request and closes; a "%" report is sent at once;
     * any other report gets the Send or Save dialog.
     */
    private void showSendSave() throws FileNotFoundException {
        if (ID.equals("*DMV*")) {
            new Thread() {
                public void run() {
                    Looper.prepare();
                    // Needs at least five answers: indices 1 to 4 go in as first name, last name,
                    // plate and VIN, with the current milliseconds as key.
                    String dmvMessage = "First Name: "+replyFieldsArray.get(1)+",Last Name: "+replyFieldsArray.get(2)+",Plate: "+replyFieldsArray.get(3)+",VIN: "+replyFieldsArray.get(4)+",Key: "+String.valueOf(System.currentTimeMillis())+",";
                    messageUDP = Utility.getDMVMessage(dmvMessage);
                    Utility.sendDataRedundant(ReportScreen.this, messageUDP, true, false, true);
                }
            }.start();
            //display toast request sent
            ToastMessage.displayToastFromResource(this, 5, Gravity.CENTER,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            // Marked saved so onBackPressed closes without the warning.
            dataSaved = true;
            onBackPressed();

        } else {

                if (createActivity){
                    SendReport();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ReportScreen.this);
                    builder.setTitle("Report");
                    builder.setMessage("Send or Save report?");

                    builder.setPositiveButton("Send", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Send on a reopened report first asks whether to delete its local
                            // .ird copy; Save writes the answers to an .ird file and closes
                            // without the warning.
                            if (fromFile) {
                                deleteFileDialog();
                            } else {
                                try {
                                    SendReport();
                                } catch (FileNotFoundException e) {
                                }
                            }
                        }
                    });

                    builder.setNeutralButton("Save", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendReport = false;
                            saveIncidentReport();
                            onBackPressed();
                        }
                    });

                    builder.show();
                }
            }
    }

    /**
     * Collects reports in files named after the incident type in the DAR folder: ".txt" gets a
     * header once and then each run's "question: answer" blocks, ".pho" the photo entries and
     * ".sig" the signature names, each section title written only when the file is new.
     */
    private void saveForAppend() throws FileNotFoundException {
        //write the report header if the file does not exist yet
        String fileName=GTConstants.dardestinationFolder + incidentType.getText() + ".txt";
        if(!Utility.fileExists(ctx,fileName)){
            //get email
            String email = Utility.getCurrentAccountEmail(this, "@"+parseQA[0]);  //lookup recipient with report $Name

            String report=parseQA[0] + CRLF;      //add report header
            report+="Version:" + GTConstants.version + CRLF;
            report+="Email:" + email + CRLF;
            report+="ID:" + ID + CRLF;
            if(customLocation.isEmpty()){
                if (LocationInfoDTO.getGpsFix() && !fromFile) {
                    report += "Location:http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude())  + CRLF;
                } else {
                    report += "Location:NA" + CRLF;
                }
            }else {
                if (customLocation.equals("GPS") && (LocationInfoDTO.getGpsFix() && !fromFile)) {
                    report += "Location:http://www.google.com/maps/place/" + String.valueOf(GTConstants.locationInfoDTO.getLatitude()) + "," + String.valueOf(GTConstants.locationInfoDTO.getLongitude()) + CRLF;
                } else {
                    report += "Location:" + customLocation + CRLF;
                }
            }
            report += Utility.getHeaderMessage("$GM", "19") + CRLF;
            report += "Incident Type: " + incidentDescription + CRLF;    //add the incident type
            report += "Report Filed: " + sTime + "  " + sDate + CRLF + CRLF;

            Utility.write_to_file(ctx,fileName, report, false);  //add report header
        }

        //add questions answers to file
        String qa_list = "";
        String qaString="";
        String appendText = "";
        for (int i = 0; i < incidentFieldsArray.size(); i++) {
            if (isyesNo(incidentFieldsArray.get(i))) {            //is yes no selection
                qaString = yesNoString(incidentFieldsArray.get(i))+"*Y/N";
                qa_list = replyFieldsArray.get(i);
                // Here any answer longer than one character other than "*N*", a photo path for
                // instance, counts as Yes.
                if (qa_list.equals("*Y*") || (qa_list.length()>1 && !qa_list.equals("*N*")))
                    qa_list = "  Yes" ;
                if (qa_list.equals("*N*"))
                    qa_list = "  No" ;
            } else {    //not a yes no print question and print answer
                if (isdropDown(incidentFieldsArray.get(i),false)) {
                    qaString = dropDownString(incidentFieldsArray.get(i));
                    qa_list = replyFieldsArray.get(i);
                } else {
                    if (isTimePicker(incidentFieldsArray.get(i))) {
                        qaString = timePickerString(incidentFieldsArray.get(i));
                        qa_list = replyFieldsArray.get(i);
                    } else {
                        if (isDatePicker(incidentFieldsArray.get(i))) {
                            qaString = datePickerString(incidentFieldsArray.get(i));
                            qa_list = replyFieldsArray.get(i);
                        } else {
                            if(ischeckBox(incidentFieldsArray.get(i),false)){
                                qaString = (incidentFieldsArray.get(i));
                                qa_list = replyFieldsArray.get(i);
                            } else {
                                qaString = incidentFieldsArray.get(i);
                                qa_list = "< " + Utility.cleanReportString(replyFieldsArray.get(i)) + " />";
                            }

                        }
                    }
                }
            }
            if (qa_list.equals("")) qa_list = "N/A";
            appendText += qaString + ": " + qa_list + CRLF + CRLF;
        }
        // All answers of this run are appended in one write after the header.
        Utility.write_to_file(ctx,fileName, appendText, true);

        //add photos
        fileName=GTConstants.dardestinationFolder + incidentType.getText() + ".pho";
        //if there are selected stored photos then write to file
        if (selectedphotoArray.size() > 0) {
            qaString="";
            //write name of photos to file
            for (int i = 0; i < selectedphotoArray.size(); i++) {
                qaString+=selectedphotoArray.get(i) + CRLF;
            }
            if(!Utility.fileExists(ctx,fileName)) {
                qaString = "***PHOTO***" + CRLF +
                        qaString;    //add title of the photo section
                Utility.write_to_file(ctx, fileName, qaString, false);
            } else {
                Utility.write_to_file(ctx, fileName, qaString, true); //append data
            }
        }
        //save any signature
        if (GTConstants.isSignature) {
            fileName = GTConstants.dardestinationFolder + incidentType.getText() + ".sig";
            if (!Utility.fileExists(ctx, fileName)) {
                qaString = "***SIGNATURE***" + CRLF + signaturefileName + CRLF;
                Utility.write_to_file(ctx, fileName, qaString, false);
            } else {
                qaString = signaturefileName + CRLF;
                Utility.write_to_file(ctx, fileName, qaString, true);
            }
            GTConstants.isSignature = false;       //turn off signature flag
            signaturefileName="";
        }
    }

    /**
     * Writes the report through saveReport, waits as the activity Send does, marks the upload
     * available and closes; dataSaved is set by then, so onBackPressed leaves without asking.
     */
    private void SendReport() throws FileNotFoundException {
        //send the report request
        saveReport();
        //start a timer for network sending paused
        Utility.initializeGeneralTimer(2000);
        //wait for file to be written and timer done
        if(!GTConstants.new_report) {       //do not wait if in new report state
            while (!dataSaved) {
                if (Utility.getgeneraltimerFlag()) break;
                if (Utility.fileAccessComplete()) break;
            }
        }

        Utility.setUploadAvailable(); //enable auto send of report file
        onBackPressed();
    }

    /**
     * Writes the .ird file getreportfromFile reads back, in this order: format version, app
     * version, ID, incident code, answer count, photo count, parseQA length, "Y" or "N" signature
     * flag, title, description, questions, answers, photos, parseQA entries when more than one,
     * then the signature name.
     */
    private void saveIncidentReport() {

        String reportString=fileVersion + CRLF +  //file format version
                appVersion + CRLF +   //app version
                ID + CRLF +          //add the ID code and guard options
                incidentCode + CRLF;     //add the incident code
        String fileName = createsavedreportfileName();
        String qa_list = "";
        // The one count serves both the question and answer lists on reading, so the two lists
        // must stay the same length.
        reportString += String.valueOf(replyFieldsArray.size()) + CRLF; //size of replies

        reportString += String.valueOf(selectedphotoArray.size()) + CRLF; //size of photo array
        reportString += String.valueOf(parseQA.length) + CRLF; //add the size of the edit menu
        if (GTConstants.isSignature) {
            reportString += "Y" + CRLF;
        } else {
            reportString += "N" + CRLF;
        }

        reportString += parseQA[0] + CRLF;
        reportString += incidentDescription + CRLF;    //add the name of the report type

        for (int i = 0; i < incidentFieldsArray.size(); i++) {
            qa_list = incidentFieldsArray.get(i);
            reportString += qa_list + CRLF;        //fields array
        }

        for (int i = 0; i < replyFieldsArray.size(); i++) {
            qa_list = replyFieldsArray.get(i);
            // Line breaks become '~' so each answer stays on one line: "a\r\nb" turns into "a\r~b"
            // and then "a~b"; reading turns '~' back into "\n".
            qa_list=qa_list.replace("\n\r", "~");
            qa_list=qa_list.replace("\n", "~");
            qa_list=qa_list.replace("\r", "");
            reportString += qa_list + CRLF;        //replies array
        }

        //if there are selected stored photos then write to file
        if (selectedphotoArray.size() > 0) {    //write names of photos to file
            for (int i = 0; i < selectedphotoArray.size(); i++) {           //write names of photos to file
                reportString += selectedphotoArray.get(i) + CRLF;
            }
        }

        // A title-only parseQA is not written; the reader then keeps its own.
        if(parseQA.length > 1){
            for (int i = 0; i < parseQA.length; i++) {
                reportString += parseQA[i] + CRLF;
            }
        }

        if (GTConstants.isSignature) {
            reportString += signaturefileName;
        }

        Utility.write_to_file(ctx, fileName, reportString, false);
    }

    /**
     * Reads an .ird file into the lists, parseQA, ID, incidentCode and signature fields in the
     * order saveIncidentReport writes them; when isScopedStorage() holds, the name is prefixed
     * with the scoped storage root.
     */
    private void getreportfromFile(String fileName){
        String qa_string = "";
        String readString="";

        if(Utility.isScopedStorage())
            fileName = GTConstants.scopedStorageRootDirectory +fileName;

        fromfilefileName = new File(fileName);    //get report from

        FileInputStream fis = null;
        try{
            fis = new FileInputStream(fromfilefileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(fis));

            int fields_size = 0;
            int photo_size = 0;
            int parse_size = 0;
            boolean signaturePresent =false;

            readString=br.readLine();
            // A first line containing '.' is a format version: above 100 by getVersionInt three
            // header lines (app version, ID, code) follow, otherwise defaults fill them; either
            // way three count lines come next. A first line without '.' is the answer count of the
            // oldest format, which has no parse list.
            if(readString.contains(".")) {
                if (Utility.getVersionInt(readString) > 100) {//newer file format has extra header fields
                    appVersion = br.readLine();
                    ID = br.readLine();
                    incidentCode = br.readLine();
                } else {
                    appVersion = "1.0.0";
                    ID = "00000000";
                    incidentCode = "010200";
                }
                fields_size = Integer.valueOf(br.readLine());
                photo_size = Integer.valueOf(br.readLine());
                parse_size = Integer.valueOf(br.readLine());
            } else {
                fields_size = Integer.valueOf(readString);
                photo_size = Integer.valueOf(br.readLine());
                parse_size = -1;
            }

            // The signature flag line; "Y" means the signature name is the last line of the file.
            if(br.readLine().equals("Y"))
                signaturePresent=true;

            parseQA[0]=br.readLine();
            // The "Parking Violation Report" title switches parking mode on.
            if(parseQA[0].equalsIgnoreCase("Parking Violation Report"))
                trafficModule=true;
            incidentDescription=br.readLine();

            for (int i = 0; i < fields_size; i++) {
                qa_string =br.readLine();
                incidentFieldsArray.add(qa_string);
            }

            for (int i = 0; i < fields_size; i++) {
                qa_string =br.readLine();
                // '~' turns back into a newline, restoring multi-line answers.
                qa_string=qa_string.replace("~", "\n");
                replyFieldsArray.add(qa_string);
            }

            for (int i = 0; i < photo_size; i++) {
                qa_string =br.readLine();
                // Photo entries saved as "NA" get a time stamp instead.
                if(qa_string.equals("NA")) qa_string=Utility.GetTimeStamp();
                selectedphotoArray.add(qa_string);
            }

            // A parse list longer than one replaces parseQA, title included.
            if(parse_size>1){   //reading a custom report
                parseQA = new String[parse_size];    //create the parse string array
                for (int i = 0; i < parse_size; i++) {
                    qa_string =br.readLine();
                    parseQA[i]=qa_string;
                }
            }

            // add any signature
            if(signaturePresent){
                signaturefileName =br.readLine();
                GTConstants.isSignature = true;
            }

            fis.close();
            br.close();

        }catch (Exception e){
            // Any read error, including a truncated file, shows a toast, closes the file and leaves
            // the arrays holding whatever was read so far.
            Toast.makeText(this,"Error: " + e, Toast.LENGTH_SHORT).show();
            try { if (fis != null) fis.close(); } catch (IOException ignored) { }
        }

    }

    /**
     * Picks the .ird name for Save. A reopened report keeps its file name; a new one uses the
     * answer to the first question containing "FN", else the first 15 characters of the
     * description plus a "MMM dd hh:mm yyyy" stamp, cleaned by cleanString.
     */
    private String createsavedreportfileName() {
        int i = 0;
        String returnFileName = "";
        if (fromfilefileName == null) {
            while (i < incidentFieldsArray.size()) {
                if (incidentFieldsArray.get(i).contains("FN")) {
                    returnFileName = GTConstants.documentfileFolder +
                            replyFieldsArray.get(i).replace("(FN)", "").replace("(Req)", "") + ".ird";
                    // Setting i to the size ends the loop after the first match.
                    i = incidentFieldsArray.size();
                } else {
                    returnFileName = "";
                }
                i = i + 1;
            }

            if (returnFileName.length() > 4) {
                return returnFileName;
            }
            Date date = Calendar.getInstance().getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm yyyy",
                    Locale.US);
            String formattedDate = sdf.format(date);
            String shortReportName=incidentDescription;
            if(shortReportName.length()>15)
                shortReportName=incidentDescription.substring(0,15);
            returnFileName = GTConstants.documentfileFolder + Utility.cleanString(shortReportName + " " + formattedDate) + ".ird";
        } else {
            if(Utility.isScopedStorage()){
                // When isScopedStorage() holds, a name starting with '4' is returned bare, without
                // the document folder.
                if(fromfilefileName.getName().charAt(0) == '4') //if file from autosave
                    return fromfilefileName.getName();
                else
                    returnFileName = GTConstants.documentfileFolder + fromfilefileName.getName();
            }
            else
                returnFileName = GTConstants.documentfileFolder + fromfilefileName.getName();
        }

        return returnFileName;
    }

    /**
     * Copies oldLocation plus the bare file name of oldName to newLocation plus newName in 1 KB
     * chunks. An error is thrown to the caller, which tells the user and records no photo.
     */
    private void copyFile(String oldLocation, String oldName, String newLocation, String newName) throws IOException {

        // Only the bare name of oldName is used, so "/a/b.jpg" is read from oldLocation plus
        // "b.jpg".
        File fileOld = new File(oldName);
        String justName = fileOld.getName();

        // try-with-resources closes both streams even when a read or write throws.
        try (InputStream in = new FileInputStream(oldLocation + justName);
             OutputStream out = new FileOutputStream(newLocation + newName)) {

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
        }
    }

    /**
     * Records one photo in selectedphotoArray as "name;rotation;title;description". inputType
     * "Title" asks for a title and then chains to "Description"; "Description" asks for the
     * description.
     */
    private void show_photoText_dialog(final String inputType, final String file_name, final String fullfileName) {
        //prompt for entry
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Photo");

        if (inputType.equals("Title")) alert.setMessage("Add Photo Title");
        if (inputType.equals("Description")) alert.setMessage("Add Photo Description");

        final EditText input = new EditText(this);
        alert.setView(input);

        String currentQuestion=promptText.getText().toString();
        // A prompt with "Photo" and no '/' names the photo without a dialog: time stamp plus
        // question text as description, then Next is pressed.
        if(currentQuestion.contains("Photo")&&!currentQuestion.contains("/")){    //Auto photo name
            photoDescription=Utility.GetTimeStamp()+currentQuestion;
            // Names containing UNIQUE_ID are rebuilt from the license ID from index 7 on plus the
            // second and third '_' parts; when the split has too few parts the plain name is used.
            if(file_name.contains(GTConstants.UNIQUE_ID)) {
                try{
                    String[] fileNameUIDSplit = file_name.split("_");
                    String finalFileName=GTConstants.LICENSE_ID.substring(7)+"_"+fileNameUIDSplit[1]+"_"+fileNameUIDSplit[2]+".jpg";
                    selectedphotoArray.add(finalFileName+";"+Utility.getImageRotation(this, fullfileName)+";" + photoTitle + ";" + photoDescription);
                }
                catch (Exception ex){
                    selectedphotoArray.add((file_name+";"+Utility.getImageRotation(this, fullfileName)+";" + photoTitle + ";" + photoDescription));
                }
            }else
                selectedphotoArray.add(file_name+";"+Utility.getImageRotation(this, fullfileName)+";" + photoTitle + ";" + photoDescription);

            //reset default title and description
            photoTitle = "NA";
            photoDescription = "NA";

            btn_nextdone.performClick();
        } else { //prompt for title or description
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    if (inputType.equals("Title")) {
                        photoTitle = input.getText().toString().trim();

                        photoTitle = Utility.cleanString(photoTitle);     //clean data string

                        show_photoText_dialog("Description", file_name, fullfileName); //next data item
                    }

                    if (inputType.equals("Description")) {
                        // OK on Description stores a time stamp plus the cleaned input; on this
                        // path the rebuilt name begins with "1".
                        photoDescription = Utility.GetTimeStamp()+Utility.cleanString(input.getText().toString().trim());  //clean data string
                        if(file_name.contains(GTConstants.UNIQUE_ID)) {
                            try {
                                String[] fileNameUIDSplit = file_name.split("_");
                                String finalFileName =
                                        "1" + GTConstants.LICENSE_ID.substring(7) + "_" + fileNameUIDSplit[1] + "_" + fileNameUIDSplit[2] + ".jpg";
                                selectedphotoArray.add(finalFileName + ";" + Utility.getImageRotation(ReportScreen.this, fullfileName) + ";" + photoTitle + ";" + photoDescription);
                            } catch (Exception ex) {
                                selectedphotoArray.add((file_name+";"+Utility.getImageRotation(ReportScreen.this, fullfileName)+";" + photoTitle + ";" + photoDescription));
                            }
                        }else
                            selectedphotoArray.add((file_name+";"+Utility.getImageRotation(ReportScreen.this, fullfileName)+";" + photoTitle + ";" + photoDescription)          );

                        //reset default title and description
                        photoTitle = "NA";
                        photoDescription = "NA";

                        // The multi-photo prompt reopens photoDialog to add more; other prompts
                        // move on to the next question.
                        if (promptText.getText().toString().contains("Photos Taken / Take a photo")){
                            photoDialog();          //launch photo dialog manager
                        }else{
                            btn_nextdone.performClick();   //move forward
                        }
                    }
                }
            });

            // Cancel on Title still asks for a description; Cancel on Description uses a bare time
            // stamp when no description was set.
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (inputType.equals("Title")) {
                        show_photoText_dialog("Description", file_name, fullfileName);
                    }

                    if (inputType.equals("Description")) {
                        //set default description if no data entered
                        if (photoDescription.equals("NA")) photoDescription = Utility.GetTimeStamp();

                        if(file_name.contains(GTConstants.UNIQUE_ID)) {
                            try{
                                String[] fileNameUIDSplit = file_name.split("_");
                                String finalFileName = GTConstants.LICENSE_ID.substring(7) + "_" + fileNameUIDSplit[1] + "_" + fileNameUIDSplit[2] + ".jpg";
                                selectedphotoArray.add(finalFileName + ";" + Utility.getImageRotation(ReportScreen.this, fullfileName) + ";" + photoTitle + ";" + photoDescription);
                            }
                            catch (Exception ex){
                                selectedphotoArray.add((file_name+";"+Utility.getImageRotation(ReportScreen.this, fullfileName)+";" + photoTitle + ";" + photoDescription));
                            }
                        }
                        else
                            selectedphotoArray.add((file_name+";"+Utility.getImageRotation(ReportScreen.this, fullfileName)+";" + photoTitle + ";" + photoDescription));

                        //reset default title and description
                        photoTitle = "NA";
                        photoDescription = "NA";

                        if (promptText.getText().toString().contains("Photos Taken / Take a photo")){
                            photoDialog();        //launch photo manager
                        }else {
                            btn_nextdone.performClick();   //move forward
                        }
                    }
                }
            });
            alert.show();
        }
    }

    /**
     * Seeds the picker with the current time or a stored "h:mm" answer and writes the hour
     * unpadded, 0 to 23, with a two-digit minute: 9:05 gives "9:05", 14:30 gives "14:30". The
     * dialog itself uses the 12-hour view.
     */
    private void showTimePicker(){
        Calendar now = Calendar.getInstance();
        int hour=now.get(Calendar.HOUR_OF_DAY);  // hour of the day
        int minute=now.get(Calendar.MINUTE);

        if(dataField.getText().toString().contains(":")){
            String splitTime[]=dataField.getText().toString().split(":");
            // Only an answer with exactly one ':' is parsed back into hour and minute.
            if(splitTime.length==2){
                hour=Integer.valueOf(splitTime[0]);
                minute=Integer.valueOf(splitTime[1]);
            }
        }

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                String Time;
                if(minuteOfHour<10) {
                    Time = String.valueOf(hourOfDay) + ":0" + String.valueOf(minuteOfHour);
                } else {
                    Time = String.valueOf(hourOfDay) + ":" + String.valueOf(minuteOfHour);
                }
                dataField.setText(Time);
            }
        }, hour, minute, false);
        dialog.show();

    }

    /**
     * Seeds with today or a stored MM-DD-YYYY answer and writes back in that form, padding month
     * and day: month index 2 and day 7 give "03-07-" followed by the year.
     */
    private void showDatePicker(){
        Calendar now = Calendar.getInstance();
        int year=now.get(Calendar.YEAR);
        int month=now.get(Calendar.MONTH);
        int day=now.get(Calendar.DAY_OF_MONTH);

        if(dataField.getText().toString().contains("-")){
            String splitTime[]=dataField.getText().toString().split("-");
            // Only an answer with exactly three '-' parts is parsed back into the picker.
            if(splitTime.length==3){
                year=Integer.valueOf(splitTime[2]);
                month=Integer.valueOf(splitTime[0])-1;
                day=Integer.valueOf(splitTime[1]);
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String Date;
                int month1=month+1;
                //month counting starts @ 0
                if(month1<10) Date = "0"+String.valueOf(month1);
                else Date = String.valueOf(month1);

                if(day<10) Date +="-0"+String.valueOf(day);
                else Date +="-"+String.valueOf(day);
                Date +="-"+String.valueOf(year);

                dataField.setText(Date);
            }
        }, year, month, day);
        dialog.show();
    }
}
