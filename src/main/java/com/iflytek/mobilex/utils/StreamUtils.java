/*
 * Closes any Closeable, ignoring null and swallowing an IOException from close.
 */
package com.iflytek.mobilex.utils;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
