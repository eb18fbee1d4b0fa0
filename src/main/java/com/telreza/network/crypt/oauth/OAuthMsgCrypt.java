/*
 * Protects a message in place: encrypt replaces an OAuthParameter's plaintext with IV-prefixed
 * ciphertext and stamps key, time and signature, while decrypt checks those in a fixed order
 * before reversing the encryption. Both rely on the key derived in cipher and the HMAC in sign, so
 * a message decrypts only with an instance built on the same OAuthSecret.
 */
package com.telreza.network.crypt.oauth;

import android.util.Base64;

import com.telreza.network.crypt.OAuthException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 报文加解密：AES/CBC（密钥取自 secret 的 SHA-256 前 16 字节，随机 IV 置于密文前，Base64），
 * 签名为 HmacSHA256(secret, key + timestamp + 密文)，时间戳与本机相差超过 MAX_AGE 秒视为超时
 */
public class OAuthMsgCrypt {

    /**
     * Seconds, checked in both directions: a timestamp 300 s ahead of this clock passes, but 301 s
     * ahead is rejected.
     */
    private static final long MAX_AGE = 300;

    private final OAuthSecret secret;

    public OAuthMsgCrypt(OAuthSecret secret) {
        this.secret = secret;
    }

    /**
     * 加密 parameter.content 并填写 key、时间戳和签名
     */
    public void encrypt(OAuthParameter parameter) throws OAuthException {
        String encrypted;
        try {
            // A fresh 16-byte IV (one AES block) per call, so the same plaintext encrypts
            // differently each time.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(parameter.content.getBytes(StandardCharsets.UTF_8));
            // Layout is the IV followed by the ciphertext: 20 plaintext bytes pad to 32, giving 48
            // bytes before Base64.
            byte[] all = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, all, iv.length, data.length);
            encrypted = Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure here, including a null content, is reported only as ENCRYPT_AES_ERROR.
            throw new OAuthException(OAuthException.ENCRYPT_AES_ERROR);
        }
        // The signature covers the ciphertext, not the plaintext, and content is replaced last so
        // sign sees the local encrypted value.
        parameter.consumerKey = secret.getKey();
        parameter.timestamp = System.currentTimeMillis() / 1000;
        parameter.signature = sign(parameter.consumerKey, parameter.timestamp, encrypted);
        parameter.content = encrypted;
    }

    /**
     * 校验 key、时间戳和签名后，把 parameter.content 解密为明文
     */
    public void decrypt(OAuthParameter parameter) throws OAuthException {
        // Checks run from cheapest to costliest: shape, key, time, signature. Decryption is
        // attempted only on content whose signature matched.
        if (parameter == null || parameter.content == null || parameter.signature == null) {
            throw new OAuthException(OAuthException.PARSE_ERROR);
        }
        if (!secret.getKey().equals(parameter.consumerKey)) {
            throw new OAuthException(OAuthException.VALIDATE_CONSUMER_ERROR);
        }
        // With the clock at 1000 s, a timestamp of 700 passes (difference 300) and 600 fails
        // (difference 400).
        if (Math.abs(System.currentTimeMillis() / 1000 - parameter.timestamp) > MAX_AGE) {
            throw new OAuthException(OAuthException.TIMESTAMP_ERROR);
        }
        // The signature is recomputed over the received ciphertext. MessageDigest.isEqual does not
        // stop at the first differing byte.
        String expected = sign(parameter.consumerKey, parameter.timestamp, parameter.content);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8),
                parameter.signature.getBytes(StandardCharsets.UTF_8))) {
            throw new OAuthException(OAuthException.VALIDATE_SIGNATURE_ERROR);
        }
        try {
            // Bad Base64, content shorter than 16 bytes or bad padding all end in PARSE_ERROR.
            byte[] all = Base64.decode(parameter.content, Base64.NO_WRAP);
            byte[] data = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16)).doFinal(all, 16, all.length - 16);
            parameter.content = new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new OAuthException(OAuthException.PARSE_ERROR);
        }
    }

    /**
     * AES-128 key from the first 16 bytes of SHA-256 over the secret's UTF-8 bytes. A new Cipher
     * is built per call, so no cipher state is shared between calls.
     */
    private Cipher cipher(int mode, byte[] iv) throws Exception {
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(secret.getSecret().getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * The HMAC is keyed with the raw secret, not the derived AES key. The input joins key, decimal
     * timestamp and content with no separators: "k", 1234 and "abc" sign "k1234abc".
     */
    private String sign(String key, long timestamp, String content) throws OAuthException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getSecret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] sign = mac.doFinal((key + timestamp + content).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(sign, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new OAuthException(OAuthException.COMPUTE_SIGNATURE_ERROR);
        }
    }
}
