/*
 * Shows a long toast by delegating to ToastUtils.showLong.
 */
package com.telreza.network.utils;

import android.content.Context;

import com.telreza.utils.ToastUtils;

public class MyUtils {

    public static void toastLong(Context context, String msg) {
        ToastUtils.showLong(context, msg);
    }
}
