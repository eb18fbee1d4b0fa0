/*
 * Record for one item of the older error book list. Most fields are filled from data and only
 * read. dealStatus and the local select flag are the two values that have setters, so the list can
 * mark an item handled or chosen.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：错题列表项（旧版错题本）
 */
public class BookErrorBean {

    private int id;
    private String quesNo;//题号
    private String reason;//错因
    private String picUrl;
    private String smallPicUrl;//题干图
    private String answerUrl;
    private int dealStatus;//1 已处理
    private int errorNum;//报错次数
    private int type;//1 独立小题 2 题干 3 有题干的小题
    /**
     * Not read from the server; setSelect toggles it for multi-select in the list.
     */
    private boolean select;//本地选中状态

    public int getId() {
        return id;
    }

    public String getQuesNo() {
        return quesNo;
    }

    public String getReason() {
        return reason;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public int getDealStatus() {
        return dealStatus;
    }

    public void setDealStatus(int dealStatus) {
        this.dealStatus = dealStatus;
    }

    public int getErrorNum() {
        return errorNum;
    }

    public int getType() {
        return type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
