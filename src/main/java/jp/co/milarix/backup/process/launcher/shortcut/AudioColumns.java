/*
 * Describes the columns of an audio media row as ColumnSpec constants, each pairing a column name
 * with a ColumnType, and hands the full list to MappedCursor through getColumns. It wraps no
 * cursor of its own: the protected constructor passes null up, so only subclasses or classes in
 * this package can create it.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class AudioColumns extends MappedCursor {
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	public static final ColumnSpec DATA = new ColumnSpec("_data", ColumnType.Text);
	public static final ColumnSpec DISPLAY_NAME = new ColumnSpec("_display_name", ColumnType.Text);
	public static final ColumnSpec SIZE = new ColumnSpec("_size", ColumnType.Long);
	public static final ColumnSpec MIME_TYPE = new ColumnSpec("mime_type", ColumnType.Text);
	public static final ColumnSpec DATE_ADDED = new ColumnSpec("date_added", ColumnType.Long);
	public static final ColumnSpec DATE_MODIFIED = new ColumnSpec("date_modified", ColumnType.Long);
	public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
	public static final ColumnSpec TITLE_KEY = new ColumnSpec("title_key", ColumnType.Text);
	public static final ColumnSpec DURATION = new ColumnSpec("duration", ColumnType.Long);
	public static final ColumnSpec ARTIST_ID = new ColumnSpec("artist_id", ColumnType.Long);
	public static final ColumnSpec COMPOSER = new ColumnSpec("composer", ColumnType.Text);
	public static final ColumnSpec ALBUM_ID = new ColumnSpec("album_id", ColumnType.Long);
	public static final ColumnSpec TRACK = new ColumnSpec("track", ColumnType.Integer);
	public static final ColumnSpec YEAR = new ColumnSpec("year", ColumnType.Integer);
	public static final ColumnSpec IS_RINGTONE = new ColumnSpec("is_ringtone", ColumnType.Integer);
	public static final ColumnSpec IS_MUSIC = new ColumnSpec("is_music", ColumnType.Integer);
	public static final ColumnSpec IS_ALARM = new ColumnSpec("is_alarm", ColumnType.Integer);
	public static final ColumnSpec IS_NOTIFICATION = new ColumnSpec("is_notification", ColumnType.Integer);
	
	/**
	 * Lists all nineteen specs above in declaration order; a new constant only becomes part of the
	 * layout once it is added here too.
	 */
	public static final ColumnSpec[] COLUMNS = {
		ID, DATA, DISPLAY_NAME, SIZE, MIME_TYPE, DATE_ADDED, DATE_MODIFIED,
		TITLE, TITLE_KEY, DURATION, ARTIST_ID, COMPOSER, ALBUM_ID, TRACK,
		YEAR, IS_RINGTONE, IS_MUSIC, IS_ALARM, IS_NOTIFICATION
	};
	
	/**
	 * Returns the one shared array on every call, so a write into it would change the layout for
	 * all instances.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	protected AudioColumns() {
		super(null);
	}
}
