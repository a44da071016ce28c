package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Immutable snapshot of one row of the MediaStore Video table on the external volume.
 */
public class MediaStoreVideo {
	private final long mId;
	private final String mDisplayName;
	private final long mSize;
	private final String mTitle;
	private final String mAlbum;
	private final String mArtist;
	private final String mCategory;
	private final String mData;

	public MediaStoreVideo(long id, String displayName, long size, String title, String album, String artist, String category, String data) {
		mId = id;
		mDisplayName = displayName;
		mSize = size;
		mTitle = title;
		mAlbum = album;
		mArtist = artist;
		mCategory = category;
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

	public String getAlbum() {
		return mAlbum;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getCategory() {
		return mCategory;
	}

	public String getData() {
		return mData;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's path exactly. Returns null
	 * when no row matches, and uses only the first row when several match.
	 */
	public static MediaStoreVideo getVideo(Context context, File file) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[]{
							MediaStore.Video.Media._ID,
							MediaStore.Video.Media.DISPLAY_NAME,
							MediaStore.Video.Media.SIZE,
							MediaStore.Video.Media.TITLE,
							MediaStore.Video.Media.ALBUM,
							MediaStore.Video.Media.ARTIST,
							MediaStore.Video.Media.CATEGORY,
							MediaStore.Video.Media.DATA,
					}, MediaStore.Video.Media.DATA + "=?",
					new String[]{
							file.getPath(),
					},
					null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the projection order above.
			return new MediaStoreVideo(
					cursor.getLong(0),
					LocalMediaHelper.resolveDisplayName(cursor.getString(1), file),
					cursor.getLong(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5),
					cursor.getString(6),
					cursor.getString(7)
			);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

}
