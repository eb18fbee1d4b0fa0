/*
 * Shows a single waiting dialog with a spinning logo and an optional message, through static
 * methods backed by a lazily created instance. show closes any existing dialog before building a
 * new one in the shared static field. The back key and outside touches never close it. When cancel
 * is true, a tap on the dialog view closes it.
 */
package com.telreza.network;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telreza.vschoolpatriarch.R;

/**
 * 等待提示框
 */
public class LoginView {
    /**
     * Each call to show first closes the dialog kept here, so at most one is showing.
     */
    private static AlertDialog dlg;

    private static LoginView mInstance;

    /**
     * The instance holds no state of its own; it only hosts show and dismiss, while the dialog
     * lives in the static field.
     */
    private static synchronized LoginView getInstance() {
        if (mInstance == null) {
            mInstance = new LoginView();
        }
        return mInstance;
    }

    public static void showDialog(Context mContext, String msg, boolean cancel) {
        getInstance().show(mContext, msg, cancel);
    }

    public static void dismissDialog() {
        getInstance().dismiss();
    }

    public static boolean isShowing() {
        // This is false when no dialog has been created yet or the last one was closed.
        return dlg != null && dlg.isShowing();
    }

    private void show(Context context, String msg, boolean cancel) {
        dismiss();
        dlg = new AlertDialog.Builder(context, R.style.myDialogStyle_transparent).create();
        dlg.show();
        Window window = dlg.getWindow();

        if (window != null) {
            window.setContentView(R.layout.dialog_login);
            LinearLayout ll_dialog = window.findViewById(R.id.dialog_view);
            ImageView iv = window.findViewById(R.id.iv_logo);
            // endless spin of the logo around its centre
            RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RESTART,
                    0.5f, RotateAnimation.RESTART, 0.5f);
            // One full turn takes 2000 ms and repeats without end.
            rotate.setDuration(2000);
            rotate.setRepeatCount(ValueAnimator.INFINITE);
            rotate.start();
            iv.setAnimation(rotate);

            TextView tv_title = window.findViewById(R.id.tv_title);

            // An empty or null message keeps the text the layout supplies.
            if (!TextUtils.isEmpty(msg)) {
                tv_title.setText(msg);
            }
            if (cancel) {
                ll_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginView.this.dismiss();
                    }
                });
            }
        }
        // This applies even when cancel is true, so the only way the user can close the dialog is
        // by clicking the view.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
    }

    private void dismiss() {
        // Calling this when nothing is showing does nothing; the old dialog stays referenced until
        // show replaces it.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
