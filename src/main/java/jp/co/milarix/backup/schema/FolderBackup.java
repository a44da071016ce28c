/*
 * Declares five columns for a folder chosen for backup: its backup id, group type, path and a
 * bit-flag state. getColumns returns all five.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class FolderBackup extends MappedCursor {

    /**
     * 主キー
     */
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);
    
    /**
     * {@link BackupFile}によるバックアップID
     */
    public static final ColumnSpec backupId = new ColumnSpec("backup_id", ColumnType.Long);
    
    /**
     * グループタイプ
     */
    public static final ColumnSpec groupType = new ColumnSpec("group_type", ColumnType.Long);
    
    /**
     * フォルダパス
     */
    public static final ColumnSpec folderPath = new ColumnSpec("folder_path", ColumnType.Text);

    /**
     * バックアップオプションフラグ<br>
     * 
     * binary digitでビットごとにオプションフラグを表します。<br>
     * 0:指定なし<br>
     * 1:埋め込み制限のかかっている画像はバックアップしない<br>
     * 2:ファイルをzipにまとめる<br>
     * 4:フォルダごとバックアップ
     */
    public static final ColumnSpec state = new ColumnSpec("state", ColumnType.Integer);
    
    /**
     * state combines option bits by OR. For example, 6 is 2 plus 4, meaning files are packed into
     * a zip and the whole folder is backed up, while 0 means no option is set.
     */
    public static final ColumnSpec[] COLUMNS = {
        rowId,
        backupId,
        groupType,
        folderPath,
        state
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null to MappedCursor.
     */
    protected FolderBackup() {
        super(null);
    }

}
