package jp.co.milarix.backup.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The APK backup folders (<root>/BACKUP_APK_PATH) that exist on the SD card, primary storage, and
 * each external files dir with the root of the storage that holds it.
 */
public class BackupApkDirEnumerator11 extends BackupApkDirEnumerator {

	@Override
	public File[] getBackupApkDirs(Context context) {
		Set<File> roots = new LinkedHashSet<File>();
		addRoot(roots, SdCardStorage.getSdCardDir());
		addRoot(roots, Environment.getExternalStorageDirectory());
		for (File filesDir : StorageUtil.getExternalFilesDirs(context)) {
			if (filesDir == null) {
				continue;
			}
			// .../<storage>/Android/data/<pkg>/files: the storage root and the app's own folder.
			File appDir = filesDir.getParentFile();
			File storageRoot = appDir == null ? null : appDir.getParentFile();
			storageRoot = storageRoot == null ? null : storageRoot.getParentFile();
			storageRoot = storageRoot == null ? null : storageRoot.getParentFile();
			addRoot(roots, storageRoot);
			addRoot(roots, appDir);
		}

		List<File> dirs = new ArrayList<File>();
		for (File root : roots) {
			File dir = new File(root, BackupUtils.BACKUP_APK_PATH);
			if (dir.isDirectory()) {
				dirs.add(dir);
			}
		}
		return dirs.toArray(new File[dirs.size()]);
	}

	private static void addRoot(Set<File> roots, File root) {
		if (root == null) {
			return;
		}
		try {
			roots.add(root.getCanonicalFile());
		} catch (IOException e) {
			roots.add(root.getAbsoluteFile());
		}
	}
}
