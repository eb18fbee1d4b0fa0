/*
 * Records a student's viewing progress for one mini course video as plain fields with getters and
 * setters and no logic.
 */
package com.nortator.patriarch.model.bean;

public class NewErrorBookKeepVideoMsgBean {

    /**
     * An int rather than a boolean, so its allowed values are not limited here; an unset value
     * reads as 0.
     */
    private int learnedCompleted;
    private String miniCourseId;
    /**
     * progressBarTime and watchTimeLength are ints with no unit fixed here, and nothing checks
     * that the position stays within the length.
     */
    private int progressBarTime;
    private int studentId;
    /**
     * watchTime is a raw string, unlike the int fields beside it.
     */
    private String watchTime;
    private int watchTimeLength;

    public int getLearnedCompleted() {
        return learnedCompleted;
    }

    public void setLearnedCompleted(int learnedCompleted) {
        this.learnedCompleted = learnedCompleted;
    }

    public String getMiniCourseId() {
        return miniCourseId;
    }

    public void setMiniCourseId(String miniCourseId) {
        this.miniCourseId = miniCourseId;
    }

    public int getProgressBarTime() {
        return progressBarTime;
    }

    public void setProgressBarTime(int progressBarTime) {
        this.progressBarTime = progressBarTime;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(String watchTime) {
        this.watchTime = watchTime;
    }

    public int getWatchTimeLength() {
        return watchTimeLength;
    }

    public void setWatchTimeLength(int watchTimeLength) {
        this.watchTimeLength = watchTimeLength;
    }
}
