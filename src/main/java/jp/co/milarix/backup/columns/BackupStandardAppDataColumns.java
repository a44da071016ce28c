/*
 * Describes the t_backup_standard_app_data table, whose rows hang off a backup through backup_id
 * and hold a data type, a selection flag, a display name, a count and a result flag. COLUMNS lists
 * all seven in declaration order and is what getDefinitions returns; an instance only hands its
 * Cursor to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupStandardAppDataColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_standard_app_data";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition DATA_TYPE = new ColumnDefinition("data_type", ColumnType.Integer);
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(ColumnNames.SELECTED_FLAG, ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(ColumnNames.DISPLAY_NAME, ColumnType.Text);
	/**
	 * COUNT is typed Long and RESULT_FLAG Integer, matching the same-named columns in the user app
	 * data table.
	 */
	public static final ColumnDefinition COUNT = new ColumnDefinition("count", ColumnType.Long);
	public static final ColumnDefinition RESULT_FLAG = new ColumnDefinition("result_flag", ColumnType.Integer);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		DATA_TYPE,
		SELECTED_FLAG,
		DISPLAY_NAME,
		COUNT,
		RESULT_FLAG,
	};
	
	public BackupStandardAppDataColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
