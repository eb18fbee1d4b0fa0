package com.nortator.patriarch;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.patriarch.controller.activity.LoginActivity;
import com.nortator.patriarch.controller.activity.MyFragmentActivity;
import com.telreza.config.BannerConfig;
import com.telreza.network.HttpNetWork;
import com.telreza.network.utils.LoginDialog;
import com.telreza.vschoolpatriarch.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;
import okhttp3.OkHttpClient;

/** What the tests share: the backend stand-in, waiting for its replies, and following screens. */
public final class TestSupport {

    private TestSupport() {
    }

    private static Object lastApplication;

    /**
     * The backend stand-in. The first call in each test puts its seeded state back and clears what
     * a fresh app process would not hold: the print list, a loading dialog, and the file provider's
     * folders (each test has new ones).
     */
    public static Backend backend() {
        Backend backend = Backend.start();
        if (lastApplication != RuntimeEnvironment.getApplication()) {
            lastApplication = RuntimeEnvironment.getApplication();
            backend.reset();
            BannerConfig.list.clear();
            if (LoginDialog.dialogIsShowIng()) LoginDialog.dismissDialog();
            try {
                Field cache = FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return backend;
    }

    /** Where the app's own code and its libraries' stand-ins live: their threads post to the main looper. */
    private static final String[] APP_PACKAGES = {"com.nortator.", "com.telreza.", "cn.bingoogolapple.", "com.alipay.", "com.beloo.",
            "com.bigkoo.", "com.chad.", "com.example.", "com.netease.", "com.otaliastudios.", "com.shuyu.", "com.theartofdev.", "org.devio."};

    /**
     * Waits for every request in flight and every thread the app started to end, running what they
     * hand to the main looper; a test calls it last so that nothing reaches the next test's looper.
     * Fails when the app is still busy after 15 s, as when a list keeps asking for a page.
     */
    public static void settle() {
        try {
            Field field = HttpNetWork.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(HttpNetWork.getmInstance());
            long end = System.currentTimeMillis() + 15000;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                if (client.dispatcher().runningCallsCount() == 0 && !appThreadRunning()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                Thread.sleep(20);
            } while (System.currentTimeMillis() < end);
            fail("still requesting or working after 15 s: " + client.dispatcher().runningCalls());
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                for (String app : APP_PACKAGES) if (frame.getClassName().startsWith(app)) return true;
            }
        }
        return false;
    }

    /** Runs the main looper until {@code done} holds; replies arrive on OkHttp's threads. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }

    /** Lets the app's clock run on by {@code millis}, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen the app started last, created and resumed; null when it started none. */
    public static Activity nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in with the seeded account through the login screen; returns the main screen it opens. */
    public static MyFragmentActivity logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("abc123456");
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(login::isFinishing);
        Activity main = nextScreen();
        assertTrue("main screen after login", main instanceof MyFragmentActivity);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return (MyFragmentActivity) main;
    }

    /** The home tab's view on the main screen. */
    public static View homeView(MyFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("首页").getView();
    }

    /** Signs in and waits until the home tab has shown the child's home info. */
    public static MyFragmentActivity home() {
        MyFragmentActivity main = logIn();
        waitUntil(() -> homeView(main) != null && text(homeView(main), R.id.tv_weather).length() > 0);
        return main;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Whether the view {@code id} under {@code root} (or root itself, for 0) is visible. */
    public static boolean shown(View root, int id) {
        return (id == 0 ? root : root.findViewById(id)).getVisibility() == View.VISIBLE;
    }

    /** The texts of the visible TextViews under {@code root}, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The first visible view under {@code root} whose text is {@code text}; fails when there is none. */
    public static View viewWithText(View root, String text) {
        View found = find(root, text);
        if (found == null) fail("no view with text " + text + " in " + texts(root));
        return found;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
