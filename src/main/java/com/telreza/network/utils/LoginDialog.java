/*
 * Static facade that forwards show, dismiss and the showing check straight to LoginView's static
 * methods, with no state of its own.
 */
package com.telreza.network.utils;

import android.content.Context;

import com.telreza.network.LoginView;

/**
 * 加载提示框，由唯一的 LoginView 显示
 */
public class LoginDialog {

    public static void showDialog(Context context, String msg, boolean cancel) {
        LoginView.showDialog(context, msg, cancel);
    }

    public static void dismissDialog() {
        LoginView.dismissDialog();
    }

    public static boolean dialogIsShowIng() {
        return LoginView.isShowing();
    }
}
