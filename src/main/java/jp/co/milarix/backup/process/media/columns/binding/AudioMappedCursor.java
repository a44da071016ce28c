package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.media.columns.AudioColumns;
import jp.co.milarix.backup.process.media.columns.tables.MediaAudioColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Binds audio rows to MediaAudioColumns through the shared bindings below. The flags value is
 * handed to ColumnMappedCursor unchanged.
 */
public class AudioMappedCursor extends ColumnMappedCursor {
	public AudioMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * There are twenty pairs, with the left side from AudioColumns and the right side from
	 * MediaAudioColumns. No pair here passes the third ColumnPair argument that the message and
	 * playlist bindings use.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the volume name has no counterpart column
		new ColumnPair(null, MediaAudioColumns.volumeName),
		new ColumnPair(AudioColumns.ID		,MediaAudioColumns.id),
		new ColumnPair(AudioColumns.DATA	,MediaAudioColumns.data),
		new ColumnPair(AudioColumns.DISPLAY_NAME,MediaAudioColumns.displayName),
		new ColumnPair(AudioColumns.SIZE	,MediaAudioColumns.size),
		new ColumnPair(AudioColumns.MIME_TYPE,MediaAudioColumns.mimeType),
		new ColumnPair(AudioColumns.DATE_ADDED,MediaAudioColumns.dateAdded),
		new ColumnPair(AudioColumns.DATE_MODIFIED,MediaAudioColumns.dateModified),
		new ColumnPair(AudioColumns.TITLE	,MediaAudioColumns.title),
		new ColumnPair(AudioColumns.TITLE_KEY,MediaAudioColumns.titleKey),
		new ColumnPair(AudioColumns.DURATION,MediaAudioColumns.duration),
		new ColumnPair(AudioColumns.ARTIST_ID,MediaAudioColumns.artistId),
		new ColumnPair(AudioColumns.COMPOSER,MediaAudioColumns.composer),
		new ColumnPair(AudioColumns.ALBUM_ID,MediaAudioColumns.albumId),
		new ColumnPair(AudioColumns.TRACK	,MediaAudioColumns.track),
		new ColumnPair(AudioColumns.YEAR	,MediaAudioColumns.year),
		new ColumnPair(AudioColumns.IS_RINGTONE,MediaAudioColumns.isRingtone),
		new ColumnPair(AudioColumns.IS_MUSIC,MediaAudioColumns.isMusic),
		new ColumnPair(AudioColumns.IS_ALARM,MediaAudioColumns.isAlarm),
		new ColumnPair(AudioColumns.IS_NOTIFICATION,MediaAudioColumns.isNotification),
	};

	@Override
	public ColumnPair[] getColumns() {
		// Returns the static array itself, not a copy, so every instance shares it and a write
		// into it changes the mapping for all of them.
		return bindings;
	}
}
