/*
 * Static holder for the application context and the logged-in IM account. MyApplication sets the
 * context at start, and LoginActivity sets the account after IM login.
 */
package com.nortator.patriarch.im;

import android.content.Context;

/**
 * 云信用到的全局缓存：应用的 Context 与当前登录的账号
 */
public class DemoCache {

    private static Context context;
    private static String account;

    public static void setContext(Context context) {
        // Keeps the application context rather than the caller's, so no activity is held here; the
        // argument must not be null.
        DemoCache.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
    }
}
