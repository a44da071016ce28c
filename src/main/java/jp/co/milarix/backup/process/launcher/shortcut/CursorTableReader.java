/*
 * Reads a cursor using the columns of CursorReader plus a leading backup_id text column, building
 * that list on the first getColumns call and returning the same array after.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class CursorTableReader extends CursorReader {
	public CursorTableReader(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * 親クラスのカラムの先頭に backup_id を追加する
	 */
	@Override
	protected ColumnSpec[] buildColumns() {
		ColumnSpec[] orig = super.buildColumns();
		ColumnSpec[] cols = new ColumnSpec[orig.length + 1];
		// Shifts the parent columns right by one to free index 0, so [_id, title] becomes
		// [backup_id, _id, title], and an empty parent list gives just [backup_id].
		System.arraycopy(orig, 0, cols, 1, orig.length);
		cols[0] = new ColumnSpec("backup_id", ColumnType.Text);
		return cols;
	}
	
	@Override
	public ColumnSpec[] getColumns() {
		if(columns == null) {
			columns = buildColumns();
		}
		return columns;
	}
}
