/*
 * Holds four error-book counts as Strings, not numbers, so they can be shown directly but need
 * parsing for arithmetic. Integer.parseInt on a null or non-numeric value throws
 * NumberFormatException.
 */
package com.nortator.patriarch.model.bean;

public class NewErrorBookAllNumBean {

    /**
     * All four counts start null until set, so display code must handle a missing count.
     */
    private String todayCount;//今日上传
    private String totalErrorCount;//累计错题
    private String useDayCount;//坚持用错本天数
    private String weekCount;//本周上传错题

    public String getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(String todayCount) {
        this.todayCount = todayCount;
    }

    public String getTotalErrorCount() {
        return totalErrorCount;
    }

    public void setTotalErrorCount(String totalErrorCount) {
        this.totalErrorCount = totalErrorCount;
    }

    public String getUseDayCount() {
        return useDayCount;
    }

    public void setUseDayCount(String useDayCount) {
        this.useDayCount = useDayCount;
    }

    public String getWeekCount() {
        return weekCount;
    }

    public void setWeekCount(String weekCount) {
        this.weekCount = weekCount;
    }
}
