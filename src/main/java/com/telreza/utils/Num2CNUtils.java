/*
 * Converts a non-negative integer to Chinese numerals digit by digit, putting a place unit after
 * each non-zero digit.
 */
package com.telreza.utils;

/**
 * Writes 0-9999 in Chinese numerals, e.g. 3 → 三, 12 → 十二, 105 → 一百零五.
 */
public class Num2CNUtils {
    private static final String DIGITS = "零一二三四五六七八九";
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String cvt(int num) {
        if (num == 0) {
            return "零";
        }
        String s = String.valueOf(num);
        StringBuilder cn = new StringBuilder();
        // A run of zeros collapses into a single 零, written only when a non-zero digit follows, so
        // 1005 → 一千零五 and 100 → 一百.
        boolean zero = false;
        for (int i = 0; i < s.length(); i++) {
            int d = s.charAt(i) - '0';
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                cn.append('零');
                zero = false;
            }
            cn.append(DIGITS.charAt(d)).append(UNITS[s.length() - 1 - i]);
        }
        // Only a leading 一十 drops its 一, so 12 → 十二 while 112 stays 一百一十二.
        return cn.indexOf("一十") == 0 ? cn.substring(1) : cn.toString();
    }
}
