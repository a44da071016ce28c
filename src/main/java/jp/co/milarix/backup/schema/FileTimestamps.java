/*
 * Maps each SD backup file path to a Long timestamp in a three-column table keyed by _id.
 * getColumns returns COLUMNS in declaration order, and the protected constructor gives
 * MappedCursor null rather than a cursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * SDバックアップのバックアップファイルパスに対応する型付きのカーソルです<br/>
 * 
 * 
 */
public class FileTimestamps extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec FILE_PATH = new ColumnSpec("file_path", ColumnType.Text);
    public static final ColumnSpec FILE_TIMESTAMP = new ColumnSpec("file_timestamp", ColumnType.Long);

    public static final ColumnSpec[] COLUMNS = {
        ID,
        FILE_PATH,
        FILE_TIMESTAMP,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected FileTimestamps() {
        super(null);
    }

}
