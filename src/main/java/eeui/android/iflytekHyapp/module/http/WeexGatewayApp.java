package eeui.android.iflytekHyapp.module.http;

import android.content.Context;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiRequest;

import eeui.android.iflytekHyapp.module.web.prewebmodule.network.ShieldAsyncApp_qiming_jkpt_tss_service;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway app of the configured environment, for the requests made by path with a JSON body.
 */
public class WeexGatewayApp extends ShieldAsyncApp_qiming_jkpt_tss_service {

    private static WeexGatewayApp sInstance;

    private WeexGatewayApp(Context context) {
        super(context);
    }

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized WeexGatewayApp getInstance(Context context) {
        if (sInstance == null) {
            // Uses the application context so the singleton holds no activity.
            sInstance = new WeexGatewayApp(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * POSTs the JSON object to the gateway path, signed; the answer comes as text.
     */
    public void commonGetWay(String path, String requestJson, ApiCallback<String> callback) throws JSONException {
        ApiRequest request = new ApiRequest("HTTP", Method.POST, path, SdkConstant.AUTH_TYPE_DEFAULT, "");
        // Parsing and re-serialising requires the body to be a JSON object. Invalid text throws
        // JSONException to the caller before anything is sent.
        request.setBody(new JSONObject(requestJson).toString().getBytes(StandardCharsets.UTF_8));
        // The declared charset matches the UTF-8 bytes of the body.
        request.getHeaders().put("Content-Type", "application/json; charset=UTF-8");
        asyncInvoke(request, callback, null);
    }
}
