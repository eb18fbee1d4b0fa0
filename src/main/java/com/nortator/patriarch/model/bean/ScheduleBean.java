/*
 * One class serves both directions: getType and getSubjectList read a fetched timetable, while
 * setStudentId, setType and setSubList fill a save request.
 */
package com.nortator.patriarch.model.bean;

import java.util.List;

/**
 * 名 称：课程表（查询结果与保存请求共用）
 */
public class ScheduleBean {

    private int studentId;
    private int type;//0 虚拟课程表 1 真实课程表
    private List<String[]> subjectList;//每行8格
    /**
     * Example: the row {a,b,c,d,e,f,g,h} is sent as "a,b,c,d,e,f,g,h".
     */
    private List<String> subList;//保存时每行以逗号连接

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String[]> getSubjectList() {
        return subjectList;
    }

    public void setSubList(List<String> subList) {
        this.subList = subList;
    }
}
