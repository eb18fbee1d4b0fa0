// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): turns the activity to landscape or back,
// on request or, while enabled and the player allows it, with the device's sensor.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class OrientationUtils {
    private final Activity activity;
    private final GSYBaseVideoPlayer player;
    private final OrientationEventListener listener;
    private int screenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    private boolean byHand;

    public OrientationUtils(Activity activity, GSYBaseVideoPlayer player) {
        this.activity = activity;
        this.player = player;
        listener = new OrientationEventListener(activity.getApplicationContext()) {
            @Override
            public void onOrientationChanged(int angle) {
                if (angle == ORIENTATION_UNKNOWN || !OrientationUtils.this.player.isRotateViewAuto()) return;
                int type = angle <= 30 || angle >= 330 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : angle >= 240 && angle <= 300 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : angle >= 60 && angle <= 120 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : -1;
                if (type == -1) return;
                // after a turn by hand the sensor is followed again once the device is held that way
                if (byHand) {
                    byHand = (type == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) != (screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                setScreen(type);
            }
        };
        listener.enable();
    }

    private void setScreen(int type) {
        if (type == screenType || (type != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && player.isVerticalFullByVideoSize())) return;
        screenType = type;
        activity.setRequestedOrientation(type);
    }

    /** Landscape from portrait, portrait from landscape. */
    public void resolveByClick() {
        byHand = true;
        setScreen(screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void backToProtVideo() {
        if (screenType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return;
        byHand = true;
        setScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void setEnable(boolean enable) {
        if (enable) listener.enable();
        else listener.disable();
    }

    public void releaseListener() {
        listener.disable();
    }
}
