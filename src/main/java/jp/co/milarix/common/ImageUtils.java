/*
 * Reads an image file's size and MIME type without decoding its pixels, and uses that to test for
 * JPEG.
 */
package jp.co.milarix.common;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageUtils {
	
	public static class ImageInfo {
		public final int width;
		public final int height;
		public final String mimeType;
		
		private ImageInfo(BitmapFactory.Options options) {
			width = options.outWidth;
			height = options.outHeight;
			mimeType = options.outMimeType;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("ImageInfo{");
			builder.append("mWidth=").append(width).append(", ");
			builder.append("mHeight=").append(height).append(", ");
			builder.append("mMimeType='").append(mimeType);
			builder.append("'").append("}");
			return builder.toString();
		}
	}
	
	public static ImageInfo readImageInfo(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth, outHeight and outMimeType and returns no bitmap, so
		// the decodeFile result is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		return new ImageInfo(options);
	}
	
	/**
	 * An unreadable or non-image file leaves the MIME type null, which yields false.
	 */
	public static boolean isJpeg(File file) {
		return "image/jpeg".equals(readImageInfo(file).mimeType);
	}
}
