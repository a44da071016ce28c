package jp.co.milarix.backup.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages the app saves its backups to, as the v3 screens ask for them: the storage types
 * present (BackupUtils.getStorageDirs) and the data directory on the SD card (type 1).
 */
public final class StorageUtils {

	private StorageUtils() {
	}

	/** The storage types present on the device, in ascending order. */
	public static List<Integer> getStorageTypes() {
		return new ArrayList<Integer>(BackupUtils.getStorageDirs().keySet());
	}

	/** The SD card's directory, or null when there is none. */
	public static File getStorageDirectory() {
		return BackupUtils.getStorageDir(1);
	}

	/** The backups' data directory on the SD card, as a path. */
	public static String getStorageDirectoryPath() {
		return BackupUtils.getJsbackupDataDir(1).getAbsolutePath();
	}

	/** Whether the backups' data directory on the SD card exists, or can be made, and is writable. */
	public static boolean isDirectoryAvailable() {
		if (getStorageDirectory() == null) {
			return false;
		}
		File dir = BackupUtils.getJsbackupDataDir(1);
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}
}
