/*
 * Declares the columns of a music record: owning backup id, volume, record id, selection flag,
 * display name, Long size, title, album and artist. An audio path spec is also declared but kept
 * outside COLUMNS, so getColumns returns ten specs.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class MusicItem extends MappedCursor {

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
     * アルバム
     */
    public static final ColumnSpec album = new ColumnSpec("album", ColumnType.Text);

    /**
     * アーティスト
     */
    public static final ColumnSpec artist = new ColumnSpec("artist", ColumnType.Text);

    /**
     * 音楽パス（COLUMNSには含まれない）
     */
    public static final ColumnSpec audioPath = new ColumnSpec("audio_path", ColumnType.Text);

    /**
     * The first eight entries match DocumentItem, ImageItem and LineItem position by position,
     * followed by album and artist. A caller iterating getColumns never sees audio_path and must
     * name audioPath directly to use it.
     */
    public static final ColumnSpec[] COLUMNS = { rowId, backupId, volumeName, recordId,
            selectedFlag, displayName, size, title, album, artist };

    /**
     * Returns the same static array on every call.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null to MappedCursor.
     */
    protected MusicItem() {
        super(null);
    }

}
