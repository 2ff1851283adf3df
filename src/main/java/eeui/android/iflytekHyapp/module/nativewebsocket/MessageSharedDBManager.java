/*
 * Reads and writes string values in a content-provider table that holds key and value columns.
 * getValue queries the value for a key and returns an empty string when nothing matches or the
 * query fails. setValue first queries whether the key exists, then calls updateKeyValue or
 * insertKeyValue, so a key already present is rewritten rather than added again. Failures are
 * printed, not rethrown, so callers cannot tell a failed write from a successful one.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;

import com.iflytek.logcatView.LogUtils;

public class MessageSharedDBManager {
    private String TAG = "ShareDBManager";
    private String authority = MessageContentData.getAUTHORITY();
    /**
     * Every query and write here goes to contentUri, so setContentUri redirects all of them.
     */
    private Uri contentUri = MessageContentData.getCONTENT_URI();

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public String getValue(String key, Context context) {
        String value = "";
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            //query：contentUri(uri协议标识),projection(返回那些字段),selection(查询条件),selectionArgs(查询条件对应的参数),sortOrder(排序),cancellationSignal(取消信号)
            cursor = contentResolver.query(contentUri, new String[]{MessageContentData.VALUE}, MessageContentData.KEY + "=?", new String[]{key}, null, (CancellationSignal) null);
            if (cursor != null) {
                cursor.moveToFirst();
                // With several matching rows only the first is read. With none, the empty default
                // is returned, so a stored empty string and a missing key look the same to
                // callers.
                if (cursor.getCount() > 0) {
                    value = cursor.getString(cursor.getColumnIndexOrThrow(MessageContentData.VALUE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closed in finally, so the cursor is released whether the read worked or threw.
                cursor.close();
            }
        }
        return value;
    }

    public void setValue(String key, String value, Context context) {
        LogUtils.i(TAG, "setValue# Key=$key,value=$value");
        // An empty key writes nothing. A null key throws a NullPointerException here, outside the
        // try.
        if (!key.isEmpty()) {

            Cursor cursor = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                //query：contentUri(uri协议标识),projection(返回那些字段),selection(查询条件),selectionArgs(查询条件对应的参数),sortOrder(排序)
                cursor = contentResolver.query(contentUri, new String[]{MessageContentData.KEY}, MessageContentData.KEY + "=?", new String[]{key}, null);
                // If the provider returns a null cursor, neither the update nor the insert runs.
                if (cursor != null) {
                    cursor.moveToFirst();
                    boolean isExists = (cursor.getCount() > 0 ? true : false);
                    if (isExists) {
                        updateKeyValue(key, value, context);
                    } else {
                        insertKeyValue(key, value, context);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void updateKeyValue(String key, String value, Context context) {
        try {
            //更新
            ContentValues values = new ContentValues();
            values.put(MessageContentData.KEY, key);
            values.put(MessageContentData.VALUE, value);
            ContentResolver contentResolver = context.getContentResolver();
            // Rewrites key and value on every row whose key matches; the returned row count is
            // only logged.
            int update = contentResolver.update(contentUri, values, MessageContentData.KEY + "=? ", new String[]{key});
            LogUtils.d(TAG, "updateKeyValue#update key and value to db，result=$update" + update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertKeyValue(String key, String value, Context context) {
        try {
            //插入
            ContentValues values = new ContentValues();
            values.put(MessageContentData.KEY, key);
            values.put(MessageContentData.VALUE, value);
            ContentResolver contentResolver = context.getContentResolver();
            // The provider returns the URI of the new row, which is only logged.
            Uri insert = contentResolver.insert(contentUri, values);
            LogUtils.d(TAG, "insertKeyValue#insert key and value to db,result url=$insert" + insert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
