/*
 * Pairs audio media columns from MediaAudiosColumns4 with MediaAudiosBackupColumns through one
 * static table built at class load. getMappings returns the table, and the constructor forwards
 * the cursor and direction to ColumnMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MediaAudiosColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaAudiosBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MediaAudiosColumnMappings4 extends ColumnMappings {
	/**
	 * Twenty entries. The first passes null as its source column, so it names only the backup
	 * column VOLUME_NAME and has no MediaAudiosColumns4 counterpart. The other nineteen pair
	 * like-named constants: file path, name, size and type, dates, title and title key, duration,
	 * artist, composer, album, track, year and the four IS_ kind flags.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(null ,
				MediaAudiosBackupColumns.VOLUME_NAME),
		new ColumnMapping(MediaAudiosColumns4._ID,
				MediaAudiosBackupColumns._ID),
		new ColumnMapping(MediaAudiosColumns4._DATA,
				MediaAudiosBackupColumns._DATA),
		new ColumnMapping(MediaAudiosColumns4._DISPLAY_NAME,
				MediaAudiosBackupColumns._DISPLAY_NAME),
		new ColumnMapping(MediaAudiosColumns4._SIZE,
				MediaAudiosBackupColumns._SIZE),
		new ColumnMapping(MediaAudiosColumns4.MIME_TYPE,
				MediaAudiosBackupColumns.MIME_TYPE),
		new ColumnMapping(MediaAudiosColumns4.DATE_ADDED,
				MediaAudiosBackupColumns.DATE_ADDED),
		new ColumnMapping(MediaAudiosColumns4.DATE_MODIFIED,
				MediaAudiosBackupColumns.DATE_MODIFIED),
		new ColumnMapping(MediaAudiosColumns4.TITLE,
				MediaAudiosBackupColumns.TITLE),
		new ColumnMapping(MediaAudiosColumns4.TITLE_KEY,
				MediaAudiosBackupColumns.TITLE_KEY),
		new ColumnMapping(MediaAudiosColumns4.DURATION,
				MediaAudiosBackupColumns.DURATION),
		new ColumnMapping(MediaAudiosColumns4.ARTIST_ID,
				MediaAudiosBackupColumns.ARTIST_ID),
		new ColumnMapping(MediaAudiosColumns4.COMPOSER,
				MediaAudiosBackupColumns.COMPOSER),
		new ColumnMapping(MediaAudiosColumns4.ALBUM_ID,
				MediaAudiosBackupColumns.ALBUM_ID),
		new ColumnMapping(MediaAudiosColumns4.TRACK,
				MediaAudiosBackupColumns.TRACK),
		new ColumnMapping(MediaAudiosColumns4.YEAR,
				MediaAudiosBackupColumns.YEAR),
		new ColumnMapping(MediaAudiosColumns4.IS_RINGTONE,
				MediaAudiosBackupColumns.IS_RINGTONE),
		new ColumnMapping(MediaAudiosColumns4.IS_MUSIC,
				MediaAudiosBackupColumns.IS_MUSIC),
		new ColumnMapping(MediaAudiosColumns4.IS_ALARM,
				MediaAudiosBackupColumns.IS_ALARM),
		new ColumnMapping(MediaAudiosColumns4.IS_NOTIFICATION,
				MediaAudiosBackupColumns.IS_NOTIFICATION),
	};
	/**
	 * Returns the shared array itself, so the null-sourced VOLUME_NAME entry is always at index 0.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Only forwards its arguments to ColumnMappings.
	 */
	public MediaAudiosColumnMappings4(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
