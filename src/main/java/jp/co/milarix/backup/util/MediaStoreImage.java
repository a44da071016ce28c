package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Immutable snapshot of one row of the MediaStore Images table on the external volume.
 */
public class MediaStoreImage {
	private final long mId;
	private final String mDisplayName;
	private final long mSize;
	private final String mTitle;
	private final String mData;

	public MediaStoreImage(long id, String displayName, long size, String title, String data) {
		mId = id;
		mDisplayName = displayName;
		mSize = size;
		mTitle = title;
		mData = data;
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

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's path exactly. Returns null
	 * when no row matches, and uses only the first row when several match.
	 */
	public static MediaStoreImage getImage(Context context, File file) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{
							MediaStore.Images.Media._ID,
							MediaStore.Images.Media.DISPLAY_NAME,
							MediaStore.Images.Media.SIZE,
							MediaStore.Images.Media.TITLE,
							MediaStore.Images.Media.DATA,
					}, MediaStore.Images.Media.DATA + "=?",
					new String[]{
							file.getPath(),
					},
					null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the projection order above.
			return new MediaStoreImage(
					cursor.getLong(0),
					LocalMediaHelper.resolveDisplayName(cursor.getString(1), file),
					cursor.getLong(2),
					cursor.getString(3),
					cursor.getString(4)
			);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

}
