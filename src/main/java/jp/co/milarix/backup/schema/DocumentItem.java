/*
 * Declares nine columns for a document record: owning backup and volume, record id, selection
 * flag, display name and title, Long size, and local path. ImageItem, LineItem and MusicItem share
 * the first eight specs with identical names and types.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class DocumentItem extends MappedCursor {

    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);

    public static final ColumnSpec backupId = new ColumnSpec("backup_id", ColumnType.Long);

    /**
     * ボリューム名
     */
    public static final ColumnSpec volumeName = new ColumnSpec("volume_name", ColumnType.Text);

    /**
     * レコードID
     */
    public static final ColumnSpec recordId = new ColumnSpec("record_id", ColumnType.Long);

    /**
     * 選択状態
     */
    public static final ColumnSpec selectedFlag = new ColumnSpec("selected_flag", ColumnType.Integer);

    /**
     * 表示名
     */
    public static final ColumnSpec displayName = new ColumnSpec("display_name", ColumnType.Text);

    /**
     * サイズ
     */
    public static final ColumnSpec size = new ColumnSpec("size", ColumnType.Long);

    /**
     * 名前
     */
    public static final ColumnSpec title = new ColumnSpec("title", ColumnType.Text);
    
    /**
     * ローカルパス
     */
    public static final ColumnSpec documentPath = new ColumnSpec("document_path", ColumnType.Text);

    /**
     * documentPath sits last, where ImageItem and LineItem put their own path columns. getColumns
     * returns this array itself.
     */
    public static final ColumnSpec[] COLUMNS = { rowId, backupId, volumeName, recordId,
            selectedFlag, displayName, size, title, documentPath };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and gives MappedCursor a null cursor.
     */
    protected DocumentItem() {
        super(null);
    }

}
