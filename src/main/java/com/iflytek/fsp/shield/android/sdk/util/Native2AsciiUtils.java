package com.iflytek.fsp.shield.android.sdk.util;

/**
 * Header values as ASCII: every character above 0x7F becomes a \\uXXXX escape.
 */
public class Native2AsciiUtils {

    /**
     * Null text throws.
     */
    public static String native2Ascii(String text) {
        StringBuilder ascii = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c > 0x7F) {
                ascii.append(String.format("\\u%04x", (int) c));
            } else {
                ascii.append(c);
            }
        }
        return ascii.toString();
    }
}
