/*
 * Holds application-wide settings and run-time state as public static fields that other classes
 * read and overwrite directly. These include network endpoints, licence and account data, feature
 * flags, shift state codes, storage folders and shared lists. There are no methods: each value is
 * set when the class first loads, and because no field is final, any of them can be replaced
 * later. A few fields are volatile so that a write on one thread is seen by reads on others; the
 * rest give no such guarantee, and volatile on a list covers only the reference, not its contents.
 */
package com.valdenix.util;

import android.content.Intent;
import android.os.Environment;

import com.valdenix.dto.LocationInfoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * @name Java Class - GTConstants
 *
 * @description Contains the majority of the application constants.
 *
 */
public class GTConstants {
    // Replace this with your phpURL base
    public static String phpURL = "http://php.example";
    /**
     * The FTP host and login are plain mutable strings like the PHP base URL, so code elsewhere
     * may reassign them at run time.
     */
    public static String ftpURL = "ftp.example";
    public static String ftpUserName = "FTP_USER_PLACEHOLDER";
    public static String ftpPassWord = "FTP_PASSWORD_PLACEHOLDER";
    public static String COMPANY_NAME = "";
    public static String GROUP_NAME = "";
    public static String GUARDTRAX_NAME = "";
    public static String DEFAULT_LICENSE = "0012345678987654";
    public static String UNIQUE_ID = "";
    /**
     * Initialised from DEFAULT_LICENSE when the class loads; Java forbids reading a static field
     * by simple name above its declaration, so DEFAULT_LICENSE must stay above this line.
     */
    public static String LICENSE_ID = DEFAULT_LICENSE;
    public static boolean isAppSuspended  = false;
    public static String suspendMessage = "The License number associated with this Patrolly application is currently suspended."
        + "  If you feel you are receiving this message in error please contact Patrolly customer support at:";

    public static String captureDate;
    public static String captureTime;

    /**
     * volatile, so a change made on one thread is seen by the next read on another thread.
     */
    public static volatile boolean sendUDP = false;
    public static volatile boolean sendTCP1 = true;

    /**
     * One shared location object: mapit reads its latitude and longitude on every poll and uses
     * its getDistance for the move threshold, so replacing this reference changes what every
     * reader sees.
     */
    public static LocationInfoDTO locationInfoDTO = new LocationInfoDTO();
    public static double currentBatterylevel = 4.2;
    /**
     * Unlike the double level above it, the percent is kept as a String, so readers must parse it
     * before doing arithmetic.
     */
    public static String currentBatteryPercent = "999";
    public static String cellID = "00000000";
    
    public static String SERVERIP = "server.example";
    public static int SERVERPORT = 5000;
    public static String tcpAddress = "server.example";
    public static int tcpPort1 = 6020;
    public static int tcpPort2 = 6021;

    //default services settings
    public static String LOCATIONUPDATESINTERVAL = "120000";  //2 minutes
    /**
     * Like the interval above it, this is stored as a String, so readers must parse it as a
     * number.
     */
    public static String LOCATIONUPDATEDISTANCEINTERVAL = "600000";

    //safety panic number
    public static String PANIC_NUMBER = "15550100000";  //default number
    public static int ACCELEROMETER_SPEED = 75;

    public static double thresholdSpeed = 5;

    public static String phpInventoryTag = "";
    
    public static int low_bat_level = 30;
    public static int gpsAccuracy = 25;
    public static int wifiAccuracy = 35;

    public static long gpsTimeOut = 120;

    public static String PHONE_TYPE = "NONE";

    public static String officerUsername = "Officer";  //default

    /**
     * Stays null until assigned elsewhere, so readers must handle null.
     */
    public static Intent service_intent = null;

    public static boolean REGISTRATION = false;

    public static String version = "";

    public static String accountID = "";
    public static String accountName = "";
    public static String accountLicense = "";
    public static boolean isAccount = false;

    public static long syncFileVersion = 0;

    public static boolean refreshSpinner = false;

    public static int checkPointCode = 11234;
    public static int toastCode = 11134;
    public static int phpCode = 11334;
    public static int clkInOutCode = 11444;

    public static int lastTagScanTime = 0;
    public static int signal88Time = -1;
    public static int signall88Offset = 30;
    public static long messageTimer = -1;

    public static volatile long noMotionTimer = 0;

    public static long buttonMask = 63;

    public static boolean isActivitiesBackground = false;

    public static boolean startShiftOnOfficerSwap = false;
    public static boolean allowAssistedGps = false;

    public static boolean isOnSleep = false;
    public static boolean isAutoEndShift = false;
    public static boolean isStatusDisplay = true;
    public static boolean isAllowAddOfficers = false;
    public static boolean isAllowPhpUpdates = false;
    public static boolean isUseAverageSpeed = true;
    public static boolean isConstantUpdate = false;
    public static boolean isEndShiftOnSleep = false;

    public static boolean new_report = true;
    public static String report_name = "";
    public static String report_time = "";
    public static String report_date = "";
    public static String report_activity = "";

    public static String startShift = "start_shift";
    public static String endShift = "end_shift";


    public static boolean exitingScanScreen = false;

    public static String APP_TYPE = "android";
    public static String videoFeed = "";

    public static String postorderURL = "";
    
    public static String nodataSMS = "";

    /**
     * Each path is built once, when the class first loads, from the external storage directory at
     * that moment, and ends in "/" so that a file name can be appended directly.
     */
    public static String sendfileFolder = Environment.getExternalStorageDirectory() + "/GT/s/";
    public static String receivefileFolder = Environment.getExternalStorageDirectory() + "/GT/r/";
    public static String documentfileFolder = Environment.getExternalStorageDirectory() + "/GT/docs/";
    public static String syncfileFolder = Environment.getExternalStorageDirectory() + "/GT/sync/";
    public static String dardestinationFolder = Environment.getExternalStorageDirectory() + "/GT/temp/";
    public static String savefileFolder = Environment.getExternalStorageDirectory() + "/GT/save/";
    public static String scopedStorageRootDirectory = "";

    public static String phpStoredFile = "storedPhp.txt";

    /**
     * These names start as a single space rather than empty, so an isEmpty check treats them as
     * set.
     */
    public static String darfileName = " ";
    public static String tarfileName = " ";
    public static String trpfilename = " ";
    public static String srpfileName = " ";
    public static String assigntagfilename = "POIImport_Template_";
    public static String tagNameNumberFileName = "TagNameNumber.csv";

    public static String darTemplate = "000001";
    public static String tourName = " ";

    public static String callStart = "";

    public static String dataBaseKey = "";

    public static String customApk = "";
    public static String sendSelectedPhoto = "";

    public static boolean immediateEndShift = false;

    /**
     * A plain ArrayList does no locking of its own, so code that touches these lists from several
     * threads needs its own coordination.
     */
    public static List<String> geoFenceArray  = new ArrayList<>();
    public static List<String> schMessageArray = new ArrayList<>();
    public static String lastGeoFence = " ";
    public static String rcptEmailList = "";
    
    //basic static communication
    public static volatile String scheduledMessage = "";
    public static volatile String phpMessageString = "";
    public static volatile String warningMessage = "";
    public static volatile String incomingMessage = "";
    public static String dialOutNumber = "";
    public static volatile String checkPointText = "";
    public static String locateLicenses = "";

    public static volatile String emailSubject = "";
    
    public static String language = "English";

    //options
    public static boolean isSignature = false;
    public static boolean isGeoFence = false;
    public static boolean sendData = false;
    public static boolean isDiagnostics = false;
    public static boolean isCustomApk = false;
    public static boolean isRecovery = false;
    public static boolean useExternalScannerApp = false;
    /**
     * mapit's back handling keeps the location listener running while off shift if either this
     * flag or offShiftTracking is true.
     */
    public static boolean sendPing = false;
    public static boolean offShiftTracking = false;

    //optional
    public static boolean isTagScanReports = false;
    public static boolean isUniqueTagScanReports = false;
    public static boolean isLocked = false;
    public static boolean isAssigntags = false;
    public static boolean isCheckPointDisplay = false;
    public static boolean isSelectRecipient = false;
    public static boolean isSuppressPhotoReports = false;
    public static boolean isRequireTourSelected = false;
    public static boolean isAddOfficerToDarEmail = false;
    public static boolean isIncludeTourTagsInActivity = true;
    public static boolean isPushToTalk = false;
    public static boolean isUseFlashlight = true;
    public static boolean isUseADP = false;
    public static boolean isUseADPPhone = false;
    public static boolean isUseADPApp = false;
    public static boolean isMapit = false;

    public static volatile boolean isOnShift = false;
    public static boolean isAddEmailSubject = false;
    public static boolean isPhotosInActivityReport = false;
    public static boolean isPhotosInSiteReport = false;
    public static boolean ftpOnly = false;
    public static boolean phpOnly = false;
    public static boolean imeiAsLicense = false;
    public static boolean isPhotoReportLinked = false;
    /**
     * Codes are six-character strings, so leading zeros, as in customICode, are kept; parsing them
     * to numbers would drop those zeros.
     */
    public static String trafficCode = "100111";
    public static String lunchin = "100200";
    public static String lunchout = "100201";
    public static String startbreak = "100202";
    public static String endbreak = "100203";
    public static String customICode = "010000";

    /**
     * Shift states are compared by value: mapit checks Utility.getcurrentState() against offShift
     * with equals. Since these are not final, reassigning one changes which state value matches.
     */
    public static volatile String offShift = "1";
    public static volatile String onShift = "2";
    public static volatile String onLunch = "3";
    public static volatile String onBreak = "4";
    public static boolean isTraffic = false;
    public static boolean isTimeandAttendance = false;
    public static boolean isTour = false;
    public static boolean isOnlineTimeandAttendance = false;
    public static boolean isLoginRequired = false;
    /**
     * Written by RSA.generateSecretKey and put in front of the login string by RSA.getPrivateKey.
     */
    public static String privateKey = "";
    public static int minGsmStrength = 2;
    public static int minWifiStrength = 2;

    public static String officerID= "FFFFFF";
    public static String officerPassword = "";

    public static String timeClockUrl = "http://timeclock.example";
    public static String gtSupportEmail = "support@mail.example";
    public static String gtSupportPhone = "(555) 010-0000";
    public static String adpPhoneNumber = "5550100001";

    /**
     * Each entry is a comma-separated line that mapit reads; it needs at least four fields, with
     * latitude, longitude and name at indexes 1 to 3, and mapit deletes entries by the name field.
     */
    public static volatile List<String> mapItList = new ArrayList<>();
}
