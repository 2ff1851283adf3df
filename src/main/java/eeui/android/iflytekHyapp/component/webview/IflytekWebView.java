/*
 * A Weex component wrapping the framework's ExtendWebView. It loads the URL given by "url" or
 * "src", and offers every request the page makes to WebResourceUtil. That lets local resources be
 * served in place of network loads.
 */
package eeui.android.iflytekHyapp.component.webview;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.jaltero.framework.extend.module.eeuiParse;
import app.jaltero.framework.extend.utils.WebResourceUtil;
import app.jaltero.framework.extend.view.ExtendWebView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * 加密网页组件：a web view, with the app's bridge, that loads its "url" (or "src"); the page's
 * requests for rpk images, audio and video are answered from the encrypted rpk files.
 */
public class IflytekWebView extends WXComponent<ExtendWebView> {

    public IflytekWebView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ExtendWebView initComponentHostView(@NonNull Context context) {
        ExtendWebView webView = new ExtendWebView(context);
        // shouldInterceptRequest runs on a WebView background thread, not the UI thread, for every
        // resource the page requests.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // A new WebResourceUtil is created for each request; when its answer is null, the
                // WebView loads the URL normally.
                return new WebResourceUtil().getLocalFileRequest(request.getUrl().toString());
            }
        });
        return webView;
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // "url" and "src" are aliases. Each setting loads immediately, and a null value becomes an
        // empty string.
        if ("url".equals(key) || "src".equals(key)) {
            getHostView().loadUrl(eeuiParse.parseStr(param, ""));
            return true;
        }
        return super.setProperty(key, param);
    }
}
