/*
 * Describes the backup audio table. Each row belongs to a backup id and refers to a media record
 * by volume name and record id. It also holds a selected flag, display name, size, title, album,
 * artist and file path. The constants give each column's name and storage type, and COLUMNS
 * collects them in order. getDefinitions returns that array to the ColumnDefinitions base, which
 * also receives the cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupAudioColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_audio";

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(
			"backup_id", ColumnType.Long);
	public static final ColumnDefinition VOLUME_NAME = new ColumnDefinition(
			"volume_name", ColumnType.Text);
	public static final ColumnDefinition RECORD_ID = new ColumnDefinition(
			"record_id", ColumnType.Long);
	/**
	 * selected_flag is an Integer column, unlike the Long ids and size; the remaining descriptive
	 * columns are Text.
	 */
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(
			"selected_flag", ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(
			"display_name", ColumnType.Text);
	public static final ColumnDefinition SIZE = new ColumnDefinition("size",
			ColumnType.Long);
	public static final ColumnDefinition TITLE = new ColumnDefinition("title",
			ColumnType.Text);
	public static final ColumnDefinition ALBUM = new ColumnDefinition("album",
			ColumnType.Text);
	public static final ColumnDefinition ARTIST = new ColumnDefinition(
			"artist", ColumnType.Text);
	public static final ColumnDefinition AUDIO_PATH = new ColumnDefinition(
			"audio_path", ColumnType.Text);

	/**
	 * getDefinitions returns exactly these eleven columns; a column declared above but not listed
	 * here is not part of the definition set.
	 */
	/** Names the docomo backup audio extractor reads these columns under. */
	public static final ColumnDefinition ID = _ID;
	/**
	 * TARGET_FLAG is the same object as SELECTED_FLAG, just as ID is _ID, so both aliases stand
	 * for the selected_flag and _id columns and add nothing to COLUMNS.
	 */
	public static final ColumnDefinition TARGET_FLAG = SELECTED_FLAG;

	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, BACKUP_ID, VOLUME_NAME, RECORD_ID, SELECTED_FLAG,
			DISPLAY_NAME, SIZE, TITLE, ALBUM, ARTIST, AUDIO_PATH };

	public BackupAudioColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
