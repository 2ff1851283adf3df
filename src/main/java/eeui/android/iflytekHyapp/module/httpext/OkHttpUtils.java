/*
 * Runs HTTP work on OkHttp's own threads and hands results back through mainHandler. download
 * streams a response body into a file while posting percent steps, and ends in one onSuccess or
 * onFailure post. uploadAudioFile sends a multipart form. A running download stays in the
 * downloads map from enqueue until its callback finishes, which is how fileDownloadCancel reaches
 * it by URL. Every request uses the one static client, so setOkHttpClient must run before a call
 * for that call to use it.
 */
package eeui.android.iflytekHyapp.module.httpext;

import android.os.Handler;
import android.os.Looper;

import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.ui.eeui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File downloads and token uploads. Callbacks come on the main thread. The client is a setting:
 * a run may give one that routes the hosts the code names elsewhere.
 */
public class OkHttpUtils {

    /**
     * onSuccess gets a String in both uses: the fileName given to download, or the reply text of
     * an upload. Uploads never call onProgress, so its empty default is enough for them.
     */
    public abstract static class ResultCallback {
        public abstract void onSuccess(Object response);

        public abstract void onFailure(Exception e);

        /** Percent of the download done, 0 to 100. */
        public void onProgress(int progress) {
        }
    }

    /**
     * Bound to the main looper when the class loads, so every post runs its callback on the main
     * thread, whichever OkHttp thread made it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Concurrent because OkHttp threads remove entries while callers add and cancel. A second
     * download of the same URL replaces the entry, so only the latest can then be cancelled.
     */
    private static final Map<String, Call> downloads = new ConcurrentHashMap<>();
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * Calls already made keep the client that created them; only later calls use the new one.
     */
    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /**
     * Downloads url into fileName: an absolute path, or a name under the app's jscache/ folder.
     * Success answers fileName as given. headers, when given, go with the request; type "normal"
     * is the one kind of download, a whole file.
     */
    public static void download(String url, final String fileName, final ResultCallback callback,
                                Map<String, String> headers, String type) {
        // Resolved before the request so the catch below deletes this same file.
        final File target = fileName.startsWith("/") ? new File(fileName)
                : new File(EeuiPathFileUtils.getFilePath(eeui.getApplication(), EeuiPathFileUtils.JS_CACHE_DIR, fileName));
        Request.Builder request = new Request.Builder().url(url);
        // headers may be null. header() replaces a name rather than adding to it, so each name is
        // sent once.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        Call call = client.newCall(request.build());
        // Put in the map before enqueue, so a cancel can reach the call even before it starts.
        downloads.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The two-argument remove drops the entry only while it still maps to this call,
                // so a newer download of the same URL stays cancellable.
                downloads.remove(url, call);
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status becomes an IOException so it takes the same delete-and-fail
                    // path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    target.getParentFile().mkdirs();
                    // This is -1 when no length is sent; the total > 0 test then skips progress,
                    // and only onSuccess is posted.
                    long total = body.contentLength();
                    long done = 0;
                    // Starts at -1 so the first chunk always posts, even one that rounds down to
                    // 0.
                    int percent = -1;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // A percent is posted only when it changes, so there are at most 101
                            // posts. With a total of 20000 and full 8192-byte reads, done goes
                            // 8192, 16384, 20000 and posts 40, 81, 100.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                // Copied into a final local because the lambda runs later, after
                                // percent may have moved on.
                                final int progress = percent;
                                mainHandler.post(() -> callback.onProgress(progress));
                            }
                        }
                    }
                    // Posted after both streams are closed, so the file is complete when onSuccess
                    // runs.
                    mainHandler.post(() -> callback.onSuccess(fileName));
                } catch (Exception e) {
                    // Any failure, including an HTTP error or a cancel, removes target so no
                    // partial file is left.
                    target.delete();
                    fail(callback, e);
                } finally {
                    // After fileDownloadCancel the entry is already gone, and this remove does
                    // nothing.
                    downloads.remove(url, call);
                }
            }
        });
    }

    public static void download9(String url, String fileName, ResultCallback callback, Map<String, String> headers, String type) {
        download(url, fileName, callback, headers, type);
    }

    /**
     * Stops the running download of url; its callback gets the failure and the part written is
     * removed.
     */
    public static void fileDownloadCancel(String url) {
        // Cancelling makes OkHttp fail the call, which ends in onFailure or in the catch of
        // onResponse.
        Call call = downloads.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Uploads a file to the storage service with the token it gave: a multipart POST of appKey,
     * expires, filePath, token and the file under fileName. Success answers the service's reply.
     */
    public static void uploadAudioFile(final ResultCallback callback, String url, String appKey, String expires,
                                       String filePath, String token, File file, String fileName) {
        // A missing path or a directory is reported on the main thread like any other error, and
        // no request is made.
        if (!file.isFile()) {
            fail(callback, new FileNotFoundException(file.getPath()));
            return;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appKey", appKey)
                .addFormDataPart("expires", expires)
                .addFormDataPart("filePath", filePath)
                .addFormDataPart("token", token)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        // Upload calls are not put in downloads, so fileDownloadCancel cannot stop them.
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ResponseBody responseBody = response.body()) {
                    // The reply is read in full before the status check, so the text of an error
                    // reply ends up in the exception message, as in "HTTP 403 ...".
                    final String reply = responseBody.string();
                    if (response.isSuccessful()) {
                        mainHandler.post(() -> callback.onSuccess(reply));
                    } else {
                        fail(callback, new IOException("HTTP " + response.code() + " " + reply));
                    }
                }
            }
        });
    }

    /**
     * Every failure path goes through here, so onFailure runs on the main thread, as onSuccess
     * does.
     */
    private static void fail(final ResultCallback callback, final Exception e) {
        mainHandler.post(() -> callback.onFailure(e));
    }
}
