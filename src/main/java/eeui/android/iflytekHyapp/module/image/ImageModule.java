/*
 * Exposes image picking, camera capture, system cropping, multi-select and preview to Weex
 * JavaScript, reporting results to JS as listed below. A single-image call stores its crop
 * settings, mode flags and callback in fields, checks permissions, and starts a system activity
 * under one of three request codes. If a permission is missing, the request is sent first and
 * onRequestPermissionsResult restarts the flow once it is granted. onActivityResult reads those
 * fields to decide whether to crop, read a file path, or report an error. It answers both through
 * a global event and the stored callback, with the path and Base64 of the image. Because the state
 * lives in fields, a new call overwrites whatever an earlier pending call left. Multi-select and
 * preview go through PictureSelector, using a style built on each call.
 */
package eeui.android.iflytekHyapp.module.image;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.extend.module.eeuiJson;
import app.jaltero.framework.extend.module.eeuiParse;
import app.jaltero.framework.extend.provider.PictureFileProvider;
import app.jaltero.framework.message.MessageCreater;

import com.alibaba.fastjson.JSONArray;
import com.iflytek.logcatView.LogUtils;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureCropParameterStyle;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Weex module whose fields carry the state of one pending pick, capture or crop from the JS call
 * that starts it to onActivityResult, which finishes it.
 */
public class ImageModule extends WXModule {

    /**
     * Error code placed in the global event content when the picked path or cropped file cannot be
     * read, and when anything in onActivityResult throws.
     */
    public static String STATUS_CODE_ERROR_READ = "2002";
    /**
     * Error code used by the fallback branch, which covers any of the three request codes coming
     * back not OK, and a pick that returns no data.
     */
    public static String STATUS_CODE_ERROR_DEFAULT = "2001";
    /**
     * Set by getImageByCrop, getImageFromCamera and clipPhoto(String, ...); uploadImage and
     * getImage leave it as it is. It is called with invokeAndKeepAlive, so the same callback can
     * receive several results.
     */
    JSCallback imageCallback;
    /**
     * Request code for the camera-only request sent by checkCameraPermission;
     * onRequestPermissionsResult treats it the same as CAMERA_STORE_PERMS_REQUEST_CODE.
     */
    private final int cameraPermission = 0x61;
    /**
     * onActivityResult tells the three flows apart by these codes, together with CAPTURE_REQUEST,
     * so their values must stay distinct.
     */
    private final int PICK_IMAGE_REQUEST = 10001;
    private final int CROP_REQUEST = 10002;

    /**
     * 0 for uploadImage and 1 for every other single-image call. Only type 1 lets a pick go on to
     * cropping. The type also picks the global event name in iFireGlobalEventCallback.
     */
    private int currentGetType = 0;

    /**
     * Crop output size and aspect ratio passed as extras by clipPhoto(Uri). The defaults are
     * 150x150 at 1:1. Calls that do not take these arguments keep the values left by the last call
     * that did.
     */
    private int outPutX = 150;
    private int outPutY = 150;
    private int aspectX = 1;
    private int aspectY = 1;

    private final int writePermissionCode = 0x66;
    /**
     * Tells onRequestPermissionsResult whether a granted storage permission should continue to the
     * camera or to the gallery.
     */
    private boolean isCapture = false;

    @JSMethod
    public void uploadImage() {
        // Type 0 makes onActivityResult return the picked file's path and Base64 directly, never
        // cropped, and report it under the upload event name.
        currentGetType = 0;
        isCapture = false;
        // When permission is missing, checkWritePermission has already sent the request and
        // returns false. The picker is then opened from onRequestPermissionsResult after the
        // grant.
        if (checkWritePermission()) {
            goToSystemImageActivity();
        }
    }

    @JSMethod
    public void getImageByCrop(int outputX, int outputY, int aspectX, int aspectY, JSCallback callback) {
        this.imageCallback = callback;
        this.outPutX = outputX;
        this.outPutY = outputY;
        this.aspectX = aspectX;
        this.aspectY = aspectY;

        // isCrop is not set here, so cropping follows the value from the last getImage call, which
        // starts as true.
        currentGetType = 1;
        isCapture = false;
        if (checkWritePermission()) {
            goToSystemImageActivity();
        }
    }


    /**
     * Read only for type 1 picks. When false, the picked image's path is returned without
     * cropping.
     */
    boolean isCrop = true;

    @JSMethod
    public void getImage(boolean isCrop) {
        currentGetType = 1;
        isCapture = false;
        // No callback is stored here, so results reach imageCallback only if an earlier call set
        // it.
        this.isCrop = isCrop;
        if (checkWritePermission()) {
            goToSystemImageActivity();
        }
    }

    @JSMethod
    public void getImageFromCamera(int outputX, int outputY, int aspectX, int aspectY, JSCallback callback) {
        this.imageCallback = callback;
        this.outPutX = outputX;
        this.outPutY = outputY;
        this.aspectX = aspectX;
        this.aspectY = aspectY;

        currentGetType = 1;
        isCapture = true;
        // Returns true after sending a request for camera plus both storage permissions. The
        // camera is then started from onRequestPermissionsResult under
        // CAMERA_STORE_PERMS_REQUEST_CODE, which looks only at the first result, the write-storage
        // one.
        if (requestRecordPermissionIfNeed()) {
            LogUtils.d("Need to request image permission");
            return;
        }
        goToSystemCameraActivity();
    }

    /**
     * 跳转到系统相机
     */
    private void goToSystemCameraActivity() {
        Intent intent = null;
        try {
            // Kept in a field so the CAPTURE_REQUEST branch can build a URI for the same file the
            // camera wrote to.
            tempFile = new File(getTempCameraPath());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //如果是7.0以上的系统，使用FileProvider特殊处理
            if (android.os.Build.VERSION.SDK_INT >= 24) {
                intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri contentUri = PictureFileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileProvider", tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            } else {
                Uri uri = Uri.fromFile(tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, CAPTURE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void goToSystemImageActivity() {
        try {
            // The gallery returns the chosen image as a content URI in the result intent's data.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, PICK_IMAGE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Camera output file, set just before the camera starts and read when CAPTURE_REQUEST returns.
     */
    private File tempFile;
    private final int CAPTURE_REQUEST = 10003;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            JSONObject jsonObj = new JSONObject();
            // Results for any other request code are ignored here.
            if (requestCode == PICK_IMAGE_REQUEST || requestCode == CROP_REQUEST || requestCode == CAPTURE_REQUEST) {
                if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                    if (currentGetType == 1) {
                        try {
                            // Type 1 with cropping on sends the picked URI to the system cropper
                            // and stops. The final answer then arrives under CROP_REQUEST. If
                            // clipPhoto throws, handling falls through and returns the picked path
                            // uncropped.
                            if (isCrop) {
                                clipPhoto(data.getData());
                                return;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Uri uri = data.getData();
                    // Asks the resolver for the file-path column of the picked URI. The selection
                    // limits the match to JPEG or PNG rows, ordered by modification date.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = mWXSDKInstance.getContext().getContentResolver().query(
                            uri,
                            filePathColumn,
                            MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_MODIFIED
                    );

                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String imgDecodableString = cursor.getString(columnIndex);
                    cursor.close();

                    // Each outcome is reported twice: first as a global event for any listener,
                    // then through the stored callback if one exists.
                    if (imgDecodableString == null) {
                        iFireGlobalEventCallback("10002","图片读取错误", MessageCreater.createNormalJson(STATUS_CODE_ERROR_READ));
                    } else {
                        iFireGlobalEventCallback("10001","调用成功", MessageCreater.createNormalJson(imgDecodableString));
                    }

                    if (imgDecodableString == null) {
                        if (imageCallback != null) {
                            imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "图片读取错误", ""));
                        }
                    }else {
                        if (imageCallback != null) {
                            // The whole file is Base64-encoded. If imageToBase64 returns null,
                            // org.json's put removes the key, so "base64" is missing from the
                            // reply.
                            String base64 = imageToBase64(imgDecodableString);
                            jsonObj.put("imgPath",imgDecodableString);
                            jsonObj.put("base64",base64);
                            imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", jsonObj.toString()));
                        }
                    }

                }else if (requestCode == CROP_REQUEST && resultCode == Activity.RESULT_OK) {

                    // The cropper ignores the result intent's data and writes to the fixed temp
                    // path set in clipPhoto(Uri). That method deletes the old file first, so its
                    // presence here means this crop produced it.
                    String imgDecodableString = getTempPicPath();
                    File file = new File(imgDecodableString);
                    if (!file.exists()) {
                        iFireGlobalEventCallback("10002","图片读取错误", MessageCreater.createNormalJson(STATUS_CODE_ERROR_READ));
                    } else {
                        iFireGlobalEventCallback("10001","调用成功", MessageCreater.createNormalJson(imgDecodableString));
                    }

                    if (!file.exists()) {
                        if (imageCallback != null) {
                            imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "图片读取错误", ""));
                        }
                    }else {
                        if (imageCallback != null) {
                            String base64 = imageToBase64(imgDecodableString);
                            jsonObj.put("imgPath",imgDecodableString);
                            jsonObj.put("base64",base64);
                            imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", jsonObj.toString()));
                        }
                    }
                } else if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK) {
                    // The photo goes on to the cropper under the same URI scheme used to launch
                    // the camera. So a capture always ends in a crop, and its result arrives under
                    // CROP_REQUEST.
                    if (Build.VERSION.SDK_INT >= 24) {
                        Uri contentUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileProvider", tempFile);
                        clipPhoto(contentUri);
                    } else {
                        Uri uri = Uri.fromFile(tempFile);
                        clipPhoto(uri);
                    }
                } else {
                    // Reached when the result is not OK, for example when the user cancels the
                    // picker, camera or cropper, and when a pick returns no data.
                    iFireGlobalEventCallback("10002","没有设置默认头像", MessageCreater.createNormalJson(STATUS_CODE_ERROR_DEFAULT));
                    if (imageCallback != null) {
                        imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "没有设置默认头像", ""));
                    }
                }
            }

        } catch (Exception ioException) {
            // Any failure above is reported as a read error to both the callback and the global
            // event, so JS always gets an answer.
            ioException.printStackTrace();
            if (imageCallback != null) {
                imageCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "图片读取错误", ""));
            }
            iFireGlobalEventCallback("10002","图片读取错误", MessageCreater.createNormalJson(STATUS_CODE_ERROR_READ));
        }
    }

    /**
     * Builds the generic crop intent with the stored aspect and output extras. For example,
     * getImageByCrop(300, 300, 1, 1) gives a 1:1 crop scaled to 300x300. Read and write grants let
     * the cropper open a content URI from the provider.
     */
    public void clipPhoto(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outPutX);
        intent.putExtra("outputY", outPutY);

        String tempPath = getTempPicPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://"+tempPath));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Deletes the old crop so the CROP_REQUEST branch's exists() check reflects only this
        // crop.
        try {
            File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, CROP_REQUEST);
    }

    /**
     * Writes the "data" Bitmap extra as a quality-100 JPEG to the temp crop path. The path is
     * returned whether or not extras were present and a file was written.
     */
    private String setPicToSdCard(Intent picData) throws Exception {
        String tempPath = FileUtils.getFilePath(mWXSDKInstance.getContext(), "tempCrop.jpg");
        Bundle extras = picData.getExtras();
        if (extras != null) {
            Bitmap bmp = extras.getParcelable("data");
            FileOutputStream output = new FileOutputStream(tempPath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        return tempPath;
    }
    /**
     * Fixed file name, so each crop overwrites the last.
     */
    private String getTempPicPath() {
        return FileUtils.getFilePath(mWXSDKInstance.getContext(), "tempCrop.jpg");
    }
    /**
     * Fixed file name, so each capture overwrites the last.
     */
    private String getTempCameraPath() {
        return FileUtils.getFilePath(mWXSDKInstance.getContext(), "camera.jpg");
    }
    /**
     * 读取本地图片文件，转为Base64字符串
     *
     * @param imgUrl 本地图片的路径
     * @return 图片的Base64字符串，或者null
     */
    public static String imageToBase64(String imgUrl) {
        InputStream in = null;
        String encodedString = null;
        try {
            // A null or empty path returns null without opening anything.
            if (TextUtils.isEmpty(imgUrl)) {
                return null;
            }
            in = new FileInputStream(imgUrl);
            // For a FileInputStream, available() gives the bytes left in the file, so the buffer
            // is sized to the whole image.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            // Base64.DEFAULT wraps the output with line breaks, and JS receives it that way.
            encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return encodedString;
    }

    /**
     * Returns true only when write storage is already granted. Otherwise it requests write and
     * read under writePermissionCode and returns false, so the caller waits for
     * onRequestPermissionsResult. If the check or the cast throws, the request is tried once more
     * on its own and false is returned.
     */
    private boolean checkWritePermission() {
        try {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), permissions, writePermissionCode);
                return false;
            }
            return true;
        } catch (Exception e) {
            try {
                String permissions[] = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), permissions, writePermissionCode);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both camera-related codes lead straight to the camera launch.
            case CAMERA_STORE_PERMS_REQUEST_CODE:
            case cameraPermission: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    goToSystemCameraActivity();
                }
                break;
            }
            case writePermissionCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A capture that reaches here still needs the camera permission. When that is
                    // missing, a second request round runs under cameraPermission.
                    if (isCapture) {
                        if (checkCameraPermission()) {
                            goToSystemCameraActivity();
                        }
                    } else {
                        goToSystemImageActivity();
                    }
                }
                break;
            }
        }
    }


    /**
     * Type 1 reports under "headerRefreash" and type 0 under "uploadImageRefreash". Nothing is
     * sent when the instance is gone.
     */
    private void iFireGlobalEventCallback(String statusCode, String message, String content) {
        if (null != mWXSDKInstance) {
            if (this.currentGetType == 1) {
                mWXSDKInstance.fireGlobalEventCallback("headerRefreash", MessageCreater.createInvokeMessage(statusCode, message, content));
            } else {
                mWXSDKInstance.fireGlobalEventCallback("uploadImageRefreash", MessageCreater.createInvokeMessage(statusCode, message, content));
            }
        }
    }

    /**
     * Same pattern as checkWritePermission, but for CAMERA alone under cameraPermission.
     */
    private boolean checkCameraPermission() {
        try {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String permissions[] = {
                        Manifest.permission.CAMERA
                };
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), permissions, cameraPermission);
                return false;
            }
            return true;
        } catch (Exception e) {
            try {
                String permissions[] = {
                        Manifest.permission.CAMERA
                };
                ActivityCompat.requestPermissions((Activity)mWXSDKInstance.getContext(), permissions, cameraPermission);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    private static final String FILE_PROVIDER_NAME_SUFFIX = ".fileProvider";
    private static final int CAMERA_STORE_PERMS_REQUEST_CODE = 201;

    /**
     * Returns false when camera, write and read are all granted. Otherwise it sends the request
     * through the proxy activity and returns true. This is the opposite sense from
     * checkWritePermission's return value.
     */
    private boolean requestRecordPermissionIfNeed() {
        if (ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        requestPermissions(CAMERA_STORE_PERMS_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA});
        return true;
    }

    /**
     * Hands the request to HydraProxyActivity, passing the code and permissions as extras. Nothing
     * is started while that activity is already running. Its answer comes back as a local
     * broadcast and goes on to onRequestPermissionsResult.
     */
    public void requestPermissions(int requestCode, String[] permissions) {
        // The receiver is registered before the activity starts so the result broadcast cannot be
        // missed. It unregisters itself on the first broadcast, so each registration delivers one
        // result.
        LocalBroadcastManager.getInstance(mWXSDKInstance.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                // A missing request code defaults to -1, which matches no case in
                // onRequestPermissionsResult, so the result is ignored.
                onRequestPermissionsResult(intent.getIntExtra("extra_request_code", -1), intent.getStringArrayExtra("extra_permissions"), intent.getIntArrayExtra("extra_grant_results"));
            }
        }, new IntentFilter("hydra.action.permission.result"));
        Intent intent = new Intent("hydra.action.permission.result");
        intent.putExtra("extra_request_code", requestCode);
        intent.putExtra("extra_permissions", permissions);
        intent.setClass(mWXSDKInstance.getContext(), HydraProxyActivity.class);
        if (!HydraProxyActivity.isRunning()) {
            mWXSDKInstance.getContext().startActivity(intent);
        }
    }



    /**
     * Builds both style objects from scratch on every call. Callers that change a style field,
     * such as picturePreview, must do so after this call.
     */
    private void getWeChatStyle(Context context) {
        // 相册主题
        mPictureParameterStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        mPictureParameterStyle.isChangeStatusBarFontColor = false;
        // 是否开启右下角已完成(0/9)风格
        mPictureParameterStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        mPictureParameterStyle.isOpenCheckNumStyle = true;
        // 状态栏背景色
        mPictureParameterStyle.pictureStatusBarColor = Color.parseColor("#393a3e");
        // 相册列表标题栏背景色
        mPictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#393a3e");
        // 图片列表背景色
        mPictureParameterStyle.pictureContainerBackgroundColor = Color.parseColor("#000000");
        // 相册标题背景样式
        mPictureParameterStyle.pictureTitleUpResId = R.drawable.picture_icon_wechat_up;
        mPictureParameterStyle.pictureTitleDownResId = R.drawable.picture_icon_wechat_down;
        // 相册文件夹列表选中图标样式
        mPictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 相册返回箭头样式
        mPictureParameterStyle.pictureLeftBackIcon = R.drawable.picture_icon_close;
        // 标题文字颜色
        mPictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(context, R.color.picture_color_white);
        // 取消文字颜色
        mPictureParameterStyle.pictureCancelTextColor = ContextCompat.getColor(context, R.color.picture_color_53575e);
        // 确定文字颜色
        mPictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(context, R.color.picture_color_53575e);
        // 已完成文字颜色
        mPictureParameterStyle.pictureRightSelectedTextColor = ContextCompat.getColor(context, R.color.picture_color_white);
        // 完成按钮背景样式(不可点击的背景样式)
        mPictureParameterStyle.pictureUnCompleteBackgroundStyle = R.drawable.picture_send_button_default_bg;
        // 完成按钮背景样式(可点击的背景样式)
        mPictureParameterStyle.pictureCompleteBackgroundStyle = R.drawable.picture_send_button_bg;
        // 选择图片样式0/9
        mPictureParameterStyle.pictureCheckedStyle = R.drawable.picture_wechat_num_selector;
        // 相册列表标题背景色
        mPictureParameterStyle.pictureWeChatTitleBackgroundStyle = R.drawable.picture_album_bg;
        mPictureParameterStyle.pictureWeChatChooseStyle = R.drawable.picture_wechat_select_cb;
        mPictureParameterStyle.pictureWeChatLeftBackStyle = R.drawable.picture_icon_back;
        mPictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_grey);
        mPictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        mPictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_white);
        mPictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(context, R.color.picture_color_9b);
        mPictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_white);
        mPictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(context, R.color.picture_color_53575e);
        mPictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(context, R.color.picture_color_half_grey);
        mPictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_delete;
        mPictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_wechat_checkbox;
        mPictureParameterStyle.pictureOriginalFontColor = Color.parseColor("#ffffff");
        // 外部预览是否显示删除按钮
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;

        // 设置微信主题底部导航条色值
        mPictureParameterStyle.pictureNavBarColor = Color.parseColor("#393a3e");

        // The crop screen style reuses the picture style's colours and its status-bar font flag,
        // so both screens match.
        mCropParameterStyle = new PictureCropParameterStyle(
                Color.parseColor("#393a3e"),
                Color.parseColor("#393a3e"),
                Color.parseColor("#393a3e"),
                Color.parseColor("#FFFFFF"),
                mPictureParameterStyle.isChangeStatusBarFontColor
        );
    }

    /**
     * Both style fields are written by getWeChatStyle and read by the selector and preview
     * builders below.
     */
    private PictureParameterStyle mPictureParameterStyle;
    private PictureCropParameterStyle mCropParameterStyle;
    @JSMethod
    public void getMultipleImageFromCrop(int max, JSCallback callback, final String mString) {
        // All options come from the JSON string, and every key is optional with the default shown
        // beside it. A "type" of "camera" opens the camera; any other value opens the gallery. The
        // media type comes from the "gallery" key and defaults to PictureMimeType.ofAll().
        final com.alibaba.fastjson.JSONObject mParameter = eeuiJson.parseObject(mString);
        final Context mContext = mWXSDKInstance.getContext();
        getWeChatStyle(mContext);
        List<LocalMedia> mSelectAlbumList = new ArrayList<>();
        PictureSelectionModel mAlbumModel;
        if (eeuiJson.getString(mParameter, "type", "gallery").equals("camera")) {
            mAlbumModel = PictureSelector.create((Activity) mContext)
                    .openCamera(eeuiJson.getInt(mParameter, "gallery", PictureMimeType.ofAll()));
        } else {
            mAlbumModel = PictureSelector.create((Activity) mContext)
                    .openGallery(eeuiJson.getInt(mParameter, "gallery", PictureMimeType.ofAll()));
        }
        // Without the Android Q transform, getAndroidQToPath can be empty, which is why getPath
        // falls back through other paths.
        mAlbumModel.isAndroidQTransform(false);

        // Thumbnail loading is tuned by the "multiplier", "overrideWidth" and "overrideHeight"
        // keys, with defaults 0.5, 180 and 180.
        GlideEngine mGlideEngine = GlideEngine.createGlideEngine();
        mGlideEngine.sizeMultiplier(eeuiJson.getFloat(mParameter, "multiplier", 0.5f));
        mGlideEngine.glideOverride(
                eeuiJson.getInt(mParameter, "overrideWidth", 180),
                eeuiJson.getInt(mParameter, "overrideHeight", 180));

        // The selection limit comes from the max argument, not from the JSON. The empty list means
        // nothing is preselected.
        mAlbumModel.loadImageEngine(mGlideEngine)
                .isWeChatStyle(true)
                .setPictureStyle(mPictureParameterStyle)
                .setPictureCropStyle(mCropParameterStyle)
                .maxSelectNum(max)
                .minSelectNum(eeuiJson.getInt(mParameter, "minNum", 0))
                .imageSpanCount(eeuiJson.getInt(mParameter, "spanCount", 4))
                .selectionMode(eeuiJson.getInt(mParameter, "mode", 2))
                .previewImage(eeuiJson.getBoolean(mParameter, "previewImage", true))
                .previewVideo(eeuiJson.getBoolean(mParameter, "previewVideo", false))
                .enablePreviewAudio(eeuiJson.getBoolean(mParameter, "previewAudio", false))
                .isCamera(eeuiJson.getBoolean(mParameter, "camera", false))
                .imageFormat(eeuiJson.getString(mParameter, "format", ".jpg"))
                .isZoomAnim(eeuiJson.getBoolean(mParameter, "zoomAnim", true))
                .enableCrop(eeuiJson.getBoolean(mParameter, "crop", false))
                .compress(eeuiJson.getBoolean(mParameter, "compress", false))
                .withAspectRatio(
                        eeuiJson.getInt(mParameter, "ratioX", 1),
                        eeuiJson.getInt(mParameter, "ratioY", 1))
                .hideBottomControls(eeuiJson.getBoolean(mParameter, "cropControls", false))
                .isGif(eeuiJson.getBoolean(mParameter, "gif", false))
                .freeStyleCropEnabled(eeuiJson.getBoolean(mParameter, "freeCrop", false))
                .circleDimmedLayer(eeuiJson.getBoolean(mParameter, "circle", false))
                .showCropFrame(eeuiJson.getBoolean(mParameter, "cropFrame", true))
                .showCropGrid(eeuiJson.getBoolean(mParameter, "cropGrid", true))
                .openClickSound(eeuiJson.getBoolean(mParameter, "clickSound", false))
                .selectionMedia(mSelectAlbumList)
                .previewEggs(eeuiJson.getBoolean(mParameter, "eggs", false))
                .cutOutQuality(eeuiJson.getInt(mParameter, "quality", 90))
                .minimumCompressSize(eeuiJson.getInt(mParameter, "compressSize", 100))
                .synOrAsy(eeuiJson.getBoolean(mParameter, "sync", true))
                .cropImageWideHigh(
                        eeuiJson.getInt(mParameter, "cropWidth", 0),
                        eeuiJson.getInt(mParameter, "cropHeight", 0))
                .rotateEnabled(eeuiJson.getBoolean(mParameter, "rotate", true))
                .scaleEnabled(eeuiJson.getBoolean(mParameter, "scale", true))
                .videoQuality(eeuiJson.getInt(mParameter, "videoQuality", 0))
                .videoMaxSecond(eeuiJson.getInt(mParameter, "videoMaxSecond", 15))
                .videoMinSecond(eeuiJson.getInt(mParameter, "videoMinSecond", 10))
                .recordVideoSecond(eeuiJson.getInt(mParameter, "recordVideoSecond", 60))
                .forResult(result -> {
                    // One path per selected item, in the order the selector returns them, each
                    // picked by getPath.
                    JSONArray pathList = new JSONArray();
                    for (LocalMedia media : result) {
                        pathList.add(getPath(media));
                    }

                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put("statusCode", "10001");
                    object.put("message", "调用成功");
                    object.put("content", pathList);
                    // This result always goes out under "headerRefreash", whatever currentGetType
                    // holds. callback.invoke, unlike invokeAndKeepAlive, lets Weex release the
                    // callback, so each call gets one answer.
                    mWXSDKInstance.fireGlobalEventCallback("headerRefreash", object);
                    callback.invoke(object);
                });
    }

    /**
     * 获取压缩后的图片，如果不是压缩图，则获取原图地址
     *
     * @param media LocalMedia
     * @return 图片路径
     */
    private String getPath(LocalMedia media) {
        String path;
        // Below Q the compressed path is tried first. For example, an uncompressed cropped image
        // is empty there and on the compress check, so it returns its cut path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = media.getAndroidQToPath();
        } else {
            path = media.getCompressPath();
        }
        // On Q without path copying, a compressed image still comes before the cut or original.
        if (TextUtils.isEmpty(path)) {
            path = media.getCompressPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getCutPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            path = media.getRealPath();
        }
        return eeuiParse.parseStr(path);
    }

    /**
     * 预览图片
     *
     * @param index    预览图序列号
     * @param urlJson  图片地址
     * @param callback 不为空时显示删除按钮
     */
    @JSMethod
    public void picturePreview(
            final int index,
            final String urlJson,
            final JSCallback callback) {
        // Delegates with the Weex instance's context, which the overload casts to an Activity.
        this.picturePreview(
                mWXSDKInstance.getContext(),
                index,
                urlJson,
                callback);
    }

    /**
     * 预览图片
     *
     * @param context 上下文
     * @param index   预览图序列号
     * @param urlJson 图片地址
     * @param mFunc   不为空时显示删除按钮
     */
    public void picturePreview(
            final Context context,
            final int index,
            final String urlJson,
            final JSCallback mFunc) {
        // Accepts a JSON array of path strings or {"path": ...} objects. When parsing yields no
        // elements, the raw argument is taken as a single path.
        JSONArray mSelectArray = eeuiJson.parseArray(urlJson);
        if (mSelectArray.size() == 0) {
            com.alibaba.fastjson.JSONObject mObject = new com.alibaba.fastjson.JSONObject();
            mObject.put("path", urlJson);
            mSelectArray.add(mObject);
        }

        // 解析列表
        List<LocalMedia> mSelectLocalMediaList = new ArrayList<>();
        for (Object select : mSelectArray) {
            LocalMedia media = new LocalMedia();
            // Strings are taken as paths directly. Objects count only when their "path" is
            // non-empty, and other entries are skipped.
            if (select instanceof String) {
                media.setPath(eeuiParse.parseStr(select));
                mSelectLocalMediaList.add(media);
            } else {
                com.alibaba.fastjson.JSONObject object = eeuiJson.parseObject(select);
                if (!TextUtils.isEmpty(object.getString("path"))) {
                    media.setPath(object.getString("path"));
                    mSelectLocalMediaList.add(media);
                }
            }
        }
        // With nothing to show, the method returns without opening a preview.
        if (mSelectLocalMediaList.size() == 0) {
            return;
        }

        // 加载样式
        getWeChatStyle(context);
        // mFunc is used only to set this flag and is never invoked here.
        mPictureParameterStyle.pictureExternalPreviewGonePreviewDelete = (mFunc != null);

        // 加载图片预览
        PictureSelector.create((Activity) context)
                .themeStyle(R.style.picture_default_style)
                .setPictureStyle(mPictureParameterStyle)
                .isNotPreviewDownload(true)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .openExternalPreview(index, mSelectLocalMediaList);
    }

    /**
     * 裁剪图片
     *
     * @param urls      原图
     * @param outputX   宽
     * @param outputY   高
     * @param aspectX   X
     * @param aspectY   Y
     * @param callback  回调
     */
    @JSMethod
    public void clipPhoto(String urls, int outputX, int outputY, int aspectX, int aspectY, JSCallback callback) {
        // The crop result comes back through the CROP_REQUEST branch of onActivityResult.
        // currentGetType is unchanged, so the event name follows the last call that set it.
        this.imageCallback = callback;
        this.outPutX = outputX;
        this.outPutY = outputY;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        // urls is one file path. On API 24 and above, FileProvider.getUriForFile throws
        // IllegalArgumentException if the path lies outside the provider's configured roots.
        File file = new File(urls);
        //如果是7.0以上的系统，使用FileProvider特殊处理
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(mWXSDKInstance.getContext(), mWXSDKInstance.getContext().getPackageName() + ".fileProvider", file);
            clipPhoto(contentUri);
        } else {
            Uri uri = Uri.fromFile(file);
            clipPhoto(uri);
        }

    }
}
