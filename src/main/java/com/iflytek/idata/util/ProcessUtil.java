/*
 * Destroys a spawned process and does nothing for null.
 */
package com.iflytek.idata.util;

public class ProcessUtil {

    public static void destory(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
