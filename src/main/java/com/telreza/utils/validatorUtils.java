package com.telreza.utils;

public class validatorUtils {

    /**
     * True when the text holds an emoji: a character outside the basic plane (surrogate pair) or
     * one of the symbol/dingbat blocks U+2600-U+27BF.
     */
    public static boolean containsEmoji(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }
}
