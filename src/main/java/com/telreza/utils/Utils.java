package com.telreza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * Re-decodes the bitmap with the smallest power-of-two sample size that makes it fit
     * maxWidth x maxHeight. Gives null for a null bitmap.
     */
    public static Bitmap compressBySampleSize(Bitmap src, int maxWidth, int maxHeight, boolean recycle) {
        if (src == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] bytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (src.getWidth() / options.inSampleSize > maxWidth || src.getHeight() / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        if (recycle && !src.isRecycled()) {
            src.recycle();
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
