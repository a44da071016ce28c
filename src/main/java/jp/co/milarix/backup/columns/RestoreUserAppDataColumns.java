/*
 * Declares the columns of t_restore_user_app_data on top of SelectableColumns. COLUMNS holds six
 * definitions, placing the inherited SELECTED_FLAG before entry_exists and package_name, so it is
 * not last as in the other restore classes. getDefinitions returns that array, and the constructor
 * forwards a Cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class RestoreUserAppDataColumns extends SelectableColumns {
	public static final String TABLE_NAME = "t_restore_user_app_data";
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	public static final ColumnDefinition DISPLAY_NAME = 
			new ColumnDefinition("display_name", 
					ColumnType.Text);
	public static final ColumnDefinition DATA_COUNT = 
			new ColumnDefinition("data_count", 
					ColumnType.Integer);
	public static final ColumnDefinition ENTRY_EXISTS = 
			new ColumnDefinition("entry_exists", 
					ColumnType.Integer);
	public static final ColumnDefinition PACKAGE_NAME = 
			new ColumnDefinition("package_name", 
					ColumnType.Text);
	
	/**
	 * Six definitions; SELECTED_FLAG is fourth, followed by ENTRY_EXISTS and PACKAGE_NAME.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID, DISPLAY_NAME, DATA_COUNT, SELECTED_FLAG, ENTRY_EXISTS, PACKAGE_NAME
	};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array, not a copy.
		return COLUMNS;
	}
	public RestoreUserAppDataColumns(Cursor cursor) {
		super(cursor);
	}
}
