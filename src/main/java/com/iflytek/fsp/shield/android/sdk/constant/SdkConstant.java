/*
 * Holds the header names and fixed values that request building and signing write into outgoing
 * gateway calls, together with two integer authentication-type codes.
 */
package com.iflytek.fsp.shield.android.sdk.constant;

public class SdkConstant {

    public static final String AUTH_SIGNATURE = "S-Auth-Signature";

    public static final String AUTH_NONCE = "S-Auth-Nonce";

    public static final String AUTH_RANDOMKEY = "S-Auth-RandomKey";

    public static final String AUTH_TIMESTAMP = "S-Auth-Timestamp";

    public static final String AUTH_APPID = "S-Auth-AppId";

    /**
     * 分组ID
     */
    public static final String AUTH_GROUPID = "S-Auth-GroupId";

    /**
     * 应用标识
     */
    public static final String SDK_AGENT = "ShieldAndroidSDK";

    public static final String CONTENT_MD5 = "S-Content-MD5";

    /**
     * 认证版本
     */
    public static final String AUTH_VERSION = "S-Auth-Version";

    public static final String SDK_VERSION = "S-SDK-Version";

    /**
     * 认证类型，默认
     */
    public static final int AUTH_TYPE_DEFAULT = 0;

    /**
     * 认证类型，加密
     */
    public static final int AUTH_TYPE_ENCRYPT = 1;
    /**
     * Header name that buildSdkRequest fills with its stage argument before signing.
     */
    public static final String AUTH_STAGE = "S-Auth-Stage";
    public static final String DEFAULT_CHARSET = "UTF-8";
    /**
     * Value buildSdkRequest always puts under AUTH_VERSION; the signature calculation does not
     * read it.
     */
    public static final String AUTH_VERSION_DEFAULT_VALUE = "1";
}
