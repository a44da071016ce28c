/*
 * Declares eight columns for a receiver entry within a backup: package and receiver names,
 * selection flag, display name, Long count and result flag. getColumns exposes all eight.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class ReceiverItem extends MappedCursor {

    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    public static final ColumnSpec backupId = new ColumnSpec("backup_id", ColumnType.Long);

    /**
     * パッケージ名
     */
    public static final ColumnSpec packageName = new ColumnSpec("package_name", ColumnType.Text);

    /**
     * レシーバー名
     */
    public static final ColumnSpec receiverName = new ColumnSpec("receiver_name", ColumnType.Text);

    /**
     * 選択状態
     */
    public static final ColumnSpec selectedFlag = new ColumnSpec("selected_flag",
            ColumnType.Integer);

    /**
     * 表示名
     */
    public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);

    /**
     * データ件数
     */
    public static final ColumnSpec count = new ColumnSpec("count", ColumnType.Long);

    /**
     * 実行結果フラグ<br>
     * 0：成功、1：失敗
     */
    public static final ColumnSpec resultFlag = new ColumnSpec("result_flag", ColumnType.Integer);

    /**
     * Ends with the same four specs, in the same order, as BackupCategory: selectedFlag,
     * displayName, count, resultFlag. packageName and receiverName take the place of
     * BackupCategory's dataType.
     */
    public static final ColumnSpec[] COLUMNS = { rowId, backupId, packageName, receiverName,
            selectedFlag, displayName, count, resultFlag };

    /**
     * Returns this static array itself, identical on every call and shared by all instances.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null to MappedCursor.
     */
    protected ReceiverItem() {
        super(null);
    }

}
