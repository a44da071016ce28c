package jp.co.milarix.backup.test.util;

import java.io.File;

/**
 * File helpers of the test screens.
 */
public class FileUtil {

	/** Deletes the file at the path, if there is one. */
	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
