/*
 * Null-safe string checks: blank means null or whitespace-only after trim, and two nulls count as
 * equal.
 */
package com.iflytek.mobilex.utils;

public class StringUtils {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
