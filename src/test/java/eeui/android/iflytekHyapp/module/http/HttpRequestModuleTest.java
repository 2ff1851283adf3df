/*
 * Tests the HTTP module against a LocalServer that imitates the gateway, both through Weex answers
 * (page.callbacks entries of the form id=json) and web answers (eeuiCallback scripts parsed by
 * webAnswer). start() seeds two records of type 13 with different modify times, so a request with
 * maxModifyTime can be seen to filter them. request() builds the JSON description a web page
 * sends, with the body as its only parameter. Each test stops the server afterwards; one test
 * bypasses the module and calls the gateway client directly to check signing.
 */
package eeui.android.iflytekHyapp.module.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.fsp.shield.android.sdk.enums.Method;
import com.iflytek.fsp.shield.android.sdk.http.ApiCallback;
import com.iflytek.fsp.shield.android.sdk.http.ApiProgress;
import com.iflytek.fsp.shield.android.sdk.http.ApiResponse;

import eeui.android.iflytekHyapp.module.web.prewebmodule.network.ShieldAsyncApp_qiming_jkpt_tss_service;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Gateway requests (signed, encrypted) and plain requests, from Weex and web pages. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestModuleTest {

    /**
     * Gateway path of the seeded source data; the records are stored under type 13, which each
     * request body asks for.
     */
    private static final String SOURCE = "/prod/child/source/getDataByType";
    private LocalServer server;
    private TestPage page;

    @Before
    public void start() throws Exception {
        server = new LocalServer();
        // m1 has the earlier modifyTime and m2 the later one, so a cutoff between them leaves only
        // m2.
        server.gateway.putSourceData(13, JSON.parseArray("[{\"id\":\"m1\",\"modifyTime\":\"2026-01-01\"},{\"id\":\"m2\",\"modifyTime\":\"2026-03-01\"}]"));
        page = TestPage.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JSONObject webAnswer(String id) throws Exception {
        TestPage.await(() -> page.scripts().stream().anyMatch(s -> s.startsWith("javascript:eeuiCallback(\"" + id + "\"")));
        String script = page.scripts().stream().filter(s -> s.startsWith("javascript:eeuiCallback(\"" + id + "\"")).findFirst().get();
        // The JSON answer sits between the first comma and the last two characters. For example,
        // javascript:eeuiCallback("x",{"a":1}); yields {"a":1}. An id containing a comma would
        // break this split.
        return JSON.parseObject(script.substring(script.indexOf(',') + 1, script.length() - 2));
    }

    /**
     * The params field is a JSON string holding a one-element array, not a nested array. isEncrypt
     * chooses between the plain and the encrypted gateway path.
     */
    private static String request(String path, boolean encrypt, String body) {
        JSONObject param = new JSONObject();
        param.put("name", "body");
        param.put("value", body);
        param.put("position", "BODY");
        param.put("isRequired", true);
        JSONObject request = new JSONObject();
        request.put("scheme", "HTTP");
        request.put("method", "POST");
        request.put("path", path);
        request.put("groupId", "child");
        request.put("isEncrypt", encrypt);
        request.put("params", new JSONArray().fluentAdd(param).toJSONString());
        return request.toJSONString();
    }

    @Test
    public void gatewayByPathFromWeex() throws Exception {
        page.weex("HttpRequestModule", "startRequest", SOURCE, "{\"params\":{\"type\":13,\"maxModifyTime\":\"2026-02-01\"}}", "cb");
        TestPage.await(() -> !page.callbacks.isEmpty());
        // Weex answers arrive as the callback id, an equals sign and the JSON answer.
        JSONObject answer = JSON.parseObject(page.callbacks.get(0).substring("cb=".length()));
        assertEquals("10001", answer.getString("statusCode"));
        JSONObject body = JSON.parseObject(answer.getString("content"));
        assertEquals("0", body.getString("code"));
        // Only m2 is later than the requested maxModifyTime, so one record comes back.
        assertEquals(1, body.getJSONArray("returnValue").size());
        assertEquals("m2", body.getJSONArray("returnValue").getJSONObject(0).getString("id"));
    }

    @Test
    public void signedAndEncryptedRequestsFromTheWeb() throws Exception {
        page.web("HttpRequestModule", "startRequest", request(SOURCE, false, "{\"params\":{\"type\":13}}"), "plain");
        page.web("HttpRequestModule", "startRequest", request(SOURCE, true, "{\"params\":{\"type\":13,\"maxModifyTime\":\"2026-02-01\"}}"), "encrypted");
        page.web("HttpRequestModule", "startRequest", request("/prod/child/nothing", false, "{}"), "missing");
        // All four requests are started before any answer is awaited, so they can run at the same
        // time and each answer is found by its id.
        page.web("HttpRequestModule", "startRequest", "", "empty");

        // Without maxModifyTime both seeded records are returned. The data field is itself a JSON
        // string inside content.
        assertEquals(2, JSON.parseObject(webAnswer("plain").getJSONObject("content").getString("data")).getJSONArray("returnValue").size());
        JSONObject encrypted = webAnswer("encrypted");
        assertEquals("10001", encrypted.getString("statusCode"));
        assertEquals("m2", JSON.parseObject(encrypted.getJSONObject("content").getString("data")).getJSONArray("returnValue").getJSONObject(0).getString("id"));
        JSONObject missing = webAnswer("missing");
        assertEquals("10002", missing.getString("statusCode"));
        // An unknown gateway path fails, and the server's code "-1" is passed through inside data.
        assertEquals("-1", JSON.parseObject(missing.getJSONObject("content").getString("data")).getString("code"));
        assertEquals("10002", webAnswer("empty").getString("statusCode"));
    }

    @Test
    public void wrongSecretIsRefused() throws Exception {
        ShieldAsyncApp_qiming_jkpt_tss_service app = new ShieldAsyncApp_qiming_jkpt_tss_service(RuntimeEnvironment.getApplication());
        // Changing the secret makes the request signature fail to match what the local gateway
        // expects.
        app.setAppSecret("not-the-secret");
        AtomicReference<ApiResponse> failed = new AtomicReference<>();
        // Only onFailed records anything; the test waits for it and expects HTTP 401.
        app.apiRequest(app, "HTTP", Method.POST, SOURCE, 0, "child", null, 6000, new ApiCallback<Object>() {
            public void onDownloadProgress(ApiProgress progress) {
            }

            public void onHttpDone() {
            }

            public void onSuccess(ApiResponse response, Object result) {
            }

            public void onFailed(ApiResponse response) {
                failed.set(response);
            }

            public void onException(Exception e) {
            }
        });
        TestPage.await(() -> failed.get() != null);
        assertEquals(401, failed.get().getStatusCode());
    }

    @Test
    public void timeoutAndPlainRequests() throws Exception {
        // A 7-second server delay makes the web request fail; the failure's inner data carries
        // statusCode 10012.
        server.gateway.setDelay(7000);
        page.web("HttpRequestModule", "startRequest", request(SOURCE, false, "{\"params\":{\"type\":13}}"), "slow");
        JSONObject slow = webAnswer("slow");
        assertEquals("10002", slow.getString("statusCode"));
        assertEquals(10012, slow.getJSONObject("content").getJSONObject("data").getIntValue("statusCode"));

        page.weex("HttpRequestModule", "appNetworkRequest", "{\"url\":\"" + server.url("/logconfig?type=none") + "\",\"type\":\"post\",\"data\":{}}", "plain");
        // The earlier web request answered through scripts, so this is the first entry in
        // page.callbacks.
        TestPage.await(() -> page.callbacks.size() == 1);
        JSONObject plain = JSON.parseObject(page.callbacks.get(0).substring("plain=".length()));
        assertEquals("10001", plain.getString("statusCode"));
        assertEquals("0", JSON.parseObject(JSON.parseObject(plain.getString("content")).getString("data")).getString("status"));

        // Input that is not JSON is answered with 10002 by both the Weex and the web entry points
        // rather than throwing.
        page.weex("HttpRequestModule", "appNetworkRequest", "not json", "bad");
        TestPage.await(() -> page.callbacks.size() == 2);
        assertTrue(page.callbacks.get(1).startsWith("bad=") && page.callbacks.get(1).contains("10002"));
        page.web("HttpRequestModule", "startRequest", "not json", "badWeb");
        assertEquals("10002", webAnswer("badWeb").getString("statusCode"));
    }
}
