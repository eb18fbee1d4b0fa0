/*
 * Robolectric tests of the main screen's home tab, its timetable tab and the attendance screens,
 * run against a backend whose JSON lists the tests change directly. Each test changes backend data
 * first, then opens the main screen with TestSupport.home(), then drives views and uses
 * TestSupport.waitUntil for replies that arrive asynchronously. Tests that change shared entries
 * put them back in finally blocks. The private helpers turn NumberPicker wheels as a swipe would
 * and lay RecyclerViews out at a fixed size so rows have view holders. They also render the
 * timetable as comma-joined rows in the same form savedRows builds from stored JSON, so the screen
 * and storage compare as plain string lists.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.home;
import static com.nortator.patriarch.TestSupport.homeView;
import static com.nortator.patriarch.TestSupport.shown;
import static com.nortator.patriarch.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.home.AnquanruxiaoActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookActivity;
import com.nortator.patriarch.controller.activity.home.PrintHomeActivity;
import com.nortator.patriarch.controller.activity.home.TonghuaLiuyanActivity;
import com.telreza.store.sp.SPUtils;
import com.telreza.view.custom.controls.easyrecyclerview.EasyRecyclerView;
import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** The home tab: dashboard, switching child, tiles, the weekly timetable and school attendance. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application; permission grants, SPUtils preferences and the queue of started
     * activities read by the tests all go through it.
     */
    private Application app;
    /**
     * Lists returned by backend.list are live, so adding, removing or editing entries changes what
     * the app's next request sees.
     */
    private Backend backend;

    @After
    public void settle() {
        // Lets work started by the test finish before the next test begins; switchTo uses the same
        // call so a reply meant for the previous child does not land late.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granted on the application shadow before any screen is created, so permission checks for
        // CAMERA report it granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }


    /**
     * Adds a turnWorks entry for child studentId with the given type and read flag; createTime is
     * the epoch millis as a string. The single-quoted JSON parses because JsonParser.parseString
     * reads leniently. The entry goes straight into the live list and is returned so the caller
     * can remove it again.
     */
    private JsonObject record(int studentId, int type, boolean read, long time) {
        JsonObject r = JsonParser.parseString("{'studentId':" + studentId + ",'turnWorkType':" + type
                + ",'temperatureStatus':1,'createTime':'" + time + "','read':" + read + "}").getAsJsonObject();
        backend.list("turnWorks").add(r);
        return r;
    }

    /**
     * setRefreshing(true) only shows the spinner and does not notify the listener, so the private
     * mListener is read by reflection and called, as a user's pull-down would; tests then check
     * that isRefreshing() went back to false.
     */
    private static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
    }

    /**
     * Depth-first in child order, so get(0) is the first match in the tree. A view that is not
     * VISIBLE is skipped together with all its children, which keeps the wheels and fields of
     * hidden pickers out of the result.
     */
    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private static List<NumberPicker> wheels(Activity activity) {
        // Pickers currently visible under the content view, in tree order: the subject wheel is
        // index 0; for time or month pickers, index 0 is hours or year and index 1 is minutes or
        // month.
        return all(activity.findViewById(android.R.id.content), NumberPicker.class);
    }

    /** Turns a wheel to {@code item} as a swipe does, telling its listener. */
    private static void turn(NumberPicker wheel, String item) {
        // Looks the item up by its displayed text, such as "14时" or "2024年", and fails with the
        // wheel's offered items in the message if it is missing.
        int i = Arrays.asList(wheel.getDisplayedValues()).indexOf(item);
        assertTrue(item + " offered in " + Arrays.toString(wheel.getDisplayedValues()), i >= 0);
        // setValueInternal is private; passing true as its second argument makes it call the
        // value-change listener, which the public setValue does not do.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, i),
                ClassParameter.from(boolean.class, true));
    }

    private static void confirm(Activity activity) {
        // Taps the button labeled 确定 in the content view, then moves the clock 100 ms so the
        // picker's result is applied before the caller reads the screen.
        TestSupport.viewWithText(activity.findViewById(android.R.id.content), "确定").performClick();
        TestSupport.advance(100);
    }

    private static View rowView(RecyclerView list, int row) {
        // Measured and laid out at exactly 1080×4000 so RecyclerView binds holders for the rows
        // that fit; for a row outside that height findViewHolderForAdapterPosition returns null,
        // and this method then fails with a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    private static TextView cell(View timetable, int row, int day) {
        // Row indexes the right-hand list, and day 0..6 picks Monday..Sunday among the row's
        // R.id.view children.
        ViewGroup cells = rowView(timetable.findViewById(R.id.contentRecyclerView), row).findViewById(R.id.view);
        return cells.getChildAt(day).findViewById(R.id.view_tow);
    }

    /** The rows of the timetable on screen, each as time + Monday..Sunday joined by ",". */
    private static List<String> grid(View timetable) {
        // The left list holds the time column; its item count decides how many rows are read from
        // both lists.
        RecyclerView left = timetable.findViewById(R.id.leftRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int r = 0; r < left.getAdapter().getItemCount(); r++) {
            TextView time = rowView(left, r).findViewById(R.id.titletime);
            // A hidden time label counts as empty, so a wholly blank row renders as seven commas.
            StringBuilder row = new StringBuilder(time.getVisibility() == View.VISIBLE ? time.getText() : "");
            // Example: a row at 14:05 with only Wednesday set gives "14:05,,,数学,,,," — the time,
            // empty Monday and Tuesday, then Wednesday and four empty days.
            for (int d = 0; d < 7; d++) row.append(',').append(cell(timetable, r, d).getText());
            rows.add(row.toString());
        }
        return rows;
    }

    private static List<String> savedRows(JsonObject schedule) {
        List<String> rows = new ArrayList<>();
        // Each stored row is an array whose first string is the time and whose next seven are the
        // days, so joining with "," yields the same form as grid.
        for (JsonElement row : schedule.getAsJsonArray("rows")) {
            List<String> cells = new ArrayList<>();
            for (JsonElement c : row.getAsJsonArray()) cells.add(c.getAsString());
            rows.add(String.join(",", cells));
        }
        return rows;
    }

    private static View timetable(MyFragmentActivity main) {
        // Tab index 1 holds the fragment tagged 课程表. Waiting for a non-empty time column means the
        // schedule reply has been shown, not just that the fragment was created.
        main.tabhost.setCurrentTab(1);
        TestSupport.waitUntil(() -> {
            View v = main.getSupportFragmentManager().findFragmentByTag("课程表").getView();
            return v != null && ((RecyclerView) v.findViewById(R.id.leftRecyclerView)).getAdapter().getItemCount() > 0;
        });
        return main.getSupportFragmentManager().findFragmentByTag("课程表").getView();
    }

    /** The subjects of the timetable's column for today plus {@code days}, as home lists them. */
    private static String column(JsonObject schedule, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        List<String> out = new ArrayList<>();
        // Index 0 of a row is the time. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and
        // (d+5)%7+1 maps it to Monday=1..Sunday=7: Monday 2 gives 1, Saturday 7 gives 6, Sunday 1
        // gives 7.
        for (JsonElement row : schedule.getAsJsonArray("rows")) out.add(row.getAsJsonArray().get((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1).getAsString());
        // Empty cells are dropped before joining with 、, so a day without subjects yields an empty
        // string.
        out.removeIf(String::isEmpty);
        return String.join("、", out);
    }

    /** Opens the child list from the home header and picks the child named {@code name}. */
    private static void switchTo(MyFragmentActivity main, String name) {
        TestSupport.settle(); // a home reply for the child before would land after the switch
        View home = homeView(main);
        home.findViewById(R.id.ll_changestudent).performClick();
        // The child list is a panel inside the home view; the wait ends once rl_changestudent is
        // visible.
        TestSupport.waitUntil(() -> shown(home, R.id.rl_changestudent));
        ListView list = home.findViewById(R.id.lv_changestudent);
        // Rows are built through the adapter's getView without a recycled view, so each name can
        // be read without the ListView laying its rows out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.tv_studentname).equals(name)) {
                // performItemClick calls the list's item-click listener for that position; the
                // settle that follows lets the reload for the new child finish.
                shadowOf(list).performItemClick(i);
                TestSupport.settle();
                return;
            }
        }
        // Reached only when no row carries the name.
        throw new AssertionError("no child " + name);
    }

    /**
     * Choosing 自定义 on the subject wheel and confirming opens an AlertDialog. Its first visible
     * EditText takes the name and the positive button submits it. The 100 ms advance lets the
     * result reach the cell, or lets a refusal toast appear.
     */
    private static void customSubject(MyFragmentActivity main, View timetable, int row, int day, String name) {
        cell(timetable, row, day).performClick();
        turn(wheels(main).get(0), "自定义");
        confirm(main);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        all(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.advance(100);
    }

    private static void subject(MyFragmentActivity main, View timetable, int row, int day, String name) {
        cell(timetable, row, day).performClick();
        // turn fails here if the wheel does not list name.
        turn(wheels(main).get(0), name);
        confirm(main);
    }

    private static RecyclerView list(Activity attendance) {
        // The EasyRecyclerView wraps the RecyclerView that holds the attendance rows and their
        // RecyclerArrayAdapter.
        return ((EasyRecyclerView) attendance.findViewById(R.id.easy_recycler_view)).getRecyclerView();
    }

    private static void pickMonth(Activity attendance, String year, String month) {
        attendance.findViewById(R.id.ll_date).performClick();
        // The year is turned before the month wheel is read, because turning the year can change
        // the months offered, as the statistics test checks.
        turn(wheels(attendance).get(0), year);
        turn(wheels(attendance).get(1), month);
        confirm(attendance);
    }

    /** The entries of list {@code key} that belong to child {@code id}. */
    private List<JsonObject> of(String key, int id) {
        List<JsonObject> out = new ArrayList<>();
        // Returns the backend's own objects, not copies, so a caller that sets read or alRead on
        // them changes what the backend serves next.
        for (JsonElement e : backend.list(key)) if (e.getAsJsonObject().get("studentId").getAsInt() == id) out.add(e.getAsJsonObject());
        return out;
    }

    private AnquanruxiaoActivity attendance(MyFragmentActivity main) {
        homeView(main).findViewById(R.id.ll_home_aqrx).performClick();
        // nextScreen gives the activity the tile started; the settle lets its first page load
        // before the caller checks rows.
        AnquanruxiaoActivity attendance = (AnquanruxiaoActivity) TestSupport.nextScreen();
        TestSupport.settle();
        return attendance;
    }


    @Test
    public void homeShowsTheChildsDayWeatherAndUnreadBadgesAndPullRefreshes() {
        // An unread entry for child 11 timed now, which should raise the attendance dot; it is
        // removed in finally.
        JsonObject unread = record(11, 0, false, System.currentTimeMillis());
        // The live weather entry for 北京; its text is changed below and put back in finally.
        JsonObject weather = backend.find("weather", "cityName", "北京");
        MsgService msgs = NIMClient.getService(MsgService.class);
        // Three P2P messages from the account student11, so the call badge should read 3.
        for (int i = 0; i < 3; i++) msgs.receive(MessageBuilder.createEmptyMessage("student11", SessionTypeEnum.P2P, 1000 + i));
        try {
            MyFragmentActivity main = home();
            View home = homeView(main);
            JsonObject schedule = backend.find("schedules", "studentId", "11");
            assertEquals("王小明", text(home, R.id.tv_studentname));
            assertEquals("示例小学", text(home, R.id.tv_studentschool));
            assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(home, R.id.tv_date_day));
            // Today's and tomorrow's subjects come from the matching day columns of the stored
            // schedule, worked out by column.
            assertEquals(column(schedule, 0), text(home, R.id.tv_todaycourse));
            assertEquals(column(schedule, 1), text(home, R.id.tv_tomorrowcourse));
            assertEquals(weather.get("weather").getAsString(), text(home, R.id.tv_weather));
            assertTrue("attendance dot", shown(home, R.id.tv_anrxreddian));
            assertEquals("3", text(home, R.id.thly_rednum));

            // Every record of child 11 is marked read and the weather text is changed before
            // pulling. The new weather text shows that the refresh reply has been applied, so the
            // dot is checked only after it appears.
            for (JsonObject r : of("turnWorks", 11)) r.addProperty("read", true);
            weather.addProperty("weather", "小雪 -5~1℃");
            pull(home.findViewById(R.id.refreshView));
            TestSupport.waitUntil(() -> text(home, R.id.tv_weather).equals("小雪 -5~1℃"));
            assertFalse(shown(home, R.id.tv_anrxreddian));
            // The reply handler has to stop the spinner.
            assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refreshView)).isRefreshing());
        } finally {
            backend.list("turnWorks").remove(unread);
            weather.addProperty("weather", "晴 -3~6℃");
        }
    }

    @Test
    public void callBadgeCapsAtNinetyNineAndGoesWhenRead() {
        MsgService msgs = NIMClient.getService(MsgService.class);
        // 120 unread messages from student11 must show as 99+; the single message from student12
        // belongs to the other child.
        for (int i = 0; i < 120; i++) msgs.receive(MessageBuilder.createEmptyMessage("student11", SessionTypeEnum.P2P, 1000 + i));
        msgs.receive(MessageBuilder.createEmptyMessage("student12", SessionTypeEnum.P2P, 5000));
        MyFragmentActivity main = home();
        View home = homeView(main);
        assertEquals("99+", text(home, R.id.thly_rednum));
        // After student11's unread count is cleared, leaving and re-entering the home tab
        // refreshes the badge. It hides even though student12 still has one unread, so only the
        // current child's account is counted.
        msgs.clearUnreadCount("student11", SessionTypeEnum.P2P);
        main.tabhost.setCurrentTab(1);
        main.tabhost.setCurrentTab(0);
        TestSupport.advance(100);
        assertFalse(shown(homeView(main), R.id.thly_rednum));
    }

    @Test
    public void refusedHomeInfoStopsTheSpinnerAndSaysWhy() {
        MyFragmentActivity main = home();
        View home = homeView(main);
        // Child 99 is not in the backend, so the refresh is refused. The toast carries the
        // backend's reason, and the spinner must stop on this failure path too.
        SPUtils.put(app, "studentid", 99);
        pull(home.findViewById(R.id.refreshView));
        TestSupport.waitUntil(() -> "学生不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refreshView)).isRefreshing());
    }


    @Test
    public void switchingChildRewritesTheCurrentChildAndReloadsHomeAndNoticeBadge() {
        // An unread notice for child 12 with no files; it should mark that child's row in the
        // switch list and count toward the notice tab badge after the switch.
        JsonObject notice = JsonParser.parseString("{'id':9901,'completeId':9901,'studentId':12,'alRead':false,'files':[]}").getAsJsonObject();
        backend.list("notices").add(notice);
        // All of child 11's records are read and one of child 12's is unread, so the attendance
        // dot is off at first and should appear only after the switch.
        for (JsonObject r : of("turnWorks", 11)) r.addProperty("read", true);
        of("turnWorks", 12).get(0).addProperty("read", false);
        try {
            MyFragmentActivity main = home();
            View home = homeView(main);
            assertFalse(shown(home, R.id.tv_anrxreddian));
            home.findViewById(R.id.ll_changestudent).performClick();
            TestSupport.waitUntil(() -> shown(home, R.id.rl_changestudent));
            ListView list = home.findViewById(R.id.lv_changestudent);
            // Row 1 of the child list is the second child.
            View second = list.getAdapter().getView(1, null, list);
            assertEquals(Arrays.asList("王小红", "示例小学"), Arrays.asList(text(second, R.id.tv_studentname), text(second, R.id.tv_studentschool)));
            assertTrue("unread notice dot", shown(second, R.id.v_msg));
            // Tapping the panel itself closes it without a choice, so the stored studentid stays
            // 11.
            home.findViewById(R.id.rl_changestudent).performClick();
            assertFalse(shown(home, R.id.rl_changestudent));
            assertEquals(11, SPUtils.get(app, "studentid", -1));

            switchTo(main, "王小红");
            assertFalse(shown(home, R.id.rl_changestudent));
            assertEquals(12, SPUtils.get(app, "studentid", -1));
            // Switching rewrites each of these per-child preferences from the chosen child's data,
            // and memberd becomes false for this child.
            assertEquals(Arrays.asList("王小红", "示例小学", "一年级一班", "S012", "student12", "小红"),
                    Arrays.asList(SPUtils.get(app, "studentname", ""), SPUtils.get(app, "studentschool", ""), SPUtils.get(app, "studentclasses", ""),
                            SPUtils.get(app, "studentcode", ""), SPUtils.get(app, "studentyxinAccId", ""), SPUtils.get(app, "studentalias", "")));
            assertFalse((boolean) SPUtils.get(app, "memberd", true));
            assertEquals("王小红", text(home, R.id.tv_studentname));
            TestSupport.waitUntil(() -> shown(home, R.id.tv_anrxreddian));
            // Child 12's column for today is empty.
            assertEquals("", text(home, R.id.tv_todaycourse));
            // The notice tab's indicator view is reached through its tab spec; its count must
            // equal child 12's unread notices counted in the backend.
            TextView badge = shadowOf(shadowOf(main.tabhost).getSpecByTag("通知")).getIndicatorAsView().findViewById(R.id.tv_tab_num);
            TestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
            long unread = of("notices", 12).stream().filter(n -> !n.get("alRead").getAsBoolean()).count();
            assertEquals(String.valueOf(unread), badge.getText().toString());
        } finally {
            backend.list("notices").remove(notice);
        }
    }


    @Test
    public void tilesOpenTheirScreensAndOnlyTheVipMessageForANonMember() {
        MyFragmentActivity main = home();
        View home = homeView(main);
        // Tiles and the screens they should start, index for index.
        int[] tiles = {R.id.ll_home_aqrx, R.id.ll_home_errorbook, R.id.ll_home_print, R.id.ll_home_thly};
        Class<?>[] screens = {AnquanruxiaoActivity.class, NewErrorBookActivity.class, PrintHomeActivity.class, TonghuaLiuyanActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the entry, so each pass of the loop sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // ll_toclass switches tabs instead of starting a screen.
        home.findViewById(R.id.ll_toclass).performClick();
        assertEquals("课程表", main.tabhost.getCurrentTabTag());

        main.tabhost.setCurrentTab(0);
        // Child 12 is not a member (memberd false), so each tile should refuse.
        switchTo(main, "王小红");
        for (int tile : tiles) {
            // Reset before each click so that a toast left by the previous tile cannot satisfy the
            // check.
            ShadowToast.reset();
            home.findViewById(tile).performClick();
            assertEquals("此功能只对VIP会员开放!", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }


    @Test
    public void timetableEditsAreSavedAndComeBackOnTheNextSignIn() {
        JsonObject saved = backend.find("schedules", "studentId", "11");
        // A deep copy of the stored rows; the app's save replaces them, and finally puts the copy
        // back.
        JsonArray before = saved.getAsJsonArray("rows").deepCopy();
        try {
            MyFragmentActivity main = home();
            View tt = timetable(main);
            List<String> rows = savedRows(saved);
            assertEquals(rows, grid(tt));
            TextView edit = tt.findViewById(R.id.tv_addfile);
            // The same tv_addfile button toggles editing: it reads 保存 while editing and 编辑
            // otherwise, and its second press saves.
            edit.performClick();
            assertEquals("保存", edit.getText().toString());

            // Row 0 gets a listed subject on Monday and a custom one on Sunday (day 6).
            subject(main, tt, 0, 0, "英语");
            customSubject(main, tt, 0, 6, "书法");
            RecyclerView left = tt.findViewById(R.id.leftRecyclerView);
            int last = rows.size() - 1;
            // iv_add on the last row inserts a row after it. Tapping the new row's R.id.view opens
            // hour and minute wheels, and 14时 with 5分 becomes the time 14:05.
            rowView(left, last).findViewById(R.id.iv_add).performClick();
            rowView(left, last + 1).findViewById(R.id.view).performClick();
            List<NumberPicker> time = wheels(main);
            turn(time.get(0), "14时");
            turn(time.get(1), "5分");
            confirm(main);
            subject(main, tt, last + 1, 2, "数学");
            // A further row is added and deleted at once, so the net change is the single new row.
            rowView(left, last + 1).findViewById(R.id.iv_add).performClick();
            rowView(left, last + 2).findViewById(R.id.iv_delete).performClick();

            List<String> expected = new ArrayList<>(rows);
            // The -1 limit keeps trailing empty cells, so index 1 is Monday and index 7 is Sunday,
            // as in grid.
            String[] first = rows.get(0).split(",", -1);
            first[1] = "英语";
            first[7] = "书法";
            expected.set(0, String.join(",", first));
            expected.add("14:05,,,数学,,,,");
            assertEquals(expected, grid(tt));
            edit.performClick();
            TestSupport.waitUntil(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("编辑", edit.getText().toString());
            assertEquals(expected, savedRows(backend.find("schedules", "studentId", "11")));
            // The custom subject is also kept in the zdyclasses preference, in the form asserted
            // here.
            assertEquals("书法!@#@!", SPUtils.get(app, "zdyclasses", ""));

            // A new main screen from home() loads the saved rows back.
            assertEquals(expected, grid(timetable(home())));
        } finally {
            saved.add("rows", before);
        }
    }

    @Test
    public void childWithoutTimetableStartsFromEightBlankRowsAndCanRebuildIt() {
        JsonObject saved = backend.find("schedules", "studentId", "11");
        // With the child's schedule gone, the tab falls back to eight blank rows.
        backend.list("schedules").remove(saved);
        try {
            MyFragmentActivity main = home();
            View tt = timetable(main);
            // Each blank row is seven commas: an empty time plus seven empty days.
            assertEquals(Collections.nCopies(8, ",,,,,,,"), grid(tt));
            tt.findViewById(R.id.tv_addfile).performClick();
            RecyclerView left = tt.findViewById(R.id.leftRecyclerView);
            // Deleting from the last row to the first keeps the remaining positions valid for
            // rowView.
            for (int row = 7; row >= 0; row--) rowView(left, row).findViewById(R.id.iv_delete).performClick();
            assertEquals(0, left.getAdapter().getItemCount());
            // Once the list is empty, an iv_add in the timetable view becomes visible after the
            // clock moves; tapping it adds a first row again.
            TestSupport.advance(1000);
            assertTrue(shown(tt, R.id.iv_add));
            tt.findViewById(R.id.iv_add).performClick();
            subject(main, tt, 0, 0, "语文");
            tt.findViewById(R.id.tv_addfile).performClick();
            TestSupport.waitUntil(() -> "保存成功!".equals(ShadowToast.getTextOfLatestToast()));
            // The saved schedule holds just the rebuilt row, with an empty time.
            assertEquals(Collections.singletonList(",语文,,,,,,"), savedRows(backend.find("schedules", "studentId", "11")));
        } finally {
            // Whatever the test saved is dropped before the original entry goes back, so child 11
            // keeps a single schedule.
            backend.list("schedules").remove(backend.find("schedules", "studentId", "11"));
            backend.list("schedules").add(saved);
        }
    }

    @Test
    public void editAfterAFailedTimetableLoadLoadsItFirst() {
        MyFragmentActivity main = home();
        // With studentid 99 while the tab opens, the load fails; the id is set back before edit is
        // pressed.
        SPUtils.put(app, "studentid", 99);
        main.tabhost.setCurrentTab(1);
        TestSupport.waitUntil(() -> "学生不存在".equals(ShadowToast.getTextOfLatestToast()));
        SPUtils.put(app, "studentid", 11);
        View tt = main.getSupportFragmentManager().findFragmentByTag("课程表").getView();
        // Pressing edit after a failed load fetches the schedule instead of starting to edit, so
        // the grid matches storage and the button still reads 编辑.
        tt.findViewById(R.id.tv_addfile).performClick();
        TestSupport.settle();
        assertEquals(savedRows(backend.find("schedules", "studentId", "11")), grid(tt));
        assertEquals("编辑", text(tt, R.id.tv_addfile));
    }

    @Test
    public void subjectPickerRulesAndARefusedSave() {
        JsonObject saved = backend.find("schedules", "studentId", "11");
        List<String> before = savedRows(saved);
        MyFragmentActivity main = home();
        // studentType 1 and a stored custom subject decide the wheel's list: eleven entries, with
        // 书法 just before 自定义.
        SPUtils.put(app, "studentType", 1);
        SPUtils.put(app, "zdyclasses", "书法!@#@!");
        View tt = timetable(main);
        tt.findViewById(R.id.tv_addfile).performClick();
        cell(tt, 0, 0).performClick();
        assertEquals(Arrays.asList("语文", "数学", "英语", "历史", "政治", "物理", "化学", "地理", "生物", "书法", "自定义"),
                Arrays.asList(wheels(main).get(0).getDisplayedValues()));
        // 取消 closes the wheel without changing the cell.
        TestSupport.viewWithText(main.findViewById(android.R.id.content), "取消").performClick();

        String old = cell(tt, 0, 1).getText().toString();
        // A 21-character name is refused with a toast, and neither the cell nor zdyclasses
        // changes.
        customSubject(main, tt, 0, 1, "一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("课程名称不能大于20个字", ShadowToast.getTextOfLatestToast());
        assertEquals(old, cell(tt, 0, 1).getText().toString());
        assertEquals("书法!@#@!", SPUtils.get(app, "zdyclasses", ""));

        // A name containing a comma is taken into the cell, but the save that follows is refused
        // with 课程表格式错误. The backend keeps its rows and the screen stays in edit mode.
        customSubject(main, tt, 0, 1, "美术,手工");
        tt.findViewById(R.id.tv_addfile).performClick();
        TestSupport.waitUntil(() -> "课程表格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, savedRows(backend.find("schedules", "studentId", "11")));
        assertEquals("not saved: still editing", "保存", text(tt, R.id.tv_addfile));
    }


    @Test
    public void attendanceListPagesNewestFirstAndClearsTheHomeDot() {
        long now = System.currentTimeMillis();
        List<JsonObject> added = new ArrayList<>();
        // 24 records for child 11, alternating type 0 and 1, one hour apart with the newest at
        // now; they are removed in finally.
        for (int i = 0; i < 24; i++) added.add(record(11, i % 2, false, now - i * 3600_000L));
        try {
            // The total includes the records the child already had in the backend.
            int total = of("turnWorks", 11).size();
            MyFragmentActivity main = home();
            View home = homeView(main);
            assertTrue(shown(home, R.id.tv_anrxreddian));
            AnquanruxiaoActivity attendance = attendance(main);
            assertEquals("王小明考勤记录", text(attendance.getWindow().getDecorView(), R.id.tv_studentname));
            RecyclerView list = list(attendance);
            RecyclerArrayAdapter<?> adapter = (RecyclerArrayAdapter<?>) list.getAdapter();
            // The first page holds 20 rows, newest first: row 0 is the type 0 record at now
            // (刷卡入校), row 1 the type 1 record (刷卡出校).
            assertEquals(20, adapter.getCount());
            View newest = rowView(list, 0);
            assertEquals("刷卡入校", text(newest, R.id.tv_type));
            assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(now)), text(newest, R.id.tv_date));
            assertEquals("刷卡出校", text(rowView(list, 1), R.id.tv_type));

            // Scrolling to the last item, the load-more footer, fetches further pages until every
            // record is listed and the footer reads 没有更多了.
            list.scrollToPosition(adapter.getItemCount() - 1);
            TestSupport.waitUntil(() -> adapter.getCount() == total);
            TestSupport.viewWithText(rowView(list, adapter.getItemCount() - 1), "没有更多了");
            // Loading the list has marked every record of the child read in the backend.
            for (JsonObject r : of("turnWorks", 11)) assertTrue(r.get("read").getAsBoolean());

            attendance.finish();
            // After the screen closes, a pull on home reloads it and the dot goes.
            pull(home.findViewById(R.id.refreshView));
            TestSupport.waitUntil(() -> !shown(home, R.id.tv_anrxreddian));
        } finally {
            for (JsonObject r : added) backend.list("turnWorks").remove(r);
        }
    }

    @Test
    public void monthlyStatisticsFollowTheMonthPickedAndTheSchoolsKind() {
        // A report for the current month with the counts asserted below; it is removed in finally.
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        JsonObject report = JsonParser.parseString("{'studentId':11,'month':'" + month
                + "','workNum':12,'lateNum':2,'leaveNum':1,'lackNum':3,'abnormalTemperatureNum':0}").getAsJsonObject();
        backend.list("turnWorkRpts").add(report);
        // turnWorkTypes maps a child id to the school's kind; finally sets child 11 back to 2.
        JsonObject types = backend.data.getAsJsonObject("turnWorkTypes");
        try {
            AnquanruxiaoActivity attendance = attendance(home());
            View screen = attendance.findViewById(R.id.ll_tongji);
            // ll_changepsd switches the screen to its statistics panel, and the reply for the
            // current month fills it.
            attendance.findViewById(R.id.ll_changepsd).performClick();
            TestSupport.waitUntil(() -> text(screen, R.id.tv_cqts).equals("12"));
            assertEquals(month, text(screen, R.id.tv_date));
            assertEquals(Arrays.asList("2", "1", "3"), Arrays.asList(text(screen, R.id.tv_cd), text(screen, R.id.tv_zt), text(screen, R.id.tv_qq)));
            assertTrue(shown(screen, R.id.ll_cd) && shown(screen, R.id.ll_zt) && shown(screen, R.id.ll_qq));
            // Under the kind the test starts with, ll_yc, the empty view and the record list stay
            // hidden.
            assertFalse(shown(screen, R.id.ll_yc) || shown(screen, R.id.ll_tj_empty) || shown(attendance.findViewById(R.id.easy_recycler_view), 0));

            attendance.findViewById(R.id.ll_date).performClick();
            // The year wheel's first entry is 2024年, and with that year chosen the month wheel
            // starts at 9月; 取消 leaves the shown month as it was.
            turn(wheels(attendance).get(0), "2024年");
            assertEquals("2024年", wheels(attendance).get(0).getDisplayedValues()[0]);
            assertEquals("9月", wheels(attendance).get(1).getDisplayedValues()[0]);
            TestSupport.viewWithText(attendance.findViewById(android.R.id.content), "取消").performClick();
            // Kind 1 for child 11 shows ll_yc instead of ll_cd, ll_zt and ll_qq; the counts for
            // that month come from the backend's stored report.
            types.addProperty("11", 1);
            pickMonth(attendance, "2026年", "11月");
            TestSupport.waitUntil(() -> text(screen, R.id.tv_cqts).equals("19"));
            assertEquals("2026-11", text(screen, R.id.tv_date));
            assertTrue(shown(screen, R.id.ll_yc));
            assertFalse(shown(screen, R.id.ll_cd) || shown(screen, R.id.ll_zt) || shown(screen, R.id.ll_qq));

            // A month with no report shows ll_tj_empty and a count of 0, and hides ll_item.
            pickMonth(attendance, "2025年", "3月");
            TestSupport.waitUntil(() -> shown(screen, R.id.ll_tj_empty));
            assertEquals("0", text(screen, R.id.tv_cqts));
            assertFalse(shown(screen, R.id.ll_item));
        } finally {
            backend.list("turnWorkRpts").remove(report);
            types.addProperty("11", 2);
        }
    }
}
