package com.iflytek.idata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import app.jaltero.framework.TestPage;

import com.iflytek.collector.common.CacheManager;
import com.iflytek.collector.common.Collector;

import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The iData SDK as the app starts it: sessions, pages, timed events, errors, free logs, online config. */
@RunWith(RobolectricTestRunner.class)
public class IFlyCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String stored(String file) {
        String content = DataStorage.readFile(app, file);
        return content == null ? "" : content;
    }

    private static JSONObject record(String records, String id) throws Exception {
        JSONArray array = new JSONArray("[" + records.substring(1) + "]");
        for (int i = 0; i < array.length(); i++) {
            if (id.equals(array.getJSONObject(i).optString("idString"))) {
                return array.getJSONObject(i);
            }
        }
        throw new AssertionError(id + " not in " + records);
    }

    @Test
    public void recordsAreStoredAndHandedToUpload() throws Exception {
        LocalServer server = new LocalServer();
        server.logCollector.putConfig("custom", Collections.singletonMap("level", "3"), 100);
        try {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            TestPage.start();
            TestPage.await(() -> !IFlyCollector.getCurrentSessionId().isEmpty());

            IFlyCollector.onPageStart("lesson");
            IFlyCollector.onPageEnd("lesson");
            IFlyCollector.onPageEnd("never_started");
            IFlyCollector.onEventBegin("reading");
            Thread.sleep(30);
            IFlyCollector.onEventEnd("reading");
            IFlyCollector.onEventEnd("never_begun");
            IFlyCollector.onEvent("", 0);
            IFlyCollector.onError("network", "timeout\u0007");
            TestPage.await(() -> stored(DataStorage.getErrorCacheFileName()).contains("\"errorType\":\"network\""));
            String events = stored(DataStorage.getEventCacheFileName());
            assertEquals("page", record(events, "lesson").getString("type"));
            assertTrue(record(events, "reading").getLong("durationLong") >= 30);
            assertTrue(events, !events.contains("never_") && !events.contains("\"idString\":\"\""));
            assertTrue(stored(DataStorage.getErrorCacheFileName()).contains("\"msg\":\"timeout \""));

            IFlyCollector.freeLog(new JSONObject("{\"note\":\"hello\"}"), true);
            File freelog = new File(DataStorage.SHARE_DIR + app.getPackageName() + "/freelog");
            TestPage.await(() -> freelog.isDirectory() && freelog.listFiles().length == 1);
            assertEquals("{\"freelog\":[{\"note\":\"hello\"}]}", CacheManager.readFile(freelog.listFiles()[0]));
            Intent send = shadowOf(app).getBroadcastIntents().stream().filter(i -> Collector.ACTION_SEND.equals(i.getAction())).reduce((a, b) -> b).get();
            assertEquals(app.getPackageName(), send.getStringExtra("pkg_name"));

            AtomicReference<JSONObject> received = new AtomicReference<>();
            IFlyCollector.updateCustomConfig(received::set);
            TestPage.await(() -> received.get() != null);
            assertEquals("3", received.get().getString("level"));
            assertEquals("3", IFlyCollector.getCustomConfig(app, "level"));
        } finally {
            server.stop();
        }
    }
}
