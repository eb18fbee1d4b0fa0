/*
 * SeekBar that swaps width and height when measuring and sizing, rotates its canvas when drawing,
 * and maps vertical touches onto progress itself. It keeps its own reference to the change
 * listener so its touch handling can send the start and stop tracking calls.
 */
package com.telreza.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: 0 at the bottom, max at the top. It is laid out and drawn as a
 * horizontal bar turned by -90 degrees.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because onTouchEvent below replaces SeekBar's touch handling and must send the
        // start and stop calls itself; progress changes still reach the listener through
        // setProgress, with fromUser false.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs go in swapped so the bar measures as if it were horizontal, and the result is
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent lays out the track and thumb for the swapped size, which matches the rotated
        // drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 turns the horizontal bar upright, and translating by the height brings
        // it back into view, so progress 0 ends up at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // No break: ACTION_DOWN falls through so the touch point also sets the progress at
                // once.
                if (listener != null) listener.onStartTrackingTouch(this);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // After the swap the view's height is the bar's length and the left and right
                // paddings lie along it; y is measured from the bottom. Example: height 200,
                // paddings 10, max 100, touch at y 50 gives span 180, y 140 and progress
                // round(77.8) = 78.
                int span = getHeight() - getPaddingLeft() - getPaddingRight();
                float y = getHeight() - getPaddingLeft() - event.getY();
                int p = span <= 0 ? 0 : Math.round(getMax() * y / span);
                // Clamped so touches beyond either end give 0 or max.
                setProgress(Math.max(0, Math.min(getMax(), p)));
                // The thumb is placed from the (turned) size, so it is laid out again.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        return true;
    }
}
