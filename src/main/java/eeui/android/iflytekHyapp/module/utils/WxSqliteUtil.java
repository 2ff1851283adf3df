package eeui.android.iflytekHyapp.module.utils;

import org.sqlite.mc.SQLiteMCWxAES256Config;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens the papers' rpk files: SQLite databases encrypted with wxSQLite3's AES-256 CBC cipher.
 */
public class WxSqliteUtil {

    public static Connection getSQLite3Aes256cbcConnection(String path, String key) throws SQLException {
        // The key must be the one the file was encrypted with; otherwise reading it fails with
        // SQLException.
        return SQLiteMCWxAES256Config.getDefault().withKey(key).build().createConnection("jdbc:sqlite:file:" + path);
    }
}
