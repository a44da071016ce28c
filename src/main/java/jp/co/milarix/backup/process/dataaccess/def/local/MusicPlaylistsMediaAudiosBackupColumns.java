/*
 * Reads playlist member tracks from the local backup table with exactly the inherited audio column
 * set, adding only its table name.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;

/**
 * ローカルDBのmusic_playlists_media_audiosテーブルにより定義されたカラムセット(プレイリストの音楽)。
 * プレイリストのメンバーの音楽ファイルを、media_audiosと同じカラムで保持する。
 */
public class MusicPlaylistsMediaAudiosBackupColumns extends MediaAudiosBackupColumns {

    public static final String BACKUP_NAME = "music_playlists_media_audios";

    public MusicPlaylistsMediaAudiosBackupColumns(Cursor c) {
        super(c);
    }
}
