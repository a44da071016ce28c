package jp.co.milarix.backup.util;

import android.app.PendingIntent;
import android.content.Context;

import java.io.File;
import java.util.Map;

import jp.co.milarix.util.PreferenceUtil;

/**
 * The folders that the document search walks (the storage directories by storage type) and the
 * notification that the PC sync receiver shows; both are the app's own helpers under the names
 * their callers use.
 */
public class DocumentFilters {

	private DocumentFilters() {
	}

	/** The root directory of a storage type (1: the SD card, 6: the fixed external storage ...). */
	public static File getDirectory(int storageType) {
		return AppUtil.getRootDirectoryOf(storageType);
	}

	/** The existing storage directories by storage type. */
	public static Map<Integer, String> getDirectoryMap() {
		return BackupUtils.getStorageDirs();
	}

	/** The folders a full document backup searches: every storage directory. */
	public static Map<Integer, String> getFilters() {
		return BackupUtils.getStorageDirs();
	}

	/** Posts a notification that opens the given intent when tapped. */
	public static void showDialog(Context context, int notificationId, String title, String text,
			boolean autoCancel, PendingIntent intent) {
		PreferenceUtil.showNotification(context, notificationId, title, text, autoCancel, intent);
	}
}
