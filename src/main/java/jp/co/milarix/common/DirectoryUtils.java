/*
 * Empties a directory tree depth first, deleting each child only after its own contents, since a
 * non-empty directory cannot be deleted.
 */
package jp.co.milarix.common;

import java.io.File;

/**
 * ディレクトリの操作。
 */
public class DirectoryUtils {

	/**
	 * ディレクトリの中身を (下の階層も) 消す。ディレクトリ自体は残す。
	 */
	public static void clear(File dir) {
		// A null directory or a path that cannot be listed does nothing.
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				clear(child);
			}
			child.delete();
		}
	}
}
