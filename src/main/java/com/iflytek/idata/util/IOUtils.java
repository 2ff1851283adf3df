/*
 * Closes any Closeable for cleanup paths, ignoring null and swallowing an IOException from close.
 */
package com.iflytek.idata.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
