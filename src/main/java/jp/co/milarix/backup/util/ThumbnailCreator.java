/*
 * Writes JPEG thumbnails of image files, with a long edge of at most 320 px for medium and 1024 px
 * for large. Each file is decoded twice: first for its bounds only, then subsampled by a power of
 * two. The result is scaled exactly if it is still too big.
 */
package jp.co.milarix.backup.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * サムネイル画像の作成。
 */
public class ThumbnailCreator {

	private ThumbnailCreator() {
	}

	/**
	 * 画像ファイルから JPEG のサムネイルを作る。
	 */
	public static class Images {

		/** 中サムネイルの長辺(px) */
		public static final int MEDIUM_SIZE = 320;
		/** 大サムネイルの長辺(px) */
		public static final int LARGE_SIZE = 1024;

		private Images() {
		}

		public static boolean createMediumThumbnail(File src, File dest) {
			return createThumbnail(src, dest, MEDIUM_SIZE);
		}

		public static boolean createLargeThumbnail(File src, File dest) {
			return createThumbnail(src, dest, LARGE_SIZE);
		}

		/**
		 * 長辺が maxSize 以下になるよう縮小して dest に書き出す。元の画像が小さいときは拡大しない。
		 * @return 書き出せた場合は true、画像として読めないか書き出せない場合は false
		 */
		static boolean createThumbnail(File src, File dest, int maxSize) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// This pass reads only the width and height, without allocating pixel memory.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(src.getAbsolutePath(), bounds);
			// Non-positive bounds mean the file could not be decoded as an image.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return false;
			}
			int longer = Math.max(bounds.outWidth, bounds.outHeight);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The sample size doubles while the next halving would still be at least maxSize. For
			// a long edge of 4000 with maxSize 320, it stops at 8, which decodes to about 500 px.
			while (longer / (options.inSampleSize * 2) >= maxSize) {
				options.inSampleSize *= 2;
			}
			Bitmap sampled = BitmapFactory.decodeFile(src.getAbsolutePath(), options);
			if (sampled == null) {
				return false;
			}
			Bitmap scaled = sampled;
			int sampledLonger = Math.max(sampled.getWidth(), sampled.getHeight());
			// Continuing the example, 500 is greater than 320, so the ratio 0.64 scales the long
			// edge to 320.
			if (sampledLonger > maxSize) {
				float ratio = (float) maxSize / sampledLonger;
				scaled = Bitmap.createScaledBitmap(sampled,
						Math.max(1, Math.round(sampled.getWidth() * ratio)),
						Math.max(1, Math.round(sampled.getHeight() * ratio)), true);
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(dest);
				// The quality is 80, and the result of compress is returned as this method's
				// result.
				return scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} catch (IOException e) {
				return false;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				// The scaled copy is recycled only when it is a separate bitmap, so the same
				// bitmap is not recycled twice.
				if (scaled != sampled) {
					scaled.recycle();
				}
				sampled.recycle();
			}
		}
	}
}
