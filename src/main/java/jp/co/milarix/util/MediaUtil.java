/*
 * Asks for a file to be rescanned into the media store through FileStateUtil, with an optional
 * listener to notify.
 */
package jp.co.milarix.util;

import android.content.Context;

import java.io.File;

import jp.co.milarix.common.FileStateUtil;

/**
 * ファイルをメディアストアに登録する (メディアスキャン)。
 */
public class MediaUtil {

	public interface OnScanCompletedListener {
		void onScanCompleted();
	}

	/**
	 * @param wait true ならスキャンの完了まで待つ (メインスレッドでは待たない)
	 */
	public static void scanMedia(Context context, File file, boolean wait) {
		FileStateUtil.notifyFileChanged(context, file, wait);
	}

	public static void scanMedia(Context context, File file, boolean wait, final OnScanCompletedListener listener) {
		// The listener is wrapped in a Runnable and dereferenced when that Runnable runs, so it
		// must be non-null.
		FileStateUtil.notifyFileChanged(context, file, wait, new Runnable() {
			@Override
			public void run() {
				listener.onScanCompleted();
			}
		});
	}
}
