package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * Reader whose column list is the wrapped cursor's own columns, in cursor order, all as text.
 */
public class CursorReader extends MappedCursor {
	// No initializer: getColumns runs from the super constructor and fills this first.
	protected ColumnSpec[] columns;

	public CursorReader(Cursor cursor) {
		super(cursor);
	}

	protected ColumnSpec[] buildColumns() {
		String[] names = getColumnNames();
		ColumnSpec[] cols = new ColumnSpec[names.length];
		for (int i = 0; i < names.length; i++) {
			cols[i] = new ColumnSpec(names[i], ColumnType.Text);
		}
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
