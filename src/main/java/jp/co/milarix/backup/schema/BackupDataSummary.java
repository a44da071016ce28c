/*
 * Declares the eight columns of a per-user backup summary row: group and data type codes, record
 * count, data size, and result flag with message. Unlike most schema classes here, it has a public
 * constructor that takes a Cursor, so it can be built directly around a query result.
 */
package jp.co.milarix.backup.schema;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BackupDataSummary extends MappedCursor {

    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    /**
     * ユーザID
     */
    public static final ColumnSpec uid = new ColumnSpec("uid", ColumnType.Text);

    /**
     * 0 : メール
     */
    public static final ColumnSpec dataGroupType = new ColumnSpec("data_group_type",
            ColumnType.Integer);

    /**
     * 0 : 送信済みメール 1 : 受信メール 2 : 下書きメール 3 : 送信保留メール
     * 0 : 予定 1 : タスク
     */
    public static final ColumnSpec dataType = new ColumnSpec("data_type", ColumnType.Integer);

    /**
     * レコード数
     */
    public static final ColumnSpec dataCount = new ColumnSpec("data_count", ColumnType.Integer);

    /**
     * データサイズ
     */
    public static final ColumnSpec dataSize = new ColumnSpec("data_size", ColumnType.Long);

    /**
     * 実行結果フラグ	0：成功、1：失敗
     */
    public static final ColumnSpec resultFlag = new ColumnSpec("result_flag", ColumnType.Integer);

    /**
     * エラーメッセージ
     */
    public static final ColumnSpec resultMessage = new ColumnSpec("result_message",
            ColumnType.Text);

    /**
     * getColumns returns this array itself, holding every declared spec in declaration order.
     * dataCount is Integer while dataSize is Long.
     */
    public static final ColumnSpec[] COLUMNS = {
            rowId,
            uid,
            dataGroupType,
            dataType,
            dataCount,
            dataSize,
            resultFlag,
            resultMessage
    };

    /**
     * Public, unlike the protected no-argument constructors of the other schema classes. The
     * Cursor is passed unchanged to MappedCursor.
     */
    public BackupDataSummary(Cursor c) {
        super(c);
    }

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

}
