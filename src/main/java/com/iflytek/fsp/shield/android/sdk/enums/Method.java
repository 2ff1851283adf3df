/*
 * Lists the HTTP methods a gateway request may use, each carrying its verb text, which getName
 * returns.
 */
package com.iflytek.fsp.shield.android.sdk.enums;

/**
 * HTTP methods of gateway requests.
 */
public enum Method {
    GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE"), PATCH("PATCH"), HEAD("HEAD");

    private final String name;

    Method(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
