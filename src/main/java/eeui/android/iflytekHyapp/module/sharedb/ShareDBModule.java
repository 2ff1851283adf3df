/*
 * Gives JS pages a string key/value store backed by the share provider; both methods run off the
 * UI thread. getValue reads the VALUE column for a key and returns an empty string when the key is
 * absent or the lookup fails. setValue first asks whether the key exists, then either updates
 * every row with that key or inserts a new row, so a key normally has a single row. Errors thrown
 * inside the query and write blocks are printed and swallowed.
 */
package eeui.android.iflytekHyapp.module.sharedb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;

public class ShareDBModule extends WXModuleBase {

    private String TAG = "ShareDBManager";

    @JSMethod(uiThread = false)
    public String getValue(String key){
        // Stays empty unless a matching row is found.
        String result = "";
        Cursor cursor = null;
        try {
            cursor = mWXSDKInstance.getContext().getContentResolver().query(IflytekContentData.getCONTENT_URI(mWXSDKInstance.getContext()),
                    new String[]{IflytekContentData.VALUE},
                    IflytekContentData.KEY + "=?",
                    new String[]{key},
                    null,
                    null);
            if (cursor != null) {
                // Moves to the first row, so when several rows share a key, the first in
                // DEFAULT_SORT_ORDER wins; the provider applies that order because no sortOrder is
                // passed.
                cursor.moveToFirst();
                int count = cursor.getCount();
                if (count > 0) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(IflytekContentData.VALUE));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @JSMethod(uiThread = false)
    public void setValue(String key,String value){
        // Empty keys are ignored, so no row is ever written under an empty key.
        if (key.isEmpty()) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = mWXSDKInstance.getContext().getContentResolver().query(IflytekContentData.getCONTENT_URI(mWXSDKInstance.getContext()),
                    new String[]{IflytekContentData.KEY},
                    IflytekContentData.KEY + "=?",
                    new String[]{key},
                    null);
            // A null cursor, which the resolver returns when no provider answers the URI, means
            // neither an update nor an insert runs.
            if (cursor != null) {
                cursor.moveToFirst();
                boolean result = cursor.getCount() > 0;
                // An existing key is updated in place; a new key gets an inserted row.
                if (result) {
                    //更新数据
                    updateKeyValue(key, value, mWXSDKInstance.getContext());
                } else {
                    //插入数据
                    insertKeyValue(key, value, mWXSDKInstance.getContext());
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

    private void updateKeyValue(String key, String value, Context context) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IflytekContentData.KEY, key);
            contentValues.put(IflytekContentData.VALUE, value);
            // Goes through the table URI, so the provider's SHARE branch applies the KEY condition
            // exactly as given and overwrites both columns on each matching row.
            context.getContentResolver().update(IflytekContentData.getCONTENT_URI(mWXSDKInstance.getContext()),
                    contentValues,
                    IflytekContentData.KEY+"=? ",
                    new String[]{key}
                    );
            Log.d(TAG,"updateKeyValue#update key and value to db，result=$update");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void insertKeyValue(String key, String value, Context context) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(IflytekContentData.KEY, key);
            contentValues.put(IflytekContentData.VALUE, value);
            // Uses the table URI, the only one the provider's insert accepts; when the row cannot
            // be stored the provider returns null instead of throwing.
            context.getContentResolver().insert(IflytekContentData.getCONTENT_URI(mWXSDKInstance.getContext()),
                    contentValues
            );
            Log.d(TAG,"insertKeyValue#insert key and value to db,result url=$insert");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both lifecycle overrides keep the base behavior and only add a log line.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.e(TAG,"ShareDBModule===onActivityDestroy");
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        Log.e(TAG,"ShareDBModule====onActivityStop");
    }
}
