/*
 * Pairs document media columns from MediaDocumentsColumns4 with MediaDocumentsBackupColumns in a
 * static table returned by getMappings. Its backup columns and their order match
 * MediaDocumentsColumnMappings11 exactly; only the source constants' class differs.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MediaDocumentsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDocumentsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MediaDocumentsColumnMappings4 extends ColumnMappings {
	/**
	 * Eleven entries. The first passes null as its source, so VOLUME_NAME exists only on the
	 * backup side, and the other ten pair like-named constants from _ID to PARENT.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(null ,
				MediaDocumentsBackupColumns.VOLUME_NAME),
		new ColumnMapping(MediaDocumentsColumns4._ID,
				MediaDocumentsBackupColumns._ID),
		new ColumnMapping(MediaDocumentsColumns4._DATA,
				MediaDocumentsBackupColumns._DATA),
		new ColumnMapping(MediaDocumentsColumns4._SIZE,
				MediaDocumentsBackupColumns._SIZE),
		new ColumnMapping(MediaDocumentsColumns4._DISPLAY_NAME,
				MediaDocumentsBackupColumns._DISPLAY_NAME),
		new ColumnMapping(MediaDocumentsColumns4.MIME_TYPE,
				MediaDocumentsBackupColumns.MIME_TYPE),
		new ColumnMapping(MediaDocumentsColumns4.TITLE,
				MediaDocumentsBackupColumns.TITLE),
		new ColumnMapping(MediaDocumentsColumns4.DATE_ADDED,
				MediaDocumentsBackupColumns.DATE_ADDED),
		new ColumnMapping(MediaDocumentsColumns4.DATE_MODIFIED,
				MediaDocumentsBackupColumns.DATE_MODIFIED),
		new ColumnMapping(MediaDocumentsColumns4.MEDIA_TYPE,
				MediaDocumentsBackupColumns.MEDIA_TYPE),
		new ColumnMapping(MediaDocumentsColumns4.PARENT,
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
	public MediaDocumentsColumnMappings4(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
