/*
 * Declares the columns of t_restore_standard_app_data on top of SelectableColumns, describing
 * entries by data type and count rather than by file entry and size. COLUMNS joins four of its own
 * constants with SELECTED_FLAG, which comes through the SelectableColumns hierarchy.
 * getDefinitions returns that array, and the constructor forwards a Cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class RestoreStandardAppDataColumns extends SelectableColumns {
	public static final String TABLE_NAME = "t_restore_standard_app_data";
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	/**
	 * Integer data type; the file-based restore classes have no such column.
	 */
	public static final ColumnDefinition DATA_TYPE = 
			new ColumnDefinition("data_type", 
					ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = 
			new ColumnDefinition("display_name", 
					ColumnType.Text);
	public static final ColumnDefinition DATA_COUNT = 
			new ColumnDefinition("data_count", 
					ColumnType.Integer);
	public static final ColumnDefinition ENTRY_EXISTS = 
			new ColumnDefinition("entry_exists", 
					ColumnType.Integer);
	
	/**
	 * Five definitions, with the inherited SELECTED_FLAG last.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID, DATA_TYPE, DISPLAY_NAME, DATA_COUNT, SELECTED_FLAG
	};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array, not a copy.
		return COLUMNS;
	}
	public RestoreStandardAppDataColumns(Cursor cursor) {
		super(cursor);
	}
}
