package com.iflytek.fsp.shield.android.sdk.http;

/**
 * A gateway call's outcome; on success the response body comes as T as well.
 */
public interface ApiCallback<T> {
    void onDownloadProgress(ApiProgress progress);

    void onHttpDone();

    /**
     * With BaseApp, result is the body decoded as UTF-8, or null when there is no body.
     */
    void onSuccess(ApiResponse response, T result);

    void onFailed(ApiResponse response);

    void onException(Exception e);
}
