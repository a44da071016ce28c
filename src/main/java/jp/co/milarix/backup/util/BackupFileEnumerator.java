/*
 * Finds the storage path recorded at backup time by scanning local backup archives.
 * BackupFileFinder supplies the backup directories, and the .zip files in them are collected and
 * sorted newest first. Each archive is opened with the app's archive password and its metadata is
 * read by CsvBackupUtils, stopping at the first one that records a non-empty path for storage type
 * 1. Any archive that fails to open or read is logged and skipped.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.LocalBackupFileScanner;
import net.lingala.zip4j.exception.ZipException;

/**
 * 端末上のバックアップファイルを新しい順に読み、そのメタデータからバックアップ時の情報を取り出す。
 */
public class BackupFileEnumerator {

	private static final String TAG = "BackupFileEnumerator";

	public static BackupFileEnumerator create() {
		return new BackupFileEnumerator();
	}

	/**
	 * バックアップ時のストレージのパスを、端末上のいちばん新しいバックアップファイルのメタデータ
	 * （externalStoragePaths）から取得する。"external" は外部ストレージ（ストレージタイプ 1）を表す。
	 * 読めないファイル、メタデータやそのストレージのパスを持たないファイルは飛ばす。
	 * @param context コンテキスト
	 * @param volumeName ボリューム名（"external"）
	 * @return バックアップ時のパス。見つからなければ null
	 */
	public String getSdCardPathFromBackupFile(Context context, String volumeName) {
		// Only the "external" volume is supported. Any other name, null included, throws
		// IllegalArgumentException instead of returning null.
		if (!"external".equals(volumeName)) {
			throw new IllegalArgumentException(volumeName);
		}
		final Integer storageType = Integer.valueOf(1);

		final List<File> zipFiles = new ArrayList<File>();
		for (File dir : BackupFileFinder.getInstance().findBackupFiles(context)) {
			final File[] children = dir.listFiles();
			// listFiles returns null when the directory can't be read, so such a directory is
			// skipped.
			if (children == null) {
				continue;
			}
			for (File child : children) {
				if (child.isFile() && child.getName().endsWith(".zip")) {
					zipFiles.add(child);
				}
			}
		}

		// Because the list is newest first, the first archive with a path wins. Older backups are
		// only read when newer ones lack the path.
		for (File zipFile : LocalBackupFileScanner.sortByModifiedDesc(zipFiles.toArray(new File[zipFiles.size()]))) {
			try {
				final LocalZipSource source = LocalZipSource.openZipWithPassword(
						context, zipFile, BackupApplication.archivePassword);
				final BackupMetadata metadata = CsvBackupUtils.readMetadata(source);
				if (metadata == null || metadata.getExternalStoragePaths() == null) {
					continue;
				}
				final Map<Integer, String> paths = metadata.getExternalStoragePaths();
				final String path = paths.get(storageType);
				if (path != null && path.length() != 0) {
					return path;
				}
			} catch (IOException e) {
				Log.w(TAG, "cannot read " + zipFile, e);
			} catch (ZipException e) {
				Log.w(TAG, "cannot read " + zipFile, e);
			}
		}
		return null;
	}
}
