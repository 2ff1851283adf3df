/*
 * Checks for app releases, downloads and installs an APK, and ends the process, all as Weex
 * methods callable from JS. Each check method picks an EnvironmentType. RELEASE is the default,
 * and TEST also sets the test base URL through EnvironmentPath. The check then goes to
 * AppReleaseService, and its listener answers JS with an invoke message: "10001" with a JSON of
 * code CHECK_NEED_DOWNLOAD plus the raw response as message, or "10002" on failure. The
 * checkUpdate overloads keep the callback alive, while checkVersionUpdate invokes it once.
 * downloadApk streams through OkHttpUtils into a fixed file, sends throttled "10004" progress
 * messages, then hands the file to InstallUtils.
 */
package eeui.android.iflytekHyapp.module.update;

import android.util.Log;

import app.jaltero.framework.message.MessageCreater;

import com.iflytek.applib.config.EnvironmentPath;
import com.iflytek.applib.config.EnvironmentType;
import com.iflytek.applib.core.AppReleaseService;
import com.iflytek.applib.service.AppReleaseListener;
import com.okhttplib.HttpInfo;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.utils.InstallUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdateModule extends WXModule {
    private static String TAG = VersionUpdateModule.class.getSimpleName();
    /**
     * Put as "code" into every successful check result without inspecting the response, so by
     * itself it does not show that a newer version exists.
     */
    public static final int CHECK_NEED_DOWNLOAD = 12;

    @JSMethod
    public void checkUpdate(JSCallback jsCallback) {
        Log.d(TAG, "checkUpdate : ");
        // This overload always uses RELEASE and passes an empty channel and a null parameter
        // string, unlike checkVersionUpdate, which forwards both from its param JSON.
        EnvironmentType type = EnvironmentType.RELEASE;
        AppReleaseService.getInstance().checkUpdate(type, "", null, new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                // The same info.toString() text is both logged and sent to JS as the failure
                // payload.
                Log.d(TAG, "onFail : " + info.toString());
                // invokeAndKeepAlive leaves the Weex callback usable, so the same JS function can
                // be called again later.
                jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                        "10002",
                        "调用请求失败",
                        info.toString()));
            }

            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess : " + json);
                JSONObject result = new JSONObject();
                try {
                    // JSONObject.put declares the checked JSONException, so the catch is needed;
                    // if it fires, JS gets "10002" with a fixed text instead of the response.
                    result.put("code",VersionUpdateModule.CHECK_NEED_DOWNLOAD);
                    result.put("message",json);
                    jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                            "10001",
                            "调用成功",
                            result.toString()));
                } catch (JSONException e) {
                    jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                            "10002",
                            "调用失败",
                            "调用失败"));
                }
            }
        });
    }

    @JSMethod
    public void checkUpdate(JSCallback jsCallback,String testPath,String env) {
        Log.d(TAG, "checkUpdate : ");
        EnvironmentType type;
        // Only the exact string "test" selects TEST; null, "release" or anything else falls to
        // RELEASE, the opposite default to the four-argument checkVersionUpdate.
        if("test".equals(env)){
            type = EnvironmentType.TEST;
            // The test base URL is set before checkUpdate is issued below.
            EnvironmentPath.setTestBaseUrl(testPath);
        }else{
            type = EnvironmentType.RELEASE;
        }
        AppReleaseService.getInstance().checkUpdate(type, "", null, new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                        "10002",
                        "调用请求失败",
                        info.toString()));
            }

            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess : " + json);
                JSONObject result = new JSONObject();
                try {
                    result.put("code",VersionUpdateModule.CHECK_NEED_DOWNLOAD);
                    result.put("message",json);
                    jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                            "10001",
                            "调用成功",
                            result.toString()));
                } catch (JSONException e) {
                    jsCallback.invokeAndKeepAlive(app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                            "10002",
                            "调用失败",
                            "调用失败"));
                }
            }
        });
    }

    /**
     * uiThread = false lets Weex run this method off the UI thread.
     */
    @JSMethod (uiThread = false)
    public void downloadApk(String url, final JSCallback jsCallback) {
        // Target is <external files dir>/<file_path_pre_name>/jscache/app.apk, and the same File
        // object is later passed to the installer.
        final File file = new File(mWXSDKInstance.getContext().getExternalFilesDir(null) + "/" + mWXSDKInstance.getContext().getString(R.string.file_path_pre_name) + "/jscache", "app.apk");
        // An APK left by an earlier run is removed first so that only the new download is there to
        // install.
        if (file.exists()) {
            file.delete();
        }

        OkHttpUtils.download(url, file.getAbsolutePath(), new OkHttpUtils.ResultCallback() {
            // Timestamp of the last progress report, starting when the callback is built;
            // onProgress compares against it to throttle.
            long time = System.currentTimeMillis();
            @Override
            public void onSuccess(Object response) {
                try {
                    // jsCallback may be null, so each report is guarded, but installation still
                    // proceeds without a callback.
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(
                                app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                                        "10001",
                                        "下载成功",
                                        app.jaltero.framework.message.MessageCreater.createNormalJson(
                                                response.toString()
                                        )
                                )
                        );
                    }

                    // Install runs after the success message, so if installApk throws, JS receives
                    // "10001" followed by "10002".
                    InstallUtils.installApk(mWXSDKInstance.getContext(), file);
                } catch (Exception e) {
                    e.printStackTrace();
                    if(jsCallback != null){
                        jsCallback.invokeAndKeepAlive(
                                app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                                        "10002",
                                        "下载失败",null
                                )
                        );
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                if(jsCallback != null){
                    jsCallback.invokeAndKeepAlive(
                            app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                                    "10002",
                                    "下载失败",null
                            )
                    );
                }
            }

            @Override
            public void onProgress(int progress) {
                // For example, with reports at 300 ms, 600 ms and 900 ms after start, only the 600
                // ms one is sent, and the next must come after 1100 ms.
                if (jsCallback != null && System.currentTimeMillis() - time > 500) {
                    //降低进度回调频率，避免过于频繁的回调
                    time = System.currentTimeMillis();
                    //回调js端
                    jsCallback.invokeAndKeepAlive(
                            app.jaltero.framework.message.MessageCreater.createInvokeMessage(
                                    "10004",
                                    "进度回调",
                                    app.jaltero.framework.message.MessageCreater.createNormalJson(
                                            progress + ""
                                    )
                            )
                    );
                }
            }
        }, null, "normal");
    }

    @JSMethod
    public void killProcess() {
        // System.exit(0) ends the whole app process at once, not just the current Weex page.
        System.exit(0);
    }

    /**
     * 检测app版本更新
     * @param json 未使用
     * @param param 参数JSON，含channelNo
     * @param jsCallback
     */
    @JSMethod
    public void checkVersionUpdate(String json, String param, final JSCallback jsCallback) {
        EnvironmentType type = EnvironmentType.RELEASE;
        // param must be a JSON object string; channelNo is read from it and the whole object is
        // re-serialized as the third checkUpdate argument.
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(param);
        String channelNo = jsonObject.getString("channelNo");
        AppReleaseService.getInstance().checkUpdate(type, channelNo, jsonObject.toJSONString(), new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                // Plain invoke is used here, so the JS callback is meant to fire once for this
                // check.
                jsCallback.invoke(MessageCreater.createInvokeMessage(
                        "10002",
                        "调用请求失败",
                        info.toString()));
            }

            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess : " + json);
                JSONObject result = new JSONObject();
                try {
                    result.put("code",VersionUpdateModule.CHECK_NEED_DOWNLOAD);
                    result.put("message",json);
                    jsCallback.invoke(MessageCreater.createInvokeMessage(
                            "10001",
                            "调用成功",
                            result.toString()));
                } catch (JSONException e) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage(
                            "10002",
                            "调用失败",
                            "调用失败"));
                }
            }
        });
    }

    /**
     * @param testPath 测试地址
     * @param param 参数JSON，含channelNo
     * @param jsCallback
     * @param env 上线还是测试环境
     */
    @JSMethod
    public void checkVersionUpdate(String testPath, String param, final JSCallback jsCallback, String env) {
        EnvironmentType type;
        // Only the exact string "release" selects RELEASE; null or any other value gives TEST and
        // also sets the test base URL.
        if("release".equals(env)){
            type = EnvironmentType.RELEASE;
        }else{
            type = EnvironmentType.TEST;
            EnvironmentPath.setTestBaseUrl(testPath);
        }
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(param);
        String channelNo = jsonObject.getString("channelNo");
        AppReleaseService.getInstance().checkUpdate(type, channelNo, jsonObject.toJSONString(), new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                jsCallback.invoke(MessageCreater.createInvokeMessage(
                        "10002",
                        "调用请求失败",
                        info.toString()));
            }

            @Override
            public void onSuccess(String json) {
                Log.d(TAG, "onSuccess : " + json);
                JSONObject result = new JSONObject();
                try {
                    result.put("code",VersionUpdateModule.CHECK_NEED_DOWNLOAD);
                    result.put("message",json);
                    jsCallback.invoke(MessageCreater.createInvokeMessage(
                            "10001",
                            "调用成功",
                            result.toString()));
                } catch (JSONException e) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage(
                            "10002",
                            "调用失败",
                            "调用失败"));
                }
            }
        });
    }
}
