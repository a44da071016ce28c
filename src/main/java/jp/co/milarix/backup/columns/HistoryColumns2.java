/*
 * Describes the columns of the t_history2 table as static ColumnDefinition constants, each pairing
 * a column name with a ColumnType. Twelve of them are gathered into COLUMNS, and getDefinitions
 * hands that array to the ColumnDefinitions base type. The constructor only forwards a Cursor, so
 * callers name columns through the shared constants while instances differ only by the cursor
 * given to them.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

// T_HISTORY_2
public class HistoryColumns2 extends ColumnDefinitions {
	/**
	 * A plain string rather than a ColumnDefinition, so it never appears in COLUMNS.
	 */
	public static final String TABLE_NAME = "t_history2";
	
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	public static final ColumnDefinition UID =
			new ColumnDefinition("uid",
					ColumnType.Text);
	public static final ColumnDefinition STORAGE_TYPE =
			new ColumnDefinition("storage_type",
					ColumnType.Integer);
	public static final ColumnDefinition BACKUP_TYPE =
			new ColumnDefinition("backup_type",
					ColumnType.Integer);
	public static final ColumnDefinition SCHEDULE_FLAG =
			new ColumnDefinition("schedule_flag",
					ColumnType.Integer);
	public static final ColumnDefinition FILE_NAME =
			new ColumnDefinition("file_name",
					ColumnType.Text);
	public static final ColumnDefinition FILE_SIZE =
			new ColumnDefinition("file_size",
					ColumnType.Integer);
	public static final ColumnDefinition START_DATETIME =
			new ColumnDefinition("start_datetime",
					ColumnType.Long);
	public static final ColumnDefinition ELAPSED_TIME =
			new ColumnDefinition("elapsed_time",
					ColumnType.Long);
	public static final ColumnDefinition RESULT_FLAG =
			new ColumnDefinition("result_flag",
					ColumnType.Integer);
	public static final ColumnDefinition RESULT_MESSAGE =
			new ColumnDefinition("result_message",
					ColumnType.Text);
	public static final ColumnDefinition FILE_EXIST_FLAG =
			new ColumnDefinition("file_exist_flag",
					ColumnType.Integer);
	/**
	 * Twelve definitions in declaration order, from _ID to FILE_EXIST_FLAG; this static array is
	 * one object shared by every instance.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
		_ID, UID, STORAGE_TYPE, BACKUP_TYPE, SCHEDULE_FLAG, FILE_NAME, FILE_SIZE, START_DATETIME,
			ELAPSED_TIME, RESULT_FLAG, RESULT_MESSAGE, FILE_EXIST_FLAG
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	/**
	 * Passes the cursor unchanged to the ColumnDefinitions constructor; this class keeps no
	 * per-instance state of its own.
	 */
	public HistoryColumns2(Cursor cursor) {
		super(cursor);
	}
	
}
