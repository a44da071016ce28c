/*
 * Declares the backup table for video and audio files. Each row has a Long backup_id, a volume
 * name, a Long record_id and an Integer selection flag. It also has a display name, a Long size
 * and the text fields title, album, artist and category. COLUMNS lists eleven specs for
 * getColumns. The protected constructor passes null to MappedCursor.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * 動画、音声ファイルのバックアップテーブルに対応している型付きのカーソルです<br/>
 * 
 * 
 */
public class MediaBackupItems extends MappedCursor {

    public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec BACKUP_ID = new ColumnSpec("backup_id", ColumnType.Long);
    public static final ColumnSpec VOLUME_NAME = new ColumnSpec("volume_name", ColumnType.Text);
    public static final ColumnSpec RECORD_ID = new ColumnSpec("record_id", ColumnType.Long);
    public static final ColumnSpec SELECTED_FLAG = new ColumnSpec("selected_flag", ColumnType.Integer);
    public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("display_name", ColumnType.Text);
    public static final ColumnSpec SIZE = new ColumnSpec("size", ColumnType.Long);
    public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static final ColumnSpec ALBUM = new ColumnSpec("album", ColumnType.Text);
    public static final ColumnSpec ARTIST = new ColumnSpec("artist", ColumnType.Text);
    public static final ColumnSpec CATEGORY = new ColumnSpec("category", ColumnType.Text);
    
    //VIDEO_PATHはCOLUMNSに含めない
    public static final ColumnSpec VIDEO_PATH = new ColumnSpec("video_path", ColumnType.Text);

    /**
     * Eleven entries, ending at CATEGORY. VIDEO_PATH is still a public constant that code can use
     * to name that column, but getColumns never reports it unless it is added here.
     */
    public static final ColumnSpec[] COLUMNS = {
        ID,
        BACKUP_ID,
        VOLUME_NAME,
        RECORD_ID,
        SELECTED_FLAG,
        DISPLAY_NAME,
        SIZE,
        TITLE,
        ALBUM,
        ARTIST,
        CATEGORY,
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    protected MediaBackupItems() {
        super(null);
    }

}
