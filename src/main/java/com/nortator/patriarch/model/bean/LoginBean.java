package com.nortator.patriarch.model.bean;

/**
 * 登录返回：令牌、家长与当前孩子的信息
 */
public class LoginBean {
    private String token;
    /**
     * True until the parent has changed the first password the school gave.
     */
    private boolean firstLogin;
    private ParentBean parent;
    private StudentBean student;
    private String studentPeriod; //学段，如 PERIOD01
    private String studentTime; //入学时间 yyyy-MM-dd

    public String getToken() {
        return token;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public ParentBean getParent() {
        return parent;
    }

    public StudentBean getStudent() {
        return student;
    }

    public String getStudentPeriod() {
        return studentPeriod;
    }

    public String getStudentTime() {
        return studentTime;
    }
}
