package eeui.android.iflytekHyapp.module.sharedb;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

/**
 * provide share_provider.db content provider.
 */

public class IflytekContentProvider extends ContentProvider {
    public IflytekContentProvider() {
    }

    private static final String TAG = "IflytekContentProvider";

    private static final String DATABASE_NAME = "share_provider.db";
    private static final int DATABASE_VERSION = 1;//数据库中表格版本

    private static final String TABLE_SHARE = "share";

    /**
     * Built lazily by getUriMatcher and shared by every instance of the provider.
     */
    private static UriMatcher sUriMatcher;
    private static HashMap<String, String> shareProjectionMap;

    public static UriMatcher getUriMatcher(Context context) {
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(IflytekContentData.getAUTHORITY(context), "share", SHARE);
            sUriMatcher.addURI(IflytekContentData.getAUTHORITY(context), "share/#", SHARE_ID);
            // Also puts the DEFAULT_SORT_ORDER string into the projection map, as a name that maps
            // to itself.
            getShareProjectionMap(context).put(IflytekContentData.DEFAULT_SORT_ORDER, IflytekContentData.DEFAULT_SORT_ORDER);
        }
        return sUriMatcher;
    }

    /**
     * Maps each public column name to itself; SQLiteQueryBuilder uses the map to turn projection
     * names into the columns it selects.
     */
    public static HashMap getShareProjectionMap(Context context) {
        if (shareProjectionMap == null) {
            shareProjectionMap = new HashMap<String, String>();
            shareProjectionMap.put(IflytekContentData._ID, IflytekContentData._ID);
            shareProjectionMap.put(IflytekContentData.KEY, IflytekContentData.KEY);
            shareProjectionMap.put(IflytekContentData.VALUE, IflytekContentData.VALUE);
        }
        return shareProjectionMap;
    }

    /**
     * Codes that the matcher returns for the table URI and the single-row URI; anything else gives
     * NO_MATCH and falls to the default branches, which throw.
     */
    private static final int SHARE = 1;//share表
    private static final int SHARE_ID = 2;//share表行ID


    /**
     * This class helps open, create, and upgrade the database file.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // Creates an integer primary key _ID, text KEY and VALUE columns, and an integer
                // column named by DEFAULT_SORT_ORDER. A failure is only logged, so the database
                // can open without the table.
                db.execSQL("CREATE TABLE " + TABLE_SHARE + " ("
                        + IflytekContentData._ID + " INTEGER PRIMARY KEY,"
                        + IflytekContentData.KEY + " TEXT ,"
                        + IflytekContentData.VALUE + " TEXT,"
                        + IflytekContentData.DEFAULT_SORT_ORDER + " INTEGER"
                        + ");");
            } catch (Exception ex) {
                Log.e(TAG, "Exception throws while create tables!" + " " + ex.getMessage());
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "Database Version UPDATE from: " + oldVersion + "to: " + newVersion);
            // An upgrade discards every stored pair: the table is dropped and rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHARE);
            onCreate(db);
        }
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only creates the helper; the file is opened on the first read or write.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        // Makes sure the static matcher and map exist before sUriMatcher is read below; in a fresh
        // process sUriMatcher is still null until this runs.
        getUriMatcher(getContext());
        getShareProjectionMap(getContext());

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (sUriMatcher.match(uri)) {
            case SHARE:
                qb.setTables(TABLE_SHARE);
                qb.setProjectionMap(shareProjectionMap);
                // A caller's sortOrder wins; a null or empty one falls back to DEFAULT_SORT_ORDER.
                orderBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : IflytekContentData.DEFAULT_SORT_ORDER;
                break;
            case SHARE_ID:
                qb.setTables(TABLE_SHARE);
                qb.setProjectionMap(shareProjectionMap);
                // The id is the second path segment, so share/7 adds _id=7; the # pattern in the
                // matcher lets only digits reach this branch.
                qb.appendWhere(IflytekContentData._ID + "=" + uri.getPathSegments().get(1));
                orderBy = !TextUtils.isEmpty(sortOrder) ? sortOrder : IflytekContentData.DEFAULT_SORT_ORDER;
                break;
            default:
                throw new IllegalArgumentException("Wrong Uri!" + uri);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // The cursor watches the query URI, so the notifyChange calls in update, delete and insert
        // can reach it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        getUriMatcher(getContext());
        getShareProjectionMap(getContext());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case SHARE:
                count = db.update(TABLE_SHARE, values, where, whereArgs);
                break;
            case SHARE_ID:
                String ctuLogId = uri.getPathSegments().get(1);
                // For share/<id> the row id is ANDed with any caller condition; for example, where
                // "key=?" on share/3 becomes _id=3 AND (key=?), with whereArgs bound to the
                // caller's part.
                count = db.update(TABLE_SHARE, values, IflytekContentData._ID + "=" + ctuLogId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Wrong Uri:" + uri);
        }
        // Observers are notified even when count is 0 and no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        getUriMatcher(getContext());
        getShareProjectionMap(getContext());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case SHARE:
                count = db.delete(TABLE_SHARE, where, selectionArgs);
                break;
            case SHARE_ID:
                String ctuLogId = uri.getPathSegments().get(1);
                // Builds the same id-plus-condition clause as update, so share/3 with no where
                // deletes just _id=3.
                count = db.delete(TABLE_SHARE, IflytekContentData._ID + "=" + ctuLogId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Wrong Uri:" + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }

    @Override
    public String getType(Uri uri) {
        getUriMatcher(getContext());
        switch (sUriMatcher.match(uri)) {
            case SHARE:
                return IflytekContentData.CONTENT_TYPE;
            case SHARE_ID:
                return IflytekContentData.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Wrong Uri:" + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        getUriMatcher(getContext());
        getShareProjectionMap(getContext());

        // Works on a copy of the caller's values, or on an empty set when none are given.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
        Log.d(TAG,"UriMatcher: "+sUriMatcher.match(uri));
        // Only the whole-table URI accepts inserts; share/<id> and unknown URIs throw.
        if(sUriMatcher.match(uri)!=SHARE){
            throw new IllegalArgumentException("Wrong Uri:" + uri);
        }else{
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            try {
                long insert = db.insertOrThrow(TABLE_SHARE, null, values);
                Log.d(TAG,"The share_id is: "+insert);
                // A failed insert returns -1 and a thrown error is caught; the caller then gets
                // null, not a row uri.
                if(insert>0){
                    // The new row's URI is the content URI plus the row id, for example
                    // .../share/12, and observers of that URI are notified.
                    Uri shareUri =ContentUris.withAppendedId(IflytekContentData.getCONTENT_URI(getContext()), insert);
                    getContext().getContentResolver().notifyChange(shareUri, null);
                    return shareUri;
                }
            }catch (Exception e) {
                Log.e(TAG, "Exception throws while insert into: " + TABLE_SHARE + "!" + " " + e.getMessage());
            }
        }
        return null;
    }
}
