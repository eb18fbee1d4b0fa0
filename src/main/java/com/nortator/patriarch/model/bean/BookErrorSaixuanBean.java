/*
 * Holds the filter choices carried into the error-question filter screen as a mutable Serializable
 * bean. Each field has a plain getter and setter, nothing validates or links the fields, and each
 * starts null until set.
 */
package com.nortator.patriarch.model.bean;

import java.io.Serializable;

/**
 * 名 称：错题-跳去筛选时携带的数据Bean
 */
public class BookErrorSaixuanBean implements Serializable {

    private String zhoudu;//周度
    private String yuedu;//月度

    public String getYuedu() {
        return yuedu;
    }

    public void setYuedu(String yuedu) {
        this.yuedu = yuedu;
    }

    public String getZhoudu() {
        return zhoudu;
    }

    public void setZhoudu(String zhoudu) {
        this.zhoudu = zhoudu;
    }

    private String bookName;
    /**
     * Boxed Integer rather than int, so it stays null when no material was picked; unboxing it
     * without a null check throws a NullPointerException.
     */
    private Integer bookMaterId;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public Integer getBookMaterId() {
        return bookMaterId;
    }

    public void setBookMaterId(Integer bookMaterId) {
        this.bookMaterId = bookMaterId;
    }

    /**
     * The times are kept as raw strings; nothing here parses them or checks that the start comes
     * before the end.
     */
    private String startTime;
    private String endTime;
    private String quesNo;
    private String reason;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getQuesNo() {
        return quesNo;
    }

    public void setQuesNo(String quesNo) {
        this.quesNo = quesNo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
