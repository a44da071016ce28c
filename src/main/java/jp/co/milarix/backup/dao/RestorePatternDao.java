/*
 * Keeps calendar restore choices in t_restore_pattern, with column names taken from
 * CalendarRestoreTable. insert adds one row, getAll reads every row into RestorePatternDto objects
 * in no specified order, updateFlagById changes the user confirm result of matching rows, and
 * deleteAll empties the table. Each method takes an open SQLiteDatabase owned by the caller.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.schema.CalendarRestoreTable;
import jp.co.milarix.backup.dto.RestorePatternDto;

public class RestorePatternDao {

	/**
	 * No value is put for the id column; the returned number is the SQLite row id of the new row,
	 * and a failed insert raises SQLException.
	 */
	public static long insert(SQLiteDatabase db, String recodeId,
			String calendarId, int type, int restorePattern,
			int restorePatternUserConfirmResult, String accountType,
			String accountName) {
		ContentValues values = new ContentValues();
		values.put(CalendarRestoreTable.recodeId.name, recodeId);
		values.put(CalendarRestoreTable.calendarId.name, calendarId);
		values.put(CalendarRestoreTable.type.name, type);
		values.put(CalendarRestoreTable.restorePattern.name, restorePattern);
		values.put(CalendarRestoreTable.restorePatternUserConfirmResult.name,
				restorePatternUserConfirmResult);
		values.put(CalendarRestoreTable.accountType.name, accountType);
		values.put(CalendarRestoreTable.accountName.name, accountName);

		long rowId = db.insertOrThrow("t_restore_pattern", null,
				values);
		if (rowId == -1) {
			throw new SQLException("failed to insert");
		}
		return rowId;
	}

	public static List<RestorePatternDto> getAll(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_pattern", new String[] {
				CalendarRestoreTable.id.name, CalendarRestoreTable.recodeId.name,
				CalendarRestoreTable.calendarId.name,
				CalendarRestoreTable.type.name,
				CalendarRestoreTable.restorePattern.name,
				CalendarRestoreTable.restorePatternUserConfirmResult.name,
				CalendarRestoreTable.accountType.name,
				CalendarRestoreTable.accountName.name }, null, null, null, null, null);
		// Column 0 (the row id) is in the projection but never copied; dto.id takes the record id
		// at index 1.
		List<RestorePatternDto> results = new ArrayList<RestorePatternDto>();
		try {
			while (c.moveToNext()) {
				RestorePatternDto dto = new RestorePatternDto();
				dto.id = c.getString(1);
				dto.calendarId = c.getString(2);
				dto.type = c.getInt(3);
				dto.restorePattern = c.getInt(4);
				dto.restorePatternUserConfirmResult = c.getInt(5);
				dto.accountType = c.getString(6);
				dto.accountName = c.getString(7);
				results.add(dto);
			}
		} finally {
			c.close();
		}
		return results;
	}

	/**
	 * The match is on the restorePattern column, not an id: every row whose restorePattern equals
	 * the first argument gets its confirm result set to the second, e.g. (2, 1) sets the result to
	 * 1 on all rows with pattern 2; the return is how many rows changed, 0 if none match.
	 */
	public static int updateFlagById(SQLiteDatabase db, int restorePattern,
			int restorePatternUserConfirmResult) {
		ContentValues values = new ContentValues();
		values.put(CalendarRestoreTable.restorePatternUserConfirmResult.name,
				restorePatternUserConfirmResult);
		return db
				.update("t_restore_pattern", values,
						CalendarRestoreTable.restorePattern.name + "=?",
						new String[] { Integer.toString(restorePattern) });
	}

	/**
	 * Removes every row and returns the number removed.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		return db.delete("t_restore_pattern", null, null);
	}

}
