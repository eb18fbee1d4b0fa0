/*
 * Input filter for text fields that keeps only the characters found in a fixed allowed string.
 */
package com.telreza.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every typed or pasted character that is not in the allowed set.
 */
public class MyInputFilter implements InputFilter {
    private final String allowed;

    public MyInputFilter(String allowed) {
        this.allowed = allowed;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            if (allowed.indexOf(source.charAt(i)) >= 0) {
                kept.append(source.charAt(i));
            }
        }
        // Null tells the framework to accept the input unchanged; otherwise the kept characters
        // replace it, e.g. allowed "0123456789" and pasted "a1b2" give "12".
        return kept.length() == end - start ? null : kept;
    }
}
