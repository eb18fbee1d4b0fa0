/*
 * Mutable holder for membership pricing tiers of one, two and three years. Each tier is described
 * by the same four fields: a price string, a print quota and two int counts. Values are stored
 * exactly as set, and no relation between the tiers is enforced.
 */
package com.nortator.patriarch.model.bean;

public class VipDataBean {

    /**
     * The three SpNum fields are declared apart from the rest of their tiers. A tier's fields are
     * the ones whose names start with its year word; for example, the two-year tier is
     * twoYearPrice, twoYearPrintNum, twoYearThNum and twoYearSpNum.
     */
    private int oneYearSpNum;
    private int twoYearSpNum;
    private int threeYearSpNum;

    /**
     * Prices are Strings, so any comparison or arithmetic needs parsing by the caller; a blank or
     * non-numeric string is accepted here unchanged.
     */
    private String oneYearPrice; //1年费开通
    /**
     * Print quotas and the other counts are ints that read 0 when unset, so a 0 quota and a tier
     * that was never filled look alike.
     */
    private int oneYearPrintNum; //打印额度
    private int oneYearThNum;

    private String threeYearPrice; //3年费开通
    private int threeYearPrintNum; //打印额度
    private int threeYearThNum;

    private String twoYearPrice; //2年费开通
    private int twoYearPrintNum; //打印额度
    private int twoYearThNum;

    public int getOneYearSpNum() {
        return oneYearSpNum;
    }

    public void setOneYearSpNum(int oneYearSpNum) {
        this.oneYearSpNum = oneYearSpNum;
    }

    public int getTwoYearSpNum() {
        return twoYearSpNum;
    }

    public void setTwoYearSpNum(int twoYearSpNum) {
        this.twoYearSpNum = twoYearSpNum;
    }

    public int getThreeYearSpNum() {
        return threeYearSpNum;
    }

    public void setThreeYearSpNum(int threeYearSpNum) {
        this.threeYearSpNum = threeYearSpNum;
    }

    public String getOneYearPrice() {
        return oneYearPrice;
    }

    public void setOneYearPrice(String oneYearPrice) {
        this.oneYearPrice = oneYearPrice;
    }

    public int getOneYearPrintNum() {
        return oneYearPrintNum;
    }

    public void setOneYearPrintNum(int oneYearPrintNum) {
        this.oneYearPrintNum = oneYearPrintNum;
    }

    public int getOneYearThNum() {
        return oneYearThNum;
    }

    public void setOneYearThNum(int oneYearThNum) {
        this.oneYearThNum = oneYearThNum;
    }

    public String getThreeYearPrice() {
        return threeYearPrice;
    }

    public void setThreeYearPrice(String threeYearPrice) {
        this.threeYearPrice = threeYearPrice;
    }

    public int getThreeYearPrintNum() {
        return threeYearPrintNum;
    }

    public void setThreeYearPrintNum(int threeYearPrintNum) {
        this.threeYearPrintNum = threeYearPrintNum;
    }

    public int getThreeYearThNum() {
        return threeYearThNum;
    }

    public void setThreeYearThNum(int threeYearThNum) {
        this.threeYearThNum = threeYearThNum;
    }

    public String getTwoYearPrice() {
        return twoYearPrice;
    }

    public void setTwoYearPrice(String twoYearPrice) {
        this.twoYearPrice = twoYearPrice;
    }

    public int getTwoYearPrintNum() {
        return twoYearPrintNum;
    }

    public void setTwoYearPrintNum(int twoYearPrintNum) {
        this.twoYearPrintNum = twoYearPrintNum;
    }

    public int getTwoYearThNum() {
        return twoYearThNum;
    }

    public void setTwoYearThNum(int twoYearThNum) {
        this.twoYearThNum = twoYearThNum;
    }

}
