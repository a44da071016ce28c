/*
 * Defines the local backup table for playlist members: the four provider member columns plus _data
 * and volume_name, a one-column report set with its heading resource, and a unique sort key. The
 * key joins BACKUP_ID, playlist_id and play_order with commas, so sorting by it groups one
 * backup's members by playlist and then by play order, without _id.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * ローカルDBのmusic_playlist_membersテーブルにより定義されたカラムセット(プレイリストメンバー)
 */
public class MusicPlaylistMembersBackupColumns extends AbstractBackupColumns {

    public static final String BACKUP_NAME = "music_playlist_members";

    public static ColumnDefinition _ID = new ColumnDefinition(
            "_id", ColumnType.Long);
    public static ColumnDefinition AUDIO_ID = new ColumnDefinition(
            "audio_id", ColumnType.Long);
    public static ColumnDefinition PLAYLIST_ID = new ColumnDefinition(
            "playlist_id", ColumnType.Long);
    public static ColumnDefinition PLAY_ORDER = new ColumnDefinition(
            "play_order", ColumnType.Integer);
    /**
     * メンバーの音楽ファイルのパスとボリューム。抽出時にメンバーごとに書き込まれ、復元時に音楽ファイルを引く。
     */
    public static ColumnDefinition _DATA = new ColumnDefinition(
            "_data", ColumnType.Text);
    /**
     * Together with _data, one of the two columns this set has beyond the provider member columns
     * in MusicPlaylistMembersColumns4.
     */
    public static ColumnDefinition VOLUME_NAME = new ColumnDefinition(
            "volume_name", ColumnType.Text);

    /**
     * Declared after all column fields, so none of them enters the array as null.
     */
    public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
            _ID,
            AUDIO_ID,
            PLAYLIST_ID,
            PLAY_ORDER,
            _DATA,
            VOLUME_NAME
    });

    /**
     * レポート用カラムセット
     */
    public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
            _DATA
    };

    /**
     * レポート用カラム名のリソースIDセット(SUMMARY_COLUMNS と同じ順)
     */
    public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
            R.string.colname_media_audios_file
    };

    /**
     * ユニークソート順
     */
    public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
        BACKUP_ID,
        PLAYLIST_ID,
        PLAY_ORDER
    });

    /**
     * The cursor goes to AbstractBackupColumns unchanged.
     */
    public MusicPlaylistMembersBackupColumns(Cursor c) {
        super(c);
    }

    /**
     * Returns the merged list, including _data and volume_name.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
