/*
 * One top-up package as received: prices as strings, amounts of print, video and phone time with a
 * separate Give amount beside each, and a select flag. The select flag is the only field with a
 * setter.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：充值套餐
 */
public class RechargePackageBean {

    private String rechargeNo;
    /**
     * Kept as text, so "0.00" is recognised by string comparison, not by numeric value; "0" or
     * "0.0" would differ as text.
     */
    private String discountPrice;//"0.00" 为免费套餐
    private String originalPrice;
    private int discount;
    private int type;//1 首充 2 普通折扣 3 赠送
    private boolean firstCharge;
    private int printNum;
    private int printNumGive;
    private int videoTime;
    private int videoTimeGive;
    private int phoneTime;
    private int phoneTimeGive;
    /**
     * setSelect is the only setter in the class, so selection is the one thing that changes after
     * the package is loaded.
     */
    private boolean select;//本地选中状态

    public String getRechargeNo() {
        return rechargeNo;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public int getDiscount() {
        return discount;
    }

    public int getType() {
        return type;
    }

    public boolean isFirstCharge() {
        return firstCharge;
    }

    public int getPrintNum() {
        return printNum;
    }

    public int getPrintNumGive() {
        return printNumGive;
    }

    public int getVideoTime() {
        return videoTime;
    }

    public int getVideoTimeGive() {
        return videoTimeGive;
    }

    public int getPhoneTime() {
        return phoneTime;
    }

    public int getPhoneTimeGive() {
        return phoneTimeGive;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
