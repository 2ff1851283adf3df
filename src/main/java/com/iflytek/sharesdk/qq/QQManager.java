/*
 * Drives the Tencent QQ SDK for sharing to QQ and Qzone and for QQ login, and reports outcomes to
 * a weex JSCallback as message maps with code 10001 on success or 10002 on failure. Each public
 * entry point stores the Context and callback in the singleton's fields and recreates the static
 * Tencent instance from the qq_app_id resource. It then builds a request Bundle or option map and
 * hands it to the SDK with one of the listener fields. The listeners route results through
 * sendCallback, which invokes the stored callback and then clears the context. The Context must be
 * an Activity, because the share and login paths cast it.
 */
package com.iflytek.sharesdk.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.jaltero.framework.message.MessageCreater;

import com.iflytek.sharesdk.R;
import com.iflytek.sharesdk.model.ShareModel;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.connect.UserInfo;
import com.tencent.connect.common.Constants;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QQManager {
    private final String TAG = "QQManager";
    private static QQManager sInstance;
    /**
     * Sent as the cflag share option; nothing in this class changes it from 0.
     */
    private int mExtarFlag = 0;
    /**
     * Static and public so that initOpenidAndToken can reach it; every share or login call
     * replaces it.
     */
    public static Tencent mTencent;

    Context context;
    JSCallback jsCallback;

    private static boolean isServerSideLogin = false;

    /**
     * Lazily creates the shared instance on first call; later calls return the same object, whose
     * context and callback fields each request overwrites.
     */
    public static QQManager getInstance() {
        if (sInstance == null) {
            sInstance = new QQManager();
        }
        return sInstance;
    }

    public void shareToQQ(ShareModel model, Context context, JSCallback jsCallback) {
        this.context = context;
        this.jsCallback = jsCallback;
        mTencent = Tencent.createInstance(context.getString(R.string.qq_app_id), context);
        final Bundle bundle = new Bundle();
        int contentType = model.getContentType();
        // 1 = default (text/link) share, 5 = local image share
        int type;
        // Example: contentType 2 gives type 5 and sends only imageLocalUrl from getImgUrl.
        // ContentType 3 or any other unknown value falls back to type 1. ContentType 4 answers the
        // callback with a failure and never reaches the SDK.
        if (contentType == 1) {
            type = 1;
        } else if (contentType == 2) {
            type = 5;
        } else if (contentType == 4) {
            sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", "不支持文件分享"));
            return;
        } else {
            type = 1;
        }
        // For type 1, targetUrl and imageUrl are added only when non-empty, while summary is
        // always set, even when it is null.
        if (type != 5) {
            if (!TextUtils.isEmpty(model.getTargetUrl())) {
                bundle.putString("targetUrl", model.getTargetUrl());
            }
            bundle.putString("summary", model.getContent());
            if (!TextUtils.isEmpty(model.getImgUrl())) {
                bundle.putString("imageUrl", model.getImgUrl());
            }
        } else if (type == 5) {
            bundle.putString("imageLocalUrl", model.getImgUrl());
        }
        bundle.putInt("req_type", type);
        bundle.putString("title", model.getTitle());
        bundle.putInt("cflag",
                mExtarFlag);
        // appName may be null if the label lookup fails; title, cflag and the empty ark info are
        // sent for both types.
        bundle.putString("appName", getAppName(context));
        bundle.putString("share_to_qq_ark_info", "");
        doShareToQQ(bundle);
    }

    /**
     * Returns null both for a null context and when reading the application label throws, since
     * every Throwable is swallowed.
     */
    private String getAppName(Context context) {
        if (context == null) {
            return null;
        }

        String appname = null;
        try {
            appname = String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));

        } catch (Throwable e) {
        }
        return appname;
    }

    public void shareToQzone(ShareModel model, Context context, JSCallback jsCallback) {
        this.context = context;
        this.jsCallback = jsCallback;
        mTencent = Tencent.createInstance(context.getString(R.string.qq_app_id), context);
        final Bundle params = new Bundle();
        int contentType = model.getContentType();
        // Qzone rejects only file shares; every other contentType is sent as req_type 1, with
        // targetUrl put unconditionally.
        if (contentType == 4) {
            sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", "不支持文件分享"));
            return;
        }
        params.putInt("req_type", 1);
        params.putString("title", model.getTitle());
        params.putString("targetUrl", model.getTargetUrl());
        params.putString("summary", model.getContent());
        // Here imageUrl is stored as a one-element string list, unlike the plain string used for
        // QQ shares.
        if (!TextUtils.isEmpty(model.getImgUrl())) {
            ArrayList<String> shareImages = new ArrayList<>();
            shareImages.add(model.getImgUrl());
            params.putStringArrayList("imageUrl", shareImages);
        }
        doShareToQzone(params);
    }

    /**
     * Calls the SDK on the current thread and does nothing if mTencent is null, in which case the
     * callback is never invoked.
     */
    private void doShareToQQ(final Bundle params) {
        if (mTencent != null) {
            mTencent.shareToQQ((Activity) context, params, qqShareListener);
        }
    }

    /**
     * Defers the share to the main-thread handler; context and mTencent are read when the Runnable
     * runs, not when it is posted.
     */
    private void doShareToQzone(final Bundle params) {
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQzone((Activity) context, params, qZoneShareListener);
                }
            }
        });
    }

    public void login(Context context, JSCallback jsCallback) {
        this.context = context;
        this.jsCallback = jsCallback;
        // This overload also passes a file provider authority string, which the share paths do
        // not.
        mTencent = Tencent.createInstance(context.getString(R.string.qq_app_id), context, "com.iflytek.tencent.fileprovider");
        HashMap<String, Object> mapLog = new HashMap<>();
        Activity activity = (Activity) context;
        // Asks the SDK to restore landscape only when the activity requests sensor landscape;
        // scope is all and QR-code login is off.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            mapLog.put(Constants.KEY_RESTORE_LANDSCAPE, true);
        }
        mapLog.put(Constants.KEY_SCOPE, "all");
        mapLog.put(Constants.KEY_QRCODE, false);
        mTencent.login(activity, loginListener, mapLog);
    }


    IUiListener loginListener = new BaseUiListener();


    /**
     * Applies access_token, expires_in and openid to the static Tencent only when all three are
     * non-empty. A missing key or a null mTencent throws inside the try and is silently ignored.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
        String token = null;
        String expires = null;
        String openId = null;
        try {
            token = jsonObject.getString("access_token");
            expires = jsonObject.getString("expires_in");
            openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the user profile only when the session is valid and only logs the outcome; nothing
     * is sent to the JavaScript callback.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new DefaultUiListener() {

                @Override
                public void onError(UiError e) {
                    Log.i(TAG, "updateUserInfo  onError: ");
                }

                @Override
                public void onComplete(final Object response) {
                    Log.i(TAG, "updateUserInfo  onComplete: " + ((JSONObject) response).toString());
                }

                @Override
                public void onCancel() {
                    Log.i(TAG, "updateUserInfo  onCancel: ");
                }
            };
            UserInfo info = new UserInfo(context, mTencent.getQQToken());
            info.getUserInfo(listener);

        } else {
            Log.i(TAG, "updateUserInfo: isSessionValid false");
        }
    }

    /**
     * A null response or an empty JSON object is reported as a login failure; otherwise the whole
     * JSON response string becomes the success payload.
     */
    private class BaseUiListener extends DefaultUiListener {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                Log.i(TAG, "onComplete: 返回为空  登录失败 ");
                sendCallback(MessageCreater.createInvokeMessage("10002", "登录失败", "登录失败"));
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                Log.i(TAG, "onComplete: 返回为空  登录失败 ");
                sendCallback(MessageCreater.createInvokeMessage("10002", "登录失败", "登录失败"));
                return;
            }
            Log.i(TAG, "onComplete: 登录成功");
            sendCallback(MessageCreater.createInvokeMessage("10001", "登录成功", jsonResponse.toString()));
        }

        @Override
        public void onError(UiError e) {
            Log.i(TAG, "onError: ");
            sendCallback(MessageCreater.createInvokeMessage("10002", "登录失败", "登录失败"));
        }


        @Override
        public void onCancel() {
            Log.i(TAG, "onCancel: ");
            if (isServerSideLogin) {
                isServerSideLogin = false;
            }
            sendCallback(MessageCreater.createInvokeMessage("10002", "取消登录", "取消登录"));


        }

    }

    /**
     * Clearing context releases the Activity after a result, but jsCallback stays set, so a
     * further listener event would reach the same callback.
     */
    private void sendCallback(Map<String, Object> message) {
        if (jsCallback != null) {
            jsCallback.invoke(message);
        }
        context = null;
    }

    /**
     * qzone分享UI监听器
     */
    IUiListener qZoneShareListener = new DefaultUiListener() {

        @Override
        public void onCancel() {
            sendCallback(MessageCreater.createInvokeMessage("10002", "取消分享", "取消分享"));
        }

        @Override
        public void onError(UiError e) {
            sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", e.toString()));
        }

        @Override
        public void onComplete(Object response) {
            sendCallback(MessageCreater.createInvokeMessage("10001", "分享成功", "分享成功"));
        }

        // Only warning code -19 becomes a failure message about file read permission; other
        // warnings produce no callback.
        @Override
        public void onWarning(int code) {
            if (code == -19) {
                sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", "请授权手Q访问分享的文件的读取权限!"));
            }
        }
    };

    /**
     * qq分享监听器
     */
    IUiListener qqShareListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            sendCallback(MessageCreater.createInvokeMessage("10002", "取消分享", "取消分享"));
        }

        @Override
        public void onComplete(Object response) {
            sendCallback(MessageCreater.createInvokeMessage("10001", "分享成功", "分享成功"));
        }

        // The error detail comes from UiError.toString and is passed as the message body.
        @Override
        public void onError(UiError e) {
            sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", e.toString()));
        }

        @Override
        public void onWarning(int code) {
            if (code == -19) {
                sendCallback(MessageCreater.createInvokeMessage("10002", "分享失败", "请授权手Q访问分享的文件的读取权限!"));
            }
        }
    };

}
