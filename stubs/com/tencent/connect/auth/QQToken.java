package com.tencent.connect.auth;

/** Stand-in for the QQ open SDK (not served): the session's token. */
public class QQToken {
    public String accessToken;
    public String expiresIn;
    public String openId;
}
