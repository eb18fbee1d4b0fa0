package com.telreza.utils;

import android.content.Context;

public class AppUtils {

    /**
     * Screen resolution in pixels: {width, height}.
     */
    public static int[] getResolution(Context context) {
        return new int[]{DensityUtils.getScreenWidth(context), DensityUtils.getScreenHeight(context)};
    }
}
