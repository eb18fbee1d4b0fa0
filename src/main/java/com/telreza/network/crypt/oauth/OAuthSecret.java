/*
 * Immutable pair: the key is sent in clear as consumerKey, while the secret only feeds
 * OAuthMsgCrypt's AES key derivation and HMAC.
 */
package com.telreza.network.crypt.oauth;

/**
 * consumer key 与 consumer secret
 */
public class OAuthSecret {

    private final String key;

    private final String secret;

    public OAuthSecret(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    public String getKey() {
        return key;
    }

    public String getSecret() {
        return secret;
    }
}
