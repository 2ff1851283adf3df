package com.tencent.connect.common;

/** Stand-in for the QQ open SDK (not served): login option keys. */
public class Constants {
    public static final String KEY_SCOPE = "scope";
    public static final String KEY_QRCODE = "qrcode";
    public static final String KEY_RESTORE_LANDSCAPE = "restore_landscape";
}
