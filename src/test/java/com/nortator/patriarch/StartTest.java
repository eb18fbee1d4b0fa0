/*
 * Checks the app's start-up and sign-in flows: first-run consent, the version check, login errors,
 * the first-login password change, SMS-code reset, and an expired token. Each test builds an
 * activity with Robolectric, fills in and clicks its views, and uses TestSupport.waitUntil or
 * advance to let replies arrive. It then checks toasts, preferences read through SPUtils, and the
 * activity that TestSupport.nextScreen() reports. Editing the JSON held by TestSupport.backend()
 * changes what the app is served. The same JSON is read back to confirm what the app sent.
 */
package com.nortator.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.nortator.patriarch.controller.activity.ForgetPasswordActivity;
import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.nortator.patriarch.controller.activity.SplashActivity;
import com.nortator.patriarch.controller.fragment.HomeFragment;
import com.telreza.store.sp.SPUtils;
import com.telreza.vschoolpatriarch.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The app's start: consent, sign-in, and being sent back to sign-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application, used as the context for SPUtils and for the shadows that report
     * popups and started activities.
     */
    private Application app;

    /**
     * Runs after every test, including failed ones, so that whatever TestSupport.settle() handles
     * is done before the next setUp.
     */
    @After
    public void settle() {
        TestSupport.settle();
    }

    @Before
    public void setUp() {
        TestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls through waitUntil, advancing 200 ms per try, until a popup is showing or the splash is
     * finishing. It returns the showing popup, or null if none appeared. A popup that sits in the
     * latest slot but is no longer showing counts as none. The one-element array lets the lambda
     * pass the popup out, because captured locals must be effectively final.
     */
    private PopupWindow splashUntilPopupOrNext(Activity splash) {
        final PopupWindow[] popup = new PopupWindow[1];
        TestSupport.waitUntil(() -> {
            TestSupport.advance(200);
            PopupWindow p = shadowOf(app).getLatestPopupWindow();
            popup[0] = p != null && p.isShowing() ? p : null;
            return popup[0] != null || splash.isFinishing();
        });
        return popup[0];
    }

    @Test
    public void freshInstallAsksConsentAndAgreeingOpensLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow popup = splashUntilPopupOrNext(splash);
        assertNotNull("consent popup", popup);
        popup.getContentView().findViewById(R.id.btn_dialog_ok).performClick();
        // Agreeing moves isFirst from its default 0 to 1. Declining, in the next test, leaves it
        // at 0.
        assertEquals(1, SPUtils.get(app, "isFirst", 0));
        assertTrue(splash.isFinishing());
        assertTrue(TestSupport.nextScreen() instanceof LoginActivity);
    }

    @Test
    public void decliningConsentClosesTheApp() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashUntilPopupOrNext(splash).getContentView().findViewById(R.id.btn_dialog_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(0, SPUtils.get(app, "isFirst", 0));
        // No activity was started at all, so declining closes the app instead of opening login.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void secondStartSkipsConsent() {
        // With isFirst already set to 1, no popup appears. The helper returns null once the splash
        // finishes.
        SPUtils.put(app, "isFirst", 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(splashUntilPopupOrNext(splash));
        assertTrue(TestSupport.nextScreen() instanceof LoginActivity);
    }

    @Test
    public void versionReplyWithoutResultStillOpensLogin() {
        // Removing the app entry makes the version reply carry no result, and the splash must
        // still move on to login.
        TestSupport.backend().data.remove("app");
        SPUtils.put(app, "isFirst", 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(splashUntilPopupOrNext(splash));
        assertTrue(TestSupport.nextScreen() instanceof LoginActivity);
    }

    @Test
    public void failedOptionalUpdateDownloadGoesOnToLogin() {
        // With version 9.0.0 and a download address that serves no file, the splash offers an
        // update. The first helper call returns that popup and OK starts the download. After the
        // download fails, no further popup shows and login opens.
        JsonObject version = TestSupport.backend().data.getAsJsonObject("app");
        version.addProperty("version", "9.0.0");
        version.addProperty("downUrl", "https://mparent.school-app.example/files/none/app.apk");
        SPUtils.put(app, "isFirst", 1);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splashUntilPopupOrNext(splash).getContentView().findViewById(R.id.btn_dialog_ok).performClick();
        assertNull(splashUntilPopupOrNext(splash));
        assertTrue(TestSupport.nextScreen() instanceof LoginActivity);
    }

    @Test
    public void loggedInAlreadyGoesStraightToMainScreen() {
        SPUtils.put(app, "isFirst", 1);
        SPUtils.put(app, "havelogin", true);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The return value is ignored. The call only waits until the splash is done.
        splashUntilPopupOrNext(splash);
        assertTrue(TestSupport.nextScreen() instanceof MyFragmentActivity);
    }

    @Test
    public void logInOpensMainScreenWithFourTabsOnHome() {
        MyFragmentActivity main = TestSupport.logIn();
        for (String tab : new String[]{"首页", "课程表", "通知", "我的"}) {
            assertNotNull(shadowOf(main.tabhost).getSpecByTag(tab));
        }
        assertEquals("首页", main.tabhost.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("首页") instanceof HomeFragment);
        // Login stores the signed-in flag and the student's id and period in preferences.
        assertTrue((boolean) SPUtils.get(app, "havelogin", false));
        assertEquals(11, SPUtils.get(app, "studentid", -1));
        assertEquals("PERIOD01", SPUtils.get(app, "student_period", ""));
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty password is rejected before any request is sent, so the toast is checked right
        // after the click without waiting.
        type(login, "13800000001", "");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, "13800000001", "wrong123");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password is judged by the backend, so the toast only appears after the reply.
        // The login screen stays open and no screen is started.
        TestSupport.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Signs the parent in for the first time; returns the screen that the sign-in opens. */
    private static Activity firstSignIn(JsonObject parent) {
        // The parent JsonObject is the backend's own record, changed in place. Setting firstLogin
        // makes the sign-in reply lead to the password-change screen.
        parent.addProperty("firstLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, "13800000001", "abc123456");
        login.findViewById(R.id.bt_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        return TestSupport.nextScreen();
    }

    @Test
    public void firstLoginMustChangePasswordThenEntersTheApp() {
        JsonObject parent = TestSupport.backend().find("parents", "id", "1");
        Activity change = firstSignIn(parent);
        assertTrue(change instanceof ForgetPasswordActivity);
        // changeType 1 marks the forced change; the forgotten-password flow opened from login
        // carries 0. Preferences still show the user as not logged in until the new password is
        // set.
        assertEquals(1, change.getIntent().getIntExtra("changeType", 0));
        assertFalse((boolean) SPUtils.get(app, "havelogin", false));

        newPassword(change, "xyz98765");
        TestSupport.waitUntil(change::isFinishing);
        assertTrue(TestSupport.nextScreen() instanceof MyFragmentActivity);
        assertTrue((boolean) SPUtils.get(app, "havelogin", false));
        // The password and the cleared firstLogin flag are read from the backend record, which
        // shows that the change request reached it.
        assertEquals("xyz98765", parent.get("password").getAsString());
        assertFalse(parent.get("firstLogin").getAsBoolean());
    }

    @Test
    public void newPasswordWithFormSymbolsIsStoredAndSignsInAsTyped() {
        JsonObject parent = TestSupport.backend().find("parents", "id", "1");
        Activity change = firstSignIn(parent);
        newPassword(change, "ab&c=d+12");
        TestSupport.waitUntil(change::isFinishing);
        assertEquals("ab&c=d+12", parent.get("password").getAsString());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, "13800000001", "ab&c=d+12");
        again.findViewById(R.id.bt_login).performClick();
        // Success here is shown only by the login screen finishing; a rejected password leaves it
        // open.
        TestSupport.waitUntil(again::isFinishing);
    }

    @Test
    public void resetWithoutCodeKeepsTheCodeCountdown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = TestSupport.nextScreen();
        ((EditText) forget.findViewById(R.id.et_forgetpsd_phone)).setText("13800000001");
        forget.findViewById(R.id.tv_forgetpsd_getcode).performClick();
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        newPassword(forget, "xyz98765");
        assertEquals(forget.getString(R.string.input_vcode), ShadowToast.getTextOfLatestToast());
        TestSupport.advance(61000);
        assertEquals("重新获取", TestSupport.text(forget, R.id.tv_forgetpsd_getcode));
        assertTrue(forget.findViewById(R.id.tv_forgetpsd_getcode).isClickable());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Activity forget = TestSupport.nextScreen();
        assertEquals(0, forget.getIntent().getIntExtra("changeType", -1));
        ((EditText) forget.findViewById(R.id.et_forgetpsd_phone)).setText("13800000001");
        forget.findViewById(R.id.tv_forgetpsd_getcode).performClick();
        TestSupport.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code the backend recorded for this phone under authCodes.
        String code = TestSupport.backend().data.getAsJsonObject("authCodes").get("13800000001").getAsString();

        ((EditText) forget.findViewById(R.id.et_forgetpsd_code)).setText("000000".equals(code) ? "111111" : "000000");
        newPassword(forget, "xyz98765");
        TestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        ((EditText) forget.findViewById(R.id.et_forgetpsd_code)).setText(code);
        newPassword(forget, "xyz98765");
        TestSupport.waitUntil(forget::isFinishing);
        // The login activity built at the start is still alive, so typing into it signs in with
        // the reset password.
        assertEquals("修改密码成功!", ShadowToast.getTextOfLatestToast());
        type(login, "13800000001", "xyz98765");
        login.findViewById(R.id.bt_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
    }

    /**
     * Fills both password fields with the same value and submits. Both the forced-change screen
     * and the forgotten-password screen use these view ids.
     */
    private static void newPassword(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.et_forgetpsd_psd1)).setText(password);
        ((EditText) screen.findViewById(R.id.et_forgetpsd_psd2)).setText(password);
        screen.findViewById(R.id.tv_shangepsdfinish).performClick();
    }

    @Test
    public void expiredTokenSendsUserToLogin() {
        MyFragmentActivity main = TestSupport.logIn();
        // Replaces the token with a value the test expects the backend to refuse. The
        // ActivityManager shadow is set to report the main screen as the top activity of the
        // running task. Earlier started activities are cleared, so nextScreen returns only what
        // this request triggers.
        SPUtils.put(app, "token", "expired");
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MyFragmentActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        shadowOf(app).clearNextStartedActivities();

        main.getNoticeNotRead();
        TestSupport.waitUntil(main::isFinishing);
        Activity login = TestSupport.nextScreen();
        assertTrue(login instanceof LoginActivity);
        // A type of -1 on the login intent and a cleared havelogin show that the session was
        // ended. The default is given as true, so a missing key would fail the check.
        assertEquals(-1, login.getIntent().getIntExtra("type", 0));
        assertFalse((boolean) SPUtils.get(app, "havelogin", true));
    }

    private static void type(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
    }
}
