// Stand-in for Android-PickerView 4.x: year/month/day/hour/minute/second wheels kept within the range date.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.R;
import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] LOW = {0, 1, 1, 0, 0, 0}, HIGH = {0, 12, 31, 23, 59, 59};
    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int[] low = new int[6];
    private final int[] start, end;

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar s = options.startDate, e = options.endDate;
        if (s == null) {
            s = Calendar.getInstance();
            s.set(1900, Calendar.JANUARY, 1);
        }
        if (e == null) {
            e = Calendar.getInstance();
            e.set(2100, Calendar.DECEMBER, 31);
        }
        start = values(s);
        end = values(e);
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        if (date.before(s)) date = s;
        if (date.after(e)) date = e;
        ViewGroup box = initContent(R.id.timepicker);
        for (int i = 0; i < 6; i++) {
            wheels[i] = wheel(box);
            wheels[i].setVisibility(options.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener((p, oldVal, newVal) -> {
                update(current());
                if (mPickerOptions.timeSelectChangeListener != null) {
                    mPickerOptions.timeSelectChangeListener.onTimeSelectChanged(getDate());
                }
            });
        }
        update(values(date));
    }

    private static int[] values(Calendar c) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = c.get(FIELDS[i]);
        v[1]++;
        return v;
    }

    private int[] current() {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = low[i] + wheels[i].getValue();
        return v;
    }

    /** Sets each wheel's range from the wheels before it and the range dates, keeping v within it. */
    private void update(int[] v) {
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = i < 3 && atStart ? start[i] : LOW[i];
            int hi = i < 3 && atEnd ? end[i] : HIGH[i];
            if (i == 2) {
                Calendar c = Calendar.getInstance();
                c.set(v[0], v[1] - 1, 1);
                hi = Math.min(hi, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            v[i] = Math.max(lo, Math.min(hi, v[i]));
            atStart &= v[i] == start[i];
            atEnd &= v[i] == end[i];
            String label = mPickerOptions.label[i] == null ? "" : mPickerOptions.label[i];
            String[] items = new String[hi - lo + 1];
            for (int k = 0; k < items.length; k++) items[k] = (lo + k) + label;
            low[i] = lo;
            fill(wheels[i], items, v[i] - lo);
        }
    }

    private Date getDate() {
        int[] v = current();
        Calendar c = Calendar.getInstance();
        c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Override
    public void returnData() {
        // The view argument is always null here, whereas the library passes the view that was
        // clicked to confirm.
        if (mPickerOptions.timeSelectListener != null) mPickerOptions.timeSelectListener.onTimeSelect(getDate(), null);
    }
}
