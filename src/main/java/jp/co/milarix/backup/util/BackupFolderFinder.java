package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the per-package APK backup folders (<apk dir>/<packageName>) in every APK backup folder
 * that BackupApkDirEnumerator gives.
 */
public final class BackupFolderFinder {

	private static final BackupFolderFinder INSTANCE = new BackupFolderFinder();

	private BackupFolderFinder() {
	}

	public static BackupFolderFinder getInstance() {
		return INSTANCE;
	}

	/** Never null; empty when no storage holds an APK backup folder. */
	public List<File> findBackupDirs(Context context) {
		List<File> dirs = new ArrayList<File>();
		for (File apkDir : BackupApkDirEnumerator.create().getBackupApkDirs(context)) {
			File[] nameDirs = apkDir.listFiles();
			if (nameDirs == null) {
				continue;
			}
			for (File nameDir : nameDirs) {
				if (nameDir.isDirectory()) {
					dirs.add(nameDir);
				}
			}
		}
		return dirs;
	}
}
