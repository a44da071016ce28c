/*
 * Copies every row of the secure settings provider, ordered by _ID, into the temporary database's
 * settings_secure table, with the backup id added. Rows are mapped by ShortPairCursorMapping, and
 * progress advances once per row even when an insert throws. A cancel request stops the copy early
 * without calling finished(). Runtime failures are reported, logged and rethrown, and the cursor
 * is closed in every case.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.columns.ShortPairCursorMapping;
import jp.co.milarix.backup.process.media.columns.SecureSettingsTable;
import jp.co.milarix.backup.process.extractor.SettingsSecureExtractor;

/**
 * セキュア設定を取得します。
 */
public class SettingsSecureExtractor4 extends AbstractExtractor
        implements SettingsSecureExtractor {

    @Override
    public void extract(BackupContext operation) {
        Cursor cursor = query(operation);
        try {
            operation.getProgressCallback().started(cursor.getCount());
            ShortPairCursorMapping mapping = new ShortPairCursorMapping(cursor, 1);
            ContentValues values = new ContentValues();
            while (mapping.moveToNext()) {
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }
                try {
                    values.clear();
                    mapping.fillValues(values);
                    values.put(SecureSettingsTable.BACKUP_ID.name, operation.getBackupId());
                    operation.getTemporaryDatabase().insertOrThrow(
                            "settings_secure",
                            null,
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
        return context.getContentResolver().query(Settings.Secure.CONTENT_URI, null, null, null,
                Settings.Secure._ID);
    }

    @Override
    public boolean isAvailable(Context context) {
        try {
            // A null cursor or any exception means unavailable; a cursor that opens successfully
            // is closed right away.
            Cursor cursor = query(context);
            if (cursor == null) {
                return false;
            }

            cursor.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public int count(Context context) {
        // Uses the same query as extract, so the count matches the total that extract reports.
        Cursor cursor = query(context);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
