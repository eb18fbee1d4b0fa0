/*
 * LinearLayout that keeps a checked flag and adds state_checked to its drawable state while the
 * flag is set.
 */
package com.telreza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a checked state, so its background and children (duplicateParentState)
 * can follow state_checked.
 */
public class CheckableLayout extends LinearLayout implements Checkable {

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableLayout(Context context) {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change rebuilds the drawable state, so repeated calls with the same value
        // cost nothing.
        if (this.checked != checked) {
            this.checked = checked;
            // refreshDrawableState makes the view call onCreateDrawableState again, and that is
            // where selectors see the flag.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room to append state_checked to
        // the array the parent builds.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED);
        return state;
    }
}
