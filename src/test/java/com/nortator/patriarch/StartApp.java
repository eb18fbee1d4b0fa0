/*
 * Drives the app from its launcher activity through the first-run consent and whatever screens
 * follow, then reports where it ends up. start() resolves the launcher component from the package
 * manager and builds it with Robolectric. It then repeatedly calls settle() and checks for a
 * showing popup or a newly started activity. print() and save() report the end state as text and
 * as a PNG. settle() has to run before each check so that queued work and timers get the chance to
 * post the popup or the next screen.
 */
package com.nortator.patriarch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as README gives it: starts the backend stand-in, launches the manifest's
 * launcher activity as a fresh install would, agrees to the first-run consent, follows the
 * screens it leads to, then prints the last one's class and visible texts and saves it to
 * target/start.png. Left out of the test run; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.backend();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        boolean agreed = false;
        // At most ten steps. Each step either clicks the consent popup or moves on to the next
        // started activity. The agreed flag makes sure a popup that is still in the latest-popup
        // slot is clicked only once.
        for (int step = 0; step < 10; step++) {
            settle();
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (!agreed && popup != null && popup.isShowing()) {
                print("popup over " + screen.getClass().getName(), popup.getContentView());
                TestSupport.viewWithText(popup.getContentView(), "同意").performClick();
                agreed = true;
                continue;
            }
            // A null here means no further activity was started, so the current screen is the last
            // one and the loop ends early.
            Activity next = TestSupport.nextScreen();
            if (next == null) break;
            screen = next;
        }
        // One more settle lets the final screen finish loading before it is read and drawn.
        settle();
        View root = screen.getWindow().getDecorView();
        print(screen.getClass().getName(), root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the popup's texts are printed; the saved image is of the activity's decor view
        // alone.
        if (dialog != null && dialog.isShowing()) print("dialog", dialog.getWindow().getDecorView());
        save(root, new File("target/start.png"));
    }

    /**
     * Advances the app clock by 100 ms thirty times, which is 3 s of app time. Each step also
     * sleeps 30 ms of real time so that work on other threads can complete. An interrupt is
     * re-flagged on the thread rather than swallowed.
     */
    private static void settle() {
        for (int i = 0; i < 30; i++) {
            TestSupport.advance(100);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        for (String text : TestSupport.texts(root)) System.out.println("   " + text);
    }

    private static void save(View root, File file) throws Exception {
        // A view that was never laid out reports 0 width and height. The code falls back to
        // 480×800, because createBitmap rejects a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The target folder must already exist, or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + file.getPath());
    }
}
