/*
 * Holds one app's gateway credentials and endpoint and sends requests through its ApiClient.
 * asyncInvoke fills host and port into the request, encrypts it first when its auth type asks for
 * that, and has RequestUtil sign it with the app id, secret and stage. Only then does it hand the
 * request to the client, whose callbacks it forwards to the caller's ApiCallback. Every field must
 * be set before a call, since asyncInvoke reads them as they stand.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import com.iflytek.fsp.shield.android.sdk.constant.SdkConstant;
import com.iflytek.fsp.shield.android.sdk.util.RequestUtil;

import java.nio.charset.StandardCharsets;

/**
 * A gateway app: its id, secret and public key, and the gateway's host and ports. It signs (and,
 * for AUTH_TYPE_ENCRYPT requests, encrypts) each request and hands the answer to the callback,
 * the body as text.
 */
public class BaseApp {
    protected String appId;
    protected String appSecret;
    protected String host;
    protected int httpPort;
    protected int httpsPort;
    protected String stage;
    protected String publicKey;
    /**
     * One client per app instance, shared by all of its calls.
     */
    protected ApiClient apiClient = new ApiClient();

    public void asyncInvoke(ApiRequest request, final ApiCallback<? super String> callback, Object tag) {
        request.setHost(host);
        // Only the exact text "HTTPS" selects httpsPort; "https" or any other scheme gets
        // httpPort.
        request.setPort("HTTPS".equals(request.getScheme()) ? httpsPort : httpPort);
        try {
            // cryptRequest runs before buildSdkRequest, so signing works on the request as
            // cryptRequest leaves it.
            if (request.getAuthType() == SdkConstant.AUTH_TYPE_ENCRYPT) {
                RequestUtil.cryptRequest(request, publicKey);
            }
            RequestUtil.buildSdkRequest(request, appId, appSecret, stage);
            apiClient.api(request, new ICallback() {
                @Override
                public void onDownloadProgress(ApiProgress progress) {
                    callback.onDownloadProgress(progress);
                }

                @Override
                public void onHttpDone() {
                    callback.onHttpDone();
                }

                @Override
                public void onSuccess(ApiResponse response) {
                    // The body is handed on twice: raw inside the response and as UTF-8 text. A
                    // null body gives a null result.
                    callback.onSuccess(response, response.getBody() == null ? null : new String(response.getBody(), StandardCharsets.UTF_8));
                }

                @Override
                public void onFailed(ApiResponse response) {
                    callback.onFailed(response);
                }

                @Override
                public void onException(Exception e) {
                    callback.onException(e);
                }
            }, tag);
        } catch (RuntimeException e) {
            // Only RuntimeExceptions thrown while preparing or submitting arrive here; errors the
            // client reports later come through the forwarding callback above.
            callback.onException(e);
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
