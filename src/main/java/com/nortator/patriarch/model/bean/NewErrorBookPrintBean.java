/*
 * Mutable request holder for printing error-book questions: five boolean switches, paper settings,
 * the student and the selected question ids. It is plain state with no validation or derived
 * values; the booleans start false and the ints start at 0 until their setters run.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

public class NewErrorBookPrintBean {

    private boolean hasConfirm;
    private boolean containMiniCourse;
    private boolean containSimilar;
    private boolean hasBlank;
    private boolean hasMethod;
    /**
     * paperNum and sided are unchecked ints; any value, including 0 or a negative number, is
     * stored and returned as given.
     */
    private int paperNum;
    private int sided;
    private int studentId;
    /**
     * Question ids come as a list, while weekReocrdIds is one String with no splitting or joining
     * done here. The list setter keeps the caller's reference without copying, so later edits to
     * that list show through this bean.
     */
    private List<String> studentQuestionIds;
    private String weekReocrdIds;

    public String getWeekReocrdIds() {
        return weekReocrdIds;
    }

    public void setWeekReocrdIds(String weekReocrdIds) {
        this.weekReocrdIds = weekReocrdIds;
    }

    public boolean isHasConfirm() {
        return hasConfirm;
    }

    public void setHasConfirm(boolean hasConfirm) {
        this.hasConfirm = hasConfirm;
    }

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

    public int getPaperNum() {
        return paperNum;
    }

    public void setPaperNum(int paperNum) {
        this.paperNum = paperNum;
    }

    public int getSided() {
        return sided;
    }

    public void setSided(int sided) {
        this.sided = sided;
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
