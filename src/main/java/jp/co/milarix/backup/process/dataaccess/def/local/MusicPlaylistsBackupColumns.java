/*
 * Defines the local backup table for playlists: the five provider playlist columns with
 * volume_name put first, and a unique sort key of BACKUP_ID, volume_name and _id joined by commas.
 * COLUMNS is built by mergeCommons from AbstractBackupColumns and returned unchanged by
 * getDefinitions.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmusic_playlistsテーブルにより定義されたカラムセット(プレイリスト)
 */
public class MusicPlaylistsBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "music_playlists";

    /**
     * Not among the provider columns in MusicPlaylistsColumns4; it also appears in
     * UNIQUE_SORT_ORDER between BACKUP_ID and _id.
     */
    public static ColumnDefinition VOLUME_NAME = new ColumnDefinition(
            "volume_name", ColumnType.Text);
    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition _DATA = new ColumnDefinition(
            "_data", ColumnType.Text);
    public static ColumnDefinition NAME = new ColumnDefinition(
            "name", ColumnType.Text);
    public static ColumnDefinition DATE_ADDED = new ColumnDefinition(
            "date_added", ColumnType.Long);
    public static ColumnDefinition DATE_MODIFIED = new ColumnDefinition(
            "date_modified", ColumnType.Long);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            VOLUME_NAME,
            _ID,
            _DATA,
            NAME,
            DATE_ADDED,
            DATE_MODIFIED
    });

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        VOLUME_NAME,
        _ID
    });

    /**
     * The cursor goes to AbstractBackupColumns; no state is kept here.
     */
    public MusicPlaylistsBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
