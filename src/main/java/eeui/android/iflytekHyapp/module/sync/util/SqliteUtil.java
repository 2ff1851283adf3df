/*
 * Bridges JSON requests to SQLite: the dbName and sql keys of a fastjson object select the
 * database and the statements, and the shared DatabaseManager database is opened on demand when
 * none exists yet. queryDataFromRpk instead opens its own JDBC connection to a file, with a key
 * built from the paper code and salt, and reports through a JSCallback. The write methods only
 * print errors, while both query methods read every column as text whatever its stored type.
 */
package eeui.android.iflytekHyapp.module.sync.util;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.jaltero.framework.extend.utils.WebResourceUtil;
import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.sqllite.DatabaseManager;
import eeui.android.iflytekHyapp.module.utils.PathUtil;
import eeui.android.iflytekHyapp.module.utils.WxSqliteUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SqliteUtil {
    /**
     * Key in the request object that names the database; SQL_STR is the key holding the statement
     * text or, for execSQL, a JSON array of statements.
     */
    public static final String DBNAME_STR = "dbName";
    public static final String SQL_STR = "sql";

    /**
     * Version passed to DatabaseManager on every create call.
     */
    public static final Integer DB_VERSION = 1;

    /**
     * 打开或者创建一个db数据库
     */
    public static void createDatabase(Context context, JSONObject obj) {
        try {
            String dbName = obj.getString(SqliteUtil.DBNAME_STR);
            DatabaseManager.getInstance().createDatabase(context, dbName, DB_VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量执行sql
     */
    public static void execSQL(Context context, JSONObject obj) {
        try {
            String dbName = obj.getString(SqliteUtil.DBNAME_STR);
            // The name is used only when no database is open yet; once one exists, later calls run
            // against it whatever dbName they pass.
            if(DatabaseManager.getInstance().getDatabase() == null) {
                DatabaseManager.getInstance().createDatabase(context, dbName, DB_VERSION);
            }
            // The sql value is a JSON array string, e.g. ["CREATE TABLE t(a)","INSERT INTO t
            // VALUES(1)"], and each element runs in array order.
            JSONArray sqlJsonArray = JSONArray.parseArray(obj.getString(SqliteUtil.SQL_STR));
            try {
                // All statements share one transaction: if the second of three fails, the
                // exception skips setTransactionSuccessful, so endTransaction rolls back the first
                // and the third never runs.
                DatabaseManager.getInstance().getDatabase().beginTransactionNonExclusive();
                // A null or empty array runs nothing and still commits an empty transaction.
                if(sqlJsonArray != null && sqlJsonArray.size() > 0) {
                    for (int i = 0; i < sqlJsonArray.size(); i++) {
                        DatabaseManager.getInstance().getDatabase().execSQL(sqlJsonArray.getString(i));
                    }
                }
                DatabaseManager.getInstance().getDatabase().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().getDatabase().endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行单条sql
     */
    public static void execOneSQL(Context context, JSONObject obj) {
        try {
            String dbName = obj.getString(SqliteUtil.DBNAME_STR);
            if(DatabaseManager.getInstance().getDatabase() == null) {
                DatabaseManager.getInstance().createDatabase(context, dbName, DB_VERSION);
            }
            String sql = obj.getString(SqliteUtil.SQL_STR);
            // Runs outside any explicit transaction and returns nothing, so a failing statement is
            // only printed and the caller cannot tell that it failed.
            DatabaseManager.getInstance().getDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs a query on an rpk file (opened with the key of its paper code and salt) and answers its
     * rows, every column as text, or the error.
     */
    public static void queryDataFromRpk(String fileName, String paperCode, String salt, String sql, JSCallback callback) {
        // Resources close in reverse order (result set, then statement, then connection) whether
        // the query succeeds or throws. The path is PathUtil.getPath("") with fileName appended
        // directly and no separator added.
        try (Connection connection = WxSqliteUtil.getSQLite3Aes256cbcConnection(PathUtil.getPath("") + fileName,
                WebResourceUtil.createSecretKey(paperCode, salt));
             Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery(sql)) {
            JSONArray rows = new JSONArray();
            while (resultSet.next()) {
                JSONObject row = new JSONObject();
                // JDBC columns are 1-based. Each row is keyed by column label, so an alias in the
                // query becomes the key, and two columns with the same label leave only the later
                // value.
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.put(resultSet.getMetaData().getColumnLabel(i), resultSet.getString(i));
                }
                rows.add(row);
            }
            // Rows go back as a JSON array string under code 10001. Any failure, including opening
            // the file or bad SQL, goes back under 10002 with the exception message.
            callback.invoke(MessageCreater.createInvokeMessage("10001", "查询成功", rows.toJSONString()));
        } catch (Exception e) {
            callback.invoke(MessageCreater.createInvokeMessage("10002", "查询失败", e.getMessage()));
        }
    }

    /**
     * 查询数据
     */
    public static JSONArray selectSQL(Context context, JSONObject obj) {
        // Returns an empty array when the query has no rows and null when anything throws, so
        // callers can tell the two cases apart.
        JSONArray jsonArray = null;
        try {
            String dbName = obj.getString(SqliteUtil.DBNAME_STR);
            if(DatabaseManager.getInstance().getDatabase() == null) {
                DatabaseManager.getInstance().createDatabase(context, dbName, DB_VERSION);
            }
            String sql = obj.getString(SqliteUtil.SQL_STR);
            jsonArray = new JSONArray();
            // The cursor is closed on leaving this block. rawQuery gets no bind arguments, so the
            // sql must carry its values inline.
            try (Cursor cursor = DatabaseManager.getInstance().getDatabase().rawQuery(sql, null)) {
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    if(cursor.getColumnCount() > 0) {
                        // Cursor columns are 0-based, unlike the JDBC loop above; a repeated
                        // column name overwrites the earlier value in the same row object.
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            jsonObject.put(cursor.getColumnName(i), cursor.getString(i));
                        }
                    }
                    jsonArray.add(jsonObject);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonArray;
    }

}
