/*
 * Turns page calls into WeChat and QQ SDK calls and answers through each page's JSCallback. Invoke
 * messages carry code 10001 for success and 10002 for failure. WeChat calls go through the shared
 * WechatManager after wechat() installs a callback that wraps the page's callback. Image, web-page
 * and model shares to WeChat run on a new thread, and text shares run on the caller's thread. QQ
 * and Qzone calls get the page callback directly.
 */
package com.iflytek.sharesdk.module;

import android.content.Context;
import android.content.Intent;

import app.jaltero.framework.message.MessageCreater;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.sharesdk.model.ShareModel;
import com.iflytek.sharesdk.qq.QQManager;
import com.iflytek.sharesdk.wechat.WechatManager;
import com.taobao.weex.bridge.JSCallback;

/**
 * The share SDK's entry for pages: WeChat shares and login through WechatManager, QQ and Qzone
 * through QQManager. Platforms: 1 WeChat, 2 QQ, 3 Qzone; WeChat scenes: 0 chat, 1 moments,
 * 2 favourites. Shares that load an image with Glide run off the main thread.
 */
public class ShareSDKCBB {
    public static final int PLATFORM_WECHAT = 1;
    public static final int PLATFORM_QQ = 2;
    public static final int PLATFORM_QZONE = 3;
    /**
     * Created on the first getInstance call and then kept for the life of the process.
     */
    private static ShareSDKCBB sInstance;

    public static ShareSDKCBB getInstance() {
        if (sInstance == null) {
            sInstance = new ShareSDKCBB();
        }
        return sInstance;
    }

    public void isInstallWeixin(Context context, JSCallback callback) {
        boolean installed = WechatManager.getInstance(context).isInstallWeixin();
        // The code is 10001 whether or not WeChat is installed, so the page must read the data
        // field: "1" means installed and "0" means not installed.
        callback.invoke(MessageCreater.createInvokeMessage("10001", installed ? "已安装微信" : "没有安装微信", installed ? "1" : "0"));
    }

    public void wxTextShare(String text, int scene, Context context, JSCallback callback) {
        wechat(context, callback).shareText(text, scene);
    }

    public void wxImageShare(String path, int scene, Context context, JSCallback callback) {
        WechatManager manager = wechat(context, callback);
        // The manager is fetched with its callback set before the thread starts, so the result
        // still reaches this page's callback.
        new Thread(() -> manager.shareImage(path, scene)).start();
    }

    /**
     * params: the ShareModel's fields, with "platform" and, for WeChat, "scene".
     */
    public void share(String params, Context context, JSCallback callback) {
        // The same JSON object supplies the model's fields and the routing keys "platform" and
        // "scene".
        JSONObject json = JSONObject.parseObject(params);
        ShareModel model = json.toJavaObject(ShareModel.class);
        // fastjson's getIntValue gives 0 for a missing key, so a request with no platform falls to
        // the default branch and fails with "不支持的平台".
        switch (json.getIntValue("platform")) {
            case PLATFORM_WECHAT:
                WechatManager manager = wechat(context, callback);
                // A missing scene reads as 0, which is the chat scene.
                new Thread(() -> manager.shareWechat(json.getIntValue("scene"), model)).start();
                break;
            case PLATFORM_QQ:
                QQManager.getInstance().shareToQQ(model, context, callback);
                break;
            case PLATFORM_QZONE:
                QQManager.getInstance().shareToQzone(model, context, callback);
                break;
            default:
                callback.invoke(MessageCreater.createInvokeMessage("10002", "分享失败", "不支持的平台"));
        }
    }

    public void thirdpartyLogin(int platform, Context context, JSCallback callback) {
        // Only platform 1 is WeChat; every other value, including 3 for Qzone, goes to QQ login.
        if (platform == PLATFORM_WECHAT) {
            wechat(context, callback).startLogin();
        } else {
            QQManager.getInstance().login(context, callback);
        }
    }

    /**
     * A web page shared to WeChat; platform is the WeChat scene.
     */
    public void wxShare(String title, String content, String url, String imageUrl, int platform, Context context, JSCallback callback) {
        WechatManager manager = wechat(context, callback);
        // The method's platform argument is passed on as the WeChat scene, so 1 shares to moments.
        new Thread(() -> manager.shareUrl(url, title, content, imageUrl, platform)).start();
    }

    /**
     * Opens the installed app of the given package.
     */
    public void toThirdPart(String packageName, Context context, JSCallback callback) {
        // This returns null when the package is not installed or has no launcher activity, and
        // both cases answer "没有安装APP".
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null) {
            callback.invoke(MessageCreater.createInvokeMessage("10002", "没有安装APP", "0"));
            return;
        }
        // NEW_TASK is needed when the context is not an Activity, for example the application
        // context.
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        callback.invoke(MessageCreater.createInvokeMessage("10001", "已打开APP", "1"));
    }

    /**
     * Maps WechatManager's success and failure onto invoke messages 10001 and 10002 for the page,
     * and returns the manager that setCallback gives back, so the caller can chain a call on it.
     */
    private WechatManager wechat(Context context, final JSCallback callback) {
        return WechatManager.getInstance(context).setCallback(new WechatManager.ResultCallback() {
            @Override
            public void success(String result) {
                callback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", result));
            }

            @Override
            public void failed(String errorMsg) {
                callback.invoke(MessageCreater.createInvokeMessage("10002", "调用失败", errorMsg));
            }
        });
    }
}
