/*
 * Read-only unit prices; a total is quantity times unit, e.g. 3 minutes at a videoUnit of 0.5
 * costs 1.5.
 */
package com.nortator.patriarch.model.bean;

/**
 * 名 称：单价（打印/张，语音/分钟，视频/分钟）
 */
public class PriceMngBean {

    private double printUnit;
    private double voiceUnit;
    private double videoUnit;

    public double getPrintUnit() {
        return printUnit;
    }

    public double getVoiceUnit() {
        return voiceUnit;
    }

    public double getVideoUnit() {
        return videoUnit;
    }
}
