/*
 * One filter option of the weekly report, also posted as an EventBus event. type gives the filter
 * group and position the subject page it was chosen on, so a receiver can tell where it applies.
 * check holds the selection, and every field has a setter.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：周报筛选项（也作为EventBus事件）
 */
public class DressingBean {

    private String id;
    private String title;
    private boolean check;
    private int type;//0 打印状态 1 生成时间 2 排序
    private int position;//选择时所在的科目页

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
