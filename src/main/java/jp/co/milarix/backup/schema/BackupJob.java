/*
 * Declares the twelve columns of a backup job history table. These are identifiers, storage and
 * backup type codes, a schedule flag, and the produced file's name and size. The rest are a Long
 * start time and elapsed time, a result flag and message, and a flag for whether the file still
 * exists. COLUMNS gathers them for getColumns. BackupJobWithAccount repeats these twelve in the
 * same order and appends three more.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * バックアップジョブ履歴に対応する型付きのカーソルです<br/>
 * 
 * 
 */
public class BackupJob extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec UID = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec STORAGE_TYPE = new ColumnSpec("storage_type", ColumnType.Integer);
    public static final ColumnSpec BACKUP_TYPE = new ColumnSpec("backup_type", ColumnType.Integer);
    public static final ColumnSpec SCHEDULE_FLAG = new ColumnSpec("schedule_flag", ColumnType.Integer);
    public static final ColumnSpec FILE_NAME = new ColumnSpec("file_name", ColumnType.Text);
    public static final ColumnSpec FILE_SIZE = new ColumnSpec("file_size", ColumnType.Integer);
    public static final ColumnSpec START_DATETIME = new ColumnSpec("start_datetime", ColumnType.Long);
    public static final ColumnSpec ELAPSED_TIME = new ColumnSpec("elapsed_time", ColumnType.Long);
    public static final ColumnSpec RESULT_FLAG = new ColumnSpec("result_flag", ColumnType.Integer);
    public static final ColumnSpec RESULT_MESSAGE = new ColumnSpec("result_message", ColumnType.Text);
    public static final ColumnSpec FILE_EXIST_FLAG = new ColumnSpec("file_exist_flag", ColumnType.Integer);

    /**
     * getColumns reports only this array, so a column added to the table is left out of it until
     * it is listed here too.
     */
    public static final ColumnSpec[] COLUMNS = {
        ID,
        UID,
        STORAGE_TYPE,
        BACKUP_TYPE,
        SCHEDULE_FLAG,
        FILE_NAME,
        FILE_SIZE,
        START_DATETIME,
        ELAPSED_TIME,
        RESULT_FLAG,
        RESULT_MESSAGE,
        FILE_EXIST_FLAG,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected no-argument constructor that passes null to MappedCursor. Outside this package,
     * only subclasses can create one.
     */
    protected BackupJob() {
        super(null);
    }

}
