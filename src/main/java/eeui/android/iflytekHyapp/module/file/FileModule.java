/*
 * Weex module with JS methods for unzipping archives and saving a base64 image to external
 * storage. Plain unzips run here directly, with no permission check, and always delete the archive
 * afterwards; password unzips are handed to the shared FileCBB instance. Saving an image checks
 * storage permission first. If a request is needed, HydraProxyActivity is started and a local
 * broadcast receiver resumes the work by request code. The unzip and image-save paths share one
 * jsCallback field, which the receiver also uses for denials, and replies here go through invoke.
 */
package eeui.android.iflytekHyapp.module.file;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.extend.base.WXModuleBase;
import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.ui.eeui;

import com.iflytek.logcatView.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.FileUtils;
import eeui.android.iflytekHyapp.module.utils.ZipUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileModule extends WXModuleBase {

    //region 解压文件
    private String zipFilePath, outFilePath;
    /**
     * Shared by the unzip and image-save paths: whichever JS call set it most recently receives
     * the replies, including permission denials.
     */
    private JSCallback jsCallback;
    /**
     * Matched in the receiver's switch alongside REQUEST_CODE_BASE64; each code selects which
     * operation to resume after a grant.
     */
    private final int REQUEST_CODE_UNZIPFILE = 10001;
    private IntentFilter intentFilter;
    private MyBroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * 解压文件
     *
     * @param jsCallback
     */
    @JSMethod
    public void unZipFile(String zipFilePath,String outFilePath,JSCallback jsCallback) {
        // Stores the arguments and unzips at once, with no permission request.
        this.zipFilePath=zipFilePath;
        this.outFilePath = outFilePath;
        this.jsCallback = jsCallback;
        unZipFile();
    }

    /**
     * 解压有密码的文件，由FileCBB完成
     *
     * @param sDelete 解压完是否删除文件
     */
    @JSMethod
    public void unZipFileWithPwd(String zipFilePath, String outFilePath, String pwd, String sDelete, JSCallback jsCallback) {
        // Hands everything, including the permission check, to the FileCBB singleton with this
        // module's context; that flow replies with invokeAndKeepAlive.
        FileCBB.getInstance().unZipFile(zipFilePath, outFilePath, pwd, sDelete, jsCallback, getContext());
    }

    /**
     * Same check as in FileCBB: false when both storage permissions are already held, true after
     * launching a request whose answer comes by broadcast.
     */
    private boolean requestPermission(int requestCode) {
        boolean granted = ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (granted) {
            return false;
        }
        requestPermissions(requestCode, permissions);
        return true;
    }

    /**
     * 请求权限
     *
     * @param requestCode
     * @param permissions
     */
    public void requestPermissions(int requestCode, String[] permissions) {
        // Registers a fresh receiver before starting HydraProxyActivity. The start is skipped when
        // the activity reports itself running. The request code travels in the intent and comes
        // back in the result.
        localBroadcastManager = LocalBroadcastManager.getInstance(mWXSDKInstance.getContext());
        broadcastReceiver = new MyBroadcastReceiver();
        intentFilter = new IntentFilter("hydra.action.permission.result");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        Intent intent = new Intent("hydra.action.permission.result");
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_permissions", permissions);
        intent.setClass(mWXSDKInstance.getContext(), HydraProxyActivity.class);
        if (!HydraProxyActivity.isRunning()) {
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On a grant, an unrecognised or missing request code (-1) matches no case, so nothing
            // happens. Only the first grant result is checked. A denial goes to jsCallback with
            // invoke, which in Weex lets the callback be released after this one call.
            String action = intent.getAction();
            int[] grantResults = intent.getIntArrayExtra("extra_grant_results");
            int requestCode = intent.getIntExtra("extra_request_code", -1);
            // Each request registers its own receiver, which is done once its result comes.
            localBroadcastManager.unregisterReceiver(this);
            if ("hydra.action.permission.result".equals(action)) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    switch (requestCode) {
                        case REQUEST_CODE_UNZIPFILE:
                            unZipFile();
                            break;
                        case REQUEST_CODE_BASE64:
                            saveImage();
                            break;
                    }
                } else {
                    if (jsCallback != null) {
                        jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "没有存储权限", "没有存储权限"));
                    }
                }
            }
        }
    }

    /**
     * 解压文件
     */
    private void unZipFile() {
        // The text after the last "/" of outFilePath is passed to EeuiPathFileUtils.getFilePath
        // along with "jscache/". For "dir/abc" that text is "abc"; with no "/", lastIndexOf gives
        // -1, so the whole string is used. Unlike in FileCBB, outFilePath is not normalized, and
        // the zip is deleted after every successful unzip. Success sends the unchanged outFilePath
        // as data.
        try {
            int start = outFilePath.lastIndexOf("/");
            int end = outFilePath.length();
            String md5 = outFilePath.substring(start + 1, end);
            EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/", md5);
            // Taken now, so a later call cannot change what this unzip uses.
            final String zipFilePath = this.zipFilePath, outFilePath = this.outFilePath;
            final JSCallback jsCallback = this.jsCallback;

            ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
            singleExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        ZipUtils.UnZipFolder(zipFilePath, outFilePath);
                        FileUtils.delete(zipFilePath);
                        if (jsCallback != null) {
                            LogUtils.i("outFilePath", outFilePath);
                            jsCallback.invoke(MessageCreater.createInvokeMessage("10001", "解压成功", outFilePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (jsCallback != null) {
                            jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (jsCallback != null) {
                jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "解压失败", e.toString()));
            }
        }
    }

    //endregion

    //region base64保存图片
    public String base64 = "";
    /**
     * Selects saveImage in the permission receiver after a grant.
     */
    private final int REQUEST_CODE_BASE64 = 10002;

    /**
     * base64转Image并保存
     *
     * @param base64
     * @param jsCallback
     */
    @JSMethod
    public void base64ToImage(String base64, JSCallback jsCallback) {
        // Keeps the data and the callback in fields so saveImage can run either now or later from
        // the receiver once permission is granted.
        this.base64 = base64;
        this.jsCallback = jsCallback;
        boolean requestPermission = requestPermission(REQUEST_CODE_BASE64);
        if (!requestPermission) {
            saveImage();
        }
    }

    /**
     * Names the file from the current time in milliseconds plus ".jpg" and writes it to the root
     * of external storage. A data URI header is dropped by taking the part after the comma:
     * "data:image/png;base64,AAAA" leaves "AAAA", and the stripped value replaces the field. Write
     * failures reply 10002 with empty data and return before the media scan. An invalid base64
     * string makes Base64.decode throw, which the outer block catches with the same reply.
     */
    private void saveImage() {
        try {
            String fileName = System.currentTimeMillis() + ".jpg";
            //去掉data URI头
            if (base64.contains(",")) {
                String[] split = base64.split(",");
                base64 = split[1];
            }
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + fileName;

            byte[] datas = Base64.decode(base64, Base64.DEFAULT);
            for (int i = 0; i < datas.length; ++i) {
                if (datas[i] < 0) {
                    datas[i] += 256;
                }
            }
            try {
                OutputStream os = new FileOutputStream(path);
                os.write(datas);
                os.flush();
                os.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "图片保存失败", ""));
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                if (jsCallback != null) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "图片保存失败", ""));
                }
                return;
            }
            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(new File(path));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            getContext().sendBroadcast(intent);
            if (jsCallback != null) {
                jsCallback.invoke(MessageCreater.createInvokeMessage("10001", "图片保存成功", path));
            }
        } catch (Exception e) {
            if (jsCallback != null) {
                jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "图片保存失败", ""));
            }
        }
    }
    //endregion
}
