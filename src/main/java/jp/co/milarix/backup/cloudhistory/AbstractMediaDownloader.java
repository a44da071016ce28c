package jp.co.milarix.backup.cloudhistory;

import java.io.File;
import java.io.IOException;
import java.util.SortedMap;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.MediaUtil;

public abstract class AbstractMediaDownloader {

	private static final String TAG = "AbstractMediaDownloader";

	protected final SortedMap<Integer, String> mPathsByStorageType =
			StorageUtil.getStorageRoots();

	/**
	 * Download processing.
	 * 
	 * @param context
	 * @param backupType
	 * @throws ErrorCodeException
	 */
	public abstract void download(RestoreContext context, int backupType) throws ErrorCodeException;

	/**
	 * The result of delete is ignored, so a file that cannot be removed stays behind silently.
	 */
	protected static void cleanTempFile(File tmpFile) {
		if (tmpFile.exists()) {
			tmpFile.delete();
		}
	}

	/**
	 * File copy.
	 *
	 * @param context
	 * @param file
	 * @param tmpFile
	 * @throws IOException
	 */
	protected static void copy(RestoreContext context, File file, File tmpFile)
			throws IOException {
		// Throws NullPointerException if file has no parent; the mkdirs result is not checked.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		IOUtil.copyFile(tmpFile, file, 1024);
		// Scanning comes after the copy, so the media index sees the finished file.
		MediaUtil.scanMedia(context, file, true);
	}

	/**
	 * Insufficient storage capacity check.
	 *
	 * @param dir
	 * @param capacity
	 * @return true:When storage capacity shortage false:When enough
	 */
	protected static boolean isSizeOver(File dir, long capacity) {
		try {
			// getUsableSpace returns 0 for a missing directory, so any positive capacity then
			// counts as over.
			boolean sizeOver = dir.getUsableSpace() < capacity;
			return sizeOver;
		} catch (IllegalArgumentException e) {
			// An illegal argument is treated as enough space.
			return false;
		}
	}

	/**
	 * Restoring location get.
	 *
	 * @param context
	 * @param filePath
	 * @return
	 */
	protected File getRestoringLocation(OperationContext context, String filePath) {
		// Resolves the path using the storage types recorded in the backup metadata.
		return AppUtil.resolveRestoringLocation(context.getMetadata().getExternalStoragePaths(),
				filePath, mPathsByStorageType);
	}
}
