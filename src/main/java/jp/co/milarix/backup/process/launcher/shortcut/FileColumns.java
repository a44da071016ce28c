/*
 * Subclass that repeats the ten column specs of BaseFileColumns under names ending in 2, with the
 * same column names, types and order, and returns that copy from getColumns. It declares no
 * constructor, so its default one runs the protected base constructor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Tells lint to treat this class as built for API level 11.
 */
@TargetApi(11)
public class FileColumns extends BaseFileColumns {
	
	public static final ColumnSpec ID2 = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec DATA2 = new ColumnSpec("_data", ColumnType.Text);
	public static final ColumnSpec SIZE2 = new ColumnSpec("_size", ColumnType.Long);
	public static final ColumnSpec DISPLAY_NAME2 = new ColumnSpec("_display_name", ColumnType.Text);
	public static final ColumnSpec MIME_TYPE2 = new ColumnSpec("mime_type", ColumnType.Text);
	public static final ColumnSpec TITLE2 = new ColumnSpec("title", ColumnType.Text);
	public static final ColumnSpec DATE_ADDED2 = new ColumnSpec("date_added", ColumnType.Long);
	public static final ColumnSpec DATE_MODIFIED2 = new ColumnSpec("date_modified", ColumnType.Long);
	public static final ColumnSpec MEDIA_TYPE2 = new ColumnSpec("media_type", ColumnType.Text);
	public static final ColumnSpec PARENT2 = new ColumnSpec("parent", ColumnType.Integer);
	
	static final ColumnSpec[] COLUMNS2 = {
		ID2, DATA2, SIZE2, DISPLAY_NAME2, MIME_TYPE2, TITLE2, DATE_ADDED2,
		DATE_MODIFIED2, MEDIA_TYPE2, PARENT2
	};
	
	/**
	 * Overrides the base so a FileColumns instance reports COLUMNS2 rather than
	 * BaseFileColumns.COLUMNS.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS2;
	}
}
