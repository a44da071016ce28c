/*
 * Declares the columns of the history table, each pairing its SQL column name with a ColumnType,
 * as constants that callers reference instead of raw strings. The class holds only static fields
 * and cannot be created. HistoryDateColumn and HistoryCountColumn are not separate columns: they
 * hold the same ColumnSpec objects as storageType and startDatetime, so code using either name
 * reads or sorts by that same column.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * 履歴(t_history)のカラムです。<br/>
 * HistoryDateColumn はストレージ種別、HistoryCountColumn は開始日時のカラムを指します。
 */
public final class HistoryTable {

    /**
     * Row key of the table; its name follows the "_id" convention used for SQLite row keys on
     * Android.
     */
    public static final ColumnSpec id = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec uid = new ColumnSpec("uid", ColumnType.Text);
    public static final ColumnSpec storageType = new ColumnSpec("storage_type", ColumnType.Integer);
    public static final ColumnSpec backupType = new ColumnSpec("backup_type", ColumnType.Integer);
    public static final ColumnSpec fileName = new ColumnSpec("file_name", ColumnType.Text);
    public static final ColumnSpec fileSize = new ColumnSpec("file_size", ColumnType.Integer);
    /**
     * Declared as Long, so it can hold a millisecond timestamp; HistoryCountColumn refers to this
     * same object.
     */
    public static final ColumnSpec startDatetime = new ColumnSpec("start_datetime", ColumnType.Long);
    public static final ColumnSpec elapsedTime = new ColumnSpec("elapsed_time", ColumnType.Long);
    public static final ColumnSpec resultFlag = new ColumnSpec("result_flag", ColumnType.Integer);
    public static final ColumnSpec resultMessage = new ColumnSpec("result_message", ColumnType.Text);
    public static final ColumnSpec fileExistFlag = new ColumnSpec("file_exist_flag", ColumnType.Integer);

    /** The latest history's storage type is read through this column (14 for the JS3 cloud). */
    public static final ColumnSpec HistoryDateColumn = storageType;
    /** Histories are ordered newest first by this column. */
    public static final ColumnSpec HistoryCountColumn = startDatetime;

    /**
     * Private so the class cannot be instantiated; it exists only to hold the static column
     * constants.
     */
    private HistoryTable() {
    }
}
