/*
 * Pairs image media columns from MediaImagesColumns4 with MediaImagesBackupColumns through a
 * static table built at class load. getMappings returns the table, and the constructor forwards
 * the cursor and direction to ColumnMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MediaImagesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaImagesBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MediaImagesColumnMappings4 extends ColumnMappings {
	/**
	 * Nineteen entries. The first passes null as its source column, so VOLUME_NAME appears only on
	 * the backup side. The other eighteen pair like-named constants. Besides the file, name, size,
	 * type, title and date columns also found in the document tables, they cover description,
	 * PICASA_ID, ISPRIVATE, latitude and longitude, date taken, orientation, MINI_THUMB_MAGIC and
	 * the two bucket columns.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(null ,
				MediaImagesBackupColumns.VOLUME_NAME),
		new ColumnMapping(MediaImagesColumns4._ID,
				MediaImagesBackupColumns._ID),
		new ColumnMapping(MediaImagesColumns4._DATA,
				MediaImagesBackupColumns._DATA),
		new ColumnMapping(MediaImagesColumns4._SIZE,
				MediaImagesBackupColumns._SIZE),
		new ColumnMapping(MediaImagesColumns4._DISPLAY_NAME,
				MediaImagesBackupColumns._DISPLAY_NAME),
		new ColumnMapping(MediaImagesColumns4.MIME_TYPE,
				MediaImagesBackupColumns.MIME_TYPE),
		new ColumnMapping(MediaImagesColumns4.TITLE,
				MediaImagesBackupColumns.TITLE),
		new ColumnMapping(MediaImagesColumns4.DATE_ADDED,
				MediaImagesBackupColumns.DATE_ADDED),
		new ColumnMapping(MediaImagesColumns4.DATE_MODIFIED,
				MediaImagesBackupColumns.DATE_MODIFIED),
		new ColumnMapping(MediaImagesColumns4.DESCRIPTION,
				MediaImagesBackupColumns.DESCRIPTION),
		new ColumnMapping(MediaImagesColumns4.PICASA_ID,
				MediaImagesBackupColumns.PICASA_ID),
		new ColumnMapping(MediaImagesColumns4.ISPRIVATE,
				MediaImagesBackupColumns.ISPRIVATE),
		new ColumnMapping(MediaImagesColumns4.LATITUDE,
				MediaImagesBackupColumns.LATITUDE),
		new ColumnMapping(MediaImagesColumns4.LONGITUDE,
				MediaImagesBackupColumns.LONGITUDE),
		new ColumnMapping(MediaImagesColumns4.DATETAKEN,
				MediaImagesBackupColumns.DATETAKEN),
		new ColumnMapping(MediaImagesColumns4.ORIENTATION,
				MediaImagesBackupColumns.ORIENTATION),
		new ColumnMapping(MediaImagesColumns4.MINI_THUMB_MAGIC,
				MediaImagesBackupColumns.MINI_THUMB_MAGIC),
		new ColumnMapping(MediaImagesColumns4.BUCKET_ID,
				MediaImagesBackupColumns.BUCKET_ID),
		new ColumnMapping(MediaImagesColumns4.BUCKET_DISPLAY_NAME,
				MediaImagesBackupColumns.BUCKET_DISPLAY_NAME),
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
	public MediaImagesColumnMappings4(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
