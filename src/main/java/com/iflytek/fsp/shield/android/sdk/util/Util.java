/*
 * Null-safe emptiness checks for strings, maps and byte arrays, plus closeQuietly, which closes a
 * resource and drops any IOException.
 */
package com.iflytek.fsp.shield.android.sdk.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public class Util {

    public static boolean isNotEmptyString(String text) {
        return text != null && !text.isEmpty();
    }

    public static boolean isEmptyMap(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmptyMap(Map<?, ?> map) {
        return !isEmptyMap(map);
    }

    public static boolean isNotEmptyArray(byte[] bytes) {
        return bytes != null && bytes.length > 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a runtime exception thrown by close still
                // propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
