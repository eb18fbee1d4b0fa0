// Stand-in for the app's calendar module: a month grid (Monday first) that marks signed days, selects a tapped day and steps by month.
package com.example.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.calendar.manager.CalendarManager;

import org.joda.time.LocalDate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CollapseCalendarView extends LinearLayout implements View.OnClickListener {
    public interface OnDateSelect {
        void onDateSelected(LocalDate date);
    }

    private final TextView[] cells = new TextView[42];
    private final LinearLayout[] rows = new LinearLayout[6];
    private final Set<String> signed = new HashSet<>();
    private final float density;
    private CalendarManager manager;
    private OnDateSelect listener;

    public CollapseCalendarView(Context context) {
        this(context, null);
    }

    public CollapseCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        density = getResources().getDisplayMetrics().density;
        LinearLayout head = row();
        for (String s : new String[]{"一", "二", "三", "四", "五", "六", "日"}) cell(head).setText(s);
        for (int r = 0; r < 6; r++) {
            rows[r] = row();
            for (int c = 0; c < 7; c++) {
                cells[r * 7 + c] = cell(rows[r]);
                cells[r * 7 + c].setOnClickListener(this);
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (40 * density)));
        return row;
    }

    private TextView cell(LinearLayout row) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setTextColor(0xFF333333);
        row.addView(t, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return t;
    }

    /** Lunar day labels are not drawn by this stand-in; the one caller turns them off. */
    public void showChinaDay(boolean show) {
    }

    public void init(CalendarManager manager) {
        this.manager = manager;
        populate();
    }

    public void setDateSelectListener(OnDateSelect listener) {
        this.listener = listener;
    }

    /** Signed days as yyyy-MM-dd. */
    public void refreshSing(List<String> signList) {
        signed.clear();
        if (signList != null) signed.addAll(signList);
        populate();
    }

    /** Moves to the previous month (same day, or its last day) and selects it. */
    public void prev1() {
        select(manager.getSelectedDay().minusMonths(1));
    }

    public void next1() {
        select(manager.getSelectedDay().plusMonths(1));
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) select((LocalDate) v.getTag());
    }

    private void select(LocalDate date) {
        if (!manager.selectDay(date)) return;
        populate();
        if (listener != null) listener.onDateSelected(date);
    }

    private void populate() {
        if (manager == null) return;
        LocalDate selected = manager.getSelectedDay();
        LocalDate first = selected.withDayOfMonth(1);
        int offset = first.getDayOfWeek() - 1;
        int days = first.dayOfMonth().getMaximumValue();
        for (int i = 0; i < 42; i++) {
            LocalDate d = first.plusDays(i - offset);
            boolean in = d.getMonthOfYear() == first.getMonthOfYear();
            boolean sign = in && signed.contains(d.toString());
            TextView t = cells[i];
            t.setTag(in ? d : null);
            t.setText(in ? String.valueOf(d.getDayOfMonth()) : "");
            t.setTextColor(sign ? 0xFFFFFFFF : 0xFF333333);
            GradientDrawable g = null;
            if (sign || in && d.equals(selected)) {
                g = new GradientDrawable();
                g.setShape(GradientDrawable.OVAL);
                if (sign) g.setColor(0xFFFFA726);
                if (d.equals(selected)) g.setStroke((int) (2 * density), 0xFF2196F3);
            }
            t.setBackground(g);
        }
        for (int r = 0; r < 6; r++) rows[r].setVisibility(r * 7 - offset < days ? VISIBLE : GONE);
    }
}
