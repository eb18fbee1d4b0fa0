/*
 * Read-only WeChat Pay prepay parameters, each held as a string and returned unchanged.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：微信支付预下单参数
 */
public class WxChargePayBean {

    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * Named packageX because package is a Java keyword and cannot be a field name.
     */
    private String packageX;
    private String noncestr;
    private String timestamp;
    private String sign;
    /**
     * The field name keeps its underscores, so its getter is getOut_trade_no.
     */
    private String out_trade_no;//商户订单号

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }
}
