/*
 * Copies alarms from the TimerAppsColumns provider into the temporary database's alarms table,
 * reading columns by position. The repeat type is chosen by the day type in column 10: it is
 * either remapped from column 3's day bits, a fixed value, or the remap of bits 32 and 64. Missing
 * titles become a generated name, and missing ringtone URIs become an empty string. A failing row
 * is reported and skipped. Runtime failures outside the rows are reported and rethrown. count and
 * isAvailable reuse the same query.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;
import jp.co.milarix.backup.process.launcher.shortcut.TimerAppsColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;

/**
 * TimerAppsに対応するアラーム抽出手段実装。
 * 
 */
public class AlarmsExtractorTimerapps extends AbstractExtractor implements AlarmsExtractor {

	/**
	 * Possible values of the day type in column 10; the switch in extract picks how REPEAT_TYPE is
	 * built from them.
	 */
	static final int other = 0;
	static final int weekday = 1;
	static final int holiday = 2;
	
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
                    
                    // Each row's columns 0 to 14 are logged under the tag "点検", so the cursor
                    // needs at least 15 columns. If it has fewer, getString throws and the row is
                    // reported as errored before anything is inserted.
                    for (int i = 0; i <= 14; i++) {
                        {
                            Log.d("点検", String.valueOf(cursor.getString(i)));
                        }
                    }
                    values.put(AlarmsTable.ID.name, cursor.getInt(0));

                    int alarmTime = 0;
                    // The hour comes from column 1 and the minute from column 2. For example,
                    // 23:45 becomes 2345.
                    alarmTime += cursor.getInt(1) * 100 + cursor.getInt(2);
                    values.put(AlarmsTable.ALARM_TIME.name, alarmTime);

                    // Logs the remap of column 3 for every row, whatever the day type is.
                    Log.d("repeatType", String.valueOf(toRepeattype(cursor.getInt(3))));
                    
                    final int day_type = cursor.getInt(10);
                    switch (day_type) {
                    case other:
                    	values.put(AlarmsTable.REPEAT_TYPE.name, toRepeattype(cursor.getInt(3)));
                    	break;
                    case weekday:
                    	// The weekday value is a fixed number and is not passed through
                    	// toRepeattype.
                    	values.put(AlarmsTable.REPEAT_TYPE.name, 268435204);
                    	break;
                    case holiday:
                    	// If hasFlag tests bits, 96 (32|64) gives 5|16|268435456 = 268435477.
                    	values.put(AlarmsTable.REPEAT_TYPE.name, toRepeattype(96));
                    	break;
                    }
                    
                    values.put(AlarmsTable.ACTIVE.name, cursor.getInt(5));

                    values.put(AlarmsTable.ALARM_SOUND.name, cursor.getInt(6));
					final String title = cursor.getString(7);
                    if (TextUtils.isEmpty(title)) {
                        // A null or empty title is replaced by a generated name; for example, id 3
                        // gives "アラーム3".
                        values.put(AlarmsTable.NAME.name, getAlarmName(cursor.getInt(0)));
                    } else {
                        values.put(AlarmsTable.NAME.name, title);
                    }

                    final String uri = cursor.getString(8);
                    if (TextUtils.isEmpty(uri)) {
                        // A null URI is stored as an empty string, so the column is always
                        // present.
                        values.put(AlarmsTable.ALARM_URI.name, "");
                    } else {
                        values.put(AlarmsTable.ALARM_URI.name, uri);
                    }
                    values.put(AlarmsTable.SNOOZE_ACTIVE.name, cursor.getInt(12));
                    values.put(AlarmsTable.SNOOZE_DURATION.name, cursor.getInt(13));
                    
                    // Snooze active, duration and repeat are copied as they are from columns 12,
                    // 13 and 14.
                    values.put(AlarmsTable.SNOOZE_REPEAT.name, cursor.getInt(14));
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
            TimerAppsColumns.CONTENT_URI, null, null, null, TimerAppsColumns.ID.name);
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

    private String getAlarmName(int id) {
        return "アラーム" + String.valueOf(id);
    }

    public Integer toRepeattype(Integer repeattype) {
        // Null or 0 returns 0, without the base value 5.
        if (repeattype == null || repeattype == 0) {
            return 0;
        }
		int mask = 5;
        for (final int[] pair : sDayMaps) {
            if (AlarmColumns.hasFlag(repeattype, pair[0])){
				// For each pair whose bit hasFlag finds in the input, the mapped value is ORed
				// into the base of 5.
				mask |= pair[1];
            }
        }
        return mask;
    }
}
