/*
 * Checks that records the local server's gateway holds for source 13 land in tb_message, both from
 * the page's syncData and from AlarmService. A record with a later modifyTime must replace the
 * text of the existing row, keep its locally set status and leave new ids added. The alarm test
 * follows a chain: building SyncPage has already started AlarmService, and the service syncs and
 * schedules an ELAPSED_REALTIME_WAKEUP alarm whose PendingIntent targets AlarmReceive.
 * AlarmReceive then starts the service again.
 */
package eeui.android.iflytekHyapp.module.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.jaltero.framework.TestPage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import eeui.android.iflytekHyapp.module.net.AlarmReceive;
import eeui.android.iflytekHyapp.module.net.AlarmService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Records the server holds arrive in their tables, by the page's syncData and by the hourly service the app starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncPullTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SyncPage sync;

    @After
    public void stop() {
        sync.server.stop();
    }

    private static JSONArray message(String id, String title, String modified) {
        // One-record array. The description holds an apostrophe, which must survive being written
        // to the table.
        return JSON.parseArray("[{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"description\":\"it's new\","
                + "\"createTime\":\"2026-01-01 08:00:00\",\"modifyTime\":\"" + modified + "\"}]");
    }

    @Test
    public void recordsArriveAndAreUpdated() throws Exception {
        sync = new SyncPage();
        sync.server.gateway.putSourceData(13, message("m1", "Hello", "2026-01-01 08:00:00"));
        sync.sync();
        TestPage.await(() -> sync.select("select * from tb_message").size() == 1);
        // A local status is set so the next pull can show that it is kept.
        sync.sql("update tb_message set status = 1 where id = 'm1'");

        JSONArray changed = message("m1", "Hello again", "2026-01-02 08:00:00");
        // m1 comes back changed alongside the new m2, so a single pull must both update and
        // insert.
        changed.addAll(message("m2", "Second", "2026-01-02 09:00:00"));
        sync.server.gateway.putSourceData(13, changed);
        sync.sync();
        TestPage.await(() -> sync.select("select * from tb_message").size() == 2);
        JSONArray m1 = sync.select("select title, description, status from tb_message where id = 'm1'");
        assertEquals("Hello again", m1.getJSONObject(0).getString("title"));
        assertEquals("it's new", m1.getJSONObject(0).getString("description"));
        assertEquals("1", m1.getJSONObject(0).getString("status"));
    }

    @Test
    public void alarmServiceSyncsAndComesBackHourly() throws Exception {
        sync = new SyncPage();
        sync.server.gateway.putSourceData(13, message("m3", "By the hour", "2026-01-03 08:00:00"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built from the recorded
        // intent and given start id 1.
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        TestPage.await(() -> sync.select("select * from tb_message where id = 'm3'").size() == 1);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceive.class.getName(), fired.getComponent().getClassName());
        // onReceive is called directly with the saved intent, standing in for the alarm firing.
        new AlarmReceive().onReceive(app, fired);
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first alarm is cancelled, so any scheduled alarm found afterwards can only come from
        // the second run.
        alarms.cancel(alarm.operation);
        // With no active network, the service must still schedule its next alarm.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 2);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
