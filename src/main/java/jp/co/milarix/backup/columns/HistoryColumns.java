/*
 * Describes the t_history table, the widest here: rows carry a uid, storage and backup type, the
 * file name and size, start and elapsed time, a result flag and message, and several further flags
 * plus an account name. COLUMNS lists all fifteen definitions in declaration order and is what
 * getDefinitions returns; instances pass a Cursor to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class HistoryColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_history";
	/**
	 * ENTRY_NAME is a plain string separate from TABLE_NAME and is not a column, so it has no
	 * place in COLUMNS.
	 */
	public static final String ENTRY_NAME = "result";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);
	/**
	 * STORAGE_TYPE, BACKUP_TYPE, SCHEDULE_FLAG, FILE_NAME and USE_INDEX_SERVER reuse the names and
	 * types found in BackupColumns, though each class builds its own ColumnDefinition objects.
	 */
	public static final ColumnDefinition STORAGE_TYPE = new ColumnDefinition("storage_type", ColumnType.Integer);
	public static final ColumnDefinition BACKUP_TYPE = new ColumnDefinition("backup_type", ColumnType.Integer);
	public static final ColumnDefinition SCHEDULE_FLAG = new ColumnDefinition("schedule_flag", ColumnType.Integer);
	public static final ColumnDefinition FILE_NAME = new ColumnDefinition("file_name", ColumnType.Text);
	public static final ColumnDefinition FILE_SIZE = new ColumnDefinition("file_size", ColumnType.Integer);
	public static final ColumnDefinition START_DATETIME = new ColumnDefinition("start_datetime", ColumnType.Long);
	public static final ColumnDefinition ELAPSED_TIME = new ColumnDefinition("elapsed_time", ColumnType.Long);
	public static final ColumnDefinition RESULT_FLAG = new ColumnDefinition("result_flag", ColumnType.Integer);
	public static final ColumnDefinition RESULT_MESSAGE = new ColumnDefinition("result_message", ColumnType.Text);
	public static final ColumnDefinition FILE_EXIST_FLAG = new ColumnDefinition("file_exist_flag", ColumnType.Integer);
	public static final ColumnDefinition USE_INDEX_SERVER = new ColumnDefinition("use_indexserver", ColumnType.Integer);
	public static final ColumnDefinition SENT = new ColumnDefinition("sent", ColumnType.Integer);
	public static final ColumnDefinition ONLINE_STORAGE_ACCOUNT_NAME = new ColumnDefinition("online_storage_account_name", ColumnType.Text);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		UID,
		STORAGE_TYPE,
		BACKUP_TYPE,
		SCHEDULE_FLAG,
		FILE_NAME,
		FILE_SIZE,
		START_DATETIME,
		ELAPSED_TIME,
		RESULT_FLAG,
		RESULT_MESSAGE,
		FILE_EXIST_FLAG,
		USE_INDEX_SERVER,
		SENT,
		ONLINE_STORAGE_ACCOUNT_NAME,
	};
	
	public HistoryColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	
}
