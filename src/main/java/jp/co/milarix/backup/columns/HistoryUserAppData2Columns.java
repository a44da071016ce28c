/*
 * Lists the five columns of t_history_user_app_data2 as ColumnDefinition constants and returns all
 * of them, in declaration order, from getDefinitions. The constructor only forwards a Cursor to
 * the ColumnDefinitions base type.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class HistoryUserAppData2Columns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_history_user_app_data2";
	/**
	 * Plain string kept beside TABLE_NAME; it differs from the ENTRY_NAME of
	 * HistoryUserAppDataColumns even though both classes declare the same columns.
	 */
	public static final String ENTRY_NAME = "result_app_data";
	
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	public static final ColumnDefinition UID =
			new ColumnDefinition("uid",
					ColumnType.Text);
	public static final ColumnDefinition DATA_TYPE =
			new ColumnDefinition("data_type",
					ColumnType.Integer);
	public static final ColumnDefinition PACKAGE_NAME =
			new ColumnDefinition("package_name",
					ColumnType.Text);
	public static final ColumnDefinition DISPLAY_NAME =
			new ColumnDefinition("display_name",
					ColumnType.Text);
	/**
	 * Every column constant of this class, in declaration order.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
		_ID, 
			UID, 
			DATA_TYPE,
			PACKAGE_NAME,
			DISPLAY_NAME
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array, not a copy.
		return COLUMNS;
	}
	public HistoryUserAppData2Columns(Cursor cursor) {
		super(cursor);
	}
}
