/*
 * Describes the t_backup_video table: the same leading eight columns as the image and document
 * tables, followed by album, artist and category text columns and the video path. COLUMNS lists
 * all twelve in declaration order and is what getDefinitions returns; an instance only passes its
 * Cursor to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupVideoColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_video";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition VOLUME_NAME = new ColumnDefinition("volume_name", ColumnType.Text);
	public static final ColumnDefinition RECORD_ID = new ColumnDefinition("record_id", ColumnType.Long);
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(ColumnNames.SELECTED_FLAG, ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(ColumnNames.DISPLAY_NAME, ColumnType.Text);
	public static final ColumnDefinition SIZE = new ColumnDefinition("size", ColumnType.Long);
	public static final ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
	public static final ColumnDefinition ALBUM = new ColumnDefinition("album", ColumnType.Text);
	public static final ColumnDefinition ARTIST = new ColumnDefinition("artist", ColumnType.Text);
	public static final ColumnDefinition CATEGORY = new ColumnDefinition("category", ColumnType.Text);
	public static final ColumnDefinition VIDEO_PATH = new ColumnDefinition("video_path", ColumnType.Text); 
	
	/**
	 * Keeping the shared columns first and in the same order as the other media tables keeps
	 * positions 0 to 7 alike across them; the video-only columns start at position 8.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		VOLUME_NAME,
		RECORD_ID,
		SELECTED_FLAG,
		DISPLAY_NAME,
		SIZE,
		TITLE,
		ALBUM,
		ARTIST,
		CATEGORY,
		VIDEO_PATH,
	};
	
	public BackupVideoColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
