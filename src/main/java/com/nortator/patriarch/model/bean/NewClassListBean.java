/*
 * Read-only item of a related micro-lesson list. It reuses NewVideoDetailBean.TeacherBean, so its
 * teacher data has the same fields as the video detail.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：微课列表项（相关微课）
 */
public class NewClassListBean {

    private String id;
    private String cover;
    private String name;
    private int learnedCount;
    private NewVideoDetailBean.TeacherBean teacher;

    public String getId() {
        return id;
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

    public NewVideoDetailBean.TeacherBean getTeacher() {
        return teacher;
    }
}
