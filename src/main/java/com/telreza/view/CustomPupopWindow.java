/*
 * Provides a PopupWindow whose showAsDropDown, on Android N and later, first resizes the popup to
 * fill the screen from the anchor's bottom edge downward. All constructors pass straight to
 * PopupWindow, so the resize is the only added behaviour.
 */
package com.telreza.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class CustomPupopWindow extends PopupWindow {

    @Override
    public void showAsDropDown(View anchor) {
        // The height is set before the superclass shows the popup, so the window opens at this
        // size. For example, with a 1920-pixel display and the anchor's visible bottom at 300, the
        // height becomes 1620. Below N, whatever height was set earlier is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }
    public CustomPupopWindow(Context context) {
        super(context);
    }

    public CustomPupopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPupopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomPupopWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CustomPupopWindow() {
        super();
    }

    public CustomPupopWindow(View contentView) {
        super(contentView);
    }

    public CustomPupopWindow(int width, int height) {
        super(width, height);
    }

    public CustomPupopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public CustomPupopWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }
}
