/*
 * Describes eight columns of a calendar restore record: ids, a type, a restore pattern, the user's
 * confirmation result for that pattern, and the account type and name. The only constructor is
 * protected and hands null to MappedCursor, and getColumns returns the static array of all eight.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class CalendarRestoreTable extends MappedCursor {
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
	/**
	 * Queries must match "recode_id" exactly as spelled here.
	 */
	public static final ColumnSpec recodeId = new ColumnSpec("recode_id", ColumnType.Text);
	public static final ColumnSpec calendarId = new ColumnSpec("calendar_id", ColumnType.Text);
	public static final ColumnSpec type = new ColumnSpec("type", ColumnType.Integer);
	public static final ColumnSpec restorePattern = new ColumnSpec("restore_pattern", ColumnType.Integer);
	public static final ColumnSpec restorePatternUserConfirmResult = new ColumnSpec("restore_pattern_user_confirm_result", ColumnType.Integer);
	public static final ColumnSpec accountType = new ColumnSpec("account_type", ColumnType.Text);
	public static final ColumnSpec accountName = new ColumnSpec("account_name", ColumnType.Text);
	
	public static final ColumnSpec[] columns = new ColumnSpec[] {
		id, recodeId, calendarId, type, restorePattern, restorePatternUserConfirmResult, accountType, accountName
	};

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}

	protected CalendarRestoreTable() {
		super(null);
	}
}
