/*
 * Follows one collected event through a failed upload into the channel cache, then through a
 * successful upload that empties the cache. The first connectivity broadcast comes while no
 * LocalServer runs, so the record is kept under HISTORY_CACHE_DIR. The second comes with the
 * server up; the cache file goes away once the event, with its header, is among the server's salog
 * messages.
 */
package com.iflytek.collector.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.jaltero.framework.TestPage;

import com.iflytek.collector.common.service.LogService;
import com.iflytek.idata.IFlyCollector;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** An upload that fails is kept in the channel cache and sent again when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class UploadRetryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void failedUploadIsRetried() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestPage page = TestPage.start();
        // The collector's session starts on another thread, so the test waits for a session id.
        TestPage.await(() -> !IFlyCollector.getCurrentSessionId().isEmpty());
        // The "grade" value is checked later on the retried record; an empty "uid" is passed as
        // well.
        Map<String, String> headers = new HashMap<>();
        headers.put("grade", "3");
        headers.put("uid", "");
        IFlyCollector.setHeaderParams(headers);
        IFlyCollector.onEvent("kept_for_retry");
        page.controller.pause().stop();

        Intent service = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> LogService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // Robolectric does not run started services, so LogService is created by hand from the
        // intent found above.
        Robolectric.buildService(LogService.class, service).create();
        // Moves the main looper clock 11 seconds ahead so that work the service delayed gets to
        // run.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        File cache = new File(CacheManager.HISTORY_CACHE_DIR + app.getPackageName() + "/salog/1");
        // No server is running yet, so the upload this triggers fails and leaves the event in
        // cache file 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestPage.await(() -> cache.exists() && CacheManager.readFile(cache).contains("kept_for_retry"));

        LocalServer server = new LocalServer();
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // With the server up, the next connectivity change resends the cached record; the test
            // waits until the file has been removed.
            TestPage.await(() -> !cache.exists());
            assertTrue(server.logCollector.messages("salog").toString().contains("kept_for_retry"));
            assertEquals("3", server.logCollector.messages("salog").stream().filter(m -> m.toString().contains("kept_for_retry"))
                    .findFirst().get().getJSONObject("header").getString("grade"));
        } finally {
            server.stop();
        }
    }
}
