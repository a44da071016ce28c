package jp.co.milarix.backup.process.media.columns;

/**
 * Column definitions of the audio files of playlist members (the music_playlists_media_audios
 * table). The rows are copies of media_audios rows, so the columns are AudioColumns'.
 */
public class MusicPlaylistsMediaAudiosTable extends AudioColumns {

	/** BACKUP_ID, volume and id, as for media_audios. */
	public static final String keyColumns = columnList;

	protected MusicPlaylistsMediaAudiosTable() {
		super();
	}

}
