package app.jaltero.framework;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import app.jaltero.framework.activity.HydraProxyActivity;
import app.jaltero.framework.activity.PageActivity;
import app.jaltero.framework.extend.view.ExtendWebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The page's side of the app, as a script would be: the app is started from its launcher, and
 * calls go to Weex modules by registered name or to web modules through the web view's bridge.
 */
public class TestPage implements WXSDKInstance.Page {
    public final ActivityController<PageActivity> controller;
    public final PageActivity activity;
    public final ExtendWebView webView;
    /** Weex callbacks: "id=payload" in JSON. Events: "ref:type=params". */
    public final List<String> callbacks = new CopyOnWriteArrayList<>();
    public final List<String> events = new CopyOnWriteArrayList<>();

    private TestPage(ActivityController<PageActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        // The web view must be the first child of the content view, or this cast fails.
        this.webView = (ExtendWebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // This routes the instance's callbacks and events into the lists above.
        activity.getmWXSDKInstance().setPage(this);
    }

    /** Launches WelcomeActivity as the platform does and follows it to the first page. */
    public static TestPage start() {
        // The application's shadow sees activity starts made from any context, including
        // WelcomeActivity's start of the first page.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().pause();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TestPage page = new TestPage(Robolectric.buildActivity(PageActivity.class, next).setup());
        // The welcome screen is torn down only after the page is up, in the order the platform
        // would do it.
        welcome.stop().destroy();
        return page;
    }

    public Object weex(String module, String method, Object... args) throws Exception {
        // fastjson turns an Object[] into a JSONArray. No arguments give an empty array, never
        // null.
        Object result = activity.getmWXSDKInstance().callModuleMethod(module, method, (JSONArray) JSON.toJSON(args));
        // Idling runs the work the call posted before the caller checks anything.
        idle();
        return result;
    }

    public String web(String module, String method, Object... args) {
        String result = webView.call(module, method, JSON.toJSONString(args));
        idle();
        return result;
    }

    /** The user answers the dialog that HydraProxyActivity, started by the page, shows: all granted or all denied. */
    public void answerPermissions(boolean grant) {
        ActivityController<HydraProxyActivity> proxy = Robolectric.buildActivity(HydraProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(proxy.get()).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED. The grant branch therefore
        // leaves it as it is and grants the permissions to the app as well, so later checks agree.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
        }
        proxy.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The last payload of a Weex callback, or null. */
    public com.alibaba.fastjson.JSONObject last(String id) {
        // The search runs from the end, so a repeated callback yields its latest payload.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            // The "=" is part of the match, so id "1" does not match "12=...".
            if (callbacks.get(i).startsWith(id + "=")) {
                return JSON.parseObject(callbacks.get(i).substring(id.length() + 1));
            }
        }
        return null;
    }

    /** Scripts the web view ran in the page, in order. */
    public List<String> scripts() {
        idle();
        // A copy is returned, so the caller's list does not change as more scripts run.
        return new ArrayList<>(((RecordingWebView) Shadow.extract(webView)).scripts);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the main looper, its clock keeping pace, until the condition holds: for work on other
     * threads. Fails after 20 s.
     */
    public static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each wait. The wait is 20 ms of real time, for a limit
        // of 20 s.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The looper clock moves the same 20 ms, so delayed posts fall due along with the
            // real-time wait.
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void onCallback(String callbackId, Object data, boolean keepAlive) {
        // keepAlive is not recorded; only the id and its JSON payload are.
        callbacks.add(callbackId + "=" + JSON.toJSONString(data));
    }

    @Override
    public void onEvent(String ref, String type, Map<String, Object> params, Map<String, Object> domChanges) {
        events.add(ref + ":" + type + "=" + JSON.toJSONString(params));
    }
}
