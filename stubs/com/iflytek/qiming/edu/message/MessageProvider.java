package com.iflytek.qiming.edu.message;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the message agent app's provider (another app, authority
 * "com.iflytek.qiming.edu.message"): key/value rows, selected by "key=?", whose changes are
 * announced on the URI written. Tests and the example register it; the agent's side (sending the
 * "sendMessage" row, writing "onMessage" rows) is theirs to act.
 */
public class MessageProvider extends ContentProvider {
    private final Map<String, String> rows = new LinkedHashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{"key", "value"};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map.Entry<String, String> row : rows.entrySet()) {
            if (selectionArgs == null || row.getKey().equals(selectionArgs[0])) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    values[i] = "key".equals(columns[i]) ? row.getKey() : row.getValue();
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        put(uri, values);
        return Uri.withAppendedPath(uri, values.getAsString("key"));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        put(uri, values);
        return 1;
    }

    private void put(Uri uri, ContentValues values) {
        synchronized (this) {
            rows.put(values.getAsString("key"), values.getAsString("value"));
        }
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(selectionArgs[0]) == null ? 0 : 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
