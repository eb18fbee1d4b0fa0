/*
 * Read-only print-history entry carrying its id, name, state, creation time, and the copy and
 * sheet counts.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：打印记录
 */
public class PrintListBean {

    private int id;
    private String name;
    /**
     * Only 0 is given a meaning here; createTime is kept as text, as received.
     */
    private int status;//0 未打印
    private String createTime;
    private int paperNum;//份数
    private int num;//张数

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getPaperNum() {
        return paperNum;
    }

    public int getNum() {
        return num;
    }
}
