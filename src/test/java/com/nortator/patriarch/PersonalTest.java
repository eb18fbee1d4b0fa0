/*
 * Drives the parent app's personal-centre screens under Robolectric against an in-process Backend
 * whose JSON data the tests both seed and inspect. Each test signs in through TestSupport and
 * opens the Me tab or a screen reached from it. It then types into and clicks views by resource id
 * and waits for toasts, finished activities or started intents. Finally it checks the backend
 * records for parent id 1 and student id 11 that the screens should have changed. A child screen
 * is taken from TestSupport.nextScreen, and what it finished with is handed back to its caller
 * through returnTo. The later tests check refusals: bad input, taken names, wrong codes, a foreign
 * signature on an update and the four-parent limit.
 */
package com.nortator.patriarch;

import static com.nortator.patriarch.TestSupport.advance;
import static com.nortator.patriarch.TestSupport.texts;
import static com.nortator.patriarch.TestSupport.viewWithText;
import static com.nortator.patriarch.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.ServiceAgreementActivity;
import com.nortator.patriarch.controller.activity.home.NewErrorBookBaseWebActivity;
import com.nortator.patriarch.controller.activity.personal.*;
import com.nortator.patriarch.controller.fragment.ParentInformationFragment;
import com.nortator.patriarch.controller.fragment.StudentInformationFragment;
import com.telreza.network.utils.LoginDialog;
import com.telreza.store.sp.SPUtils;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import backend.Backend;

/** The Me tab: overview, avatar, profile, phone, passwords, parents, eye care, About, cache, log-out. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

    /**
     * Obtained from TestSupport in setUp; helpers read its data tree and tests mutate it directly,
     * so assertions see exactly what the screens sent.
     */
    private Backend backend;
    private Application app;

    @After
    public void settle() {
        // Teardown for every test is delegated to TestSupport.settle.
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        backend = TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** The backend's state is shared: each test leaves it as it found it. */
    // ---- helpers ----

    private JsonObject parent() {
        // Looks up the signed-in parent's record by id; tests read name, mobile, password and pic
        // from it after a screen submits.
        return backend.find("parents", "id", "1");
    }

    private JsonObject student() {
        return backend.find("students", "id", "11");
    }

    /**
     * The child's password lives in a separate studentPasswords map keyed by the student id as a
     * string, so a screen's write can be checked without logging in as the child.
     */
    private String studentPassword() {
        return backend.data.getAsJsonObject("studentPasswords").get("11").getAsString();
    }

    /**
     * Returns the code the backend recorded for a mobile; if none was requested, get returns null
     * and getAsString throws. Callers must therefore tap the get-code button and wait for the sent
     * toast first.
     */
    private String smsTo(String mobile) {
        return backend.data.getAsJsonObject("authCodes").get(mobile).getAsString();
    }

    /** Signs in and opens the Me tab; returns its view once the profile has arrived. */
    private View openMe() {
        MyFragmentActivity main = TestSupport.logIn();
        // The same tab title string is both the tab host tag and the fragment tag, so it selects
        // the tab here and finds its fragment below.
        main.tabhost.setCurrentTabByTag("我的");
        // Idling the main looper runs the pending fragment transaction, so getView below returns
        // the laid-out page.
        shadowOf(Looper.getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("我的").getView();
        // The nickname is filled from the profile reply, so an empty text means the request has
        // not come back yet.
        waitUntil(() -> text(me, R.id.tv_nickname).length() > 0);
        return me;
    }

    /** The profile screen from the Me tab, with its two pages loaded. */
    private NewMyInformationActivity openMyInformation() {
        // The profile row starts NewMyInformationActivity; advance(200) gives its two fragment
        // pages time to load before page looks them up.
        click(openMe(), R.id.ll_grzl);
        NewMyInformationActivity info = next(NewMyInformationActivity.class);
        advance(200);
        return info;
    }

    /**
     * Returns the view of the first loaded fragment of the given type; failing with the class name
     * makes a missing page plain in the report.
     */
    private static View page(NewMyInformationActivity info, Class<? extends Fragment> type) {
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static View root(Object o) {
        // Lets helpers take an activity or a view: an activity is searched from its decor view,
        // and anything else must be a View or the cast throws.
        return o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
    }

    private static void click(Object o, int id) {
        root(o).findViewById(id).performClick();
    }

    private static String text(Object o, int id) {
        return ((TextView) root(o).findViewById(id)).getText().toString();
    }

    private static void type(Object o, int id, String value) {
        ((EditText) root(o).findViewById(id)).setText(value);
    }

    /**
     * Returns one of View.VISIBLE, INVISIBLE or GONE for comparison in assertions.
     */
    private static int shown(Object o, int id) {
        return root(o).findViewById(id).getVisibility();
    }

    private static String toast() {
        // The shadow keeps the latest toast text until reset, so a test checking several toasts in
        // a row resets it or waits for a specific text.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) {
        // Polls until the latest toast matches, for toasts shown only after a backend reply.
        waitUntil(() -> text.equals(toast()));
    }

    private static <T extends Activity> T next(Class<T> type) {
        // Consumes the next started screen and casts it; a mismatch fails with both the expected
        // class and the actual activity.
        Activity a = TestSupport.nextScreen();
        assertTrue(type.getSimpleName() + " / " + a, type.isInstance(a));
        return type.cast(a);
    }

    private <T extends Activity> T nextAfterReply(Class<T> type) {
        // For screens started only after a backend reply: peek waits for the intent without
        // consuming it, so nextScreen still finds it.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(type);
    }

    private String nextClass() {
        // Consumes the next started intent and keeps the text after the last dot, so
        // a.b.MemberActivity becomes MemberActivity; it returns null when nothing was started.
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Hands what {@code callee} finished with back to the screen that started it. */
    private static void returnTo(Activity caller, Activity callee) {
        // The callee must have finished, or it has set no result to deliver.
        assertTrue(callee.isFinishing());
        ShadowActivity s = shadowOf(callee);
        // receiveResult matches the request by the intent the caller started, which is the
        // callee's own getIntent, and passes on the code and data the callee set.
        shadowOf(caller).receiveResult(callee.getIntent(), s.getResultCode(), s.getResultIntent());
    }

    /**
     * Fills the old, new and repeat fields and submits; SetPwdActivity and the older
     * MyInformationActivity use the same ids, so both tests share this helper.
     */
    private static void passwordForm(Object pwd, String old, String new1, String new2) {
        type(pwd, R.id.et_forgetpsd_psdold, old);
        type(pwd, R.id.et_forgetpsd_psd1, new1);
        type(pwd, R.id.et_forgetpsd_psd2, new2);
        click(pwd, R.id.bt_changepsd);
    }

    // ---- jobs ----

    @Test
    public void meTabShowsProfileBalancesMemberStateAndMenu() {
        // Seeds the phone-time balance with 40, so the middle of the three balance texts is a
        // value this test set rather than a fixture default.
        student().addProperty("phoneTime", 40);
        View me = openMe();
        assertEquals("张丽", text(me, R.id.tv_name));
        assertEquals("王小明的妈妈", text(me, R.id.tv_nickname));
        // The fixture student is a member, so the end-date line is shown and the add-VIP icon
        // hidden; nonMemberSeesTheVipEntryInsteadOfAnEndDate covers the other branch.
        assertEquals("到期时间 2027-08-31", text(me, R.id.tv_ishuiyuan));
        assertEquals(View.VISIBLE, shown(me, R.id.iv_isaddvip));
        assertEquals(View.GONE, shown(me, R.id.iv_addvip));
        assertEquals(Arrays.asList("20", "40", "60"),
                Arrays.asList(text(me, R.id.tv_hvaeprint), text(me, R.id.tv_havetonghua), text(me, R.id.tv_videotonghua)));

        // ids and screens are parallel arrays: the i-th entry must start the i-th activity,
        // compared by simple name plus the Activity suffix. nextClass consumes each intent, so
        // every click is checked on its own.
        int[] ids = {R.id.iv_sing, R.id.ll_hyms, R.id.ll_grzl, R.id.ll_czzx, R.id.ll_xfjl, R.id.ll_hdtz, R.id.ll_gywm,
                R.id.ll_msk, R.id.ll_sys, R.id.ll_zpcj, R.id.ll_xqzb};
        String[] screens = {"QianDao", "ProtectEyes", "NewMyInformation", "Member", "Charge", "SystemInformation",
                "AboutUs", "TeacherClassRecord", "QRCode", "FaceOneMsg", "Weekly"};
        for (int i = 0; i < ids.length; i++) {
            click(me, ids[i]);
            assertEquals(screens[i] + "Activity", nextClass());
        }
    }

    @Test
    public void newAvatarFromGalleryIsUploadedAndShown() throws Exception {
        View me = openMe();
        MyFragmentActivity main = (MyFragmentActivity) me.getContext();
        click(me, R.id.myiv_me_head);
        // Without the permission, the first tap only requests the camera permission.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // After the grant, the second tap opens the choice popup, and its gallery entry starts an
        // ACTION_PICK for a result.
        click(me, R.id.myiv_me_head);
        viewWithText(shadowOf(app).getLatestPopupWindow().getContentView(), "从相册选择").performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40 by 40 PNG in the cache dir is returned as the pick, so the screen has an image
        // to decode and upload.
        File png = new File(app.getCacheDir(), "face.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, 1), "png", png);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitToast("头像修改成功");

        String pic = parent().get("pic").getAsString();
        // The stored picture path begins with /files/; stripping that prefix gives the key under
        // which the backend kept the uploaded bytes.
        assertTrue(pic, backend.stored.containsKey(pic.substring("/files/".length())));
        // The same path is also written to shared preferences under patriarchpic.
        assertEquals(pic, SPUtils.get(app, "patriarchpic", ""));
        // onResume is called by hand so the Me fragment reloads the avatar. The head view's
        // private url field must then become the API host followed by the stored path.
        main.getSupportFragmentManager().findFragmentByTag("我的").onResume();
        View head = me.findViewById(R.id.myiv_me_head);
        waitUntil(() -> ("https://api.schoolapp.example" + pic).equals(ReflectionHelpers.getField(head, "url")));
    }

    @Test
    public void editNameAndFormOfAddress() {
        NewMyInformationActivity info = openMyInformation();
        View v = page(info, ParentInformationFragment.class);
        // The parent page shows the number, name, form of address and mobile in tv_teachernum,
        // tv_teachersex, tv_teachereml and tv_teacherphonenum respectively.
        assertEquals(Arrays.asList("S011", "张丽", "妈妈", "13800000001"), Arrays.asList(text(v, R.id.tv_teachernum),
                text(v, R.id.tv_teachersex), text(v, R.id.tv_teachereml), text(v, R.id.tv_teacherphonenum)));
        click(v, R.id.ll_parent_nick_name);
        SetPersonalActivity set = next(SetPersonalActivity.class);
        assertEquals("张丽", text(set, R.id.et_eml));
        type(set, R.id.et_eml, "张美丽");
        type(set, R.id.et_chengwei, "妈咪");
        click(set, R.id.bt_submet);
        // Submit finishes only after the backend accepts it; returnTo then delivers the result,
        // and the page shows the new name and form of address.
        waitUntil(set::isFinishing);
        returnTo(info, set);
        assertEquals("张美丽", text(v, R.id.tv_teachersex));
        assertEquals("妈咪", text(v, R.id.tv_teachereml));
        assertEquals("张美丽", parent().get("name").getAsString());

        // Reopening the Me tab shows the new name, and a nickname made of the child's name joined
        // to the new form of address.
        View me = openMe();
        assertEquals("张美丽", text(me, R.id.tv_name));
        assertEquals("王小明的妈咪", text(me, R.id.tv_nickname));
    }

    @Test
    public void changeLoginPhoneWithSmsCode() {
        NewMyInformationActivity info = openMyInformation();
        View v = page(info, ParentInformationFragment.class);
        click(v, R.id.bt_changephone);
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        type(change, R.id.et_forgetpsd_phone, "13900000009");
        click(change, R.id.tv_forgetpsd_getcode);
        waitToast("验证码已发送");
        // The code is read from the backend for the new number, so it matches what the screen
        // requested.
        type(change, R.id.et_forgetpsd_code, smsTo("13900000009"));
        click(change, R.id.tv_sub);
        waitUntil(change::isFinishing);
        assertEquals("更换手机号成功!", toast());
        returnTo(info, change);
        // After the result comes back, the page and the backend both hold the new number.
        assertEquals("13900000009", text(v, R.id.tv_teacherphonenum));
        assertEquals("13900000009", parent().get("mobile").getAsString());
    }

    @Test
    public void changeParentAndChildPasswords() {
        NewMyInformationActivity info = openMyInformation();
        click(page(info, ParentInformationFragment.class), R.id.ll_set_pwd);
        SetPwdActivity pwd = next(SetPwdActivity.class);
        // Opened for the parent, the screen hides its tab bar and goes straight to the
        // old-password form.
        assertEquals(View.GONE, shown(pwd, R.id.tl_title));
        click(pwd, R.id.cb_forgetpsdnewpsd2);
        click(pwd, R.id.cb_forgetpsdnewpsd3);
        passwordForm(pwd, "abc123456", "Jade12345", "Jade12345");
        waitUntil(pwd::isFinishing);
        assertEquals("修改密码成功!", toast());
        assertEquals("Jade12345", parent().get("password").getAsString());

        // The child's password is then set the other way, through the SMS code sent to the parent.
        childPasswordByCode(info, "kid12345");
        assertEquals("kid12345", studentPassword());
    }

    /** Sets the child's password from the Me page through the parent phone's SMS code. */
    private void childPasswordByCode(NewMyInformationActivity info, String password) {
        // On the child page the same row opens SetPwdActivity on its code tab. The code goes to
        // the parent's mobile, so it is read from the backend under that number.
        click(page(info, StudentInformationFragment.class), R.id.ll_set_pwd);
        SetPwdActivity code = next(SetPwdActivity.class);
        click(code, R.id.tv_forgetpsd_getcode);
        waitToast("验证码已发送");
        type(code, R.id.et_forgetpsd_code, smsTo("13800000001"));
        type(code, R.id.et_yzm_psd1, password);
        type(code, R.id.et_yzm_psd2, password);
        click(code, R.id.tv_shangepsdfinish);
        waitUntil(code::isFinishing);
    }

    @Test
    public void passwordsWithFormSymbolsAreSavedAsTypedAndLogIn() {
        NewMyInformationActivity info = openMyInformation();
        click(page(info, ParentInformationFragment.class), R.id.ll_set_pwd);
        SetPwdActivity pwd = next(SetPwdActivity.class);
        passwordForm(pwd, "abc123456", "a&b=1+%41", "a&b=1+%41");
        waitUntil(pwd::isFinishing);
        assertEquals("a&b=1+%41", parent().get("password").getAsString());

        click(page(info, StudentInformationFragment.class), R.id.ll_set_pwd);
        SetPwdActivity child = next(SetPwdActivity.class);
        ((TabLayout) child.findViewById(R.id.tl_title)).getTabAt(1).select();
        passwordForm(child, "xm123456", "k&d=2+%42", "k&d=2+%42");
        waitUntil(child::isFinishing);
        assertEquals("k&d=2+%42", studentPassword());

        childPasswordByCode(info, "c&d=3+%43");
        assertEquals("c&d=3+%43", studentPassword());

        // A fresh LoginActivity signs in with the new parent password; its finishing shows the
        // login was accepted.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "a&b=1+%41");
        click(login, R.id.bt_login);
        waitUntil(login::isFinishing);
    }

    @Test
    public void changeChildNickname() {
        NewMyInformationActivity info = openMyInformation();
        View v = page(info, StudentInformationFragment.class);
        assertEquals("小明", text(v, R.id.tv_studentnickname));
        click(v, R.id.bt_changenickname);
        UpdateStudentNicknameActivity nick = next(UpdateStudentNicknameActivity.class);
        type(nick, R.id.et_student_nickname, "xiaoming01");
        click(nick, R.id.bt_submit);
        waitUntil(nick::isFinishing);
        returnTo(info, nick);
        assertEquals("xiaoming01", text(v, R.id.tv_studentnickname));
        assertEquals("xiaoming01", student().get("alias").getAsString());
        // Signing in again checks that the login also stores the new alias in preferences as
        // studentalias.
        TestSupport.logIn();
        assertEquals("xiaoming01", SPUtils.get(app, "studentalias", ""));
    }

    @Test
    public void listParentsAndAddOne() {
        click(page(openMyInformation(), ParentInformationFragment.class), R.id.bt_lookparent);
        LookParentActivity look = next(LookParentActivity.class);
        View root = root(look);
        // The list loads asynchronously, so the test waits until the first parent's name, form of
        // address and mobile all appear among the screen's texts.
        waitUntil(() -> texts(root).containsAll(Arrays.asList("张丽", "妈妈", "13800000001")));

        click(look, R.id.tv_add);
        // The add screen starts only after a reply; it shows the school and the child's name from
        // that reply.
        AddParentActivity add = nextAfterReply(AddParentActivity.class);
        assertEquals("示例小学", text(add, R.id.tv_school));
        assertEquals("王小明", text(add, R.id.tv_student_name));
        type(add, R.id.et_phonenum, "13700000002");
        type(add, R.id.et_parent_name, "王强");
        type(add, R.id.et_nickname, "爸爸");
        click(add, R.id.bt_finish);
        waitUntil(add::isFinishing);
        assertEquals("添加成功", toast());
        returnTo(look, add);
        waitUntil(() -> texts(root).containsAll(Arrays.asList("王强", "爸爸", "13700000002")));
        // The new parent is linked to the current student alone: studentIds holds just 11.
        assertEquals("[11]", backend.find("parents", "mobile", "13700000002").get("studentIds").toString());
    }

    @Test
    public void olderMyInformationScreenWorksWhenStarted() {
        TestSupport.logIn();
        // The older profile activity is built directly after login, with no entry from the Me tab.
        MyInformationActivity old = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        assertEquals("王小明", text(old, R.id.tv_teachername));
        assertEquals("13800000001", text(old, R.id.tv_teacherphonenum));
        click(old, R.id.ll_changepsd_stu);
        // Tapping the child-password row swaps the info panel for the password panel; a successful
        // change swaps it back.
        assertEquals(View.VISIBLE, shown(old, R.id.ll_changepsd_data));
        passwordForm(old, "xm123456", "kid12345", "kid12345");
        waitToast("修改密码成功!");
        assertEquals(View.VISIBLE, shown(old, R.id.ll_grzl_data));
        assertEquals("kid12345", studentPassword());

        click(old, R.id.bt_addparent);
        // Its add-parent button also reaches AddParentActivity only after a reply.
        nextAfterReply(AddParentActivity.class);
    }

    @Test
    public void olderMyInformationScreenSavesPasswordsWithFormSymbolsAsTyped() {
        TestSupport.logIn();
        MyInformationActivity old = Robolectric.buildActivity(MyInformationActivity.class).setup().get();
        click(old, R.id.ll_changepsd_stu);
        passwordForm(old, "xm123456", "e&f=4+%44", "e&f=4+%44");
        // Each save is awaited in the backend value itself rather than through a toast.
        waitUntil(() -> "e&f=4+%44".equals(studentPassword()));
        click(old, R.id.ll_changepsd);
        passwordForm(old, "abc123456", "g&h=5+%45", "g&h=5+%45");
        waitUntil(() -> "g&h=5+%45".equals(parent().get("password").getAsString()));
    }

    private static boolean tinted(Activity a) {
        // The main looper is idled first, so a pending add or removal of the overlay has run.
        shadowOf(Looper.getMainLooper()).idle();
        // Eye care is detected through an activity's private eyeView field: tinted means that view
        // exists and is attached to a window.
        View eye = ReflectionHelpers.getField(a, "eyeView");
        return eye != null && eye.isAttachedToWindow();
    }

    @Test
    public void eyeCareTintsEveryScreenUntilTurnedOff() {
        View me = openMe();
        click(me, R.id.ll_hyms);
        ProtectEyesActivity eyes = next(ProtectEyesActivity.class);
        Switch sw = eyes.findViewById(R.id.sh_protect_eyes);
        // Eye care starts off. Turning it on tints the settings screen itself and an About screen
        // opened afterwards.
        assertFalse(sw.isChecked());
        sw.performClick();
        assertTrue(tinted(eyes));
        click(me, R.id.ll_gywm);
        assertTrue(tinted(next(AboutUsActivity.class)));

        // A new instance reads the saved setting, so its switch starts checked. Turning it off
        // removes the tint here and from the next About screen.
        ProtectEyesActivity again = Robolectric.buildActivity(ProtectEyesActivity.class).setup().get();
        Switch sw2 = again.findViewById(R.id.sh_protect_eyes);
        assertTrue(sw2.isChecked());
        sw2.performClick();
        assertFalse(tinted(again));
        click(me, R.id.ll_gywm);
        assertFalse(tinted(next(AboutUsActivity.class)));
    }

    @Test
    public void aboutSaysLatestAndOpensLegalPages() {
        click(openMe(), R.id.ll_gywm);
        AboutUsActivity about = next(AboutUsActivity.class);
        assertEquals("V1.0.0", text(about, R.id.tv_version));
        // The version check shows a loading dialog; once it closes, the tips icon stays hidden
        // because no newer version is published.
        waitUntil(() -> !LoginDialog.dialogIsShowIng());
        assertEquals(View.GONE, shown(about, R.id.iv_tips));
        click(about, R.id.ll_jc);
        assertEquals("当前为最新版本", toast());

        click(about, R.id.tv_xy);
        assertEquals("用户服务协议", text(next(ServiceAgreementActivity.class), R.id.tv_title));
        click(about, R.id.tv_zc);
        NewErrorBookBaseWebActivity privacy = next(NewErrorBookBaseWebActivity.class);
        assertEquals("隐私政策", text(privacy, R.id.tv_title));
        assertEquals("https://www.schoolapp.example/app/introduce.html",
                shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aboutAsksAgainWhenTheVersionCheckFailed() {
        // An unparsable version makes the first check fail. After 1.0.1 is published, tapping the
        // check row opens no popup from the failed check; it queries again, and the tips icon then
        // appears.
        JsonObject version = backend.data.getAsJsonObject("app");
        version.addProperty("version", "x");
        click(openMe(), R.id.ll_gywm);
        AboutUsActivity about = next(AboutUsActivity.class);
        waitUntil(() -> !LoginDialog.dialogIsShowIng());
        version.addProperty("version", "1.0.1");
        click(about, R.id.ll_jc);
        assertTrue(shadowOf(app).getLatestPopupWindow() == null || !shadowOf(app).getLatestPopupWindow().isShowing());
        waitUntil(() -> shown(about, R.id.iv_tips) == View.VISIBLE);
    }

    /** Publishes 1.0.1, opens About and accepts the update; the system reads the APK as signed by us or not. */
    private void updateTo101(boolean ourSigner) {
        // Publishes 1.0.1 with a reason and a download URL for the bytes 1, 2, 3 stored in the
        // backend.
        JsonObject version = backend.data.getAsJsonObject("app");
        version.addProperty("version", "1.0.1");
        version.addProperty("reason", "修复已知问题");
        version.addProperty("downUrl", "https://mparent.school-app.example" + backend.store("app.apk", new byte[]{1, 2, 3}));
        PackageManager pm = app.getPackageManager();
        // The installed package gets signature 0a0b. The downloaded archive gets the same one or
        // 0c0d, so the screen's signature comparison can be driven both ways.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("0a0b")};
        // Install requests are allowed and storage permissions granted, so no prompt stops the
        // download to external storage.
        shadowOf(pm).setCanRequestPackageInstalls(true);
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{new Signature(ourSigner ? "0a0b" : "0c0d")};
        shadowOf(pm).setPackageArchiveInfo(apk().getAbsolutePath(), archive);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(openMe(), R.id.ll_gywm);
        AboutUsActivity about = next(AboutUsActivity.class);
        // The tips icon appears once the background check has found the newer version; the check
        // row then opens the update popup.
        waitUntil(() -> shown(about, R.id.iv_tips) == View.VISIBLE);
        click(about, R.id.ll_jc);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        viewWithText(popup, "发现新版本：V 1.0.1");
        viewWithText(popup, "修复已知问题");
        click(popup, R.id.btn_dialog_ok);
        // Waits for the download dialog to close; callers then check for the install intent or the
        // error toast.
        waitUntil(() -> !LoginDialog.dialogIsShowIng());
    }

    private static File apk() {
        // The download target; updateTo101 registers archive info for this absolute path, so the
        // two must name the same file.
        return new File(Environment.getExternalStorageDirectory(), "小龙上学/schoolparentV1.0.1.apk");
    }

    @Test
    public void aboutDownloadsNewerVersionForTheInstaller() throws Exception {
        updateTo101(true);
        // The installer is opened with a content URI under the app's provider authority, not a
        // file URI. The file holds exactly the stored bytes.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.telreza.vschoolpatriarch.provider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/schoolparentV1.0.1.apk"));
        assertEquals("[1, 2, 3]", Arrays.toString(Files.readAllBytes(apk().toPath())));
    }

    @Test
    public void clearCacheThenLogOutClearingSessionAndIm() throws Exception {
        View me = openMe();
        // One file in the cache dir and one in the app's external folder must both be gone once
        // the clear-cache popup is confirmed.
        File cached = new File(app.getCacheDir(), "old.tmp");
        File saved = new File(Environment.getExternalStorageDirectory(), "小龙上学/old.pdf");
        saved.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && saved.createNewFile());
        click(me, R.id.ll_qchc);
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        click(popup, R.id.btn_dialog_ok);
        assertFalse(cached.exists());
        assertFalse(saved.exists());

        // Log-out also logs out of the IM client and clears the token, student id (set to -1),
        // alias and logged-in flag. Each default passed to SPUtils.get differs from the expected
        // value, so a key that was not cleared fails.
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
        click(me, R.id.bt_loginout);
        assertTrue(((Activity) me.getContext()).isFinishing());
        next(LoginActivity.class);
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        assertEquals("", SPUtils.get(app, "token", "x"));
        assertEquals(-1, SPUtils.get(app, "studentid", 0));
        assertEquals("", SPUtils.get(app, "studentalias", "x"));
        assertEquals(false, SPUtils.get(app, "havelogin", true));
    }

    @Test
    public void watchHistoryOpensTheCourse() {
        click(openMe(), R.id.ll_msk);
        View root = root(next(TeacherClassRecordActivity.class));
        // Waits for the course title, status and time. The row is then found by climbing from the
        // title's view to the RecyclerView's direct child, and clicking it starts the player with
        // the course id.
        waitUntil(() -> texts(root).containsAll(Arrays.asList("分数的大小比较", "已学完", "08:00")));
        View row = viewWithText(root, "分数的大小比较");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertTrue(play.getComponent().getClassName().endsWith(".VideoPlayActivity"));
        assertEquals("102", play.getStringExtra("id"));
    }

    // ---- rules and refusals ----

    @Test
    public void nonMemberSeesTheVipEntryInsteadOfAnEndDate() {
        // With the member flag false, the end date and member icon are hidden and the add-VIP icon
        // starts AddStudentVipActivity.
        student().addProperty("memberd", false);
        View me = openMe();
        assertEquals(View.GONE, shown(me, R.id.tv_ishuiyuan));
        assertEquals(View.GONE, shown(me, R.id.iv_isaddvip));
        click(me, R.id.iv_addvip);
        assertEquals("AddStudentVipActivity", nextClass());
    }

    @Test
    public void updateSignedByAnotherKeyIsNotInstalled() {
        updateTo101(false);
        // With a foreign signer, the download-error toast shows and no install intent is started.
        assertEquals("下载出错", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void profileAndPhoneFormsRefuseEmptyTakenOrWrongCode() {
        NewMyInformationActivity info = openMyInformation();
        View v = page(info, ParentInformationFragment.class);
        click(v, R.id.ll_parent_name);
        SetPersonalActivity set = next(SetPersonalActivity.class);
        // A single space counts as empty, so the name is refused and the screen stays open.
        type(set, R.id.et_eml, " ");
        click(set, R.id.bt_submet);
        assertEquals("请输入家长姓名!", toast());
        assertFalse(set.isFinishing());

        click(v, R.id.bt_changephone);
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        // The phone form refuses in turn an empty number, an already registered one, submitting
        // with no code, and a code with an extra digit. The parent's mobile stays unchanged
        // throughout.
        click(change, R.id.tv_forgetpsd_getcode);
        assertEquals("请输入新手机号!", toast());
        type(change, R.id.et_forgetpsd_phone, "13800000001");
        click(change, R.id.tv_forgetpsd_getcode);
        waitToast("该手机号已注册");
        type(change, R.id.et_forgetpsd_phone, "13900000009");
        click(change, R.id.tv_forgetpsd_getcode);
        waitToast("验证码已发送");
        click(change, R.id.tv_sub);
        assertEquals("请输入验证码!", toast());
        type(change, R.id.et_forgetpsd_code, smsTo("13900000009") + "1");
        click(change, R.id.tv_sub);
        waitToast("验证码错误");
        assertFalse(change.isFinishing());
        assertEquals("13800000001", parent().get("mobile").getAsString());
    }

    @Test
    public void passwordFormRefusesBadInputAndWrongOldPassword() {
        click(page(openMyInformation(), ParentInformationFragment.class), R.id.ll_set_pwd);
        SetPwdActivity pwd = next(SetPwdActivity.class);
        // Each case is old, new, repeat and expected toast: empty old password, repeats that
        // differ, and digits only, which breaks the two-kinds rule. These refusals come before any
        // request, so toast() is read at once; the wrong old password needs the backend and is
        // awaited.
        String[][] cases = {{"", "new123456", "new123456", "请输入旧密码!"}, {"abc123456", "new123456", "new654321", "密码不一致!"},
                {"abc123456", "12345678", "12345678", "密码必须包含数字、字母、符合至少两种，长度6-16位"}};
        for (String[] c : cases) {
            passwordForm(pwd, c[0], c[1], c[2]);
            assertEquals(c[3], toast());
        }
        passwordForm(pwd, "abc000000", "new123456", "new123456");
        waitToast("旧密码错误");
        assertFalse(pwd.isFinishing());
        assertEquals("abc123456", parent().get("password").getAsString());
    }

    @Test
    public void childNicknameRulesAndTakenName() {
        // Student 12 already holds this alias, so choosing it gets the taken reply from the
        // backend.
        backend.find("students", "id", "12").addProperty("alias", "hong2024");
        click(page(openMyInformation(), StudentInformationFragment.class), R.id.bt_changenickname);
        UpdateStudentNicknameActivity nick = next(UpdateStudentNicknameActivity.class);
        // Too short (five characters), digits only, and an underscore each break the alias rule.
        // The toast is reset each time, so a stale toast cannot pass the next check.
        for (String bad : new String[]{"abc12", "12345678", "xiao_ming"}) {
            ShadowToast.reset();
            type(nick, R.id.et_student_nickname, bad);
            click(nick, R.id.bt_submit);
            assertEquals(bad, "用户名只支持字母和数字，6-28位，不能用纯数字", toast());
        }
        type(nick, R.id.et_student_nickname, "hong2024");
        click(nick, R.id.bt_submit);
        waitToast("该用户名已被使用");
        assertFalse(nick.isFinishing());
        assertEquals("小明", student().get("alias").getAsString());
    }

    private JsonObject parentOf(int id, int studentId) {
        // Adds a parent straight to the backend list, linked to one student. The mobile is the
        // fixed prefix followed by the id, so id 2 gives the number the add-parent test types
        // first.
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("mobile", "1360000000" + id);
        p.addProperty("name", "家长" + id);
        p.add("studentIds", new JsonArray());
        p.getAsJsonArray("studentIds").add(studentId);
        backend.list("parents").add(p);
        return p;
    }

    @Test
    public void parentsStopAtFourAndKnownNumberFillsName() {
        // Student 11 now has parents 1, 3 and 4. Parent 2 belongs to student 12 and serves as a
        // known number.
        JsonObject other = parentOf(2, 12);
        parentOf(3, 11);
        parentOf(4, 11);
        View v = page(openMyInformation(), ParentInformationFragment.class);
        click(v, R.id.bt_addparent);
        AddParentActivity add = nextAfterReply(AddParentActivity.class);
        type(add, R.id.et_phonenum, "13600000002");
        EditText name = add.findViewById(R.id.et_parent_name);
        // A known number fills the name and locks the field; an unknown one clears it and makes it
        // editable again.
        waitUntil(() -> "家长2".equals(name.getText().toString()));
        assertFalse(name.isFocusable());
        type(add, R.id.et_phonenum, "13600000009");
        waitUntil(name::isFocusableInTouchMode);
        assertEquals("", name.getText().toString());
        type(add, R.id.et_parent_name, "王芳");

        // Linking parent 5 behind the screen's back brings student 11 to four. Submitting is then
        // refused, and parent 2 stays linked only to student 12.
        parentOf(5, 11);
        type(add, R.id.et_nickname, "姑姑");
        click(add, R.id.bt_finish);
        waitToast("最多添加4位家长");
        assertFalse(add.isFinishing());
        assertEquals("[12]", other.get("studentIds").toString());

        ShadowToast.reset();
        // At the limit, the add button itself is refused and no screen starts.
        click(v, R.id.bt_addparent);
        waitToast("最多添加4位家长");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
