/*
 * Declares the seven columns of a backup category row. Each row is tied to a backup by backup_id
 * and keyed by a numeric data type code, and getColumns returns all seven specs as one array.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class BackupCategory extends MappedCursor {

    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    public static final ColumnSpec backupId = new ColumnSpec("backup_id", ColumnType.Long);

    /**
     * データタイプ<br>
     * 0: 電話帳データ<br>
     * 1：連絡先データ<br>
     * 2：写真データ<br>
     * 3：音楽データ<br>
     * 4：カレンダーデータ<br>
     * 5：写真合成データ<br>
     * 6：ドキュメントデータ<br>
     * 7：すべてのデータの合計<br>
     * 8：LINEのデータ<br>
     */
    public static final ColumnSpec dataType = new ColumnSpec("data_type", ColumnType.Integer);

    /**
     * 選択状態<br>
     * 0 : 選択されていない <br>
     * 1 : 選択された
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
     * Every spec declared above appears here in the same order. getColumns returns this same array
     * on each call, not a copy.
     */
    public static final ColumnSpec[] COLUMNS = { rowId, backupId, dataType, selectedFlag,
            displayName, count, resultFlag };

    /**
     * The result is fixed per class and uses no per-instance state.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null rather than a Cursor to MappedCursor. count in this class is
     * Long, while DataGroupCount keeps its count as Integer.
     */
    protected BackupCategory() {
        super(null);
    }

}
