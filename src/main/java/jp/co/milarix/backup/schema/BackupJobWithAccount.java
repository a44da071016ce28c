/*
 * Adds an online storage account name and two further flags to the backup history layout. The
 * first twelve columns match BackupJob in name, type and order. They are followed by
 * use_indexserver, sent and online_storage_account_name. This class extends MappedCursor directly,
 * not BackupJob. Its public constructor wraps an existing Android Cursor.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * データバックアップ履歴に対応するカーソルです。<br/>
 * 
 */
public class BackupJobWithAccount extends MappedCursor {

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
    public static final ColumnSpec USE_INDEXSERVER = new ColumnSpec("use_indexserver", ColumnType.Integer);
    public static final ColumnSpec SENT = new ColumnSpec("sent", ColumnType.Integer);
    
    public static final ColumnSpec ONLINE_STORAGE_ACCOUNT_NAME = new ColumnSpec("online_storage_account_name", ColumnType.Text);

    /**
     * Keeping the BackupJob columns first means both layouts report those twelve at the same
     * positions, indexes 0 to 11. Here USE_INDEXSERVER is at 12, SENT at 13 and
     * ONLINE_STORAGE_ACCOUNT_NAME at 14.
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
        USE_INDEXSERVER,
        SENT,
        ONLINE_STORAGE_ACCOUNT_NAME,
    };

    /**
     * The cursor passed in goes unchanged to the MappedCursor superclass, and no check is made
     * here.
     */
    public BackupJobWithAccount(Cursor cursor) {
        super(cursor);
    }    
    
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }
}
