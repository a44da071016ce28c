/*
 * Describes a selectable per-package summary with a display name, data count, existence flag and
 * package name, reporting all six columns.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class PackageSummaryTable extends SelectableEntryTable {
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec dataCount = new ColumnSpec("data_count", ColumnType.Integer);
    public static final ColumnSpec entryExists = new ColumnSpec("entry_exists", ColumnType.Integer);
    public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);
    
	/**
	 * selectedFlag sits fourth, before entryExists and packageName, which differs from
	 * PackageEntryTable, where selectedFlag comes last.
	 */
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		displayName,
		dataCount,
		selectedFlag,
		entryExists,
		packageName
	};

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
