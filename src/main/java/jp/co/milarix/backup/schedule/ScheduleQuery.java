/*
 * Supplies the backup schedules that repeat to a recurrence reader built on
 * CursorRecurrenceReader. query returns only rows of t_backup_schedule whose rrule is set,
 * projecting id, backup id, start time and rule, and the getters read those columns by fixed
 * index, so they must be called on a cursor produced by query.
 */
package jp.co.milarix.backup.schedule;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.CalendarSchedule;
import jp.co.milarix.recurrence.CursorRecurrenceReader;
import jp.co.milarix.recurrence.RecurrenceRules;

public class ScheduleQuery extends CursorRecurrenceReader {

	/**
	 * The position of each name in this array sets the index its getter uses.
	 */
	private final String columns[] = { 
			CalendarSchedule.rowId.name,  
			CalendarSchedule.backupId.name,  
			CalendarSchedule.dtStart.name,  
			CalendarSchedule.rrule.name };
	
	private int idColumn = 0;
	private int backupIdColumn = 1;
	private int startColumn = 2;
	/**
	 * endColumn points at the start column, so getEnd returns the same value as getStart.
	 */
	private int endColumn = 2;
	private int ruleColumn = 3;

	/**
	 * 繰り返しルールを持つスケジュールを取得します。
	 */
	public Cursor query(SQLiteDatabase database, long start, long end) {
		String where = CalendarSchedule.rrule.name + " IS NOT NULL";
		
		return database.query("t_backup_schedule", columns, where, null, null, null, null);
	}

	public long getEnd(Cursor cursor) {
		return cursor.getLong(endColumn);
	}

	public long getId(Cursor cursor) {
		return cursor.getLong(idColumn);
	}

	public long getBackupId(Cursor cursor) {
		return cursor.getLong(backupIdColumn);
	}

	public long getStart(Cursor cursor) {
		return cursor.getLong(startColumn);
	}

	@Override
	public String readRule(Cursor cursor) {
		// Only the stored rule string is passed on; the other three arguments are null.
		return RecurrenceRules.buildRecurrenceString(
				cursor.getString(ruleColumn), null, null, null);
	}
}
