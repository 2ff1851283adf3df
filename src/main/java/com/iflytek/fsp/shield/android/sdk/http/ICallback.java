package com.iflytek.fsp.shield.android.sdk.http;

/**
 * What ApiClient reports of a call, on the main thread.
 */
public interface ICallback {
    void onDownloadProgress(ApiProgress progress);

    void onHttpDone();

    void onSuccess(ApiResponse response);

    /**
     * A response that came back but was not a success. It still has its status, headers and body.
     */
    void onFailed(ApiResponse response);

    void onException(Exception e);
}
