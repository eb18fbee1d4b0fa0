/*
 * Drives the print flow under Robolectric against the in-process Backend. It covers the print list
 * fed from the gallery, the folder browser and school downloads; the settings screen that quotes
 * and submits a job; and the records screen with filtering, delete and reprint. Files are written
 * for real in the app folder on external storage, and each list is read by laying out the screen's
 * recycler view and collecting rows that have a tv_name. Child screens are built from the intents
 * their callers started, and results go back through returnResult, so tests step the same intent
 * chain the screens use. Balances and records are checked in the backend's students and
 * printRecords data.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.text;
import static com.nortator.patriarch.TestSupport.nextScreen;
import static com.nortator.patriarch.TestSupport.viewWithText;
import static com.nortator.patriarch.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.AddPrintFileMyActivity;
import com.nortator.patriarch.controller.activity.home.AddPrintMyappActivity;
import com.nortator.patriarch.controller.activity.home.DownloadFileActivity;
import com.nortator.patriarch.controller.activity.home.EnclosureFileActivity;
import com.nortator.patriarch.controller.activity.home.LocationFileActivity;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.controller.activity.home.PrintRecordActivity;
import com.nortator.patriarch.controller.activity.home.SetAgainPrintActivity;
import com.nortator.patriarch.controller.activity.home.SetPrintActivity;
import com.nortator.patriarch.controller.activity.zhifu.RedeemActivity;
import com.telreza.config.BannerConfig;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Online printing: the print list, its files, school downloads, submission, records and reprint. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {

    /** A two-page PDF as the backend counts pages. */
    private static final String PDF = "%PDF-1.4\n3 0 obj<</Type /Page>>endobj\n4 0 obj<</Type /Page>>endobj\n";

    private Application app;
    private Backend backend;
    private File dir;
    /**
     * The intent the print list used to start SetPrintActivity, kept so the settings result can
     * later be handed back under that same intent.
     */
    private Intent toSetPrint;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = TestSupport.backend();
        // The app folder on external storage: files written here are what the file screens list,
        // and downloads land here.
        dir = new File(Environment.getExternalStorageDirectory(), "小龙上学");
    }

    private PrintHomeActivity printHome() {
        MyFragmentActivity main = TestSupport.logIn();
        // The home fragment's print entry starts PrintHomeActivity, which is taken as the next
        // screen.
        main.getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.ll_home_print).performClick();
        return (PrintHomeActivity) nextScreen();
    }

    private static File file(File folder, String name, String content) throws IOException {
        // Creates missing folders and writes the content as UTF-8, replacing any existing file.
        folder.mkdirs();
        File f = new File(folder, name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The rows of the screen's list, laid out as on a phone. */
    private static List<View> rows(Activity a) {
        RecyclerView list = a.<EasyRecyclerView>findViewById(R.id.easy_recycler_view).getRecyclerView();
        // The list is measured and laid out at 1080 by 5000 so it binds enough children. Children
        // without a tv_name are skipped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> names(Activity a) {
        List<String> names = new ArrayList<>();
        for (View row : rows(a)) names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return names;
    }

    private static View row(Activity a, String name) {
        // A missing name gives index -1, and get then throws, failing the test.
        return rows(a).get(names(a).indexOf(name));
    }

    /** Touch down and up on the same spot of a file row. */
    private static void tap(View row) {
        View scroll = row.findViewById(R.id.scroll_view);
        // A down and an up at the same point 10 ms apart count as a tap on the row's scroll view,
        // which opens the row's action popup.
        scroll.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private View popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p.getContentView();
    }

    private View waitForPopup(String text) {
        // Polls for a showing popup whose texts include the given one, for popups that appear
        // after a backend reply.
        waitUntil(() -> {
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            return p != null && p.isShowing() && TestSupport.texts(p.getContentView()).contains(text);
        });
        return popup();
    }

    /** Hands what {@code callee} set as its result back to {@code caller}, as the system does on finish. */
    private static void returnResult(Activity caller, Intent started, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static Activity open(Intent started) throws Exception {
        // Builds the class named in the intent's component with that intent, so the child screen
        // sees the extras its caller put there.
        return Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class),
                started).setup().get();
    }

    /** Files picked in the folder browser the print list opens, handed back to it. */
    private void pick(PrintHomeActivity home, File... files) {
        // Storage is granted first so the tap starts the browser instead of asking. The browser is
        // not built; its result is faked as the absolute paths under filePathtrlist.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(home, R.id.ll_locationfile);
        ArrayList<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getAbsolutePath());
        Intent started = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("filePathtrlist", paths));
    }

    private static String started(Activity from) {
        // Consumes the next intent started anywhere in the application and returns its full class
        // name.
        return shadowOf(from.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private int balance() {
        return backend.find("students", "id", "11").get("printNum").getAsInt();
    }

    /** The newest record: id, name, status, copies, sheets. */
    private String lastRecord() {
        // Fields are joined with spaces, and numbers keep their JSON form. For example, 3 试卷.pdf 0
        // 2 4 is id 3, status 0, 2 copies and 4 sheets.
        JsonObject r = backend.list("printRecords").get(backend.list("printRecords").size() - 1).getAsJsonObject();
        return r.get("id") + " " + r.get("name").getAsString() + " " + r.get("status") + " " + r.get("paperNum") + " " + r.get("num");
    }

    private static void waitForRows(Activity a, int n) {
        waitUntil(() -> rows(a).size() == n);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void printHomeBuildsListFromPhotoAndLocalFileAndSendsItOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File doc = file(new File(dir, "作业"), "作文.docx", "作文");
        File photo = new File(app.getCacheDir(), "photo.png");
        // A real PNG is returned as the gallery result and becomes the first row.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, 1), "png", photo);
        PrintHomeActivity home = printHome();

        click(home, R.id.ll_phone_album);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForRows(home, 1);

        click(home, R.id.ll_locationfile);
        Intent browse = shadowOf(home).getNextStartedActivity();
        EnclosureFileActivity picker = (EnclosureFileActivity) open(browse);
        ListView lv = picker.findViewById(R.id.lv_file);
        // At the top, position 1 is the subfolder, entered by an item click. Inside it, position 1
        // is the document, ticked through its choice icon; button2 returns the ticked path.
        lv.performItemClick(null, 1, 0);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_choice_false).performClick();
        click(picker, R.id.button2);
        returnResult(home, browse, picker);
        assertEquals("作文.docx", names(home).get(1));

        // Deleting the photo row leaves only the document, so the print intent carries just its
        // path.
        rows(home).get(0).findViewById(R.id.delete).performClick();
        assertEquals(Arrays.asList("作文.docx"), names(home));
        click(home, R.id.bt_print);
        Intent print = shadowOf(home).getNextStartedActivity();
        assertEquals(SetPrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Arrays.asList(doc.getAbsolutePath()), print.getSerializableExtra("filePathtrlist"));
    }

    /** Checks that the screen asked for permission, grants it and hands the answer back. */
    private void allowAsked(PrintHomeActivity home, String permission) {
        // Checks the screen's last request, grants the permission, then calls
        // onRequestPermissionsResult by hand with the same request code so the screen continues as
        // after a real dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(permission);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void allowingTheCameraOnAFirstAlbumTapOpensTheAlbum() {
        PrintHomeActivity home = printHome();
        click(home, R.id.ll_phone_album);
        allowAsked(home, Manifest.permission.CAMERA);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void allowingStorageOnAFirstLocalFileTapOpensThePickerThatFillsTheList() throws Exception {
        file(dir, "试卷.pdf", PDF);
        PrintHomeActivity home = printHome();
        click(home, R.id.ll_locationfile);
        allowAsked(home, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent browse = shadowOf(home).getNextStartedActivity();
        EnclosureFileActivity picker = (EnclosureFileActivity) open(browse);
        ListView lv = picker.findViewById(R.id.lv_file);
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_choice_false).performClick();
        click(picker, R.id.button2);
        returnResult(home, browse, picker);
        assertEquals(Arrays.asList("试卷.pdf"), names(home));
    }

    @Test
    public void printHomeWithoutTokenOpensLogin() {
        // An empty token makes the print list finish at once and start LoginActivity.
        SPUtils.put(app, "token", "");
        PrintHomeActivity home = Robolectric.buildActivity(PrintHomeActivity.class).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void appFolderFilesCanBeViewedPrintedAndDeleted() throws Exception {
        File doc = file(dir, "试卷.pdf", PDF);
        File other = file(dir, "笔记.txt", "不能打印");
        TestSupport.logIn();
        LocationFileActivity folder = Robolectric.buildActivity(LocationFileActivity.class).setup().get();
        // Only the PDF is listed; the .txt file is left off and survives deleting the PDF.
        assertEquals(Arrays.asList("试卷.pdf"), names(folder));

        tap(row(folder, "试卷.pdf"));
        popup().findViewById(R.id.tv_chakan).performClick();
        // Viewing opens the file with the application/pdf type.
        assertEquals("application/pdf", shadowOf(app).getNextStartedActivity().getType());
        popup().findViewById(R.id.dayin).performClick();
        AddPrintFileMyActivity add = (AddPrintFileMyActivity) nextScreen();
        assertEquals(Arrays.asList("试卷.pdf"), names(add));
        click(add, R.id.bt_print);
        Intent print = shadowOf(add).getNextStartedActivity();
        assertEquals(Arrays.asList(doc.getAbsolutePath()), print.getSerializableExtra("filePathtrlist"));
        // Settings handing back result code 100 finishes the add screen; the shared-file test
        // sends the same value written as 0x64.
        shadowOf(add).receiveResult(print, 100, null);
        assertTrue(add.isFinishing());

        row(folder, "试卷.pdf").findViewById(R.id.delete).performClick();
        assertFalse(doc.exists());
        assertTrue(other.exists());
        assertTrue(names(folder).isEmpty());
    }

    @Test
    public void fileSharedFromAnotherAppGoesToPrint() throws Exception {
        TestSupport.logIn();
        File doc = file(new File(Environment.getExternalStorageDirectory(), "Download"), "报名表.xlsx", "表");
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/vnd.ms-excel")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(doc)).setPackage(app.getPackageName());
        // The share intent is resolved against the app's own manifest to find the activity that
        // accepts it, and that activity is built with the intent.
        share.setClassName(app, app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        AddPrintMyappActivity add = (AddPrintMyappActivity) open(share);
        assertEquals(Arrays.asList("报名表.xlsx"), names(add));

        click(add, R.id.bt_print);
        Intent print = shadowOf(add).getNextStartedActivity();
        assertEquals(SetPrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(Arrays.asList(doc.getAbsolutePath()), print.getSerializableExtra("filePathtrlist"));
        shadowOf(add).receiveResult(print, 0x64, null);
        assertTrue(add.isFinishing());
    }

    @Test
    public void schoolFileIsDownloadedThenPrintedAndFoundAgain() throws Exception {
        PrintHomeActivity home = printHome();
        click(home, R.id.ll_downloadfile);
        Intent started = shadowOf(home).getNextStartedActivity();
        DownloadFileActivity downloads = (DownloadFileActivity) open(started);
        // The backend offers two school files, listed by name with extension.
        waitForRows(downloads, 2);
        assertEquals(Arrays.asList("三年级数学寒假练习.pdf", "春季开学通知.docx"), names(downloads));

        tap(row(downloads, "三年级数学寒假练习.pdf"));
        popup().findViewById(R.id.dayin).performClick();
        waitUntil(downloads::isFinishing);
        File saved = new File(dir, "三年级数学寒假练习.pdf");
        // The saved file holds the backend's content for the record, which is found by the name
        // without the extension.
        assertEquals(backend.find("downFiles", "name", "三年级数学寒假练习").get("content").getAsString(),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        returnResult(home, started, downloads);
        assertEquals(Arrays.asList("三年级数学寒假练习.pdf"), names(home));

        // The saved copy is the one both file screens list now.
        DownloadFileActivity again = (DownloadFileActivity) open(started);
        waitForRows(again, 2);
        // A non-empty size text marks the row as backed by the saved copy.
        assertFalse(((TextView) row(again, "三年级数学寒假练习.pdf").findViewById(R.id.tv_size)).getText().toString().isEmpty());
        tap(row(again, "三年级数学寒假练习.pdf"));
        popup().findViewById(R.id.tv_chakan).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("三年级数学寒假练习.pdf"),
                names(Robolectric.buildActivity(LocationFileActivity.class).setup().get()));
    }

    @Test
    public void schoolFileDeletedOnThePhoneIsDownloadedAgainForPrint() throws Exception {
        // A stale copy is written first, then deleted from the download row. Printing must
        // download it again, so the file ends up with the server's text.
        File saved = file(dir, "春季开学通知.docx", "旧");
        PrintHomeActivity home = printHome();
        click(home, R.id.ll_downloadfile);
        DownloadFileActivity downloads = (DownloadFileActivity) open(shadowOf(home).getNextStartedActivity());
        waitForRows(downloads, 2);
        row(downloads, "春季开学通知.docx").findViewById(R.id.delete).performClick();
        assertFalse(saved.exists());
        tap(row(downloads, "春季开学通知.docx"));
        popup().findViewById(R.id.dayin).performClick();
        waitUntil(downloads::isFinishing);
        assertEquals("春季开学通知：2月24日正式上课。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    /** The print settings the print list opens for {@code files}, once the balance is shown. */
    private SetPrintActivity setPrint(PrintHomeActivity home, File... files) throws Exception {
        pick(home, files);
        click(home, R.id.bt_print);
        toSetPrint = shadowOf(home).getNextStartedActivity();
        SetPrintActivity set = (SetPrintActivity) open(toSetPrint);
        // Waits until the balance label shows a number, i.e. the balance reply has arrived, before
        // copies are changed.
        waitUntil(() -> text(set, R.id.tv_haveprintnum).matches("剩余张数：\\d+"));
        return set;
    }

    @Test
    public void printJobIsQuotedThenConfirmedAndTakesSheets() throws Exception {
        PrintHomeActivity home = printHome();
        SetPrintActivity set = setPrint(home, file(dir, "试卷.pdf", PDF));
        assertEquals("剩余张数：20", text(set, R.id.tv_haveprintnum));
        // One more copy makes 2 copies of the two-page file, so the quote asks for 4 sheets. No
        // sheets are taken before confirming; afterwards the balance goes from 20 to 16 and record
        // 3 is added with status 0.
        click(set, R.id.tv_jia);
        click(set, R.id.bt_queren);
        View quote = waitForPopup("本次打印文件需4张打印纸，请确认是否添加至打印任务？");
        assertEquals(20, balance());
        viewWithText(quote, "确认").performClick();
        viewWithText(waitForPopup("是否前往打印记录查看?"), "去查看").performClick();
        assertEquals(PrintRecordActivity.class.getName(), started(set));
        assertEquals(16, balance());
        assertEquals("3 试卷.pdf 0 2 4", lastRecord());
        // The settings result goes back to the print list, which then finishes.
        shadowOf(home).receiveResult(toSetPrint, shadowOf(set).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void printRecordsAreListedFilteredAndDeleted() {
        printHome().findViewById(R.id.tv_dy_recover).performClick();
        PrintRecordActivity records = (PrintRecordActivity) nextScreen();
        // The fixture has two records. The printed and unprinted tabs each show one. An unprinted
        // row has no reprint button, and deleting it removes record 2 from the backend.
        waitForRows(records, 2);
        assertEquals(Arrays.asList("英语单词表.docx", "语文期中试卷.pdf"), names(records));
        assertTrue(TestSupport.texts(rows(records).get(1)).containsAll(Arrays.asList("已打印", "2份 共4张", "2026-03-02 09:30:00")));

        click(records, R.id.ll_haveprint);
        waitUntil(() -> names(records).equals(Arrays.asList("语文期中试卷.pdf")));
        click(records, R.id.ll_noprint);
        waitUntil(() -> names(records).equals(Arrays.asList("英语单词表.docx")));
        assertEquals(View.GONE, rows(records).get(0).findViewById(R.id.tv_printagaon).getVisibility());

        rows(records).get(0).findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> rows(records).isEmpty());
        assertNull(backend.find("printRecords", "id", "2"));
        assertEquals(1, backend.list("printRecords").size());
    }

    @Test
    public void pastRecordIsPrintedAgain() {
        printHome().findViewById(R.id.tv_dy_recover).performClick();
        PrintRecordActivity records = (PrintRecordActivity) nextScreen();
        waitForRows(records, 2);
        row(records, "语文期中试卷.pdf").findViewById(R.id.tv_printagaon).performClick();
        SetAgainPrintActivity again = (SetAgainPrintActivity) nextScreen();
        // The reprint screen waits for the balance, then starts with the record's name and its 2
        // copies.
        waitUntil(() -> text(again, R.id.tv_haveprintnum).equals("剩余张数：20"));
        assertEquals("语文期中试卷.pdf", text(again, R.id.tv_filename));
        assertEquals("2", text(again, R.id.tv_num));

        // One copy fewer leaves 1 copy, 2 sheets, so the balance goes from 20 to 18 and a new
        // record 3 is added.
        click(again, R.id.tv_jian);
        click(again, R.id.bt_queren);
        viewWithText(waitForPopup("本次打印文件需2张打印纸，请确认是否添加至打印任务？"), "确认").performClick();
        waitUntil(again::isFinishing);
        assertEquals(18, balance());
        assertEquals("3 语文期中试卷.pdf 0 1 2", lastRecord());
    }

    // ---- rules and error paths ----

    @Test
    public void printListKeepsItsOrderWhenTheUserComesBack() throws Exception {
        TestSupport.logIn();
        ActivityController<PrintHomeActivity> c = Robolectric.buildActivity(PrintHomeActivity.class).setup();
        pick(c.get(), file(dir, "a.pdf", PDF), file(dir, "b.pdf", PDF));
        // Pausing and resuming keeps the picked order; the static BannerConfig.list is checked to
        // hold two entries afterwards.
        c.pause().resume();
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), names(c.get()));
        assertEquals(2, BannerConfig.list.size());
    }

    @Test
    public void aRowDraggedLessThanItsDeleteButtonSnapsShutAndFartherSnapsOpen() throws Exception {
        TestSupport.logIn();
        PrintHomeActivity home = Robolectric.buildActivity(PrintHomeActivity.class).setup().get();
        pick(home, file(dir, "a.pdf", PDF));
        View row = rows(home).get(0); // laid out again as wide as the screen, as on a phone
        int screen = app.getResources().getDisplayMetrics().widthPixels;
        row.measure(View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, screen, row.getMeasuredHeight());
        // button is the delete button's laid-out width. With 200, say, a drag of -100 snaps back
        // to scrollX 0, and a drag of -300 snaps open to exactly 200.
        int button = row.findViewById(R.id.delete).getWidth();
        drag(row, -button / 2);
        assertEquals(0, row.getScrollX());
        drag(row, -button * 3 / 2);
        assertEquals(button, row.getScrollX());
    }

    /** Drags a row sideways by {@code dx} and lets its snap run. */
    private static void drag(View row, int dx) {
        // Down at x 200 and up at 200 + dx 10 ms later; advance lets the snap animation run, and
        // computeScroll applies its final position.
        row.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
        row.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 200 + dx, 10, 0));
        TestSupport.advance(1000);
        row.computeScroll(); // what the next frame's draw does
    }

    @Test
    public void printButtonRefusesEmptyTooManyOrTooLargeLists() throws Exception {
        TestSupport.logIn();
        PrintHomeActivity home = Robolectric.buildActivity(PrintHomeActivity.class).setup().get();
        // An empty list is refused at once, and six files break the five-file limit. After all six
        // rows are deleted (always row 0), one 11 MB file is listed but refused as too large, and
        // no screen starts.
        click(home, R.id.bt_print);
        assertEquals("请添加打印文件!", ShadowToast.getTextOfLatestToast());
        File[] six = new File[6];
        for (int i = 0; i < 6; i++) six[i] = file(dir, i + ".pdf", PDF);
        pick(home, six);
        click(home, R.id.bt_print);
        assertEquals("一次最多上传5个文件!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 6; i++) rows(home).get(0).findViewById(R.id.delete).performClick();
        File big = new File(dir, "big.pdf");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength gives the file its size without writing the bytes.
            f.setLength(11 * 1024 * 1024);
        }
        pick(home, big);
        assertEquals(Arrays.asList("big.pdf"), names(home));
        click(home, R.id.bt_print);
        assertEquals("上传文件内容过大!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void onlyPrintableFilesOutsideTheAppAreTaken() throws Exception {
        TestSupport.logIn();
        // A .txt file opened from outside is not taken, and a PDF in the app's private files dir
        // is not taken by the add screen either.
        AddPrintMyappActivity shared = Robolectric.buildActivity(AddPrintMyappActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file(dir, "笔记.txt", "不能打印")))).setup().get();
        assertTrue(names(shared).isEmpty());
        click(shared, R.id.bt_print);
        assertEquals("请添加打印文件!", ShadowToast.getTextOfLatestToast());
        AddPrintFileMyActivity add = Robolectric.buildActivity(AddPrintFileMyActivity.class, new Intent(app, AddPrintFileMyActivity.class)
                .putExtra("filepath", file(app.getFilesDir(), "私有.pdf", PDF).getPath())).setup().get();
        assertTrue(names(add).isEmpty());
    }

    @Test
    public void folderBrowserShowsPrintableFilesAndStaysUnderItsRoot() throws Exception {
        file(new File(dir, "作业"), "练习.jpg", "jpg");
        file(dir, "a.pdf", PDF);
        file(dir, "空.pdf", "");
        file(dir, "b.txt", "txt");
        EnclosureFileActivity picker = Robolectric.buildActivity(EnclosureFileActivity.class,
                new Intent(app, EnclosureFileActivity.class).putExtra("root", dir.getPath())).setup().get();
        ListView lv = picker.findViewById(R.id.lv_file);
        String top = text(picker, R.id.tv_path);
        // Three rows at the root: position 0 stays at the root, and position 1 enters the
        // subfolder. The empty PDF and the .txt do not both appear.
        assertEquals(3, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals(top, text(picker, R.id.tv_path));
        lv.performItemClick(null, 1, 0);
        assertEquals(top + "/作业", text(picker, R.id.tv_path));
        // Inside the subfolder, two rows: position 0 goes back up, and the image file.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 0, 0);
        assertEquals(top, text(picker, R.id.tv_path));
        click(picker, R.id.button2);
        // button2 with nothing ticked finishes with RESULT_CANCELED.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void folderBrowserOpensAFolderItCannotListAsEmpty() throws Exception {
        dir.mkdirs(); // a link to a folder moved away lists as null, like a folder the app may not read
        Files.createSymbolicLink(new File(dir, "旧资料").toPath(), new File(dir, "已移走").toPath());
        EnclosureFileActivity picker = Robolectric.buildActivity(EnclosureFileActivity.class,
                new Intent(app, EnclosureFileActivity.class).putExtra("root", dir.getPath())).setup().get();
        ListView lv = picker.findViewById(R.id.lv_file);
        // Two rows: the up entry and the link. Entering the unlistable link leaves just the up
        // entry instead of failing.
        assertEquals(2, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 0);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void fileScreensListNoLocalFilesWhenTheAppFolderCannotBeListed() throws Exception {
        TestSupport.logIn();
        file(Environment.getExternalStorageDirectory(), "小龙上学", "不是文件夹"); // exists, lists as null
        assertTrue(names(Robolectric.buildActivity(LocationFileActivity.class).setup().get()).isEmpty());
        DownloadFileActivity downloads = Robolectric.buildActivity(DownloadFileActivity.class).setup().get();
        // The downloads screen still lists both school files from the backend.
        waitForRows(downloads, 2);
    }

    @Test
    public void printWithoutFilesSendsNothingAndAShortBalanceLeadsToRecharge() throws Exception {
        SetPrintActivity set = setPrint(printHome(), file(dir, "试卷.pdf", PDF));
        // Minus stops at 1 copy. Ten plus taps give 11 copies of the two-page file, 22 sheets
        // against 20, so the popup offers recharge.
        click(set, R.id.tv_jian);
        assertEquals("1", text(set, R.id.tv_num));
        for (int i = 0; i < 10; i++) click(set, R.id.tv_jia);
        click(set, R.id.bt_queren);
        viewWithText(waitForPopup("剩余打印张数不足（需22张，剩余20张），请先充值"), "去充值").performClick();
        assertEquals(RedeemActivity.class.getName(), started(set));
        // After the only file is deleted, confirming is refused with the no-files toast.
        rows(set).get(0).findViewById(R.id.delete).performClick();
        click(set, R.id.bt_queren);
        assertEquals("无打印文件!", ShadowToast.getTextOfLatestToast());

        // A reprint started with paperNum 10 plus one copy also needs 22 sheets. Neither refusal
        // takes sheets or adds records.
        SetAgainPrintActivity again = Robolectric.buildActivity(SetAgainPrintActivity.class, new Intent(app, SetAgainPrintActivity.class)
                .putExtra("id", 1).putExtra("paperNum", 10).putExtra("fileName", "语文期中试卷.pdf")).setup().get();
        click(again, R.id.tv_jia);
        click(again, R.id.bt_queren);
        viewWithText(waitForPopup("剩余打印张数不足（需22张，剩余20张），请先充值"), "去充值").performClick();
        assertEquals(RedeemActivity.class.getName(), started(again));
        assertEquals(20, balance());
        assertEquals(2, backend.list("printRecords").size());
    }

    @Test
    public void deletingARecordTheServerNoLongerHasShowsItsRefusal() {
        TestSupport.logIn();
        PrintRecordActivity records = Robolectric.buildActivity(PrintRecordActivity.class).setup().get();
        waitForRows(records, 2);
        // The record is removed while holding backend.data's monitor, so the change does not
        // interleave with other code synchronizing on that object.
        synchronized (backend.data) {
            backend.list("printRecords").remove(backend.find("printRecords", "id", "2"));
        }
        // The screen still shows the removed record. Deleting it brings the server's not-found
        // refusal as a toast, and the other record stays.
        row(records, "英语单词表.docx").findViewById(R.id.tv_delete).performClick();
        waitUntil(() -> "打印记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.list("printRecords").size());
    }
}
