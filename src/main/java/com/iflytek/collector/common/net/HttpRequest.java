/*
 * Sends one blocking POST and reports the outcome through a listener. setRequest builds the target
 * URL and body, and setTimeOut and setConectType tune the connection. runPost has to be called
 * after them because it reads those fields as they stand at that moment. It calls onResult with
 * the whole response body on HTTP 200, and onError with the exception for every failure, a non-200
 * status included; onBufferReceive is never called here. hasHttpError judges a response text on
 * its own.
 */
package com.iflytek.collector.common.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A POST to url?params with a body, its answer handed to the listener. Connect type 0 sends a form,
 * 1 binary bytes.
 */
public class HttpRequest {

    public interface HttpRequestListener {
        void onResult(HttpRequest httpRequest, byte[] result);

        void onError(Exception e);

        void onBufferReceive(byte[] buffer);
    }

    /**
     * Used as both the connect and the read timeout, in milliseconds, so the default is 20 s for
     * each.
     */
    private int mTimeOut = 20000;
    private int mConnectType;
    private String mUrl;
    private byte[] mBody;
    private HttpRequestListener mListener;

    public void setTimeOut(int timeOut) {
        mTimeOut = timeOut;
    }

    public void setConectType(int type) {
        mConnectType = type;
    }

    public void setRequest(String url, String urlParams, byte[] body) {
        mUrl = TextUtils.isEmpty(urlParams) ? url : url + (url.contains("?") ? "&" : "?") + urlParams;
        mBody = body;
    }

    public void setListener(HttpRequestListener listener) {
        mListener = listener;
    }

    public void runPost() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(mTimeOut);
            connection.setReadTimeout(mTimeOut);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Any connect type other than 1, the default 0 included, sends the form content type.
            connection.setRequestProperty("Content-Type", mConnectType == 1 ? "application/octet-stream" : "application/x-www-form-urlencoded");
            // The output stream is opened and closed even when the body is null, so the POST goes
            // out with an empty body.
            try (OutputStream out = connection.getOutputStream()) {
                if (mBody != null) {
                    out.write(mBody);
                }
            }
            int code = connection.getResponseCode();
            // Any status but 200, even another 2xx, becomes an exception and so reaches onError
            // instead of onResult.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + code);
            }
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    result.write(buffer, 0, count);
                }
            }
            if (mListener != null) {
                mListener.onResult(this, result.toByteArray());
            }
        } catch (Exception e) {
            if (mListener != null) {
                mListener.onError(e);
            }
        } finally {
            // connection is null only if opening it failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The server accepts with {"code":"0"}; any other answer is a refusal.
     */
    public static boolean hasHttpError(String responseBody) {
        // Example: {"code":"0"} gives false, and {"code":0} also gives false because optString
        // turns the number into "0". A missing code gives "" and so true, as does text that is not
        // JSON.
        try {
            return !"0".equals(new JSONObject(responseBody).optString("code"));
        } catch (Exception e) {
            return true;
        }
    }
}
