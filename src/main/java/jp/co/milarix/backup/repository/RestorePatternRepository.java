/*
 * Keeps the rows of the t_restore_pattern table. Each row ties a record ID and a calendar ID to a
 * type, a restore pattern, a user confirm result, and an account type and name. Rows are added one
 * at a time, read back all at once as RestorePatternDto objects, have their user confirm result
 * updated by restore pattern, and are cleared as a whole. Each static method works on a database
 * the caller supplies.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestorePatternColumns;
import jp.co.milarix.backup.dto.RestorePatternDto;

public class RestorePatternRepository {
	/**
	 * Inserts one row and returns its new row ID, and a database error comes out as SQLException.
	 */
	public static long insert(SQLiteDatabase db, String RECODE_ID,
			String CALENDAR_ID, int TYPE, int RESTORE_PATTERN,
			int RESTORE_PATTERN_USER_CONFIRM_RESULT, String ACCOUNT_TYPE,
			String ACCOUNT_NAME) throws SQLException {
		ContentValues values = new ContentValues();
		values.put(RestorePatternColumns.RECODE_ID.name, RECODE_ID);
		values.put(RestorePatternColumns.CALENDAR_ID.name, CALENDAR_ID);
		values.put(RestorePatternColumns.TYPE.name, TYPE);
		values.put(RestorePatternColumns.RESTORE_PATTERN.name, RESTORE_PATTERN);
		values.put(
				RestorePatternColumns.RESTORE_PATTERN_USER_CONFIRM_RESULT.name,
				RESTORE_PATTERN_USER_CONFIRM_RESULT);
		values.put(RestorePatternColumns.ACCOUNT_TYPE.name, ACCOUNT_TYPE);
		values.put(RestorePatternColumns.ACCOUNT_NAME.name, ACCOUNT_NAME);

		long id = db.insertOrThrow("t_restore_pattern", null, values);
		if (id == -1) {
			throw new SQLException("failed to insert");
		}
		return id;
	}

	/**
	 * The query gives no order, so the list comes back in whatever order SQLite returns the rows,
	 * and an empty table gives an empty list.
	 */
	public static List<RestorePatternDto> list(SQLiteDatabase db) {
		Cursor c = db.query("t_restore_pattern", new String[] {
				RestorePatternColumns.ID.name,
				RestorePatternColumns.RECODE_ID.name,
				RestorePatternColumns.CALENDAR_ID.name,
				RestorePatternColumns.TYPE.name,
				RestorePatternColumns.RESTORE_PATTERN.name,
				RestorePatternColumns.RESTORE_PATTERN_USER_CONFIRM_RESULT.name,
				RestorePatternColumns.ACCOUNT_TYPE.name,
				RestorePatternColumns.ACCOUNT_NAME.name, }, null, null, null,
				null, null);
		List<RestorePatternDto> dtos = new ArrayList<RestorePatternDto>();
		try {
			while (c.moveToNext()) {
				int columnIndex = 1;
				RestorePatternDto dto = new RestorePatternDto();
				dto.id = c.getString(columnIndex++);
				dto.calendarId = c.getString(columnIndex++);
				dto.type = c.getInt(columnIndex++);
				dto.restorePattern = c.getInt(columnIndex++);
				dto.restorePatternUserConfirmResult = c.getInt(columnIndex++);
				dto.accountType = c.getString(columnIndex++);
				dto.accountName = c.getString(columnIndex++);
				dtos.add(dto);
			}
		} finally {
			c.close();
		}
		return dtos;
	}

	/**
	 * Writes the confirm result into every row that has the given restore pattern, not just one,
	 * and returns how many rows changed. For RESTORE_PATTERN 2, the argument bound to ? is "2".
	 */
	public static int updateRestorePatternUserConfirmResultByRestorePattern(
			SQLiteDatabase db, int RESTORE_PATTERN,
			int RESTORE_PATTERN_USER_CONFIRM_RESULT) {
		ContentValues values = new ContentValues();
		values.put(
				RestorePatternColumns.RESTORE_PATTERN_USER_CONFIRM_RESULT.name,
				RESTORE_PATTERN_USER_CONFIRM_RESULT);

		String where = RestorePatternColumns.RESTORE_PATTERN.name + "=?";
		String[] whereValues = new String[] { Integer.toString(RESTORE_PATTERN) };
		int count = db.update("t_restore_pattern", values, where, whereValues);
		return count;
	}

	/**
	 * Deletes every row in the table, since no where clause is given.
	 */
	public static int delete(SQLiteDatabase db) {
		return db.delete("t_restore_pattern", null, null);

	}

}
