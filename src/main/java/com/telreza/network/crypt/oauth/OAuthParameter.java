/*
 * Mutable message carrier whose package-private fields OAuthMsgCrypt rewrites in place; outside
 * the package only content is readable.
 */
package com.telreza.network.crypt.oauth;

/**
 * 加密报文：content 加密前后为明文/密文，其余字段由 OAuthMsgCrypt 填写和校验
 */
public class OAuthParameter {

    String content;

    String consumerKey;

    /**
     * 秒
     */
    long timestamp;

    String signature;

    public OAuthParameter(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
