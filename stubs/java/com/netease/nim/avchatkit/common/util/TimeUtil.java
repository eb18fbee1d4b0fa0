// Stand-in for NetEase NIM AVChatKit: time formatting helpers.
package com.netease.nim.avchatkit.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {
    /**
     * 65 gives "01:05"; an hour or more gives "01:00:05".
     */
    public static String secToTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s) : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }

    /**
     * Rounded to the nearest second.
     */
    public static long getSecondsByMilliseconds(long milliseconds) {
        return (milliseconds + 500) / 1000;
    }

    /**
     * The month, e.g. "2024-03".
     */
    public static String getTime5(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(milliseconds);
    }

    /**
     * The day, e.g. "2024-03-07".
     */
    public static String getTime6(long milliseconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(milliseconds);
    }

    /**
     * 0 when the time does not match the format.
     */
    public static long convertFormatTimeToTimeMillis(String time, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
