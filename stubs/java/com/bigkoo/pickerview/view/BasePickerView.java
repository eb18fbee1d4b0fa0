// Stand-in for Android-PickerView 4.x: a picker laid over the decor view, at the bottom on a dimmed backdrop, with NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private final FrameLayout rootView;
    private final LinearLayout contentContainer;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        context = options.context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(v -> {
            if (mPickerOptions.cancelable) dismiss();
        });
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(0xFFFFFFFF);
        contentContainer.setClickable(true);
        rootView.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Fills the content with the custom layout, or a 取消/确定 bar; returns the group for the wheels. */
    protected ViewGroup initContent(int containerId) {
        if (mPickerOptions.layoutRes != 0) {
            View v = LayoutInflater.from(context).inflate(mPickerOptions.layoutRes, contentContainer);
            if (mPickerOptions.customListener != null) mPickerOptions.customListener.customLayout(v);
            return v.findViewById(containerId);
        }
        LinearLayout bar = new LinearLayout(context);
        bar.addView(button("取消", v -> dismiss()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView ok = button("确定", v -> {
            returnData();
            dismiss();
        });
        ok.setGravity(Gravity.END);
        bar.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        contentContainer.addView(bar);
        LinearLayout box = new LinearLayout(context);
        contentContainer.addView(box);
        return box;
    }

    private TextView button(String text, View.OnClickListener l) {
        TextView t = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        t.setPadding(pad, pad, pad, pad);
        t.setText(text);
        t.setTextColor(0xFF057DFF);
        t.setOnClickListener(l);
        return t;
    }

    protected NumberPicker wheel(ViewGroup parent) {
        NumberPicker p = new NumberPicker(context);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        p.setWrapSelectorWheel(false);
        // Below Android 10 the wheels keep the platform NumberPicker's default text size and
        // colour, whereas the library's own wheels apply textSizeContent and textColorCenter on
        // every Android version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            p.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent, context.getResources().getDisplayMetrics()));
            p.setTextColor(mPickerOptions.textColorCenter);
        }
        parent.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** Shows the texts on the wheel with the item at index selected. */
    protected static void fill(NumberPicker p, String[] items, int index) {
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(Math.max(0, items.length - 1));
        p.setDisplayedValues(items.length == 0 ? new String[]{""} : items);
        p.setValue(Math.max(0, Math.min(index, items.length - 1)));
    }

    /** Hands the chosen values to the select listener. */
    public abstract void returnData();

    public void show() {
        if (isShowing()) return;
        ViewGroup decor = mPickerOptions.decorView;
        if (decor == null) decor = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        decor.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        // The picker is removed at once, with no exit animation; the library's dismiss slides the
        // picker out and removes it only when that animation ends.
        if (isShowing()) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }
}
