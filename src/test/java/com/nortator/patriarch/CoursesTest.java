/*
 * Drives the logged-in app under Robolectric against an in-memory backend, covering the daily
 * sign-in calendar and its paper reward, the QR scanner fed by gallery pictures and synthetic
 * camera frames, the face-photo flow, mini-course playback reached by deep link, and the weekly
 * report list with its filters and printing. Tests seed or edit the backend's JSON lists before
 * opening a screen, then poll views, toasts or backend state with waitUntil. Helpers draw QR codes
 * with ZXing, lay RecyclerViews out off-screen so rows get view holders, and find popup content
 * through the application shadow. setUp grants the camera permission before any screen opens, and
 * settle runs after every test.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.text;
import static com.nortator.patriarch.TestSupport.advance;
import static com.nortator.patriarch.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.SplashActivity;
import com.nortator.patriarch.controller.activity.home.SetErrorbookPrintActivity;
import com.nortator.patriarch.controller.activity.personal.FaceCollectActivity;
import com.nortator.patriarch.controller.activity.personal.FaceConfirmActivity;
import com.nortator.patriarch.controller.activity.personal.FaceOneMsgActivity;
import com.nortator.patriarch.controller.activity.personal.FaceResultActivity;
import com.nortator.patriarch.controller.activity.personal.QRCodeActivity;
import com.nortator.patriarch.controller.activity.personal.QianDaoActivity;
import com.nortator.patriarch.controller.activity.personal.TeacherClassRecordActivity;
import com.nortator.patriarch.controller.activity.personal.VideoPlayActivity;
import com.nortator.patriarch.controller.activity.personal.WeeklyActivity;
import com.nortator.patriarch.controller.fragment.WeeklyFragment;
import com.nortator.patriarch.model.bean.WeeklyBean;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.LandLayoutVideo;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Sign-in, the QR scanner, the face photo, mini-courses and weekly practice reports. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursesTest {

    /**
     * Toast text the scanner shows when it rejects a code; three tests wait on it, whether the
     * picture has no code, a foreign URL or a course link without an id.
     */
    private static final String WRONG_CODE = "扫描失败，请扫描小龙上学的二维码。";

    /**
     * Fresh for each test from TestSupport.backend(); tests change its lists in place, so seeding
     * has to happen before the screen that fetches the data is opened.
     */
    private Backend backend;
    private Application app;
    /**
     * Null until a helper first needs the main screen; me(), deepLink() and one test then log in
     * at most once per test and reuse it.
     */
    private MyFragmentActivity main;

    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the QR scanner and face capture screens find the camera permission
        // already held when they open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private View me() {
        // Logs in only on first use; later calls switch tabs on the same main screen.
        if (main == null) main = TestSupport.logIn();
        main.tabhost.setCurrentTabByTag("我的");
        // Idling the main looper lets the tab switch commit its fragment transaction; without it
        // findFragmentByTag could return null or a fragment with no view yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
    }

    private <T extends Activity> T open(int entry, Class<T> type) {
        // Clicks an entry on the 我的 tab, then returns the screen it started, cast to the expected
        // class.
        me().findViewById(entry).performClick();
        return next(type);
    }

    private static <T extends Activity> T next(Class<T> type) {
        // The cast throws ClassCastException when a different screen than expected was started,
        // which fails the test at the point of navigation.
        return type.cast(TestSupport.nextScreen());
    }

    private static void waitToast(String text) {
        // Matches the most recent toast only, so a toast with the same text left over from an
        // earlier step also passes; tests reset ShadowToast when they need a new one.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static View row(RecyclerView list, int position) {
        // Two passes of measure, layout and scroll: the first pass only requests the scroll, the
        // second lays out the requested row so findViewHolderForAdapterPosition finds a holder.
        // The exact 1080x4000 spec gives the list a fixed viewport regardless of the window; a
        // position that still has no holder ends in a NullPointerException.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            list.scrollToPosition(position);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view showing {@code text} in the popup laid over the screen, once one shows. */
    private View popup(String text) {
        // Waits for a showing popup, because before the screen opens one the latest popup is null,
        // or it may be an earlier one already dismissed.
        waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        return TestSupport.viewWithText(shadowOf(app).getLatestPopupWindow().getContentView(), text);
    }

    private List<String> days() {
        List<String> out = new ArrayList<>();
        // Each sign-in record stores its day as an ISO yyyy-MM-dd string, so callers compare with
        // LocalDate.toString().
        for (JsonElement e : backend.list("signIns")) out.add(e.getAsJsonObject().get("day").getAsString());
        return out;
    }

    private void signed(LocalDate... days) {
        // Both lists are replaced, so afterwards only the given days are signed in for student 11
        // and no reward has been claimed.
        backend.data.add("signIns", new JsonArray());
        backend.data.add("signClaims", new JsonArray());
        for (LocalDate day : days) {
            JsonObject sign = new JsonObject();
            sign.addProperty("studentId", 11);
            sign.addProperty("day", day.toString());
            backend.list("signIns").add(sign);
        }
    }

    private int paper() {
        // Read again from the backend on every call, so tests can compare the count before and
        // after a claim or a print.
        return backend.find("students", "id", "11").get("printNum").getAsInt();
    }

    private static boolean marked(Activity a, LocalDate day) {
        // Calendar cells are tagged with Joda LocalDate values, so the java.time date is converted
        // through its ISO string. A day counts as marked only when its cell exists, its text is
        // white and it has a background; a day outside the month on show has no cell and yields
        // false.
        View cell = a.findViewById(R.id.calendar).findViewWithTag(org.joda.time.LocalDate.parse(day.toString()));
        return cell != null && ((TextView) cell).getCurrentTextColor() == Color.WHITE && cell.getBackground() != null;
    }

    private static BitMatrix code(String text) throws Exception {
        // 240x240 matches both the camera preview size set in camera() and the bitmap drawn in
        // picture().
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
    }

    /** An NV21 camera frame, 240x240, showing {@code text} as a QR code. */
    private static byte[] frame(String text) throws Exception {
        BitMatrix m = code(text);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution:
        // 240*240 = 57600 luma bytes plus 28800 chroma bytes, 86400 in all.
        byte[] f = new byte[240 * 240 * 3 / 2];
        // 128 is neutral chroma, so the frame is pure grey-scale; only the luma plane is
        // overwritten below.
        Arrays.fill(f, (byte) 128);
        // i % 240 is the column and i / 240 the row, e.g. i = 241 gives x = 1, y = 1; dark modules
        // get luma 0, light ones 255.
        for (int i = 0; i < 240 * 240; i++) f[i] = m.get(i % 240, i / 240) ? 0 : (byte) 255;
        return f;
    }

    private Uri picture(String text) throws Exception {
        // A null text leaves m null, so every pixel is white and the picture carries no code at
        // all.
        BitMatrix m = text == null ? null : code(text);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 240 * 240; i++) b.setPixel(i % 240, i / 240, m != null && m.get(i % 240, i / 240) ? Color.BLACK : Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        // nanoTime makes each URI distinct, so a second picture registered in the same test does
        // not clash with the first.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // The content resolver hands back this PNG stream when the screen opens the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    private static void pick(QRCodeActivity qr, Uri picture) {
        qr.findViewById(R.id.tv_change).performClick();
        // Checks that the tap asks for a gallery pick, then answers that request with the picture
        // as if the user had chosen it.
        Intent pick = shadowOf(qr).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static void camera(QRCodeActivity qr, String text) throws Exception {
        Camera camera = Camera.open();
        // The preview size is set to 240x240 so the camera's parameters match the frame handed
        // over below.
        Camera.Parameters p = camera.getParameters();
        p.setPreviewSize(240, 240);
        camera.setParameters(p);
        ((Camera.PreviewCallback) qr.findViewById(R.id.zxingview)).onPreviewFrame(frame(text), camera);
        camera.release();
    }

    private VideoPlayActivity deepLink(String id) {
        if (main == null) main = TestSupport.logIn();
        // Stored before the splash screen is built, so the splash reads this value when it starts.
        SPUtils.put(app, "isFirst", 1);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("vschoolparent://course?miniCourseId=" + id));
        // The splash is started with a VIEW intent carrying the course URI; each poll moves the
        // clock 200 ms until the splash finishes, after which the next started screen must be the
        // player.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
        waitUntil(() -> {
            advance(200);
            return splash.isFinishing();
        });
        return next(VideoPlayActivity.class);
    }

    private static RecyclerView related(Activity v) {
        // EasyRecyclerView wraps a plain RecyclerView, which the row helpers need for layout and
        // view holders.
        return ((EasyRecyclerView) v.findViewById(R.id.rv_class)).getRecyclerView();
    }

    private static String relatedName(VideoPlayActivity v, int row) {
        // Adapter position 0 holds the header (its tv_header_hot is clicked in one test), so
        // related course n sits at position n + 1.
        return ((TextView) row(related(v), row + 1).findViewById(R.id.tv_name)).getText().toString();
    }

    /** Plays past 2.5 s, with the subtitle line under the picture shown. */
    private static String play(VideoPlayActivity v) {
        // Registers a 600000 ms media entry with no preparation delay for the course's video URL,
        // so the shadow media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://files.example/video/101.mp4"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        v.findViewById(R.id.start).performClick();
        TextView subtitle = v.findViewById(R.id.player).findViewById(R.id.land_st_zimu);
        // Each poll moves the clock 300 ms; playback is stopped being checked only once a subtitle
        // line shows and the position has reached 2.5 s.
        waitUntil(() -> {
            advance(300);
            return subtitle.getText().length() > 0 && GSYVideoManager.instance().getCurrentPosition() >= 2500;
        });
        return subtitle.getText().toString();
    }

    private JsonObject watched(String courseId) {
        return backend.find("watchRecords", "miniCourseId", courseId);
    }

    private static RecyclerView rows(WeeklyFragment page) {
        return ((EasyRecyclerView) page.getView().findViewById(R.id.rv_weekly)).getRecyclerView();
    }

    private static List<String> ids(WeeklyFragment page) {
        List<String> out = new ArrayList<>();
        // The adapter's data list holds the reports in their shown order, so ids() gives the list
        // order as the user sees it.
        for (WeeklyBean b : ((RecyclerArrayAdapter<WeeklyBean>) rows(page).getAdapter()).getAllData()) out.add(b.getId());
        return out;
    }

    /** Waits for the subject tabs and turns to {@code subject}. */
    private WeeklyFragment weekly(WeeklyActivity w, String subject, String code, int tabs) {
        // tabs is the number of subject tabs expected; the page is then picked by the subject code
        // shown in its tv_tt, not by index, because the pager keeps several pages alive at once.
        // If no tab matches, the current page stays and the search ends in the AssertionError
        // below.
        TabLayout tabLayout = w.findViewById(R.id.tab_layout);
        waitUntil(() -> tabLayout.getTabCount() == tabs);
        for (int i = 0; i < tabs; i++) {
            if (subject.equals(tabLayout.getTabAt(i).getText().toString())) {
                ((ViewPager) w.findViewById(R.id.vp_weekly)).setCurrentItem(i);
            }
        }
        // Idling lets the pager create the selected page before the fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : w.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeeklyFragment && code.equals(((TextView) f.getView().findViewById(R.id.tv_tt)).getText().toString())) {
                return (WeeklyFragment) f;
            }
        }
        throw new AssertionError("no page for " + code);
    }

    private void filter(WeeklyActivity w, int filter, int item) {
        w.findViewById(filter).performClick();
        // The filter opens a popup whose rv_subj list holds the options; item is the adapter
        // position of the option to tap.
        RecyclerView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_subj);
        row(list, item).performClick();
    }

    private static RecyclerView recycler(View v) {
        // Depth-first search returning the first RecyclerView found, or null when there is none;
        // used for a dialog whose list is found by type.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private JsonObject report(String id) {
        return backend.find("weeklyReports", "id", id);
    }


    @Test
    public void signInMarksTheCalendarMonthByMonthAndClaimsTheRewardReached() {
        // Seeds yesterday, the day before and the 15th of last month; opening the screen signs in
        // today, making a streak of 3 and 4 sign-ins in total.
        LocalDate today = LocalDate.now();
        LocalDate lastMonth = today.minusMonths(1).withDayOfMonth(15);
        signed(today.minusDays(1), today.minusDays(2), lastMonth);
        int paper = paper();
        // The first seven characters of an ISO date are its yyyy-MM month, which the month header
        // shows.
        String month = today.toString().substring(0, 7), previous = lastMonth.toString().substring(0, 7);
        List<LocalDate> all = Arrays.asList(today, today.minusDays(1), today.minusDays(2), lastMonth);
        // Counted rather than fixed because early in a month yesterday or the day before fall in
        // the previous month: on the 2nd, the day before yesterday belongs to last month, so
        // thisMonth is 2 and the previous month shows 4 - 2 = 2.
        long thisMonth = all.stream().filter(d -> d.toString().startsWith(month)).count();

        QianDaoActivity q = open(R.id.iv_sing, QianDaoActivity.class);
        // A streak of 3 can only appear once today's sign-in has been recorded on top of the two
        // seeded days.
        waitUntil(() -> "3".equals(text(q, R.id.tv_contiounsqiandao)));
        assertTrue(days().contains(today.toString()));
        assertEquals("4", text(q, R.id.tv_allqindao));
        assertEquals(String.valueOf(thisMonth), text(q, R.id.tv_monthqiandao));
        assertTrue(marked(q, today));
        assertEquals("可领2张", text(q, R.id.tv_monthcanhave));

        q.findViewById(R.id.iv_leftmonth).performClick();
        assertEquals(previous, text(q, R.id.tv_showmonth));
        waitUntil(() -> marked(q, lastMonth));
        assertEquals(String.valueOf(4 - thisMonth), text(q, R.id.tv_monthqiandao));
        q.findViewById(R.id.iv_rigthmonth).performClick();
        waitUntil(() -> month.equals(text(q, R.id.tv_showmonth)) && marked(q, today));

        assertTrue(q.findViewById(R.id.bt_lingqu).isEnabled());
        // Claiming the reward shown as available moves 2 sheets to the student, disables the
        // button and sets the available count to 0.
        q.findViewById(R.id.bt_lingqu).performClick();
        waitToast("领取成功!");
        waitUntil(() -> "本月已领2张".equals(text(q, R.id.tv_monthhave)));
        assertEquals("可领0张", text(q, R.id.tv_monthcanhave));
        assertFalse(q.findViewById(R.id.bt_lingqu).isEnabled());
        assertEquals(paper + 2, paper());
    }

    @Test
    public void signInHappensOnceAndOnlyForThisMonthAndAClaimTakenMeanwhileIsRefused() {
        LocalDate today = LocalDate.now();
        signed(today.minusDays(1), today.minusDays(2));
        QianDaoActivity q = open(R.id.iv_sing, QianDaoActivity.class);
        waitUntil(() -> "3".equals(text(q, R.id.tv_contiounsqiandao)));
        // Seeded days outside the current month, usually 0; comparing months only is enough since
        // both days are at most two days back.
        String before = String.valueOf(Arrays.asList(today.minusDays(1), today.minusDays(2)).stream()
                .filter(d -> d.getMonthValue() != today.getMonthValue()).count());
        q.findViewById(R.id.iv_leftmonth).performClick();
        // Waiting on this count proves the previous month's data arrived before going forward
        // again.
        waitUntil(() -> before.equals(text(q, R.id.tv_monthqiandao)));
        q.findViewById(R.id.iv_rigthmonth).performClick();
        waitUntil(() -> marked(q, today));
        // Two seeded days plus today's single sign-in.
        assertEquals(3, days().size());

        // The reward is claimed on another phone before this one taps.
        JsonObject claim = backend.list("signRewards").get(0).getAsJsonObject().deepCopy();
        claim.addProperty("studentId", 11);
        claim.addProperty("month", today.toString().substring(0, 7));
        backend.list("signClaims").add(claim);
        int paper = paper();
        q.findViewById(R.id.bt_lingqu).performClick();
        waitToast("暂无可领取的奖励");
        assertEquals(paper, paper());

        q.finish();
        QianDaoActivity again = open(R.id.iv_sing, QianDaoActivity.class);
        // Reopening must show the claim made elsewhere, add no second sign-in for today and leave
        // the button disabled.
        waitUntil(() -> "本月已领2张".equals(text(again, R.id.tv_monthhave)));
        // Half a second gives a repeat sign-in time to happen before the count is checked.
        advance(500);
        assertEquals(3, days().size());
        assertNotEquals("今天已签到", ShadowToast.getTextOfLatestToast());
        assertFalse(again.findViewById(R.id.bt_lingqu).isEnabled());
    }


    @Test
    public void aCourseCodeFromTheGalleryOrTheCameraOpensThatCourse() throws Exception {
        // The same course link is read once from a gallery picture and once from a live camera
        // frame; each finishes the scanner and opens the player for its id.
        QRCodeActivity qr = open(R.id.ll_sys, QRCodeActivity.class);
        pick(qr, picture("vschoolparent://course?miniCourseId=102"));
        waitUntil(qr::isFinishing);
        assertEquals("102", next(VideoPlayActivity.class).getIntent().getStringExtra("id"));

        QRCodeActivity scanner = open(R.id.ll_sys, QRCodeActivity.class);
        camera(scanner, "vschoolparent://course?miniCourseId=101");
        waitUntil(scanner::isFinishing);
        VideoPlayActivity v = next(VideoPlayActivity.class);
        waitUntil(() -> "认识分数".equals(text(v, R.id.tv_title)));
    }

    @Test
    public void aPictureWithoutACodeOrAnotherCodeSaysSoAndScanningGoesOn() throws Exception {
        QRCodeActivity qr = open(R.id.ll_sys, QRCodeActivity.class);
        // A picture with no code, then a link that is not a course link, each leave the scanner
        // open; a valid course code afterwards still opens its course.
        pick(qr, picture(null));
        waitToast(WRONG_CODE);
        assertFalse(qr.isFinishing());

        // Reset so the second wait cannot be satisfied by the toast from the first rejection.
        ShadowToast.reset();
        camera(qr, "https://www.school.example/about");
        waitToast(WRONG_CODE);
        assertFalse(qr.isFinishing());

        camera(qr, "vschoolparent://course?miniCourseId=103");
        waitUntil(qr::isFinishing);
        assertEquals("103", next(VideoPlayActivity.class).getIntent().getStringExtra("id"));
    }


    @Test
    public void aCourseCodeWithoutAnIdSaysSoAndScanningGoesOn() throws Exception {
        QRCodeActivity qr = open(R.id.ll_sys, QRCodeActivity.class);
        // A course link with the id in the path and one with an empty miniCourseId value are both
        // rejected.
        camera(qr, "vschoolparent://course/miniCourseId");
        waitToast(WRONG_CODE);
        ShadowToast.reset();
        camera(qr, "vschoolparent://course?miniCourseId=");
        waitToast(WRONG_CODE);
        assertFalse(qr.isFinishing());
    }

    @Test
    public void facePhotoPicksAStudentTakesConfirmsAndShowsTheResult() throws Exception {
        FaceOneMsgActivity intro = open(R.id.ll_zpcj, FaceOneMsgActivity.class);
        final ListView[] list = new ListView[1];
        // The student list may be empty until the students load, so each poll opens the popup and
        // dismisses it again while it is empty.
        waitUntil(() -> {
            intro.findViewById(R.id.iv_jt).performClick();
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            list[0] = p.getContentView().findViewById(R.id.pop_list);
            if (list[0].getAdapter().getCount() > 0) return true;
            p.dismiss();
            return false;
        });
        assertEquals(2, list[0].getAdapter().getCount());
        // Position 1 is the second of the two rows; the names shown on the screen below must
        // follow that pick.
        assertEquals("[王小红]", TestSupport.texts(list[0].getAdapter().getView(1, null, list[0])).toString());
        shadowOf(list[0]).performItemClick(1);
        assertEquals("王小红", text(intro, R.id.tv_face_name));
        assertEquals("示例小学", text(intro, R.id.tv_school));
        assertEquals("一年级一班", text(intro, R.id.tv_class));

        intro.findViewById(R.id.tv_take_photo).performClick();
        FaceCollectActivity collect = next(FaceCollectActivity.class);
        collect.findViewById(R.id.tv_take_photo).performClick();
        // Moves the clock 3.1 s after the capture tap; the wait below then needs the capture
        // screen to finish on its own.
        advance(3100);
        waitUntil(collect::isFinishing);
        FaceConfirmActivity confirm = next(FaceConfirmActivity.class);
        Uri photo = Uri.parse(confirm.getIntent().getStringExtra("Uri"));
        // The photo URI passed on must decode as a bitmap; the URI string is the failure message.
        assertNotNull(photo.toString(), BitmapFactory.decodeStream(app.getContentResolver().openInputStream(photo)));

        confirm.findViewById(R.id.tv_confirm_photo).performClick();
        assertTrue(confirm.isFinishing());
        FaceResultActivity result = next(FaceResultActivity.class);
        assertEquals("同步成功", text(result, R.id.tv_type));
    }


    @Test
    public void aDeepLinkedCourseShowsDetailsRelatedCoursesSubtitlesAndReportsTheWatch() {
        // Opening course 101 by deep link shows its details, then tapping the header's hot toggle
        // reorders the related list so the second course comes first.
        VideoPlayActivity v = deepLink("101");
        waitUntil(() -> "认识分数".equals(text(v, R.id.tv_title)) && related(v).getAdapter().getItemCount() > 2);
        List<String> shown = TestSupport.texts(v.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("讲师：李老师", "来源：示例小学", "25人已学习")));
        assertEquals("同分母分数加法", relatedName(v, 0));
        assertEquals("分数的大小比较", relatedName(v, 1));
        row(related(v), 0).findViewById(R.id.tv_header_hot).performClick();
        waitUntil(() -> "分数的大小比较".equals(relatedName(v, 0)));

        String line = play(v);
        int at = GSYVideoManager.instance().getCurrentPosition();
        // The expected subtitle follows the playback position: below 2000 ms the first line, below
        // 5000 ms the second, otherwise the third; play() stops at 2500 ms or later, so at = 2700
        // expects the second line.
        assertEquals(at < 2000 ? "同学们好" : at < 5000 ? "今天我们来认识分数" : "把一个蛋糕平均分成两份", line);
        v.onBackPressed();
        waitUntil(v::isFinishing);
        JsonObject record = watched("101");
        assertNotNull(record);
        // progressBarTime is in whole seconds, allowed to differ by 1 from the position, e.g. 2700
        // ms against 2.
        assertEquals(at / 1000, record.get("progressBarTime").getAsInt(), 1);
        assertEquals(0, record.get("learnCompleted").getAsInt());
        // One more learner than the 25 shown in the details before this watch.
        assertEquals(26, backend.find("miniCourses", "id", "101").get("learnedCount").getAsInt());

        TeacherClassRecordActivity history = open(R.id.ll_msk, TeacherClassRecordActivity.class);
        RecyclerView rows = ((EasyRecyclerView) history.findViewById(R.id.easy_recycler_view)).getRecyclerView();
        // The watch history lists this course first, and tapping it opens course 101 again.
        waitUntil(() -> rows.getAdapter().getItemCount() >= 2);
        View first = row(rows, 0);
        assertTrue(TestSupport.texts(first).contains("认识分数"));
        first.performClick();
        assertEquals("101", next(VideoPlayActivity.class).getIntent().getStringExtra("id"));
    }

    @Test
    public void aMissingCourseSaysSoUnplayedLeavesNoRecordAndARelatedPickReportsTheWatch() {
        // An unknown id shows a toast, back simply finishes, and the single seeded watch record
        // stays the only one.
        VideoPlayActivity gone = deepLink("999");
        waitToast("课程不存在");
        gone.onBackPressed();
        assertTrue(gone.isFinishing());
        assertEquals(1, backend.list("watchRecords").size());

        VideoPlayActivity v = deepLink("101");
        waitUntil(() -> related(v).getAdapter().getItemCount() > 2);
        play(v);
        // Position 1 is the first related course after the header; leaving for it still records
        // the watch of 101.
        row(related(v), 1).performClick();
        waitUntil(v::isFinishing);
        assertEquals("103", next(VideoPlayActivity.class).getIntent().getStringExtra("id"));
        assertNotNull(watched("101"));
    }


    @Test
    public void detailsArrivingBeforeTheListIsDrawnStillFillItsHeader() {
        if (main == null) main = TestSupport.logIn();
        Intent open = new Intent(app, VideoPlayActivity.class).putExtra("id", "101");
        // Created, started and resumed but not yet visible, so the details arrive before the
        // related list is drawn; the header must still show them once visible() runs.
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class, open).create().start().resume();
        VideoPlayActivity v = screen.get();
        waitUntil(() -> "认识分数".equals(text(v, R.id.tv_title)));
        screen.visible();
        waitUntil(() -> TestSupport.texts(v.getWindow().getDecorView()).contains("讲师：李老师"));
    }

    @Test
    public void fullscreenWithoutTheDetailsEntersAndBackLeavesIt() {
        // With no course loaded, tapping fullscreen still enters fullscreen, so the first back
        // only leaves it and the screen stays open.
        VideoPlayActivity gone = deepLink("999");
        waitToast("课程不存在");
        ((LandLayoutVideo) gone.findViewById(R.id.player)).getFullscreenButton().performClick();
        gone.onBackPressed();
        assertFalse(gone.isFinishing());
    }

    @Test
    public void weeklyReportsFilterOpenAndPrintSeveral() {
        // Math has three reports; filter option 1 leaves 701 and 703, and tapping position 1 opens
        // 703 with the subject as title.
        WeeklyActivity w = open(R.id.ll_xqzb, WeeklyActivity.class);
        WeeklyFragment math = weekly(w, "数学", "SUBJECT02", 3);
        waitUntil(() -> ids(math).equals(Arrays.asList("701", "702", "703")));

        filter(w, R.id.ll_type, 1);
        assertEquals("未打印", text(w, R.id.tv_type));
        waitUntil(() -> ids(math).equals(Arrays.asList("701", "703")));
        RecyclerView rows = rows(math);
        row(rows, 1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.getStringExtra("url").contains("reportId=703"));
        assertEquals("数学", open.getStringExtra("title"));

        // Switches to print mode; checking both rows shows the count, and printing passes the ids
        // joined by commas in list order.
        w.findViewById(R.id.iv_dy).performClick();
        row(rows, 0).findViewById(R.id.item_check).performClick();
        row(rows, 1).findViewById(R.id.item_check).performClick();
        assertEquals("已选中：2份报告", w.tv_num.getText().toString());
        w.findViewById(R.id.tv_dy).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        SetErrorbookPrintActivity print = next(SetErrorbookPrintActivity.class);
        assertEquals("701,703", print.getIntent().getStringExtra("weekReocrdIds"));
        int paper = paper();
        print.findViewById(R.id.bt_queren).performClick();
        // Confirming the popup marks both reports printed and takes 4 sheets, the number the popup
        // states.
        popup("本次打印文件需4张打印纸，请确认是否添加至打印任务？");
        popup("确认").performClick();
        waitUntil(() -> report("701").get("printStatus").getAsInt() == 1);
        assertEquals(1, report("703").get("printStatus").getAsInt());
        assertEquals(paper - 4, paper());
    }

    /** Seeds {@code count} more Chinese reports, one every 4 hours back from now. */
    private void moreChineseReports(int count) {
        for (int i = 0; i < count; i++) {
            // Each copy of report 704 gets id 800 + i and a creation time i * 4 hours back, e.g. i
            // = 6 is 24 hours earlier; the 55 copies span 216 hours.
            JsonObject r = report("704").deepCopy();
            r.addProperty("id", String.valueOf(800 + i));
            r.addProperty("createTime", String.valueOf(System.currentTimeMillis() - i * 4 * 3600000L));
            backend.list("weeklyReports").add(r);
        }
    }

    /** Scrolls to the load-more row until the 56 Chinese reports are all in. */
    private static void allPages(WeeklyFragment chinese) {
        // The first page holds 50 reports; position 50 is the load-more row, and bringing it into
        // view loads the remaining 6.
        waitUntil(() -> ids(chinese).size() == 50);
        row(rows(chinese), 50);
        waitUntil(() -> ids(chinese).size() == 56);
    }

    @Test
    public void checkboxesShowOnEveryPageAndARefetchedReportLeftInTheCartIsUnchecked() {
        // Checks row 10 in print mode, refetches through filter option 0, then unchecks that
        // report inside the cart popup opened from tv_num; the refetched list must not show it
        // checked.
        moreChineseReports(55);
        WeeklyActivity w = open(R.id.ll_xqzb, WeeklyActivity.class);
        WeeklyFragment chinese = weekly(w, "语文", "SUBJECT01", 3);
        RecyclerView rows = rows(chinese);
        allPages(chinese);
        w.findViewById(R.id.iv_dy).performClick();
        assertTrue("page 1's checkbox shows", TestSupport.shown(row(rows, 10), R.id.item_check));

        row(rows, 10).findViewById(R.id.item_check).performClick();
        String id = ids(chinese).get(10);
        filter(w, R.id.ll_create_time, 0);
        allPages(chinese);
        w.tv_num.performClick();
        row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_shopping), 0).findViewById(R.id.item_check).performClick();
        for (WeeklyBean b : ((RecyclerArrayAdapter<WeeklyBean>) rows.getAdapter()).getAllData()) {
            assertFalse(b.getId().equals(id) && b.isCheck());
        }
    }

    /** Opens the custom range picker under 生成时间. */
    private static void customRange(WeeklyActivity w) {
        w.findViewById(R.id.ll_create_time).performClick();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_subj);
        // Position 4 in the creation-time options opens the custom range picker.
        row(list, 4).performClick();
    }

    @Test
    public void aCustomRangeEndingBeforeItStartsIsNotApplied() {
        WeeklyActivity w = open(R.id.ll_xqzb, WeeklyActivity.class);
        WeeklyFragment math = weekly(w, "数学", "SUBJECT02", 3);
        waitUntil(() -> ids(math).size() == 3);
        customRange(w);
        w.findViewById(R.id.rb_end_time).performClick();
        NumberPicker year = (NumberPicker) ((ViewGroup) w.findViewById(R.id.timepicker)).getChildAt(0);
        // Sets the year of the end date to 2020 through the picker's internal setter with
        // notification on, so listeners fire as if the user had scrolled it.
        ReflectionHelpers.callInstanceMethod(year, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, Arrays.asList(year.getDisplayedValues()).indexOf("2020年")),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        w.findViewById(R.id.tv_finish).performClick();
        assertEquals("结束日期应大于开始日期", ShadowToast.getTextOfLatestToast());
        // After settling, the rejected range must have left the math list unfiltered.
        TestSupport.settle();
        assertEquals(Arrays.asList("701", "702", "703"), ids(math));
    }

    @Test
    public void customRangeReopenedAfterCancelAppliesTheDatesItShows() {
        WeeklyActivity w = open(R.id.ll_xqzb, WeeklyActivity.class);
        weekly(w, "数学", "SUBJECT02", 3);
        customRange(w);
        // Cancelling and reopening must not leave the picker showing dates other than the ones
        // applied on finish, joined by 至.
        w.findViewById(R.id.tv_cancel).performClick();
        customRange(w);
        String start = text(w, R.id.rb_start_time), end = text(w, R.id.rb_end_time);
        w.findViewById(R.id.tv_finish).performClick();
        assertEquals(start + "至" + end, text(w, R.id.tv_create_time));
    }

    @Test
    public void laterPagesPrintedReportsDateRangeAndPeriodEachBehave() {
        long now = System.currentTimeMillis();
        // 701 is made one day old and 702 ten days old, so the near-seven-days filter later keeps
        // 701 and drops 702.
        report("701").addProperty("createTime", String.valueOf(now - 86400000L));
        report("702").addProperty("createTime", String.valueOf(now - 10 * 86400000L));
        moreChineseReports(55);
        WeeklyActivity w = open(R.id.ll_xqzb, WeeklyActivity.class);
        WeeklyFragment chinese = weekly(w, "语文", "SUBJECT01", 3);
        RecyclerView rows = rows(chinese);
        allPages(chinese);
        w.findViewById(R.id.iv_dy).performClick();
        row(rows, 10).findViewById(R.id.item_check).performClick();
        // The report checked on the Chinese page is the first entry in cList.
        assertEquals(ids(chinese).get(10), w.cList.get(0).getId());
        w.onBackPressed();

        WeeklyFragment math = weekly(w, "数学", "SUBJECT02", 3);
        waitUntil(() -> ids(math).size() == 3);
        w.findViewById(R.id.iv_dy).performClick();
        row(rows(math), 1).findViewById(R.id.item_check).performClick();
        w.findViewById(R.id.tv_dy).performClick();
        // Picking report 702 brings up a warning popup before any screen starts; confirming then
        // prints only 702.
        popup("所选报告中有已打印过的报告，是否继续打印？");
        assertNull(shadowOf(app).peekNextStartedActivity());
        popup("确定").performClick();
        assertEquals("702", next(SetErrorbookPrintActivity.class).getIntent().getStringExtra("weekReocrdIds"));
        w.onBackPressed();

        filter(w, R.id.ll_create_time, 1);
        assertEquals("近七天", text(w, R.id.tv_create_time));
        waitUntil(() -> ids(math).equals(Arrays.asList("701")));
        waitUntil(() -> ids(chinese).size() > 1 && ids(chinese).size() < 50);
        // With one page of results the adapter holds exactly the reports, so no load-more row
        // follows them.
        assertEquals("one page now: no footer asking for another", ids(chinese).size(), rows(chinese).getAdapter().getItemCount());

        w.findViewById(R.id.tv_change).performClick();
        // Picking position 1 in the level dialog switches the level, giving four subject tabs
        // whose physics page lists nothing.
        row(recycler(ShadowDialog.getLatestDialog().getWindow().getDecorView()), 1).performClick();
        assertEquals("初中", text(w, R.id.tv_change));
        WeeklyFragment physics = weekly(w, "物理", "SUBJECT04", 4);
        waitUntil(() -> physics.getView().findViewById(R.id.rv_weekly) != null && ids(physics).isEmpty());
    }
}
