/*
 * Gives a SeekBar the theme's seekBarStyle as its default style when built in code or from XML.
 * Every override only calls the SeekBar version and adds no behaviour of its own.
 */
package com.telreza.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.faceunity.R;

public class AppCompatSeekBar extends SeekBar {

    public AppCompatSeekBar(Context context) {
        this(context, null);
    }

    public AppCompatSeekBar(Context context, AttributeSet attrs) {
        // XML inflation comes through here. Passing R.attr.seekBarStyle lets the theme's value for
        // that attribute supply styling that attrs leave unset.
        this(context, attrs, R.attr.seekBarStyle);
    }

    public AppCompatSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
    }
}
