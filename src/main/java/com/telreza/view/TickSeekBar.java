package com.telreza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A SeekBar with marks on its track: each tick sits at a progress value (0..max) and is drawn as a
 * dot in its colour, under the thumb.
 */
public class TickSeekBar extends SeekBar {

    public static class TickData {
        public int position;
        /** A colour resource id, e.g. android.R.color.white. */
        public int color;

        public TickData(int position, int color) {
            this.position = position;
            this.color = color;
        }
    }

    private final List<TickData> ticks = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TickSeekBar(Context context) {
        super(context);
    }

    public TickSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTicks(List<TickData> list) {
        ticks.clear();
        if (list != null) ticks.addAll(list);
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getMax() <= 0 || ticks.isEmpty()) return;
        float left = getPaddingLeft(), width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = getResources().getDisplayMetrics().density * 2;
        for (TickData t : ticks) {
            paint.setColor(ContextCompat.getColor(getContext(), t.color));
            canvas.drawCircle(left + width * t.position / getMax(), cy, r, paint);
        }
        // The thumb is drawn again so it stays above the dots.
        Drawable thumb = getThumb();
        if (thumb != null) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
