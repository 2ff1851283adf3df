package eeui.android.iflytekHyapp.module.sharedb;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import eeui.android.iflytekHyapp.R;

/**
 * data schema for the share table
 */

public final class IflytekContentData implements BaseColumns {
    /**
     * MIME types returned by getType for the whole table and for a single row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.iflytek.education.exam.share";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.iflytek.education.exam.share";
    /**
     * Used both as the default ORDER BY and as the name of an extra column in the table's CREATE
     * statement.
     */
    public static final String DEFAULT_SORT_ORDER = "created DESC";
    //sorting refer to created time.
    public static final String KEY = "key";
    public static final String VALUE = "value";

    /**
     * The authority comes from a string resource, so provider URIs follow the build's resources.
     */
    public static String getAUTHORITY(Context context) {
        return context.getString(R.string.authority);
    }
    public static Uri getCONTENT_URI(Context context) {
        return Uri.parse("content://" + getAUTHORITY(context) + "/share");
    }
}
