package jp.co.milarix.backup.util;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

/**
 * Loads the thumbnail of an image file in the background for a list row: the media store's
 * thumbnail of the file when it has one, else the file decoded at a small size. Until it is
 * there the row shows its default icon; when loading is off or finds nothing, the default icon
 * stays.
 */
public class ThumbnailLoader {

	private static final int THUMBNAIL_SIZE = 96;

	private final ContentResolver mResolver;
	private final Resources mResources;
	private final int mDefaultResId;
	private final boolean mEnabled;

	public ThumbnailLoader(ContentResolver resolver, Resources resources, int defaultResId, boolean enabled) {
		mResolver = resolver;
		mResources = resources;
		mDefaultResId = defaultResId;
		mEnabled = enabled;
	}

	/**
	 * Shows the thumbnail of the file in thumb and hides defThumb once it is loaded. A row
	 * recycled for another file meanwhile keeps its own image.
	 */
	public void download(final String filePath, final ImageView thumb, final ImageView defThumb) {
		defThumb.setImageDrawable(mResources.getDrawable(mDefaultResId));
		defThumb.setVisibility(View.VISIBLE);
		thumb.setVisibility(View.GONE);
		thumb.setTag(filePath);
		if (!mEnabled || filePath == null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = loadStoreThumbnail(filePath);
				return bitmap != null ? bitmap : decodeSmall(filePath);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && filePath.equals(thumb.getTag())) {
					thumb.setImageBitmap(bitmap);
					thumb.setVisibility(View.VISIBLE);
					defThumb.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	private Bitmap loadStoreThumbnail(String filePath) {
		Cursor c = mResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID },
				MediaStore.Images.Media.DATA + " = ?", new String[] { filePath }, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			return MediaStore.Images.Thumbnails.getThumbnail(mResolver, c.getLong(0),
					MediaStore.Images.Thumbnails.MICRO_KIND, null);
		} catch (RuntimeException e) {
			return null;
		} finally {
			c.close();
		}
	}

	private static Bitmap decodeSmall(String filePath) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / THUMBNAIL_SIZE);
		return BitmapFactory.decodeFile(filePath, options);
	}
}
