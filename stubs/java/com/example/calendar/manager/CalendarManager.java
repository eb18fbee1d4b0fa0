// Stand-in for the app's calendar module: holds the selected day and the range it may move in.
package com.example.calendar.manager;

import org.joda.time.LocalDate;

public class CalendarManager {
    /** Only the month view is built. */
    public enum State { MONTH }

    private LocalDate selected;
    private final LocalDate minDate, maxDate;

    public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
        this.selected = selected;
        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    public LocalDate getSelectedDay() {
        return selected;
    }

    /** Selects the day if it lies in the range; tells whether it did. */
    public boolean selectDay(LocalDate date) {
        if (date.isBefore(minDate) || date.isAfter(maxDate)) return false;
        selected = date;
        return true;
    }
}
