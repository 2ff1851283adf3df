/*
 * Offers the same two status-bar calls to web-view callers: each posts its work to the
 * ExtendWebView so that it runs on the view's UI thread, then uses the view's context as the
 * Activity.
 */
package eeui.android.iflytekHyapp.module.statusbar;

import android.app.Activity;

import app.jaltero.framework.extend.view.ExtendWebView;

public class WebStatusBarModule {

    public static void setStatusBarColor(final ExtendWebView webView, final String color) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The view's context must be an Activity, or the cast throws ClassCastException
                // inside the posted task.
                StatusBarCBB.getInstance().setStatusBarColor(color, (Activity) webView.getContext());
            }
        });
    }

    public static void setStatusBarLight(final ExtendWebView webView, final String isLight) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                StatusBarCBB.getInstance().setStatusBarLight(Boolean.parseBoolean(isLight), (Activity) webView.getContext());
            }
        });
    }
}
