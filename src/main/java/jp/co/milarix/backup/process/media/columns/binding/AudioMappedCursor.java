package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.AudioColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Binds audio rows to the backup table's AudioColumns through the shared bindings below. The
 * flags value is handed to ColumnMappedCursor unchanged.
 */
public class AudioMappedCursor extends ColumnMappedCursor {
	public AudioMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * There are twenty pairs, with the left side from the device's AudioColumns and the right side
	 * from the backup table's AudioColumns. No pair here passes the third ColumnPair argument that
	 * the message and playlist bindings use.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the volume name has no counterpart column
		new ColumnPair(null, jp.co.milarix.backup.process.media.columns.AudioColumns.volumeName),
		new ColumnPair(AudioColumns.ID		,jp.co.milarix.backup.process.media.columns.AudioColumns.id),
		new ColumnPair(AudioColumns.DATA	,jp.co.milarix.backup.process.media.columns.AudioColumns.data),
		new ColumnPair(AudioColumns.DISPLAY_NAME,jp.co.milarix.backup.process.media.columns.AudioColumns.displayName),
		new ColumnPair(AudioColumns.SIZE	,jp.co.milarix.backup.process.media.columns.AudioColumns.size),
		new ColumnPair(AudioColumns.MIME_TYPE,jp.co.milarix.backup.process.media.columns.AudioColumns.mimeType),
		new ColumnPair(AudioColumns.DATE_ADDED,jp.co.milarix.backup.process.media.columns.AudioColumns.dateAdded),
		new ColumnPair(AudioColumns.DATE_MODIFIED,jp.co.milarix.backup.process.media.columns.AudioColumns.dateModified),
		new ColumnPair(AudioColumns.TITLE	,jp.co.milarix.backup.process.media.columns.AudioColumns.title),
		new ColumnPair(AudioColumns.TITLE_KEY,jp.co.milarix.backup.process.media.columns.AudioColumns.titleKey),
		new ColumnPair(AudioColumns.DURATION,jp.co.milarix.backup.process.media.columns.AudioColumns.duration),
		new ColumnPair(AudioColumns.ARTIST_ID,jp.co.milarix.backup.process.media.columns.AudioColumns.artistId),
		new ColumnPair(AudioColumns.COMPOSER,jp.co.milarix.backup.process.media.columns.AudioColumns.composer),
		new ColumnPair(AudioColumns.ALBUM_ID,jp.co.milarix.backup.process.media.columns.AudioColumns.albumId),
		new ColumnPair(AudioColumns.TRACK	,jp.co.milarix.backup.process.media.columns.AudioColumns.track),
		new ColumnPair(AudioColumns.YEAR	,jp.co.milarix.backup.process.media.columns.AudioColumns.year),
		new ColumnPair(AudioColumns.IS_RINGTONE,jp.co.milarix.backup.process.media.columns.AudioColumns.isRingtone),
		new ColumnPair(AudioColumns.IS_MUSIC,jp.co.milarix.backup.process.media.columns.AudioColumns.isMusic),
		new ColumnPair(AudioColumns.IS_ALARM,jp.co.milarix.backup.process.media.columns.AudioColumns.isAlarm),
		new ColumnPair(AudioColumns.IS_NOTIFICATION,jp.co.milarix.backup.process.media.columns.AudioColumns.isNotification),
	};

	@Override
	public ColumnPair[] getColumns() {
		// Returns the static array itself, not a copy, so every instance shares it and a write
		// into it changes the mapping for all of them.
		return bindings;
	}
}
