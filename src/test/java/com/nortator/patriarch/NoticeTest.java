/*
 * Robolectric tests of the school-notice tab, notice details and attachments, and the system
 * notices reached from the 我的 tab, run against a backend whose lists the tests change directly.
 * Each test signs in through the login screen and builds the main screen from the intent that
 * login starts. It keeps the ActivityController so the main screen can be paused while a detail
 * screen runs and resumed afterwards to update. List helpers wait until an adapter holds an exact
 * row count, then lay the list out tall enough for every row to have a view holder, and read
 * unread dots and done marks from those rows. Backend lists are changed while holding
 * backend.data, the lock repliesIn uses to hold the backend's answers back.
 */
package com.nortator.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.controller.activity.inform.InformationDetailActivity;
import com.nortator.patriarch.controller.activity.personal.SystemDetailActivity;
import com.nortator.patriarch.controller.activity.personal.SystemInformationActivity;
import com.nortator.patriarch.model.bean.InformationBean;
import com.telreza.network.HttpNetWork;
import com.telreza.network.utils.LoginDialog;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;
import okhttp3.OkHttpClient;

/** School notices (list, detail, done, attachments) and system notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {


    /**
     * Shared with the app; entries changed here are the ones the app's next requests read.
     */
    private Backend backend;
    private Application app;

    @After
    public void settle() {
        // Lets outstanding work finish after each test so it does not carry into the next.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs in through the login screen, keeping the main screen's controller to pause and resume it. */
    private ActivityController<MyFragmentActivity> signIn() {
        // setup() runs create, start and resume, so the login views are ready for input.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123456");
        login.findViewById(R.id.bt_login).performClick();
        // Sign-in completes asynchronously; the login screen finishing marks it done.
        TestSupport.waitUntil(login::isFinishing);
        // The intent that login started for the main screen is taken and the queue is cleared, so
        // later getNextStartedActivity calls see only starts made by the test.
        Intent next = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // Building from that intent gives the main screen the extras login passed; the controller
        // is returned so tests can pause and resume it.
        return Robolectric.buildActivity(MyFragmentActivity.class, next).setup();
    }

    private static TextView badge(MyFragmentActivity main) {
        // The count view inside the 通知 tab's indicator.
        return shadowOf(shadowOf(main.tabhost).getSpecByTag("通知")).getIndicatorAsView().findViewById(R.id.tv_tab_num);
    }

    /** Switches to the tab as a tap on it does; returns the list of its fragment once {@code rows} rows are there. */
    private static RecyclerView openTab(MyFragmentActivity main, String tab, int rows) {
        // A negative rows skips waiting on a list, for tabs such as 我的 that are checked through
        // other views.
        main.tabhost.setCurrentTabByTag(tab);
        // The fragment is found by its tab's tag and may lack a view until the tab change has been
        // processed.
        TestSupport.waitUntil(() -> fragment(main) != null && fragment(main).getView() != null);
        return rows < 0 ? null : rows(fragment(main).getView(), rows);
    }

    private static Fragment fragment(MyFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(main.tabhost.getCurrentTabTag());
    }

    private static RecyclerView rows(View root, int count) {
        // Waits until the adapter holds exactly count items, then lays the list out at 1080×20000
        // so every row binds a holder that row and unreadDot can read.
        RecyclerView list = root.<EasyRecyclerView>findViewById(R.id.easy_recycler_view).getRecyclerView();
        TestSupport.waitUntil(() -> ((RecyclerArrayAdapter<?>)
                list.getAdapter()).getCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Gives null, and so a NullPointerException, for a row that rows did not lay out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean unreadDot(RecyclerView list, int position) {
        // tv_isred is visible on an unread notice.
        return row(list, position).findViewById(R.id.tv_isred).getVisibility() == View.VISIBLE;
    }

    private static int doneBadge(RecyclerView list, int position) {
        // The resource the done mark's background was created from, compared with
        // R.mipmap.notice_complete or notice_not_complete.
        return shadowOf(row(list, position).findViewById(R.id.tv_finishsize).getBackground()).getCreatedFromResId();
    }

    private JsonObject notice(int completeId) {
        // The completeId is passed as a string, as every backend.find call here passes its value.
        return backend.find("notices", "completeId", String.valueOf(completeId));
    }

    private static void addNotice(Backend backend, int completeId, String title) {
        // A notice for child 11 whose id equals completeId; it is unread, not done and without
        // files, and its content repeats the title.
        JsonObject n = new JsonObject();
        n.addProperty("completeId", completeId);
        n.addProperty("id", completeId);
        n.addProperty("studentId", 11);
        n.addProperty("title", title);
        n.addProperty("createTime", "2026-10-09 08:00");
        n.addProperty("content", title);
        n.addProperty("alRead", false);
        n.addProperty("finish", false);
        n.add("files", new JsonArray());
        // Changed under backend.data, the same lock repliesIn holds to keep the backend from
        // answering.
        synchronized (backend.data) {
            backend.list("notices").add(n);
        }
    }

    /** Opens row {@code position} of the notice list; returns the detail screen once it shows the title. */
    private static InformationDetailActivity openNotice(RecyclerView list, int position, String title) {
        row(list, position).performClick();
        // nextScreen gives the detail activity the click started; its title is filled by a reply,
        // hence the wait.
        InformationDetailActivity detail = (InformationDetailActivity) TestSupport.nextScreen();
        TestSupport.waitUntil(() -> title.equals(((TextView) detail.findViewById(R.id.tv_title)).getText().toString()));
        return detail;
    }

    @Test
    public void noticeTabListsCurrentChildsNoticesWithUnreadMarksAndRefreshes() {
        MyFragmentActivity main = signIn().get();
        // The badge counts child 11's unread notices, of which there are 2.
        TestSupport.waitUntil(() -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(main).getText().toString());

        // Three rows for child 11: rows 0 and 1 carry the unread dot and row 2 does not; row 0
        // shows the not-done mark and row 2 the done mark.
        RecyclerView list = openTab(main, "通知", 3);
        assertTrue(TestSupport.texts(row(list, 0)).contains("秋游通知"));
        assertTrue(TestSupport.texts(row(list, 1)).contains("家长会通知"));
        assertTrue(TestSupport.texts(row(list, 2)).containsAll(Arrays.asList("开学通知", "2026-09-01 08:00")));
        assertTrue(unreadDot(list, 0));
        assertTrue(unreadDot(list, 1));
        assertFalse(unreadDot(list, 2));
        assertEquals(R.mipmap.notice_not_complete, doneBadge(list, 0));
        assertEquals(R.mipmap.notice_complete, doneBadge(list, 2));

        // Child 12's notice is not listed; one sent meanwhile shows after pulling the list down.
        addNotice(backend, 901, "运动会通知");
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main)).onRefresh();
        // The fragment itself is the refresh listener, so calling its onRefresh reloads the list;
        // the new notice becomes row 3.
        list = rows(fragment(main).getView(), 4);
        assertTrue(TestSupport.texts(row(list, 3)).contains("运动会通知"));
    }

    @Test
    public void openingUnreadNoticeShowsItMarksItReadAndTheBadgeDrops() {
        ActivityController<MyFragmentActivity> controller = signIn();
        MyFragmentActivity main = controller.get();
        RecyclerView list = openTab(main, "通知", 3);
        // Main is paused before the detail opens so that resume() later runs its resume path,
        // after which the badge and list are checked.
        controller.pause();
        InformationDetailActivity detail = openNotice(list, 0, "秋游通知");

        // The detail shows the stored date, content and link; the link row is visible because this
        // notice has one.
        assertEquals("2026-10-08 09:00", ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_data)).getText().toString().startsWith("本周五全校秋游"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_url).getVisibility());
        assertEquals("https://www.school.example/trip", ((TextView) detail.findViewById(R.id.tv_url)).getText().toString());
        // Opening the notice marks it read in the backend.
        TestSupport.waitUntil(() -> notice(101).get("alRead").getAsBoolean());

        // bt_copy puts the link text on the clipboard and shows the toast 复制成功.
        detail.findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://www.school.example/trip", clipboard.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.iv_finish).performClick();
        assertTrue(detail.isFinishing());
        controller.resume();
        // After resume the badge drops from 2 to 1 and row 0's dot clears, while row 1 stays
        // unread.
        TestSupport.waitUntil(() -> "1".equals(badge(main).getText().toString()));
        TestSupport.waitUntil(() -> !unreadDot(rows(fragment(main).getView(), 3), 0));
        assertTrue(unreadDot(rows(fragment(main).getView(), 3), 1));
    }

    @Test
    public void doneNoticeWithoutLinkOrFilesShowsNoneOfThemNorTheButton() {
        MyFragmentActivity main = signIn().get();
        RecyclerView list = openTab(main, "通知", 3);
        InformationDetailActivity detail = openNotice(list, 2, "开学通知");
        // Row 2's notice is done and has neither link nor files, so the link row, the attachment
        // list and the confirm button are all GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_url).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.lv_fujian).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_finish).getVisibility());
    }

    @Test
    public void confirmingNoticeHidesTheButtonAndTheListShowsItDone() {
        ActivityController<MyFragmentActivity> controller = signIn();
        MyFragmentActivity main = controller.get();
        RecyclerView list = openTab(main, "通知", 3);
        controller.pause();
        InformationDetailActivity detail = openNotice(list, 1, "家长会通知");
        View finish = detail.findViewById(R.id.bt_finish);
        assertEquals(View.VISIBLE, finish.getVisibility());
        // bt_finish confirms the notice; it hides once the backend has accepted.
        finish.performClick();
        TestSupport.waitUntil(() -> finish.getVisibility() == View.GONE);
        // Only completeId 102 is marked done; 104, the other child's copy, stays open.
        assertTrue(notice(102).get("finish").getAsBoolean());
        assertFalse("the other child's copy stays open", notice(104).get("finish").getAsBoolean());

        detail.finish();
        controller.resume();
        // Back on the resumed main screen, row 1 now shows the done mark.
        TestSupport.waitUntil(() -> doneBadge(rows(fragment(main).getView(), 3), 1) == R.mipmap.notice_complete);
    }

    @Test
    public void confirmRefusedByBackendKeepsTheButtonAndSaysWhy() {
        MyFragmentActivity main = signIn().get();
        RecyclerView list = openTab(main, "通知", 3);
        InformationDetailActivity detail = openNotice(list, 1, "家长会通知");
        // The notice is deleted after the detail has opened, so the backend refuses the confirm;
        // the toast carries its reason and the button stays.
        synchronized (backend.data) {
            backend.list("notices").remove(notice(102));
        }
        detail.findViewById(R.id.bt_finish).performClick();
        TestSupport.waitUntil(() -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_finish).getVisibility());
    }

    private View attachment(InformationDetailActivity detail, String name) {
        // Waits for the attachment list to appear, lays it out at 1080×2000 so its rows exist, and
        // finds the row showing name.
        ListView files = detail.findViewById(R.id.lv_fujian);
        TestSupport.waitUntil(() -> files.getVisibility() == View.VISIBLE);
        files.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        files.layout(0, 0, 1080, 2000);
        return TestSupport.viewWithText(files, name);
    }

    @Test
    public void tappingAttachmentDownloadsItThenViewsOrPrintsIt() throws Exception {
        // With storage granted up front, tapping a file downloads it and then offers a choice in a
        // popup.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyFragmentActivity main = signIn().get();
        InformationDetailActivity detail = openNotice(openTab(main, "通知", 3), 0, "秋游通知");
        View file = attachment(detail, "秋游安排.txt");
        // Both attachments of the notice are listed.
        assertNotNull(TestSupport.viewWithText(detail.findViewById(R.id.lv_fujian), "报名表.txt"));

        file.performClick();
        TestSupport.waitUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // tv_chakan opens the downloaded file with an ACTION_VIEW intent typed text/plain.
        popup.getContentView().findViewById(R.id.tv_chakan).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // dayin starts the print screen with the file's path in the filepath extra; the file on
        // disk has the attachment's name and the text the backend serves.
        popup.getContentView().findViewById(R.id.dayin).performClick();
        Intent print = shadowOf(app).getNextStartedActivity();
        assertEquals(PrintHomeActivity.class.getName(), print.getComponent().getClassName());
        File saved = new File(print.getStringExtra("filepath"));
        assertEquals("秋游安排.txt", saved.getName());
        assertEquals("秋游安排：7:50集合，8:00出发，15:30返校。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        // back dismisses the popup.
        popup.getContentView().findViewById(R.id.back).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void attachmentNeedsStorageAndAFileTheServerHas() {
        MyFragmentActivity main = signIn().get();
        InformationDetailActivity detail = openNotice(openTab(main, "通知", 3), 0, "秋游通知");
        // Without WRITE_EXTERNAL_STORAGE the tap shows a hint popup instead, and nothing is
        // written to external storage.
        attachment(detail, "秋游安排.txt").performClick();
        PopupWindow hint = shadowOf(app).getLatestPopupWindow();
        assertTrue(TestSupport.texts(hint.getContentView()).contains("请到设置界面设定存储权限,否则将无法使用该功能!"));
        hint.getContentView().findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "小龙上学/秋游安排.txt").exists());

        // Granted, but the server has lost the file: the download ends without the view/print choice.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The backend entry is edited before the notice is reopened, so the new detail reads the
        // changed url.
        notice(101).getAsJsonArray("files").get(1).getAsJsonObject().addProperty("url", "/files/lost/报名表.txt");
        detail = openNotice(openTab(main, "通知", 3), 0, "秋游通知");
        attachment(detail, "报名表.txt").performClick();
        // The LoginDialog loading dialog closing marks the end of the download. After 500 ms more
        // the latest popup is still the hint, so no view/print popup appeared and no file was
        // written.
        TestSupport.waitUntil(() -> !LoginDialog.dialogIsShowIng());
        TestSupport.advance(500);
        assertTrue(shadowOf(app).getLatestPopupWindow() == hint);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "小龙上学/报名表.txt").exists());
    }

    @Test
    public void refreshWhenTheChildHasNoNoticesLeftEmptiesTheListAndStopsTheSpinner() {
        MyFragmentActivity main = signIn().get();
        openTab(main, "通知", 3);
        // All three of child 11's notices are removed, so the next reload returns none.
        synchronized (backend.data) {
            backend.list("notices").remove(notice(101));
            backend.list("notices").remove(notice(102));
            backend.list("notices").remove(notice(103));
        }
        EasyRecyclerView view = fragment(main).getView().findViewById(R.id.easy_recycler_view);
        view.getSwipeToRefresh().setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) fragment(main)).onRefresh();
        // The wait for zero rows ends once the reply has emptied the adapter; the spinner must
        // also have stopped and the empty text 暂无数据 must be shown.
        rows(fragment(main).getView(), 0);
        assertFalse(view.getSwipeToRefresh().isRefreshing());
        assertTrue(TestSupport.texts(view).contains("暂无数据"));
    }

    @Test
    public void noticeListPagesByTenAndStopsAtTheTotal() {
        // Ten more notices for child 11 make 13 with the three already there, more than one page
        // of 10.
        for (int i = 0; i < 10; i++) addNotice(backend, 910 + i, "通知" + i);
        MyFragmentActivity main = signIn().get();
        // Laid out, the footer under the first ten asks for page 2.
        openTab(main, "通知", 10);
        // Once page 2 arrives, row 12 is the last notice added.
        RecyclerView list = rows(fragment(main).getView(), 13);
        assertTrue(TestSupport.texts(row(list, 12)).contains("通知9"));
        // Another second passes without a further page: the count stays at 13 and the footer reads
        // 没有更多了.
        TestSupport.advance(1000);
        assertEquals(13, ((RecyclerArrayAdapter<?>) list.getAdapter()).getCount());
        assertTrue(TestSupport.texts(rows(fragment(main).getView(), 13)).contains("没有更多了"));
    }

    /** Opens 系统消息 from the Me tab, checking its unread count first. */
    private static SystemInformationActivity openSystemNotices(ActivityController<MyFragmentActivity> main, String unread) {
        // -1 because the 我的 tab has no list to wait for.
        openTab(main.get(), "我的", -1);
        View me = fragment(main.get()).getView();
        TextView num = me.findViewById(R.id.tv_sys_msg_num);
        // Waits for the unread system-notice count on the tab to equal unread.
        TestSupport.waitUntil(() -> num.getVisibility() == View.VISIBLE && unread.equals(num.getText().toString()));
        // Main is paused before leaving so the caller can resume it later, which is when the count
        // is checked again.
        main.pause();
        me.findViewById(R.id.ll_hdtz).performClick();
        return (SystemInformationActivity) TestSupport.nextScreen();
    }

    @Test
    public void systemNoticesFromMeTabOpenTheirDetailAndAreMarkedRead() {
        ActivityController<MyFragmentActivity> main = signIn();
        SystemInformationActivity notices = openSystemNotices(main, "1");
        // Two system notices, newest first: row 0 unread and row 1 read, matching the count of 1
        // on the tab.
        RecyclerView list = rows(notices.getWindow().getDecorView(), 2);
        assertTrue(TestSupport.texts(row(list, 0)).containsAll(Arrays.asList("系统升级通知", "2026-10-01 10:00")));
        assertTrue(unreadDot(list, 0));
        assertFalse(unreadDot(list, 1));

        row(list, 0).performClick();
        SystemDetailActivity detail = (SystemDetailActivity) TestSupport.nextScreen();
        // The detail shows the title, time and content; with no picture, iv_pic is GONE.
        assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2026-10-01 10:00", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("10月3日凌晨系统升级，期间暂停服务。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_pic).getVisibility());
        // Opening marks the notice read in the backend, and the list behind the detail drops its
        // dot.
        TestSupport.waitUntil(() -> backend.find("systemNotices", "id", "1").get("alRead").getAsBoolean());
        TestSupport.waitUntil(() -> !unreadDot(rows(notices.getWindow().getDecorView(), 2), 0));

        // Both screens close and main resumes, after which the count hides.
        detail.finish();
        notices.findViewById(R.id.iv_finish).performClick();
        main.resume();
        TestSupport.waitUntil(() -> fragment(main.get()).getView().findViewById(R.id.tv_sys_msg_num).getVisibility() == View.GONE);
    }

    /** Runs what the main thread has while the backend is held, then waits until the replies are in, undelivered. */
    private void repliesIn() throws Exception {
        // mOkHttpClient is private on the HttpNetWork singleton, so it is read by reflection to
        // reach the OkHttp dispatcher.
        Field field = HttpNetWork.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(HttpNetWork.getmInstance());
        synchronized (backend.data) {
            // Idling the main looper while holding backend.data sends the requests already queued,
            // while the backend cannot answer them yet.
            shadowOf(Looper.getMainLooper()).idle();
        }
        while (client.dispatcher().runningCallsCount() > 0) Thread.sleep(20);
    }

    @Test
    public void pullingSystemNoticesDownWhilePageTwoLoadsKeepsTheirOrder() throws Exception {
        // Ten copies of system notice 2 with ids 3..12 make twelve, more than the first page of
        // 10.
        for (int i = 3; i <= 12; i++) {
            JsonObject n = backend.find("systemNotices", "id", "2").deepCopy();
            n.addProperty("id", i);
            backend.list("systemNotices").add(n);
        }
        SystemInformationActivity notices = openSystemNotices(signIn(), "1");
        View root = notices.getWindow().getDecorView();
        RecyclerArrayAdapter<InformationBean> adapter = (RecyclerArrayAdapter<InformationBean>) rows(root, 10).getAdapter();
        // Laying out ten rows asked for page 2; after repliesIn its reply is in but not yet
        // applied when onRefresh runs.
        repliesIn(); // page 2's reply is in when the list is pulled down
        // Kept to detect when the refresh has replaced the list with new objects.
        InformationBean shown = adapter.getItem(0);
        notices.onRefresh();
        TestSupport.waitUntil(() -> adapter.getCount() >= 10 && adapter.getItem(0) != shown);
        // Laying out with the current count, then waiting for 12, lets the late page-2 reply and
        // any further page land before the ids are read.
        rows(root, adapter.getCount());
        rows(root, 12);
        List<Integer> ids = new ArrayList<>();
        for (InformationBean n : adapter.getAllData()) ids.add(n.getId());
        // The twelve ids each appear once and in order, so the late page-2 reply did not duplicate
        // or reorder rows after the refresh.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ids);
    }

    @Test
    public void allReadMarksEverySystemNoticeRead() {
        JsonObject older = backend.find("systemNotices", "id", "2");
        // Making notice 2 unread as well gives a count of 2 on the 我的 tab and two dots.
        older.addProperty("alRead", false);
        View root = openSystemNotices(signIn(), "2").getWindow().getDecorView();
        RecyclerView list = rows(root, 2);
        assertTrue(unreadDot(list, 0) && unreadDot(list, 1));
        // tv_all_read clears both dots on screen and marks both notices read in the backend.
        root.findViewById(R.id.tv_all_read).performClick();
        TestSupport.waitUntil(() -> !unreadDot(rows(root, 2), 0) && !unreadDot(rows(root, 2), 1));
        assertTrue(backend.find("systemNotices", "id", "1").get("alRead").getAsBoolean());
        assertTrue(older.get("alRead").getAsBoolean());
    }
}
