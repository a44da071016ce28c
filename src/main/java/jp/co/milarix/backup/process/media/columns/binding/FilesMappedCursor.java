/*
 * Pairs each column named in FileColumns with its FilesColumns counterpart, so a
 * ColumnMappedCursor built over a files query can look them up through getColumns. The constructor
 * only forwards the cursor and flags to the superclass, and all instances share one static binding
 * table.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.FileColumns;
import jp.co.milarix.backup.process.media.columns.FilesColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class FilesMappedCursor extends ColumnMappedCursor {
	public FilesMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Eleven pairs, one for each FilesColumns entry listed. Only the first has a null left side,
	 * and none passes a third argument.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the volume name has no counterpart column
		new ColumnPair(null, FilesColumns.volumeName),
		new ColumnPair(FileColumns.ID2		,FilesColumns.id),
		new ColumnPair(FileColumns.DATA2	,FilesColumns.data),
		new ColumnPair(FileColumns.SIZE2	,FilesColumns.size),
		new ColumnPair(FileColumns.DISPLAY_NAME2,FilesColumns.displayName),
		new ColumnPair(FileColumns.MIME_TYPE2,FilesColumns.mimeType),
		new ColumnPair(FileColumns.TITLE2	,FilesColumns.title),
		new ColumnPair(FileColumns.DATE_ADDED2,FilesColumns.dateAdded),
		new ColumnPair(FileColumns.DATE_MODIFIED2,FilesColumns.dateModified),
		new ColumnPair(FileColumns.MEDIA_TYPE2,FilesColumns.mediaType),
		new ColumnPair(FileColumns.PARENT2,FilesColumns.parent),
		
	};

	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
