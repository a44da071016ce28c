/*
 * Asks the platform media scanner to rescan single files and can block until the scan has
 * finished; it also looks up audio IDs and file paths in the MediaStore. Each alias such as
 * markRestored or setCompleted passes its arguments to notifyFileChanged unchanged, and that
 * reaches the four-argument form, which starts the scan and does the optional wait.
 */
package jp.co.milarix.common;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 書き込み・復元・削除したファイルの状態をメディアストアへ反映する。
 */
public class FileStateUtil {

	/** スキャン完了を待つ上限 (ミリ秒) */
	private static final long SCAN_WAIT_MILLIS = 10000L;

	/**
	 * ファイルをメディアスキャナに通知する。
	 *
	 * @param wait true ならスキャンの完了まで待つ (メインスレッドでは待たない)
	 */
	public static void notifyFileChanged(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait, null);
	}

	/**
	 * ファイルをメディアスキャナに通知し、スキャンが終われば onCompleted を呼ぶ。
	 */
	public static void notifyFileChanged(Context context, File file, boolean wait, final Runnable onCompleted) {
		if (file == null) {
			return;
		}
		// The scan callback releases the latch, and the calling thread waits on it only when wait
		// is true and it is not the main thread.
		final CountDownLatch latch = new CountDownLatch(1);
		MediaScannerConnection.scanFile(context.getApplicationContext() != null ? context.getApplicationContext() : context,
				new String[] { file.getAbsolutePath() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						// The latch is released before onCompleted runs, so a waiting thread may
						// resume while onCompleted is still running.
						latch.countDown();
						if (onCompleted != null) {
							onCompleted.run();
						}
					}
				});
		// Blocking the main looper would freeze the UI, so on the main thread the call returns at
		// once even when wait is true.
		if (wait && Looper.myLooper() != Looper.getMainLooper()) {
			try {
				// After SCAN_WAIT_MILLIS, 10000 ms, the method returns whether or not the scan has
				// finished.
				latch.await(SCAN_WAIT_MILLIS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so code further up this thread can still see the
				// interruption.
				Thread.currentThread().interrupt();
			}
		}
	}

	public static void notifyChanged(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	public static void updateFileState(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	public static void markFile(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	public static void restoreFileState(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	public static void markRestored(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	public static void setCompleted(Context context, File file, boolean wait) {
		notifyFileChanged(context, file, wait);
	}

	/**
	 * ボリューム上の音楽 ID からファイルパスを引く。無ければ null。
	 */
	public static String findMediaPath(Context context, String volumeName, long audioId) {
		// Matches one row by _ID on the given volume and returns its DATA column, the file path.
		// The result is null when the provider gives no cursor or no row.
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.getContentUri(volumeName),
				new String[] { MediaStore.MediaColumns.DATA }, MediaStore.MediaColumns._ID + " = ?",
				new String[] { String.valueOf(audioId) }, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// The cursor is closed on every path, including when reading throws.
			c.close();
		}
	}

	/**
	 * ファイルパスから外部ストレージの音楽 ID を引く。無ければ null。
	 */
	public static Long findMediaId(Context context, String path) {
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + " = ?",
				new String[] { path }, null);
		if (c == null) {
			return null;
		}
		try {
			// If several rows share the path, only the first one's ID is returned.
			return c.moveToFirst() ? c.getLong(0) : null;
		} finally {
			c.close();
		}
	}
}
