/*
 * Describes one recharge record as plain fields with getter and setter pairs and no logic. Numeric
 * and boolean fields default to 0 and false and strings to null, so an unset number cannot be told
 * apart from a real zero. Unlike several sibling beans, it is not Serializable.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：充值详情Been
 */
public class ChargexqBeen {
    /**
     * Stored as given; no range is enforced, and nothing here applies the discount to
     * originalPrice to derive money.
     */
    private int discount;
    private boolean firstCharge;
    /**
     * Both membership dates are unparsed strings, with no check that the end follows the start.
     */
    private String memberDate;
    private String memberEndDate;
    /**
     * A double, so decimal amounts such as 0.1 are held only approximately; summing or comparing
     * money values can show small rounding gaps.
     */
    private double money;
    private int num;
    private double originalPrice;
    /**
     * Payment time is kept as a raw string with no format check.
     */
    private String payTime;
    /**
     * Base and given amounts are kept apart in three pairs (phone, print, video); nothing here
     * adds a base value to its Give counterpart, so any total must be computed by the caller.
     */
    private int phoneTime;
    private int phoneTimeGive;
    private int printNum;
    private int printNumGive;
    private String  rechargeNo;
    /**
     * rechargeType, type and way are bare int codes whose meanings are not defined in this class;
     * an unset one reads as 0.
     */
    private int  rechargeType;
    private String studentName;
    private int type;
    private int videoTime;
    private int videoTimeGive;
    private String vipInfo;
    private int way;

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public boolean isFirstCharge() {
        return firstCharge;
    }

    public void setFirstCharge(boolean firstCharge) {
        this.firstCharge = firstCharge;
    }

    public String getMemberDate() {
        return memberDate;
    }

    public void setMemberDate(String memberDate) {
        this.memberDate = memberDate;
    }

    public String getMemberEndDate() {
        return memberEndDate;
    }

    public void setMemberEndDate(String memberEndDate) {
        this.memberEndDate = memberEndDate;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public int getPhoneTime() {
        return phoneTime;
    }

    public void setPhoneTime(int phoneTime) {
        this.phoneTime = phoneTime;
    }

    public int getPhoneTimeGive() {
        return phoneTimeGive;
    }

    public void setPhoneTimeGive(int phoneTimeGive) {
        this.phoneTimeGive = phoneTimeGive;
    }

    public int getPrintNum() {
        return printNum;
    }

    public void setPrintNum(int printNum) {
        this.printNum = printNum;
    }

    public int getPrintNumGive() {
        return printNumGive;
    }

    public void setPrintNumGive(int printNumGive) {
        this.printNumGive = printNumGive;
    }

    public String getRechargeNo() {
        return rechargeNo;
    }

    public void setRechargeNo(String rechargeNo) {
        this.rechargeNo = rechargeNo;
    }

    public int getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(int rechargeType) {
        this.rechargeType = rechargeType;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(int videoTime) {
        this.videoTime = videoTime;
    }

    public int getVideoTimeGive() {
        return videoTimeGive;
    }

    public void setVideoTimeGive(int videoTimeGive) {
        this.videoTimeGive = videoTimeGive;
    }

    public String getVipInfo() {
        return vipInfo;
    }

    public void setVipInfo(String vipInfo) {
        this.vipInfo = vipInfo;
    }

    public int getWay() {
        return way;
    }

    public void setWay(int way) {
        this.way = way;
    }
}
