/*
 * Maps a row id to an integer file type and wraps a Cursor over such rows; getColumns returns both
 * columns.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class FileTypeTable extends MappedCursor {
	/**
	 * getName returns "id" while the constructor holds "_id".
	 */
	public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long) {
		@Override
		public String getName() {
			return "id";
		}
	};
    public static final ColumnSpec fileType = new ColumnSpec("file_type", ColumnType.Integer);
   	
	public static final ColumnSpec[] columns = new ColumnSpec[]{
		id,
		fileType
	};
	
	public FileTypeTable(Cursor cursor) {
		super(cursor);
	}

	@Override
	public ColumnSpec[] getColumns() {
		return columns;
	}
}
