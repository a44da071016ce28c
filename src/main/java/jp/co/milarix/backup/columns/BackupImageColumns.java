/*
 * Describes the t_backup_image table: nine ColumnDefinitions, all listed in COLUMNS and reported
 * by getDefinitions, plus three extra names that point at existing definitions. Instances wrap a
 * Cursor passed to ColumnDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupImageColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_image";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition VOLUME_NAME = new ColumnDefinition("volume_name", ColumnType.Text);
	public static final ColumnDefinition RECORD_ID = new ColumnDefinition("record_id", ColumnType.Long);
	public static final ColumnDefinition SELECTED_FLAG = new ColumnDefinition(ColumnNames.SELECTED_FLAG, ColumnType.Integer);
	public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition(ColumnNames.DISPLAY_NAME, ColumnType.Text);
	public static final ColumnDefinition SIZE = new ColumnDefinition("size", ColumnType.Long);
	public static final ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
	public static final ColumnDefinition IMAGE_PATH = new ColumnDefinition("image_path", ColumnType.Text); 

	/** Names the docomo backup image extractor reads these columns under. */
	public static final ColumnDefinition volumeName = VOLUME_NAME;
	/**
	 * isTarget and sortOrder, like volumeName, are the very same objects as SELECTED_FLAG and _ID,
	 * not new columns; they stay out of COLUMNS, and adding them there would list the same column
	 * twice.
	 */
	public static final ColumnDefinition isTarget = SELECTED_FLAG;
	public static final ColumnDefinition sortOrder = _ID;
	
	/**
	 * COLUMNS follows declaration order and ends with IMAGE_PATH, the one column that differs from
	 * the document table's list.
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
		IMAGE_PATH,
	};
	
	public BackupImageColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
