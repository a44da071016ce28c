package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Immutable snapshot of one row of the MediaStore Audio table on the external volume.
 */
public class MediaStoreAudio {
	private final long mId;
	private final String mTitle;
	private final long mSize;
	private final String mAlbum;
	private final String mArtist;
	private final String mData;

	public MediaStoreAudio(long id, String title, long size, String album, String artist, String data) {
		mId = id;
		mTitle = title;
		mSize = size;
		mAlbum = album;
		mArtist = artist;
		mData = data;
	}

	public long getId() {
		return mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public long getSize() {
		return mSize;
	}

	public String getAlbum() {
		return mAlbum;
	}

	public String getArtist() {
		return mArtist;
	}

	public String getData() {
		return mData;
	}

	/**
	 * Looks up the MediaStore row whose DATA column equals the file's path exactly. Returns null
	 * when no row matches, and uses only the first row when several match.
	 */
	public static MediaStoreAudio getAudio(Context context, File file) {
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[]{
							MediaStore.Audio.Media._ID,
							MediaStore.Audio.Media.TITLE,
							MediaStore.Audio.Media.SIZE,
							MediaStore.Audio.Media.ALBUM,
							MediaStore.Audio.Media.ARTIST,
							MediaStore.Audio.Media.DATA,
					}, MediaStore.Audio.Media.DATA + "=?",
					new String[]{
							file.getPath(),
					},
					null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			// Column indexes follow the projection order above.
			return new MediaStoreAudio(
					cursor.getLong(0),
					cursor.getString(1),
					cursor.getLong(2),
					cursor.getString(3),
					cursor.getString(4),
					cursor.getString(5)
			);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

}
