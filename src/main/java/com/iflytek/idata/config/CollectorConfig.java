/*
 * Process-wide settings and runtime state kept as public static fields that other classes read and
 * overwrite directly, with no accessors or locking. Only the fields marked volatile, such as SID,
 * BIND and DEBUG_MODE, have their writes guaranteed visible across threads.
 */
package com.iflytek.idata.config;

import java.util.Map;

public class CollectorConfig {

    public static String APP_ID;
    public static volatile String APP_ID_SOURCE = "daas";
    public static String APP_NAME;
    public static String APP_VER_NAME;
    public static String CHANNEL_ID;
    public static boolean FIRST_LAUNCH = true;
    public static int ACTIVITY_COUNT = 0;

    /**
     * 调试模式：日志写入以test开头的子目录
     */
    public static volatile boolean DEBUG_MODE = false;

    /**
     * CurrentUid becomes an event's uid only while BIND is true, and EventTask resets both when an
     * account event carries the logout id.
     */
    public static String CurrentUid = "";
    public static volatile boolean BIND = false;

    /**
     * 采集数据目的地址<br>
     */
    public static String DEST_URL = "http://log.collector.example/log";

    /**
     * 30 * 1000l is 30,000 ms; the l suffix makes the constant a long.
     */
    public static long RESTART_INTERVAL = 30 * 1000l;
    /**
     * data header params'
     */
    public static Map<String, String> HEADER_PARAMS;

    public static volatile String PAGE_NAME = "";
    /**
     * EventTask copies SID into each event and refuses to store events while it is empty.
     */
    public static volatile String SID = "";
    public static volatile boolean HAS_SEND_START_INTENT = false;
    public static Long TIME_START = -1l;
    public static Boolean IS_CATCHANR = false;
    public static Boolean IS_CAPTURE = false;
    public static Boolean IS_CATCHNATIVE = false;
    public static Boolean IS_AUTO_PAGE_MODE = false;
    public static volatile int INDEX = 0;
    public static int LENGTH_MAX = 2048;

    /**
     * 默认为true
     */
    public static Boolean IS_ENABLE = true;

    /**
     * 最大发送间隔,单位ms
     */
    public static long SEND_LOG_DUR = 12 * 60 * 60 * 1000;

    /**
     * 最大发送大小
     */
    public static long SEND_LOG_SIZE = 8 * 1024;

    /**
     * 请求配置更新连接
     */
    public static String URL_CONFIG_UPDATE = "http://logconf.collector" +
            ".example/logconfig";

    /**
     * 发送log的默认间隔
     */
    public static long SEND_INTERVAL = -1l;

    /**
     * 数据大小阈值
     */
    public static long SEND_THRESHOLD_SIZE = 20 * 1024l;

    public static volatile String SERVICE_PKG_NAME;
    public static volatile boolean NEED_CHECK_START_RESULT = true;
    public static volatile boolean SERVICE_START_SUCC = false;

    /**
     * 24 * 60 * 60 * 1000l is 86,400,000 ms, one day.
     */
    public static long CONFIG_CHECK_INTERVAL = 24 * 60 * 60 * 1000l;// in ms

}
