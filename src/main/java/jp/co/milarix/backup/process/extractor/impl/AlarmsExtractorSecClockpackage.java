/*
 * Copies alarms from SecClockColumns.CONTENT_URI into the temporary database's alarms table.
 * ImageCursorBase fills a ContentValues for each row, three fields holding setting indices are
 * replaced by values looked up in tables, and the backup id is added. Unlike the other alarm
 * extractors shown, there is no per-row catch. Any runtime failure stops the loop and is reported
 * as errored and rethrown, while processed is still counted for that row. count returns 0 when
 * there is no cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.columns.ImageCursorBase;
import jp.co.milarix.backup.process.dataaccess.def.AlarmsColumnsSecClockpackage;
import jp.co.milarix.backup.process.launcher.shortcut.SecClockColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;

/**
 * SecClockpackageに対応するアラーム抽出手段実装。
 * 
 */
public class AlarmsExtractorSecClockpackage extends AbstractExtractor implements AlarmsExtractor {

    @Override
    public void extract(BackupContext operation) {
        final Cursor cursor;

        // The BackupContext is passed as the Context for the provider query.
        cursor = query(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());

            final ImageCursorBase top = new ImageCursorBase(cursor, 1);

            final ContentValues values = new ContentValues();
            // Rows are advanced through the wrapper, not through the raw cursor.
            while (top.moveToNext()) {
                if (operation.isCancelRequested()) {
                    // Checked before each row. Returning here skips finished, but the finally
                    // still closes the cursor.
                    operation.getProgressCallback().canceled();
                    return;
                }

                try {
                    values.clear();

                    top.fillValues(values);
                    
                    // 設定値のインデックスを実際の値へ変換する。
	                values.put(AlarmsTable.SNOOZE_DURATION.name, SecClockColumns.SNOOZE_DURATIONS[values.getAsInteger(AlarmsTable.SNOOZE_DURATION.name)]);
	                // Each lookup, including the one above, expects fillValues to have put an
	                // integer index under that key. A missing key unboxes null, and an index
	                // outside the table throws; either one ends the whole extraction.
	                values.put(AlarmsTable.SNOOZE_REPEAT.name, SecClockColumns.SNOOZE_REPEATS[values.getAsInteger(AlarmsTable.SNOOZE_REPEAT.name)]);
	                values.put(AlarmsTable.SBD_DURATION.name, AlarmsColumnsSecClockpackage.SBDDURATIONS[values.getAsInteger(AlarmsTable.SBD_DURATION.name)]);
	                // Put last, so it replaces any value fillValues may have placed under the same
	                // key.
	                values.put(AlarmsTable.BACKUP_ID.name, operation.getBackupId());

                    // A failed insert throws a runtime exception, which reaches the outer catch
                    // and stops all remaining rows.
                    operation.getTemporaryDatabase().insertOrThrow("alarms", null, values);
                } finally {
                    operation.getProgressCallback().processed();
                }
            }
        } catch(RuntimeException e) {
        	operation.getProgressCallback().errored(e);
        	throw e;
        }finally {
            cursor.close();
        }
        operation.getProgressCallback().finished();
    }
    protected Cursor query(Context context)
    {
        final Cursor cursor = context.getContentResolver().query(SecClockColumns.CONTENT_URI, null, null, null, SecClockColumns.ID.name);
        return cursor;
    }

    /**{@inheritDoc}*/
    @Override
    public int count(Context context) {
        Cursor cursor = null;
        try {
            cursor = query(context);
            // Returns 0 when the provider gives no cursor; the finally closes the cursor only when
            // there is one.
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**{@inheritDoc}*/
    @Override
    public boolean isAvailable(Context context) {
        // Availability only means that the provider answered with a cursor.
        Cursor cursor = query(context);
        if (cursor != null) {
            cursor.close();
            return true;
        }
        return false;
    }
}
