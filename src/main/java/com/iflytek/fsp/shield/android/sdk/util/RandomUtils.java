package com.iflytek.fsp.shield.android.sdk.util;

import java.security.SecureRandom;

public class RandomUtils {

    /**
     * A fresh 16-digit number: the AES key of one encrypted request.
     */
    public static String generateKeyRadom() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            // Each step adds one digit from 0 to 9. 16 ASCII digits make 16 UTF-8 bytes, exactly
            // an AES-128 key.
            key.append(random.nextInt(10));
        }
        return key.toString();
    }
}
