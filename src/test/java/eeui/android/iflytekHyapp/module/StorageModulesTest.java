/*
 * Calls LocalStoreModule, sqlite and ShareDB from Weex and web pages and checks their answers.
 * Weex async answers are read from page.callbacks and web answers from page.scripts, each in call
 * order. Synchronous calls return their value directly. Each test starts its own page.
 */
package eeui.android.iflytekHyapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.jaltero.framework.TestPage;
import app.jaltero.framework.extend.utils.WebResourceUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import eeui.android.iflytekHyapp.module.sharpreference.LocalStoreModule;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

/** LocalStore, sqlite and ShareDB, registered as the entry registers them and called as pages call them. */
@RunWith(RobolectricTestRunner.class)
public class StorageModulesTest {

    /**
     * Builds the request object for the sqlite module. It always names lessons.db and carries the
     * given SQL, which createDatabase passes as null.
     */
    private static JSONObject db(String sql) {
        JSONObject obj = new JSONObject();
        obj.put("dbName", "lessons.db");
        obj.put("sql", sql);
        return obj;
    }

    @Test
    public void localStoreSetGetClear() throws Exception {
        TestPage page = TestPage.start();

        // Only Weex answers go to page.callbacks, so that list holds set, get and again, while the
        // web calls land in scripts.
        page.weex("LocalStoreModule", "setValue", "grade", "3", "set");
        page.weex("LocalStoreModule", "getValue", "grade", "get");
        page.web("LocalStoreModule", "getValue", "grade", "w1");
        page.web("LocalStoreModule", "clear", "w2");
        // After the web clear, the value is expected as an empty string, not an error.
        page.weex("LocalStoreModule", "getValue", "grade", "again");
        assertEquals("[set={\"statusCode\":\"10001\",\"message\":\"调用成功\",\"content\":\"值设置成功\"}, "
                + "get={\"statusCode\":\"10001\",\"message\":\"调用成功\",\"content\":\"3\"}, "
                + "again={\"statusCode\":\"10001\",\"message\":\"调用成功\",\"content\":\"\"}]", page.callbacks.toString());
        // scripts().get(0) is w1's answer, the first web call that answers through a script.
        assertTrue(page.scripts().get(0), page.scripts().get(0).startsWith("javascript:eeuiCallback(\"w1\",{") && page.scripts().get(0).contains("\"content\":\"3\""));
    }

    @Test
    public void sqliteFromWebAndWeexPages() throws Exception {
        TestPage page = TestPage.start();
        // The database is created before any table.
        page.web("sqlite", "createDatabase", db(null));
        page.web("sqlite", "execOneSQL", db("CREATE TABLE lesson (id INTEGER, name TEXT)"));
        // execSQL takes a JSON array string of statements.
        page.web("sqlite", "execSQL", db("[\"INSERT INTO lesson VALUES (1, 'a')\", \"INSERT INTO lesson VALUES (2, 'b')\"]"));
        // one failing statement rolls the whole batch back
        page.web("sqlite", "execSQL", db("[\"INSERT INTO lesson VALUES (3, 'c')\", \"INSERT INTO nowhere VALUES (4)\"]"));
        // Values come back as strings, so id 1 is "1".
        assertEquals(JSON.parseArray("[{\"id\":\"1\",\"name\":\"a\"},{\"id\":\"2\",\"name\":\"b\"}]"),
                JSON.parseArray(page.web("sqlite", "selectSQL", db("SELECT * FROM lesson ORDER BY id"))));
        // A failed web select answers with an empty string.
        assertEquals("", page.web("sqlite", "selectSQL", db("SELECT * FROM nowhere")));
        page.weex("sqlite", "execOneSQL", db("UPDATE lesson SET name = 'c' WHERE id = 2"));
        // The Weex select returns a JSONArray object, not text.
        assertEquals("c", ((JSONArray) page.weex("sqlite", "selectSQL", db("SELECT name FROM lesson WHERE id = 2"))).getJSONObject(0).getString("name"));
    }

    @Test
    public void rpkQueryWithThePapersKey() throws Exception {
        TestPage page = TestPage.start();
        // Written with the key derived from paper code "P7" and salt "salt", the same pair the
        // first query passes.
        File rpk = new File(PathUtil.getPath("") + "paper.rpk");
        rpk.getParentFile().mkdirs();
        try (Connection connection = WxSqliteUtil.getSQLite3Aes256cbcConnection(rpk.getPath(), WebResourceUtil.createSecretKey("P7", "salt"));
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE question (id INTEGER, title TEXT)");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO question VALUES (?, ?)");
            insert.setInt(1, 1);
            insert.setString(2, "2+2");
            insert.execute();
        }
        page.web("sqlite", "queryDataFromRpk", "paper.rpk", "P7", "salt", "SELECT * FROM question", "q1");
        // Another salt derives another key, and that call is expected to answer 10002.
        page.web("sqlite", "queryDataFromRpk", "paper.rpk", "P7", "other", "SELECT * FROM question", "q2");
        // The regex strips the eeuiCallback wrapper and keeps the JSON argument.
        JSONObject answer = JSON.parseObject(page.scripts().get(0).replaceAll("^javascript:eeuiCallback\\(\"q1\",(.*)\\);$", "$1"));
        assertEquals("10001", answer.getString("statusCode"));
        assertEquals(JSON.parseArray("[{\"id\":\"1\",\"title\":\"2+2\"}]"), answer.getJSONArray("content"));
        assertTrue(page.scripts().get(1), page.scripts().get(1).contains("\"statusCode\":\"10002\""));
    }

    @Test
    public void shareDbRoundTripsThroughTheProvider() throws Exception {
        TestPage page = TestPage.start();
        // A key that was never set reads as "".
        assertEquals("", page.weex("ShareDB", "getValue", "token"));
        page.weex("ShareDB", "setValue", "token", "t1");
        page.weex("ShareDB", "setValue", "token", "t2");
        // An empty key is not stored, and reading an empty key gives "".
        page.weex("ShareDB", "setValue", "", "ignored");
        assertEquals("t2", page.weex("ShareDB", "getValue", "token"));
        assertEquals("", page.weex("ShareDB", "getValue", ""));
    }
}
