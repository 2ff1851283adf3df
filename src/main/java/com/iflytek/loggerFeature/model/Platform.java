/*
 * Integer codes that LoggerCBB.logEvent uses to pick the analytics target.
 */
package com.iflytek.loggerFeature.model;

public class Platform {
    public static final int BIG_DATA = 0;
    public static final int UMENG = 1;
    public static final int BAIDU = 2;
}
