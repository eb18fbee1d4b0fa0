/*
 * Write-only set of error-list filter values. Callers fill it through setters, and with no getters
 * the fields can only be read by reflection-based serialisation. Any field that is never set stays
 * null.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：错题列表筛选条件，以Gson转成JSON交给H5页面 getParams
 */
public class NewErrorBookSXBean {

    private String orderType;
    private String batchTime;
    private String errorCauses;
    private String importanceDegree;
    private String masteryLevel;
    /**
     * startTime and endTime are plain strings like the other filters, so whatever format the
     * caller sets is passed on unchanged.
     */
    private String startTime;
    private String endTime;

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setBatchTime(String batchTime) {
        this.batchTime = batchTime;
    }

    public void setErrorCauses(String errorCauses) {
        this.errorCauses = errorCauses;
    }

    public void setImportanceDegree(String importanceDegree) {
        this.importanceDegree = importanceDegree;
    }

    public void setMasteryLevel(String masteryLevel) {
        this.masteryLevel = masteryLevel;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
