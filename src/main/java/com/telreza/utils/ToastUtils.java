/*
 * Helpers that show a toast for a short or a long duration.
 */
package com.telreza.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows the message (any value, as text) briefly.
     */
    public static void showShort(Context context, Object msg) {
        // String.valueOf turns any object into text, so a null message shows as "null" instead of
        // failing.
        show(context, String.valueOf(msg), Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, Object msg) {
        show(context, String.valueOf(msg), Toast.LENGTH_LONG);
    }

    public static void show(Context context, CharSequence msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
