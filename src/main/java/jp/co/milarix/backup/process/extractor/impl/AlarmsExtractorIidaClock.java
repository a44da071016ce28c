/*
 * Copies alarms from the IidaClockColumns provider into the temporary database's alarms table, one
 * row per alarm, each tagged with the current backup id. Columns are read by position, hour and
 * minute are packed into one number, and repeat days are remapped through sDayMaps by
 * toRepeattype. A failure on one row is reported through the progress callback and the loop goes
 * on. A runtime failure outside the rows is reported and rethrown. count and isAvailable reuse the
 * same query.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;
import jp.co.milarix.backup.process.launcher.shortcut.IidaClockColumns;
import jp.co.milarix.backup.process.launcher.shortcut.TimerAppsColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;

/**
 * 飯田時計対応のアラーム抽出手段実装。
 * 
 * 
 */
public class AlarmsExtractorIidaClock extends AbstractExtractor implements AlarmsExtractor {
	private static final int SUNDAY = 0x1;
    private static final int MONDAY = 0x2;
    private static final int TUESDAY = 0x4;
    private static final int WEDNESDAY = 0x8;
    private static final int THURSDAY = 0x10;
    private static final int FRIDAY = 0x20;
    private static final int SATURDAY = 0x40;
    /**
     * Each pair maps one day constant above to the value ORed into the stored repeat type. Because
     * the values are ORed, the order of the pairs does not change the result.
     */
    static final int[][] sDayMaps = new int[][]{
        {MONDAY, 16777216},
        {TUESDAY, 1048576},
        {WEDNESDAY, 65536},
        {THURSDAY, 4096},
        {FRIDAY, 256},
        {SATURDAY, 16},
        {SUNDAY, 268435456},
    };

    @Override
    public void extract(BackupContext operation) {
        final Cursor cursor;
        // The BackupContext is passed as the Context for the provider query.
        cursor = query(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());

            // One ContentValues is reused and cleared for each row, so no column from the previous
            // row is left behind.
            ContentValues values = new ContentValues();
            while (cursor.moveToNext()) {
                // Checked before each row. Returning here skips finished, but the finally still
                // closes the cursor.
                if (operation.isCancelRequested()) {
                    operation.getProgressCallback().canceled();
                    return;
                }

                try {
                    values.clear();

                    values.put(AlarmsTable.ID.name, cursor.getInt(0));
                    values.put(AlarmsTable.NAME.name, cursor.getString(1));
                    values.put(AlarmsTable.ACTIVE.name, cursor.getInt(2));

                    int alarmTime = 0;
                    // The hour in column 3 and the minute in column 4 are packed as
                    // hour*100+minute, so 7:30 becomes 730.
                    alarmTime += cursor.getInt(3) * 100 + cursor.getInt(4);
                    values.put(AlarmsTable.ALARM_TIME.name, alarmTime);

                    final Integer repeatType = toRepeattype(cursor.getInt(5));
                    values.put(AlarmsTable.REPEAT_TYPE.name, repeatType);

                    values.put(AlarmsTable.SNOOZE_ACTIVE.name, cursor.getInt(6));
                    values.put(AlarmsTable.ALARM_SOUND.name, cursor.getInt(10));

                    values.put(AlarmsTable.BACKUP_ID.name, operation.getBackupId());

                    // insertOrThrow throws on failure, and the catch below turns that into an
                    // errored report for this row only.
                    operation.getTemporaryDatabase().insertOrThrow("alarms", null, values);
                } catch (Exception e) {
                    operation.getProgressCallback().errored(e);
                } finally {
                    // Runs for every row that was started, whether it was inserted or failed.
                    operation.getProgressCallback().processed();
                }
            }
        } catch(RuntimeException e) {
        	operation.getProgressCallback().errored(e);
        	throw e;
        } finally {
            cursor.close();
        }
        operation.getProgressCallback().finished();
    }

    protected Cursor query(Context context) {
        return context.getContentResolver().query(
            IidaClockColumns.CONTENT_URI, null, null, null, TimerAppsColumns.ID.name);
    }

    /**{@inheritDoc}*/
    @Override
    public int count(Context context) {
        Cursor cursor = query(context);
        try {
            // The count is the number of rows the same query returns, and the cursor is closed
            // afterwards.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**{@inheritDoc}*/
    @Override
    public boolean isAvailable(Context context) {
        // Availability only means that the provider answered the query with a cursor, however many
        // rows it has.
        Cursor cursor = query(context);
        if (cursor != null) {
            cursor.close();
            return true;
        }
        return false;
    }
    
    public Integer toRepeattype(Integer repeattype) {
    	// Null or 0 returns 0, without the base value 5.
    	if (repeattype == null || repeattype == 0) {
            return 0;
        }
        int mask = 5;
        for (final int[] pair : sDayMaps) {
            if (AlarmColumns.hasFlag(repeattype, pair[0])) {
                // For each pair whose day constant hasFlag finds in the input, the mapped value is
                // ORed in. If hasFlag tests bits, MONDAY|SUNDAY (3) gives 5|16777216|268435456 =
                // 285212677.
                mask |= pair[1];
            }
        }
        return mask;
    }
}
