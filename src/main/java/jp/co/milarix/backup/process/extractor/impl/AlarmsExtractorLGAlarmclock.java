/*
 * Copies alarms from the LGAlarmColumns provider into the temporary database's alarms table. Each
 * row gets a name built from its zero-padded time, a packed hour*100+minute time, a repeat type
 * remapped by toRepeattype, snooze settings derived from one column, and a 1/0 sound flag from a
 * text column. A failing row is reported through the progress callback and skipped. Runtime
 * failures outside the rows are reported and rethrown. count and isAvailable reuse the same query.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.text.DecimalFormat;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;
import jp.co.milarix.backup.process.launcher.shortcut.LGAlarmColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;

/**
 * LGアラームクロック対応のアラーム抽出手段実装。
 */
public class AlarmsExtractorLGAlarmclock extends AbstractExtractor implements AlarmsExtractor {
    /**
     * Input day bits 1 through 64 map, pair by pair, to the values ORed into the stored repeat
     * type.
     */
    static final int[][] sDayMaps = new int[][]{
    	{1, 16777216},
        {2, 1048576},
        {4, 65536},
        {8, 4096},
        {16, 256},
        {32, 16},
        {64, 268435456},
    };

    @Override
    public void extract(BackupContext operation) {
        final Cursor cursor;
        // The BackupContext is passed as the Context for the provider query.
        cursor = query(operation);

        try {
            operation.getProgressCallback().started(cursor.getCount());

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

                    // Columns are read by position: the id comes from column 7.
                    values.put(AlarmsTable.ID.name, cursor.getInt(7));
                    
                    // DBに保存されている時刻を整数化＋0pad
                    final int hour = cursor.getInt(9);
                    final int minute = cursor.getInt(5);
                    final DecimalFormat decimalFormat = new DecimalFormat("00");
                    // The hour comes from column 9 and the minute from column 5. For example, 7
                    // and 5 give the name "07:05".
                    final String timeString = decimalFormat.format(hour) + ":" + decimalFormat.format(minute);
                    values.put(AlarmsTable.NAME.name, "" + timeString);
                    values.put(AlarmsTable.ACTIVE.name, cursor.getInt(2));

                    int alarmTime = 0;
                    // Packed as hour*100+minute, so 7:05 becomes 705.
                    alarmTime += hour * 100 + minute;
                    values.put(AlarmsTable.ALARM_TIME.name, alarmTime);

                    final Integer repeatType = toRepeattype(cursor.getInt(8));
                    values.put(AlarmsTable.REPEAT_TYPE.name, repeatType);

                    // スヌーズが設定されていない時はスヌーズを無効にする。
                    final int snooze = cursor.getInt(10);
                    values.put(AlarmsTable.SNOOZE_ACTIVE.name, snooze==0 ? 0 : 1);
                    // A snooze value of 10 gives active 1 and duration 10; a value of 0 gives
                    // active 0 and duration 0.
                    values.put(AlarmsTable.SNOOZE_DURATION.name, snooze==0 ? 0 : snooze);
                    
                    values.put(AlarmsTable.ALARM_URI.name, cursor.getString(4));
                    
                    // On以外はoffにしておく。
                    final String alarm_sound = cursor.getString(3);
                    // Only the exact, case-sensitive text "On" yields 1. A null value here throws
                    // inside the row's try, so the row is reported as errored and not inserted.
                    values.put(AlarmsTable.ALARM_SOUND.name, alarm_sound.equals("On") ? 1 : 0);

                    values.put(AlarmsTable.BACKUP_ID.name, operation.getBackupId());

                    // insertOrThrow throws on failure, and the catch below turns that into an
                    // errored report for this row only.
                    operation.getTemporaryDatabase().insertOrThrow("alarms", null, values);
                } catch (Exception e) {
                    operation.getProgressCallback().errored(e);
                } finally {
                    operation.getProgressCallback().processed();
                }
            }
        } catch(RuntimeException e) {
        	operation.getProgressCallback().errored(e);
        	throw e;
        } finally {
            cursor.close();
        }
        // Reached only when every row was visited without cancel.
        operation.getProgressCallback().finished();
    }

    protected Cursor query(Context context) {
        return context.getContentResolver().query(
        		LGAlarmColumns.CONTENT_URI, null, null, null, LGAlarmColumns.ID.name);
    }

    /**{@inheritDoc}*/
    @Override
    public int count(Context context) {
        Cursor cursor = query(context);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**{@inheritDoc}*/
    @Override
    public boolean isAvailable(Context context) {
        // Availability only means that the provider answered with a cursor, however many rows it
        // has.
        Cursor cursor = query(context);
        if (cursor != null) {
            cursor.close();
            return true;
        }
        return false;
    }
    
    // flagを新しい変換フラグ全体へ転写。
    public Integer toRepeattype(Integer repeattype) {
    	// Null or 0 returns 0, without the base value 5.
    	if (repeattype == null || repeattype == 0) {
            return 0;
        }
        int mask = 5;
        for (final int[] pair : sDayMaps) {
            if (AlarmColumns.hasFlag(repeattype, pair[0])) {
                // If hasFlag tests bits, input 3 gives 5|16777216|1048576 = 17825797.
                mask |= pair[1];
            }
        }
        return mask;
    }
}
