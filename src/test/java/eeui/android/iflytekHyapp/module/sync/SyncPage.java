package eeui.android.iflytekHyapp.module.sync;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.extend.module.eeuiCommon;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;

import localserver.LocalServer;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A signed-in page of a school whose servers are the local server: the download hosts the sync
 * names are routed to it, as a run's OkHttp setting does.
 */
class SyncPage {
    final LocalServer server;
    final TestPage page;

    /**
     * The cached user and token, and the routing client, are set before the page starts, so the
     * first page already uses them.
     */
    SyncPage() throws Exception {
        server = new LocalServer();
        eeuiCommon.setCaches(RuntimeEnvironment.getApplication(), "cache.user", Collections.singletonMap("schoolId", "s1"));
        eeuiCommon.setCaches(RuntimeEnvironment.getApplication(), "cache.token", "token-1");
        OkHttpUtils.setOkHttpClient(server.routingClient());
        page = TestPage.start();
    }

    void sql(String... statements) throws Exception {
        // The statements go to execSQL as one JSON array text.
        page.weex("sqlite", "execSQL", db(JSONArray.toJSONString(statements)));
    }

    JSONArray select(String sql) throws Exception {
        return (JSONArray) page.weex("sqlite", "selectSQL", db(sql));
    }

    /** The column of the first row, or null when there is none. */
    String value(String sql, String column) throws Exception {
        JSONArray rows = select(sql);
        // null when the query returns no rows.
        return rows.isEmpty() ? null : rows.getJSONObject(0).getString(column);
    }

    void sync() throws Exception {
        page.weex("sqlite", "syncData", new JSONObject());
    }

    private static JSONObject db(String sql) {
        JSONObject db = new JSONObject();
        // Every statement goes to this one database.
        db.put("dbName", "xjgy.child.db");
        db.put("sql", sql);
        return db;
    }
}
