/*
 * Forwards web-view calls for WeChat install checks, WeChat text and image shares, generic
 * sharing, third-party login and third-party jumps to the ShareSDKCBB singleton. Each call passes
 * the view's Context and the JsCallback wrapped by eeui.MCallback. The first five methods use
 * webView.post, so the ShareSDKCBB call runs later on the UI thread. wxShare and toThirdPart
 * instead call straight through on the caller's thread.
 */
package com.iflytek.sharesdk.module;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

/**
 * Static bridge entry points that forward web-view calls to ShareSDKCBB, wrapping each JsCallback
 * with eeui.MCallback.
 */
public class WebShareSDKModule {

    /**
     * Posting defers the check, so the result reaches JavaScript only through the wrapped
     * callback, never as a return value.
     */
    public static void isInstallWeixin(final ExtendWebView webView, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ShareSDKCBB.getInstance().isInstallWeixin(webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }

    public static void wxTextShare(final ExtendWebView webView, final String text, final  int scene, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ShareSDKCBB.getInstance().wxTextShare(text, scene, webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }

    public static void wxImageShare(final ExtendWebView webView, final String path, final  int scene, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ShareSDKCBB.getInstance().wxImageShare(path, scene, webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }

    public static void share(final ExtendWebView webView, final String params, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ShareSDKCBB.getInstance().share(params, webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }


    public static void thirdpartyLogin(final ExtendWebView webView, final int platform, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ShareSDKCBB.getInstance().thirdpartyLogin(platform, webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * Unlike the posted methods above, this runs ShareSDKCBB.wxShare synchronously on whatever
     * thread invoked the bridge.
     */
    public static void wxShare(ExtendWebView view, String title, String content, String url, String imageUrl, int platform, final JsCallback callback) {
        ShareSDKCBB.getInstance().wxShare(title, content, url, imageUrl, platform, view.getContext(), eeui.MCallback(callback));
    }

    /**
     * This is an instance method, unlike the rest, so it needs a WebShareSDKModule object to be
     * called; it also forwards synchronously.
     */
    public void toThirdPart(ExtendWebView view, String s, final JsCallback callback) {
        ShareSDKCBB.getInstance().toThirdPart(s, view.getContext(), eeui.MCallback(callback));
    }
}
