/*
 * Copies every SMS row from the provider at SmsContract.CONTENT_URI into the "sms" table of the
 * temporary database, adding the backup id to each row. extract announces the row count, then for
 * each row checks for cancellation, maps the row with FullCursorMapping and inserts it, counting
 * the row as processed whatever the outcome. count and isAvailable reuse query.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.launcher.shortcut.SmsContract;
import jp.co.milarix.backup.process.media.columns.SmsTable;
import jp.co.milarix.backup.process.columns.FullCursorMapping;

public class SmsExtractor4 extends AbstractExtractor implements SmsExtractor {

    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = query(operation);
        try {
            // The total passed to started is the cursor's row count, so each processed call below
            // moves progress one step toward it.
            operation.getProgressCallback().started(cursor.getCount());
            FullCursorMapping m = new FullCursorMapping(cursor, 1);
            ContentValues values = new ContentValues();
            while (m.moveToNext()) {
                // Checked before each row; on cancel the callback gets canceled instead of
                // finished, and the finally still closes the cursor.
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    m.fillValues(values);
                    // Added after the row's own values so this column always carries the current
                    // backup id.
                    values.put(SmsTable.backupIdColumn.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow("sms", null,
                            values);
                } finally {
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
        // Sorting by the ID column gives a stable row order for the copy.
        return context.getContentResolver().query(SmsContract.CONTENT_URI, null, null, null,
                SmsContract.ID.name);
    }

    @Override
    public int count(Context context) {
        Cursor c = query(context);
        try {
            return c.getCount();
        } finally {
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
