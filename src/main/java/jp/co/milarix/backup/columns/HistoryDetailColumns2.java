/*
 * Describes the t_history_detail2 columns as ColumnDefinition constants, with the same leading
 * columns as HistoryDetailColumns plus restored and skipped counts. COLUMNS fixes ten of them in a
 * set order, and getDefinitions returns that array to the ColumnDefinitions base type. The
 * constructor only forwards a Cursor, so instances differ by nothing but the cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class HistoryDetailColumns2 extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_history_detail2";
	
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
	/**
	 * Counts of the Integer type, placed after data_size both in declaration and in COLUMNS.
	 */
	public static final ColumnDefinition RESTORED_COUNT =
			new ColumnDefinition("restored_count",
					ColumnType.Integer);
	public static final ColumnDefinition SKIPPED_COUNT =
			new ColumnDefinition("skipped_count",
					ColumnType.Integer);
	public static final ColumnDefinition RESULT_FLAG =
			new ColumnDefinition("result_flag",
					ColumnType.Integer);
	public static final ColumnDefinition RESULT_MESSAGE =
			new ColumnDefinition("result_message",
					ColumnType.Text);
	public static final ColumnDefinition SKIPPED_DUPLICATE_COUNT =
			new ColumnDefinition("skipped_duplicate_count",
					ColumnType.Integer);
	public static final ColumnDefinition SKIPPED_DATASAVEBOX_VIRUS_COUNT =
			new ColumnDefinition("skipped_datasavebox_virus_count",
					ColumnType.Integer);
	/**
	 * Ten definitions, starting with _ID and ending with RESULT_MESSAGE; this order is the order
	 * getDefinitions reports.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { 
		_ID, UID, DATA_GROUP_TYPE, DATA_TYPE, DATA_COUNT, DATA_SIZE, RESTORED_COUNT, SKIPPED_COUNT, RESULT_FLAG, RESULT_MESSAGE
		 };
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the static array itself, so a caller that modifies it changes the definitions
		// seen by every instance.
		return COLUMNS;
	}
	public HistoryDetailColumns2(Cursor cursor) {
		// Forwards the cursor unchanged; the class adds no fields of its own.
		super(cursor);
	}
}
