package com.telreza.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String longToString(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Parses the text with the pattern into milliseconds; 0 when it does not match.
     */
    public static long stringToLong(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** Date as yyyy-MM-dd. */
    public static String getTime3(long time) {
        return longToString(time, "yyyy-MM-dd");
    }

    /** Day of the week, e.g. "星期一". */
    public static String getWeek(long time) {
        return longToString(time, "EEEE");
    }

    /**
     * Chat time label: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" earlier this year,
     * otherwise "yyyy-MM-dd HH:mm".
     */
    public static String getChatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return longToString(time, "yyyy-MM-dd HH:mm");
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return longToString(time, "HH:mm");
        }
        return days == 1 ? "昨天 " + longToString(time, "HH:mm") : longToString(time, "MM-dd HH:mm");
    }

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String secToTime(int seconds) {
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.CHINA, "%02d:%02d", m, s);
    }
}
