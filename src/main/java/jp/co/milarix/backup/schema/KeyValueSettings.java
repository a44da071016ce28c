/*
 * Gives the layout of a table where the app stores values such as passwords as Text name/value
 * pairs under a uid. Unlike the other schemas here it has no _id column. COLUMNS, returned by
 * getColumns, holds just these three.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * パスワードなどをアプリから保存するテーブルに対応している型付きのカーソルです。<br/>
 * 
 * 
 */
public class KeyValueSettings extends MappedCursor {

    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec NAME = new ColumnSpec("name", ColumnType.Text);
    public static final ColumnSpec VALUE = new ColumnSpec("value", ColumnType.Text);

    public static final ColumnSpec[] COLUMNS = {
        UID,
        NAME,
        VALUE
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected KeyValueSettings() {
        super(null);
    }

}
