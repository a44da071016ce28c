/*
 * Lists the five columns of a table of per-app data backup entries: a uid, an Integer data_type, a
 * package name and a display name, keyed by _id. getColumns returns COLUMNS to stand in for the
 * MappedCursor method. AppDataRecords declares the same five columns in the same order and differs
 * only in its constructor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * アプリ連絡先のバックアップテーブルに対応している型付きのカーソルです<br/>
 * 
 * 
 */
public class AppDataItems extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec DATA_TYPE = new ColumnSpec("data_type", ColumnType.Integer);
    public static final ColumnSpec PACKAGE_NAME = new ColumnSpec("package_name", ColumnType.Text);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);

    public static final ColumnSpec[] COLUMNS = {
        ID,
        UID,
        DATA_TYPE,
        PACKAGE_NAME,
        DISPLAY_NAME,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected AppDataItems() {
        super(null);
    }

}
