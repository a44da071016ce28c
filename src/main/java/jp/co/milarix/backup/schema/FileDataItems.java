/*
 * Declares the four-column table that stores sizes by file category for file backup: a Text data
 * column, a Long size and a file name, keyed by _id. getColumns returns COLUMNS, and the protected
 * constructor passes null to MappedCursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * ファイルバックアップ ⇒　ファイルの中でジャンルごとのサイズを保存するテーブル<br/>
 * 
 * 
 */
public class FileDataItems extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec DATA = new ColumnSpec("data", ColumnType.Text);
    public static final ColumnSpec SIZE = new ColumnSpec("size", ColumnType.Long);
    public static final ColumnSpec FILE_NAME = new ColumnSpec("file_name", ColumnType.Text);

    public static final ColumnSpec[] COLUMNS = {
        ID,
        DATA,
        SIZE,
        FILE_NAME,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected FileDataItems() {
        super(null);
    }

}
