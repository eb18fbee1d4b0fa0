/*
 * One weekly report as read from the server, reused unchanged as an event object. Server fields
 * only have getters; showCheck and check have setters and hold the list selection state.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：周报（也作为EventBus事件）
 */
public class WeeklyBean {

    private String id;
    /**
     * Milliseconds as text; parse it to long before formatting.
     */
    private String start;//毫秒
    private String end;
    private String createTime;
    private int printStatus;//1 已打印
    private int studentQuestionCount;
    private int knowledgePointCount;
    /**
     * Shares SubjListBean.CodeBean, whose own check flag is independent of the check field below.
     */
    private SubjListBean.CodeBean subject;
    private String coverUrl;
    /**
     * showCheck and check are separate, so the boxes can be shown while none of them is ticked.
     */
    private boolean showCheck;//本地：显示勾选框
    private boolean check;//本地：已选中

    public String getId() {
        return id;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPrintStatus() {
        return printStatus;
    }

    public int getStudentQuestionCount() {
        return studentQuestionCount;
    }

    public int getKnowledgePointCount() {
        return knowledgePointCount;
    }

    public SubjListBean.CodeBean getSubject() {
        return subject;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
