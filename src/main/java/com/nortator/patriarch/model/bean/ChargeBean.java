/*
 * Read-only entry of the recharge history. type and way are numeric codes whose meanings are
 * listed beside the fields.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：充值记录列表项
 */
public class ChargeBean {

    private int id;
    private int type;//0 打印 1 通话 2 VIP激活 3 视频 4 套餐
    private String studentName;
    private String createTime;
    /**
     * A double, so amounts are not exact decimal values.
     */
    private double money;
    private int way;//0 微信 1 支付宝 2 无

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public double getMoney() {
        return money;
    }

    public int getWay() {
        return way;
    }
}
