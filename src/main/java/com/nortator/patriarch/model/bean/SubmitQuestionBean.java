/*
 * Write-only request body: callers set the photo URL, the period and subject codes, the student id
 * and the chosen boxes; nothing here reads them back.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：整页切题后加入错题本的请求体
 */
public class SubmitQuestionBean {

    private String fileUrl;
    private String periodCode;
    private String subjectCode;
    private String studentId;
    /**
     * Example: two checked boxes give two entries, such as "10,20,110,20,110,80,10,80".
     */
    private List<String> bounds;//每项为 RectBean.toString()

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setBounds(List<String> bounds) {
        this.bounds = bounds;
    }
}
