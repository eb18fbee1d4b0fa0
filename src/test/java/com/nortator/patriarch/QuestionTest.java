/*
 * Robolectric tests that drive the parent app's mistake-book screens end to end against an
 * in-process Backend and then check the JSON it stored. Each test reaches a screen through the
 * helpers: logging in, opening the camera screen, feeding an album pick or camera shot back as an
 * activity result, cropping, and turning picker wheels by reflection. The test then asserts on
 * views, toasts and the rows in backend.data. setUp seeds a bank question and grants permissions
 * before each test, and settle runs after each one. Helpers read backend.data only under its lock
 * and take deep copies, so the app can keep writing to it while a test inspects it.
 */
package com.nortator.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.nortator.patriarch.TestSupport.advance;
import static com.nortator.patriarch.TestSupport.logIn;
import static com.nortator.patriarch.TestSupport.nextScreen;
import static com.nortator.patriarch.TestSupport.texts;
import static com.nortator.patriarch.TestSupport.viewWithText;
import static com.nortator.patriarch.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortator.patriarch.controller.activity.home.AddErrorBookActivity;
import com.nortator.patriarch.controller.activity.home.AddNoteActivity;
import com.nortator.patriarch.controller.activity.home.BeatSearchActivity;
import com.nortator.patriarch.controller.activity.home.CropActivity;
import com.nortator.patriarch.controller.activity.home.MyErrorActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookChooseSubjActivity;
import com.nortator.patriarch.controller.activity.home.OcrV3Activity;
import com.nortator.patriarch.controller.activity.home.ResultActivity;
import com.nortator.patriarch.controller.activity.home.SelectErrorBookActivity;
import com.nortator.patriarch.controller.activity.home.SetImageActivity;
import com.nortator.patriarch.controller.fragment.ErrorTagFragment;
import com.nortator.patriarch.model.bean.BookErrorSaixuanBean;
import com.nortator.patriarch.model.bean.NewErrorBookPaiMsgBean;
import com.nortator.patriarch.model.bean.RectBean;
import com.telreza.vschoolpatriarch.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;

/** Adding questions: the search match, the shown question, answers, notes, tags, crop boxes and the older screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestionTest {

    /** Three text lines, the last half as wide: the bank question added in setUp. */
    private static final int[] LINES = {40, 50, 240, 62, 40, 76, 240, 88, 40, 102, 140, 114};

    /**
     * The application from Robolectric's runtime. It grants permissions, names picture files and
     * gives the popups and toasts that the helpers read.
     */
    private Application app;
    /**
     * The backend from TestSupport. Its data object holds JSON lists such as questionBank,
     * questions and questionTags, and stored maps uploaded file names to their bytes.
     */
    private Backend backend;

    /**
     * Runs TestSupport.settle after every test, so work a test started does not spill into the
     * next one.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    /**
     * Runs before each test, so every test starts with the camera and storage permissions granted
     * and bank question Q9901 present.
     */
    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
        // Granting these ahead of time lets the camera, album and crop paths run without a
        // permission prompt stopping the flow.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Holds the data lock while checking and inserting, so the app cannot read or write the
        // bank halfway through.
        synchronized (backend.data) {
            // The check makes setUp idempotent: however many tests run against the same data, only
            // one Q9901 row ever exists.
            if (backend.find("questionBank", "questionId", "Q9901") == null) {
                // Bank row matched by the search tests. Its content, two options, answer B and
                // knowledge point are what the match and result screens are later asserted to
                // show.
                backend.list("questionBank").add(JsonParser.parseString("{\"questionId\":\"Q9901\",\"layout\":[100,100,50],\"periodKey\":\"PERIOD01\","
                        + "\"periodValue\":\"小学\",\"subjectKey\":\"SUBJECT02\",\"subjectValue\":\"数学\",\"content\":\"7×8=？\",\"options\":[\"54\",\"56\"],"
                        + "\"answer\":\"B\",\"method\":\"七八五十六\",\"knowledgePointName\":\"乘法口诀\"}"));
            }
        }
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * Clicks the nearest view that handles clicks. It starts at the view showing the text and
     * walks up through its parents, because the label is often a child of the clickable row or
     * chip.
     */
    private static void tap(View root, String text) {
        View v = viewWithText(root, text);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        // If no ancestor has a listener, the loop stops at the top-most View and clicks that one.
        v.performClick();
    }

    private static void waitToast(String text) {
        // Polls until the newest toast equals the text. This lets a toast raised after a backend
        // reply be awaited, not read at once.
        waitUntil(() -> text.equals(toast()));
    }

    private static String toast() {
        // Only the latest toast is returned, so an older toast with the wanted text does not count
        // once a newer one appears.
        return ShadowToast.getTextOfLatestToast();
    }

    private View popup() {
        // The content of the most recently shown popup window. The app's confirm dialogs and the
        // photo source menu are read this way.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** A white picture (PNG file) with black rectangles {left, top, right, bottom}. */
    private Uri picture(int w, int h, int... rects) throws Exception {
        // Draws a picture of known size and content, so the tests can predict crop sizes and saved
        // bytes.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Fills the whole image first, in the context's starting colour, before the colour
        // switches to black.
        g.fillRect(0, 0, w, h);
        g.setColor(java.awt.Color.BLACK);
        // Converts each group of four corners into a position plus width and height. For example
        // {20,20,180,40} becomes fillRect(20,20,160,20), a 160×20 bar.
        for (int i = 0; i < rects.length; i += 4) g.fillRect(rects[i], rects[i + 1], rects[i + 2] - rects[i], rects[i + 3] - rects[i + 1]);
        // nanoTime keeps file names distinct, so pictures drawn within one test never overwrite
        // each other.
        File f = new File(app.getExternalFilesDir(null), "p" + System.nanoTime() + ".png");
        ImageIO.write(img, "png", f);
        return Uri.fromFile(f);
    }

    /**
     * Reaches the camera screen the way a user does: from the home fragment tagged 首页, through the
     * mistake-book entry, then the collect icon.
     */
    private Activity camera() {
        logIn().getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.ll_home_errorbook).performClick();
        nextScreen().findViewById(R.id.iv_collect).performClick();
        return nextScreen();
    }

    private static void gallery(Activity a, Uri picture) {
        // Takes the album request that the screen started and answers it with the picture URI as a
        // successful result.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    /**
     * Waits for the cropper to load the image before confirming. Confirming earlier would find no
     * image to crop.
     */
    private static void crop(CropActivity crop) {
        CropImageView view = crop.findViewById(R.id.cropImageView);
        waitUntil(() -> view.getWholeImageRect() != null);
        crop.findViewById(R.id.iv_yes).performClick();
        // Returns only after the crop screen finishes, so the next screen it started is already
        // queued.
        waitUntil(crop::isFinishing);
    }

    /** A question photo picked in the album, cropped and found in the bank: the match screen. */
    private BeatSearchActivity search() throws Exception {
        // Walks the question-photo path: camera screen, album, the three-line picture, crop, and
        // finally the bank match screen.
        Activity camera = camera();
        camera.findViewById(R.id.iv_album).performClick();
        gallery(camera, picture(300, 200, LINES));
        crop((CropActivity) nextScreen());
        return (BeatSearchActivity) nextScreen();
    }

    /**
     * From the album: crops the photo for {@code host} (the note or answer chain) and passes the edit screen. That
     * screen renders with OpenGL, which Robolectric lacks; its result (the saved picture) is handed back as it returns it.
     */
    private void photo(Activity host) throws Exception {
        // Chooses the album entry in the source popup the host just opened. The host's next
        // started activity is then the album request.
        viewWithText(popup(), "从相册选择").performClick();
        gallery(host, picture(200, 120, 20, 20, 180, 40));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        CropActivity screen = Robolectric.buildActivity(CropActivity.class, started.intent).setup().get();
        crop(screen);
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // After the crop result, the host is expected to start SetImageActivity. The assertion
        // checks this before that screen is skipped.
        Intent edit = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(SetImageActivity.class.getName(), edit.getComponent().getClassName());
        // Returns the same imageUri the edit screen was given, as if the user had saved it
        // unchanged.
        shadowOf(host).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("imageUri", edit.getStringExtra("imageUri")));
    }

    /**
     * Collects every NumberPicker under v in depth-first order, so index 0 is the first wheel in
     * the layout.
     */
    private static List<NumberPicker> wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        // The loop only descends when v is a ViewGroup. For any other view the condition fails at
        // once and no children are visited.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Turns the shown picker's wheels to {@code items}, as swipes do, and confirms. */
    private static void pick(Activity a, String... items) {
        // Wheel w receives items[w], so picking 初中 then 物理 sets the first and second wheels in
        // order.
        for (int w = 0; w < items.length; w++) {
            // The wheels are looked up again for each item. Turning one wheel can rebuild the
            // wheels after it, so a reference taken earlier could be stale.
            NumberPicker wheel = wheels(a.findViewById(android.R.id.content), new ArrayList<>()).get(w);
            int i = Arrays.asList(wheel.getDisplayedValues()).indexOf(items[w]);
            assertTrue(items[w] + " in " + Arrays.toString(wheel.getDisplayedValues()), i >= 0);
            // Calls NumberPicker's private setValueInternal with notify true, so the value-change
            // listener fires as it would for a swipe.
            ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal", ClassParameter.from(int.class, i), ClassParameter.from(boolean.class, true));
        }
        // Confirms with the dialog's 确定 button through tap, which finds its clickable parent.
        tap(a.findViewById(android.R.id.content), "确定");
    }

    /** Taps {@code id} until the picker it opens offers {@code item} (its list arrives from the backend), then picks it. */
    private static void choose(Activity a, int id, String item) {
        // Repeats the tap until the first wheel lists the item, because the list is loaded from
        // the backend after the first tap.
        waitUntil(() -> {
            a.findViewById(id).performClick();
            List<NumberPicker> shown = wheels(a.findViewById(android.R.id.content), new ArrayList<>());
            if (!shown.isEmpty() && Arrays.asList(shown.get(0).getDisplayedValues()).contains(item)) return true;
            // A picker that opened without the item is closed with 取消 before the next try, so
            // pickers do not pile up.
            if (!shown.isEmpty()) tap(a.findViewById(android.R.id.content), "取消");
            return false;
        });
        pick(a, item);
    }

    /**
     * Finds the code of a tag the test created. Only entries carrying a studentId match, so a
     * built-in tag with the same description is skipped.
     */
    private String code(String list, String name) {
        synchronized (backend.data) {
            for (JsonElement e : backend.data.getAsJsonObject("questionTags").getAsJsonArray(list)) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("codeDesc").getAsString().equals(name) && t.has("studentId")) return t.get("code").getAsString();
            }
        }
        // Fails the test with the tag name when no such entry exists.
        throw new AssertionError(name);
    }

    private JsonObject question(String id) {
        synchronized (backend.data) {
            // Returns a deep copy, so assertions read a snapshot the app cannot change while the
            // test runs.
            return backend.find("questions", "id", id).deepCopy();
        }
    }

    private JsonObject newest() {
        synchronized (backend.data) {
            JsonArray all = backend.list("questions");
            // The newest question is taken to be the last element of the list, as the add screens
            // append to it.
            return all.get(all.size() - 1).getAsJsonObject().deepCopy();
        }
    }

    /** A question of child 11 (primary maths) added for one test; matched to the bank when {@code bank} is set. */
    private String add(int id, String bank) {
        // Clones an existing question instead of writing a full row, then overrides only the
        // fields the tests depend on.
        synchronized (backend.data) {
            // With bank null the copy comes from question id 103. Otherwise it is the row whose
            // questionId is Q1002.
            JsonObject q = backend.find("questions", bank == null ? "id" : "questionId", bank == null ? "103" : "Q1002").deepCopy();
            q.addProperty("id", id);
            q.addProperty("subjectKey", "SUBJECT02");
            q.addProperty("subjectValue", "数学");
            // The mark and unrecognized ids are derived from id. For example, id 9195 gives U9195,
            // which the report test searches for.
            q.addProperty("mistakeMarkId", "m" + id);
            q.addProperty("unrecognizedQuestionId", "U" + id);
            q.addProperty("answerUrl", "/files/a.png");
            q.addProperty("misinterpretationUrl", "/files/w.png");
            long newest = System.currentTimeMillis();
            // Moves the upload time past every existing question. If the latest is now+500 ms,
            // newest becomes now+1500, so the added question sorts as the newest.
            for (JsonElement e : backend.list("questions")) newest = Math.max(newest, e.getAsJsonObject().getAsJsonArray("uploadTimes").get(0).getAsLong() + 1000);
            q.add("uploadTimes", JsonParser.parseString("[" + newest + "]"));
            backend.list("questions").add(q);
        }
        // Tests open the detail screen by this string id.
        return String.valueOf(id);
    }

    /** The question's detail, opened from the maths list the way its page does, once all its replies are in. */
    private Activity detail(String id) {
        // Opens the mistake book from the home fragment and then the 数学 subject, the path that
        // leads to the list page.
        logIn().getSupportFragmentManager().findFragmentByTag("首页").getView().findViewById(R.id.ll_home_errorbook).performClick();
        Activity book = nextScreen();
        // The subject entries arrive from the backend, so the test waits for 数学 before tapping it.
        waitUntil(() -> texts(root(book)).contains("数学"));
        tap(root(book), "数学");
        Activity list = nextScreen();
        // The list is a web page. Its JavaScript bridge is called directly with the item JSON that
        // a tap inside the page would send.
        Object bridge = shadowOf((WebView) list.findViewById(R.id.webview)).getJavascriptInterface("xlsxJSBright");
        ReflectionHelpers.callInstanceMethod(bridge, "getOnItemData",
                ClassParameter.from(String.class, "{\"id\":\"" + id + "\",\"miniCourseId\":\"0\",\"questionId\":\"0\"}"));
        Activity detail = nextScreen();
        // Waits until the tag fragment exists and shows 概念不清, meaning the tag lists have loaded.
        waitUntil(() -> tags(detail) != null && texts(tags(detail).getView()).contains("概念不清"));
        // Settles any remaining replies, so later steps do not race with requests the detail
        // screen fired at start.
        TestSupport.settle();
        return detail;
    }

    /**
     * Returns the first ErrorTagFragment the activity's fragment manager holds, or null while none
     * is attached yet.
     */
    private static ErrorTagFragment tags(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ErrorTagFragment) return (ErrorTagFragment) f;
        }
        return null;
    }

    /** Names a custom tag in the dialog the list's "+ 自定义" chip opens. */
    private void custom(View tags, int list, String name) {
        // Each tag list has its own add chip, so list selects whether the name goes to the reasons
        // or to the sources.
        tags.findViewById(list).findViewById(R.id.tv_tag_add).performClick();
        ((EditText) popup().findViewById(R.id.tv_str_des)).setText(name);
        // The popup is looked up again after typing, as confirming reads the same most recent
        // popup.
        popup().findViewById(R.id.btn_dialog_ok).performClick();
    }

    private static void saveTags(Activity a) {
        // Submits the tags and waits for the screen to finish, which happens after the save
        // request completes.
        tags(a).getView().findViewById(R.id.tv_submit).performClick();
        waitUntil(a::isFinishing);
    }

    @Test
    public void matchIsConfirmedShownTaggedAndSavedToTheBook() throws Exception {
        BeatSearchActivity found = search();
        // The question HTML sits in a WebView that is the first child of tv_result. Its last
        // loaded data is checked for the content and both options.
        WebView page = (WebView) ((ViewGroup) found.findViewById(R.id.tv_result)).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("7×8=？") && html.contains("<p>A.54</p><p>B.56</p>"));

        // Confirms the match. The result screen then shows the bank question's period and subject,
        // its knowledge point and its answer.
        found.findViewById(R.id.iv_yes).performClick();
        Activity result = nextScreen();
        assertTrue(texts(root(result)).containsAll(Arrays.asList("小学/数学", "乘法口诀", "加入错题本")));
        WebView shown = (WebView) ((ViewGroup) result.findViewById(R.id.tv_result_img)).getChildAt(0);
        assertTrue(shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("<p>B.56</p>"));

        result.findViewById(R.id.tv_submit).performClick();
        Activity tag = nextScreen();
        // The tag lists load from the backend, so the test waits for 单位换算 before tapping anything.
        waitUntil(() -> texts(root(tag)).contains("单位换算"));
        tap(root(tag), "计算错误");
        tap(root(tag), "单位换算");
        tap(root(tag), "重要");
        tap(root(tag), "考试");
        saveTags(tag);
        waitToast("已加入错题本");
        assertTrue(result.isFinishing());
        JsonObject saved = newest();
        // Fields are joined into one string, so a single assertion reports every saved value at
        // once: question, student 11, the two causes, importance and source.
        assertEquals("Q9901 11 C3,C9 I2 S3", saved.get("questionId").getAsString() + " " + saved.get("studentId") + " "
                + saved.get("errorCauses").getAsString() + " " + saved.get("importanceDegree").getAsString() + " " + saved.get("testqQuestionSources").getAsString());
        // The saved question keeps the original photo URL that the search response carried.
        assertEquals(((NewErrorBookPaiMsgBean) found.getIntent().getSerializableExtra("response")).getOriginalQuestionUrl(),
                saved.get("originalQuestionUrl").getAsString());
    }

    @Test
    public void matchShownAgainAfterTurningHoldsOneQuestion() throws Exception {
        search().findViewById(R.id.iv_yes).performClick();
        // Builds the result screen from the intent the confirm started, so it can then be
        // recreated as after a rotation.
        ActivityController<ResultActivity> shown = Robolectric.buildActivity(ResultActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup container = shown.recreate().get().findViewById(R.id.fl_container);
        // After recreation the container must still hold exactly one question view, not the old
        // one plus a new one.
        assertEquals(1, container.getChildCount());
        assertTrue(texts(container).contains("乘法口诀"));
    }

    @Test
    public void photoQuestionGetsItsPeriodAndSubjectCorrected() {
        // A question with no bank match shows its photo, and its period and subject can be
        // changed.
        String id = add(9196, null);
        Activity detail = detail(id);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_result_img).getVisibility());
        TextView subject = detail.findViewById(R.id.tv_result_subject);
        assertEquals("小学/数学", subject.getText().toString());
        subject.performClick();
        // Two wheels: the period first, then the subject.
        pick(detail, "初中", "物理");
        assertEquals("初中/物理", subject.getText().toString());
        tap(root(detail), "错题标签");
        saveTags(detail);
        waitToast("保存成功");
        // The new choice is only sent when the tags are saved. The stored keys and value are
        // checked after the 保存成功 toast.
        JsonObject q = question(id);
        assertEquals("PERIOD02", q.get("periodKey").getAsString());
        assertEquals("SUBJECT04", q.get("subjectKey").getAsString());
        assertEquals("物理", q.get("subjectValue").getAsString());
    }

    @Test
    public void wrongMatchIsUndoneShownAsAPhotoAndItsTagsSavedOnce() {
        String id = add(9191, "Q1002");
        Activity detail = detail(id);
        // Undoing the match asks for confirmation. The screen then reloads as a photo question
        // with the subject editable again.
        detail.findViewById(R.id.tv_error_recovery).performClick();
        popup().findViewById(R.id.btn_dialog_ok).performClick();
        waitUntil(() -> detail.findViewById(R.id.iv_result_img).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.tv_error_recovery).getVisibility());
        assertTrue(detail.findViewById(R.id.tv_result_subject).isEnabled());
        JsonObject q = question(id);
        // The backend row loses its recognition mark, bank id and content.
        assertEquals(0, q.get("recognitionMark").getAsInt());
        assertFalse(q.has("questionId") || q.has("content"));

        // The reload fetched the tag lists again on the kept tag tab: its preselected codes are sent once.
        TestSupport.settle();
        // The second save must send the preselected codes once. The assertion below would catch a
        // duplicated C1 or C2.
        tap(root(detail), "错题标签");
        saveTags(detail);
        waitToast("保存成功");
        q = question(id);
        assertEquals("C1,C2 S3", q.get("errorCauses").getAsString() + " " + q.get("testqQuestionSources").getAsString());
    }

    @Test
    public void answerPhotoIsAddedAndWrongAnswerRemoved() throws Exception {
        String id = add(9192, null);
        Activity detail = detail(id);
        // Adds an answer photo through the album, crop and edit chain. The toast carries the
        // uploaded URL after its fixed prefix.
        detail.findViewById(R.id.iv_answer_add).performClick();
        photo(detail);
        waitUntil(() -> String.valueOf(toast()).startsWith("上传成功，图片地址为"));
        String url = toast().substring("上传成功，图片地址为".length());
        // Removing the wrong-answer picture needs a confirmation. The delete icon is hidden once
        // it is confirmed.
        detail.findViewById(R.id.iv_delete_explain).performClick();
        popup().findViewById(R.id.btn_dialog_ok).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.iv_delete_explain).getVisibility());

        tap(root(detail), "错题标签");
        saveTags(detail);
        waitToast("保存成功");
        JsonObject q = question(id);
        // The saved answer URL must be the one the upload toast named, and the wrong-answer URL
        // must be empty.
        assertEquals(url, q.get("answerUrl").getAsString());
        assertEquals("", q.get("misinterpretationUrl").getAsString());
    }

    @Test
    public void noteIsCheckedThenSavedWithItsImage() throws Exception {
        String id = add(9193, null);
        Activity detail = detail(id);
        detail.findViewById(R.id.tv_edit_note).performClick();
        Activity note = nextScreen();
        EditText text = note.findViewById(R.id.edit_note_text);
        // The text ends in a surrogate pair, an emoji. Submitting is refused with a toast and the
        // note screen stays open.
        text.setText("先算乘法\uD83D\uDE00");
        note.findViewById(R.id.tv_submit).performClick();
        assertEquals("不能输入表情！", toast());
        assertFalse(note.isFinishing());

        note.findViewById(R.id.iv_add_img).performClick();
        photo(note);
        waitToast("上传成功");
        // 151 characters, one over the length that is kept. The note is cut to its first 150
        // characters both on screen and in the stored row.
        char[] long151 = new char[151];
        Arrays.fill(long151, '字');
        text.setText(new String(long151));
        note.findViewById(R.id.tv_submit).performClick();
        assertTrue(note.isFinishing());
        String url = shadowOf(note).getResultIntent().getStringExtra("noteImg");
        // The note's result is handed to the detail screen by hand, using an intent for
        // AddNoteActivity as the request.
        shadowOf(detail).receiveResult(new Intent(detail, AddNoteActivity.class), shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
        assertEquals(new String(long151, 0, 150), ((TextView) detail.findViewById(R.id.tv_note_img)).getText().toString());

        tap(root(detail), "错题标签");
        saveTags(detail);
        JsonObject q = question(id);
        assertEquals(150, q.get("noteText").getAsString().length());
        // The note image URL saved with the question is the one the note screen returned.
        assertEquals(url, q.get("noteUrl").getAsString());
    }

    @Test
    public void tagsStopAtThreeExpandAndTakeCustomReasonsAndSources() {
        String id = add(9194, null);
        Activity detail = detail(id);
        View tags = tags(detail).getView();
        tap(root(detail), "错题标签");
        View expand = tags.findViewById(R.id.ll_is_expand);
        // The first tap expands the list, showing 收起, and the second collapses it, showing 展开.
        // advance lets each change run before the check.
        for (String shown : new String[]{"收起", "展开"}) {
            expand.performClick();
            advance(100);
            assertTrue(shown, texts(tags).containsAll(Arrays.asList(shown, "概念不清", "方法不当")));
        }

        // An empty name is refused, and so is a name equal to an existing reason.
        custom(tags, R.id.rv_reason, "");
        assertEquals("请输入标签名", toast());
        custom(tags, R.id.rv_reason, "概念不清");
        waitToast("该错因已存在");
        custom(tags, R.id.rv_reason, "抄错题");
        custom(tags, R.id.rv_origin, "补习班");
        waitUntil(() -> texts(tags).containsAll(Arrays.asList("抄错题", "补习班")));

        // 粗心大意 (C4) comes preselected: two more reasons fit, a fourth tap is refused.
        for (String reason : new String[]{"抄错题", "概念不清", "审题错误"}) tap(tags, reason);
        // Three sources fit: the custom one, 课堂练习 and 家庭作业. The fourth, 考试, is left out of the
        // saved codes.
        for (String source : new String[]{"补习班", "课堂练习", "家庭作业", "考试"}) tap(tags, source);
        saveTags(detail);
        JsonObject q = question(id);
        // Saved codes keep the order of selection. The preselected C4 comes first, then the custom
        // code, then C1.
        assertEquals("C4," + code("errorCausesList", "抄错题") + ",C1", q.get("errorCauses").getAsString());
        assertEquals(code("testqQuestionSourcesList", "补习班") + ",S1,S2", q.get("testqQuestionSources").getAsString());
    }

    @Test
    public void cropBoxIsAddedEditedAndRemovedOnAWholePage() throws Exception {
        // The current newest id, used later to tell when the whole-page save has added a question.
        String last = newest().get("id").getAsString();
        Activity camera = camera();
        // Switches the camera to whole-page mode, so the picked photo goes to OcrV3Activity for
        // recognition, not to the crop screen.
        camera.findViewById(R.id.rb_camera_all).performClick();
        camera.findViewById(R.id.iv_album).performClick();
        gallery(camera, picture(300, 400, 30, 40, 260, 55, 30, 62, 200, 77));
        OcrV3Activity ocr = (OcrV3Activity) nextScreen();
        waitUntil(() -> ocr.findViewById(R.id.ll_load_done).getVisibility() == View.VISIBLE);
        TextView submit = ocr.findViewById(R.id.tv_submit);
        // The two counts in the label read (selected/total). Recognition yields one box.
        assertEquals("(0/1)加入错题本", submit.getText().toString());

        ocr.findViewById(R.id.tv_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(ocr).getNextStartedActivityForResult();
        NewErrorBookChooseSubjActivity box = Robolectric.buildActivity(NewErrorBookChooseSubjActivity.class, add.intent).setup().get();
        assertTrue(texts(root(box)).containsAll(Arrays.asList("增加选框", "加入错题本")));
        // Submitting the box screen unchanged adds a new box, so the label becomes (1/2).
        box.findViewById(R.id.tv_submit).performClick();
        shadowOf(ocr).receiveResult(add.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertEquals("(1/2)加入错题本", submit.getText().toString());

        View page = ocr.findViewById(R.id.orc_view);
        // The point (35,71) in picture coordinates lies inside the second black line. The offsets
        // treat the 300×400 picture as centred in the view at its own size.
        page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30 + 5 + (page.getWidth() - 300) / 2f,
                77 + 4 - 10 + (page.getHeight() - 400) / 2f, 0));
        ShadowActivity.IntentForResult edit = shadowOf(ocr).getNextStartedActivityForResult();
        box = Robolectric.buildActivity(NewErrorBookChooseSubjActivity.class, edit.intent).setup().get();
        assertTrue(texts(root(box)).containsAll(Arrays.asList("编辑选框", "确定")));
        // Tapping an existing box opens it for editing. Removing it brings the count back to
        // (1/1).
        box.findViewById(R.id.tv_remove).performClick();
        shadowOf(ocr).receiveResult(edit.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertEquals("(1/1)加入错题本", submit.getText().toString());

        submit.performClick();
        pick(ocr, "小学", "数学");
        // Submitting asks for the period and subject, then saves in the background. The test waits
        // for a newer id.
        waitUntil(() -> !newest().get("id").getAsString().equals(last));
        // The first seven characters of the URL, the /files/ prefix, are dropped to get the key
        // into backend.stored.
        BufferedImage cut = ImageIO.read(new ByteArrayInputStream(backend.stored.get(newest().get("originalQuestionUrl").getAsString().substring(7))));
        assertEquals("the default box, 250×80", "250×80", cut.getWidth() + "×" + cut.getHeight());
    }

    /** Recognises a whole-page photo picked in the album and taps add: the crop box screen it opens. */
    private Intent addBox(Uri photo) {
        // Repeats the whole-page path up to the add tap. It returns the intent for the box screen
        // without building that screen.
        Activity camera = camera();
        camera.findViewById(R.id.rb_camera_all).performClick();
        camera.findViewById(R.id.iv_album).performClick();
        gallery(camera, photo);
        OcrV3Activity ocr = (OcrV3Activity) nextScreen();
        waitUntil(() -> ocr.findViewById(R.id.ll_load_done).getVisibility() == View.VISIBLE);
        ocr.findViewById(R.id.tv_add).performClick();
        return shadowOf(ocr).getNextStartedActivityForResult().intent;
    }

    /**
     * One down, move and up gesture, 10 ms apart, moving from (x,y) by (dx,dy).
     */
    private static void drag(View v, float x, float y, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void cropBoxShrunkPastItsMinimumKeepsThatSizeWhenMoved() throws Exception {
        Intent add = addBox(picture(300, 400, 30, 40, 260, 55, 30, 62, 200, 77));
        NewErrorBookChooseSubjActivity box = Robolectric.buildActivity(NewErrorBookChooseSubjActivity.class, add).setup().get();
        View view = box.findViewById(R.id.rect_view);
        // Reads the box frame from the view's field, so the drags can start on its corner and its
        // centre.
        RectF frame = ReflectionHelpers.getField(view, "mBorderBound");
        // Drags the bottom-right corner 100 left and 50 up, trying to shrink the box below its
        // minimum. The second drag then moves the box by 5,5.
        drag(view, frame.right - 5, frame.bottom - 5, -100, -50);
        drag(view, frame.centerX(), frame.centerY(), 5, 5);
        box.findViewById(R.id.tv_submit).performClick();
        RectBean bean = (RectBean) shadowOf(box).getResultIntent().getSerializableExtra("bean");
        assertEquals("the smallest box, 250×80", "250×80",
                (bean.getRightBottomX() - bean.getLeftTopX()) + "×" + (bean.getRightBottomY() - bean.getLeftTopY()));
    }

    @Test
    public void cropBoxScreenForAPhotoThatIsGoneClosesWithAMessage() throws Exception {
        Uri photo = picture(300, 400, 30, 40, 260, 55, 30, 62, 200, 77);
        Intent add = addBox(photo);
        // Deleting the photo before the box screen starts makes its image load fail. The screen
        // must close with a toast.
        assertTrue(new File(photo.getPath()).delete());
        NewErrorBookChooseSubjActivity box = Robolectric.buildActivity(NewErrorBookChooseSubjActivity.class, add).setup().get();
        assertTrue(box.isFinishing());
        assertEquals("图片读取失败", toast());
    }

    @Test
    public void olderAddScreenNeedsSubjectAndReasonThenUploadsWithTheAnswer() throws Exception {
        logIn();
        // The question picture's file length is later compared with the bytes the backend stored.
        File question = new File(picture(100, 60, 10, 10, 90, 20).getPath());
        AddErrorBookActivity add = Robolectric.buildActivity(AddErrorBookActivity.class,
                new Intent(app, AddErrorBookActivity.class).putExtra("imagepath", question.getPath())).setup().get();
        // Submitting without a subject is refused. Opening the reason list without a subject is
        // refused too.
        add.findViewById(R.id.bt_tijiao).performClick();
        assertEquals("请选择科目!", toast());
        add.findViewById(R.id.ll_cy).performClick();
        assertEquals("请先选择科目", toast());
        add.findViewById(R.id.ll_km).performClick();
        // History with cause C1 is expected to fail the upload with 上传失败!.
        pick(add, "历史");
        choose(add, R.id.ll_cy, "C1(概念不清)");
        add.findViewById(R.id.bt_tijiao).performClick();
        waitToast("上传失败!");

        add.findViewById(R.id.ll_km).performClick();
        pick(add, "数学");
        choose(add, R.id.ll_cy, "C9(单位换算)");
        Object before = ((ImageView) add.findViewById(R.id.iv_answer)).getDrawable();
        add.findViewById(R.id.iv_answer).performClick();
        // The answer shot asks the camera to write to EXTRA_OUTPUT. The test writes the picture
        // into the cache directory under that file's name, then answers with no data.
        ShadowActivity.IntentForResult shot = shadowOf(add).getNextStartedActivityForResult();
        Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        Files.copy(new File(picture(80, 80, 10, 10, 70, 20).getPath()).toPath(), new File(app.getCacheDir(), out.getLastPathSegment()).toPath());
        shadowOf(add).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Waits until a new drawable replaces the old one, meaning the answer picture was loaded.
        waitUntil(() -> ((ImageView) add.findViewById(R.id.iv_answer)).getDrawable() != before);
        add.findViewById(R.id.bt_tijiao).performClick();
        waitToast("上传成功!");
        assertTrue(add.isFinishing());
        JsonObject q = newest();
        assertEquals("SUBJECT02", q.get("subjectKey").getAsString());
        assertEquals("C9", q.get("errorCauses").getAsString());
        // The upload must store the question file's full byte count.
        assertEquals(question.length(), backend.stored.get(q.get("originalQuestionUrl").getAsString().substring(7)).length);
        assertTrue(q.get("answerUrl").getAsString().startsWith("/files/"));
    }

    @Test
    public void olderAddScreenDropsTheReasonWhenTheSubjectChanges() throws Exception {
        logIn();
        AddErrorBookActivity add = Robolectric.buildActivity(AddErrorBookActivity.class, new Intent(app, AddErrorBookActivity.class)
                .putExtra("imagepath", picture(100, 60, 10, 10, 90, 20).getPath())).setup().get();
        add.findViewById(R.id.ll_km).performClick();
        pick(add, "数学");
        // A reason chosen for 数学 must be dropped when the subject becomes 语文. Submitting then asks
        // for a reason.
        choose(add, R.id.ll_cy, "C9(单位换算)");
        add.findViewById(R.id.ll_km).performClick();
        pick(add, "语文");
        add.findViewById(R.id.bt_tijiao).performClick();
        assertEquals("请选择错因!", toast());
    }

    @Test
    public void olderReportListsDaysAndBatchesAndMarksAQuestionHandled() {
        String id = add(9195, null);
        logIn();
        // Counts the questions of student 11 in the backend, which the report's total must equal.
        int mine = 0;
        synchronized (backend.data) {
            for (JsonElement e : backend.list("questions")) mine += e.getAsJsonObject().get("studentId").getAsInt() == 11 ? 1 : 0;
        }
        Activity report = Robolectric.buildActivity(MyErrorActivity.class).setup().get();
        long time = question(id).getAsJsonArray("uploadTimes").get(0).getAsLong();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
        // Days are listed as yyyy-MM-dd of the upload time, so the added question's day appears
        // once the list loads.
        waitUntil(() -> texts(root(report)).contains(day));
        assertEquals(String.valueOf(mine), ((TextView) report.findViewById(R.id.tv_allqindao)).getText().toString());
        tap(root(report), day);
        Activity list = nextScreen();
        waitUntil(() -> texts(root(list)).contains("U9195"));
        // Starts at the U9195 label and walks up to the row that holds the 加入已攻克 button.
        View row = viewWithText(root(list), "U9195");
        while (!texts(row).contains("加入已攻克")) row = (View) row.getParent();
        assertTrue(texts(row).contains("错因：粗心大意"));
        tap(row, "加入已攻克");
        // Marking the question handled sets its masteryStatus to 1 in the backend.
        waitUntil(() -> question(id).get("masteryStatus").getAsInt() == 1);

        report.findViewById(R.id.ll_changepsd).performClick();
        // Batches are listed by the upload time to the second.
        String batch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        View batches = report.findViewById(R.id.easy_recycler_view1);
        waitUntil(() -> texts(batches).contains(batch));
        tap(batches, batch);
        Activity one = nextScreen();
        waitUntil(() -> texts(root(one)).contains("再次报错"));
        // The batch detail shows exactly one 报错次数 line.
        assertEquals(1, texts(root(one)).stream().filter(t -> t.startsWith("报错次数")).count());
    }

    @Test
    public void olderFilterOffersMonthsAndMaterialsAndKeepsTheEndAfterTheStart() {
        logIn();
        BookErrorSaixuanBean before = new BookErrorSaixuanBean();
        before.setReason("计算错误");
        SelectErrorBookActivity filter = Robolectric.buildActivity(SelectErrorBookActivity.class,
                new Intent(app, SelectErrorBookActivity.class).putExtra("bookErrorSaixuanBean", before)).setup().get();
        // The filter reopens with the reason it was given.
        assertEquals("计算错误", ((EditText) filter.findViewById(R.id.et_cuoyin)).getText().toString());
        filter.findViewById(R.id.t_endtime).performClick();
        tap(filter.findViewById(android.R.id.content), "确定");
        // Picking an end time before a start time is refused with this toast.
        assertEquals("清先输入开始时间", toast());
        filter.findViewById(R.id.ll_yuedu).performClick();
        pick(filter, "02月");
        String start = ((TextView) filter.findViewById(R.id.tv_starttime)).getText().toString();
        // Choosing the month 02 sets the start text to a four-digit year followed by -02-1.
        assertTrue(start, start.matches("\\d{4}-02-1"));
        choose(filter, R.id.ll_jfcl, "语文阅读训练三年级");
        ((EditText) filter.findViewById(R.id.et_ktnum)).setText("12");
        filter.findViewById(R.id.bt_queren).performClick();
        // Confirming returns result code 1001 with the chosen filter. Month mode reports 全月 and
        // material 2, and keeps the question number and reason.
        assertEquals(1001, shadowOf(filter).getResultCode());
        BookErrorSaixuanBean chosen = (BookErrorSaixuanBean) shadowOf(filter).getResultIntent().getSerializableExtra("bookErrorSaixuanBean");
        assertEquals(Integer.valueOf(2), chosen.getBookMaterId());
        assertEquals("全月", chosen.getZhoudu());
        assertEquals("12", chosen.getQuesNo());
        assertEquals("计算错误", chosen.getReason());
    }
}
