/*
 * Gathers download options: four boolean content flags, a student id and a list of question ids,
 * set field by field with no validation.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

public class NewErrorBookDownloadBean {

    /**
     * Each flag defaults to false, so any option that is never set reads as false.
     */
    private boolean containMiniCourse;//是否包含微课视频
    private boolean containSimilar;//是否包含同类题
    private boolean hasBlank;//是否包含答案
    private boolean hasMethod;//是否包含方法合集
    /**
     * Primitive int, so an unset id reads as 0.
     */
    private int studentId;
    /**
     * The setter stores the caller's list reference and the getter hands back that same list, so
     * later changes on either side show through; the field is null until set.
     */
    private List<String> studentQuestionIds;//错题编号

    public boolean isContainMiniCourse() {
        return containMiniCourse;
    }

    public void setContainMiniCourse(boolean containMiniCourse) {
        this.containMiniCourse = containMiniCourse;
    }

    public boolean isContainSimilar() {
        return containSimilar;
    }

    public void setContainSimilar(boolean containSimilar) {
        this.containSimilar = containSimilar;
    }

    public boolean isHasBlank() {
        return hasBlank;
    }

    public void setHasBlank(boolean hasBlank) {
        this.hasBlank = hasBlank;
    }

    public boolean isHasMethod() {
        return hasMethod;
    }

    public void setHasMethod(boolean hasMethod) {
        this.hasMethod = hasMethod;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public List<String> getStudentQuestionIds() {
        return studentQuestionIds;
    }

    public void setStudentQuestionIds(List<String> studentQuestionIds) {
        this.studentQuestionIds = studentQuestionIds;
    }
}
