package com.telreza.utils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 6-16 characters using at least two of: digits, letters, symbols.
     */
    public static boolean ispassword(String s) {
        return s.matches("^(?![0-9]+$)(?![a-zA-Z]+$)(?![^0-9a-zA-Z]+$).{6,16}$");
    }

    /**
     * 6-28 letters and digits, not digits only.
     */
    public static boolean isNickName(String s) {
        return s.matches("^(?![0-9]+$)[0-9a-zA-Z]{6,28}$");
    }

    /**
     * One answer option as an HTML paragraph for the question templates.
     */
    public static String optionText(String text) {
        return "<p>" + text + "</p>";
    }

    /**
     * 1 → "A", 2 → "B", ...
     */
    public static String numberToLetter(int num) {
        return String.valueOf((char) ('A' + num - 1));
    }
}
