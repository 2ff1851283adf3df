/*
 * Both public calls build a request through send(), enqueue it on the current OkHttp client, and
 * read the body on OkHttp's worker thread with a BodyReader. They post the outcome to the main
 * thread. A successful response becomes a string: the text of the body, or the saved file's path.
 * A network error, a non-2xx status or a read error all become onFailure.
 */
package com.iflytek.sharesdk.utils;

import android.os.Handler;
import android.os.Looper;

import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.ui.eeui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The share SDK's HTTP: GET as text, and downloads into the app's jscache/ folder. Callbacks come
 * on the main thread. The client is a setting: a run may give one that routes the hosts the code
 * names elsewhere.
 */
public class OkHttpUtils {

    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onFailure(Exception e);
    }

    /**
     * Posts every callback onto the UI thread, so callers may touch views in onSuccess and
     * onFailure.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only calls made after setOkHttpClient use the new client; calls already enqueued keep the
     * old one.
     */
    private static OkHttpClient client = new OkHttpClient();

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static void get(String url, final ResultCallback<String> callback, Map<String, String> headers, String tag) {
        // ResponseBody.string() reads the whole body into memory and decodes it with the
        // Content-Type charset, or UTF-8 when none is given.
        send(url, headers, tag, callback, body -> body.string());
    }

    /**
     * Success answers the downloaded file's path.
     */
    public static void download(String url, String fileName, final ResultCallback callback, Map<String, String> headers, String tag) {
        // The target is fixed before the request is sent, and FileOutputStream truncates an
        // existing file, so a second download under the same fileName overwrites the first.
        final File target = new File(EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/", fileName));
        send(url, headers, tag, callback, body -> {
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream, so a large
                // file is never held whole in memory.
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            }
            // The path is returned only after try-with-resources has closed both streams, so the
            // file is complete when onSuccess sees it.
            return target.getPath();
        });
    }

    private interface BodyReader {
        String read(ResponseBody body) throws IOException;
    }

    @SuppressWarnings("unchecked")
    private static void send(String url, Map<String, String> headers, String tag, final ResultCallback callback, final BodyReader reader) {
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        // A null map simply means no extra headers; header() replaces any earlier value with the
        // same name.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        // enqueue runs the call and both callbacks on OkHttp's threads; only the final result is
        // moved to the main thread.
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including failure.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status, for example 404, becomes an IOException with the
                        // message "HTTP 404" and reaches the caller's onFailure like a network
                        // error.
                        throw new IOException("HTTP " + response.code());
                    }
                    String result = reader.read(body);
                    // The reader has already consumed the body into a string, so closing the body
                    // afterwards does not affect the posted result.
                    mainHandler.post(() -> callback.onSuccess(result));
                } catch (IOException e) {
                    mainHandler.post(() -> callback.onFailure(e));
                }
            }
        });
    }
}
