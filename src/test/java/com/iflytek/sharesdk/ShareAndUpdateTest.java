/*
 * Exercises the share and version-update modules from web and Weex pages against a local server.
 * Web answers are read from the page's eeuiCallback scripts, and Weex answers through page.last.
 * Each test gets a fresh server and page. The share SDK's HTTP client is pointed at the server
 * before the page starts.
 */
package com.iflytek.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.wxapi.WXEntryActivity;

import com.alibaba.fastjson.JSON;
import com.iflytek.sharesdk.utils.OkHttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import eeui.android.iflytekHyapp.module.update.VersionUpdateModule;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.stream.Collectors;

/** The web share SDK (WeChat and QQ) and the version update, Weex and web, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndUpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private TestPage page;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // Routes the share SDK's OkHttp requests to the local server. This has to be set before
        // the page starts.
        OkHttpUtils.setOkHttpClient(server.routingClient());
        page = TestPage.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** What the web page got for a callback id, oldest first. */
    private List<String> answers(String id) {
        // Keeps the scripts that begin with the eeuiCallback call for this id, in the order the
        // page received them.
        return page.scripts().stream().filter(s -> s.startsWith("javascript:eeuiCallback(\"" + id + "\"")).collect(Collectors.toList());
    }

    private String answer(String id) throws Exception {
        // Waits for at least one answer, then returns the oldest.
        TestPage.await(() -> !answers(id).isEmpty());
        return answers(id).get(0);
    }

    @Test
    public void withoutWechatOrQqEachIsAnswered() throws Exception {
        // Robolectric's package manager has no WeChat package yet, so the answer carries the
        // not-installed message.
        page.web("ShareSDKModule", "isInstallWeixin", "installed");
        assertTrue(answer("installed").contains("没有安装微信"));
        // A share with platform 2 and contentType 1 is expected to be answered with 10002.
        page.web("ShareSDKModule", "share", "{\"platform\":2,\"contentType\":1,\"title\":\"t\",\"content\":\"c\"}", "qq");
        assertTrue(answer("qq").contains("10002"));
        // contentType 4 with a filePath is answered with the message that file sharing is not
        // supported.
        page.web("ShareSDKModule", "share", "{\"platform\":3,\"contentType\":4,\"filePath\":\"/a.pdf\"}", "qzone");
        assertTrue(answer("qzone").contains("不支持文件分享"));
        page.web("ShareSDKModule", "thirdpartyLogin", 2, "login");
        assertTrue(answer("login").contains("登录失败"));
    }

    @Test
    public void wechatShareAndLoginAnswerThroughItsCallbackScreen() throws Exception {
        // Registers a minimal package named com.tencent.mm so the install check finds WeChat.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        page.web("ShareSDKModule", "isInstallWeixin", "installed");
        assertTrue(answer("installed").contains("已安装微信"));

        page.web("ShareSDKModule", "wxTextShare", "hello", 0, "share");
        // The callback activity is built directly, not started by an intent. The answer still
        // reaches the "share" id only after onResp is handed an ERR_OK response.
        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        callback.onResp(shared);
        assertTrue(answer("share").contains("wechat_share_success"));

        page.web("ShareSDKModule", "thirdpartyLogin", 1, "login");
        // This login response carries a code but leaves errCode at its default. The expected
        // answer is 10002.
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "code-1";
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(login);
        assertTrue(answer("login").contains("10002"));
    }

    @Test
    public void updateCheckAnswersWhatEachEnvironmentHolds() throws Exception {
        // The release environment has a default entry and one for channel c2, and the test
        // environment has a single entry.
        server.releases.add("release", "", "2.0.0", "http://apps/2.0.0.apk");
        server.releases.add("release", "c2", "2.1.0", "http://apps/2.1.0.apk");
        server.releases.add("test", "", "3.0.0", "http://apps/3.0.0.apk");
        // The web check with empty url and params is expected to be answered with the test
        // environment's 3.0.0.
        page.web("VersionUpdateModule", "checkVersionUpdate", "", "", "web");
        assertTrue(answer("web").contains("3.0.0"));
        page.weex("VersionUpdateModule", "checkUpdate", "release");
        TestPage.await(() -> page.last("release") != null);
        // The version sits two JSON levels deep: content holds message, and message is itself a
        // JSON string.
        String message = JSON.parseObject(page.last("release").getString("content")).getString("message");
        assertEquals("2.1.0", JSON.parseObject(message).getString("versionName"));

        // Passes an explicit server URL and a params JSON with an empty channel at version 1.0.
        page.weex("VersionUpdateModule", "checkVersionUpdate", server.url("/appRelease/test"), "{\"channelNo\":\"\",\"version\":\"1.0\"}", "test", "test");
        TestPage.await(() -> page.last("test") != null);
        assertTrue(page.last("test").getString("content").contains("3.0.0"));

        // Channel c2 is already at 2.1.0, its release entry, and the message is expected to be the
        // empty object "{}".
        page.weex("VersionUpdateModule", "checkVersionUpdate", "", "{\"channelNo\":\"c2\",\"version\":\"2.1.0\"}", "none");
        TestPage.await(() -> page.last("none") != null);
        assertEquals("{}", JSON.parseObject(page.last("none").getString("content")).getString("message"));

        page.web("VersionUpdateModule", "getLocalAppVersion", "version");
        assertTrue(answer("version").contains("1.0"));
    }

    @Test
    public void apkDownloadsWithProgressThenIsInstalled() throws Exception {
        // Serves 64 KiB in chunks 150 ms apart, so the download takes long enough to report
        // progress.
        server.files.put("/apps/app.apk", new byte[64 * 1024]);
        server.files.setChunkDelay(150);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off, confirming the download is expected to open the app notification
        // settings first.
        shadowOf(notifications).setNotificationsEnabled(false);
        page.web("VersionUpdateModule", "downloadApk", server.url("/qm-nllp-svc/apps/app.apk"), "web");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPage.idle();
        Intent settings = shadowOf(page.activity).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        shadowOf(notifications).setNotificationsEnabled(true);
        // Comes back from settings with notifications now on. The result code is RESULT_CANCELED,
        // and the flow still goes on.
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // The answer with 10004 comes before notification 2 is checked. The answer with 10001
        // comes before the install intent with the APK MIME type is checked.
        TestPage.await(() -> answers("web").stream().anyMatch(s -> s.contains("10004")));
        assertTrue(shadowOf(notifications).getNotification(2) != null);
        TestPage.await(() -> answers("web").stream().anyMatch(s -> s.contains("10001")));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Second download from Weex with notifications already on, so no dialog is clicked. The
        // view intent is expected once status 10001 arrives.
        page.weex("VersionUpdateModule", "downloadApk", server.url("/qm-nllp-svc/apps/app.apk"), "weex");
        TestPage.await(() -> page.last("weex") != null && "10001".equals(page.last("weex").getString("statusCode")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }
}
