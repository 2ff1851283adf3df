/*
 * Fetches an online configuration over HTTP on whatever thread runs it and hands the parsed JSON
 * reply to a subclass. run checks that a network is available, builds a request to
 * CollectorConfig.URL_CONFIG_UPDATE with the body from packageParams, and starts it with this
 * task's listener field. onResult decodes the reply bytes as UTF-8 JSON and passes them to
 * updateData. Subclasses supply both abstract hooks, reading the fields the constructor stores.
 * Failures are only logged and are not retried.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.OnlineConfigListener;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import org.json.JSONObject;

public abstract class OnlineTask implements Runnable{
    private static final String TAG = "Collector";

    /**
     * Keys that subclasses read from the server's JSON reply; the status value is compared with
     * the two codes below.
     */
    protected static final String CONFIG_STATUS = "status";
    protected static final String ONLINE_PARAMS = "params";
    protected static final String LAST_CONFIG_TIME = "last_config_time";

    /**
     * 有更新
     */
    protected static final String CONFIG_HAS_UPDATE = "1";
    /**
     * 无配置
     */
    protected static final String CONFIG_NOT_EXSIT = "0";

    protected Context mContext;
    protected OnlineConfigListener mListener;
    /**
     * Sent to the server as the type parameter by SystemConfigUpdateTask.
     */
    protected String mType;

    OnlineTask(Context context, OnlineConfigListener listener, String type){
        mContext = context;
        mListener = listener;
        mType = type;
    }

    @Override
    public void run() {
        setConfigData();
    }

    private void setConfigData(){
        try{
            // With no network, no request is built; the log entry is the only trace of the skipped
            // update.
            if(FucUtil.isNetworkAvailable(mContext)){
                HttpRequest httpReq = new HttpRequest();
                httpReq.setTimeOut(20000);
                httpReq.setConectType(0);
                String params = packageParams();
                httpReq.setRequest(CollectorConfig.URL_CONFIG_UPDATE, params, null);
                httpReq.startRequest(mHttpRequestListener);
            }else{
                Logging.e(TAG, "update online config error please check net state");
            }
        }catch(Exception e){
            // This catch covers only building and starting the request; failures while handling
            // the reply go through the listener's onError instead.
            Logging.e(TAG, "exception occur while update online config");
        }
    }

    protected abstract String packageParams();
    protected abstract void updateData(JSONObject json);

    /**
     * Instance field created with each task, so the callbacks call back into this task's
     * updateData.
     */
    HttpRequest.HttpRequestListener mHttpRequestListener = new HttpRequest.HttpRequestListener() {

        @Override
        public void onResult(HttpRequest httpReq, byte[] resultBuffer) {
            // A null reply buffer is ignored silently, and onError is not called.
            if (null != resultBuffer) {
                String response = null;
                try {
                    response = new String(resultBuffer, "utf-8");
                    JSONObject json = new JSONObject(response);
                    updateData(json);

                } catch (Exception e) {
                    Logging.e(TAG, "data error");
                    // Decoding, JSON parsing and exceptions thrown by the subclass's updateData
                    // all end here, where they are only logged as a warning.
                    this.onError(e);
                }
            }
        }

        @Override
        public void onBufferReceive(byte[] buffer) {

        }

        @Override
        public void onError(Exception e) {
            Logging.w(TAG, "online task error:"+e);
        }
    };
}
