/*
 * Robolectric tests that open the documents list, the photo grid and the time clock page the way
 * HomeScreen's buttons do, after writing real files into the app's external files folder. setUp
 * points the static GTConstants.documentfileFolder at this run's folder and blanks
 * ImageViewer.file_name, and tearDown restores both, because those statics outlive a single test.
 * Helpers build PostOrderScreen from an intent, read its list adapter's items in order, and click
 * rows. Each click helper returns the next intent recorded by the shadow activity, so a test can
 * assert where a tap leads without starting that screen.
 */
package com.valdenix.ui.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdenix.R;
import com.valdenix.util.GTConstants;
import com.valdenix.util.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Documents, photos and the time clock page, opened from HomeScreen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Folder value in force before the test, put back in tearDown so later tests see the original.
     */
    private String savedDocs;
    /**
     * Folder the files are written to and the screen lists; it ends in a slash so a file name can
     * be appended directly, as in docs + "b.pdf".
     */
    private String docs;

    @Before
    public void setUp() {
        // GTConstants keeps the first test's storage folder; point it at this test's one
        savedDocs = GTConstants.documentfileFolder;
        docs = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/GT/docs/";   // an app folder, as with scoped storage
        GTConstants.documentfileFolder = docs;
        // Static, so it is blanked here to keep a name left by an earlier test from reaching this
        // one.
        ImageViewer.file_name = "";
    }

    @After
    public void tearDown() {
        GTConstants.documentfileFolder = savedDocs;
        ImageViewer.file_name = "";
    }

    private void write(String name, String text) {
        // Writes through the app's own file helper, with a null context and false as the last
        // flag, so the files are laid out the way the screen expects to read them.
        Utility.write_to_file(null, docs + name, text, false);
    }

    /** Presses a HomeScreen button and returns the intent it started. */
    private Intent fromHome(int button) {
        // Runs a full HomeScreen lifecycle, clicks the button, and returns the intent the shadow
        // recorded; that intent is null if the click started nothing.
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        home.findViewById(button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private PostOrderScreen documents(Intent intent) {
        return Robolectric.buildActivity(PostOrderScreen.class, intent).setup().get();
    }

    /**
     * Reads the adapter's items in display order, which lets a test compare the whole list,
     * including its sort order, with one assertEquals.
     */
    private List<Object> shown(Activity screen) {
        ListView list = screen.findViewById(R.id.documentListView);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(list.getAdapter().getItem(i));
        return names;
    }

    private Intent click(PostOrderScreen screen, int position) {
        ListView list = screen.findViewById(R.id.documentListView);
        // Passes a null view and id 0; only the position matters to the list's item click
        // listener.
        list.performItemClick(null, position, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Writes a blank bitmap as a real JPEG (quality 80) so the viewer can decode a file with known
     * dimensions; parent folders are created first because the Pictures folder may not exist yet.
     */
    private void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
    }

    @Test
    public void documentsListSortedAndReportOpensReportScreen() {
        write("beta.pdf", "pdf");
        // an old-format saved report: replies, photos, signature flag, title, incident, question, answer
        write("Alpha report.ird", "1\n0\nN\nIncident Report\nSlip and fall\nWhat happened?\nfell at the gate\n");
        write("gamma.link", "http://intranet.example/page\n");

        // The files are written before the screen is built so they are present when it builds its
        // list; they were written as beta, Alpha, gamma, yet show as Alpha, beta, gamma.
        PostOrderScreen screen = documents(fromHome(R.id.btn_documents));
        assertEquals(Arrays.asList("Alpha report.ird", "beta.pdf", "gamma.link"), shown(screen));

        // Row 0 is the report, and its intent carries the full path in the "fileName" extra, which
        // ReportScreen is then built from.
        Intent intent = click(screen, 0);
        assertEquals(docs + "Alpha report.ird", intent.getStringExtra("fileName"));
        ReportScreen report = Robolectric.buildActivity(ReportScreen.class, intent).setup().get();
        // The saved lines map to fields: the fourth line becomes the banner, the fifth the
        // incident type, and the seventh, the answer, the data field.
        assertEquals("Incident Report", ((TextView) report.findViewById(R.id.bannerText)).getText().toString());
        assertEquals("Slip and fall", ((TextView) report.findViewById(R.id.incidentTypeText)).getText().toString());
        assertEquals("fell at the gate", ((TextView) report.findViewById(R.id.dataField)).getText().toString());
    }

    @Test
    public void linkOpensItsUrlAndOtherFilesTheServerCopy() {
        write("a.link", "http://intranet.example/page\nsecond line\n");
        write("b.pdf", "pdf");
        // An intent with no extras is enough to show the list.
        PostOrderScreen screen = documents(new Intent());

        // a.link sorts first; only its first line is used as the URL of the ACTION_VIEW intent,
        // and "second line" is not part of it.
        Intent link = click(screen, 0);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://intranet.example/page", link.getDataString());

        // A file that is not a link opens a server address built from LICENSE_ID with its first
        // seven characters dropped, so b.pdf opens that base followed by "b.pdf".
        String server = "http://docs.example/" + GTConstants.LICENSE_ID.substring(7) + "/documents/";
        assertEquals(server + "b.pdf", click(screen, 1).getDataString());
    }

    @Test
    public void longPressDeletesOrRenamesKeepingTheExtension() {
        write("old.name.pdf", "pdf");
        write("site.txt", "txt");
        PostOrderScreen screen = documents(new Intent());
        ListView list = screen.findViewById(R.id.documentListView);

        // The long-click listener is called directly for row 0; the menu's message shows the name
        // up to its first dot, so "old.name.pdf" appears as "old".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("old", shadowOf(menu).getMessage().toString());
        menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Runs queued main-thread work so the rename dialog opened by the neutral button is the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("new.one");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Typing "new.one" gives "newone.pdf": the dot is dropped from the typed name and the old
        // file's final extension ".pdf" is kept.
        assertFalse(new File(docs + "old.name.pdf").exists());
        assertTrue(new File(docs + "newone.pdf").isFile());
        // the screen restarts itself to show the new list
        assertTrue(screen.isFinishing());
        assertEquals(PostOrderScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A fresh screen is built because the old one finished to restart itself.
        screen = documents(new Intent());
        assertEquals(Arrays.asList("newone.pdf", "site.txt"), shown(screen));
        list = screen.findViewById(R.id.documentListView);
        // Row 1 is now site.txt; the positive button of its menu deletes the file.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(docs + "site.txt").exists());
        assertEquals(Arrays.asList("newone.pdf"), shown(documents(new Intent())));
    }

    @Test
    public void newDocumentExtraShowsTheArrivalAlert() {
        // With "other" as the extra no dialog appears, while "new" produces an alert that puts the
        // extra's value into its message.
        documents(new Intent().putExtra("new_document", "other"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        documents(new Intent().putExtra("new_document", "new"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Document", shadowOf(alert).getTitle().toString());
        assertEquals("New document: new has arrived.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void photosShowAsThumbnailsAndTapOpensThePhoto() throws Exception {
        // The photos go into the app's own Pictures folder, which ImageViewer reads.
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        writeJpeg(new File(pictures, "one.jpg"), 880, 440);
        writeJpeg(new File(pictures, "two.jpg"), 100, 80);

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, fromHome(R.id.btn_photos)).setup().get();
        GridView grid = viewer.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        // The grid's order of the two files is not assumed; the index of one.jpg is found from the
        // item's string.
        int one = grid.getAdapter().getItem(0).toString().endsWith("one.jpg") ? 0 : 1;
        // getView with a null convertView builds a fresh thumbnail view for the 880 x 440 photo.
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(one, null, grid);
        // 880 x 440 against 220: the shorter side's ratio, 2
        assertEquals(440, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Tapping the photo starts SingleImageView and finishes the grid screen.
        grid.performItemClick(null, one, 0);
        Intent single = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SingleImageView.class.getName(), single.getComponent().getClassName());
        assertTrue(viewer.isFinishing());
        // The single view shows the photo at full size, 880 x 440, unlike the halved thumbnail.
        SingleImageView photo = Robolectric.buildActivity(SingleImageView.class, single).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.singleImage)).getDrawable()).getBitmap();
        assertEquals(880, shown.getWidth());
        assertEquals(440, shown.getHeight());
    }

    @Test
    public void timeClockLoadsThePageAndBackClearsTheCache() {
        // The time clock button opens WebPage, which loads GTConstants.timeClockUrl into its
        // WebView.
        WebPage page = Robolectric.buildActivity(WebPage.class, fromHome(R.id.btn_time_clock)).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(GTConstants.timeClockUrl, shadowOf(web).getLastLoadedUrl());
        // Back finishes the page and clears the WebView cache, including its disk files.
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertTrue(shadowOf(web).didClearCacheIncludeDiskFiles());
        page = Robolectric.buildActivity(WebPage.class).setup().get();   // no url
        // Without a URL in the intent, back still finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
