/*
 * Draws eight strokes, two per corner, using dp-based sizes that are converted once in the
 * constructor. Nothing changes after that, so onDraw only recomputes the corner points from the
 * current size.
 */
package com.telreza.camare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Frame guide over the camera preview: four white corner marks inset from the view's edges,
 * showing where to place the page.
 */
public class BorderLayoutView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float inset, arm;

    public BorderLayoutView(Context context) {
        this(context, null);
    }

    public BorderLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density turns dp into pixels: at density 3, inset and arm are 90 px and the stroke is 9
        // px.
        float d = getResources().getDisplayMetrics().density;
        inset = 30 * d;
        arm = 30 * d;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3 * d);
        // A square cap extends each stroke half its width past its end, so the two arms of a
        // corner meet without a notch.
        paint.setStrokeCap(Paint.Cap.SQUARE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = inset, t = inset, r = getWidth() - inset, b = getHeight() - inset;
        canvas.drawLine(l, t, l + arm, t, paint);
        canvas.drawLine(l, t, l, t + arm, paint);
        canvas.drawLine(r, t, r - arm, t, paint);
        canvas.drawLine(r, t, r, t + arm, paint);
        canvas.drawLine(l, b, l + arm, b, paint);
        canvas.drawLine(l, b, l, b - arm, paint);
        canvas.drawLine(r, b, r - arm, b, paint);
        canvas.drawLine(r, b, r, b - arm, paint);
    }
}
