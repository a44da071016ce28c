/*
 * Maps image columns named in ShortcutImageColumns onto MediaImageColumns for use by
 * ColumnMappedCursor. The constructor passes the cursor and flags straight to the superclass.
 * getColumns returns the one static bindings array, so every instance works from the same nineteen
 * pairs in the order they are listed.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.media.columns.ShortcutImageColumns;
import jp.co.milarix.backup.process.media.columns.MediaImageColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class ImageMappedCursor extends ColumnMappedCursor {
	public ImageMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Nineteen pairs: the volume name with a null left side, then eighteen named image columns
	 * from ID through BUCKET_DISPLAY_NAME. No pair passes the third ColumnPair argument, so all
	 * use the two-argument constructor.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the volume name has no counterpart column
		new ColumnPair(null, MediaImageColumns.volumeNameColumn),
		new ColumnPair(ShortcutImageColumns.ID		,MediaImageColumns.idColumn),
		new ColumnPair(ShortcutImageColumns.DATA	,MediaImageColumns.dataColumn),
		new ColumnPair(ShortcutImageColumns.SIZE	,MediaImageColumns.sizeColumn),
		new ColumnPair(ShortcutImageColumns.DISPLAY_NAME,MediaImageColumns.displayNameColumn),
		new ColumnPair(ShortcutImageColumns.MIME_TYPE,MediaImageColumns.mimeTypeColumn),
		new ColumnPair(ShortcutImageColumns.TITLE	,MediaImageColumns.titleColumn),
		new ColumnPair(ShortcutImageColumns.DATE_ADDED,MediaImageColumns.dateAddedColumn),
		new ColumnPair(ShortcutImageColumns.DATE_MODIFIED,MediaImageColumns.dateModifiedColumn),
		new ColumnPair(ShortcutImageColumns.DESCRIPTION,MediaImageColumns.descriptionColumn),
		new ColumnPair(ShortcutImageColumns.PICASA_ID,MediaImageColumns.picasaIdColumn),
		new ColumnPair(ShortcutImageColumns.IS_PRIVATE,MediaImageColumns.isPrivateColumn),
		new ColumnPair(ShortcutImageColumns.LATITUDE,MediaImageColumns.latitudeColumn),
		new ColumnPair(ShortcutImageColumns.LONGITUDE,MediaImageColumns.longitudeColumn),
		new ColumnPair(ShortcutImageColumns.DATE_TAKEN,MediaImageColumns.dateTakenColumn),
		new ColumnPair(ShortcutImageColumns.ORIENTATION,MediaImageColumns.orientationColumn),
		new ColumnPair(ShortcutImageColumns.MINI_THUMB_MAGIC,MediaImageColumns.miniThumbMagicColumn),
		new ColumnPair(ShortcutImageColumns.BUCKET_ID,MediaImageColumns.bucketIdColumn),
		new ColumnPair(ShortcutImageColumns.BUCKET_DISPLAY_NAME,MediaImageColumns.bucketDisplayNameColumn),
	};

	/**
	 * Returns the shared array itself rather than a copy, so a change to any of its slots would
	 * reach every ImageMappedCursor.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
