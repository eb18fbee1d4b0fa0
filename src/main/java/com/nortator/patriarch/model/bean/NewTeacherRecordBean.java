/*
 * Read-only record of one micro-lesson viewing, filled from outside and read through getters, with
 * the lesson itself nested as MiniCourseVmBean.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：微课观看记录
 */
public class NewTeacherRecordBean {

    private int learnCompleted;//0 未学完
    /**
     * This is in the same unit as totalTimeLength, so progress is progressBarTime /
     * totalTimeLength: 90 of 300 is 30%.
     */
    private int progressBarTime;//秒
    /**
     * A number carried as text; parse it to long before use.
     */
    private String date;//毫秒
    private MiniCourseVmBean miniCourseVm;

    public int getLearnCompleted() {
        return learnCompleted;
    }

    public int getProgressBarTime() {
        return progressBarTime;
    }

    public String getDate() {
        return date;
    }

    public MiniCourseVmBean getMiniCourseVm() {
        return miniCourseVm;
    }

    public static class MiniCourseVmBean {

        private String id;
        private String name;
        private int totalTimeLength;//秒

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTotalTimeLength() {
            return totalTimeLength;
        }
    }
}
