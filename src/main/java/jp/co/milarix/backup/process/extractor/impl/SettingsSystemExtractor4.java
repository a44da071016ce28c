/*
 * Copies every row of the system settings provider into the "settings_system" table of the
 * backup's temporary database, stamping each row with the current backup id and reporting progress
 * through the context's callback. extract, count and isAvailable all go through query, so they
 * read the same rows in the same order.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.media.columns.SettingsSystemColumns;
import jp.co.milarix.backup.process.columns.PairCursorMapping;

public class SettingsSystemExtractor4 extends AbstractExtractor implements SettingsSystemExtractor {

    @Override
    public void extract(BackupContext operation) {
        // The BackupContext is passed where query expects a Context, so one query method serves
        // both extract and the Context-only callers.
        Cursor c = query(operation);
        try {
            operation.getProgressCallback().started(c.getCount());
            PairCursorMapping m = new PairCursorMapping(c, 1);
            ContentValues values = new ContentValues();
            while (m.moveToNext()) {
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    // One ContentValues is reused for every row, so clearing it keeps the previous
                    // row's columns out of this insert.
                    values.clear();
                    m.fillValues(values);
                    // Put after fillValues, so the backup id replaces any same-named value copied
                    // from the row.
                    values.put(SettingsSystemColumns.backupIdColumn.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow("settings_system",
                            null, values);
                } finally {
                    // In finally so the progress count still advances for a row whose insert
                    // throws; that exception then reaches the catch below, which reports, logs and
                    // rethrows it.
                    operation.getProgressCallback().processed();
                }
            }
        } catch (RuntimeException e) {
            operation.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            c.close();
        }
        // Reached only when the loop runs out of rows, because a cancel returns early and an error
        // rethrows.
        operation.getProgressCallback().finished();
    }

    protected Cursor query(Context context) {
        return context.getContentResolver().query(Settings.System.CONTENT_URI, null, null, null,
                "_id");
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

    @Override
    public int count(Context context) {
        Cursor c = query(context);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

}
