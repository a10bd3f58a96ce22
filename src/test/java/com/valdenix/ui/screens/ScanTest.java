/*
 * Tests the scan screen on an unregistered device, opened from HomeScreen's buttons or with the
 * extras other screens pass. Scan results are fed to handleResult as the embedded scanner view
 * would deliver them, or through onActivityResult for the external scanner app. The tests check
 * what each kind of code leads to: a refusal text, a toast, finishing, or a value left in a static
 * of HomeScreen or CheckPointScreen. setUp starts StandIn, clears preferences and resets the
 * statics the screens read or write, and tearDown restores the saved GTConstants values. Helpers
 * poll the main looper with a time limit, because registration and camera opening complete later.
 */
package com.valdenix.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valdenix.R;
import com.valdenix.StandIn;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Tag scans on an unregistered device, from HomeScreen's Scan button, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * Sixteen characters starting with "AD", the form taken as a registration code; the test below
     * refuses "AD" with 15 digits and gives a scan error for the short "AD12345".
     */
    static final String LICENCE_CODE = "AD12345678901234";
    StandIn standIn;
    String phpURL, serverIp, tarfileName;
    int serverPort;

    @Before
    public void setUp() throws Exception {
        phpURL = GTConstants.phpURL;
        serverIp = GTConstants.SERVERIP;
        serverPort = GTConstants.SERVERPORT;
        tarfileName = GTConstants.tarfileName;
        standIn = StandIn.start();
        Utility.clearSharedPreference(RuntimeEnvironment.getApplication());
        // The embedded scanner is the default; the external scanner test turns this on for itself
        // alone.
        GTConstants.useExternalScannerApp = false;
        GTConstants.dataBaseKey = "";
        // These statics would otherwise carry scans and waiting state from one test into the next.
        HomeScreen.lastTagScanned = "";
        HomeScreen.extra = "";
        HomeScreen.showWait = false;
        CheckPointScreen.qrCodeString = null;
    }

    @After
    public void tearDown() {
        standIn.stop();
        GTConstants.phpURL = phpURL;
        GTConstants.SERVERIP = serverIp;
        GTConstants.SERVERPORT = serverPort;
        GTConstants.tarfileName = tarfileName;
        GTConstants.useExternalScannerApp = false;
    }

    static void idle() {
        // Runs all work queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 200 rounds of 25 ms, about 5 s, running the main looper each round; the final
        // assert makes a timeout fail the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Utility.Sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog has been shown, so callers can use startsWith without a null
        // check.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The scan screen as HomeScreen's Scan button opens it. */
    static ScanBarCodeScreen openFromHome(ActivityController<HomeScreen> home) {
        return openFromHome(home, R.id.btn_home_scan);
    }

    /**
     * Asserts that the button opened the scan screen before building it from that same intent.
     */
    static ScanBarCodeScreen openFromHome(ActivityController<HomeScreen> home, int button) {
        home.get().findViewById(button).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(ScanBarCodeScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ScanBarCodeScreen.class, intent).setup().get();
    }

    /** The scan screen with the extras another screen gives it. */
    static ScanBarCodeScreen open(String chkPntScan, String taaScan, String tagScan) {
        return openController(chkPntScan, taaScan, tagScan).get();
    }

    /**
     * Returns the controller so a test can pause and resume the screen.
     */
    static ActivityController<ScanBarCodeScreen> openController(String chkPntScan, String taaScan, String tagScan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanBarCodeScreen.class)
                .putExtra("chkPntScan", chkPntScan).putExtra("taaScan", taaScan).putExtra("tagScan", tagScan);
        return Robolectric.buildActivity(ScanBarCodeScreen.class, intent).setup();
    }

    /** The embedded scanner's camera, once it has opened. */
    static Camera camera(ZXingScannerView view) {
        // The scanner view opens its camera later, so this waits until its private wrapper field
        // is set, then reads the Camera from it by reflection.
        waitFor(() -> ReflectionHelpers.getField(view, "mCameraWrapper") != null);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mCameraWrapper"), "mCamera");
    }

    /** Scan pressed, then the embedded scanner's result. */
    static void scan(ScanBarCodeScreen screen, String text) {
        screen.btn_scan.performClick();
        // The result goes straight to handleResult, as the embedded view would hand it over, and
        // queued work is then run.
        screen.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
    }

    @Test
    public void licenceCodeIsSentForRegistrationAndRefused() {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        ScanBarCodeScreen screen = openFromHome(home);
        // A licence code finishes the scan screen and leaves the code in HomeScreen.lastTagScanned
        // for HomeScreen to act on.
        scan(screen, LICENCE_CODE);
        assertTrue(screen.isFinishing());
        assertEquals(LICENCE_CODE, HomeScreen.lastTagScanned);
        home.pause().resume();
        waitFor(() -> latestDialogMessage().startsWith("DENIED"));
        assertTrue(latestDialogMessage().contains("You are NOT registered!"));
        assertFalse(Utility.deviceRegistered());
    }

    @Test
    public void unregisteredScansOnlyTakeLicenceCodesAfterGtatAndOptions() {
        // a code that is no licence code, one of the wrong length, a licence and a smart tag: all refused
        for (String code : new String[]{"GT12345678901234", "AD123456789012345", "@\n\u001e\rANSI 636014040002DL00410278DLDAQD123", "GTXDAMONHello"}) {
            ScanBarCodeScreen screen = open("no", "no", "yes");
            scan(screen, code);
            // The code is the assertion message, so a failure names the code that was let through.
            assertEquals(code, "Not a registration code!", screen.editText1.getText().toString());
            assertFalse(screen.isFinishing());
        }
        ScanBarCodeScreen screen = open("no", "no", "yes");
        scan(screen, "AD12345");
        // A code as short as "AD12345" gives a toast and puts the prompt back, instead of the
        // refusal text.
        assertEquals("Scan error", ShadowToast.getTextOfLatestToast());
        assertEquals("Scan license tag", screen.editText1.getText().toString());

        // GTAT leaves at once, even in a check-point scan, and hands nothing to CheckPointScreen
        screen = open("yes", "no", "no");
        // The GTAT code is taken at once and recorded as the last tag, and qrCodeString stays
        // null.
        scan(screen, "GTAT-0001-CLOCK");
        assertTrue(screen.isFinishing());
        assertNull(CheckPointScreen.qrCodeString);
        assertEquals("GTAT-0001-CLOCK", HomeScreen.lastTagScanned);

        // "options" typed and sent (the external scanner's short result is taken too)
        screen = open("no", "no", "yes");
        // The typed text, not a scan, is what the send button reads.
        screen.txt_barcodeInfo.setText("options");
        screen.btn_sendInfo.performClick();
        assertEquals(OptionsScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void embeddedScannerScansOnAfterARefusedCodeAndFreesTheCameraWhileAway() {
        ActivityController<ScanBarCodeScreen> controller = openController("no", "no", "yes");
        ScanBarCodeScreen screen = controller.get();
        screen.btn_scan.performClick();
        ZXingScannerView view = ReflectionHelpers.getField(screen, "mScannerView");
        // For each refused code the handler is cleared first, as the view does; after handleResult
        // the screen has registered itself again, so scanning goes on.
        for (String code : new String[]{"AD12345", "GT12345678901234"}) {
            view.setResultHandler(null);   // as the view does when it hands on a result
            screen.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
            assertSame(code, screen, ReflectionHelpers.getField(view, "mResultHandler"));
        }

        Camera camera = camera(view);
        // Pausing releases the camera, and resuming opens a different one that has not been
        // released.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        Camera again = camera(view);
        assertNotSame(camera, again);
        assertFalse(shadowOf(again).isReleased());
    }

    @Test
    public void externalScannerResultTakesTheSameRoute() {
        GTConstants.useExternalScannerApp = true;
        // A package with the zxing client's name is installed so the screen finds the external
        // scanner and asks it to scan for a result.
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = "com.google.zxing.client.android";
        scanner.applicationInfo = new ApplicationInfo();
        scanner.applicationInfo.packageName = scanner.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        ScanBarCodeScreen screen = open("no", "no", "yes");
        screen.btn_scan.performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());

        // The returned SCAN_RESULT takes the same route as an embedded scan: a "GT" code is
        // refused and "short" gives a scan error.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "GT12345678901234"));
        assertEquals("Not a registration code!", screen.editText1.getText().toString());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "short"));
        assertEquals("Scan error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkPointScanHandsItsTextToCheckPointScreen() {
        ScanBarCodeScreen screen = open("yes", "no", "no");
        // After the scan the text is typed and sent; sending finishes the screen and hands the
        // text to CheckPointScreen through its static.
        scan(screen, "CP-NORTH-GATE-01");
        screen.txt_barcodeInfo.setText("CP-NORTH-GATE-01");
        screen.btn_sendInfo.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("CP-NORTH-GATE-01", CheckPointScreen.qrCodeString);
    }

    @Test
    public void timeAndAttendanceScanWithNothingSavedWritesItsPlaceholder() throws Exception {
        // Backing out of a time and attendance scan with nothing scanned writes a single
        // CRLF-ended placeholder line to this file.
        GTConstants.tarfileName = "tar_scan.txt";
        ScanBarCodeScreen screen = openFromHome(Robolectric.buildActivity(HomeScreen.class).setup(), R.id.btn_time_attendance);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        File tar = new File(GTConstants.dardestinationFolder + GTConstants.tarfileName);
        assertEquals("Tag Scan;No Location Scan\r\n", new String(Files.readAllBytes(tar.toPath()), "UTF-8"));
    }

    @Test
    public void flashlightChoiceIsReadBackOnTheNextOpen() {
        ActivityController<HomeScreen> home = Robolectric.buildActivity(HomeScreen.class).setup();
        // Ticking the box stores "true" under "isUseFlashLight", and the next open shows the box
        // ticked; unticking it is read back the same way.
        CheckBox box = openFromHome(home).checkBox;
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("true", Utility.getFixedPreference(RuntimeEnvironment.getApplication(), "isUseFlashLight"));
        box = openFromHome(home).checkBox;
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(openFromHome(home).checkBox.isChecked());
    }

    @Test
    public void aamvaLicenceAndRegistrationAreToldApart() {
        String licence = "@\n\u001e\rANSI 636014040002DL00410278ZC03190024DLDAQD1234562\nDCSSAMPLE\nDACJOHN\nDADQ\n"
                + "DBB01151990\nDBA01152030\nDAG123 MAIN ST, APT 4\nDAICITY\nDAJCA\nDAK958110000\r"
                + "ZCZCAEXTRA\r";
        // The result is split on "~": fields[0] is the labelled text with CRLF line ends, and
        // fields[2] is "true" for a licence; the comma in "123 MAIN ST, APT 4" becomes a space,
        // leaving two spaces, and the ZC subfile does not appear in the text.
        String[] fields = Utility.parseDriversLicense(null, licence).split("~");
        assertEquals("Last Name: SAMPLE\r\nFirst Name: JOHN\r\nMiddle Name: Q\r\nLicense: D1234562\r\nDOB: 01151990\r\n"
                + "Expires: 01152030\r\nAddress: 123 MAIN ST  APT 4\r\nCity: CITY\r\nState: CA\r\nZip: 958110000\r\n", fields[0]);
        assertEquals("true", fields[2]);
        // The mobile variant puts the same labelled fields on one line, separated by commas.
        assertTrue(Utility.parseMobiDriversLicense(null, licence).startsWith("Last Name: SAMPLE,First Name: JOHN,"));

        String registration = "@\n\u001e\rANSI 636014010001RG00310040RGRAMABC1234\nRAKVIN1HGCM82633A004352\r";
        // A registration gives "false" in fields[2], and its elements are labelled with their
        // three-letter codes, as in "RAM: ABC1234".
        fields = Utility.parseDriversLicense(null, registration).split("~");
        assertEquals("RAM: ABC1234\r\nRAK: VIN1HGCM82633A004352\r\n", fields[0]);
        assertEquals("false", fields[2]);

        // the message to the tracking server is one line: the $GD header, then the fields
        String message = Utility.getDMVMessage(fields[0] + "Key: 42\r\n");
        assertTrue(message, message.startsWith("$GD," + GTConstants.UNIQUE_ID + ","));
        assertTrue(message, message.endsWith(",DMV,RAM: ABC1234,RAK: VIN1HGCM82633A004352,Key: 42,"));
    }
}
