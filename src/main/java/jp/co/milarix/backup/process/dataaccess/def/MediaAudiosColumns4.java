/*
 * Describes the audio media table as a fixed set of column definitions, each pairing a column name
 * with the ColumnType it is typed as. The set is handed to the ColumnDefinitions base through
 * getDefinitions. The constructor only forwards its cursor to that base, so this class adds
 * nothing beyond the column list and its accessor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class MediaAudiosColumns4 extends ColumnDefinitions {
	public final static ColumnDefinition _ID = new ColumnDefinition("_id",ColumnType.Long);
	public final static ColumnDefinition _DATA = new ColumnDefinition("_data",ColumnType.Text);
	public final static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition("_display_name",ColumnType.Text);
	public final static ColumnDefinition _SIZE = new ColumnDefinition("_size",ColumnType.Long);
	public final static ColumnDefinition MIME_TYPE = new ColumnDefinition("mime_type",ColumnType.Text);
	public final static ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",ColumnType.Long);
	public final static ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",ColumnType.Long);
	public final static ColumnDefinition TITLE = new ColumnDefinition("title",ColumnType.Text);
	public final static ColumnDefinition TITLE_KEY = new ColumnDefinition("title_key",ColumnType.Text);
	public final static ColumnDefinition DURATION = new ColumnDefinition("duration",ColumnType.Long);
	public final static ColumnDefinition ARTIST_ID = new ColumnDefinition("artist_id",ColumnType.Long);
	public final static ColumnDefinition COMPOSER = new ColumnDefinition("composer",ColumnType.Text);
	public final static ColumnDefinition ALBUM_ID = new ColumnDefinition("album_id",ColumnType.Long);
	/**
	 * Track and year are typed Integer rather than Long, unlike the id, size, date and duration
	 * columns.
	 */
	public final static ColumnDefinition TRACK = new ColumnDefinition("track",ColumnType.Integer);
	public final static ColumnDefinition YEAR = new ColumnDefinition("year",ColumnType.Integer);
	/**
	 * The four is_* flags are declared Integer, so each is carried as a whole number rather than a
	 * boolean type.
	 */
	public final static ColumnDefinition IS_RINGTONE = new ColumnDefinition("is_ringtone",ColumnType.Integer);
	public final static ColumnDefinition IS_MUSIC = new ColumnDefinition("is_music",ColumnType.Integer);
	public final static ColumnDefinition IS_ALARM = new ColumnDefinition("is_alarm",ColumnType.Integer);
	public final static ColumnDefinition IS_NOTIFICATION = new ColumnDefinition("is_notification",ColumnType.Integer);

	/**
	 * Lists all nineteen definitions above in declaration order; a new constant must also be added
	 * here, or getDefinitions will not include it. Being public, the array can also be read
	 * directly by other classes.
	 */
	public final static ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
			_ID,
			_DATA,
			_DISPLAY_NAME,
			_SIZE,
			MIME_TYPE,
			DATE_ADDED,
			DATE_MODIFIED,
			TITLE,
			TITLE_KEY,
			DURATION,
			ARTIST_ID,
			COMPOSER,
			ALBUM_ID,
			TRACK,
			YEAR,
			IS_RINGTONE,
			IS_MUSIC,
			IS_ALARM,
			IS_NOTIFICATION
	};

	public MediaAudiosColumns4(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared static array itself, not a copy, so every instance reports the same
	 * nineteen columns.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
