/*
 * Holds one process-wide static user id string that any code can reassign.
 */
package com.iflytek.loggerstatic.config;

public class StaticConfig {
    public static String bindUserId = "";
}
