/*
 * Drives the parent app's mistake book end to end under Robolectric against an in-memory Backend,
 * from the home tile through the subject counts, upload records, the web list with its filter
 * panel, batch actions, the detail screen and printing. Each test signs in through TestSupport,
 * taps real views, and stands in for the web page by calling the JavaScript bridge the activities
 * register. Results are checked on both sides: the JavaScript the app loads into the WebView, the
 * activities it starts, and the backend records it changes. Helpers such as started() consume
 * Robolectric's queue of started intents, so each call sees the next one only.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.CollectRecordActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookBaseWebActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookListActivity;
import com.nortator.patriarch.controller.activity.home.NewEroorBookDetailActivity;
import com.nortator.patriarch.controller.activity.home.SetErrorbookPrintActivity;
import com.nortator.patriarch.controller.fragment.ErrorTagFragment;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Backend;

/** The mistake book: subjects, records, the list with its filter and batch actions, detail, printing. */
@RunWith(RobolectricTestRunner.class)
public class ErrorBookTest {

    /**
     * Formats today in the same shape as the day strings the app shows, and parses fixed days to
     * epoch millis in the default time zone so they can be matched inside page urls.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Both fields are set again before every test, so the backend state one test changes is not
     * read by another through these references.
     */
    private Application app;
    private Backend backend;

    /**
     * Runs after every test, pass or fail, so work a test leaves pending does not carry into the
     * next.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- helpers ----

    private static View root(Activity a) {
        // Searches start from the decor view, so text in any part of the activity's window is
        // found, not just the content layout.
        return a.getWindow().getDecorView();
    }

    /**
     * Match is on one view's whole text, since contains is called on the list of texts: "3道错题"
     * does not match a view reading "13道错题".
     */
    private static boolean shows(View v, String text) {
        return TestSupport.texts(v).contains(text);
    }

    /** Taps the view showing {@code text}, or the nearest parent that takes taps (a list row). */
    private static void tap(View root, String text) {
        // Text often sits in a child of the clickable row; the loop climbs parents until one has a
        // listener, and if none has one it stops at the top view and clicks that.
        View v = TestSupport.viewWithText(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private Intent started() {
        // Pops the next started intent, or gives null when none is queued, which is what
        // assertNull(started()) relies on.
        return shadowOf(app).getNextStartedActivity();
    }

    private String startedName() {
        // The greedy pattern removes everything up to the last dot, so "x.y.PrintRecordActivity"
        // becomes "PrintRecordActivity".
        return started().getComponent().getClassName().replaceAll(".*\\.", "");
    }

    private View popup() {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // Fails at once if no popup is up, unlike showing(), which returns false and suits polling
        // in waitUntil.
        assertTrue("a dialog shows", p != null && p.isShowing());
        return p.getContentView();
    }

    private void ok() {
        // Acts on whichever popup was shown last, so it must follow the step that raised the
        // dialog meant.
        popup().findViewById(R.id.btn_dialog_ok).performClick();
    }

    private boolean showing(String text) {
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        return p != null && p.isShowing() && shows(p.getContentView(), text);
    }

    private static void waitToast(String text) {
        // Polls the latest toast until it equals the text exactly; a different later toast keeps
        // it waiting.
        TestSupport.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Signs in and opens the mistake book from the home tab's tile. */
    private NewErrorBookActivity openBook() {
        MyFragmentActivity main = TestSupport.logIn();
        // The home tab is found by its fragment tag "首页" and the mistake-book tile clicked in its
        // view.
        main.getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.ll_home_errorbook).performClick();
        NewErrorBookActivity book = (NewErrorBookActivity) TestSupport.nextScreen();
        // "数学" appears only once the subject list has loaded, so callers can read counts right
        // away.
        TestSupport.waitUntil(() -> shows(root(book), "数学"));
        return book;
    }

    /** From the book, the list of one subject, once its filter conditions have arrived. */
    private NewErrorBookListActivity openList(NewErrorBookActivity book, String subject) {
        // Tapping the subject name opens that subject's list screen.
        tap(root(book), subject);
        NewErrorBookListActivity list = (NewErrorBookListActivity) TestSupport.nextScreen();
        // The panel is opened to wait for the filter conditions to arrive ("重要" among the
        // importance chips) and closed again, so every test starts with conditions loaded and the
        // panel shut.
        list.findViewById(R.id.tv_saixuan).performClick();
        TestSupport.waitUntil(() -> shows(list.findViewById(R.id.rv_origin), "重要"));
        list.findViewById(R.id.tv_saixuan).performClick();
        return list;
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    /** The page calls the app's bridge, as WebView does, from a thread of its own. */
    private static void page(Activity a, String method, String arg) {
        // The bridge is looked up by the name the activity registers, then invoked by reflection
        // with one String argument, or none when arg is null.
        Object bridge = shadowOf(web(a)).getJavascriptInterface("xlsxJSBright");
        Thread t = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, method,
                arg == null ? new ClassParameter[0] : new ClassParameter[]{ClassParameter.from(String.class, arg)}));
        t.start();
        try {
            // Joining makes the bridge method finish before the test goes on;
            // TestSupport.advance(10) follows so the test moves on only after it.
            t.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestSupport.advance(10);
    }

    private static String ids(String... ids) {
        // Builds only the start of the getPrintData JSON; the caller appends the btnStatus value
        // and the closing brace, e.g. ids("9001","9002") + "2}" gives
        // {"id":["9001","9002"],"btnStatus":2}. In these tests 1 raises the download popup, 2 the
        // delete confirmation, 3 the mastered confirmation and 4 the print screen.
        return "{\"id\":[\"" + String.join("\",\"", ids) + "\"],\"btnStatus\":";
    }

    /** The filter the app last handed the page through getParams. */
    private static JsonObject params(Activity list) {
        String js = shadowOf(web(list)).getLastLoadedUrl();
        // Fails with the actual last URL as the message if the app loaded anything other than a
        // getParams call.
        assertTrue(js, js.startsWith("javascript:getParams('"));
        // The prefix "javascript:getParams('" is 22 characters and the call ends with "')", so the
        // substring leaves only the JSON argument.
        return JsonParser.parseString(js.substring(22, js.length() - 2)).getAsJsonObject();
    }

    /** A fresh primary-school maths question of child 11, uploaded now. */
    private String addQuestion(int id) {
        // deepCopy keeps the template question 101 unchanged; the copy inherits its student,
        // period, subject and mastery status.
        JsonObject q = backend.find("questions", "id", "101").deepCopy();
        q.addProperty("id", id);
        q.addProperty("content", "题目" + id);
        q.addProperty("mistakeMarkId", "m" + id);
        // The upload times are replaced by a single current timestamp, so the copy counts as
        // uploaded today.
        q.add("uploadTimes", new JsonArray());
        q.getAsJsonArray("uploadTimes").add(System.currentTimeMillis());
        backend.list("questions").add(q);
        // Returned as a string because both ids() and backend.find take string ids.
        return String.valueOf(id);
    }

    /** Child 11's questions; with a period and subject, the un-mastered ones there. */
    private int count(String period, String subject) {
        int n = 0;
        for (JsonElement e : backend.list("questions")) {
            JsonObject q = e.getAsJsonObject();
            // Since && binds tighter than ||, a null period counts every question of child 11 and
            // ignores subject; otherwise a question counts only when period, subject and
            // masteryStatus 0 all match.
            if (q.get("studentId").getAsInt() == 11 && (period == null || q.get("periodKey").getAsString().equals(period)
                    && q.get("subjectKey").getAsString().equals(subject) && q.get("masteryStatus").getAsInt() == 0)) n++;
        }
        return n;
    }

    private JsonObject balance() {
        // Returns the live student record, so later reads see the balance the app charged and a
        // test can lower printNum directly.
        return backend.find("students", "id", "11");
    }

    // ---- jobs ----

    @Test
    public void bookShowsSubjectCountsOfThePeriodAndSwitchesPeriod() {
        NewErrorBookActivity book = openBook();
        assertEquals("小学", text(book, R.id.tv_grade));
        // The first period, "小学", is chosen on entry, and the maths count shown equals the backend
        // count for PERIOD01 and SUBJECT02; "物理" has no place in that period.
        assertTrue(shows(root(book), count("PERIOD01", "SUBJECT02") + "道错题"));
        assertFalse(shows(root(book), "物理"));

        TestSupport.waitUntil(() -> {  // the periods arrive on their own request: until then the picker is empty
            // Each pass either finds the picker already offering "初中" or dismisses the stale one
            // and opens it again.
            Dialog picker = ShadowDialog.getLatestDialog();
            if (picker != null && picker.isShowing() && shows(picker.getWindow().getDecorView(), "初中")) return true;
            if (picker != null) picker.dismiss();
            book.findViewById(R.id.ll_grade).performClick();
            return false;
        });
        // Picking "初中" reloads the subjects for PERIOD02, which is when "物理" appears.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "初中");
        TestSupport.waitUntil(() -> shows(root(book), "物理"));
        assertEquals("初中", text(book, R.id.tv_grade));
        assertTrue(shows(root(book), count("PERIOD02", "SUBJECT04") + "道错题"));

        tap(root(book), "英语");
        // A subject with no mistakes in the period gives a toast and starts no screen.
        assertEquals("暂时没有错题!", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void collectRecordsShowTotalsAndBothUploadLists() throws Exception {
        // A question uploaded now makes today's entry the newest, which must head the daily upload
        // list.
        addQuestion(9051);
        String today = DAY.format(new Date());
        openBook().findViewById(R.id.tv_change).performClick();
        CollectRecordActivity records = (CollectRecordActivity) TestSupport.nextScreen();
        LinearLayout digits = records.findViewById(R.id.ll_all_count);
        TestSupport.waitUntil(() -> digits.getChildCount() > 0 && shows(root(records), "上传3道题,新增2道题"));
        String total = String.valueOf(count(null, null));
        // Total is drawn one child view per digit, so a total of 23 gives two children.
        assertEquals(total.length(), digits.getChildCount());
        assertEquals("the new upload comes first", today, TestSupport.texts(records.findViewById(R.id.rv_record)).get(0));

        tap(root(records), "上传3道题,新增2道题");
        Intent page = started();
        assertEquals("每日上传记录", page.getStringExtra("title"));
        // The daily record page is keyed by createTime, the day's start in millis from DAY.parse.
        assertTrue(page.getStringExtra("url").contains("createTime=" + DAY.parse("2026-03-09").getTime()));

        ((TabLayout) records.findViewById(R.id.tl_title)).getTabAt(1).select();
        // Tab 1 switches to the register-upload list, whose page is keyed by uploadDate instead of
        // createTime.
        TestSupport.waitUntil(() -> shows(root(records), "2026-03-05"));
        assertTrue(shows(root(records), "上传1道题,新增1道题"));
        assertFalse(shows(root(records), "2026-03-09"));
        tap(root(records), "上传1道题,新增1道题");
        page = started();
        assertEquals("登记表上传记录", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("uploadDate=" + DAY.parse("2026-03-05").getTime()));
    }

    @Test
    public void listFiltersSortsAndResets() {
        NewErrorBookListActivity list = openList(openBook(), "数学");
        assertEquals("数学", text(list, R.id.tv_title));
        String url = shadowOf(web(list)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://web.school-app.example/checkmistake/list?token=")
                && url.endsWith("&studentId=11&period=PERIOD01&subject=SUBJECT02&type=Android"));
        // Checks the list WebView refuses mixed content.
        assertEquals("no plain-http parts beside the bridge", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(list).getSettings().getMixedContentMode());

        list.findViewById(R.id.tv_saixuan).performClick();
        View panel = list.findViewById(R.id.rl_sx);
        assertTrue("the child's own reason", shows(panel, "单位换算"));
        // Up to three causes can be chosen; the fourth tap is ignored, so only three codes are
        // sent.
        for (String cause : new String[]{"计算错误", "单位换算", "概念不清", "审题错误"}) tap(list.findViewById(R.id.rv_master), cause);
        // Importance is single choice: the last tap wins, so ending on "非常重要" sends I3.
        for (String degree : new String[]{"非常重要", "一般", "非常重要"}) tap(list.findViewById(R.id.rv_origin), degree);
        tap(list.findViewById(R.id.rv_level), "未掌握");
        tap(list.findViewById(R.id.rv_reason), "七天内");
        list.findViewById(R.id.tv_submit).performClick();
        JsonObject sent = params(list);
        assertEquals("a fourth cause is refused", "C3,C9,C1", sent.get("errorCauses").getAsString());
        assertEquals("I3", sent.get("importanceDegree").getAsString());
        assertEquals("M1", sent.get("masteryLevel").getAsString());
        assertEquals("1", sent.get("batchTime").getAsString());
        // With no sort picked, orderType goes out as "0".
        assertEquals("0", sent.get("orderType").getAsString());

        list.findViewById(R.id.tv_paixu).performClick();
        // Picking sort item 1 resends the parameters at once, changing orderType and keeping the
        // filter already applied.
        shadowOf((ListView) list.findViewById(R.id.lv_select)).performItemClick(1);
        assertEquals("1", params(list).get("orderType").getAsString());
        assertEquals("I3", params(list).get("importanceDegree").getAsString());

        list.findViewById(R.id.tv_saixuan).performClick();
        list.findViewById(R.id.tv_reseting).performClick();
        list.findViewById(R.id.tv_submit).performClick();
        // Reset empties each filter field but keeps the chosen sort order, and the empty fields
        // are still sent.
        assertEquals("{\"orderType\":\"1\",\"batchTime\":\"\",\"errorCauses\":\"\",\"importanceDegree\":\"\",\"masteryLevel\":\"\"}",
                params(list).toString());

        list.findViewById(R.id.tv_saixuan).performClick();
        tap(list.findViewById(R.id.rv_level), "未掌握");
        tap(list.findViewById(R.id.rv_reason), "三天内");
        tap(list.findViewById(R.id.rv_reason), "+ 自定义");
        // Confirming the custom-range picker without changing it gives a range from today to
        // today, which replaces the "三天内" preset.
        root(list).findViewById(R.id.tv_finish).performClick();
        TestSupport.advance(10);
        String today = DAY.format(new Date());
        assertTrue(shows(panel, today + "至" + today));
        list.findViewById(R.id.tv_submit).performClick();
        sent = params(list);
        assertEquals("M1", sent.get("masteryLevel").getAsString());
        assertTrue(sent.has("startTime") && sent.has("endTime"));
        assertFalse("a range and a preset are not sent together", sent.has("batchTime"));
    }

    @Test
    public void allChipAfterACustomRangeSendsNoRange() {
        NewErrorBookListActivity list = openList(openBook(), "数学");
        list.findViewById(R.id.tv_saixuan).performClick();
        tap(list.findViewById(R.id.rv_reason), "三天内");
        tap(list.findViewById(R.id.rv_reason), "+ 自定义");
        root(list).findViewById(R.id.tv_finish).performClick();
        TestSupport.advance(10);
        // "全部" after a custom range clears it, so batchTime goes out empty and no start or end
        // time is sent.
        tap(list.findViewById(R.id.rv_reason), "全部");
        list.findViewById(R.id.tv_submit).performClick();
        JsonObject sent = params(list);
        assertEquals("", sent.get("batchTime").getAsString());
        assertFalse("全部 drops the custom range", sent.has("startTime") || sent.has("endTime"));
    }

    @Test
    public void secondSubjectDoesNotSendFirstSubjectsFilter() {
        NewErrorBookActivity book = openBook();
        NewErrorBookListActivity maths = openList(book, "数学");
        maths.findViewById(R.id.tv_saixuan).performClick();
        tap(maths.findViewById(R.id.rv_origin), "重要");
        tap(maths.findViewById(R.id.rv_level), "基本掌握");
        tap(maths.findViewById(R.id.rv_reason), "三天内");
        maths.findViewById(R.id.tv_submit).performClick();
        // Confirms the maths filter was really applied before leaving, so the next check is
        // meaningful.
        assertEquals("I2", params(maths).get("importanceDegree").getAsString());
        maths.findViewById(R.id.iv_finish).performClick();
        assertTrue(maths.isFinishing());

        // Opening another subject builds a fresh filter: the maths choices are not sent, and only
        // the sort and an empty cause list go out.
        NewErrorBookListActivity chinese = openList(book, "语文");
        chinese.findViewById(R.id.tv_saixuan).performClick();
        assertFalse("maths' own reason is not offered", shows(chinese.findViewById(R.id.rl_sx), "单位换算"));
        chinese.findViewById(R.id.tv_submit).performClick();
        assertEquals("{\"orderType\":\"0\",\"errorCauses\":\"\"}", params(chinese).toString());
    }

    @Test
    public void batchDeleteAndMasteredChangeTheBookAndLeaveMultiSelect() {
        String a = addQuestion(9001), b = addQuestion(9002), c = addQuestion(9003);
        NewErrorBookActivity book = openBook();
        int before = count("PERIOD01", "SUBJECT02");
        NewErrorBookListActivity list = openList(book, "数学");

        // The page calling getClosePageIconShow puts the list into multi-select, shown by the
        // title "请选择".
        page(list, "getClosePageIconShow", null);
        assertEquals("请选择", text(list, R.id.tv_title));
        list.findViewById(R.id.iv_more).performClick();
        tap(popup(), "批量删除");
        // Choosing batch delete asks the page for its selection through handlebatch(2); the page
        // answers with getPrintData and btnStatus 2.
        assertEquals("javascript:handlebatch(2)", shadowOf(web(list)).getLastLoadedUrl());
        page(list, "getPrintData", ids(a, b) + "2}");
        assertTrue(shows(popup(), "是否删除选中的试题"));
        ok();
        waitToast("删除成功");
        assertNull(backend.find("questions", "id", a));
        assertNull(backend.find("questions", "id", b));
        // After the delete succeeds the list leaves multi-select, so the subject title returns.
        assertEquals("数学", text(list, R.id.tv_title));

        page(list, "getPrintData", ids(c) + "3}");
        ok();
        waitToast("已加入已掌握");
        assertEquals(1, backend.find("questions", "id", c).get("masteryStatus").getAsInt());
        // Marking as mastered also leaves multi-select, telling the page through
        // handleClosePage().
        assertEquals("javascript:handleClosePage()", shadowOf(web(list)).getLastLoadedUrl());

        list.findViewById(R.id.iv_finish).performClick();
        assertTrue("back closes the list once multi-select is left", list.isFinishing());
        // onResume is called directly to make the book refetch its counts, as it would on
        // returning to it.
        ReflectionHelpers.callInstanceMethod(book, "onResume");
        // before was counted ahead of the changes: two deleted and one mastered each drop out of
        // the un-mastered count, so it falls by 3.
        TestSupport.waitUntil(() -> shows(root(book), (before - 3) + "道错题"));
    }

    @Test
    public void batchDownloadSavesTheChosenQuestionsWithTheChosenParts() throws Exception {
        String id = addQuestion(9011);
        NewErrorBookListActivity list = openList(openBook(), "数学");
        page(list, "getPrintData", ids(id) + "1}");
        ((Switch) popup().findViewById(R.id.sh_da)).setChecked(true);
        popup().findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil(() -> showing("下载成功"));
        File newest = null;
        // The saved file is the newest "mistakes-" file in the app folder, picked by last-modified
        // time.
        for (File f : new File(Environment.getExternalStorageDirectory(), "小龙上学").listFiles()) {
            if (f.getName().startsWith("mistakes-") && (newest == null || f.lastModified() >= newest.lastModified())) newest = f;
        }
        String html = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        // The saved HTML holds the question, its analysis, and the "相似题：" heading, but not "作答区".
        assertTrue(html, html.contains("题目" + id) && html.contains("解析：先算乘法再算加法") && html.contains("相似题："));
        assertFalse(html.contains("作答区"));
        ok();
        // Confirming the success dialog opens the downloaded-files screen.
        assertEquals("LocationFileActivity", startedName());
    }

    @Test
    public void emptySelectionOrUnknownQuestionIsRefused() {
        NewErrorBookListActivity list = openList(openBook(), "数学");
        // An empty selection is refused with a toast before any dialog.
        page(list, "getPrintData", "{\"id\":[],\"btnStatus\":2}");
        assertEquals("请选择题目", ShadowToast.getTextOfLatestToast());

        int questions = backend.list("questions").size();
        // One unknown id among the selection makes the whole delete fail, so question 101 survives
        // and the count is unchanged.
        page(list, "getPrintData", ids("101", "424242") + "2}");
        ok();
        waitToast("试题不存在");
        assertEquals(questions, backend.list("questions").size());
        assertNotNull(backend.find("questions", "id", "101"));
    }

    /** The page opens a question; the detail is built and resumed. */
    private NewEroorBookDetailActivity openDetail(NewErrorBookListActivity list, String json) {
        // The page opening a question passes its ids as JSON to getOnItemData.
        page(list, "getOnItemData", json);
        NewEroorBookDetailActivity detail = (NewEroorBookDetailActivity) TestSupport.nextScreen();
        // "错题标签" is the tag tab's label, so its presence means the detail screen is built.
        TestSupport.waitUntil(() -> shows(root(detail), "错题标签"));
        return detail;
    }

    /** Hands the detail's result back to the list, as the system does when it closes. */
    private static void back(NewErrorBookListActivity list, NewEroorBookDetailActivity detail) {
        assertTrue(detail.isFinishing());
        // The request intent names the detail class so Robolectric can deliver the detail's result
        // code and data to the list as onActivityResult.
        shadowOf(list).receiveResult(new Intent(list, NewEroorBookDetailActivity.class),
                shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    @Test
    public void detailShowsTheQuestionWithSimilarQuestionsAndMiniCourse() {
        NewErrorBookListActivity list = openList(openBook(), "数学");
        NewEroorBookDetailActivity detail = openDetail(list, "{\"id\":\"101\",\"miniCourseId\":\"7\",\"questionId\":\"Q1001\"}");
        TestSupport.waitUntil(() -> shows(root(detail), "四则混合运算"));
        assertTrue(shows(root(detail), "小学/数学"));

        detail.findViewById(R.id.tv_like_question).performClick();
        Intent similar = started();
        // The similar-questions page is given the signed-in token and the questionId the page
        // passed.
        assertTrue(similar.getStringExtra("url").endsWith("similar?token=" + SPUtils.get(app, "token", "") + "&questionId=Q1001"));
        detail.findViewById(R.id.tv_teacher_class).performClick();
        assertEquals("7", started().getStringExtra("id"));

        detail.findViewById(R.id.iv_finish).performClick();
        back(list, detail);
        // Closing the detail with no change must not reload the list page.
        assertEquals("nothing changed, no reload", 0, shadowOf(web(list)).getReloadInvocations());
    }

    @Test
    public void deleteOrMasteredFromDetailReloadsTheList() {
        String gone = addQuestion(9021), learnt = addQuestion(9022);
        NewErrorBookListActivity list = openList(openBook(), "数学");

        NewEroorBookDetailActivity detail = openDetail(list, "{\"id\":\"" + gone + "\"}");
        // When the page omits miniCourseId and questionId, both the similar-questions and the
        // mini-course entry stay hidden.
        assertEquals("a page leaving out the ids offers neither", View.GONE, detail.findViewById(R.id.tv_like_question).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_teacher_class).getVisibility());
        detail.findViewById(R.id.iv_more).performClick();
        tap(popup(), "删除");
        ok();
        // A delete closes the detail by itself once the backend confirms.
        TestSupport.waitUntil(detail::isFinishing);
        assertNull(backend.find("questions", "id", gone));
        back(list, detail);
        assertEquals(1, shadowOf(web(list)).getReloadInvocations());

        detail = openDetail(list, "{\"id\":\"" + learnt + "\",\"miniCourseId\":\"0\",\"questionId\":\"0\"}");
        detail.findViewById(R.id.iv_more).performClick();
        tap(popup(), "加入已掌握");
        ok();
        waitToast("已加入已掌握");
        assertEquals(1, backend.find("questions", "id", learnt).get("masteryStatus").getAsInt());
        // Marking as mastered keeps the detail open; its result still reaches the list on back.
        assertFalse(detail.isFinishing());
        detail.onBackPressed();
        back(list, detail);
        // Reload invocations are cumulative over the list's life, so the second change brings the
        // count to 2.
        assertEquals(2, shadowOf(web(list)).getReloadInvocations());
    }

    @Test
    public void savingTagsFromDetailReloadsTheList() {
        String id = addQuestion(9025);
        NewErrorBookListActivity list = openList(openBook(), "数学");
        NewEroorBookDetailActivity detail = openDetail(list, "{\"id\":\"" + id + "\",\"miniCourseId\":\"0\",\"questionId\":\"Q1001\"}");
        ((TabLayout) detail.findViewById(R.id.tl_detail)).getTabAt(1).select();
        View tab = null;
        // Tab 1 holds the tag fragment; its view is found among the detail's fragments.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) if (f instanceof ErrorTagFragment) tab = f.getView();
        // tab is reassigned in the loop, so an effectively final copy is needed for the lambda
        // below.
        View tags = tab;
        TestSupport.waitUntil(() -> shows(tags.findViewById(R.id.rv_reason), "粗心大意"));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_like_question).getVisibility());
        tap(tags.findViewById(R.id.rv_reason), "粗心大意");
        tags.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil(detail::isFinishing);
        // Adding "粗心大意" to the question's existing cause gives "C3,C4", and saving closes the
        // detail.
        assertEquals("C3,C4", backend.find("questions", "id", id).get("errorCauses").getAsString());
        back(list, detail);
        assertEquals(1, shadowOf(web(list)).getReloadInvocations());
    }

    @Test
    public void webHostChecksWeeklyReportsBeforePrinting() {
        MyFragmentActivity main = TestSupport.logIn();
        main.tabhost.setCurrentTabByTag("我的");
        TestSupport.advance(10);
        // The weekly reports entry lives in the "我的" tab, which must be selected first so its
        // fragment has a view.
        main.getSupportFragmentManager().findFragmentByTag("我的").getView().findViewById(R.id.ll_xqzb).performClick();
        Activity weekly = TestSupport.nextScreen();
        TestSupport.waitUntil(() -> weekly.findViewById(R.id.rv_weekly) != null);
        RecyclerView reports = ((EasyRecyclerView) weekly.findViewById(R.id.rv_weekly)).getRecyclerView();
        TestSupport.waitUntil(() -> reports.getChildCount() > 0);
        reports.getChildAt(0).performClick();
        NewErrorBookBaseWebActivity host = (NewErrorBookBaseWebActivity) TestSupport.nextScreen();
        assertTrue(shadowOf(web(host)).getLastLoadedUrl().contains("/weekReport/detail?"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(host).getSettings().getMixedContentMode());

        // nextToPrint starts the print screen for the given weekly report ids.
        page(host, "nextToPrint", "704");
        TestSupport.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        SetErrorbookPrintActivity print = (SetErrorbookPrintActivity) TestSupport.nextScreen();
        assertEquals("704", print.getIntent().getStringExtra("weekReocrdIds"));
        print.findViewById(R.id.bt_queren).performClick();
        TestSupport.waitUntil(() -> showing("确认"));
        ok();
        // Confirming marks report 704 as printed in the backend.
        TestSupport.waitUntil(() -> backend.find("weeklyReports", "id", "704").get("printStatus").getAsInt() == 1);
        TestSupport.settle();
        // The dialog raised after printing is dismissed with its cancel button.
        popup().findViewById(R.id.btn_dialog_cancel).performClick();

        page(host, "nextToPrint", "704");
        // A second print of the same report first warns that it was printed and starts nothing
        // until confirmed.
        TestSupport.waitUntil(() -> showing("所选报告中有已打印过的报告，是否继续打印？"));
        assertNull(started());
        ok();
        assertEquals("704", started().getStringExtra("weekReocrdIds"));

        // The host's bridge also opens similar questions and mini courses, like the detail screen
        // does.
        page(host, "getLikeQuestionData", "Q1001");
        assertTrue(started().getStringExtra("url").startsWith("https://web.example/checkmistake/similar?token="));
        page(host, "getTeacherClassData", "7");
        assertEquals("7", started().getStringExtra("id"));
    }

    @Test
    public void printChosenQuestionsTakesSheetsAndAddsAPrintJob() {
        String a = addQuestion(9031), b = addQuestion(9032);
        NewErrorBookListActivity list = openList(openBook(), "数学");
        // btnStatus 4 with two chosen questions opens the print settings screen.
        page(list, "getPrintData", ids(a, b) + "4}");
        SetErrorbookPrintActivity print = (SetErrorbookPrintActivity) TestSupport.nextScreen();
        int left = balance().get("printNum").getAsInt();
        int jobs = backend.list("printRecords").size();

        // After one tap on tv_jia two questions need 4 sheets, where the next test's single
        // question needs 2.
        print.findViewById(R.id.tv_jia).performClick();
        print.findViewById(R.id.bt_queren).performClick();
        TestSupport.waitUntil(() -> showing("本次打印文件需4张打印纸，请确认是否添加至打印任务？"));
        // Nothing is charged while the confirmation waits.
        assertEquals(left, balance().get("printNum").getAsInt());
        ok();
        TestSupport.waitUntil(() -> showing("去查看"));
        assertEquals(left - 4, balance().get("printNum").getAsInt());
        JsonObject job = backend.list("printRecords").get(jobs).getAsJsonObject();
        // The job keeps the paper count per copy and the total number of sheets charged.
        assertEquals(2, job.get("paperNum").getAsInt());
        assertEquals(4, job.get("num").getAsInt());
        ok();
        assertEquals("PrintRecordActivity", startedName());
        assertTrue(print.isFinishing());
    }

    @Test
    public void shortBalanceOffersRechargeAndOtherRefusalsAreShown() {
        String id = addQuestion(9041);
        NewErrorBookListActivity list = openList(openBook(), "数学");
        page(list, "getPrintData", ids(id) + "4}");
        SetErrorbookPrintActivity print = (SetErrorbookPrintActivity) TestSupport.nextScreen();
        // Lowering the balance on the backend record makes the next confirmation find it short.
        balance().addProperty("printNum", 1);
        print.findViewById(R.id.tv_jia).performClick();
        print.findViewById(R.id.bt_queren).performClick();
        TestSupport.waitUntil(() -> showing("去充值"));
        assertTrue(shows(popup(), "打印纸不足（需2张，剩余1张），请先充值"));
        ok();
        assertEquals("RedeemActivity", startedName());
        // Offering recharge charges nothing; the balance stays at 1.
        assertEquals(1, balance().get("printNum").getAsInt());

        backend.list("questions").remove(backend.find("questions", "id", id));
        print.findViewById(R.id.tv_jian).performClick();
        print.findViewById(R.id.bt_queren).performClick();
        // Once the question is gone from the backend, printing is refused with a toast.
        waitToast("试题不存在");
    }
}
