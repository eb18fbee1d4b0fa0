package com.telreza.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device rotation in degrees (0 upright, 90 turned right,
 * 180 upside down, 270 turned left) and posts it to the handler as arg1 of ORIENTATION messages.
 * Nothing is posted while the device lies nearly flat.
 */
public class OrientationSensorListener implements SensorEventListener {
    public static final int ORIENTATION = 888;
    private final Handler handler;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        orientation = ((orientation % 360) + 360) % 360;
        handler.obtainMessage(ORIENTATION, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
