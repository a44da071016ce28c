/*
 * Describes the t_backup table: each public ColumnDefinition pairs a column name with a
 * ColumnType, and COLUMNS fixes which of them the class reports through getDefinitions, and in
 * what order. A BackupColumns instance is built around a Cursor that goes straight to
 * ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup";
	
	/**
	 * _ID takes its name from the shared ColumnNames constant, so every table in this package uses
	 * the same "_id" string.
	 */
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition STORAGE_TYPE = new ColumnDefinition("storage_type", ColumnType.Integer);
	public static final ColumnDefinition BAKCKUP_TYPE = new ColumnDefinition("backup_type", ColumnType.Integer);
	public static final ColumnDefinition FILE_NAME = new ColumnDefinition("file_name", ColumnType.Text);
	public static final ColumnDefinition SCHEDULE_FLAG = new ColumnDefinition("schedule_flag", ColumnType.Integer);
	public static final ColumnDefinition CREATED_DATETIME = new ColumnDefinition("created_datetime", ColumnType.Long);
	public static final ColumnDefinition LOCALE = new ColumnDefinition("locale", ColumnType.Text);
	public static final ColumnDefinition USE_INDEX_SERVER = new ColumnDefinition("use_indexserver", ColumnType.Integer);
	public static final ColumnDefinition PASSWORD = new ColumnDefinition("password", ColumnType.Text);
	
	/**
	 * COLUMNS holds eight of the nine definitions above; PASSWORD is declared but not listed, so
	 * getDefinitions does not return it, and callers see the columns in the order written here.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		STORAGE_TYPE,
		BAKCKUP_TYPE,
		FILE_NAME,
		SCHEDULE_FLAG,
		CREATED_DATETIME,
		LOCALE,
		USE_INDEX_SERVER,
	};
	
	/**
	 * Passes the cursor unchanged to the ColumnDefinitions constructor; this class keeps no
	 * instance state of its own.
	 */
	public BackupColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
