/*
 * Locates the backup data directories (AppUtil.BKDATA_PATH) across storage volumes. Candidate
 * volume roots come from primary storage, the SD card, and the volume holding each app-specific
 * external files directory. Only roots that contain the data directory are kept, with duplicates
 * dropped by canonical path and first-seen order kept. The singleton holds no state.
 */
package jp.co.milarix.backup.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 端末のすべてのストレージから、バックアップファイルの置き場所（jsbackup/data）を探す。
 */
public class BackupFileFinder {

	private static final BackupFileFinder instance = new BackupFileFinder();

	public static BackupFileFinder getInstance() {
		return instance;
	}

	private BackupFileFinder() {
	}

	/**
	 * 内部ストレージ、SDカード、アプリ専用の外部ディレクトリを持つ各ボリュームのうち、
	 * jsbackup/data ディレクトリが存在するものを返す。同じディレクトリは一度だけ返す。
	 * 返すのはディレクトリで、中の .zip は呼び出し側（LocalBackupFileScanner.scanZipFiles など）が読む。
	 * @param context コンテキスト
	 * @return バックアップファイルのディレクトリ。見つからなければ空の配列
	 */
	public File[] findBackupFiles(Context context) {
		final List<File> roots = new ArrayList<File>();
		roots.add(SdCardStorage.getPrimaryStorageDir());
		roots.add(SdCardStorage.getSdCardDir());
		for (File dir : StorageUtil.getExternalFilesDirs(context)) {
			if (dir != null) {
				// <volume>/Android/data/<package>/files からボリュームのルートへ
				roots.add(dir.getParentFile().getParentFile().getParentFile().getParentFile());
			}
		}

		final Set<String> found = new LinkedHashSet<String>();
		final List<File> dataDirs = new ArrayList<File>();
		for (File root : roots) {
			if (root == null) {
				continue;
			}
			final File dataDir = new File(root, AppUtil.BKDATA_PATH);
			if (!dataDir.isDirectory()) {
				continue;
			}
			String key;
			try {
				// Canonical paths make one directory count once when it is reached through
				// different paths, such as primary storage and a files-dir root. If resolving
				// fails, the absolute path is used instead.
				key = dataDir.getCanonicalPath();
			} catch (IOException e) {
				key = dataDir.getAbsolutePath();
			}
			if (found.add(key)) {
				dataDirs.add(dataDir);
			}
		}
		return dataDirs.toArray(new File[dataDirs.size()]);
	}
}
