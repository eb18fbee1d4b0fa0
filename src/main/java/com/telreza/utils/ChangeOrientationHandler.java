package com.telreza.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the rotation from OrientationSensorListener on the main thread and tells the screen
 * whether the device is held in landscape (success) or not (error).
 */
public class ChangeOrientationHandler extends Handler {
    private final Activity activity;
    private final ScreenChange screenChange;

    public ChangeOrientationHandler(Activity activity, ScreenChange screenChange) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.screenChange = screenChange;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != OrientationSensorListener.ORIENTATION || activity.isFinishing()) {
            return;
        }
        int orientation = msg.arg1;
        if ((orientation > 45 && orientation < 135) || (orientation > 225 && orientation < 315)) {
            screenChange.success();
        } else {
            screenChange.error();
        }
    }
}
