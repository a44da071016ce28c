/*
 * Describes the seven columns of an app record as ColumnSpec constants and wraps a Cursor over
 * such rows through MappedCursor. The static columns array lists every constant once, in
 * declaration order, and getColumns returns that same array.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class AppTable extends MappedCursor {
	/**
	 * Built with "_id" but overrides getName to return "id", so a caller going through getName
	 * sees "id" rather than the value given to the constructor.
	 */
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long) {
		@Override
		public String getName() {
			return "id";
		}
	};
    public static final ColumnSpec metaFileId = new ColumnSpec("meta_file_id", ColumnType.Long);
    public static final ColumnSpec appName = new ColumnSpec("app_name", ColumnType.Text);
    public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);
    public static final ColumnSpec appIcon = new ColumnSpec("app_icon", ColumnType.Text);
    public static final ColumnSpec appVersion = new ColumnSpec("app_version", ColumnType.Text);
    public static final ColumnSpec appSize = new ColumnSpec("app_size", ColumnType.Long);
	   	
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		metaFileId,
		appName,
		packageName,
		appIcon,
		appVersion,
		appSize
	};
	
	public AppTable(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
