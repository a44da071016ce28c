/*
 * Base ContentProvider that runs each write in a SQLite transaction and sends one change notice
 * once that transaction ends. Subclasses supply the helper and the record-level insert, update and
 * delete. This class opens the writable database, sets the shared dirty flag whenever a write
 * changed something, and calls notifyChange through notifyIfDirty. applyBatch sets a per-thread
 * flag so that the insert, update and delete calls its operations make join the batch's
 * transaction, and the notice waits until the batch ends. Transaction begin and commit are
 * forwarded to overridable hooks.
 */
package com.quatefen.platform.jortesdk;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;

import java.util.ArrayList;

abstract class BaseDatabaseProvider extends ContentProvider implements SQLiteTransactionListener {

    private SQLiteOpenHelper dbHelper;
    /**
     * Holds the last writable database opened by any write. It is shared across threads,
     * reassigned on each write, and available to subclasses inside the record methods.
     */
    protected SQLiteDatabase database;
    /**
     * Set by any write that changed rows and cleared by notifyIfDirty; volatile so a flag set on
     * one thread is seen on another.
     */
    private volatile boolean dirty;
    /**
     * True only while this thread is inside applyBatch; on threads that never ran one it is null,
     * which isInTransaction reads as false.
     */
    private final ThreadLocal<Boolean> inTransaction = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the database is opened by the first write.
        this.dbHelper = createDbHelper(getContext());
        return true;
    }

    protected SQLiteOpenHelper getDbHelper() {
        return this.dbHelper;
    }

    private boolean isInTransaction() {
        return inTransaction.get() != null && inTransaction.get();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resultUri;
        // Outside a batch the insert gets its own transaction, and the notice is sent after
        // endTransaction so observers see the committed row.
        if (!isInTransaction()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransactionWithListener(this);
            try {
                resultUri = insertRecord(uri, values);
                if (resultUri != null) {
                    this.dirty = true;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyIfDirty();
        } else {
            // Inside applyBatch the batch owns both the transaction and the notice.
            resultUri = insertRecord(uri, values);
            if (resultUri != null) {
                this.dirty = true;
            }
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int n = values.length;
        final SQLiteDatabase database = this.database = this.dbHelper.getWritableDatabase();
        database.beginTransactionWithListener(this);
        try {
            for (int i = 0; i < n; i++) {
                Uri u = insertRecord(uri, values[i]);
                if (u != null) {
                    this.dirty = true;
                }
                // Lets transactions on other threads run between rows; the rows done before a
                // yield are committed at that point, so a later failure rolls back only the rows
                // after it.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyIfDirty();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int affectedRows;
        // Follows the same pattern as insert; the provider is marked dirty only when at least one
        // row was affected.
        if (!isInTransaction()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransactionWithListener(this);
            try {
                affectedRows = updateRecord(uri, values, selection, selectionArgs);
                if (affectedRows > 0) {
                    dirty = true;
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            notifyIfDirty();
        } else {
            affectedRows = updateRecord(uri, values, selection, selectionArgs);
            if (affectedRows > 0) {
                dirty = true;
            }
        }
        return affectedRows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int affectedRows;
        if (!isInTransaction()) {
            database = dbHelper.getWritableDatabase();
            database.beginTransactionWithListener(this);
            try {
                affectedRows = deleteRecord(uri, selection, selectionArgs);

                if (affectedRows > 0) {
                    dirty = true;
                }

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

            notifyIfDirty();

        } else {
            affectedRows = deleteRecord(uri, selection, selectionArgs);

            if (affectedRows > 0) {
                dirty = true;
            }
        }

        return affectedRows;
    }

    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
                    throws OperationApplicationException {
        ContentProviderResult[] results;

        // Runs every operation in one transaction, apart from the yields, so an exception from
        // apply rolls back the batch.
        database = dbHelper.getWritableDatabase();
        database.beginTransactionWithListener(this);
        try {
            inTransaction.set(true);

            int ops = operations.size();
            results = new ContentProviderResult[ops];
            for (int i = 0; i < ops; i++) {
                ContentProviderOperation operation = operations.get(i);
                // Yields only before the second and later operations that allow it, with a 4000 ms
                // pause after a yield.
                if (i > 0 && operation.isYieldAllowed()) {
                    database.yieldIfContendedSafely(4000L);
                }
                // Passing results lets an operation refer back to the results of earlier
                // operations by index.
                results[i] = operation.apply(this, results, i);
            }

            database.setTransactionSuccessful();
        } finally {
            // The flag is cleared before the transaction ends, and notifyIfDirty runs even when an
            // operation threw.
            inTransaction.set(false);
            database.endTransaction();
            notifyIfDirty();
        }

        return results;
    }

    @Override
    public void onBegin() {
        onTransactionBegin();
    }

    @Override
    public void onCommit() {
        onTransactionCommit();
    }

    @Override
    public void onRollback() {
    }

    /**
     * Hooks for subclasses, called on transaction begin and commit; a rollback calls neither.
     */
    protected void onTransactionBegin() {
    }

    protected void onTransactionCommit() {
    }

    /**
     * Clears the flag before notifying, so one notice covers every change marked so far.
     */
    protected void notifyIfDirty() {
        if (dirty) {
            dirty = false;
            notifyChange();
        }
    }

    protected abstract Uri insertRecord(Uri uri, ContentValues values);

    protected abstract int updateRecord(Uri uri, ContentValues values,
            String selection, String[] selectionArgs);

    protected abstract int deleteRecord(Uri uri, String selection,
            String[] selectionArgs);

    protected abstract SQLiteOpenHelper createDbHelper(Context context);

    protected abstract void notifyChange();
}
