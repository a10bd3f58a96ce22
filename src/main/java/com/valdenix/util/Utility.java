package com.valdenix.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Utility {
    public static String GetTimeStamp() { return ""; }
    public static void OKOnly(Context ctx, String title, String message) { }
    public static void Sleep(long ms) { }
    public static boolean allowSend(Context ctx, boolean b) { return false; }
    public static void beep_buzz(Context ctx, boolean beep, boolean buzz, int count) { }
    public static String cleanReportString(String s) { return s; }
    public static String cleanString(String s) { return s; }
    public static void clearSharedPreference(Context ctx) { }
    public static Set<String> convertListToSet(List<String> list) { return new HashSet<>(list); }
    public static void copyFile(Context ctx, String inputPath, String inputFile, String outputPath, String outputFile) { }
    public static void copyMediaFile(Context ctx, Uri uri, String outputPath, String outputFile) { }
    public static String createFileName() { return ""; }
    public static String createSignatureFileName() { return ""; }
    public static boolean day_match(String day) { return false; }
    public static void delete_file(Context ctx, String folder, String name) { }
    public static boolean deviceRegistered() { return false; }
    public static boolean fileAccessComplete() { return true; }
    public static boolean fileExists(Context ctx, String name) { return false; }
    public static void galleryAddPic(Context ctx, String path) { }
    public static String getCellConnected() { return ""; }
    public static String getCellSignalStrength() { return ""; }
    public static String getCurrentAccountEmail(Context ctx, String key) { return ""; }
    public static String getDMVMessage(String s) { return s; }
    public static String getDeliveryAddress(Context ctx, String location) { return ""; }
    public static List<String> getDeliveryRecipientAddress(Context ctx) { return new ArrayList<>(); }
    public static CharSequence[] getDeliveryRecipientNames(Context ctx) { return new CharSequence[0]; }
    public static String getFixedPreference(Context ctx, String key) { return ""; }
    public static List<String> getGpsGeoFence(Context ctx, int type) { return new ArrayList<>(); }
    public static String getHeaderMessage(String type, String event) { return ""; }
    public static int getImageRotation(Context ctx, String file) { return 0; }
    public static String getLocalDate() { return ""; }
    public static String getLocalTime() { return ""; }
    public static CharSequence[] getLocationNames(Context ctx) { return new CharSequence[0]; }
    public static String getNearestCheckPoint() { return ""; }
    public static int getNumFiles(Context ctx, File folder) { return 0; }
    public static int getNumLoggedData(Context ctx) { return 0; }
    public static int getNumLoggedPhp(Context ctx) { return 0; }
    public static String getParamValue(Context ctx, String name, boolean b) { return ""; }
    public static boolean getRegistrationValue(String s) { return false; }
    public static String getReportMessage(String type, String time, String date, String name, String text) { return ""; }
    public static String getSessionStart() { return ""; }
    public static List<String> getStringSet(Context ctx, String key) { return new ArrayList<>(); }
    public static Cursor getTrafficViolations(Context ctx, String plate) { return null; }
    public static String getTranslation(Context ctx, String english) { return english; }
    public static String getUTCDate() { return ""; }
    public static String getUTCTime() { return ""; }
    public static int getVersionInt(String version) { return 0; }
    public static String get_from_GTParamsDataBase(Context ctx, String key) { return ""; }
    public static List<String> get_saved_file_names(Context ctx, String folder, boolean a, boolean b, String mode) { return new ArrayList<>(); }
    public static String getcurrentState() { return GTConstants.offShift; }
    public static boolean getgeneraltimerFlag() { return true; }
    public static String getsharedPreference(Context ctx, String key) { return ""; }
    public static void initializeGeneralTimer(long ms) { }
    public static boolean isBrowserInstalled(Context ctx) { return false; }
    public static boolean isConnecting() { return false; }
    public static boolean isCustLocList(Context ctx) { return false; }
    public static boolean isMobileDataEnabled(Context ctx) { return false; }
    public static boolean isRcptList(Context ctx) { return false; }
    public static boolean isScopedStorage() { return false; }
    public static boolean isTransmitBusy() { return false; }
    public static boolean isvalidGps() { return false; }
    public static String parseDriversLicense(Context ctx, String data) { return ""; }
    public static String parseMobiDriversLicense(Context ctx, String data) { return ""; }
    public static void phpDeleteParameter(Context ctx, String name, String value) { }
    public static void phpGetMapIt(Context ctx) { }
    public static void phpPutMapIt(Context ctx, String lat, String lon, String name, String delete) { }
    public static void phpPutParameter(Context ctx, String name, String value) { }
    public static void phpUpdateAccounts(Context ctx, String data) { }
    public static void phpUpdateCodes(Context ctx, String data) { }
    public static void phpUpdateContacts(Context ctx, String data) { }
    public static void phpUpdateLanguage(Context ctx, String data) { }
    public static void phpUpdateOfficers(Context ctx, String data) { }
    public static void phpUpdateParameters(Context ctx, String data) { }
    public static void phpUpdateReports(Context ctx, String data) { }
    public static void phpUpdateTours(Context ctx, String data) { }
    public static void putStringSet(Context ctx, String key, Set<String> set) { }
    public static String read_from_file(Context ctx, String name, boolean b) throws FileNotFoundException { return ""; }
    public static void sendDataRedundant(Context ctx, String msg, boolean a, boolean b, boolean c) { }
    public static void setPhpMessageString(String s) { }
    public static void setUploadAvailable() { }
    public static void storeFixedPreference(Context ctx, String key, String value) { }
    public static void storesharedPreference(Context ctx, String key, String value) { }
    public static void updatetrafficViolations(Context ctx, String state, String plate) { }
    public static void writeGTParamToFile(Context ctx) { }
    public static void write_to_file(Context ctx, String name, String data, boolean append) { }
}
