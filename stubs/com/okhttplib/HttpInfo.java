package com.okhttplib;

/** Stand-in for okhttplib (not served): what a request met. */
public class HttpInfo {
    private final String url;
    private final int retCode;
    private final String retDetail;

    public HttpInfo(String url, int retCode, String retDetail) {
        this.url = url;
        this.retCode = retCode;
        this.retDetail = retDetail;
    }

    @Override
    public String toString() {
        return "HttpInfo{url=" + url + ", retCode=" + retCode + ", retDetail=" + retDetail + "}";
    }
}
