/*
 * Both overloads log at error level under the caller's tag. The second overload also prints the
 * exception's stack trace.
 */
package com.telreza.network.utils;

import android.util.Log;

import com.telreza.network.config.Config;

/**
 * 日志工具，只在 Config.DEBUG 时输出
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        if (Config.DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (Config.DEBUG) {
            Log.e(tag, msg, e);
        }
    }
}
