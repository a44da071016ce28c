/*
 * Describes the t_detected_foma_data table, which has no backup_id column: each row holds a file
 * path and a file timestamp stored as Long. COLUMNS lists all three for getDefinitions, and
 * instances pass their Cursor to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class DetectedFomaDataColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_detected_foma_data";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition FILE_PATH = new ColumnDefinition("file_path", ColumnType.Text);
	public static final ColumnDefinition FILE_TIMESTAMP = new ColumnDefinition("file_timestamp", ColumnType.Long);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		FILE_PATH,
		FILE_TIMESTAMP,
	};
	
	public DetectedFomaDataColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
