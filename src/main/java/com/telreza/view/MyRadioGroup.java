/*
 * Radio group whose RadioButtons may be nested at any depth. Each RadioButton found in an added
 * child tree gets one shared listener that keeps a single selection by id. The group remembers the
 * checked id, unchecks the previous button through findViewById, and then notifies an optional
 * listener.
 */
package com.telreza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit at any depth inside it (e.g. each in its own layout
 * with a label): checking one unchecks the others and reports its id.
 */
public class MyRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MyRadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks and the already-checked id are ignored, so unchecking the previous button
            // below does not re-enter this logic and no repeat notification is sent.
            if (!isChecked || button.getId() == checkedId) return;
            int old = checkedId;
            checkedId = button.getId();
            if (old != View.NO_ID) {
                // The old button is looked up anywhere in the tree by id, so every hooked button
                // needs an id unique within the group.
                View prev = findViewById(old);
                if (prev instanceof RadioButton) ((RadioButton) prev).setChecked(false);
            }
            if (listener != null) listener.onCheckedChanged(MyRadioGroup.this, checkedId);
        }
    };

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only views added directly to the group are hooked, and their subtrees are walked at that
        // moment, so RadioButtons added later inside a nested layout are not tracked.
        super.addView(child, index, params);
        hook(child);
    }

    private void hook(View v) {
        if (v instanceof RadioButton) {
            RadioButton rb = (RadioButton) v;
            // A button without an id gets a generated one so it can be tracked and found again.
            if (rb.getId() == View.NO_ID) rb.setId(View.generateViewId());
            // A button already checked when added becomes the current selection; when several are,
            // the last one hooked wins.
            if (rb.isChecked()) checkedId = rb.getId();
            rb.setOnCheckedChangeListener(childListener);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) hook(g.getChildAt(i));
        }
    }
}
