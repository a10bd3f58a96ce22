package com.valdenix.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;

import com.valdenix.db.GTParams;
import com.valdenix.db.GuardTraxDB;
import com.valdenix.db.incidentCodeDataBase;
import com.valdenix.db.incidentReportDataBase;
import com.valdenix.db.languageDB;
import com.valdenix.dto.LocationInfoDTO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @name Java Class - Utility
 *
 * @description Static helpers shared by the screens and the service: preferences, files, time
 * stamps, the messages to the tracking server and the calls to the PHP server.
 *
 */
public class Utility {

    private static final String PREFS = "GTPrefs";
    private static final String FIXED_PREFS = "GTFixedPrefs";
    private static final String CRLF = "\r\n";

    private static volatile String shiftState = GTConstants.offShift;
    private static volatile boolean transmitBusy = false;
    private static volatile boolean connected = false;
    private static volatile boolean fileAccessDone = true;
    private static volatile boolean uploadAvailable = false;
    private static volatile long generalTimerEnd = 0;
    private static final String sessionStart = new SimpleDateFormat("MM/dd/yy HH:mm:ss", Locale.US).format(new Date());

    //-----------------------------------------------------------------
    // Preferences
    //-----------------------------------------------------------------

    /** Returns "" for a missing key. */
    public static String getsharedPreference(Context ctx, String key) {
        String value = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
        if (key.equals("ShiftState")) {
            shiftState = value.length() > 0 ? value : GTConstants.offShift;
        }
        return value;
    }

    public static void storesharedPreference(Context ctx, String key, String value) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
        if (key.equals("ShiftState")) {
            shiftState = value;
        }
    }

    /** Clears "GTPrefs" only; the fixed preferences stay. */
    public static void clearSharedPreference(Context ctx) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        shiftState = GTConstants.offShift;
    }

    public static String getFixedPreference(Context ctx, String key) {
        return ctx.getSharedPreferences(FIXED_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void storeFixedPreference(Context ctx, String key, String value) {
        ctx.getSharedPreferences(FIXED_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static List<String> getStringSet(Context ctx, String key) {
        return new ArrayList<>(ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSet(Context ctx, String key, Set<String> set) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putStringSet(key, set).commit();
    }

    public static Set<String> convertListToSet(List<String> list) {
        return new HashSet<>(list);
    }

    /** The shift state kept from the "ShiftState" preference, off shift by default. */
    public static String getcurrentState() {
        return shiftState;
    }

    public static boolean deviceRegistered() {
        return GTConstants.REGISTRATION;
    }

    public static boolean getRegistrationValue(String value) {
        return Boolean.parseBoolean(value);
    }

    //-----------------------------------------------------------------
    // Time
    //-----------------------------------------------------------------

    private static String format(String pattern, boolean utc) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        if (utc) sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    public static String getUTCTime() {
        return format("HHmmss", true);
    }

    public static String getUTCDate() {
        return format("ddMMyy", true);
    }

    public static String getLocalTime() {
        return format("HH:mm:ss", false);
    }

    public static String getLocalDate() {
        return format("MM/dd/yyyy", false);
    }

    public static String GetTimeStamp() {
        return format("yyyy-MM-dd HH:mm:ss ", false);
    }

    /** When this run of the app started, "MM/dd/yy HH:mm:ss". */
    public static String getSessionStart() {
        return sessionStart;
    }

    public static void initializeGeneralTimer(long ms) {
        generalTimerEnd = System.currentTimeMillis() + ms;
    }

    /** True once the time given to initializeGeneralTimer has passed. */
    public static boolean getgeneraltimerFlag() {
        return System.currentTimeMillis() >= generalTimerEnd;
    }

    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    //-----------------------------------------------------------------
    // Files
    //-----------------------------------------------------------------

    /** True from API 29, where the app keeps to its own storage. */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Writes or appends data to the file, creating its folders. */
    public static void write_to_file(Context ctx, String fileName, String data, boolean append) {
        fileAccessDone = false;
        try {
            File file = new File(fileName);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, append);
            writer.write(data);
            writer.close();
            flagIfInOutbox(file);
        } catch (Exception e) {
            // nothing written
        } finally {
            fileAccessDone = true;
        }
    }

    public static boolean fileAccessComplete() {
        return fileAccessDone;
    }

    /** The file's text; line breaks are kept when keepLineBreaks, else the lines are joined. */
    public static String read_from_file(Context ctx, String fileName, boolean keepLineBreaks) throws FileNotFoundException {
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line);
                if (keepLineBreaks) text.append(CRLF);
            }
            reader.close();
        } catch (Exception e) {
            // what was read is returned
        }
        return text.toString();
    }

    public static boolean fileExists(Context ctx, String fileName) {
        return new File(fileName).exists();
    }

    //-----------------------------------------------------------------
    // Messages to the tracking server
    //-----------------------------------------------------------------

    /** type,UNIQUE_ID,UTC time,UTC date,lat,lon,speed,event, */
    public static String getHeaderMessage(String type, String event) {
        return type + "," + GTConstants.UNIQUE_ID + "," + getUTCTime() + "," + getUTCDate() + ","
                + GTConstants.locationInfoDTO.getLatitude() + "," + GTConstants.locationInfoDTO.getLongitude() + ","
                + GTConstants.locationInfoDTO.getGpsSpeed() + "," + event + ",";
    }

    public static boolean isTransmitBusy() {
        return transmitBusy;
    }

    /** Whether the last message reached the tracking server. */
    public static boolean isConnected() {
        return connected;
    }

    /**
     * Sends the message to SERVERIP:SERVERPORT by TCP (one line, CRLF), or by UDP when sendUDP.
     * A message not sent is kept in the events database when logIfNotSent, for MainService to
     * send again. Returns whether it was sent.
     */
    public static boolean sendDataRedundant(Context ctx, String message, boolean logIfNotSent, boolean dataMessage, boolean redundant) {
        transmitBusy = true;
        try {
            connected = transmit(message);
            if (!connected && logIfNotSent) {
                synchronized (GuardTraxDB.class) {   // its handle is shared: one user at a time
                    GuardTraxDB events = new GuardTraxDB(ctx);
                    events.open();
                    events.insertRecord(message);
                    events.close();
                }
            }
            return connected;
        } finally {
            transmitBusy = false;
        }
    }

    private static boolean transmit(String message) {
        try {
            if (GTConstants.sendUDP) {
                byte[] data = message.getBytes("UTF-8");
                DatagramSocket socket = new DatagramSocket();
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(GTConstants.SERVERIP), GTConstants.SERVERPORT));
                socket.close();
            } else {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(GTConstants.SERVERIP, GTConstants.SERVERPORT), 5000);
                OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
                out.write(message + CRLF);
                out.flush();
                socket.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Sends the logged events again, oldest first, deleting each one the server took; a resend
     * tells whether the server is reached, as a send does.
     */
    public static void resendLoggedData(Context ctx) {
        synchronized (GuardTraxDB.class) {
            GuardTraxDB events = new GuardTraxDB(ctx);
            events.open();
            Cursor cursor = events.getallRecords();
            if (cursor != null) {
                while (cursor.moveToNext() && (connected = transmit(cursor.getString(1)))) {
                    events.deleteRecord_id(cursor.getLong(0));
                }
                cursor.close();
            }
            events.close();
        }
    }

    public static int getNumLoggedData(Context ctx) {
        synchronized (GuardTraxDB.class) {
            GuardTraxDB events = new GuardTraxDB(ctx);
            events.open();
            int count = events.getnumRecords();
            events.close();
            return count;
        }
    }

    //-----------------------------------------------------------------
    // Calls to the PHP server
    //-----------------------------------------------------------------

    private static String phpStoredFile() {
        return GTConstants.syncfileFolder + GTConstants.phpStoredFile;
    }

    /** GTConstants.phpURL/<script>.php/?LicenseNumber=<last 9 of the licence> then name=value pairs. */
    static String phpUrl(String script, String... nameValues) {
        StringBuilder url = new StringBuilder(GTConstants.phpURL + "/" + script + ".php/?LicenseNumber="
                + GTConstants.LICENSE_ID.substring(GTConstants.LICENSE_ID.length() - 9));
        try {
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                url.append("&").append(nameValues[i]).append("=").append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
            }
        } catch (Exception e) {
            // UTF-8 is always there
        }
        return url.toString();
    }

    /** GETs the URL; the body's lines joined, or null when the server could not be reached. */
    static String phpGet(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) body.append(line);
            in.close();
            return body.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends a call that failed to the stored php file, for MainService to make again. */
    static synchronized void logPhp(String url) {
        write_to_file(null, phpStoredFile(), url + CRLF, true);
    }

    public static int getNumLoggedPhp(Context ctx) {
        try {
            String text = read_from_file(ctx, phpStoredFile(), true);
            return text.length() == 0 ? 0 : text.split(CRLF).length;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    /** Makes the logged php calls again; those that fail again stay logged. */
    public static synchronized void resendLoggedPhp(Context ctx) {
        List<String> failed = new ArrayList<>();
        try {
            for (String url : read_from_file(ctx, phpStoredFile(), true).split(CRLF)) {
                if (url.length() > 0 && phpGet(url) == null) failed.add(url);
            }
        } catch (FileNotFoundException e) {
            return;
        }
        StringBuilder left = new StringBuilder();
        for (String url : failed) left.append(url).append(CRLF);
        write_to_file(ctx, phpStoredFile(), left.toString(), false);
    }

    public static void setUploadAvailable() {
        uploadAvailable = true;
    }

    /** A file written to the outbox is uploaded, whichever screen wrote it. */
    private static void flagIfInOutbox(File file) {
        if (new File(GTConstants.sendfileFolder).equals(file.getAbsoluteFile().getParentFile())) setUploadAvailable();
    }

    /**
     * When the upload is flagged (setUploadAvailable, or a file written to the outbox), POSTs each
     * outbox file to the PHP server and deletes the ones it took. Files it did not take leave the
     * upload flagged.
     */
    public static void uploadFiles(Context ctx) {
        if (!uploadAvailable) return;
        uploadAvailable = false;
        File[] files = new File(GTConstants.sendfileFolder).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isFile() && !postFile(file)) uploadAvailable = true;
        }
    }

    private static boolean postFile(File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(phpUrl("php_upload_file", "FileName", file.getName())).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            OutputStream out = connection.getOutputStream();
            out.write(Files.readAllBytes(file.toPath()));
            out.close();
            InputStream in = connection.getInputStream();
            String answer = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
            in.close();
            return "OK".equals(answer) && file.delete();
        } catch (Exception e) {
            return false;
        }
    }

    public static void phpPutParameter(Context ctx, String name, String value) {
        new PhpDataTransfer().execute(phpUrl("php_put_parameter", "Parameter", name, "Value", value));
    }

    public static void phpDeleteParameter(Context ctx, String name, String value) {
        new PhpDataTransfer().execute(phpUrl("php_delete_parameter", "Parameter", name, "Value", value));
    }

    //-----------------------------------------------------------------
    // Data sets from the PHP server (SplashScreen's sync)
    //-----------------------------------------------------------------

    public static void setPhpMessageString(String message) {
        GTConstants.phpMessageString = message;
    }

    /** Records are separated by '|', fields by ','; the last of count fields takes the rest. */
    static List<String[]> parseRecords(String data, int count) {
        List<String[]> records = new ArrayList<>();
        for (String record : data.split("\\|")) {
            String[] fields = record.split(",", count);
            if (record.trim().length() > 0 && fields.length == count) records.add(fields);
        }
        return records;
    }

    /** Replaces the GTParams rows of the given name by one row a value. */
    private static void replaceParams(Context ctx, String name, List<String> values) {
        GTParams params = new GTParams(ctx);
        params.open();
        params.deleteRecordsByParameter(name);
        for (String value : values) params.insertRecord(name, value);
        params.close();
    }

    /** name,value rows: the rows of each name present are replaced, then applied to GTConstants. */
    public static void phpUpdateParameters(Context ctx, String data) {
        Map<String, List<String>> byName = new LinkedHashMap<>();
        for (String[] f : parseRecords(data, 2)) {
            if (!byName.containsKey(f[0])) byName.put(f[0], new ArrayList<String>());
            byName.get(f[0]).add(f[1]);
        }
        for (Map.Entry<String, List<String>> entry : byName.entrySet()) {
            replaceParams(ctx, entry.getKey(), entry.getValue());
            String value = entry.getValue().get(entry.getValue().size() - 1);
            switch (entry.getKey()) {
                case "sendUDP":
                    GTConstants.sendUDP = Boolean.parseBoolean(value);
                    break;
                case "externalScannerApp":
                    GTConstants.useExternalScannerApp = Boolean.parseBoolean(value);
                    break;
                case "allowAssistedGps":
                    GTConstants.allowAssistedGps = Boolean.parseBoolean(value);
                    break;
                case "isAllowAddOfficers":
                    GTConstants.isAllowAddOfficers = Boolean.parseBoolean(value);
                    break;
                case "language":
                    GTConstants.language = value;
                    storesharedPreference(ctx, "language", value);
                    break;
                case "gps_loc_c":
                    GTConstants.geoFenceArray = getGpsGeoFence(ctx, 1);
                    break;
            }
        }
    }

    private static void phpUpdateList(Context ctx, String data, String name, int fields) {
        List<String> values = new ArrayList<>();
        for (String[] f : parseRecords(data, fields)) values.add(fields == 1 ? f[0] : f[0] + "&" + f[1]);
        if (values.size() > 0) replaceParams(ctx, name, values);
    }

    public static void phpUpdateOfficers(Context ctx, String data) {
        phpUpdateList(ctx, data, "officer", 1);
    }

    public static void phpUpdateTours(Context ctx, String data) {
        phpUpdateList(ctx, data, "tour", 1);
    }

    /** name,email rows, kept as "contact" name&email: the report recipients. */
    public static void phpUpdateContacts(Context ctx, String data) {
        phpUpdateList(ctx, data, "contact", 2);
    }

    /** key,email rows, kept as "account" key&email. */
    public static void phpUpdateAccounts(Context ctx, String data) {
        phpUpdateList(ctx, data, "account", 2);
    }

    /** name,code rows replace the incident codes, one "name:code" a row. */
    public static void phpUpdateCodes(Context ctx, String data) {
        List<String[]> records = parseRecords(data, 2);
        if (records.isEmpty()) return;
        incidentCodeDataBase codes = new incidentCodeDataBase(ctx);
        codes.open();
        codes.deleteDB();
        for (String[] f : records) codes.insertRecord(f[0] + ":" + f[1]);
        codes.close();
    }

    /** type,name,code,qa rows replace the report question sets. */
    public static void phpUpdateReports(Context ctx, String data) {
        List<String[]> records = parseRecords(data, 4);
        if (records.isEmpty()) return;
        incidentReportDataBase reports = new incidentReportDataBase(ctx);
        reports.open();
        reports.deleteDB();
        for (String[] f : records) reports.insertRecord(f[0], f[1], f[2], f[3]);
        reports.close();
    }

    /** English,Spanish,French,German,Japanese,Thai,Chinese,Malay rows replace the translations. */
    public static void phpUpdateLanguage(Context ctx, String data) {
        List<String[]> records = parseRecords(data, 8);
        if (records.isEmpty()) return;
        languageDB language = new languageDB(ctx);
        language.open();
        languageDB.deleteDB();
        for (String[] f : records) language.insertRecord(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        language.close();
    }

    /** The text in GTConstants.language, else the English. */
    public static String getTranslation(Context ctx, String english) {
        if (GTConstants.language == null || GTConstants.language.length() == 0 || GTConstants.language.equals("English")) {
            return english;
        }
        String translation = english;
        languageDB language = new languageDB(ctx);
        try {
            language.open();
            Cursor cursor = language.getRecordByParameter(english);
            int column = cursor == null ? -1 : cursor.getColumnIndex(GTConstants.language);
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null && cursor.getString(column).length() > 0) {
                translation = cursor.getString(column);
            }
            if (cursor != null) cursor.close();
            language.close();
        } catch (Exception e) {
            // the English stays
        }
        return translation;
    }

    //-----------------------------------------------------------------
    // Check points and diagnostics
    //-----------------------------------------------------------------

    /** The gps_loc_c check points, "lat&lon&radius&name&type" each. */
    public static List<String> getGpsGeoFence(Context ctx, int type) {
        return getParamValues(ctx, "gps_loc_c");
    }

    /** The values of the GTParams rows of a name, oldest first. */
    private static List<String> getParamValues(Context ctx, String name) {
        List<String> values = new ArrayList<>();
        GTParams params = new GTParams(ctx);
        params.open();
        Cursor cursor = params.getRecordByParameter(name);
        while (cursor != null && cursor.moveToNext()) values.add(cursor.getString(2));
        if (cursor != null) cursor.close();
        params.close();
        return values;
    }

    private static volatile boolean cellConnected = false;
    private static volatile int cellSignalStrength = 0;

    /** Whether a network is connected to send on. */
    public static boolean allowSend(Context ctx, boolean wifiOnly) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Kept by MainService from the phone's service state. */
    public static void setCellConnected(boolean connected) {
        cellConnected = connected;
    }

    /** Kept by MainService: the signal level, 0 (none) to 4. */
    public static void setCellSignalStrength(int level) {
        cellSignalStrength = level;
    }

    public static String getCellConnected() {
        return String.valueOf(cellConnected);
    }

    public static String getCellSignalStrength() {
        return String.valueOf(cellSignalStrength);
    }

    /**
     * "name:distance" of the check point of GTConstants.geoFenceArray nearest the current
     * position, the distance in whole meters; "" when there is none.
     */
    public static String getNearestCheckPoint() {
        String nearest = "";
        double nearestDistance = Double.MAX_VALUE;
        List<String> checkPoints = GTConstants.geoFenceArray;
        if (checkPoints == null) return nearest;
        for (String checkPoint : checkPoints) {
            try {
                String[] f = checkPoint.split("&");
                double distance = GTConstants.locationInfoDTO.getDistance(Double.parseDouble(f[0]), Double.parseDouble(f[1]),
                        GTConstants.locationInfoDTO.getLatitude(), GTConstants.locationInfoDTO.getLongitude());
                if (distance < nearestDistance) {
                    nearestDistance = distance;
                    nearest = f[3] + ":" + Math.round(distance);
                }
            } catch (Exception e) {
                // a record without coordinates and a name is skipped
            }
        }
        return nearest;
    }

    /** The count of files in the folder, 0 when it is missing. */
    public static int getNumFiles(Context ctx, File folder) {
        File[] files = folder.listFiles();
        int count = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) count++;
            }
        }
        return count;
    }

    public static boolean isMobileDataEnabled(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
    }

    /** A GPS fix younger than GTConstants.gpsTimeOut with status "A". */
    public static boolean isvalidGps() {
        return LocationInfoDTO.getGpsFix() && GTConstants.locationInfoDTO.getGpsStatus().equals("A");
    }

    /**
     * Fetches the map markers into GTConstants.mapItList ("id,lat,lon,name" each) on a thread of
     * its own; when the server cannot be reached the list stays as it was.
     */
    public static void phpGetMapIt(Context ctx) {
        final String url = phpUrl("php_get_mapit");
        new Thread() {
            public void run() {
                String body = phpGet(url);
                if (body == null) return;
                List<String> markers = new ArrayList<>();
                for (String[] f : parseRecords(body, 4)) markers.add(f[0] + "," + f[1] + "," + f[2] + "," + f[3]);
                GTConstants.mapItList = markers;
            }
        }.start();
    }

    /** Adds a marker on the server, or with delete "true" removes the markers of that name. */
    public static void phpPutMapIt(Context ctx, String lat, String lon, String name, String delete) {
        new PhpDataTransfer().execute(phpUrl("php_put_mapit", "Latitude", lat, "Longitude", lon, "Name", name, "Delete", delete));
    }

    /**
     * Writes every GTParams row as "parameter,value" (one a line) to the params file in the
     * outbox, Params_<licence>.txt, and flags the upload.
     */
    public static void writeGTParamToFile(Context ctx) {
        StringBuilder text = new StringBuilder();
        GTParams params = new GTParams(ctx);
        params.open();
        Cursor cursor = params.getallRecords();
        while (cursor != null && cursor.moveToNext()) {
            text.append(cursor.getString(1)).append(",").append(cursor.getString(2)).append(CRLF);
        }
        if (cursor != null) cursor.close();
        params.close();
        write_to_file(ctx, GTConstants.sendfileFolder + "Params_" + GTConstants.LICENSE_ID.substring(7) + ".txt", text.toString(), false);
    }

    //-----------------------------------------------------------------
    // Reports
    //-----------------------------------------------------------------

    /** A warning with an OK button only. */
    public static void OKOnly(Context ctx, String title, String message) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** An answer as the report writes it between "< " and " />": brackets that would close it are dropped. */
    public static String cleanReportString(String s) {
        return s.replace("<", "").replace(">", "");
    }

    /** Copies inputPath + inputFile to outputPath + outputFile, creating its folder; a failed copy is silent. */
    public static void copyFile(Context ctx, String inputPath, String inputFile, String outputPath, String outputFile) {
        try {
            copy(new FileInputStream(inputPath + inputFile), new File(outputPath + outputFile));
        } catch (Exception e) {
            // nothing copied
        }
    }

    /** Copies what the uri holds (a gallery pick) to outputPath + outputFile. */
    public static void copyMediaFile(Context ctx, Uri uri, String outputPath, String outputFile) {
        try {
            copy(ctx.getContentResolver().openInputStream(uri), new File(outputPath + outputFile));
        } catch (Exception e) {
            // nothing copied
        }
    }

    private static void copy(InputStream in, File out) throws Exception {
        try {
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            flagIfInOutbox(out);
        } finally {
            in.close();
        }
    }

    private static long lastFileTime = 0;

    /**
     * "1" + UNIQUE_ID + "_" + UTC date + "_" + UTC time with milliseconds, the name of a file to
     * send; each call gets a later time, so two photos never share a name.
     */
    public static synchronized String createFileName() {
        lastFileTime = Math.max(System.currentTimeMillis(), lastFileTime + 1);
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy_HHmmssSSS", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "1" + GTConstants.UNIQUE_ID + "_" + sdf.format(new Date(lastFileTime));
    }

    /** "/" + a file name to send + ".png": SignatureScreen writes it in the outbox. */
    public static String createSignatureFileName() {
        return "/" + createFileName() + ".png";
    }

    /** Lets the media scanner add the photo to the device's pictures. */
    public static void galleryAddPic(Context ctx, String path) {
        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /** The e-mail of the synced account key ("account" rows key&email), else the literal "". */
    public static String getCurrentAccountEmail(Context ctx, String key) {
        for (String[] account : getParamPairs(ctx, "account")) {
            if (account[0].equals(key) && account[1].length() > 0) return account[1];
        }
        return "";
    }

    /** The e-mail of a custom location ("location" rows name&email), "" when none. */
    public static String getDeliveryAddress(Context ctx, String location) {
        for (String[] pair : getParamPairs(ctx, "location")) {
            if (pair[0].equals(location)) return pair[1];
        }
        return "";
    }

    /** The contacts' e-mails, in the order of getDeliveryRecipientNames. */
    public static List<String> getDeliveryRecipientAddress(Context ctx) {
        List<String> addresses = new ArrayList<>();
        for (String[] contact : getParamPairs(ctx, "contact")) addresses.add(contact[1]);
        return addresses;
    }

    public static CharSequence[] getDeliveryRecipientNames(Context ctx) {
        return names(getParamPairs(ctx, "contact"));
    }

    /** The EXIF rotation in degrees of a photo; a bare name is looked for in the outbox. */
    public static int getImageRotation(Context ctx, String file) {
        try {
            File image = new File(file).isAbsolute() ? new File(file) : new File(GTConstants.sendfileFolder, file);
            switch (new ExifInterface(image.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static CharSequence[] getLocationNames(Context ctx) {
        return names(getParamPairs(ctx, "location"));
    }

    /** The value of the last GTParams row of that name (a "(L)" check box's link), "" when none; the flag is not used. */
    public static String getParamValue(Context ctx, String name, boolean b) {
        return get_from_GTParamsDataBase(ctx, name);
    }

    /** The $GM message of a report typed on ReportScreen (type "1" = activity report), one line. */
    public static String getReportMessage(String type, String time, String date, String name, String text) {
        return getHeaderMessage("$GM", type) + name + "," + time + "," + date + "," + text.replaceAll("[\\r\\n]+", " ");
    }

    /** The violations stored for the plate; columns 1..5 are plate, state, date, time, count. */
    public static Cursor getTrafficViolations(Context ctx, String plate) {
        GuardTraxDB violations = new GuardTraxDB(ctx);
        violations.open();
        Cursor cursor = violations.getViolations(plate);
        MatrixCursor copy = new MatrixCursor(new String[] {GuardTraxDB.KEY_ROWID, GuardTraxDB.KEY_PLATE, GuardTraxDB.KEY_STATE,
                GuardTraxDB.KEY_DATE, GuardTraxDB.KEY_TIME, GuardTraxDB.KEY_COUNT});
        while (cursor != null && cursor.moveToNext()) {
            copy.addRow(new Object[] {cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getLong(5)});
        }
        if (cursor != null) cursor.close();
        violations.close();
        return copy;
    }

    /** "1.2.0" gives 120; 0 when there are no digits. */
    public static int getVersionInt(String version) {
        try {
            return Integer.parseInt(version.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isBrowserInstalled(Context ctx) {
        return !ctx.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0).isEmpty();
    }

    public static boolean isCustLocList(Context ctx) {
        return getParamPairs(ctx, "location").size() > 0;
    }

    public static boolean isRcptList(Context ctx) {
        return getParamPairs(ctx, "contact").size() > 0;
    }

    /** Counts one more violation for the plate, with its state and the local date and time. */
    public static void updatetrafficViolations(Context ctx, String state, String plate) {
        GuardTraxDB violations = new GuardTraxDB(ctx);
        violations.open();
        violations.updateViolation(plate, state, getLocalDate(), getLocalTime());
        violations.close();
    }

    /** The GTParams rows of a name split at the first '&' into {name, value}. */
    private static List<String[]> getParamPairs(Context ctx, String name) {
        List<String[]> pairs = new ArrayList<>();
        for (String value : getParamValues(ctx, name)) {
            String[] pair = value.split("&", 2);
            pairs.add(pair.length == 2 ? pair : new String[] {pair[0], ""});
        }
        return pairs;
    }

    private static CharSequence[] names(List<String[]> pairs) {
        CharSequence[] names = new CharSequence[pairs.size()];
        for (int i = 0; i < pairs.size(); i++) names[i] = pairs.get(i)[0];
        return names;
    }

    //-----------------------------------------------------------------
    // Scans
    //-----------------------------------------------------------------

    private static ToneGenerator toneGenerator;

    /** count short beeps (ToneGenerator) and/or buzzes (Vibrator), 300 ms apart. */
    public static void beep_buzz(Context ctx, boolean beep, boolean buzz, int count) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        for (int i = 0; i < count; i++) {
            if (i > 0) Sleep(300);
            if (beep) {
                try {
                    if (toneGenerator == null) toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                } catch (RuntimeException e) {
                    // no tone generator on this device: the buzz still tells the officer
                }
            }
            if (buzz && vibrator != null) vibrator.vibrate(150);
        }
    }

    /**
     * Drops the characters that separate fields and records in the app's files and messages; a
     * line break becomes a space.
     */
    public static String cleanString(String s) {
        return s.replaceAll("\\r?\\n|\\r", " ").replaceAll("[,;~|]", "").trim();
    }

    /** True when day is a three-letter day name, in any case. */
    public static boolean day_match(String day) {
        for (String name : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
            if (name.equalsIgnoreCase(day)) return true;
        }
        return false;
    }

    /** A $GD message of a licence or registration: the header, then the text's lines as fields. */
    public static String getDMVMessage(String s) {
        return getHeaderMessage("$GD", "DMV") + s.replaceAll("\\r?\\n", ",");
    }

    /** The GTParams value stored under a scanned tag (its last row), "" when there is none. */
    public static String get_from_GTParamsDataBase(Context ctx, String key) {
        List<String> values = getParamValues(ctx, key);
        return values.isEmpty() ? "" : values.get(values.size() - 1);
    }

    /** Header of an AAMVA barcode: "ANSI " or "AAMVA", the issuer's digits, then the subfile designators (type, offset, length). */
    private static final Pattern AAMVA_HEADER = Pattern.compile("(?:ANSI ?|AAMVA)\\d{10,12}?((?:[A-Z]{2}\\d{8})+)");
    private static final String[][] LICENSE_FIELDS = {{"DAA", "Name"}, {"DCS", "Last Name"}, {"DAB", "Last Name"},
            {"DAC", "First Name"}, {"DCT", "First Name"}, {"DAD", "Middle Name"}, {"DAQ", "License"}, {"DBB", "DOB"},
            {"DBA", "Expires"}, {"DAG", "Address"}, {"DAI", "City"}, {"DAJ", "State"}, {"DAK", "Zip"}};

    /**
     * Parses an AAMVA PDF417 code: "displayText~~true|false". The display text is one
     * "Label: value" line a field; the last field is true for a driver licence or ID card (DL/ID
     * subfile) and false for anything else, a vehicle registration, whose elements are shown by
     * their ids.
     */
    public static String parseDriversLicense(Context ctx, String data) {
        Matcher header = AAMVA_HEADER.matcher(data);
        List<String> types = new ArrayList<>();
        String body = data;
        if (header.find()) {
            for (int i = 0; i < header.group(1).length(); i += 10) types.add(header.group(1).substring(i, i + 2));
            body = data.substring(header.end());
        }
        Map<String, String> elements = new LinkedHashMap<>();
        for (String line : body.split("[\\r\\n\\x1e]+")) {
            line = line.trim();
            if (line.length() > 4 && types.contains(line.substring(0, 2)) && line.substring(2, 5).matches("[A-Z]{3}")) {
                line = line.substring(2);
            }
            if (line.length() > 3 && line.substring(0, 3).matches("[A-Z]{3}") && !elements.containsKey(line.substring(0, 3))) {
                elements.put(line.substring(0, 3), cleanString(line.substring(3).replace(',', ' ')));
            }
        }
        boolean license = types.contains("DL") || types.contains("ID");
        StringBuilder display = new StringBuilder();
        if (license) {
            for (String[] field : LICENSE_FIELDS) {
                if (elements.containsKey(field[0])) display.append(field[1]).append(": ").append(elements.get(field[0])).append(CRLF);
            }
        } else {
            for (Map.Entry<String, String> element : elements.entrySet()) {
                display.append(element.getKey()).append(": ").append(element.getValue()).append(CRLF);
            }
        }
        return display + "~~" + license;
    }

    /** The fields of a licence code as one line, "Label: value," each. */
    public static String parseMobiDriversLicense(Context ctx, String data) {
        return parseDriversLicense(ctx, data).split("~")[0].replace(CRLF, ",");
    }

    //-----------------------------------------------------------------
    // Documents
    //-----------------------------------------------------------------

    /** Deletes the file named by the last path segment of name in folder. */
    public static void delete_file(Context ctx, String folder, String name) {
        new File(folder, new File(name).getName()).delete();
    }

    /**
     * The names of the files of folder, sorted, case ignored. The folder is a full path
     * ("removePath", the scoped storage call) or one under the external storage directory (e.g.
     * "/GT/docs/"). A missing folder gives none.
     */
    public static List<String> get_saved_file_names(Context ctx, String folder, boolean withPath, boolean allFiles, String mode) {
        File dir = mode.equals("removePath") ? new File(folder) : new File(Environment.getExternalStorageDirectory(), folder);
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) return names;
        for (File file : files) {
            if (file.isFile()) names.add(file.getName());
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }
}
