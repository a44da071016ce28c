/*
 * Uses the same five-column layout as AppDataItems. Its constructor is public and takes an Android
 * Cursor, so code outside this package can wrap a query result directly. getColumns returns
 * COLUMNS in declaration order.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class AppDataRecords extends MappedCursor {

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

    /**
     * The given Cursor goes unchanged to the MappedCursor superclass. This constructor does not
     * itself check it for null or for which columns it holds.
     */
    public AppDataRecords(Cursor c) {
        super(c);
    }
    
}
