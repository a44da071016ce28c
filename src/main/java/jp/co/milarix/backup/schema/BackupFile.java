/*
 * Declares the columns of a backup file record: storage and backup type codes, file name, schedule
 * flag, creation time as Long, locale, index-server usage and a password field. The specs are
 * exposed through getColumns.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BackupFile extends MappedCursor {

    /**
     * ROW_ID
     */
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    /**
     * ストレージタイプ
     */
    public static final ColumnSpec storageType = new ColumnSpec("storage_type", ColumnType.Integer);

    /**
     * バックアップタイプ<br>
     * 0 ：バックアップ <br>
     * 1 :初期化 <br>
     * 2 : 箱移行
     */
    public static final ColumnSpec backupType = new ColumnSpec("backup_type", ColumnType.Integer);

    /**
     * ファイル名
     */
    public static final ColumnSpec fileName = new ColumnSpec("file_name", ColumnType.Text);

    /**
     * スケジュールフラグ<br>
     * 0：手動実行、１：スケジュール実行
     */
    public static final ColumnSpec scheduleFlag = new ColumnSpec("schedule_flag", ColumnType.Integer);

    /**
     * 作成日時
     */
    public static final ColumnSpec createdDatetime = new ColumnSpec("created_datetime", ColumnType.Long);

    /**
     * ロケール<br>
     * ja : 日本語もしくはソフトバンク <br>
     * en: それ以外
     */
    public static final ColumnSpec locale = new ColumnSpec("locale", ColumnType.Text);

    /**
     * インデックスの利用<br>
     * 0 : する<br>
     * 1 : しない
     */
    public static final ColumnSpec useIndexserver = new ColumnSpec("use_indexserver", ColumnType.Integer);

    /**
     * パスワードロック 0 : なし<br>
     * それ以外 : パスワード
     */
    public static final ColumnSpec password = new ColumnSpec("password", ColumnType.Text);

    /**
     * Eight specs are listed here. password is declared above but is not in this array, so
     * getColumns does not report it.
     */
    public static final ColumnSpec[] COLUMNS = { rowId, storageType, backupType, fileName, scheduleFlag,
        createdDatetime, locale, useIndexserver };

    /**
     * Returns the shared static array itself, so a caller that writes into it changes the columns
     * every other caller sees.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and gives MappedCursor a null cursor.
     */
    protected BackupFile() {
        super(null);
    }

}
