/*
 * Runs gateway requests asynchronously over OkHttp and relays their outcomes to an ICallback on
 * the Android main thread. api converts the request with RequestUtil and enqueues it. On
 * completion it buffers the whole body while reporting download progress. It then posts onHttpDone
 * followed by onSuccess, onFailed or onException through one main-looper Handler, so the callback
 * sees them in that order. Request tags link calls to cancelRequestForTag, which searches the
 * dispatcher of whichever client is current after any setOkHttpClient swap.
 */
package com.iflytek.fsp.shield.android.sdk.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.fsp.shield.android.sdk.util.RequestUtil;
import com.iflytek.fsp.shield.android.sdk.util.ResponseUtil;
import com.iflytek.fsp.shield.android.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {

    private static final long DEFAULT_WRITE_TIMEOUT_MILLS = 60000;
    private static final long DEFAULT_READ_TIMEOUT_MILLS = 60000;
    private static final long DEFAULT_CONN_TIMEOUT_MILLIS = 60000;
    /**
     * Bound to the main looper, so every callback method runs on the UI thread whichever OkHttp
     * thread posted it; posts from one thread run in the order they were posted.
     */
    private Handler mDelivery = new Handler(Looper.getMainLooper());
    private static final String TAG = ApiClient.class.getName();

    private OkHttpClient okHttpClient = null;

    /**
     * Builds a client with 60-second connect, read and write timeouts; setOkHttpClient can replace
     * it later.
     */
    public ApiClient() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_CONN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_READ_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_WRITE_TIMEOUT_MILLS, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Returns at once and results arrive later on the main thread. The tag is attached to the
     * OkHttp request so cancelRequestForTag can find the call. A null callback makes every posted
     * notification a no-op, because each Runnable checks it.
     */
    public void api(final ApiRequest apiRequest, final ICallback callback, Object tag) {
        final Request request = RequestUtil.parseToOkRequest(apiRequest, tag);
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                // onHttpDone is posted before the error so the callback sees request completion
                // first.
                httpDone(apiRequest, callback);
                if (null != e) {
                    exception(apiRequest, callback, e);
                } else if (!call.isCanceled()) {
                    log("can not cancel request!");
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] buf = new byte[1024];
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                boolean isChunked = false;
                String transferEncoding = response.header("Transfer-Encoding");
                // Chunked responses have no usable length, so total stays 0 and progress reporting
                // is switched off for them.
                if (Util.isNotEmptyString(transferEncoding) && transferEncoding.equals("chunked")) {
                    isChunked = true;
                }
                long progress = 0;
                long total = isChunked ? 0 : response.body().contentLength();
                try {
                    // A non-2xx status goes to onFailed via the single-argument ResponseUtil
                    // overload, without reading the body in this loop.
                    if (!response.isSuccessful()) {
                        httpDone(apiRequest, callback);
                        ApiResponse apiResponse = ResponseUtil.parseToApiResponse(response);
                        failed(apiRequest, callback, apiResponse);
                    } else {
                        is = response.body().byteStream();
                        // contentLength() is -1 when the length is unknown
                        baos = new ByteArrayOutputStream((int) Math.max(total, 0));
                        int n;
                        // Reads in 1 KB chunks; with a content length of 2048, progress is posted
                        // as 1024/2048 and then 2048/2048.
                        while ((n = is.read(buf)) != -1) {
                            baos.write(buf, 0, n);
                            if (!isChunked) {
                                progress += n;
                                downloadProgress(progress, total, callback);
                            }
                        }
                        baos.flush();
                        // If the stream ends early, for example after 1500 of 2048 bytes, a final
                        // 2048/2048 progress is posted so the callback still reaches the total.
                        if (!isChunked && progress < total) {
                            log("excepted: " + total + " but only received: " + progress);
                            downloadProgress(total, total, callback);
                        }
                        httpDone(apiRequest, callback);
                        // The fully buffered bytes are handed over, so the whole body is held in
                        // memory at once.
                        ApiResponse apiResponse = ResponseUtil.parseToApiResponse(response, baos.toByteArray());
                        success(apiRequest, callback, apiResponse);
                    }
                } catch (Exception e) {
                    // A failed read of a successful body has not posted onHttpDone yet.
                    if (response.isSuccessful()) {
                        httpDone(apiRequest, callback);
                    }
                    exception(apiRequest, callback, e);
                } finally {
                    // Runs on every path; is and baos are still null when the status was not
                    // successful.
                    response.body().close();
                    Util.closeQuietly(is);
                    Util.closeQuietly(baos);
                }
            }
        });
    }


    /**
     * tag must not be null because equals is called on it, and calls whose tag is null never
     * match. Queued calls are cancelled before running ones. Only the current client's dispatcher
     * is searched, so calls started before setOkHttpClient swapped clients are not found.
     */
    public void cancelRequestForTag(Object tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                log("cancel queued call tag =" + tag);
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
                log("cancel running call tag =" + tag);
            }
        }
    }

    /**
     * Builds the ApiProgress on the network thread, so each post carries the counts as they were
     * when posted.
     */
    private void downloadProgress(final long progress, final long total, final ICallback callback) {
        final ApiProgress apiProgress = new ApiProgress(progress, total);
        mDelivery.post(new Runnable() {
            public void run() {
                if (callback != null) {
                    log("do downloadProgress");
                    callback.onDownloadProgress(apiProgress);
                }
            }
        });
    }

    /**
     * api posts this ahead of the matching result method, and the main-looper queue keeps that
     * order.
     */
    private void httpDone(final ApiRequest apiRequest, final ICallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    log("do onHttpDone");
                    callback.onHttpDone();
                }
            }
        });
    }

    private void success(ApiRequest apiRequest, final ICallback callback, final ApiResponse apiResponse) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    log("do onSuccess");
                    callback.onSuccess(apiResponse);
                }
            }
        });
    }

    private void failed(ApiRequest apiRequest, final ICallback callback, final ApiResponse apiResponse) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    log("do onFailed");
                    callback.onFailed(apiResponse);
                }
            }
        });
    }

    private void exception(ApiRequest apiRequest, final ICallback callback, final Exception e) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    log("do onException");
                    callback.onException(e);
                }
            }
        });
    }

    private void log(String log) {
        Log.d(TAG, log);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Affects later api and cancelRequestForTag calls only; calls already enqueued keep running on
     * the previous client.
     */
    public void setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }
}
