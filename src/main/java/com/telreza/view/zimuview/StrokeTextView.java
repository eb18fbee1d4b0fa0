/*
 * Draws each frame twice. The first pass draws the TextView's own layout with its paint switched
 * to a black stroke, placed where TextView will put the text. The second pass is super.onDraw,
 * which draws the normal filled text on top, so only the outer half of the stroke shows as an
 * outline. The paint is shared with TextView, so its style and colour are restored before super
 * draws.
 */
package com.telreza.view.zimuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Subtitle text with a dark outline, readable over any video frame.
 */
public class StrokeTextView extends TextView {

    private final float strokeWidth;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2 dp in pixels, e.g. 4 px at density 2.
        strokeWidth = getResources().getDisplayMetrics().density * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            // The outline is the same layout drawn first with a thick stroke, where the text will go.
            int top = getExtendedPaddingTop();
            int box = getHeight() - top - getExtendedPaddingBottom();
            int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            // Matches TextView's vertical gravity. Example: a 100 px box and a 40 px layout shift
            // the outline down 30 px when centred and 60 px for BOTTOM.
            if (layout.getHeight() < box && gravity != Gravity.TOP) {
                top += gravity == Gravity.BOTTOM ? box - layout.getHeight() : (box - layout.getHeight()) / 2;
            }
            TextPaint paint = getPaint();
            // getPaint returns the paint super.onDraw uses, so the text colour is saved here to be
            // put back after the outline pass.
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(Color.BLACK);
            canvas.save();
            canvas.translate(getCompoundPaddingLeft(), top);
            layout.draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }
}
