package com.iflytek.fsp.shield.android.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures: HMAC-SHA256 with the app secret over the lines path[?query], random key,
 * nonce, timestamp, app key and content MD5 (an absent value is an empty line), in Base64.
 */
public class SignUtil {

    /**
     * A 16-byte MD5 becomes 24 Base64 characters with no line break.
     */
    public static String md5ThenBase64(byte[] bytes) {
        try {
            return Base64.encodeToString(MessageDigest.getInstance("MD5").digest(bytes), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String appSecret, String urlPath, String randomKey, String nonce, String timestamp,
                              String appKey, String contentMd5) {
        // The line order is part of the signature, and the gateway rebuilds the same text. A null
        // urlPath appears as the text "null".
        String text = urlPath + "\n" + nvl(randomKey) + "\n" + nvl(nonce) + "\n" + nvl(timestamp) + "\n" + nvl(appKey)
                + "\n" + nvl(contentMd5);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null secret also ends up as IllegalStateException.
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nvl(String value) {
        return value == null ? "" : value;
    }
}
