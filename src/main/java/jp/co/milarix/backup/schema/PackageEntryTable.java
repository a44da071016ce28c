/*
 * Describes a selectable package entry, adding packageName to the fields of the other entry
 * tables. Unlike DocumentEntryTable and its siblings, it reports entryExists among its seven
 * columns.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class PackageEntryTable extends SelectableEntryTable {
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);
	public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);
	public static final ColumnSpec entryName = new ColumnSpec("entry_name", ColumnType.Text);
	public static final ColumnSpec size = new ColumnSpec("size", ColumnType.Long);
	public static final ColumnSpec entryExists = new ColumnSpec("entry_exists", ColumnType.Integer);
	
	/**
	 * Puts packageName between displayName and entryName and ends with entryExists, then
	 * selectedFlag.
	 */
	public static final ColumnSpec[] columns = new ColumnSpec[] {
		id, displayName, packageName, entryName, size, entryExists, selectedFlag
	};

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
