/*
 * Lists the columns of t_history_detail as ColumnDefinition constants and collects eight of them,
 * in declaration order, into COLUMNS. getDefinitions returns that array to the ColumnDefinitions
 * base type. The constructor only forwards a Cursor, so each instance differs only by the cursor
 * given to it.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class HistoryDetailColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_history_detail";
	/**
	 * A second plain-string name beside TABLE_NAME; it is not a column definition and is not in
	 * COLUMNS.
	 */
	public static final String ENTRY_NAME = "result_detail";
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", 
					ColumnType.Long);
	public static final ColumnDefinition UID =
			new ColumnDefinition("uid",
					ColumnType.Text);
	public static final ColumnDefinition DATA_GROUP_TYPE =
			new ColumnDefinition("data_group_type",
					ColumnType.Integer);
	public static final ColumnDefinition DATA_TYPE =
			new ColumnDefinition("data_type",
					ColumnType.Integer);
	public static final ColumnDefinition DATA_COUNT =
			new ColumnDefinition("data_count",
					ColumnType.Integer);
	public static final ColumnDefinition DATA_SIZE =
			new ColumnDefinition("data_size",
					ColumnType.Integer);
	public static final ColumnDefinition RESULT_FLAG =
			new ColumnDefinition("result_flag",
					ColumnType.Integer);
	public static final ColumnDefinition RESULT_MESSAGE =
			new ColumnDefinition("result_message",
					ColumnType.Text);
	/**
	 * Eight definitions from _ID to RESULT_MESSAGE; the static array is shared by every instance.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 
		_ID, UID, DATA_GROUP_TYPE, DATA_TYPE, DATA_COUNT, DATA_SIZE, RESULT_FLAG, RESULT_MESSAGE
		 };
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Hands back the shared array without copying, so writes to it affect all instances.
		return COLUMNS;
	}
	public HistoryDetailColumns(Cursor cursor) {
		super(cursor);
	}
}
