/*
 * True for null, empty or whitespace-only text, as trim() counts whitespace.
 */
package com.iflytek.loggerstatic.util;

public class CommonUtil {

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
