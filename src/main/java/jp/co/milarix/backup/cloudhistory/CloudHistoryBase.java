/*
 * Base for restoring backed-up files. It gives subclasses the storage roots and helpers to resolve
 * local paths, check free space and copy a restored file into place.
 */
package jp.co.milarix.backup.cloudhistory;

import java.io.File;
import java.io.IOException;
import java.util.SortedMap;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.common.FileStateUtil;
import jp.co.milarix.common.IoUtils;

public abstract class CloudHistoryBase {
	/**
	 * リストア済みファイルの置き場
	 */
	protected final SortedMap<Integer, String> revisionPaths = 
			StorageUtil.getStorageRoots();
	
	/**
	 * Restores the entries of one file type.
	 */
	public abstract void restoreEntries(RestoreContext task, int fileType) throws ErrorCodeException;

	/**
	 * ファイルが存在したら削除する
	 * @param file
	 */
	protected static void deleteIfExists(File file) {
		if (file.exists()) file.delete();
	}
	
	/**
	 * Creates missing parent directories first, and marks the file restored only after the copy
	 * returns without an exception.
	 */
	protected static void copyRestoredFile(RestoreContext target, File toFile, File srcFile) throws IOException {
		if (!toFile.getParentFile().exists()) toFile.getParentFile().mkdirs();
		IoUtils.copyFile(srcFile, toFile, 1024);
		FileStateUtil.markRestored(target, toFile, true);
	}
	
	protected static boolean isLowOnSpace(File file, long size) {
		try {
			// If getUsableSpace throws IllegalArgumentException, the method reports enough space
			// instead of failing.
			return file.getUsableSpace() < size;
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}
	
	/**
	 * Maps a backed-up path onto local storage using the task's external storage paths and the
	 * storage roots.
	 */
	protected File resolveLocalFile(RestoreContext task, String target) {
		return BackupUtils.resolveRestorePath(
				task.getMetadata().getExternalStoragePaths(),
				target, 
				revisionPaths);
	}
}
