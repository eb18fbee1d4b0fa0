/*
 * Draws a square frame with a centre tick on each side and runs its own show-and-hide animation.
 * beginFocus is the only trigger, and the view starts fully transparent.
 */
package com.telreza.camare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The focus frame shown where the user taps the preview: it shrinks into place, then fades out.
 */
public class FocusView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 1.5f);
        paint.setColor(0xFF1962E8);
        setAlpha(0);
    }

    public void beginFocus() {
        // Stops any earlier run, so a new tap restarts the sequence.
        animate().cancel();
        setScaleX(1.4f);
        setScaleY(1.4f);
        setAlpha(1);
        // Sequence: a 300 ms shrink from 1.4 to 1, then a 700 ms pause and a 300 ms fade, about
        // 1.3 s in all.
        animate().scaleX(1).scaleY(1).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().alpha(0).setStartDelay(700).setDuration(300).start();
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by the stroke width so the centred stroke is not clipped at the edges.
        float w = paint.getStrokeWidth();
        canvas.drawRect(w, w, getWidth() - w, getHeight() - w, paint);
        // Tick length is a quarter of the smaller half-size: a 200 by 120 view gives min(100, 60)
        // / 4 = 15.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, tick = Math.min(cx, cy) / 4;
        canvas.drawLine(cx, w, cx, w + tick, paint);
        canvas.drawLine(cx, getHeight() - w, cx, getHeight() - w - tick, paint);
        canvas.drawLine(w, cy, w + tick, cy, paint);
        canvas.drawLine(getWidth() - w, cy, getWidth() - w - tick, cy, paint);
    }
}
