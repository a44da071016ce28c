/*
 * Describes four columns of an app UID record and wraps a Cursor over them; getColumns returns the
 * static columns array, which lists each constant once in declaration order.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class AppUidTable extends MappedCursor {
	/**
	 * Keeps the plain ColumnSpec getName, unlike the id columns in AppTable and BackupFileTable
	 * that return "id".
	 */
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec uid = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec appName = new ColumnSpec("app_name", ColumnType.Text);
    public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);
   	
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		uid,
		appName,
		packageName
	};
	
	public AppUidTable(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
