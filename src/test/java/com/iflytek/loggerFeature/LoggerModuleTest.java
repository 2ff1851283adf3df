/*
 * Logs events through LoggerModule from a Weex page and from web pages, then runs the collector's
 * LogService until it posts them to the local server. Event ids are read back from the server's
 * "salog" messages. The web events of type 1 are checked directly in MobclickAgent's record
 * instead.
 */
package com.iflytek.loggerFeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.collector.common.service.LogService;
import com.umeng.analytics.MobclickAgent;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created inside the test and stopped after it.
     */
    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Events logged from a Weex page and a web page reach the collector server. */
    @Test
    public void loggedEventsAreUploaded() throws Exception {
        server = new LocalServer();
        // Storage permissions are granted before the page starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPage page = TestPage.start();

        page.weex("LoggerModule", "doLog", "lesson_open", "m1", "{\"lesson\":3}", "u1");
        page.web("LoggerModule", "logEvent", 0, "{\"eventId\":\"web_open\",\"moduleId\":\"m2\",\"data\":\"x\"}");
        // Here data is an escaped JSON string, and MobclickAgent records it as the map {a=1}. The
        // next event has no data and is recorded with null.
        page.web("LoggerModule", "logEvent", 1, "{\"eventId\":\"umeng_open\",\"data\":\"{\\\"a\\\":1}\"}");
        page.web("LoggerModule", "logEvent", 1, "{\"eventId\":\"umeng_plain\"}");
        assertEquals("[umeng_open {a=1}, umeng_plain null]", MobclickAgent.getEvents().toString());
        // The activity is paused and stopped before the service is looked up.
        page.controller.pause().stop();

        // Finds the LogService intent that the code under test started. get() fails the test if no
        // such intent was started.
        Intent service = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> LogService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        Robolectric.buildService(LogService.class, service).create();
        // Moves the main looper 11 seconds ahead so the service's delayed work runs.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        // A connectivity change broadcast is the last nudge before the test waits for the upload.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // user_login is not logged by this test, so it has to come from the app's own logging.
        TestPage.await(() -> events().contains("lesson_open") && events().contains("web_open") && events().contains("user_login"));
    }

    /**
     * Gathers the idString of every event, in every body record, of every "salog" message, each
     * followed by a space. Records that have no event array are skipped through the null check.
     */
    private String events() {
        StringBuilder ids = new StringBuilder();
        List<JSONObject> messages = server.logCollector.messages("salog");
        for (JSONObject message : messages) {
            for (Object record : message.getJSONArray("body")) {
                JSONArray events = ((JSONObject) record).getJSONArray("event");
                for (int i = 0; events != null && i < events.size(); i++) {
                    ids.append(events.getJSONObject(i).getString("idString")).append(' ');
                }
            }
        }
        return ids.toString();
    }
}
