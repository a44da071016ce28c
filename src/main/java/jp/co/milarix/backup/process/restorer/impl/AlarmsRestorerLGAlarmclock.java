/*
 * Copies the current backup's alarms from the temporary database into the LG alarm provider.
 * restore can wipe the provider first. It then converts each backed-up row in putDefaultValues and
 * inserts it, sending every step to the task's progress callback. The helper methods split the
 * packed time, remap weekday flags, map vibration to On or Off and snap the snooze to an allowed
 * option. count runs the same query, so its result matches the total passed to started.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.LGAlarmColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * LG純正アラーム用のアラームデータのリストアを行う。
 *
 */
public class AlarmsRestorerLGAlarmclock extends AbstractRestorer implements AlarmsRestorer {

    @Override
    public void restore(RestoreContext task) {
    	// The finally reports the deletion as done even when delete throws, which keeps the start
    	// and done events paired.
    	if (task.doesDeleteBeforeRestore()) {
    		task.getProgressCallback().startedDeletionBeforeRestore();
    		try {
    			task.getContentResolver().delete(LGAlarmColumns.CONTENT_URI, null, null);
    		} finally {
    			task.getProgressCallback().deletedBeforeRestore();
    		}
    	}
    	
        Cursor cursor = query(task);
        try {
            task.getProgressCallback().started(cursor.getCount());

            final ContentValues values = new ContentValues();
            
            while (cursor.moveToNext()) {
            	// Cancellation is checked before each row. Returning here skips finished(), but
            	// the outer finally still closes the cursor.
            	if(task.isCancelRequested()) {
                	task.getProgressCallback().canceled();
                	return;
                }
            	
                try {
                    // A single ContentValues is reused for every row, so it must be cleared here
                    // or the previous alarm's columns would carry into this insert.
                    values.clear();
                    
                    putDefaultValues(task, values, cursor);
                    final Uri insertedUri = task.getContentResolver().insert(
                    		LGAlarmColumns.CONTENT_URI, values);
                    
                    d(values);
                    d(insertedUri);
                    
                    // A null URI means the insert produced no row. It is counted as an error and
                    // the loop moves on to the next alarm.
                    if (insertedUri == null) {
                        task.getProgressCallback().errored((Exception) null);
                    }
                } catch (RuntimeException e) {
                    e(e);
                    task.getProgressCallback().errored(e);
                    // 予期せぬ例外が発生した場合は終了
                    throw e;
                } finally {
                    task.getProgressCallback().processed();
                }
            }
        } finally {
            cursor.close();
        }
        task.getProgressCallback().finished();
    }

    private Cursor query(RestoreContext task) {
        return task.getTemporaryDatabase().query("alarms", null,
                AlarmsTable.BACKUP_ID.name + " = ?",
                new String[] {
                    task.getBackupId().toString()
                }, null, null, AlarmsTable.SELECT_COLUMNS);
    }

    protected void putDefaultValues(RestoreContext task, ContentValues values, Cursor cursor) {
    	
    	// Restored alarms always start switched off. Columns are read by position (2, 5, 6, 9, 16,
    	// 20), so the column order of the query result must not change.
    	values.put(LGAlarmColumns.ENABLED.name, "Off");
    	values.put(LGAlarmColumns.CREATE_TIME.name, 
    			cursor.getInt(2));
    	values.put(LGAlarmColumns.VIB.name, 
    			getVibration(cursor.getInt(16)));
    	values.put(LGAlarmColumns.TONE.name, 
    			cursor.getString(20));
    	
    	//「分」の挿入
    	int timeInfo = cursor.getInt(5);
    	values.put(LGAlarmColumns.MINUTES.name, getMinutes(timeInfo));
    	
    	//通知タイプは空文字
    	values.put(LGAlarmColumns.NOTI_TYPE.name, "");
    	
    	//曜日情報の挿入
    	int days = cursor.getInt(6);
    	values.put(LGAlarmColumns.DAYS_OF_WEEK.name, 
    			toDaysOfWeek(days));
    	
    	//「時」の挿入
    	values.put(LGAlarmColumns.HOUR.name, getHour(timeInfo));
    	
    	//スヌーズ時間の挿入
    	int snooze = cursor.getInt(9);
    	values.put(LGAlarmColumns.SNOOZE.name, 
    			suitableArrayOf(LGAlarmColumns.MINUTE_OPTIONS, snooze));
    }

    @Override
    public boolean isAvailable(RestoreContext task) {
        return CursorHelper.isQueryable(task, LGAlarmColumns.CONTENT_URI);
    }
    
    /**
     * 変換先の曜日ビットと、バックアップ側の曜日フラグの対応。
     */
    static final int[][] sDayMaps = {
    	{ 1, 16777216 },
        { 2, 1048576 },
        { 4, 65536 },
        { 8, 4096 },
        { 16, 256 },
        { 32, 16 },
        { 64, 268435456 }
        };
    
    protected int toDaysOfWeek(Integer days) {
        if (days == null || days == 0) {
            return 0;
        }
        // A value that AlarmsTable.isEnabled rejects yields no days. Example: an accepted value
        // with flags 16777216 and 4096 set maps to 1|8 = 9.
        if (!AlarmsTable.isEnabled(days)) {
            // disabled
            return 0;
        }
        // フラグ単位のマッピング
        int daysOfWeek = 0;
        for (int[] map : sDayMaps) {
            daysOfWeek |= (AlarmsTable.hasFlag(days, map[1]) ? map[0] : 0);
        }
        return daysOfWeek;
    }
    
    /**
     * 時間情報から「時」のを取得。
     * 
     * @param time 時間情報
     */
    private Integer getHour(int time) {
    	// Takes all digits except the last two, so the time is read as hour*100+minute. For
    	// example, 730 gives 7 and 1945 gives 19. Zero and any one- or two-digit value give 0.
    	String hourStr = "";
    	if(time == 0) return 0;
    	
    	hourStr = String.valueOf(time);
    	
    	switch (hourStr.length()) {
    	case 4:
    		hourStr = hourStr.substring(0, hourStr.length()-2);
    		break;
    	case 3:
    		hourStr = hourStr.substring(0, hourStr.length()-2);
    		break;
    	default:
    		hourStr = "0";
    		break;
    	}
    	
    	return Integer.valueOf(hourStr);
    }
    
    /**
     * 時間情報から「分」のを取得。
     * 
     * @param time 時間情報
     */
    private Integer getMinutes(int time) {
    	// Keeps the last two digits, so 730 gives 30 and 1945 gives 45. A one- or two-digit value
    	// such as 45 or 5 is returned whole.
    	String minStr = "";
    	if(time == 0) return 0;
    	
    	minStr = String.valueOf(time);
    	
    	switch (minStr.length()) {
    	case 4:
    		minStr = minStr.substring(minStr.length()-2, minStr.length());
    		break;
    	case 3:
    		minStr = minStr.substring(minStr.length()-2, minStr.length());
    		break;
    	case 2:
    		minStr = minStr;
    		break;
    	case 1:
    		minStr = minStr;
    		break;
    	default:
    		minStr = "0";
    		break;
    	}
    	
    	return Integer.valueOf(minStr);
    }
    
    /**
     * Scans left to right and returns the first element that is strictly closer to value than the
     * next element. Example with {5, 10, 15} and 12: 5 is not closer than 10, and 10 (distance 2)
     * beats 15 (distance 3), so the result is 10. Ties go to the later element, and values past
     * the end give the last element. The array needs at least two elements, or index stays -1.
     */
    private int suitableArrayOf(int[] array, int value) {
        int index = -1;
        for (int i = 1; i < array.length; i++) {
            if (value == array[i - 1]) {
                index = i - 1;
                break;
            } else if (Math.abs(value - array[i - 1]) < Math.abs(value - array[i])) {
                index = i - 1;
                break;
            }
            // 該当がなければ最後の要素
            index = i;
        }
        return array[index];
    }

    @Override
    public int count(RestoreContext task) {
        Cursor cursor = query(task);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
    
    /**
     * バイブレーションの取得。
     */
    private String getVibration(int vibrate){
    	String vibrateOfLg = "";
    	// Backup values 1 and 2 become "On". Every other value, including 0, becomes "Off".
    	switch (vibrate){
    	case 1:
    	case 2:
    		vibrateOfLg = "On";
    		break;
    	default:
            vibrateOfLg = "Off";
            break;
    	}
    	
    	return vibrateOfLg;
    }
}
