/*
 * Read-only details of one micro-lesson: media sources, an optional subtitle, the marker dots for
 * the progress bar, and the teacher with the school nested as TeacherBean and SchoolBean. Values
 * are set only from outside, and the getters return them as stored.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：微课详情
 */
public class NewVideoDetailBean {

    private String video;
    private String audio;
    /**
     * Read subtitle together with this flag; 0 is the only value given a meaning here.
     */
    private int subtitled;//0 无字幕
    private String subtitle;
    private List<ProcessDotsBean> processDots;
    private int totalTimeLength;
    private String systemTime;
    private String cover;
    private String name;
    private int learnedCount;
    private TeacherBean teacher;

    public String getVideo() {
        return video;
    }

    public String getAudio() {
        return audio;
    }

    public int getSubtitled() {
        return subtitled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public List<ProcessDotsBean> getProcessDots() {
        return processDots;
    }

    public int getTotalTimeLength() {
        return totalTimeLength;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public int getLearnedCount() {
        return learnedCount;
    }

    public TeacherBean getTeacher() {
        return teacher;
    }

    public static class ProcessDotsBean {

        /**
         * Example: time 45.0 with totalTimeLength 120 places the dot at 45.0 / 120 = 37.5% of the
         * bar.
         */
        private double time;//与 totalTimeLength 同单位，算百分比时不做整数除法

        public double getTime() {
            return time;
        }
    }

    public static class TeacherBean {

        private String name;
        /**
         * getTeacher().getSchool().getName() can meet null at either level when that part was
         * never filled.
         */
        private SchoolBean school;

        public String getName() {
            return name;
        }

        public SchoolBean getSchool() {
            return school;
        }
    }

    public static class SchoolBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
