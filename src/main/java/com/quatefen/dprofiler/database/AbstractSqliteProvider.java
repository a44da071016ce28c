/*
 * Base content provider that wraps every insert, bulk insert, update and delete in one SQLite
 * transaction and leaves the row work to the subclass's *InTransaction methods. Each write first
 * calls ensureInitialized, which creates the open helper lazily, and then stores the writable
 * database in the shared db field. Subclasses should therefore touch db only from inside those
 * callbacks. A callback that throws skips setTransactionSuccessful, so endTransaction rolls the
 * work back and no change notification is sent. Observers of the URI are notified only when the
 * result shows at least one row changed.
 */
package com.quatefen.dprofiler.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * SQLiteデータベースのコンテンツプロバイダの基底クラス.
 * <p>
 * 挿入・更新・削除をトランザクション内で行い、変更があれば通知します。
 * サブクラスは {@link #db} を使って *InTransaction を実装します。
 * </p>
 */
public abstract class AbstractSqliteProvider extends ContentProvider {

    /** トランザクション中のデータベース */
    protected SQLiteDatabase db;

    /**
     * Null until the first write; created by ensureInitialized rather than in onCreate.
     */
    private SQLiteOpenHelper openHelper;

    @Override
    public boolean onCreate() {
        // Only reports whether a context is attached; the database is not opened until the first
        // write.
        return getContext() != null;
    }

    /**
     * データベースのヘルパーを返します。
     */
    protected abstract SQLiteOpenHelper getOpenHelper(Context context);

    protected abstract Uri insertInTransaction(Uri uri, ContentValues values);

    protected abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs);

    protected abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs);

    /**
     * データベースのヘルパーを用意します。
     */
    protected final synchronized void ensureInitialized() {
        // The method is synchronized, so two threads making the first write together still create
        // just one helper.
        if (openHelper == null) {
            openHelper = getOpenHelper(getContext());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ensureInitialized();
        Uri result;
        db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // setTransactionSuccessful is reached only if the callback returns normally; an
            // exception skips it and endTransaction then rolls back.
            result = insertInTransaction(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // A null URI means nothing was inserted, so observers are not told.
        if (result != null) {
            notifyChange(uri);
        }
        return result;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        ensureInitialized();
        int count = 0;
        db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All rows share the transaction, and a row whose insert returns null is just left out
            // of the count; for example, 3 values where the second returns null give a count of 2.
            for (ContentValues value : values) {
                if (insertInTransaction(uri, value) != null) {
                    count++;
                }
                // If another thread is waiting for the database, the transaction is committed and
                // reopened here, so a later exception rolls back only the rows since the last
                // yield.
                db.yieldIfContendedSafely();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ensureInitialized();
        int count;
        db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            count = updateInTransaction(uri, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Zero affected rows means no notification.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ensureInitialized();
        int count;
        db = openHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            count = deleteInTransaction(uri, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private void notifyChange(Uri uri) {
        // The provider may have no context, in which case the notification is skipped.
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().notifyChange(uri, null);
        }
    }
}
