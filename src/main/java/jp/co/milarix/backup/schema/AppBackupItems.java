/*
 * Declares the columns of a table of apps registered for an SD backup. Each row has a Long
 * backup_id, a package name, an Integer selection flag, a display name and a file size. The six
 * specs are gathered in COLUMNS, which getColumns returns, and the protected constructor passes
 * null to MappedCursor instead of a cursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * SDバックアップ ⇒　アプリ登録しているテーブルに対応している型付きのカーソルです<br/>
 * 
 * 
 */
public class AppBackupItems extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec BACKUP_ID = new ColumnSpec("backup_id", ColumnType.Long);
    public static final ColumnSpec PACKAGE_NAME = new ColumnSpec("package_name", ColumnType.Text);
    public static final ColumnSpec SELECTED_FLAG = new ColumnSpec("selected_flag", ColumnType.Integer);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec FILE_SIZE = new ColumnSpec("file_size", ColumnType.Integer);

    /**
     * getColumns reports columns in the order of this array, which follows the declaration order
     * of the constants above.
     */
    public static final ColumnSpec[] COLUMNS = {
        ID,
        BACKUP_ID,
        PACKAGE_NAME,
        SELECTED_FLAG,
        DISPLAY_NAME,
        FILE_SIZE,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected AppBackupItems() {
        super(null);
    }

}
