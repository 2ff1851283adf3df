package com.iflytek.fsp.shield.android.sdk.enums;

/**
 * Where a request parameter goes: header, query string, path placeholder, form or body.
 */
public enum ParamPosition {
    /**
     * HEAD means a request header, not the HTTP HEAD method.
     */
    HEAD, QUERY, PATH, FORM, BODY
}
