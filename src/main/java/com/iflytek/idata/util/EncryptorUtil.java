/*
 * Encrypts and decrypts text with AES in ECB mode with PKCS5 padding, carried as NO_WRAP Base64.
 * Both directions derive the same key from one fixed phrase, so what encrypt returns reads back
 * through decrypt.
 */
package com.iflytek.idata.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps the session id unreadable in preferences: AES, Base64 text. Null or unreadable input gives
 * null.
 */
public class EncryptorUtil {

    private static SecretKeySpec key() throws Exception {
        // An MD5 digest is 16 bytes, which gives an AES-128 key; it is recomputed on every call.
        byte[] digest = MessageDigest.getInstance("MD5").digest("iFlyCollectorState".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // NO_WRAP keeps the Base64 text on one line with no trailing newline.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key());
            // A wrong key, bad padding or text that isn't Base64 all end in the catch and give
            // null.
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
