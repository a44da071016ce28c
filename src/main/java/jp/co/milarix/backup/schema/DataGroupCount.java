/*
 * Declares four columns holding an Integer count tied to a data group type and a data type.
 * getColumns returns them as one array.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class DataGroupCount extends MappedCursor {
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);
    
    public static final ColumnSpec dataGroupType = new ColumnSpec("data_group_type", ColumnType.Integer);
    
    public static final ColumnSpec dataType = new ColumnSpec("data_type", ColumnType.Integer);
    
    /**
     * Integer here, while BackupCategory and ReceiverItem keep their count columns as Long.
     */
    public static final ColumnSpec count = new ColumnSpec("count", ColumnType.Integer);
    
    public static final ColumnSpec[] COLUMNS = {
        rowId,
        dataGroupType,
        dataType,
        count
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null to MappedCursor.
     */
    protected DataGroupCount() {
        super(null);
    }

}
