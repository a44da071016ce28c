/*
 * Tests that a path is non-null, an existing regular file and readable.
 */
package jp.co.milarix.common;

import java.io.File;

/**
 * ファイルの状態の確認。
 */
public class FileChecks {

	/**
	 * 読める通常のファイルか。
	 */
	public static boolean isReadable(File file) {
		return file != null && file.isFile() && file.canRead();
	}
}
