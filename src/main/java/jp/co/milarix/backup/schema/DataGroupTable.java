package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * Data groups. selectedFlag comes from SelectableEntryTable.
 */
public class DataGroupTable extends SelectableEntryTable {
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec dataType = new ColumnSpec("data_type", ColumnType.Integer);
    public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec dataCount = new ColumnSpec("data_count", ColumnType.Integer);
    public static final ColumnSpec entryExists = new ColumnSpec("entry_exists", ColumnType.Integer);
   	
	/**
	 * getColumns reports these five columns, with selectedFlag last. The array is shared by all
	 * instances.
	 */
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		dataType,
		displayName,
		dataCount,
		selectedFlag
	};

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}

	/** Column names of the restore selection, as the easy import's queries use them. */
	public static final class RestoreColumns {
		public static final String B_RESTORE = selectedFlag.name;
	}

	/** Column names of the data type, as the easy import's queries use them. */
	public static final class TypeColumns {
		public static final String B_TYPE = dataType.name;
	}
}
