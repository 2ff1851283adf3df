/*
 * Configures a gateway client from string resources and sends requests through it. The constructor
 * reads the gateway_network_request_switch value. For "product", "develop", "test" or "pre" it
 * loads the appId, secret, host, ports and public key from the matching resources, and in each of
 * these cases it sets stage to "TEST". The accessors forward to BaseApp. apiRequest builds a new
 * ApiClient with the given timeout, converts a JSON parameter list into an ApiRequest, and hands
 * it to the given app's asyncInvoke.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule.network;

import android.content.Context;
import android.util.Log;

import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.enums.ParamPosition;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiClient;
import com.iflytek.fsp.shield.android.sdk.http.ApiRequest;
import com.iflytek.fsp.shield.android.sdk.http.BaseApp;

import eeui.android.iflytekHyapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

public class ShieldAsyncApp_qiming_jkpt_tss_service extends BaseApp {

    public ShieldAsyncApp_qiming_jkpt_tss_service(Context context) {
        // The env string selects which block runs; because the four literals differ, at most one
        // matches, and for any other value none of these fields is assigned here.
        String env      = context.getResources().getString(R.string.gateway_network_request_switch);
        if ("product".equals(env)){
            this.appId      = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_appid);
            this.appSecret  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_appsecret);
            this.host       = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_host);
            // Integer.parseInt throws NumberFormatException if a port resource is not a number,
            // which aborts construction.
            this.httpPort   = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_httpport));
            this.httpsPort  = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_httpsport));
            this.stage      = "TEST";
            this.publicKey  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_product_publickey);
        }
        if ("develop".equals(env)){
            this.appId      = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_appid);
            this.appSecret  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_appsecret);
            this.host       = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_host);
            this.httpPort   = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_httpport));
            this.httpsPort  = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_httpsport));
            this.stage      = "TEST";
            this.publicKey  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_develop_publickey);
        }
        if ("test".equals(env)){
            this.appId      = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_appid);
            this.appSecret  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_appsecret);
            this.host       = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_host);
            this.httpPort   = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_httpport));
            this.httpsPort  = Integer.parseInt(context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_httpsport));
            this.stage      = "TEST";
            this.publicKey  = context.getResources().getString(app.jaltero.framework.R.string.gateway_network_request_test_publickey);
        }
        if ("pre".equals(env)){
            // The pre settings come from this module's R, while the other environments read
            // app.jaltero.framework.R.
            this.appId      = context.getResources().getString(R.string.gateway_network_request_pre_appid);
            this.appSecret  = context.getResources().getString(R.string.gateway_network_request_pre_appsecret);
            this.host       = context.getResources().getString(R.string.gateway_network_request_pre_host);
            this.httpPort   = Integer.parseInt(context.getResources().getString(R.string.gateway_network_request_pre_httpport));
            this.httpsPort  = Integer.parseInt(context.getResources().getString(R.string.gateway_network_request_pre_httpsport));
            this.stage      = "TEST";
            this.publicKey  = context.getResources().getString(R.string.gateway_network_request_pre_publickey);
        }
        // Logs the selected env and the resulting host under the tag "scsc".
        Log.i("scsc","ShieldAsyncApp_qiming_jkpt_tss_service: env="+env+",host="+this.host);
    }

    /**
     * This and each following accessor only forwards to BaseApp, so they read and write the same
     * values the constructor assigned.
     */
    public String getHost() {
        return super.getHost();
    }

    public void setHost(String host) {
        super.setHost(host);
    }

    public String getAppId() {
        return super.getAppId();
    }

    public void setAppId(String appId) {
        super.setAppId(appId);
    }

    public String getAppSecret() {
        return super.getAppSecret();
    }

    public void setAppSecret(String appSecret) {
        super.setAppSecret(appSecret);
    }

    public String getStage() {
        return super.getStage();
    }

    public void setStage(String stage) {
        super.setStage(stage);
    }

    public String getPublicKey() {
        return super.getPublicKey();
    }

    public void setPublicKey(String publicKey) {
        super.setPublicKey(publicKey);
    }

    public int getHttpsPort() {
        return super.getHttpsPort();
    }

    public void setHttpsPort(int httpsPort) {
        super.setHttpsPort(httpsPort);
    }

    public int getHttpPort() {
        return super.getHttpPort();
    }

    public void setHttpPort(int httpPort) {
        super.setHttpPort(httpPort);
    }

    /**
     * 根据 JSON 参数列表组装网关请求并异步调用
     */
    public void apiRequest(ShieldAsyncApp_qiming_jkpt_tss_service app, String scheme, Method method, String path, int authType, String groupId, JSONArray params, Integer timeout, ApiCallback<Object> callback) {
        // A new ApiClient is created on every call and replaces the inherited apiClient field. The
        // same timeout is applied in milliseconds to connect, read and write, and a null timeout
        // throws on unboxing.
        apiClient = new ApiClient();
        apiClient.setOkHttpClient(apiClient.getOkHttpClient().newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS).build());
        // scheme, method, path, authType and groupId go straight into the request without checks.
        ApiRequest request = new ApiRequest(scheme, method, path, authType, groupId);
        if(params !=null && params.length()>0){
            for (int i = 0; i < params.length(); i++) {
                try {
                    // Each element must be an object with name, value, position and isRequired. A
                    // missing key or a position that ParamPosition.valueOf does not accept throws,
                    // and only that element is skipped after its stack trace is printed. For
                    // example, {"name":"id","value":"7","position":"FROM","isRequired":true} is
                    // added as a FORM parameter.
                    JSONObject param = params.getJSONObject(i);
                    String name = param.getString("name");
                    String value = param.getString("value");
                    String position= param.getString("position");
                    // Rewrites "FROM" to "FORM" so that both spellings reach ParamPosition.FORM;
                    // valueOf matches the constant name exactly, including case.
                    if(position.equals("FROM")){
                        position="FORM";
                    }
                    boolean isRequired = param.getBoolean("isRequired");
                    request.addParam(name, value, ParamPosition.valueOf(position), isRequired);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        // The call is made on the app argument rather than this, so that app's appId, host and
        // keys sign and route the request.
        app.asyncInvoke(request, callback, null);
    }

}
