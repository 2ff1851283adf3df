/*
 * Exposes file transfer operations to Weex JavaScript: OSS upload, gateway-token upload, throttled
 * downloads, cancel, unzip and delete. Each JS method hands the work to a helper (OssFileUploader,
 * OkHttpUtils, HttpRequestUtils, ZipUtils or FileUtils). It then turns the outcome into a
 * MessageCreater message sent through a JSCallback, or through global events for
 * downloadFileAndUnzip. fileUpload chains two requests: a gateway call returns upload credentials,
 * and the file is then posted with them. Before extracting, entriesStayInside canonicalizes every
 * entry path and refuses archives whose entries would land outside the target directory. Calls
 * share no state; each download keeps its own progress timestamp inside its anonymous callback.
 */
package eeui.android.iflytekHyapp.module.httpext;

import android.text.TextUtils;

import app.jaltero.framework.R;
import com.blankj.utilcode.util.ZipUtils;
import app.jaltero.framework.message.MessageCreater;

import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;
import com.iflytek.logcatView.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.httpext.oss.OssFileUploader;
import eeui.android.iflytekHyapp.module.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

public class HttpExtModule extends WXModule {
    private static final String TAG = "HttpExtModule";

    /**
     * Uploads fileUrl to destUrl in the OSS bucket configured through string resources, and the
     * listener reports the outcome. After success the local file is deleted only when isDeleteFile
     * is exactly "true" and a callback was supplied.
     */
    @JSMethod
    public void ossFileUpload(String destUrl, String fileUrl,
                              String localDir, JSCallback jsCallback, JSCallback jsProgressCallback,
                              String isDeleteFile) {
        OssFileUploader fileUploader = new OssFileUploader(new OssFileUploader.OnOssFileUploaderListener() {
            @Override
            public void onUploadSuccess(String url) {

                if (jsCallback != null) {
                    // invoke, unlike invokeAndKeepAlive, lets Weex release the callback after this
                    // call, so the final result is delivered once.
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10001",
                            "上传成功", MessageCreater.createContentJson("fileUrl", url)));
                    if (TextUtils.equals(isDeleteFile, "true")) {
                        FileUtils.delete(fileUrl);
                    }
                }
            }

            @Override
            public void onUploadProgress(int progress) {
                LogUtils.e("progress", progress + "");
                if (jsProgressCallback != null) {
                    // Progress goes to a separate callback that is kept alive so it can fire
                    // repeatedly. Unlike the download methods, every update is forwarded without
                    // throttling and carries 10001.
                    jsProgressCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                            "进度回调", MessageCreater.createNormalJson(progress + "")));
                }
            }

            @Override
            public void onUploadFailed() {
                LogUtils.e("file", "failedUpload");
                if (jsCallback != null) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002",
                            "上传失败", null));
                }
            }
        });
        // Endpoint, bucket, access key, secret and URL prefix all come from the app's string
        // resources, so retargeting the upload means editing resources rather than this call.
        boolean isUpload = fileUploader.uploadFile(mWXSDKInstance.getContext(), fileUrl, destUrl,
                mWXSDKInstance.getContext().getString(R.string.oss_end_point_internet),
                mWXSDKInstance.getContext().getString(R.string.oss_bucket_name),
                mWXSDKInstance.getContext().getString(R.string.oss_access_key),
                mWXSDKInstance.getContext().getString(R.string.oss_access_secert),
                mWXSDKInstance.getContext().getString(R.string.oss_file_url_prefix),
                localDir);
        // A false return is reported here with the same 10002 message that onUploadFailed sends,
        // so JS sees one failure shape either way.
        if (!isUpload) {
            // upload could not be started
            if (jsCallback != null) {
                jsCallback.invoke(MessageCreater.createInvokeMessage("10002",
                        "上传失败", null));
            }
        }

    }


    /**
     * Runs off the UI thread. Success, failure and throttled progress all go through the one
     * callback, which is kept alive so it can be called many times before the final result.
     */
    @JSMethod(uiThread = false)
    public void fileDownload(final String url, final String destDir, final JSCallback jsCallback) {

        OkHttpUtils.download(url, destDir, new OkHttpUtils.ResultCallback() {
            // Time of the last progress message sent, starting at callback creation, which
            // onProgress compares against.
            long time = System.currentTimeMillis();

            @Override
            public void onSuccess(Object response) {
                try {
                    if (jsCallback != null) {
                        // The payload is the response's string form. A null response throws here
                        // and the catch below turns it into a failure message.
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                                "下载成功", MessageCreater.createNormalJson(response.toString())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                                "下载失败", null));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                            "下载失败", null));
                }
            }


            @Override
            public void onProgress(int progress) {
                // An update is forwarded only if more than 500 ms have passed since the last one
                // sent, or since start. For example, updates at 200, 450 and 600 ms send only the
                // 600 ms one, and the next must come after 1100 ms. Updates inside the window are
                // dropped, not queued.
                if (jsCallback != null && (System.currentTimeMillis() - time) > 500) {
                    time = System.currentTimeMillis();
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10004",
                            "进度回调", MessageCreater.createNormalJson("" + progress)));
                }
            }
        }, null, "normal");
    }


    /**
     * weex 文件下载接口（download9），包含下载进度回调jsCallback
     *
     * @param url
     * @param destDir
     * @param jsCallback
     */
    @JSMethod(uiThread = false)
    public void fileDownload9(final String url, final String destDir, final JSCallback jsCallback) {

        // Same flow as fileDownload but delegates to OkHttpUtils.download9; the callback body is a
        // copy of fileDownload's, including the 500 ms throttle.
        OkHttpUtils.download9(url, destDir, new OkHttpUtils.ResultCallback() {
            long time = System.currentTimeMillis();

            @Override
            public void onSuccess(Object response) {
                try {
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                                "下载成功", MessageCreater.createNormalJson(response.toString())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                                "下载失败", null));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                            "下载失败", null));
                }
            }


            @Override
            public void onProgress(int progress) {
                if (jsCallback != null && (System.currentTimeMillis() - time) > 500) {
                    time = System.currentTimeMillis();
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10004",
                            "进度回调", MessageCreater.createNormalJson("" + progress)));
                }
            }
        }, null, "normal");
    }


    /**
     * 取消文件下载，根据具体的文件URL来取消下载
     *
     * @param url
     */
    @JSMethod(uiThread = false)
    public void fileDownloadCancel(String url) {
        // The URL is passed straight through and no result is reported back to JS.
        OkHttpUtils.fileDownloadCancel(url);
    }


    /**
     * weex文件上传接口
     *
     * @param url
     * @param requestData
     * @param fileUrl
     * @param destFileName
     * @param callback
     * @param isDeleteFile
     */
    @JSMethod
    public void fileUpload(String url, String requestData, final String fileUrl, final String destFileName, final JSCallback callback,
                           final String isDeleteFile) {
        // Step one is a gateway request carrying requestData; its success response supplies the
        // credentials for step two, the actual file post.
        HttpRequestUtils.startRequest(mWXSDKInstance.getContext(), url, requestData, new ApiCallback<String>() {

            public void onDownloadProgress(ApiProgress progress) {
            }

            public void onHttpDone() {
            }

            // Gateway failures and exceptions are reported as 10002 with the request-failure
            // message, which differs from the upload-failure message used once credentials have
            // arrived.
            public void onFailed(ApiResponse response) {
                LogUtils.e("onFailed", response.toString());
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                            "请求接口失败", response.toString()));
                }
            }

            public void onException(Exception e) {
                LogUtils.e("onFailed", e.toString());
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                            "请求接口失败", e.toString()));
                }
            }

            @Override
            public void onSuccess(ApiResponse response, final String responseStr) {
                LogUtils.d("config", response.toString());
                try {
                    // Expected nesting is {code, returnValue}, where returnValue and its
                    // uploadToken are each JSON text parsed again. The innermost object must hold
                    // url, token, appKey, filePath and expires. Bad JSON or a missing key throws
                    // into the outer catch, which only prints the trace, so JS gets no callback in
                    // that case.
                    JSONObject status = new JSONObject(responseStr);
                    String code = status.getString("code");
                    if ("0".equals(code)) {
                        String returnValueString = status.getString("returnValue");
                        JSONObject returnValue = new JSONObject(returnValueString);
                        String returnValueString2 = returnValue.getString("uploadToken");
                        JSONObject handleOCRBills = new JSONObject(returnValueString2);

                        final String serviceUrl = handleOCRBills.getString("url");

                        final String token = handleOCRBills.getString("token");
                        final String appKey = handleOCRBills.getString("appKey");
                        final String filePath = handleOCRBills.getString("filePath");
                        final String express = handleOCRBills.getString("expires");
                        try {
                            // Argument order matters: serviceUrl, appKey, expires, filePath,
                            // token, then the local file and its target name.
                            OkHttpUtils.uploadAudioFile(new OkHttpUtils.ResultCallback() {
                                @Override
                                public void onSuccess(Object response) {
                                    try {
                                        if (callback != null) {
                                            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                                                    "上传成功", response.toString()));
                                        }
                                        // The local file is removed only after a successful upload
                                        // and only for the exact string "true".
                                        if (TextUtils.equals(isDeleteFile, "true")) {
                                            FileUtils.delete(fileUrl);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Exception e) {
                                    if (callback != null) {
                                        callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                                                "上传失败", e.toString()));
                                    }
                                }
                            }, serviceUrl, appKey, express, filePath, token, new File(fileUrl), destFileName);
                        } catch (Exception e) {
                            // Exceptions thrown while starting the upload are reported with the
                            // same upload-failure message as an asynchronous failure.
                            e.printStackTrace();
                            if (callback != null) {
                                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                                        "上传失败", e.toString()));
                            }
                        }
                    } else {
                        // A code other than "0" means the gateway refused, and the raw response
                        // text is passed to JS for inspection.
                        if (callback != null) {
                            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                                    "请求接口失败", responseStr));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 解压方法
     */
    @JSMethod
    public void unZipFile(String filePath, String destFile, final JSCallback callback) {
        try {
            // Unzips only when every entry resolves inside destFile; otherwise file stays null and
            // nothing is extracted. A null or empty list is reported as failure, as is an
            // IOException from the check or the extraction.
            List<File> file = entriesStayInside(filePath, destFile) ? ZipUtils.unzipFile(filePath, destFile) : null;
            if (file != null && file.size() > 0) {
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                            "解压成功", null));
                }
            } else {
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                            "解压失败", null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                        "解压失败", e.toString()));
            }
        }
    }

    /**
     * 删除文件
     *
     * @param filePath 要删除的文件的文件路径
     * @param callback
     */
    @JSMethod
    public void deleteFile(String filePath, final JSCallback callback) {
        // FileUtils.delete's boolean picks the message; with no callback the deletion still
        // happens silently.
        boolean isDelete = FileUtils.delete(filePath);
        if (callback != null) {
            if (isDelete) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001",
                        "删除成功", null));
            } else {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002",
                        "删除失败", null));
            }
        }
    }


    /**
     * There is no callback here. Download progress and results go to the global event weexDownload
     * and extraction results to weexUnzip, so JS must listen for both.
     */
    @JSMethod
    public void downloadFileAndUnzip(final String url, final String filePath, final String destDir) {
        LogUtils.d(TAG, "downloadFileAndUnzip: url = " + url + ", filePath = " + filePath + ", destDirPath = " + destDir);
        OkHttpUtils.download(url, filePath, new OkHttpUtils.ResultCallback() {
            long time = System.currentTimeMillis();

            @Override
            public void onSuccess(Object response) {
                LogUtils.d(TAG, "onSuccess: " + response.toString());
                // Download success is announced before extraction starts, so a 10001 weexDownload
                // event does not mean the unzip worked.
                mWXSDKInstance.fireGlobalEventCallback("weexDownload", MessageCreater.createInvokeMessage("10001",
                        "下载成功", MessageCreater.createNormalJson(response.toString())));
                try {
                    // The success response's string form is taken as the path of the downloaded
                    // archive, which is then checked and extracted into destDir.
                    List<File> files = entriesStayInside(response.toString(), destDir)
                            ? ZipUtils.unzipFile(response.toString(), destDir) : null;
                    if (files != null && files.size() > 0) {
                        LogUtils.d(TAG, "STATUS_CODE_SUCECESS: unzipFile");
                        mWXSDKInstance.fireGlobalEventCallback("weexUnzip", MessageCreater.createInvokeMessage("10001",
                                "解压成功", null));
                    } else {
                        LogUtils.e(TAG, "STATUS_CODE_ERROR: unzipFile");
                        mWXSDKInstance.fireGlobalEventCallback("weexUnzip", MessageCreater.createInvokeMessage("10002",
                                "解压失败", null));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "STATUS_CODE_ERROR: unzipFile ," + e.toString());
                    mWXSDKInstance.fireGlobalEventCallback("weexUnzip", MessageCreater.createInvokeMessage("10002",
                            "解压失败", e.toString()));
                }
            }

            @Override
            public void onFailure(Exception e) {
                LogUtils.e(TAG, "onFailure: " + e.toString());
                mWXSDKInstance.fireGlobalEventCallback("weexDownload", MessageCreater.createInvokeMessage("10002",
                        "下载失败", null));
            }


            @Override
            public void onProgress(int progress) {
                // Same 500 ms throttle as fileDownload, but no callback null check is needed
                // because events go to the instance.
                if ((System.currentTimeMillis() - time) > 500) {
                    time = System.currentTimeMillis();
                    mWXSDKInstance.fireGlobalEventCallback("weexDownload", MessageCreater.createInvokeMessage("10004",
                            "进度回调", MessageCreater.createNormalJson("" + progress)));
                }
            }
        }, null, "normal");
    }

    /**
     * Returns false if any entry name, resolved against destDir and canonicalized, falls outside
     * destDir. For example, with destDir /data/out, entry ../x.txt becomes /data/x.txt and fails,
     * while a/b.txt becomes /data/out/a/b.txt and passes. Null paths or a zip that is not a
     * regular file skip the check and return true, leaving the extraction attempt to the caller.
     */
    private static boolean entriesStayInside(String zipPath, String destDir) throws IOException {
        if (zipPath == null || destDir == null || !new File(zipPath).isFile()) {
            return true;
        }
        // The trailing separator, added to each target as well, keeps a sibling such as
        // /data/outside from matching /data/out. An entry that resolves to destDir itself still
        // passes.
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String target = new File(destDir, entries.nextElement().getName()).getCanonicalPath();
                if (!(target + File.separator).startsWith(base)) {
                    return false;
                }
            }
        } finally {
            // Runs in finally so the early return false still releases the archive.
            zip.close();
        }
        return true;
    }

}
