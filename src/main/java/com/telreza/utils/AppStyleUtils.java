package com.telreza.utils;

import android.view.View;

/**
 * Window style helpers, used as a singleton.
 */
public class AppStyleUtils {
    private static AppStyleUtils instance;

    public static synchronized AppStyleUtils getInstance() {
        if (instance == null) {
            instance = new AppStyleUtils();
        }
        return instance;
    }

    /**
     * Lays the view out full screen and hides the status and navigation bars (immersive sticky).
     */
    public void hideSystemUI(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
