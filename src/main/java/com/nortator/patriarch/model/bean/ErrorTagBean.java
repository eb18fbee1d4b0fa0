/*
 * One tag in the error-question filters. It implements the multi-type list item interface, so a
 * list adapter chooses the row layout from type, and type 1 marks the custom-add entry. isChecked
 * is an int, with 1 meaning selected. startTime and endTime carry a time range, and every field
 * has a setter.
 */
package com.nortator.patriarch.model.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 名 称：错题标签（错因/重要程度/掌握程度/来源/采集时间）
 */
public class ErrorTagBean implements MultiItemEntity {

    private String code;
    private String codeDesc;
    private int isChecked;//1 选中
    private int type;//1 为"自定义 +"项
    private String startTime;
    private String endTime;

    /**
     * Returns type unchanged, so any new type value needs a matching layout in the adapter.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public void setCodeDesc(String codeDesc) {
        this.codeDesc = codeDesc;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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
}
