/*
 * A content provider over three SQLite tables, preferences, work_queues and user_attributes,
 * reached by URIs whose paths come from `JpsUris`. `onCreate` registers each path with a static
 * `UriMatcher` as codes 1 to 3, and every operation switches on that code to pick a table. Insert
 * and update fill in `_insert_time` and `_update_time` for the queue and attribute tables;
 * preferences are written as given. An unmatched URI falls through: insert and query return null,
 * and update and delete return -1.
 */
package com.quatefen.platform.jortesdk;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * SDK ContentProvider.
 *
 */
public class JPSContentProvider extends BaseDatabaseProvider {
    /**
     * Static, so its registrations are shared by all instances of this provider and are added
     * again on each `onCreate`.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The base class result is returned unchanged, and the URI registration below runs
        // whatever it was.
        boolean result = super.onCreate();

        final Context context = getContext();
        final String authority = JpsUris.getAuthority(context);
        // `substring(1)` drops the leading '/' of the path, so a path "/x" is registered as "x".
        uriMatcher.addURI(authority, JpsUris.PreferenceStore.getUri(context).getPath().substring(1), 1);
        uriMatcher.addURI(authority, JpsUris.WorkQueueStore.getUri(context).getPath().substring(1), 2);
        uriMatcher.addURI(authority, JpsUris.UserAttributesStore.getUri(context).getPath().substring(1), 3);
        return result;
    }

    @Override
    protected SQLiteOpenHelper createDbHelper(Context context) {
        return SdkDatabaseHelper.getInstance(context);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    protected void notifyChange() {
    }

    @Override
    protected Uri insertRecord(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        long currentTimeMillis = System.currentTimeMillis();
        final Context context = getContext();
        Uri contentUri = null;
        // -1 marks "no row"; a content URI is built only for a positive row id.
        long id = -1L;
        switch (match) {
        case 1:
            id = insertRow(this.database, "preferences", values);
            if (id > 0L) {
                contentUri = ContentUris.withAppendedId(JpsUris.PreferenceStore.getUri(context), id);
            }
            break;
        case 2:
            // Values are copied so that added timestamps do not change the caller's
            // `ContentValues`.
            values = new ContentValues(values);
            // Caller-supplied times are kept. Otherwise both columns get the same
            // `currentTimeMillis`, so a new row starts with equal insert and update times.
            if (!values.containsKey("_insert_time")) {
                values.put("_insert_time", currentTimeMillis);
            }
            if (!values.containsKey("_update_time")) {
                values.put("_update_time", currentTimeMillis);
            }
            id = insertRow(this.database, "work_queues", values);
            if (id > 0L) {
                contentUri = ContentUris.withAppendedId(JpsUris.WorkQueueStore.getUri(context), id);
            }
            break;
        case 3:
            values = new ContentValues(values);
            // Only a caller-supplied `_sync_status` is replaced with 0; when the key is absent the
            // insert does not set it.
            if (values.containsKey("_sync_status")) {
                values.put("_sync_status", 0);
            }
            if (!values.containsKey("_insert_time")) {
                values.put("_insert_time", currentTimeMillis);
            }
            if (!values.containsKey("_update_time")) {
                values.put("_update_time", currentTimeMillis);
            }
            id = insertRow(this.database, "user_attributes", values);
            if (id > 0L) {
                contentUri = ContentUris.withAppendedId(JpsUris.UserAttributesStore.getUri(context), id);
            }
            break;
        }
        return contentUri;
    }

    @Override
    protected int updateRecord(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = -1;
        int match = uriMatcher.match(uri);
        long currentTimeMillis = System.currentTimeMillis();
        switch (match) {
        case 1:
            result = updateRow(this.database, "preferences", values, selection, selectionArgs);
            break;
        case 2:
            values = new ContentValues(values);
            // `_insert_time` is stripped so an update never changes when a row was first inserted.
            values.remove("_insert_time");
            if (!values.containsKey("_update_time")) {
                values.put("_update_time", currentTimeMillis);
            }
            result = updateRow(this.database, "work_queues", values, selection, selectionArgs);
            break;
        case 3:
            values = new ContentValues(values);
            values.remove("_insert_time");
            // Unless the caller passes "deleted", every update sets it to 0, so any update of a
            // marked row also clears the mark.
            if (!values.containsKey("deleted")) {
                values.put("deleted", 0);
            }
            if (!values.containsKey("_update_time")) {
                values.put("_update_time", currentTimeMillis);
            }
            result = updateRow(this.database, "user_attributes", values, selection, selectionArgs);
            break;
        }
        return result;
    }

    @Override
    protected int deleteRecord(Uri uri, String selection, String[] selectionArgs) {
        int result = -1;
        int match = uriMatcher.match(uri);
        switch (match) {
        case 1:
            // Deletes remove rows outright, with no timestamp handling; the return value is the
            // number of rows removed.
            result = this.database.delete("preferences", selection, selectionArgs);
            break;
        case 2:
            result = this.database.delete("work_queues", selection, selectionArgs);
            break;
        case 3:
            result = this.database.delete("user_attributes", selection, selectionArgs);
            break;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        int match = uriMatcher.match(uri);
        // Queries open the helper's writable database rather than using the `database` field that
        // the write methods use.
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        switch (match) {
        case 1:
            result = queryRows(db, "preferences", projection, selection, selectionArgs, sortOrder);
            break;
        case 2:
            result = queryRows(db, "work_queues", projection, selection, selectionArgs, sortOrder);
            break;
        case 3:
            result = queryRows(db, "user_attributes", projection, selection, selectionArgs, sortOrder);
            break;
        }
        return result;
    }

    private static long insertRow(SQLiteDatabase db, String table, ContentValues values) {
        long id = -1L;
        try {
            id = db.insertOrThrow(table, null, values);
        } catch (SQLException e) {
            // Any insert failure is rethrown as a bare `SQLiteException` without the original
            // message or cause, so callers see only the exception type.
            throw new SQLiteException();
        }
        return id;
    }

    private static int updateRow(SQLiteDatabase db, String table, ContentValues values, String selection, String[] selectionArgs) {
        // Returns the number of rows changed, which is 0 when the selection matches nothing.
        return db.update(table, values, selection, selectionArgs);
    }
    
    private static Cursor queryRows(SQLiteDatabase db, String table,
            String[] columns, String selection, String[] selectionArgs,
            String orderBy) {
        // No grouping or having clause is applied; only selection, projection and order reach the
        // query.
        return db.query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
