/*
 * Calls the network and messaging modules through both the Weex and the web bridge of a TestPage
 * and checks what each answers. Weex answers are read with result, which parses the last
 * callback's content. Web answers exist only as javascript:eeuiCallback scripts the page ran,
 * which script picks by id, the last one winning. network sets Robolectric's active network before
 * each call. start registers MessageProvider under its authority before the page starts.
 */
package eeui.android.iflytekHyapp.module.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.qiming.edu.message.MessageProvider;

import eeui.android.iflytekHyapp.module.nativewebsocket.MessageSharedDBManager;
import eeui.android.iflytekHyapp.module.utils.WeexSharePreferenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Network state (Weex and both web forms), the NativeWebSocket relay and the web pages' broadcast. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private TestPage page;

    @Before
    public void start() throws Exception {
        Robolectric.setupContentProvider(MessageProvider.class, "com.iflytek.qiming.edu.message");
        page = TestPage.start();
    }

    private String result(String id) {
        // Content is itself a JSON string and is parsed a second time to reach result; an id with
        // no callback makes last return null and this throws.
        return JSON.parseObject(page.last(id).getString("content")).getString("result");
    }

    private String script(String id) {
        // An empty string when no script matches, so the contains checks fail instead of throwing.
        return page.scripts().stream().filter(s -> s.startsWith("javascript:eeuiCallback(\"" + id + "\"")).reduce((a, b) -> b).orElse("");
    }

    private void network(int type, int subtype, boolean connected) {
        // With connected false the active network is null rather than a disconnected one, and type
        // and subtype are ignored.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void networkStatesInEachForm() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        page.weex("NetworkReachabilityModule", "getNetworkStatus", "wifi");
        assertEquals("1", result("wifi"));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        page.web("NetworkReachabilityModule", "getNetworkStatus", "lte");
        // The web form's JSON sits inside a script string, so its quotes appear escaped.
        assertTrue(script("lte").contains("\\\"result\\\":\\\"2\\\""));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR, true);
        page.weex("NetworkReachabilityModule", "getNetworkStatus", "nr");
        assertEquals("4", result("nr"));
        // With no active network, isNetworkConnected answers false in both forms, including the
        // web-only NetWorkModule name.
        network(0, 0, false);
        page.weex("NetworkReachabilityModule", "getNetworkStatus", "none");
        assertEquals("3", result("none"));
        page.weex("NetworkReachabilityModule", "isNetworkConnected", "connected");
        assertEquals("false", result("connected"));
        page.web("NetWorkModule", "isNetworkConnected", "cbb");
        assertTrue(script("cbb").contains("false"));

        // Wi-Fi alone is not enough for isOnline: it answers false until the active network has
        // the VALIDATED capability.
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        page.weex("NetworkReachabilityModule", "isOnline", "portal");
        assertEquals("false", result("portal"));
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        page.web("NetWorkModule", "isOnline", "online");
        assertTrue(script("online").contains("true"));

        // The first argument must be stored under NO_NET_STR; the empty second one leaves
        // RETRY_STR reading as empty.
        page.web("NetworkReachabilityModule", "setNoNetStr", "无网络", "", "加载失败");
        WeexSharePreferenHelper preferences = new WeexSharePreferenHelper(app);
        assertEquals("无网络", preferences.getSharedPreference(NetworkReachabilityModule.NO_NET_STR, ""));
        assertEquals("", preferences.getSharedPreference(NetworkReachabilityModule.RETRY_STR, ""));
    }

    @Test
    public void nativeWebSocketSendsAndHearsEachMessageOnce() throws Exception {
        // MessageSharedDBManager is the other side of the relay: a sent message must appear under
        // its sendMessage key as cmdName and msgBody.
        MessageSharedDBManager agent = new MessageSharedDBManager();
        page.weex("NativeWebSocket", "sendMessage", "join", "{\"room\":7}");
        JSONObject sent = JSON.parseObject(agent.getValue("sendMessage", app));
        assertEquals("join", sent.getString("cmdName"));
        assertEquals("{\"room\":7}", sent.getString("msgBody"));

        page.weex("NativeWebSocket", "setMessageListener", "heard");
        // Fed with an empty use_time. Once the listener hears it, the module must fill use_time,
        // after which readMessage answers nothing and the message has been heard only once.
        agent.setValue("onMessage", "{\"message\":\"hello\",\"use_time\":\"\"}", app);
        TestPage.await(() -> page.last("heard") != null);
        assertEquals("hello", page.last("heard").getString("content"));
        TestPage.await(() -> !JSON.parseObject(agent.getValue("onMessage", app)).getString("use_time").isEmpty());
        page.weex("NativeWebSocket", "readMessage", "read");
        assertEquals(null, page.last("read"));
        assertEquals(1, page.callbacks.stream().filter(c -> c.startsWith("heard=")).count());

        page.weex("NativeWebSocket", "removeMessageListener");
        // With the listener removed, the new message is not pushed. The wait and idle give the
        // module time to see the value, and readMessage then returns it.
        agent.setValue("onMessage", "{\"message\":\"later\",\"use_time\":\"\"}", app);
        Thread.sleep(1200);
        TestPage.idle();
        page.weex("NativeWebSocket", "readMessage", "read");
        assertEquals("later", page.last("read").getString("content"));
    }

    @Test
    public void broadcastReachesEachRegisteredPage() throws Exception {
        // Both registered ids receive the one posted message, so a second registration adds to the
        // first instead of replacing it.
        page.web("BroadcastModule", "registBroadcast", "first");
        page.web("BroadcastModule", "registBroadcast", "second");
        page.web("BroadcastModule", "postMessage", "refresh");
        assertTrue(script("first").contains("refresh"));
        assertTrue(script("second").contains("refresh"));
    }
}
