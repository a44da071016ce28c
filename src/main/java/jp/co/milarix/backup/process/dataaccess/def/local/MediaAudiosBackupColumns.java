/*
 * Describes the columns backed up for each audio media row, from file path and size through tags
 * such as artist, album and the ringtone, alarm and podcast flags. COLUMNS gathers the definitions
 * through mergeCommons, and each Cursor-backed instance returns it from getDefinitions.
 * SUMMARY_COLUMNS and SUMMARY_COLUMN_NAME_RES_ID line up by index. UNIQUE_SORT_ORDER puts
 * VOLUME_NAME ahead of _ID among the ordering keys.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class MediaAudiosBackupColumns extends AbstractBackupColumns {
	public static final String BACKUP_NAME = "media_audios";

	/************************************************
	 * Definitions
	 ************************************************/

	public static ColumnDefinition VOLUME_NAME = new ColumnDefinition(
			"volume_name", ColumnType.Text);

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static ColumnDefinition _DATA = new ColumnDefinition("_data",
			ColumnType.Text);

	public static ColumnDefinition _DISPLAY_NAME = new ColumnDefinition(
			"_display_name", ColumnType.Text);

	public static ColumnDefinition _SIZE = new ColumnDefinition("_size",
			ColumnType.Long);

	public static ColumnDefinition MIME_TYPE = new ColumnDefinition(
			"mime_type", ColumnType.Text);

	public static ColumnDefinition DATE_ADDED = new ColumnDefinition(
			"date_added", ColumnType.Long);

	public static ColumnDefinition DATE_MODIFIED = new ColumnDefinition(
			"date_modified", ColumnType.Long);

	public static ColumnDefinition TITLE = new ColumnDefinition("title",
			ColumnType.Text);

	public static ColumnDefinition TITLE_KEY = new ColumnDefinition(
			"title_key", ColumnType.Text);

	/**
	 * Declared as Long, as are the size and date columns. TRACK and YEAR are Integer.
	 */
	public static ColumnDefinition DURATION = new ColumnDefinition("duration",
			ColumnType.Long);

	public static ColumnDefinition ARTIST_ID = new ColumnDefinition(
			"artist_id", ColumnType.Long);

	public static ColumnDefinition COMPOSER = new ColumnDefinition("composer",
			ColumnType.Text);

	public static ColumnDefinition ALBUM_ID = new ColumnDefinition("album_id",
			ColumnType.Long);

	public static ColumnDefinition TRACK = new ColumnDefinition("track",
			ColumnType.Integer);

	public static ColumnDefinition YEAR = new ColumnDefinition("year",
			ColumnType.Integer);

	public static ColumnDefinition IS_RINGTONE = new ColumnDefinition(
			"is_ringtone", ColumnType.Integer);

	public static ColumnDefinition IS_MUSIC = new ColumnDefinition("is_music",
			ColumnType.Integer);

	public static ColumnDefinition IS_ALARM = new ColumnDefinition("is_alarm",
			ColumnType.Integer);

	public static ColumnDefinition IS_NOTIFICATION = new ColumnDefinition(
			"is_notification", ColumnType.Integer);

	public static ColumnDefinition IS_PODCAST = new ColumnDefinition(
			"is_podcast", ColumnType.Integer);

	public static ColumnDefinition BOOKMARK = new ColumnDefinition("bookmark",
			ColumnType.Long);

	/**
	 * VOLUME_NAME leads the list, ahead of _ID. Every definition listed must be declared above
	 * this line, because static fields initialise in source order.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
			VOLUME_NAME,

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

			IS_NOTIFICATION,

			IS_PODCAST,

			BOOKMARK, });

	/**
	 * Four summary columns that pair by index with the label IDs below: TITLE at 0 with title,
	 * ARTIST_ID at 1 with artist, ALBUM_ID at 2 with album, and _DISPLAY_NAME at 3 with file.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = { TITLE,

	ARTIST_ID,

	ALBUM_ID,

	_DISPLAY_NAME, };

	/**
	 * Has the same length as SUMMARY_COLUMNS, four entries. A summary column added without a label
	 * here at the same index would leave the two arrays out of step.
	 */
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = {
			R.string.colname_media_audios_title,
			R.string.colname_media_audios_artist,
			R.string.colname_media_audios_album,
			R.string.colname_media_audios_file };

	/**
	 * Joined from BACKUP_ID, VOLUME_NAME and _ID. As an ORDER BY list, rows with the same
	 * BACKUP_ID sort by VOLUME_NAME before _ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, VOLUME_NAME, _ID });

	/**
	 * Passes the cursor to the superclass and adds no state.
	 */
	public MediaAudiosBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the same static COLUMNS array, not a copy, on every call.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
