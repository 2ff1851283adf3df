/*
 * Drives HydraProxyActivity under Robolectric for permission requests, a round trip to system
 * settings, and the result of an activity it starts. Each test either lets PermissionUtil start
 * the proxy from a page and then builds it from the intent the page recorded, or builds the proxy
 * directly from an action intent. Answers come back to a JSCallback or as local broadcasts, which
 * listen collects into broadcasts. TestPage.idle runs the main looper so that posted work and
 * broadcasts have landed before the assertions.
 */
package app.jaltero.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.extend.utils.PermissionUtil;

import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HydraProxyActivityTest {

    /**
     * Every intent delivered to a receiver from listen, in arrival order; each test gets a new
     * list because JUnit makes a new instance per test.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    /**
     * Registers on the application's LocalBroadcastManager for one action; the receiver is never
     * unregistered here.
     */
    private void listen(String action) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(action));
    }

    /**
     * Robolectric does not launch started activities, so the intent the activity's shadow recorded
     * is taken off its queue and used to build the proxy and run it through setup.
     */
    private static ActivityController<HydraProxyActivity> proxyStartedBy(Activity activity) {
        return Robolectric.buildActivity(HydraProxyActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    /** PermissionUtil asks through the proxy; each system answer comes back as its content code. */
    @Test
    public void permissionAnswersReachTheCallback() {
        TestPage page = TestPage.start();
        List<Object> answers = new ArrayList<>();
        // Keeps only the "content" field of each map the proxy answers with; invokeAndKeepAlive
        // does nothing, so only one-shot answers are counted.
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                answers.add(((Map<?, ?>) data).get("content"));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
            }
        };
        PermissionUtil util = new PermissionUtil();
        String[] camera = {Manifest.permission.CAMERA};
        // Three rounds with one system answer each: denied, denied again, then granted.
        int[][] results = {{PackageManager.PERMISSION_DENIED}, {PackageManager.PERMISSION_DENIED}, {PackageManager.PERMISSION_GRANTED}};
        for (int i = 0; i < results.length; i++) {
            // Only round i == 1 has the package manager report that a rationale should be shown,
            // so the rounds cover denied without rationale, denied with rationale, and granted.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, i == 1);
            // Each round starts a new proxy, which must report itself running until it gets its
            // answer.
            util.requestPermissions(camera, page.activity, callback);
            ActivityController<HydraProxyActivity> proxy = proxyStartedBy(page.activity);
            assertTrue(HydraProxyActivity.isRunning());
            ShadowActivity.PermissionsRequest request = shadowOf(proxy.get()).getLastRequestedPermission();
            assertArrayEquals(camera, request.requestedPermissions);
            // No dialog is shown, so the answer is fed by hand with the request code and
            // permissions that the proxy itself asked with.
            proxy.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results[i]);
            TestPage.idle();
            // After the answer the proxy finishes and clears its running flag, which lets the next
            // round start a fresh one.
            assertTrue(proxy.get().isFinishing());
            assertFalse(HydraProxyActivity.isRunning());
        }
        // Exactly one answer per round, in round order, each a different content code.
        assertEquals("[60668, 60667, 60666]", answers.toString());
        // Checked after all rounds; the grant in round three went only to the proxy, not to the
        // application's shadow.
        assertTrue(util.requestCameraPermissionIfNeed(page.activity));
    }

    /**
     * A proxy built with ACTION_PERMISSION_FAKE opens this app's details screen in system settings
     * and announces nothing until it is resumed again.
     */
    @Test
    public void settingsRoundTripIsAnnouncedOnReturn() {
        listen(HydraProxyActivity.ACTION_PERMISSION_FAKE);
        Intent intent = new Intent(HydraProxyActivity.ACTION_PERMISSION_FAKE);
        ActivityController<HydraProxyActivity> proxy = Robolectric.buildActivity(HydraProxyActivity.class, intent).setup();
        Intent settings = shadowOf(proxy.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI is "package:" followed by the application's package name.
        assertEquals("package:app.jaltero.framework", settings.getDataString());
        // Nothing is broadcast while the user is still in settings.
        assertTrue(broadcasts.isEmpty());

        // Pausing and resuming stands for the return from settings; this resume, not the one in
        // setup, sends exactly one broadcast and finishes the proxy.
        proxy.pause().resume();
        TestPage.idle();
        assertEquals(1, broadcasts.size());
        assertTrue(proxy.get().isFinishing());
    }

    /**
     * A proxy built with ACTION_ACTIVITY_RESULT starts the wrapped EXTRA_INTENT for a result and
     * broadcasts the answer under the same action.
     */
    @Test
    public void activityResultIsHandedBack() {
        listen(HydraProxyActivity.ACTION_ACTIVITY_RESULT);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Intent intent = new Intent(HydraProxyActivity.ACTION_ACTIVITY_RESULT)
                .putExtra(HydraProxyActivity.EXTRA_INTENT, pick).putExtra(HydraProxyActivity.EXTRA_REQUEST_CODE, 12);
        ActivityController<HydraProxyActivity> proxy = Robolectric.buildActivity(HydraProxyActivity.class, intent).setup();
        ShadowActivity.IntentForResult started = shadowOf(proxy.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());

        // Delivers the result to the proxy as if the picker had returned a data intent with a
        // "path" extra.
        shadowOf(proxy.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/a.png"));
        TestPage.idle();
        // The broadcast carries the request code 12 from the start intent, the result code, and
        // the returned data intent as EXTRA_INTENT.
        Intent answer = broadcasts.get(0);
        assertEquals(12, answer.getIntExtra(HydraProxyActivity.EXTRA_REQUEST_CODE, 0));
        assertEquals(Activity.RESULT_OK, answer.getIntExtra(HydraProxyActivity.EXTRA_RESULT_CODE, 0));
        assertEquals("/a.png", ((Intent) answer.getParcelableExtra(HydraProxyActivity.EXTRA_INTENT)).getStringExtra("path"));
    }
}
