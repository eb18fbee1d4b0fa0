package com.telreza.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Scales the bitmap, keeping its aspect ratio, to the largest size that fits width x height.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
