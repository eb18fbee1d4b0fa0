/*
 * Takes the text size in effect at construction as the maximum and refits on every text change and
 * width change. Each refit measures the text with a copy of the view's paint, starting from the
 * maximum and stepping down 1 px at a time until the text fits or the half-size floor is reached.
 * Because every refit starts again from the maximum, text that gets shorter grows back.
 */
package com.telreza.view.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size (down to half the size set) until the text fits
 * its width.
 */
public class AutoScaleTextView extends TextView {

    private final float maxSize;
    private final Paint measure = new Paint();

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxSize = getTextSize();
        setSingleLine();
    }

    private void refit(int width) {
        int avail = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before the first layout the width is 0, so the fit is skipped; onSizeChanged refits once
        // the width is known.
        if (avail <= 0 || maxSize == 0) return;
        String text = getText().toString();
        float size = maxSize;
        // Measuring with a copy leaves the size the view draws with untouched during the loop.
        measure.set(getPaint());
        measure.setTextSize(size);
        // Example: a maximum of 40 px steps down at most to 20 px; at 20 the loop stops even if
        // the text is still too wide.
        while (size > maxSize / 2 && measure.measureText(text) > avail) {
            size -= 1;
            measure.setTextSize(size);
        }
        // setTextSize is only called when the size actually changes, since it triggers a new
        // layout.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) refit(w);
    }
}
