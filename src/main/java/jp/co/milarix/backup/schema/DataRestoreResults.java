/*
 * Describes a per-item result table for a data restore. Alongside the group type, data type, count
 * and size columns shared with DataBackupResults, it records restored and skipped counts. It also
 * keeps separate counts for skipped duplicates and for skipped_datasavebox_virus_count. COLUMNS
 * fixes the order getColumns reports. The protected constructor passes null to MappedCursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * データリストア項目別結果テーブルに対応する型付きのカーソルです<br/>
 * 
 * 
 */
public class DataRestoreResults extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec DATA_GROUP_TYPE = new ColumnSpec("data_group_type", ColumnType.Integer);
    public static final ColumnSpec DATA_TYPE = new ColumnSpec("data_type", ColumnType.Integer);
    public static final ColumnSpec DATA_COUNT = new ColumnSpec("data_count", ColumnType.Integer);
    public static final ColumnSpec DATA_SIZE = new ColumnSpec("data_size", ColumnType.Long);
    public static final ColumnSpec RESTORED_COUNT = new ColumnSpec("restored_count", ColumnType.Integer);
    public static final ColumnSpec SKIPPED_COUNT = new ColumnSpec("skipped_count", ColumnType.Integer);
    public static final ColumnSpec RESULT_FLAG = new ColumnSpec("result_flag", ColumnType.Integer);
    public static final ColumnSpec RESULT_MESSAGE = new ColumnSpec("result_message", ColumnType.Text);
    public static final ColumnSpec SKIPPED_DUPLICATE_COUNT = new ColumnSpec("skipped_duplicate_count",
            ColumnType.Integer);
    public static final ColumnSpec SKIPPED_DATASAVEBOX_VIRUS_COUNT = new ColumnSpec("skipped_datasavebox_virus_count",
            ColumnType.Integer);

    /**
     * Indexes 0 to 5 match DataBackupResults, but the restored and skipped counts come next. So
     * RESULT_FLAG sits at index 8 here against index 6 there, and RESULT_MESSAGE at 9 against 7.
     * The duplicate and virus skip counts take the last two places, 10 and 11.
     */
    public static final ColumnSpec[] COLUMNS = {
        ID,
        UID,
        DATA_GROUP_TYPE,
        DATA_TYPE,
        DATA_COUNT,
        DATA_SIZE,
        RESTORED_COUNT,
        SKIPPED_COUNT,
        RESULT_FLAG,
        RESULT_MESSAGE,
        SKIPPED_DUPLICATE_COUNT,
        SKIPPED_DATASAVEBOX_VIRUS_COUNT,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected DataRestoreResults() {
        super(null);
    }

}
