/*
 * Lets web-view scripts reach the same key-value store: each static method posts its work to the
 * view, wraps the bridge callback with eeui.MCallback and passes the view's Context on.
 */
package eeui.android.iflytekHyapp.module.sharpreference;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

public class WebLocalStoreModule {
    public static void setValue(final ExtendWebView webView, final String key, final String value, final JsCallback jsCallback){
        // View.post runs the Runnable later on the UI thread, so setValue returns before the value
        // is stored and the callback is the only sign of completion.
        webView.post(new Runnable() {
            @Override
            public void run() {
                LocalStoreCBB.getInstance().setValue(key,value, eeui.MCallback(jsCallback),webView.getContext());
            }
        });
    }


    public static void getValue(final ExtendWebView webView, final String key, final JsCallback jsCallback){
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The value read arrives only through the wrapped callback, since the static
                // method returns nothing.
                LocalStoreCBB.getInstance().getValue(key, eeui.MCallback(jsCallback),webView.getContext());
            }
        });
    }


    public static void clear(final ExtendWebView webView, final JsCallback jsCallback){
        webView.post(new Runnable() {
            @Override
            public void run() {
                LocalStoreCBB.getInstance().clear( eeui.MCallback(jsCallback),webView.getContext());
            }
        });
    }

}
