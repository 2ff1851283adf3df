package com.iflytek.fsp.shield.android.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encryption: the body under AES with a one-time key, the key under the gateway's
 * RSA public key (X.509, Base64); both results in Base64.
 */
public class CryptoUtils {

    public static String rsaEncode(String publicKey, String data) throws Exception {
        // The key must be Base64 text of an X.509 RSA public key, or this throws.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 padding limits the data to the key size in bytes minus 11, for example 245 for a
        // 2048-bit key. A 16-digit key fits.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * AES/ECB/PKCS5Padding; the key's UTF-8 bytes are the AES key (16 for AES-128).
     */
    public static String aesEncode(String key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key must be 16, 24 or 32 UTF-8 bytes, or init throws. The 16 digits from
        // generateKeyRadom give AES-128.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
