/*
 * One class for three shapes of error statistics: summary, per day and per batch. Fields that a
 * given response does not set keep their defaults, 0 or null.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：我的错题统计（汇总 / 按天 / 按批次）
 */
public class MyErrorBean {

    private int totalNum;
    private int dayNum;
    private int weekNum;
    private String dayTime;
    private String batchId;
    private String createTime;

    public int getTotalNum() {
        return totalNum;
    }

    public int getDayNum() {
        return dayNum;
    }

    public int getWeekNum() {
        return weekNum;
    }

    public String getDayTime() {
        return dayTime;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getCreateTime() {
        return createTime;
    }
}
