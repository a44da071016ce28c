/*
 * Describes the media_data_map table, where each row pairs a backup-side volume, media id and
 * location with a restore-side volume, media id and location for one media item of a given type.
 * The column list is built once at class load and returned by getDefinitions.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class MediaDataMapColumns extends AbstractBackupColumns {
	public static final String TABLE_NAME = "media_data_map";
	
	/**
	 * These are boxed Integer codes for the media type, so compare them with equals rather than
	 * ==.
	 */
	public static final Integer MEDIATYPE_AUDIO = 1;
	public static final Integer MEDIATYPE_IMAGE = 2;
	public static final Integer MEDIATYPE_VIDEO = 3;
	
	public static final ColumnDefinition _ID =
			new ColumnDefinition("_id", ColumnType.Long);
	public static final ColumnDefinition MEDIATYPE =
			new ColumnDefinition("mediatype", ColumnType.Integer);
	public static final ColumnDefinition BACKUP_VOLUME =
			new ColumnDefinition("backup_volume", ColumnType.Text);
	public static final ColumnDefinition BACKUP_MEDIA_ID =
			new ColumnDefinition("backup_media_id", ColumnType.Long);
	public static final ColumnDefinition BACKUP_LOCATION =
			new ColumnDefinition("backup_location", ColumnType.Text);
	public static final ColumnDefinition RESTORE_VOLUME =
			new ColumnDefinition("restore_volume", ColumnType.Text);
	public static final ColumnDefinition RESTORE_MEDIA_ID =
			new ColumnDefinition("restore_media_id", ColumnType.Long);
	public static final ColumnDefinition RESTORE_LOCATION =
			new ColumnDefinition("restore_location", ColumnType.Text);
	
	/**
	 * Static fields initialise in textual order, so this array must stay below the definitions it
	 * lists or it would hold nulls. The list goes through mergeCommons before it is stored.
	 */
	public static final ColumnDefinition[] COLUMNS=mergeCommons(new ColumnDefinition[]{
		_ID, MEDIATYPE, BACKUP_VOLUME, BACKUP_MEDIA_ID, BACKUP_LOCATION,
		RESTORE_VOLUME, RESTORE_MEDIA_ID, RESTORE_LOCATION});
	
	public MediaDataMapColumns(Cursor cursor) {
		super(cursor);
	}
 	
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array itself, so callers must not change its elements.
		return COLUMNS;
	}
}
