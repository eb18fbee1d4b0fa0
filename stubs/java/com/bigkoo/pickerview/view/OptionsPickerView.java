// Stand-in for Android-PickerView 4.x: one or two linked option wheels; items show their toString().
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1, wheel2;
    private List<List<T>> options2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        ViewGroup box = initContent(0);
        wheel1 = wheel(box);
        wheel2 = wheel(box);
        wheel1.setOnValueChangedListener((p, oldVal, newVal) -> fill2());
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options2 = options2;
        fill(wheel1, texts(options1), 0);
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        fill2();
    }

    private void fill2() {
        if (options2 != null) fill(wheel2, texts(options2.get(wheel1.getValue())), 0);
    }

    private static String[] texts(List<?> items) {
        String[] s = new String[items.size()];
        for (int i = 0; i < s.length; i++) s[i] = String.valueOf(items.get(i));
        return s;
    }

    @Override
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The third index is always 0 and the view argument is null, whereas the library
            // supports a third wheel and passes the view that was clicked.
            mPickerOptions.optionsSelectListener.onOptionsSelect(wheel1.getValue(), options2 == null ? 0 : wheel2.getValue(), 0, null);
        }
    }
}
