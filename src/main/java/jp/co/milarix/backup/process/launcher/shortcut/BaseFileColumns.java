/*
 * Column layout for file rows: ten ColumnSpec constants, each naming a column and its ColumnType,
 * gathered in COLUMNS and returned by getColumns.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BaseFileColumns extends MappedCursor {
	
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);
	public static final ColumnSpec SIZE = new ColumnSpec("_size", ColumnType.Long);
	public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("_display_name", ColumnType.Text);
	public static final ColumnSpec MIME_TYPE = new ColumnSpec("mime_type", ColumnType.Text);
	public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
	public static final ColumnSpec DATE_ADDED = new ColumnSpec("date_added", ColumnType.Long);
	public static final ColumnSpec DATE_MODIFIED = new ColumnSpec("date_modified", ColumnType.Long);
	public static final ColumnSpec MEDIA_TYPE = new ColumnSpec("media_type", ColumnType.Text);
	public static final ColumnSpec PARENT = new ColumnSpec("parent", ColumnType.Integer);
	
	/**
	 * Package-private, unlike the public array in AudioColumns; FileColumns reports its own
	 * ten-entry array instead of this one.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID, DATA, SIZE, DISPLAY_NAME, MIME_TYPE, TITLE, DATE_ADDED,
		DATE_MODIFIED, MEDIA_TYPE, PARENT
	};
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	/**
	 * Passes null to MappedCursor; being protected, it can be called only by subclasses such as
	 * FileColumns or by classes in this package.
	 */
	protected BaseFileColumns() {
		super(null);
	}
}
