/*
 * Calls the device-related modules (device, permission, notification, status bar, screen and
 * installed-app checks) from Weex and web pages through TestPage, then reads the results from
 * Android shadows or from the answers. Weex answers are read with content(), which takes the last
 * answer's content. Web answers are matched with scripted(), which searches the evaluated
 * eeuiCallback scripts by id and text. Lifecycle and broadcast cases need TestPage.idle() after
 * the event, so that queued callbacks run before the check.
 */
package eeui.android.iflytekHyapp.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.jaltero.framework.TestPage;

import eeui.android.iflytekHyapp.module.permission.NotificationModule;
import eeui.android.iflytekHyapp.module.permission.PermissionModule;
import eeui.android.iflytekHyapp.module.statusbar.StatusBarModule;
import eeui.android.iflytekHyapp.module.thirdauth.ThirdAuthModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device and system modules, Weex and web: device, permissions, notifications, status bar, screen, installed apps. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TestPage page;

    @Before
    public void start() throws Exception {
        page = TestPage.start();
    }

    /**
     * Throws a NullPointerException when no answer with this id has arrived yet, so callers use it
     * only after calls that answer synchronously.
     */
    private String content(String id) {
        return page.last(id).getString("content");
    }

    /**
     * The id is matched as the quoted first argument of eeuiCallback, so an id that is the prefix
     * of another (screen and screen2) does not match the longer one.
     */
    private boolean scripted(String id, String text) {
        return page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"" + id + "\"") && s.contains(text));
    }

    @Test
    public void deviceInformationVibrationAndPageStatus() throws Exception {
        page.weex("DeviceModule", "isPad", "pad");
        assertEquals("false", content("pad"));
        page.weex("DeviceModule", "getDeviceId", "id");
        // Under Robolectric the module answers an empty device id.
        assertEquals("", content("id"));
        page.weex("DeviceModule", "getFullScreenWidth", "width");
        DisplayMetrics metrics = new DisplayMetrics();
        page.activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        // The expected width comes from the real display metrics, so the module must report
        // full-screen width, not the usable window width.
        assertEquals(String.valueOf(metrics.widthPixels), content("width"));
        page.weex("DeviceModule", "getMac", "mac");
        assertEquals("10001", page.last("mac").getString("statusCode"));

        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // A duration of 0 is answered with a 500 ms vibration.
        page.weex("DeviceModule", "vibrate", 0);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        page.weex("DeviceModule", "cancelVibration");
        assertFalse(shadowOf(vibrator).isVibrating());
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        page.weex("DeviceModule", "vibrate", 300);
        assertFalse(shadowOf(vibrator).isVibrating());

        page.web("DeviceModule", "registerStatus", "status");
        // Pausing and resuming the activity through its controller makes the registered listener
        // report each state to the web callback.
        page.controller.pause();
        TestPage.idle();
        assertTrue(scripted("status", "pause"));
        page.controller.resume();
        TestPage.idle();
        assertTrue(scripted("status", "resume"));
    }

    @Test
    public void permissionsAreCheckedAskedAndSettled() throws Exception {
        // hasPermisson returns its result directly as the Weex call's return value instead of
        // through a callback.
        assertEquals(false, page.weex("PermissionModule", "hasPermisson", "CAMERA"));
        page.weex("PermissionModule", "requestPermissions", new String[]{"android.permission.CAMERA"}, "granted");
        page.answerPermissions(true);
        // The test expects 60666 after a grant, 60668 after a denial without a rationale and 60667
        // after a denial when the rationale flag is set.
        assertEquals("60666", content("granted"));
        assertEquals(true, page.weex("PermissionModule", "hasPermisson", "CAMERA"));

        page.weex("PermissionModule", "requestPermissions", new String[]{Manifest.permission.RECORD_AUDIO}, "never");
        page.answerPermissions(false);
        assertEquals("10002", page.last("never").getString("statusCode"));
        assertEquals("60668", content("never"));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        page.weex("PermissionModule", "requestPermissions", new String[]{Manifest.permission.RECORD_AUDIO}, "denied");
        page.answerPermissions(false);
        assertEquals("60667", content("denied"));

        page.weex("NotificationModule", "checkNotificationEnable", "enabled");
        assertEquals("1", content("enabled"));
        page.weex("NotificationModule", "openNotificationSettings", "settings");
        // The settings screen is opened for a result, and the answer is sent only when that result
        // comes back.
        Intent settings = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        shadowOf(page.activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Notifications are disabled before the result returns, and the answer "0" shows the
        // module checks the setting again on return rather than reusing the earlier "1".
        assertEquals("0", content("settings"));
    }

    @Test
    public void statusBarAndScreen() throws Exception {
        page.weex("StatusBarModule", "setStatusBarColor", "#FF0000");
        assertEquals(Color.RED, page.activity.getWindow().getStatusBarColor());
        page.weex("StatusBarModule", "setStatusBarLight", "true");
        View decor = page.activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        page.web("StatusBarModule", "setStatusBarLight", "false");
        // The web call clears the flag the Weex call set, so both paths act on the same decor
        // view.
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        page.web("ScreenModule", "keepScreenOn");
        assertTrue((page.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        page.web("ScreenModule", "registSreenStatusReceiver", "screen");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestPage.idle();
        assertTrue(scripted("screen", "息屏"));
        page.web("ScreenModule", "registSreenStatusReceiver", "screen2");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestPage.idle();
        // After a second registration, one screen-off broadcast produces exactly one callback for
        // the new id.
        assertEquals(1, page.scripts().stream().filter(s -> s.startsWith("javascript:eeuiCallback(\"screen2\"")).count());
    }

    @Test
    public void installedAppsAreFound() throws Exception {
        page.weex("ThirdAuthModule", "checkInstallWx", "wx");
        assertEquals("0", content("wx"));
        // A bare PackageInfo with a matching application package name is enough for the package
        // manager shadow to report the app as installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new android.content.pm.ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        page.weex("ThirdAuthModule", "checkInstallWx", "wx2");
        assertEquals("1", content("wx2"));
        page.web("ThirdAuthModule", "checkApkExist", "com.tencent.mm", "web");
        assertTrue(scripted("web", "已安装APP"));
        // An unknown package answers with the "没有安装APP" text instead of failing.
        page.web("ThirdAuthModule", "checkApkExist", "com.example.none", "none");
        assertTrue(scripted("none", "没有安装APP"));
    }
}
