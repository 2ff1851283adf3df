/*
 * Null-aware string equality: two nulls are equal, and null never equals text.
 */
package com.iflytek.idata.util;

public class StringUtil {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
