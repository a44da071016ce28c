/*
 * Describes the t_backup_user_app_data table; it mirrors the standard app data table except that
 * PACKAGE_NAME and RECEIVER_NAME take the place of DATA_TYPE. COLUMNS lists all eight definitions
 * for getDefinitions, and instances just pass a Cursor to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupUserAppDataColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_user_app_data";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	/**
	 * package_name is the same literal used in the user application table but is written out here
	 * rather than taken from ColumnNames, so renaming it means editing both classes.
	 */
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text);
	public static final ColumnDefinition RECEIVER_NAME = new ColumnDefinition("receiver_name", ColumnType.Text);
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(ColumnNames.SELECTED_FLAG, ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(ColumnNames.DISPLAY_NAME, ColumnType.Text);
	public static final ColumnDefinition COUNT = new ColumnDefinition("count", ColumnType.Long);
	public static final ColumnDefinition RESULT_FLAG = new ColumnDefinition("result_flag", ColumnType.Integer);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		PACKAGE_NAME,
		RECEIVER_NAME,
		SELECTED_FLAG,
		DISPLAY_NAME,
		COUNT,
		RESULT_FLAG,
	};
	
	public BackupUserAppDataColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
