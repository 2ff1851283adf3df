/*
 * Sends a request through the WeexGatewayApp singleton's commonGetWay and relays each gateway
 * event to the caller's ApiCallback, tolerating a null callback. A failed response is rewritten
 * before it is relayed: the body bytes become the status reason phrase and the body is cleared. A
 * JSONException thrown while issuing the request is delivered through onException, so callers
 * handle it like an asynchronous exception.
 */
package eeui.android.iflytekHyapp.module.httpext;

import android.content.Context;
import android.util.Log;

import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.http.WeexGatewayApp;

import org.json.JSONException;

public class HttpRequestUtils {
    private static final String TAG = "HttpRequestUtils";

    public static void startRequest(Context context, String url, String requestBody, final ApiCallback<String> apiCallback) {
        Log.d(TAG, "startRequest====url:" + url);
        Log.d(TAG, "startRequest====requestBody:" + requestBody);
        try {
            WeexGatewayApp.getInstance(context).commonGetWay(url, requestBody, new ApiCallback<String>() {
                @Override
                public void onDownloadProgress(ApiProgress apiProgress) {
                    if (apiCallback != null) {
                        apiCallback.onDownloadProgress(apiProgress);
                    }
                }

                @Override
                public void onHttpDone() {
                    if (apiCallback != null) {
                        apiCallback.onHttpDone();
                    }
                }

                @Override
                public void onSuccess(ApiResponse response, String s) {
                    Log.d(TAG, "startRequest#onSuccess#apiResponse:" + response);
                    if (apiCallback != null) {
                        apiCallback.onSuccess(response, s);
                    }
                }

                @Override
                public void onFailed(ApiResponse response) {
                    Log.e(TAG, "startRequest#onFailed#apiResponse:" + response);
                    // Decodes the body with the platform default charset and moves it into the
                    // reason phrase, so the caller sees error text without handling bytes. A null
                    // body leaves an empty phrase, and a null response is relayed unchanged.
                    String reasonPhrase = "";
                    if (response != null && response.getBody() != null) {
                        reasonPhrase = new String(response.getBody());
                    }
                    if (response != null) {
                        response.setBody(null);
                        response.setStatusReasonPhrase(reasonPhrase);
                    }

                    if (apiCallback != null) {
                        apiCallback.onFailed(response);
                    }
                }

                @Override
                public void onException(Exception e) {
                    Log.e(TAG, "startRequest#onException#apiResponse:" + e.getMessage());
                    if (apiCallback != null) {
                        apiCallback.onException(e);
                    }
                }
            });
        } catch (JSONException e) {
            // commonGetWay can throw this synchronously; routing it to onException gives callers a
            // single error path.
            Log.e(TAG, "startRequest#onException#apiResponse:" + e.getMessage());
            if (apiCallback != null) {
                apiCallback.onException(e);
            }
        }

    }
}
