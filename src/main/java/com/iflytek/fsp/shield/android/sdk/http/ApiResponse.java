/*
 * Carries a gateway response as set through its setters; the headers map and body array are stored
 * and returned as given. toString renders the status code, reason phrase and body as ordered JSON
 * text, leaving headers out.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A gateway answer: status, reason, headers and body.
 */
public class ApiResponse {
    private int statusCode;
    private String statusReasonPhrase;
    private Map<String, String> headers;
    private byte[] body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusReasonPhrase() {
        return statusReasonPhrase;
    }

    public void setStatusReasonPhrase(String statusReasonPhrase) {
        this.statusReasonPhrase = statusReasonPhrase;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * JSON text: statusCode, statusReasonPhrase and the body as text.
     */
    @Override
    public String toString() {
        // true makes fastjson keep insertion order, so statusCode comes first in the text.
        JSONObject json = new JSONObject(true);
        json.put("statusCode", statusCode);
        json.put("statusReasonPhrase", statusReasonPhrase);
        // The body is decoded as UTF-8. A null body, like a null reason phrase, is left out of the
        // text because fastjson skips null values by default.
        json.put("body", body == null ? null : new String(body, StandardCharsets.UTF_8));
        return json.toJSONString();
    }
}
