/*
 * Turns script requests into network calls by three routes and returns each outcome to a
 * JSCallback as a kept-alive message, with 10001 for success and 10002 for failure. One route
 * forwards a group id and JSON string to WeexGatewayApp. Another parses a JSON request, calls
 * ShieldAsyncApp_qiming_jkpt_tss_service and wraps replies as {"data": ...}. The third sends plain
 * HTTP through OkhttpClientHelper and prefixes relative urls with a host chosen by getRootUrl. The
 * last two routes report socket timeouts as data with statusCode 10012.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import app.jaltero.framework.message.MessageCreater;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.http.WeexGatewayApp;
import eeui.android.iflytekHyapp.module.web.prewebmodule.network.OkhttpClientHelper;
import eeui.android.iflytekHyapp.module.web.prewebmodule.network.ShieldAsyncApp_qiming_jkpt_tss_service;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class HttpWebRequestModule {

    private static final String TAG = "HttpWebRequestModule";

    private static HttpWebRequestModule sInstance;

    /**
     * Lazily creates the shared instance; it has no per-request fields.
     */
    public static HttpWebRequestModule getInstance() {
       if (sInstance == null) {
           sInstance = new HttpWebRequestModule();
       }
        return sInstance;
    }

    /**
     * Passes groupId and the raw JSON string to the gateway. commonGetWay may throw JSONException
     * at once, which is reported as failure with the exception message.
     */
    public void startRequest(String groupId, String requestJsonString, final JSCallback jsCallback, Context context) {
        try {
            WeexGatewayApp.getInstance(context).commonGetWay(groupId, requestJsonString, new ApiCallback<String>() {
                @Override
                public void onSuccess(ApiResponse apiResponse, String result) {
                    Log.d(TAG, "startRequest#onSuccess#apiResponse:" + apiResponse);
                    try {
                        if (jsCallback != null) {
                            // The gateway result string is the message payload, with no envelope.
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", result));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "startRequest#onSuccess#apiResponse:" + e.getMessage());
                        e.printStackTrace();
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用异常", null));
                        }
                    }
                }

                @Override
                public void onFailed(ApiResponse apiResponse) {
                    Log.e(TAG, "startRequest#onFailed#apiResponse:" + apiResponse);
                    String errMsg = "";
                    // The error body bytes become a string in the platform default charset and
                    // move into the status reason phrase. The body is then cleared before
                    // apiResponse.toString() is sent.
                    if (apiResponse != null && apiResponse.getBody() != null) {
                        errMsg = new String(apiResponse.getBody());
                    }
                    apiResponse.setBody(null);
                    apiResponse.setStatusReasonPhrase(errMsg);
                    try {
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", apiResponse.toString()));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "startRequest#onException#apiResponse:" + e.getMessage());
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用异常", e.getMessage()));
                        }
                    }
                }

                @Override
                public void onException(Exception e) {
                    Log.e(TAG, "startRequest#onException#apiResponse:" + e.getMessage());
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用异常", e.getMessage()));
                    }
                }
                // Progress and completion events are not forwarded to the script.
                @Override
                public void onDownloadProgress(ApiProgress apiProgress) {}

                @Override
                public void onHttpDone() {

                }
            });
        } catch (JSONException e) {
            Log.e(TAG, "startRequest#onException#apiResponse:" + e.getMessage());
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", e.getMessage()));
            }
        }
    }

    /**
     * 实现网关请求，返回相关的数据
     * @param requestJsonString
     * @param jsCallback
     * @param context
     */
    public void startRequest(String requestJsonString, JSCallback jsCallback, Context context) {
        // Response envelope shared by every reply path. Failures before the call is made send it
        // empty as "{}"; callbacks add a "data" key before sending.
        final JSONObject b = new JSONObject();
        // Null or empty input, or text that is not a JSON object, fails at once without a network
        // call.
        if (TextUtils.isEmpty(requestJsonString)) {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
            return;
        }
        org.json.JSONObject jsonObj = null;
        try {
            jsonObj = new org.json.JSONObject(requestJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
            return;
        }
        String scheme = null;
        String method = null;
        String path = null;
        String groupId = null;
        Boolean isEncrypt = false;
        JSONArray params = null;
        // Every field is optional; a missing one stays null, or false for isEncrypt.
        try {
            if (jsonObj.has("scheme")) {
                scheme = jsonObj.getString("scheme");
            }
            if (jsonObj.has("method")) {
                method = jsonObj.getString("method");
            }
            if (jsonObj.has("path")) {
                path = jsonObj.getString("path");
            }
            if (jsonObj.has("groupId")) {
                groupId = jsonObj.getString("groupId");
            }
            if (jsonObj.has("isEncrypt")) {
                isEncrypt = jsonObj.getBoolean("isEncrypt");
            }
            if (jsonObj.has("params")) {
                // params is read as a string and parsed again as a JSON array, so text that is not
                // an array throws into the outer catch.
                String string = jsonObj.getString("params");
                params = new JSONArray(string);
            }

            // Fixed timeout for this route; the request JSON cannot change it.
            final Integer timeout = 6000;

            ShieldAsyncApp_qiming_jkpt_tss_service apiService = new ShieldAsyncApp_qiming_jkpt_tss_service(context);
            final JSCallback finalJsCallback = jsCallback;

            // Method.valueOf needs an exact enum constant name. A missing method gives null and an
            // unknown one throws; either way the outer catch sends "{}" as failure. The encryption
            // flag is sent as 1 or 0.
            apiService.apiRequest(apiService, scheme, Method.valueOf(method), path, isEncrypt ? 1 : 0, groupId, params, timeout, new ApiCallback<Object>() {
                @Override
                public void onSuccess(ApiResponse apiResponse, Object o) {
                    // The result object goes under "data", and fastjson serializes the whole
                    // envelope.
                    b.put("data", o);
                    if (finalJsCallback != null) {
                        finalJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", b.toJSONString()));
                    }
                }

                @Override
                public void onFailed(ApiResponse apiResponse) {
                    // On a failed reply the body bytes become the data string.
                    String s = new String(apiResponse.getBody());
                    b.put("data", s);
                    if (finalJsCallback != null) {
                        finalJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
                    }
                }

                @Override
                public void onException(Exception e) {
                    // A socket timeout becomes a map, e.g.
                    // {"data":{"statusCode":10012,"message":"java.net.SocketTimeoutException:
                    // ..."}}, which sets it apart from other errors. Any other exception is sent
                    // as its toString text.
                    if (e instanceof SocketTimeoutException) {
                        Map map = new HashMap();
                        map.put("statusCode", 10012);
                        map.put("message", e.toString());
                        b.put("data", map);
                        if (finalJsCallback != null) {
                            finalJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
                        }
                    } else {
                        b.put("data", e.toString());
                        if (finalJsCallback != null) {
                            finalJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
                        }
                    }
                }
                @Override
                public void onDownloadProgress(ApiProgress apiProgress) { }
                @Override
                public void onHttpDone() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
        }

    }

    /**
     * 实现网关请求，返回相关的数据
     * @param requestJsonString
     * @param jsCallback
     * @param context
     */
    public void appNetworkRequest(String requestJsonString, final JSCallback jsCallback, Context context) {
        // Envelope for this request: sent empty on early failure, and given a "data" key by the
        // HTTP callbacks.
        final JSONObject b = new JSONObject();
        if (TextUtils.isEmpty(requestJsonString)) {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
            return;
        }
        org.json.JSONObject jsonObj = null;
        try {
            jsonObj = new org.json.JSONObject(requestJsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
            return;
        }
        String url = null;
        String type = null;
        // Default, used unless the request JSON has an integer "timeout".
        Integer timeout = 10000;
        org.json.JSONObject data = null;
        org.json.JSONObject headers = null;
        try {
            if (jsonObj.has("url")) {
                url = jsonObj.getString("url");
                // A url not starting with "http" (https included) is treated as relative to
                // getRootUrl. Both "api/list" and "/api/list" become the root plus "/api/list". A
                // missing url stays null.
                if (url.indexOf("http") != 0) {
                    if (url.startsWith("/")) {
                        url = getRootUrl(context) + url;
                    } else {
                        url = getRootUrl(context) + "/" + url;
                    }

                }
            }
            if (jsonObj.has("type")) {
                type = jsonObj.getString("type");
            }
            if (jsonObj.has("timeout")) {
                timeout = jsonObj.getInt("timeout");
            }
            if (jsonObj.has("headers")) {
                // headers and data must be JSON objects; any other type throws JSONException, and
                // the envelope is sent as failure.
                headers = jsonObj.getJSONObject("headers");
            }
            if (jsonObj.has("data")) {
                data = jsonObj.getJSONObject("data");
            }
            // url, type, data, headers and timeout go to OkhttpClientHelper unchanged, null values
            // included.
            OkhttpClientHelper.doRequestAsyn(url, type, data, headers, timeout, new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Same mapping as the gateway route: statusCode 10012 plus the exception text
                    // for a timeout, otherwise the exception text alone.
                    if (e instanceof SocketTimeoutException) {
                        Map map = new HashMap();
                        map.put("statusCode", 10012);
                        map.put("message", e.toString());
                        b.put("data", map);
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
                        }
                    } else {
                        b.put("data", e.toString());
                        if (jsCallback != null) {
                            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
                        }
                    }
                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body is read as a string whatever the HTTP status, so an error response
                    // is still sent with code 10001.
                    b.put("data", response.body().string());
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", b.toJSONString()));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", b.toJSONString()));
            }
        }
    }

    public String getRootUrl(Context context) {
        String host = "http://";
        Resources resources = context.getResources();
        String requestSwitch = resources.getString(R.string.gateway_network_request_switch);
        if ("product".equals(requestSwitch)) {
            host += resources.getString(R.string.gateway_network_request_product_host);
        }
        if ("develop".equals(requestSwitch)) {
            host += resources.getString(R.string.gateway_network_request_develop_host);
        }
        if ("test".equals(requestSwitch)) {
            host += resources.getString(R.string.gateway_network_request_test_host);
        }
        if ("pre".equals(requestSwitch)) {
            host += resources.getString(R.string.gateway_network_request_pre_host);
        }
        Log.i("scsc", "getRootUrl: " + host);
        return host;
    }

}
