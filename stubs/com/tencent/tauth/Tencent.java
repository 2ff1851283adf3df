package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.Map;

/**
 * Stand-in for the QQ open SDK (not served): QQ is not installed and nobody is signed in, so
 * shares and logins end with an error to their listener, and no session is valid.
 */
public class Tencent {
    public static final int ERROR_NOT_INSTALLED = -6;
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notInstalled(listener);
    }

    public int login(Activity activity, IUiListener listener, Map<String, Object> params) {
        notInstalled(listener);
        return ERROR_NOT_INSTALLED;
    }

    private static void notInstalled(IUiListener listener) {
        listener.onError(new UiError(ERROR_NOT_INSTALLED, "QQ is not installed", null));
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    /**
     * Always false here, even after setAccessToken; the QQ SDK checks the token and its expiry.
     */
    public boolean isSessionValid() {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }
}
