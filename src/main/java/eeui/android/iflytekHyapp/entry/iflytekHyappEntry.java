/*
 * Registers the app's native modules and view components with the Weex engine under the names
 * pages use, then registers web-view counterparts with WebCallBean, then starts AlarmService as a
 * foreground service. Everything happens in init, which has no return value and keeps no state
 * between calls. The Weex registrations share one try block, while the web-view registrations and
 * the service start sit outside it. Several names, such as AudioModule, CameraModule and sqlite,
 * appear in both tables, so Weex pages and web views reach their own implementation under the same
 * name.
 */
package eeui.android.iflytekHyapp.entry;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.jaltero.framework.extend.annotation.ModuleEntry;
import app.jaltero.framework.extend.bean.WebCallBean;

import com.iflytek.sharesdk.module.WebShareSDKModule;
import com.taobao.weex.WXGlobalEventModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import eeui.android.iflytekHyapp.component.describe.SignatureView;
import eeui.android.iflytekHyapp.component.edit.IWxEdit;
import eeui.android.iflytekHyapp.component.imageview.EncryptionImageView;
import eeui.android.iflytekHyapp.component.picker.PickContainer;
import eeui.android.iflytekHyapp.component.qrcode.QrCodeView;
import eeui.android.iflytekHyapp.component.webview.IflytekWebView;
import eeui.android.iflytekHyapp.module.audio.AudioModule;
import eeui.android.iflytekHyapp.module.audio.AudioSysCode;
import eeui.android.iflytekHyapp.module.audio.player.LocalAudioPlayerModule;
import eeui.android.iflytekHyapp.module.base.BaseModule;
import eeui.android.iflytekHyapp.module.camera.CameraModule;
import eeui.android.iflytekHyapp.module.device.DeviceModule;
import eeui.android.iflytekHyapp.module.device.WebDeviceModule;
import eeui.android.iflytekHyapp.module.file.FileModule;
import eeui.android.iflytekHyapp.module.geetest.GeeTestModule;
import eeui.android.iflytekHyapp.module.http.HttpRequestModule;
import eeui.android.iflytekHyapp.module.httpext.HttpExtModule;
import eeui.android.iflytekHyapp.module.iflytekHyappAppModule;
import eeui.android.iflytekHyapp.module.iflytekHyappWebModule;
import eeui.android.iflytekHyapp.module.image.ImageModule;
import eeui.android.iflytekHyapp.module.monitor.MonitorModule;
import eeui.android.iflytekHyapp.module.nativewebsocket.NativeWebSocketModule;
import eeui.android.iflytekHyapp.module.net.AlarmService;
import eeui.android.iflytekHyapp.module.network.NetworkReachabilityModule;
import eeui.android.iflytekHyapp.module.network.WebNetWorkModule;
import eeui.android.iflytekHyapp.module.pen.PenModule;
import eeui.android.iflytekHyapp.module.permission.NotificationModule;
import eeui.android.iflytekHyapp.module.permission.PermissionModule;
import eeui.android.iflytekHyapp.module.remoteaudio.NewEncryptAudioModule;
import eeui.android.iflytekHyapp.module.remoteaudio.RemotePlayerModule;
import eeui.android.iflytekHyapp.module.screen.WebScreenModule;
import eeui.android.iflytekHyapp.module.sharedb.ShareDBModule;
import eeui.android.iflytekHyapp.module.sharpreference.LocalStoreModule;
import eeui.android.iflytekHyapp.module.sharpreference.WebLocalStoreModule;
import eeui.android.iflytekHyapp.module.sqllite.WebSqliteModule;
import eeui.android.iflytekHyapp.module.sqllite.WeexSqliteModule;
import eeui.android.iflytekHyapp.module.statusbar.StatusBarModule;
import eeui.android.iflytekHyapp.module.statusbar.WebStatusBarModule;
import eeui.android.iflytekHyapp.module.thirdauth.ThirdAuthModule;
import eeui.android.iflytekHyapp.module.thirdauth.WebThirdAuthModule;
import eeui.android.iflytekHyapp.module.update.VersionUpdateModule;
import eeui.android.iflytekHyapp.module.update.WebVersionUpdateModule;
import eeui.android.iflytekHyapp.module.web.WebAudioModule;
import eeui.android.iflytekHyapp.module.web.WebBroadcastModule;
import eeui.android.iflytekHyapp.module.web.WebCameraModule;
import eeui.android.iflytekHyapp.module.web.WebHttpExtModule;
import eeui.android.iflytekHyapp.module.web.WebHttpRequestModule;
import eeui.android.iflytekHyapp.module.web.WebImageModule;
import eeui.android.iflytekHyapp.module.web.WebNetworkReachabilityModule;
import eeui.android.iflytekHyapp.module.web.WebVideoModule;

/**
 * Entry class with no fields; callers construct it and call init with a Context, which is used
 * only to build and start the service Intent.
 */
@ModuleEntry
public class iflytekHyappEntry {
    public iflytekHyappEntry() {
    }

    /**
     * Order matters for failure handling: if any registerModule or registerComponent call throws
     * WXException, the rest of the Weex registrations in the try block are skipped. The web-view
     * registrations and the service start still run.
     */
    public void init(Context context) {
        try {

            //自定义
             WXSDKEngine.registerModule("iflytekHyapp", iflytekHyappAppModule.class);

             // The first argument is the name that JS code looks the module up by, so renaming a
             // string breaks every page that uses the old name even though the class is unchanged.
             WXSDKEngine.registerModule("HttpRequestModule", HttpRequestModule.class);
             WXSDKEngine.registerModule("ShareDB", ShareDBModule.class);
             WXSDKEngine.registerModule("LocalStoreModule", LocalStoreModule.class);
             WXSDKEngine.registerModule("AudioModule", AudioModule.class); // 录音
             // This call is not a registration but sits inside the try block after AudioModule, so
             // an exception from an earlier registration also skips it.
             AudioSysCode.bindErrorMessage();
             WXSDKEngine.registerModule("EncryptAudioModule", NewEncryptAudioModule.class); // 加密音频
             WXSDKEngine.registerModule("NetworkReachabilityModule", NetworkReachabilityModule.class); // 网络
             WXSDKEngine.registerModule("ImageModule", ImageModule.class);
             WXSDKEngine.registerModule("HttpExtModule", HttpExtModule.class);
             WXSDKEngine.registerModule("RemotePlayerModule", RemotePlayerModule.class);
             WXSDKEngine.registerModule("LocalAudio", LocalAudioPlayerModule.class); // 本地音频
             WXSDKEngine.registerModule("VersionUpdateModule", VersionUpdateModule.class); // 升级提示框
             WXSDKEngine.registerModule("sqlite", WeexSqliteModule.class);
             WXSDKEngine.registerModule("FileModule", FileModule.class);// 文件操作相关
             WXSDKEngine.registerModule("NativeWebSocket", NativeWebSocketModule.class);
             // The name globalEvent is bound to the Weex SDK's own WXGlobalEventModule, not to a
             // class from this app.
             WXSDKEngine.registerModule("globalEvent", WXGlobalEventModule.class);
             WXSDKEngine.registerModule("GeeTestModule", GeeTestModule.class); //极验
             WXSDKEngine.registerModule("CameraModule", CameraModule.class); //  照相机
             WXSDKEngine.registerModule("DeviceModule", DeviceModule.class);//  设备相关操作
             // The registered name IFNotiModule differs from the class name MonitorModule; pages
             // must use the string.
             WXSDKEngine.registerModule("IFNotiModule", MonitorModule.class);
             WXSDKEngine.registerModule("PermissionModule", PermissionModule.class);//  权限相关操作
             WXSDKEngine.registerModule("NotificationModule", NotificationModule.class);//  通知相关操作
             WXSDKEngine.registerModule("BaseModule", BaseModule.class);//  基础操作
             WXSDKEngine.registerModule("PenModule", PenModule.class);//  笔和纸能力相关
             WXSDKEngine.registerModule("ThirdAuthModule", ThirdAuthModule.class);//  第三方授权服务相关
             WXSDKEngine.registerModule("StatusBarModule", StatusBarModule.class);//  状态栏顶部控件相关
             // eeui自定义组件
             WXSDKEngine.registerComponent("encryptionWebview",IflytekWebView.class);
             WXSDKEngine.registerComponent("qrCodeView",QrCodeView.class);
             WXSDKEngine.registerComponent("encryptionImage", EncryptionImageView.class);
             WXSDKEngine.registerComponent("DatePickContainer",PickContainer.class);
             WXSDKEngine.registerComponent("SignatureView", SignatureView.class);
             WXSDKEngine.registerComponent("IWxEdit", IWxEdit.class);
        } catch (WXException e) {
            // The failure is only printed and not rethrown, so init carries on with a partly
            // filled Weex registry.
            e.printStackTrace();
        }
        //自定义-外链
        WebCallBean.addClassData("iflytekHyapp", iflytekHyappWebModule.class);
        WebCallBean.addClassData("AudioModule", WebAudioModule.class);
        WebCallBean.addClassData("BroadcastModule", WebBroadcastModule.class);
        WebCallBean.addClassData("CameraModule", WebCameraModule.class);
        WebCallBean.addClassData("DeviceModule", WebDeviceModule.class);
        WebCallBean.addClassData("HttpExtModule", WebHttpExtModule.class);
        WebCallBean.addClassData("HttpRequestModule", WebHttpRequestModule.class);
        WebCallBean.addClassData("ImageModule", WebImageModule.class);
        WebCallBean.addClassData("LocalStoreModule", WebLocalStoreModule.class);
        WebCallBean.addClassData("NetWorkModule", WebNetWorkModule.class);
        WebCallBean.addClassData("NetworkReachabilityModule", WebNetworkReachabilityModule.class);
        WebCallBean.addClassData("ScreenModule", WebScreenModule.class);
        // This class comes from the imported share SDK package rather than from this app's module
        // packages.
        WebCallBean.addClassData("ShareSDKModule", WebShareSDKModule.class);
        WebCallBean.addClassData("sqlite", WebSqliteModule.class);
        WebCallBean.addClassData("StatusBarModule", WebStatusBarModule.class);
        WebCallBean.addClassData("ThirdAuthModule", WebThirdAuthModule.class);
        WebCallBean.addClassData("VersionUpdateModule", WebVersionUpdateModule.class);
        WebCallBean.addClassData("VideoModule", WebVideoModule.class);
        // 定时同步
        ContextCompat.startForegroundService(context, new Intent(context, AlarmService.class));
    }
}
