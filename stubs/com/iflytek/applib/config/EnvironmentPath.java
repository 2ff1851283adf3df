package com.iflytek.applib.config;

/**
 * Stand-in for the app release library (not served): the release servers' addresses. The release
 * and test ones are settings pointing at this machine's release server replacement; a call may
 * give another test address.
 */
public class EnvironmentPath {
    private static String releaseBaseUrl = "http://127.0.0.1:18765/appRelease/release";
    private static String testBaseUrl = "http://127.0.0.1:18765/appRelease/test";

    public static void setTestBaseUrl(String baseUrl) {
        testBaseUrl = baseUrl;
    }

    public static String getBaseUrl(EnvironmentType type) {
        return type == EnvironmentType.RELEASE ? releaseBaseUrl : testBaseUrl;
    }
}
