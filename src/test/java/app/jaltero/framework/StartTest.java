/*
 * Checks what starting the application leaves behind. The framework's and plugins' modules and
 * components must be registered with the Weex engine and the web bridge, and an opened page must
 * join and then leave eeui's activity list. Robolectric creates the application before each test
 * body runs, so every lookup here only reads registrations made at start.
 */
package app.jaltero.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.jaltero.framework.extend.bean.WebCallBean;
import app.jaltero.framework.extend.module.eeui;
import app.jaltero.framework.extend.utils.RestartUtils;
import app.jaltero.framework.ui.component.textview.TextViewWeex;
import app.jaltero.framework.ui.module.ErrorModule;
import app.jaltero.framework.ui.module.LogcatViewModule;
import app.jaltero.framework.ui.module.WebviewModule;

import com.iflytek.loggerFeature.module.LoggerModule;
import com.iflytek.loggerFeature.module.WebLoggerModule;
import com.taobao.weex.WXSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartRegistersTheFrameworkAndOpensAPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FrameworkApplication);
        // Weex names resolve through WXSDKEngine, and web-bridge names through WebCallBean.
        assertEquals(ErrorModule.class, WXSDKEngine.getModuleClass("ErrorModule"));
        assertEquals(TextViewWeex.class, WXSDKEngine.getComponentClass("TextViewWeex"));
        assertEquals(WebviewModule.class, WebCallBean.getClassData("WebviewModule"));
        assertEquals(LogcatViewModule.class, WXSDKEngine.getModuleClass("LogcatViewModule"));
        // the @ModuleEntry classes of R.array.module_entries ran
        assertEquals(LoggerModule.class, WXSDKEngine.getModuleClass("LoggerModule"));
        // The same name maps to one class for Weex and another for the web bridge, so the two
        // registries are kept apart.
        assertEquals(WebLoggerModule.class, WebCallBean.getClassData("LoggerModule"));

        // Opening a page leaves the restart status normal and puts the page's activity last in
        // eeui's list; destroying the activity removes it.
        TestPage page = TestPage.start();
        assertEquals(RestartUtils.STATUS_NORMAL, RestartUtils.getInstance().getAppStatus());
        assertEquals(page.activity, eeui.getActivityList().getLast());
        page.controller.destroy();
        assertFalse(eeui.getActivityList().contains(page.activity));
    }

    /**
     * Each name is checked on its own, with the name as the assertion message, so a failure tells
     * which name did not resolve.
     */
    @Test
    public void everyNameThePluginRegistersResolves() {
        for (String module : ("iflytekHyapp HttpRequestModule ShareDB LocalStoreModule AudioModule EncryptAudioModule NetworkReachabilityModule "
                + "ImageModule HttpExtModule RemotePlayerModule LocalAudio VersionUpdateModule sqlite FileModule NativeWebSocket globalEvent "
                + "GeeTestModule CameraModule DeviceModule IFNotiModule PermissionModule NotificationModule BaseModule PenModule ThirdAuthModule "
                + "StatusBarModule").split(" ")) {
            assertNotNull(module, WXSDKEngine.getModuleClass(module));
        }
        // Components are looked up in the engine's component registry, not its module registry.
        for (String component : "encryptionWebview qrCodeView encryptionImage DatePickContainer SignatureView IWxEdit".split(" ")) {
            assertNotNull(component, WXSDKEngine.getComponentClass(component));
        }
        // Names callable from web pages, some shared with Weex modules above, looked up in
        // WebCallBean.
        for (String web : ("iflytekHyapp AudioModule BroadcastModule CameraModule DeviceModule HttpExtModule HttpRequestModule ImageModule "
                + "LocalStoreModule NetWorkModule NetworkReachabilityModule ScreenModule ShareSDKModule sqlite StatusBarModule ThirdAuthModule "
                + "VersionUpdateModule VideoModule").split(" ")) {
            assertNotNull(web, WebCallBean.getClassData(web));
        }
    }
}
