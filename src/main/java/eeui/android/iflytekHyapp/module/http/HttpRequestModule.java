package eeui.android.iflytekHyapp.module.http;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.web.prewebmodule.HttpWebRequestModule;

/**
 * The pages' HTTP requests: through the gateway by path and JSON body, through the gateway as one
 * JSON request, or plain.
 */
public class HttpRequestModule extends WXModuleBase {

    /**
     * uiThread = false runs this off the main thread. This overload goes through the gateway by
     * path with a JSON body.
     */
    @JSMethod(uiThread = false)
    public void startRequest(String url, String requestBody, JSCallback callback) {
        HttpWebRequestModule.getInstance().startRequest(url, requestBody, callback, getContext());
    }

    /**
     * Goes through the gateway as one JSON request.
     */
    @JSMethod(uiThread = false)
    public void startRequest(String param, JSCallback callback) {
        HttpWebRequestModule.getInstance().startRequest(param, callback, getContext());
    }

    /**
     * A plain request, not through the gateway.
     */
    @JSMethod(uiThread = false)
    public void appNetworkRequest(String param, JSCallback callback) {
        HttpWebRequestModule.getInstance().appNetworkRequest(param, callback, getContext());
    }
}
