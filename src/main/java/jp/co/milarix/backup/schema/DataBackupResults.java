/*
 * Describes a per-item summary table for a data backup. Each row has a uid, a group type and data
 * type code, an Integer count, a Long size, and a result flag with a message. COLUMNS is returned
 * by getColumns, and the public constructor wraps an Android Cursor supplied by the caller.
 * DataRestoreResults shares the first six columns at the same positions.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * データバックアップ履歴の項目ごとの集計テーブルに対応する型付きのカーソルです<br/>
 * 
 * 
 */
public class DataBackupResults extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec DATA_GROUP_TYPE = new ColumnSpec("data_group_type", ColumnType.Integer);
    public static final ColumnSpec DATA_TYPE = new ColumnSpec("data_type", ColumnType.Integer);
    public static final ColumnSpec DATA_COUNT = new ColumnSpec("data_count", ColumnType.Integer);
    /**
     * DATA_SIZE is typed Long while DATA_COUNT stays Integer, so sizes above the int range can be
     * described.
     */
    public static final ColumnSpec DATA_SIZE = new ColumnSpec("data_size", ColumnType.Long);
    public static final ColumnSpec RESULT_FLAG = new ColumnSpec("result_flag", ColumnType.Integer);
    public static final ColumnSpec RESULT_MESSAGE = new ColumnSpec("result_message", ColumnType.Text);

    public static final ColumnSpec[] COLUMNS = {
        ID,
        UID,
        DATA_GROUP_TYPE,
        DATA_TYPE,
        DATA_COUNT,
        DATA_SIZE,
        RESULT_FLAG,
        RESULT_MESSAGE,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Public, unlike the null-passing protected constructors of most sibling schemas, so callers
     * can wrap a query result directly.
     */
    public DataBackupResults(Cursor c) {
        super(c);
    }

}
