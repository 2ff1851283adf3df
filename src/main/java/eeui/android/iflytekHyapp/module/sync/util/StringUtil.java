package eeui.android.iflytekHyapp.module.sync.util;

import java.util.List;

/**
 * Text helpers for the sync SQL.
 */
public class StringUtil {

    /**
     * A null formatted into a quoted literal reads 'null'; it becomes SQL NULL.
     */
    public static String sqlNullStrToNull(String sql) {
        // Every quoted 'null' is replaced, so a real text value null also becomes NULL: "a='null'"
        // reads "a=null".
        return sql == null ? null : sql.replace("'null'", "null");
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * "'a','b'" for an "in ( %s )" list; the values must be escaped already.
     */
    public static String toStrWithSeparator(List<String> values) {
        // An empty list gives an empty string.
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append('\'').append(value).append('\'');
        }
        return text.toString();
    }
}
