/*
 * Maps video columns named in ShortcutVideoColumns onto VideoColumns for ColumnMappedCursor. The
 * constructor passes the cursor and flags through unchanged. getColumns returns the one static
 * bindings array, so every instance reports the same twenty-five pairs in the order written.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.media.columns.ShortcutVideoColumns;
import jp.co.milarix.backup.process.media.columns.VideoColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class VideoMappedCursor extends ColumnMappedCursor {
	public VideoMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Twenty-five pairs: the volume name with a null left side, then twenty-four named video
	 * columns from ID to MINI_THUMB. None passes the third ColumnPair argument. Each right-side
	 * field repeats its left constant's name in camel case, for example
	 * ShortcutVideoColumns.DATE_TAKEN with VideoColumns.dateTaken.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		// the volume name has no counterpart column
		new ColumnPair(null, VideoColumns.volumeName),
		new ColumnPair(ShortcutVideoColumns.ID		,VideoColumns.id),
		new ColumnPair(ShortcutVideoColumns.DATA	,VideoColumns.data),
		new ColumnPair(ShortcutVideoColumns.DISPLAY_NAME,VideoColumns.displayName),
		new ColumnPair(ShortcutVideoColumns.SIZE	,VideoColumns.size),
		new ColumnPair(ShortcutVideoColumns.MIME_TYPE,VideoColumns.mimeType),
		new ColumnPair(ShortcutVideoColumns.DATE_ADDED,VideoColumns.dateAdded),
		new ColumnPair(ShortcutVideoColumns.DATE_MODIFIED,VideoColumns.dateModified),
		new ColumnPair(ShortcutVideoColumns.TITLE	,VideoColumns.title),
		new ColumnPair(ShortcutVideoColumns.DURATION,VideoColumns.duration),
		new ColumnPair(ShortcutVideoColumns.ARTIST_ID,VideoColumns.artistId),
		new ColumnPair(ShortcutVideoColumns.ALBUM,VideoColumns.album),
		new ColumnPair(ShortcutVideoColumns.RESOLUTION,VideoColumns.resolution),
		new ColumnPair(ShortcutVideoColumns.DESCRIPTION,VideoColumns.description),
		new ColumnPair(ShortcutVideoColumns.IS_PRIVATE,VideoColumns.isPrivate),
		new ColumnPair(ShortcutVideoColumns.LATITUDE,VideoColumns.latitude),
		new ColumnPair(ShortcutVideoColumns.LONGITUDE,VideoColumns.longitude),
		new ColumnPair(ShortcutVideoColumns.DATE_TAKEN,VideoColumns.dateTaken),
		new ColumnPair(ShortcutVideoColumns.BOOKMARK,VideoColumns.bookmark),
		new ColumnPair(ShortcutVideoColumns.WIDTH,VideoColumns.width),
		new ColumnPair(ShortcutVideoColumns.HEIGHT,VideoColumns.height),
		new ColumnPair(ShortcutVideoColumns.TAGS,VideoColumns.tags),
		new ColumnPair(ShortcutVideoColumns.CATEGORY,VideoColumns.category),
		new ColumnPair(ShortcutVideoColumns.LANGUAGE,VideoColumns.language),
		new ColumnPair(ShortcutVideoColumns.MINI_THUMB,VideoColumns.miniThumb),
	};

	/**
	 * Returns the field itself, not a copy, so callers share the array with every other
	 * VideoMappedCursor.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
