/*
 * Copies every word of the user dictionary provider into the "user_dictionary" table of the
 * temporary database, each stamped with the backup id. extract announces the row count, then maps
 * each row with CompactCursorMapping and inserts it, checking for cancellation before each row and
 * counting every row as processed even when its insert throws. count and isAvailable reuse the
 * same query.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.UserDictionary;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.media.columns.DictionaryTable;
import jp.co.milarix.backup.process.columns.CompactCursorMapping;

@SuppressWarnings("deprecation")
public class UserDictionaryExtractor4 extends AbstractExtractor implements UserDictionaryExtractor {

    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = query(operation);
        try {
            // A null cursor from query makes this line throw a NullPointerException, which the
            // catch below reports, logs and rethrows.
            operation.getProgressCallback().started(cursor.getCount());
            CompactCursorMapping m = new CompactCursorMapping(cursor, 1);
            ContentValues values = new ContentValues();
            while (m.moveToNext()) {
                // On cancel the method returns without calling finished; the finally still closes
                // the cursor.
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    m.fillValues(values);
                    // Put after fillValues so the stored backup id always matches the current
                    // backup.
                    values.put(DictionaryTable.backupIdColumn.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow("user_dictionary",
                            null, values);
                } finally {
                    // In finally so progress also advances for a failed insert before the error is
                    // rethrown.
                    operation.getProgressCallback().processed();
                }
            }
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            cursor.close();
        }
        operation.getProgressCallback().finished();
    }

    protected Cursor query(Context context) {
        // Rows are ordered by word id so the copy follows a stable order.
        return context.getContentResolver().query(
                UserDictionary.Words.CONTENT_URI,
                null, null,
                null,
                UserDictionary.Words._ID);
    }

    @Override
    public int count(Context context) {
        // A null cursor counts as 0 rows, and the finally closes the cursor only when one was
        // returned.
        Cursor c = null;
        try {
            c = query(context);
            if (c == null)
                return 0;
            return c.getCount();
        } finally {
            if (c != null)
                c.close();
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            Cursor c = query(context);
            if (c == null) {
                if (c != null)
                    c.close();
                return false;
            }
            if (c != null)
                c.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
