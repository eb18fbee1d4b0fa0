/*
 * Marks each data row with a line underneath: hasLine decides per child, getItemOffsets reserves
 * height px below that child, and onDraw paints the line into that same gap. Both callbacks go
 * through hasLine, so a line is only drawn where space was reserved. With a RecyclerArrayAdapter,
 * data rows are the positions after the headers and before the footer; with any other adapter,
 * every position counts as a row. setDrawLastItem(false) drops the line under the final row.
 */
package com.telreza.view.custom.controls.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telreza.view.custom.controls.easyrecyclerview.adapter.RecyclerArrayAdapter;

/**
 * A line of the given colour resource and height (px) under each data row of a vertical list,
 * inset by paddingLeft / paddingRight. Header rows and the load-more footer get no line.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int colorRes, height, paddingLeft, paddingRight;
    private boolean drawLastItem = true;
    private final Paint paint = new Paint();

    public DividerDecoration(@ColorRes int colorRes, int height, int paddingLeft, int paddingRight) {
        this.colorRes = colorRes;
        this.height = height;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
    }

    private boolean hasLine(RecyclerView parent, View child) {
        int pos = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // A child being removed reports NO_POSITION and gets no line.
        if (pos == RecyclerView.NO_POSITION || adapter == null) return false;
        int first = 0, count = adapter.getItemCount();
        if (adapter instanceof RecyclerArrayAdapter) {
            first = ((RecyclerArrayAdapter) adapter).getHeaderCount();
            count = ((RecyclerArrayAdapter) adapter).getCount();
        }
        // Example: 2 headers and 5 items give first 2 and last 6, so positions 0, 1 and the footer
        // at 7 get no line; with drawLastItem false, 6 gets none either. With no items, last is
        // first - 1 and no position matches.
        int last = first + count - 1;
        return pos >= first && pos <= last && (drawLastItem || pos < last);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasLine(parent, view)) outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The colour is resolved from the list's context on every draw.
        paint.setColor(ContextCompat.getColor(parent.getContext(), colorRes));
        // The line spans the list's inner width, narrowed further by the decoration's own
        // paddings.
        int left = parent.getPaddingLeft() + paddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(parent, child)) continue;
            // Starts at the child's bottom plus its bottom margin and current translationY, so the
            // line follows rows while they animate.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
