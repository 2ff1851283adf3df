package com.iflytek.idata.config;

/**
 * Key names for stored values; the fields are not final, so code elsewhere can reassign them.
 */
public class DataKeys {
    /**
     * store the send time every call send()
     */
    public static String SEND_TIME_LOG = "send_time_log";

    /**
     * store activity start log time for duration
     */
    public static String START_MILLIS = "start_millis";
    /**
     * store activity end log time for duration
     */
    public static String END_MILLIS = "end_millis";

    /**
     * activity duration
     */
    public static String DURATION = "duration";

    /**
     * store the session_id
     */
    public static String SESSION_ID = "session_id";
}
