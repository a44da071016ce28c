/*
 * Describes six columns of a data summary row, tying a metaFileId to a data group type, a data
 * type, a count and a size, and wraps a Cursor over such rows. getColumns returns the static array
 * of all six in declaration order.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class DataSummaryTable extends MappedCursor {
	/**
	 * getName reports "id" though the constructor receives "_id", as in AppTable and
	 * BackupFileTable.
	 */
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long) {
		@Override
		public String getName() {
			return "id";
		}
	};
    public static final ColumnSpec metaFileId = new ColumnSpec("meta_file_id", ColumnType.Long);
    public static final ColumnSpec dataGroupType = new ColumnSpec("data_group_type", ColumnType.Integer);
    public static final ColumnSpec dataType = new ColumnSpec("data_type", ColumnType.Integer);
    public static final ColumnSpec dataCount = new ColumnSpec("data_count", ColumnType.Integer);
    public static final ColumnSpec dataSize = new ColumnSpec("data_size", ColumnType.Long);
   	
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		metaFileId,
		dataGroupType,
		dataType,
		dataCount,
		dataSize
	};
	
	public DataSummaryTable(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
