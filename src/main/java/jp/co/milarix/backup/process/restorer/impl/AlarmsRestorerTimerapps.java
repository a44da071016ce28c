/*
 * Copies the backed-up alarms of one backup from the temporary database into a fixed alarm content
 * provider, updating its rows 1 through 10 in place rather than inserting new ones. restore walks
 * the cursor from query, and putDefaultValues turns each row into provider values read by column
 * position. toDaysOfWeek, getHour, getMinutes and suitableArrayOf each convert a single field.
 * count runs the same query, so the progress total matches the rows that restore walks.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.TimerAppsColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.common.CursorHelper;

public class AlarmsRestorerTimerapps extends AbstractRestorer implements AlarmsRestorer {
	
	/**
	 * Values written to the HOLIDAY_TYPE column by putDefaultValues.
	 */
	static final int OTHERS = 0;
	static final int WEEKDAY = 1;
	static final int HOLIDAY = 2;

	@Override
	public void restore(RestoreContext task) {
		Cursor resultSet = query(task);
		try {
			// The total is the full row count, including rows past the tenth, because each of
			// those rows still reports processed below.
			task.getProgressCallback().started(resultSet.getCount());
			
			ContentValues row = new ContentValues();
			// cnt is both the provider row id to update and the running number of rows written; it
			// starts at 1, so the first backup row overwrites alarm 1.
			int cnt = 1;
			while (resultSet.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					// Cancelling returns without sending finished; the outer finally still closes
					// the cursor.
					return;
				}
				//10件まで登録制限
				if(cnt > 10) {
					// Once ten rows have been written, every later row is reported as skipped and
					// processed without touching the provider.
					task.getProgressCallback().skipped("alarm");
					task.getProgressCallback().processed();
					
					continue;
				}
				
				try {
					row.clear();
					putDefaultValues(task, row, resultSet);
					// cnt is appended to the alarms path, so the third written row updates
					// alarms/3; rows are overwritten in place, so an id that does not exist
					// changes nothing and shows up as a result of 0.
					Uri URI = ContentUris.withAppendedId(Uri.parse("content://jp.co.sharp.android.timerapps.alarm/alarms/"), cnt);
					int result = task.getContentResolver().update(URI, row, null , null);
					logDebug(row);
					logDebug(result);
					// Zero updated rows is reported as an error without an exception, but cnt
					// still advances and the loop goes on.
					if (result == 0) {
						task.getProgressCallback().errored((Exception) null);
					}
					
					cnt++;
				} catch (RuntimeException e) {
					// A runtime failure is reported and rethrown, which abandons the remaining
					// rows and never sends finished; the finally still counts this row and the
					// outer finally closes the cursor.
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
		} finally {
			resultSet.close();
		}
		task.getProgressCallback().finished();
	}
	
	private Cursor query(RestoreContext task) {
		// Only rows of the current backup are read; the positional getInt and getString indexes in
		// putDefaultValues depend on the column order of the cursor returned here.
		return task.getTemporaryDatabase().query("alarms",
				null,
				AlarmsTable.BACKUP_ID.name + " = ?",
				new String[]{task.getBackupId().toString()},
				null,
				null,
				AlarmsTable.SELECT_COLUMNS);
	}
	
	/**
	 * Fills row from the current cursor position: the label, repeat days, enabled flag, time, ring
	 * length, volume, fade-in and ringtone type come from the cursor, while snooze, vibration
	 * pattern and tone URI are fixed values.
	 */
	protected void putDefaultValues(RestoreContext task, ContentValues row, Cursor resultSet) {
		/****************
		 * 曜日情報
		 ****************/
		//ラベルをコピー
		row.put(TimerAppsColumns.LABEL.name, resultSet.getString(21));
		//アラームタイプ
		Integer repeat_flg = resultSet.getInt(6);
		// Two repeat values are handled before the generic bit mapping; case 268435204 writes 127,
		// the sum of all seven day flags in sDayMaps, together with HOLIDAY_TYPE WEEKDAY.
		switch (repeat_flg) {
			case -13:
				row.put(TimerAppsColumns.DAYS_OF_WEEK.name, toDaysOfWeek(repeat_flg));
				break;
			case 268435204:				//毎日
				row.put(TimerAppsColumns.DAYS_OF_WEEK.name, 127);    	//全曜日を設定
				row.put(TimerAppsColumns.HOLIDAY_TYPE.name, WEEKDAY);	//休日指定
				break;
			default:
				int daysOfWeek = toDaysOfWeek(repeat_flg);
				// 96 is 32|64, the days mapped from bits 0x10 and 0x10000000; that exact pair is
				// stored as HOLIDAY_TYPE HOLIDAY with no day bits, while any other result is
				// stored as it is and gets no HOLIDAY_TYPE.
				if(daysOfWeek == 96) {
					//休日設定
					row.put(TimerAppsColumns.HOLIDAY_TYPE.name, HOLIDAY);
					row.put(TimerAppsColumns.DAYS_OF_WEEK.name, 0);
				} else {
					row.put(TimerAppsColumns.DAYS_OF_WEEK.name, daysOfWeek);
				}
		}
		
		/****************
		 * スヌーズ設定
		 ****************/
		//スヌーズ間隔設定
		row.put(TimerAppsColumns.SNOOZE_INTERVAL.name, 1000 * 60);
		//スヌーズ繰返し回数
		row.put(TimerAppsColumns.SNOOZE_COUNT.name, 0);
		//有効フラグ
		row.put(TimerAppsColumns.ENABLED.name, resultSet.getInt(2));
		
		/****************
		 * 時刻
		 ****************/
		int alarmTime = resultSet.getInt(5);
		//時(Hour)
		row.put(TimerAppsColumns.HOUR.name, getHour(alarmTime));
		//分(Minute)
		row.put(TimerAppsColumns.MINUTES.name, getMinutes(alarmTime));
		
		/****************
		 * 琴線
		 ****************/
		row.put(TimerAppsColumns.RING_LENGTH.name, resultSet.getInt(8));
		// Volume and fade-in are snapped to the nearest entry of the provider's allowed values;
		// for example, with levels {1,3,5} a stored 4 becomes 5.
		row.put(TimerAppsColumns.VOLUME.name, suitableArrayOf(TimerAppsColumns.VOLUME_LEVELS, resultSet.getInt(9)));
		row.put(TimerAppsColumns.FADE_IN_TIME.name, suitableArrayOf(TimerAppsColumns.FADE_IN_TIMES, resultSet.getInt(10)));
		//着うた設定
		switch (resultSet.getInt(16)) {
			// Source values 1 and 2 both become ringtone type 1, and every other value, including
			// 0, becomes 0.
			case 1:
				// through.
			case 2:
				row.put(TimerAppsColumns.RINGTONE_TYPE.name, 1);
				break;
			default:
				row.put(TimerAppsColumns.RINGTONE_TYPE.name, 0);
				break;
		}
		
		//vibratorPatten
		row.put(TimerAppsColumns.VIBRATION_PATTERN.name, 3);
		// Mytone's URI
		row.put(TimerAppsColumns.MYTONE_URI.name, "x");
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, TimerAppsColumns.CONTENT_URI);
	}
	
	
	
	/**
	 * Each pair is {day flag, source bit}: toDaysOfWeek ORs in the first value for every second
	 * value present, so a source holding 0x1000000 and 0x10 yields 1|32 = 33.
	 */
	final static int[][] sDayMaps = new int[][]{
		{1, 0x1000000},
		{2, 0x100000},
		{4, 0x10000},
		{8, 0x1000},
		{16, 0x100},
		{32, 0x10},
		{64, 0x10000000},
	};

	/**
	 * Transform Alarm.mRepeatType flags into DayOfWeek flags.
	 */
	protected int toDaysOfWeek(Integer daysOfWeek) {
		if (daysOfWeek == null || daysOfWeek == 0) {
			return 0;
		}
		// Only values that AlarmsTable.isEnabled accepts are mapped; any other value yields no
		// days.
		if (!AlarmsTable.isEnabled(daysOfWeek)) {
			return 0;
		}
		int result = 0;
		for (int[] dayMap : sDayMaps) {
			if (AlarmsTable.hasFlag(daysOfWeek, dayMap[1])) {
				result |= dayMap[0];
			}
		}
		return result;
	}
	
	/**
	 * The time holds hour and minute as decimal HHMM, so 730 gives 7 and 1245 gives 12. Values of
	 * one or two digits and 0 give 0, and five or more digits give null.
	 */
	private Integer getHour(int mRepeatType) {
		if (mRepeatType == 0) {
			return 0;
		}
		String alarmStr = String.valueOf(mRepeatType);
		switch (alarmStr.length()) {
		case 1:
		case 2:
			return 0;
		case 3:
			//時間合わせ
		case 4:
			return Integer.valueOf(alarmStr.substring(0,
					alarmStr.length() - 2));
		default:
			return null;
		}
	}

	/**
	 * Takes the last two digits, so 730 gives 30 and 45 gives 45. 0 gives 0, and only values of
	 * five or more digits give null.
	 */
	private Integer getMinutes(int mRepeatType) {
		if (mRepeatType == 0) {
			return 0;
		}
		String alarmStr = String.valueOf(mRepeatType);
		switch (alarmStr.length()) {
		case 1:
			//時間合わせ([4])
		case 2:
			//時間合わせ([44])
			return Integer.valueOf(alarmStr);
		case 3:
			//時間合わせ([444])
		case 4:
			return Integer.valueOf(alarmStr.substring(alarmStr.length() - 2));
		default:
			return null;
		}
	}
	
	
	/**
	 * The entry of the ascending arr nearest to target (a tie goes to the larger one). arr must
	 * hold at least two entries. When no step returns, the last element is used, and with fewer
	 * entries result stays -1.
	 */
	private int suitableArrayOf(int[] arr, int target) {
		// Trace with arr {1,3,5}: target 4 never finds the left neighbour strictly nearer, so
		// result ends at 2 and 5 is returned; target 2 ties at i=1, then at i=2 finds 3 nearer
		// than 5 and returns 3.
		int result = -1;
		for (int i = 1; i < arr.length; i++) {
			if (target == arr[i - 1]) {
				return arr[i - 1];
			} else if (Math.abs(target - arr[i - 1]) < Math.abs(target - arr[i])) {
				return arr[i - 1];
			}
			result = i;
		}
		return arr[result];
	}

	@Override
	public int count(RestoreContext task) {
		// Uses the same query as restore, so the count includes rows past the tenth that restore
		// only skips.
		Cursor resultSet = query(task);
		try {
			return resultSet.getCount();
		} finally {
			resultSet.close();
		}
	}
	
}
