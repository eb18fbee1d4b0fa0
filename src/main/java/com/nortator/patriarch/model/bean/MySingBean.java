/*
 * Read-only sign-in data: a list of signed dates, the signDay and print-reward pairs of the
 * sign-in activity, and several counters. Each ActivityListBean links a number of sign-in days to
 * a number of reward prints.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：签到信息
 */
public class MySingBean {

    private List<String> signList;//已签到日期
    private List<ActivityListBean> activityList;
    private int totalSign;
    private int monthSign;
    private int conSign;
    private int alFetch;
    private int fetchNum;

    public List<String> getSignList() {
        return signList;
    }

    public List<ActivityListBean> getActivityList() {
        return activityList;
    }

    public int getTotalSign() {
        return totalSign;
    }

    public int getMonthSign() {
        return monthSign;
    }

    public int getConSign() {
        return conSign;
    }

    public int getAlFetch() {
        return alFetch;
    }

    public int getFetchNum() {
        return fetchNum;
    }

    /**
     * One reward tier: a signDay count and its rewardPrintNum.
     */
    public static class ActivityListBean {

        private int signDay;
        private int rewardPrintNum;

        public int getSignDay() {
            return signDay;
        }

        public int getRewardPrintNum() {
            return rewardPrintNum;
        }
    }
}
