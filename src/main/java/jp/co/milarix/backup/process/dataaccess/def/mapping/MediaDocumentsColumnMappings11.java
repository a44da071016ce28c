/*
 * Pairs document media columns from MediaDocumentsColumns11 with MediaDocumentsBackupColumns in a
 * static table returned by getMappings. It lists the same backup columns in the same order as
 * MediaDocumentsColumnMappings4, differing only in the class that names the source columns.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MediaDocumentsColumns11;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDocumentsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MediaDocumentsColumnMappings11 extends ColumnMappings {
	/**
	 * Eleven entries. The first passes null as its source, so VOLUME_NAME exists only on the
	 * backup side, and the remaining ten pair like-named constants from _ID to PARENT.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(null ,
				MediaDocumentsBackupColumns.VOLUME_NAME),
		new ColumnMapping(MediaDocumentsColumns11._ID,
				MediaDocumentsBackupColumns._ID),
		new ColumnMapping(MediaDocumentsColumns11._DATA,
				MediaDocumentsBackupColumns._DATA),
		new ColumnMapping(MediaDocumentsColumns11._SIZE,
				MediaDocumentsBackupColumns._SIZE),
		new ColumnMapping(MediaDocumentsColumns11._DISPLAY_NAME,
				MediaDocumentsBackupColumns._DISPLAY_NAME),
		new ColumnMapping(MediaDocumentsColumns11.MIME_TYPE,
				MediaDocumentsBackupColumns.MIME_TYPE),
		new ColumnMapping(MediaDocumentsColumns11.TITLE,
				MediaDocumentsBackupColumns.TITLE),
		new ColumnMapping(MediaDocumentsColumns11.DATE_ADDED,
				MediaDocumentsBackupColumns.DATE_ADDED),
		new ColumnMapping(MediaDocumentsColumns11.DATE_MODIFIED,
				MediaDocumentsBackupColumns.DATE_MODIFIED),
		new ColumnMapping(MediaDocumentsColumns11.MEDIA_TYPE,
				MediaDocumentsBackupColumns.MEDIA_TYPE),
		new ColumnMapping(MediaDocumentsColumns11.PARENT,
				MediaDocumentsBackupColumns.PARENT),
	};
	/**
	 * Returns the shared array rather than a copy, so writes through it affect every instance.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards its arguments to ColumnMappings unchanged.
	 */
	public MediaDocumentsColumnMappings11(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
