/*
 * Mutable pair of millisecond bounds, set through setters and read back as longs, unlike the
 * string times in WeeklyBean.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：周报自定义时间段（EventBus事件），毫秒
 */
public class WeeklyTimeBean {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
