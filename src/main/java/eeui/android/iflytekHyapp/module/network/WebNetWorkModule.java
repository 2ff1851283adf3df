package eeui.android.iflytekHyapp.module.network;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui_2;

public class WebNetWorkModule {

    /**
     * Both methods post to the web view's thread and answer through the adapted callback.
     */
    public static void isOnline(ExtendWebView mWebView, JsCallback jsCallback) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                NetWorkCBB.getInstance().isOnline(eeui_2.MCallback(jsCallback));
            }
        });
    }

    public static void  isNetworkConnected(ExtendWebView mWebView, JsCallback jsCallback){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                NetWorkCBB.getInstance().isNetworkConnected(eeui_2.MCallback(jsCallback),mWebView.getContext());
            }
        });
    }
}
