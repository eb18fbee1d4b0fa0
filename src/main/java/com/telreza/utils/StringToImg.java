package com.telreza.utils;

import com.telreza.vschoolpatriarch.R;

/**
 * Picture of one digit, for counters drawn with images.
 */
public class StringToImg {
    private static final int[] DIGITS = {R.drawable.icon_num_0, R.drawable.icon_num_1, R.drawable.icon_num_2,
            R.drawable.icon_num_3, R.drawable.icon_num_4, R.drawable.icon_num_5, R.drawable.icon_num_6,
            R.drawable.icon_num_7, R.drawable.icon_num_8, R.drawable.icon_num_9};

    /**
     * Drawable for the digit "0".."9", or -1 for anything else.
     */
    public static int getBg(String s) {
        return s.length() == 1 && s.charAt(0) >= '0' && s.charAt(0) <= '9' ? DIGITS[s.charAt(0) - '0'] : -1;
    }
}
