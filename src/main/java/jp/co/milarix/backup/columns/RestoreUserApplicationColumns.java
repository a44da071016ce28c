/*
 * Declares the columns of t_restore_user_application on top of SelectableColumns, pairing an app's
 * display and package names with an entry name and a Long size. COLUMNS joins four of its own
 * constants with SELECTED_FLAG, which comes through the SelectableColumns hierarchy.
 * getDefinitions returns that array, and the constructor forwards a Cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class RestoreUserApplicationColumns extends SelectableColumns {
	public static final String TABLE_NAME = "t_restore_user_application";
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	public static final ColumnDefinition DISPLAY_NAME =
			new ColumnDefinition("display_name", 
					ColumnType.Text);
	public static final ColumnDefinition PACKAGE_NAME =
			new ColumnDefinition("package_name", 
					ColumnType.Text);
	/**
	 * A ColumnDefinition here, unlike the plain-string ENTRY_NAME of the history and index
	 * classes.
	 */
	public static final ColumnDefinition ENTRY_NAME = 
			new ColumnDefinition("entry_name", 
					ColumnType.Text);
	public static final ColumnDefinition SIZE =
			new ColumnDefinition("size", 
					ColumnType.Long);
	public static final ColumnDefinition ENTRY_EXISTS =
			new ColumnDefinition("entry_exists",
					ColumnType.Integer);
	
	/**
	 * Five definitions: _id, display_name, entry_name and size, then the inherited SELECTED_FLAG.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID, DISPLAY_NAME, ENTRY_NAME, SIZE, SELECTED_FLAG
	};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array itself, so writes to it reach every instance.
		return COLUMNS;
	}
	public RestoreUserApplicationColumns(Cursor cursor) {
		super(cursor);
	}
}
