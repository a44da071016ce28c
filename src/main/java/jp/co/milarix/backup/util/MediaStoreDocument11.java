/*
 * Holds one row of the external MediaStore Files table as an immutable value. getDocument matches
 * the DATA column exactly against documentFile.getPath() and builds the value from the first
 * matching row. It closes the cursor on every exit path, and a file with no indexed row yields
 * null.
 */
package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Files;

import java.io.File;

public class MediaStoreDocument11 {
	private final long mId;
	private final String mDisplayName;
	private final long mSize;
	private final String mTitle;
	private final String mData;
	/**
	 * Kept as the string form of the MEDIA_TYPE column, because it is read with getString.
	 */
	private final String mMediaType;
	private final String mMimeType;

	public MediaStoreDocument11(long id, String displayName, long size,
			String title, String data, String mediaType, String mimeType) {
		mId = id;
		mDisplayName = displayName;
		mSize = size;
		mTitle = title;
		mData = data;
		mMediaType = mediaType;
		mMimeType = mimeType;
	}

	public long getId() {
		return mId;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public long getSize() {
		return mSize;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getData() {
		return mData;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public String getMimeType() {
		return mMimeType;
	}

	/**
	 * Only the first row is used when several share the same DATA value. A null cursor or no match
	 * returns null rather than throwing.
	 */
	public static MediaStoreDocument11 getDocument(Context context, File documentFile) {
		Cursor cursor = null;
		try {
			ContentResolver cr2 = context.getContentResolver();
			cursor = cr2.query(
					Files.getContentUri("external"),
					new String[]{
							Files.FileColumns._ID,
							Files.FileColumns.DISPLAY_NAME,
							Files.FileColumns.SIZE,
							Files.FileColumns.TITLE,
							Files.FileColumns.DATA,
							Files.FileColumns.MEDIA_TYPE,
							Files.FileColumns.MIME_TYPE,
					}, Files.FileColumns.DATA + "=?",
					new String[]{
							documentFile.getPath(),
					},
					null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the projection order above, so both must change together. The
			// display name is passed through LocalMediaHelper.resolveDisplayName together with the
			// file.
			return new MediaStoreDocument11(
					cursor.getLong(0),
					LocalMediaHelper.resolveDisplayName(cursor.getString(1), documentFile),
					cursor.getLong(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6)
			);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

}
