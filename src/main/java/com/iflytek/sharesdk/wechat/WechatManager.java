/*
 * Wraps the WeChat open SDK in one process-wide instance that sends share requests (text, image,
 * web page, file) and runs the OAuth login. Before calling the SDK, the share and login methods
 * register one inner receiver on the app-local broadcast bus. Results come back as local
 * broadcasts. The receiver unregisters itself on the first one, then either reports the share
 * outcome to the stored callback or passes the login code into the token chain. That chain is a
 * series of asynchronous HTTP calls (code exchange, token check, refresh, user info) that stores
 * tokens in shared preferences. It ends by handing the raw user-info JSON or an error message to
 * the callback. Several failure paths call the callback without a null check, so setCallback comes
 * before any flow.
 */
package com.iflytek.sharesdk.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.ui.eeui;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.logcatView.LogUtils;
import com.iflytek.sharesdk.Constants;
import com.iflytek.sharesdk.R;
import com.iflytek.sharesdk.WxFileProvider;
import com.iflytek.sharesdk.model.ShareModel;
import com.iflytek.sharesdk.utils.OkHttpUtils;
import com.iflytek.sharesdk.utils.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatManager {
    private static final String TAG = "WechatManager";
    /**
     * Side length in pixels of the square thumbnail that shareUrl scales the link image to.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * SDK handle, created and registered with the app id in the constructor; every share and login
     * request is sent through it.
     */
    private IWXAPI api;
    private Context mContext;
    /**
     * Holds openId, accessToken, refreshToken and scope; the token handlers write them and
     * checkToken reads them.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * One receiver instance serves every flow; it is registered again before each share or login
     * and removed when its first broadcast arrives.
     */
    private CustomBroadcastReceiver mCustomBroadcastReceiver;
    private ResultCallback mResultCallback;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Turns the local broadcasts for login and share results into calls on the token chain or the
     * stored callback.
     */
    private class CustomBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 使用完成后，要及时取消已注册的 receiver
            mLocalBroadcastManager.unregisterReceiver(mCustomBroadcastReceiver);

            String action = intent.getAction();
            Log.d("WxDebug", "onReceive; action = " + action);
            if (action.equals("com.iflytek.wechat_login")) {
                // The login broadcast carries the auth code in the "code" extra; it goes straight
                // to getToken, skipping the cached-token check that checkToken does.
                String code = intent.getStringExtra("code");
                // The static instance is the same object as the enclosing one, since getInstance
                // is the only place that calls the constructor.
                sWechatManager.getToken(code);
            } else if (action.equals("com.iflytek.wechat_share_success")) {
                if (null != mResultCallback) {
                    mResultCallback.success("wechat_share_success");
                }
            } else if (action.equals("com.iflytek.wechat_share_failed")) {
                if (null != mResultCallback) {
                    mResultCallback.failed("wechat_share_failed");
                }
            }

        }
    }

    /**
     * Keeps the application context so the long-lived singleton holds no activity. App id and
     * secret are copied from resources into Constants before createWXAPI and registerApp read
     * APP_ID; getToken and refreshToken later build their URLs from them.
     */
    private WechatManager(Context context) {
        mContext = context.getApplicationContext();
        mCustomBroadcastReceiver = new CustomBroadcastReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Constants.APP_ID = mContext.getString(R.string.wechat_app_id);
        Constants.APP_SECRET = mContext.getString(R.string.wechat_app_secret);
        api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, false);
        api.registerApp(Constants.APP_ID);
        mSharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.file_path_pre_name), Context.MODE_PRIVATE);
    }

    private WechatManager() {
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static WechatManager sWechatManager;

    /**
     * The context is only used on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static WechatManager getInstance(Context context) {
        if (null == sWechatManager) {
            synchronized (WechatManager.class) {
                if (null == sWechatManager) {
                    sWechatManager = new WechatManager(context);
                }
            }
        }
        return sWechatManager;
    }

    /**
     * Replaces the single shared callback slot and returns this, so a caller can chain
     * getInstance(ctx).setCallback(cb).shareWechat(scene, model).
     */
    public WechatManager setCallback(ResultCallback resultCallback) {
        mResultCallback = resultCallback;
        return this;
    }

    /**
     * 分享文件
     */
    public void shareFile(final ShareModel shareModel,final int scene) {
        //http下载
        if (shareModel.getFilePath().startsWith("http")) {
            final int index = shareModel.getFilePath().lastIndexOf(".") ;
            final String filename = "shareCache"+shareModel.getFilePath().substring(index);
            // Downloads go to a fixed name under "jscache/", so each remote file share reuses the
            // same cache slot.
            final String downLoadPath = EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/",filename);
            File file = new File(downLoadPath);
            // Removes the copy left by an earlier share before the new download starts.
            if (file.exists()) {
                file.delete();
            }
            OkHttpUtils.download(shareModel.getFilePath(), filename, new OkHttpUtils.ResultCallback() {
                @Override
                public void onSuccess(Object response) {
                    WXFileObject fileObject = new WXFileObject();
                    // WeChat gets a content URI when the installed version passes
                    // checkVersionValid and the device runs Android N or later; otherwise it gets
                    // the plain path. getFileUri yields null if the file is absent.
                    fileObject.filePath = checkVersionValid(mContext) && checkAndroidNotBelowN() ? getFileUri(mContext, new File(downLoadPath)) : downLoadPath;
                    WXMediaMessage message = new WXMediaMessage(fileObject);
                    //填充APP自定义信息
                    message.title = shareModel.getTitle();
                    message.description = shareModel.getContent();
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction id here is the bare timestamp, without the type prefix that
                    // buildTransaction adds.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = message;
                    // 0 发送到聊天 1 发送到朋友圈 2收藏
                    req.scene = scene;
                    api.sendReq(req);
                }

                @Override
                public void onFailure(Exception e) {
                    // A failed download is only logged; no callback is invoked.
                    Log.i(TAG, "onFailure: "+e.getMessage());
                }
            }, null, shareModel.getFilePath());
        } else{
            WXFileObject fileObject = new WXFileObject();
            // A local path is used as-is, with the same URI-or-path choice as the download branch.
            fileObject.filePath = checkVersionValid(mContext) && checkAndroidNotBelowN() ? getFileUri(mContext, new File(shareModel.getFilePath())) : shareModel.getFilePath();
            WXMediaMessage message = new WXMediaMessage(fileObject);
            //填充APP自定义信息
            message.title = shareModel.getTitle();
            message.description = shareModel.getContent();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // 0 发送到聊天 1 发送到朋友圈 2收藏
            req.scene = scene;
            api.sendReq(req);
        }
    }

    /**
     * 检查是否微信版本支持微信 API
     * @param context
     * @return
     */
    public boolean checkVersionValid(Context context) {
        // Asks the installed WeChat for the API level it supports and compares it with a fixed
        // minimum.
        int wxSdkVersion = api.getWXAppSupportAPI();
        // When WeChat is not installed, the reported level falls below the threshold, so shareFile
        // uses the plain path.
        return wxSdkVersion >= 654314752;
    }

    /**
     * Android 版本是否在 N 以上（包括 N）
     * @return
     */
    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 获取本地文件的 uri
     * @param file
     * @return
     */
    public String getFileUri(Context context, File file) {
        // Stays null, and so the result is null, when the file is null or does not exist.
        Uri uri = null;
        if (null != file && file.exists()) {
            // The provider authority is the app package name plus ".wxfileprovider".
            uri = WxFileProvider.getUriForFile(context, mContext.getPackageName() + ".wxfileprovider", file);
            // Grants the WeChat app package read access to the URI so it can open the file.
            context.grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return null != uri ? uri.toString() : null;
    }

    /**
     * 分享文本
     */
    public void shareText(String text,int scene) {
        // 使用完成后，释放 receiver
        IntentFilter intentFilter = new IntentFilter();
        // Registering before sendReq means the result broadcast cannot arrive before the receiver
        // is listening.
        intentFilter.addAction("com.iflytek.wechat_share_success");
        intentFilter.addAction("com.iflytek.wechat_share_failed");
        mLocalBroadcastManager.registerReceiver(mCustomBroadcastReceiver, intentFilter);

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text also serves as the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id is "text" plus the current milliseconds, for example "text1234".
        req.transaction = buildTransaction("text");
        req.message = msg;
        // 0 发送到聊天 1 发送到朋友圈 2收藏
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * 分享链接
     */
    public void shareUrl(String webUrl, String title, String text, String imgUrl,int scene) {
        // 使用完成后，释放 receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.wechat_share_success");
        intentFilter.addAction("com.iflytek.wechat_share_failed");
        mLocalBroadcastManager.registerReceiver(mCustomBroadcastReceiver, intentFilter);

        try {
            WXWebpageObject webPageObject = new WXWebpageObject();
            webPageObject.webpageUrl = webUrl;

            WXMediaMessage msg = new WXMediaMessage(webPageObject);
            msg.title = title;
            msg.description = text;
            // submit().get() blocks until Glide has loaded the image, and Glide rejects this call
            // on the main thread, so shareUrl has to run on a background thread.
            Bitmap thumb = Glide.with(mContext)
                    .asBitmap()
                    .load(imgUrl).submit().get();
            // Scales to 150 by 150 whatever the source aspect ratio, with filtering on.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = Util.bmpToByteArray(scaledBitmap, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("url");
            req.message = msg;
            // 0 发送到聊天 1 发送到朋友圈 2收藏
            req.scene = scene;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 是否安装微信
     */
    public boolean isInstallWeixin() {
        return api.isWXAppInstalled();
    }

    /**
     * 分享图片
     */
    public void shareImage(final String imgUrl,int scene) {
        // 使用完成后，释放 receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.wechat_share_success");
        intentFilter.addAction("com.iflytek.wechat_share_failed");
        mLocalBroadcastManager.registerReceiver(mCustomBroadcastReceiver, intentFilter);

        try {
            // 初始化一个 WXImageObject 对象，填充要分享的图片
            Bitmap bmp = Glide.with(mContext)
                    .asBitmap().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)).load(imgUrl).submit().get();
            WXImageObject imgObj = new WXImageObject(bmp);
            // 初始化一个 WXMediaMessage 对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // 构造一个 Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
        }catch (Exception e){
            e.printStackTrace();
            // The failure reaches the caller through the callback, carrying the exception message.
            mResultCallback.failed(e.getMessage());
        }
    }

    /**
     * 微信分享
     */
    public void shareWechat(int scene, ShareModel shareModel) {
        // Content type 1 shares text, 2 an image, 3 a web page and 4 a file; any other value sends
        // nothing.
        switch (shareModel.getContentType()) {
            case 1:
                shareText(shareModel.getContent(),scene);
                break;
            case 2:
                shareImage(shareModel.getImgUrl(),scene);
                break;
            case 3:
                shareUrl(shareModel.getTargetUrl(),
                        shareModel.getTitle(),shareModel.getContent(),shareModel.getImgUrl(),scene);
                break;
            case 4:
                shareFile(shareModel,scene);
                break;
        }
    }

    /**
     * 用于在分享时区分不同类型的消息
     *
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // With a type the id is that type plus the current milliseconds, for example "img" gives
        // "img1234"; with null it is the timestamp alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void startLogin() {
        Log.d("WxDebug", "startLogin ");
        // With WeChat missing, a toast is shown and the method returns before registering the
        // receiver or sending anything.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        // 使用完成后，释放 receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.iflytek.wechat_login");
        // Only the login action is added here; the code broadcast it catches feeds getToken.
        mLocalBroadcastManager.registerReceiver(mCustomBroadcastReceiver, intentFilter);

        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        api.sendReq(req);
    }

    /**
     * The code is only used when no access token is cached; with a stored token the chain goes to
     * isExpireToken instead, which checks it and refreshes it if needed.
     */
    public void checkToken(final String code) {
        String openId = mSharedPreferences.getString("openId", "");
        String accessToken = mSharedPreferences.getString("accessToken", "");
        String refreshToken = mSharedPreferences.getString("refreshToken", "");
        if (!TextUtils.isEmpty(accessToken)) {
            isExpireToken(openId, accessToken, refreshToken);
        } else {
            getToken(code);
        }
    }

    private void getToken(String code) {
        Log.d("WxDebug", "getToken");
        //获取授权
        final String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                Constants.APP_ID, Constants.APP_SECRET, code);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("WxDebug", "getToken; onSuccess");
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if a field is missing, so a response without these keys
                    // ends in the catch and reaches the callback as a failure.
                    String openId = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String refreshToken = jsonObject.getString("refresh_token");
                    String scope = jsonObject.getString("scope");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("openId", openId);
                    editor.putString("accessToken", accessToken);
                    editor.putString("refreshToken", refreshToken);
                    editor.putString("scope", scope);
                    // commit writes synchronously, so the new tokens are stored before getUserInfo
                    // starts.
                    editor.commit();
                    getUserInfo(openId, accessToken);
                    Log.d(TAG, "handleMessage: openId = " + openId + ", scope = " + scope);
                } catch (JSONException e) {
                    Log.d("WxDebug", "getToken; JSONException = " + e.getMessage());
                    e.printStackTrace();
                    mResultCallback.failed(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("WxDebug", "getToken; onFailure = " + e.getMessage());
                mResultCallback.failed(e.getMessage());
            }
        }, null, "WECHAT_GET_TOKEN");
    }

    /**
     * Sends the cached access token and openid to the auth endpoint to learn whether the token is
     * still valid.
     */
    private void isExpireToken(final String openId, final String accessToken, final String refreshToken) {
        final String url = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                accessToken, openId);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // errcode 0 means the token is still usable and the chain goes on to user
                    // info; any other value triggers a refresh; a missing errcode goes to the
                    // catch.
                    int errcode = jsonObject.getInt("errcode");
                    LogUtils.d(TAG, "isExpireToken onSuccess: errcode = " + errcode);
                    if (errcode == 0) {
                        getUserInfo(openId, accessToken);
                    } else {
                        refreshToken(refreshToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mResultCallback.failed(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                mResultCallback.failed(e.getMessage());
            }
        }, null, "WECHAT_EXPIRE_TOKEN");
    }

    /**
     * Gets fresh tokens from the stored refresh token; the response is stored and handled exactly
     * as in getToken.
     */
    private void refreshToken(final String refreshToken) {
        final String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                Constants.APP_ID, refreshToken);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String openId = jsonObject.getString("openid");
                    String accessToken = jsonObject.getString("access_token");
                    String refreshToken = jsonObject.getString("refresh_token");
                    String scope = jsonObject.getString("scope");
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("openId", openId);
                    editor.putString("accessToken", accessToken);
                    editor.putString("refreshToken", refreshToken);
                    editor.putString("scope", scope);
                    // The refreshed values overwrite the cache, so the next checkToken sees the
                    // new access token.
                    editor.commit();
                    getUserInfo(openId, accessToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mResultCallback.failed(e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                mResultCallback.failed(e.getMessage());
            }
        }, null, "WECHAT_REFRESH_TOKEN");
    }

    private void getUserInfo(String openId, String accessToken) {
        Log.d("WxDebug", "getUserInfo; openId = " + openId);
        final String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                accessToken, openId);
        OkHttpUtils.get(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    Log.d("WxDebug", "getUserInfo; onSuccess = " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    String headimgurl = jsonObject.getString("headimgurl");
                    // unionid is optional and becomes an empty string when absent; the other
                    // fields are required and missing ones end in the catch.
                    String unionid = jsonObject.optString("unionid");

                    String nickname = jsonObject.getString("nickname");
                    //获取昵称的编码
                    String code = getcode(nickname);
                    //转码
                    nickname = new String(jsonObject.getString("nickname").getBytes(code), "utf-8");


                    // These labelled strings only feed the log line below.
                    String nickName = "nickname: " + nickname;
                    String sex = "sex: " + jsonObject.getString("sex");
                    String province = "province: " + jsonObject.getString("province");
                    String city = "city: " + jsonObject.getString("city");
                    String country = "country: " + jsonObject.getString("country");
                    // The caller gets the whole raw user-info JSON, not the fields parsed here.
                    mResultCallback.success(response);
                    Log.d(TAG, "getUserInfo onSuccess: nickname = " + nickName + ", sex = " + sex + ", province = " + province + ", city = " + city + ", country = " + country + ", headimgurl = " + headimgurl + ", unionid = " + unionid);
                } catch (Exception e) {
                    Log.d("WxDebug", "getUserInfo; Exception = " + e.getMessage());
                    e.printStackTrace();
                    mResultCallback.failed(e.getMessage());
                }
            }
            @Override
            public void onFailure(Exception e) {
                Log.d("WxDebug", "getUserInfo; onFailure = " + e.getMessage());
                mResultCallback.failed(e.getMessage());
            }
        }, null, "WECHAT_USER_INFO");
    }


    // 判断字符串编码方式
    private static String getcode(String str) {
        String code = "";
        String utf8 = "UTF-8";
        String utf16le = "UTF-16LE";
        String jis1 = "Shift_JIS";
        String jis2 = "EUC-JP";
        String unicode3 = "GB2312";
        String unicode4 = "GBK";
        String unicode5 = "ISO-8859-1";
        String unicode6 = "Big5";
        String[] encodeList = {unicode3,unicode5,utf8,unicode4,unicode6,utf16le,jis1,jis2};

        for (int i = 0; i < encodeList.length; i++) {
            try {
                code = encodeList[i];
                if (str.equals(new String(str.getBytes(code), code))) {
                    return code;
                }
            } catch (Exception ex) {
            }
        }
        return "";
    }


    /**
     * Share results deliver the fixed strings "wechat_share_success" or "wechat_share_failed";
     * login success delivers the raw user-info JSON, and other failures deliver an exception
     * message.
     */
    public interface ResultCallback {
        /**
         * 返回成功的结果
         *
         * @param result
         */
        void success(String result);

        /**
         * 返回失败的异常
         *
         * @param errorMsg
         */
        void failed(String errorMsg);
    }
}
