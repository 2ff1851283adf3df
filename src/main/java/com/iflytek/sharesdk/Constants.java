package com.iflytek.sharesdk;

/**
 * The app's WeChat open-platform id and secret, set from the string resources when WechatManager
 * starts.
 */
public class Constants {
    /**
     * Null until WechatManager sets them from the string resources, so read them only after it
     * starts.
     */
    public static String APP_ID;
    public static String APP_SECRET;
}
