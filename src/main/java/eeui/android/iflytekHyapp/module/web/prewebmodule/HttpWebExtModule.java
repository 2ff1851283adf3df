/*
 * Bridges script calls for file download, upload, unzip and delete, and reports each outcome to a
 * JSCallback as a kept-alive message. The message codes are 10001 for success, 10002 for failure
 * and 10004 for progress. Both download methods save url, file name, callback and context in
 * instance fields before checking storage permission. If permission is missing they register a
 * receiver, ask the Activity and return; the receiver later replays fileDownload from the saved
 * fields. Upload, unzip and delete use only their arguments.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ZipUtils;
import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.ui.eeui;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.utils.FileUtils;
import eeui.android.iflytekHyapp.module.utils.MD5Util;
import eeui.android.iflytekHyapp.module.web.prewebmodule.network.OkhttpClientHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpWebExtModule {

    /**
     * Single shared instance, created lazily. Because the download fields live on it, each new
     * download call overwrites what a pending permission retry will use.
     */
    private static  HttpWebExtModule sInstance;
    private final int REQUEST_CODE_DOWNLOAD = 10011;
    /**
     * Download state kept so the permission receiver can restart the download after a grant; only
     * the latest call's values survive.
     */
    private JSCallback jsCallback;
    Context context;
    String downloadUrl;
    String downloadFileName;

    private MyBroadcastReceiver broadcastReceiver;
    private IntentFilter intentFilter;

    public static HttpWebExtModule getInstance() {
        if (sInstance == null) {
            sInstance = new HttpWebExtModule();
        }
        return sInstance;
    }

    /**
     * Starts a download to fileName, unless storage permission must be asked for first. In that
     * case MyBroadcastReceiver resumes it after a grant.
     */
    public void fileDownload(String url, String fileName, final JSCallback jsCallback, Context context) {
        this.context = context;
        this.jsCallback = jsCallback;
        this.downloadUrl = url;
        this.downloadFileName = fileName;

        // A true result means a permission request was just started, so the download stops here
        // and waits for the broadcast.
        if (requestPermission(REQUEST_CODE_DOWNLOAD)) {
            return;
        }

        OkHttpUtils.download(url, fileName , new OkHttpUtils.ResultCallback() {
            // Time of the last progress message. It starts when the callback is created, so
            // progress within the first 500 ms is not reported.
            long time = System.currentTimeMillis();
            @Override
            public void onSuccess(Object o) {
                // The result is cast to a file name and resolved under the jscache/ directory into
                // the path sent back to the script.
                String filePath = EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/", (String) o);
                try {
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "下载成功", MessageCreater.createNormalJson(filePath)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                }
            }

            @Override
            public void onProgress(int progress) {
                // Sends at most one progress message per 500 ms window. With reports at 200, 600
                // and 900 ms after the last send, only the 600 ms one goes out. A value inside the
                // window, even the last one, is dropped.
                if (jsCallback != null && System.currentTimeMillis() - time > 500) {
                    time = System.currentTimeMillis();
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10004", "进度回调", MessageCreater.createNormalJson(progress + "")));
                }
            }
        }, null, "normal");

    }

    /**
     * Downloads to a name derived from fileName, version and urlParam, so each combination gets
     * its own file. It shares the permission flow of fileDownload.
     */
    public void httpMd5FileDownLoad(String url, String fileName, String version, String urlParam, final JSCallback jsCallback, Context context) {
        this.context = context;
        this.jsCallback = jsCallback;
        this.downloadUrl = url;

        // The name is hashed twice: md5 of fileName + "_" + version, then md5 of that hash + "_" +
        // urlParam, with ".rpk" appended. For fileName "app", version "2" and urlParam "x", the
        // hashed inputs are "app_2" and then "<first hash>_x".
        String md5Name = MD5Util.md5(fileName + "_" + version);
        md5Name = MD5Util.md5(md5Name + "_" + urlParam) + ".rpk";
        // Stored so that a retry after a grant, which goes through fileDownload, reuses this
        // hashed name rather than the raw file name.
        this.downloadFileName = md5Name;
        if (requestPermission(REQUEST_CODE_DOWNLOAD)) {
            return;
        }

        OkHttpUtils.download(url, md5Name, new OkHttpUtils.ResultCallback() {
            long time = System.currentTimeMillis();

            @Override
            public void onSuccess(Object o) {
                String filePath = EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/", (String) o);
                try {
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "下载成功", MessageCreater.createNormalJson(filePath)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                }
            }

            @Override
            public void onProgress(int progress) {
                if (jsCallback != null && System.currentTimeMillis() - time > 500) {
                    time = System.currentTimeMillis();
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10004", "进度回调", MessageCreater.createNormalJson(progress + "")));
                }
            }
        }, null, "normal");
    }

    /**
     * Cancels the transfer OkHttpUtils tracks for this url; no callback message is sent from here.
     */
    public void fileDownloadCancel(String url) {
        OkHttpUtils.fileDownloadCancel(url);
    }

    /**
     * Returns false when external storage read and write are both granted, so the caller may go
     * on. Otherwise it starts a request and returns true. It reads the stored context field, so
     * callers must set that field first.
     */
    private boolean requestPermission(int requestCode) {
        boolean hasPermission = false;
        // Check if we have permission
        int permissionStorageWrite = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionStorageRead = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionStorageWrite == PackageManager.PERMISSION_GRANTED &&  permissionStorageRead == PackageManager.PERMISSION_GRANTED) {
            hasPermission = true;
        }
        String[] PERMISSIONS_STORAGE = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE };

        if (hasPermission) {
            return false;
        } else {
            // We do not have the permission..
            requestPermissions(requestCode, PERMISSIONS_STORAGE);
            return true;
        }
    }

    /**
     * Registers a new receiver for the result broadcast before asking, so the answer is not
     * missed. The context must be an Activity, or the cast throws ClassCastException.
     */
    public void requestPermissions(int requestCode, String[] permissionsYouWantToCheck) {
        broadcastReceiver = new MyBroadcastReceiver();
        //动态注册广播
        intentFilter = new IntentFilter("hydra.action.permission.result");
        context.registerReceiver(broadcastReceiver, intentFilter);
        ActivityCompat.requestPermissions((Activity)context, permissionsYouWantToCheck, requestCode);
    }

    // 定义广播接收者
    private class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Unregisters itself first, so each request gets exactly one reply. It then acts on the
         * broadcast's grant array and request code.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
            // -1 stands in when the broadcast has no request code; it never matches
            // REQUEST_CODE_DOWNLOAD, so no download is retried.
            int requestCode = intent.getIntExtra("extra_request_code", -1);
            // Each request registers its own receiver, which is done once its result comes.
            HttpWebExtModule.this.context.unregisterReceiver(this);

            if ("hydra.action.permission.result".equals(action)) {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == REQUEST_CODE_DOWNLOAD) {
                        // Replays the download from the saved fields; fileDownload checks
                        // permission again before it starts.
                        fileDownload(downloadUrl, downloadFileName, jsCallback, context);
                    }
                } else {
                    // Permission Denied
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "没有存储权限", "没有存储权限"));
                    }
                }
            }
        }
    }

    /**
     * Uploads the file at filePath under form key fileKey. The params JSON object string is
     * flattened into string fields, and on success the server body is passed back as is.
     */
    public void fileUpload(String url, String params, String filePath, String fileKey, final JSCallback jsCallback, Context context) {
        File file = new File(filePath);
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject jsonObj = new JSONObject(params);
                Iterator<String> iterator = jsonObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Each value is taken as a string, so numbers or nested objects are sent as
                    // their text. If parsing fails partway, the fields read so far stay in the map
                    // and the upload still runs.
                    String value = jsonObj.getString(key);
                    map.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        OkhttpClientHelper.uploadFile(url, file, fileKey, map, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "上传失败", MessageCreater.createNormalJson(e.toString())));
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                if (jsCallback != null) {
                    // OkHttp calls onResponse for any HTTP status, so an error response from the
                    // server is still reported with code 10001.
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "上传成功", response.body().string()));
                }

            }
        });
    }

    /**
     * Success is reported only if at least one file was extracted into target. A null or empty
     * list, or an IOException, is reported with code 10002.
     */
    public void unZipFile(String sourcePath, String target, JSCallback callback) {
        try {
            List<File> files = ZipUtils.unzipFile(sourcePath, target);
            if (files != null && files.size() > 0) {
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "解压成功", null));
                }
            } else {
                if (callback != null) {
                    callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "上传失败", null));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "上传失败", e.toString()));
            }
        }
    }

    /**
     * With a null callback the file is still deleted and nothing is reported.
     */
    public void deleteFile(String pathName, JSCallback callback) {
        boolean bool = FileUtils.delete(pathName);
        if (callback != null) {
            if (bool) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "删除成功", null));
            } else {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "删除失败", null));
            }
        }

    }
}
