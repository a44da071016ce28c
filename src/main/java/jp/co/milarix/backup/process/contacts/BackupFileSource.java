/*
 * Lists readable .vcf files under <storage root>/PRIVATE/AU/BU/B_AD. When change detection is
 * requested, it records each file's path and modification time in the t_detected_foma_data table,
 * which AppDataSource and MailFileCollector also use. getFiles builds a VcfFilter, and listFiles
 * resolves the directory from getStorageRoot and passes the filter to IoUtils.listFiles. The
 * filter's accept does the timestamp bookkeeping while deciding by file name alone.
 */
package jp.co.milarix.backup.process.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.schema.FileTimestamps;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.StorageUtils;

public class BackupFileSource extends ContextWrapper {
	private final BackupFileSource self = this;

	private final SQLiteDatabase database = BackupDbOpenHelper
			.getDatabase(false).getWritableDatabase();

	private class VcfFilter extends BaseFileFilter {

		VcfFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		@Override
		public boolean matches(File pathname) {
			// Lowercased with Locale.US, so "CARD.VCF" passes and "._card.vcf" does not.
			return pathname.canRead()
					&& pathname.getName().toLowerCase(Locale.US)
							.endsWith(".vcf")
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._");
		}
	}

	/**
	 * Same bookkeeping as in AppDataSource: a new path, or one with a different timestamp, sets
	 * changed and is written to the table, and the return value is the name test only. getFiles
	 * returns just the file list, so the lasting effect of detection here is the table write,
	 * which later scans of the same absolute path in any of the three collectors will see.
	 */
	private abstract class BaseFileFilter implements
			FileFilter {
		final boolean checkTimestamp;
		boolean changed;

		BaseFileFilter(boolean checkTimestamp) {
			this.checkTimestamp = checkTimestamp;
		}

		@Override
		public final boolean accept(File pathname) {
			boolean result = matches(pathname);

			if (checkTimestamp && result) {
				// ファイルのタイムスタンプをチェック
				Cursor cursor = database.query("t_detected_foma_data",
						new String[] { FileTimestamps.FILE_TIMESTAMP.name },
						FileTimestamps.FILE_PATH + " = ?",
						new String[] { pathname.getAbsolutePath() }, null,
						null, null);
				try {
					if (cursor.moveToFirst()) {
						if (cursor.getLong(0) != pathname.lastModified()) {
							// 変更あり。DBをアップデート。
							changed = true;

							ContentValues values = new ContentValues();
							values.put(FileTimestamps.FILE_TIMESTAMP.name,
									pathname.lastModified());
							database.update("t_detected_foma_data", values,
									FileTimestamps.FILE_PATH + " = ?",
									new String[] { pathname.getAbsolutePath() });
						}
					} else {
						// 新規ファイル。
						changed = true;

						ContentValues values = new ContentValues();
						values.put(FileTimestamps.FILE_PATH.name,
								pathname.getAbsolutePath());
						values.put(FileTimestamps.FILE_TIMESTAMP.name,
								pathname.lastModified());
						database.beginTransaction();
						try {
							database.insertOrThrow("t_detected_foma_data", null,
									values);
							database.setTransactionSuccessful();
						} finally {
							database.endTransaction();
						}
					}
				} finally {
					cursor.close();
				}
			}

			return result;
		}

		protected abstract boolean matches(File pathname);
	}

	public BackupFileSource(Context base) {
		super(base);
	}

	public File[] getFiles(boolean changeDetect) {
		return listFiles(new VcfFilter(changeDetect), "B_AD");
	}

	/**
	 * Returns an empty array when no storage root is found. Otherwise child is resolved under
	 * PRIVATE/AU/BU/, so "B_AD" gives <root>/PRIVATE/AU/BU/B_AD, and the list from
	 * IoUtils.listFiles is copied into an array.
	 */
	protected File[] listFiles(BaseFileFilter filter, String child) {
		File storageDir = getStorageRoot();
		if (storageDir != null) {
			File rootDir = new File(storageDir, "PRIVATE/AU/BU/");
			List<File> result = IoUtils.listFiles(
					new File(rootDir, child), filter, null);
			return result.toArray(new File[result.size()]);
		} else {
			return new File[0];
		}
	}

	/**
	 * Same resolution as AppDataSource.getStorageRoot: on API 19 and later with non-removable
	 * primary storage, the secondary volume root is reached by going four parents up from its app
	 * files directory.
	 */
	private File getStorageRoot() {
		final File storageDir;

		if (Build.VERSION.SDK_INT >= 19) {
			if (StorageUtils.isStorageRemovable()) {
				storageDir = Environment.getExternalStorageDirectory();
			} else {
				File[] paths = self.getExternalFilesDirs(null);
				if (paths != null && paths.length >= 2 && paths[1] != null) {
					File sdCardMount = paths[1].getParentFile()
							.getParentFile().getParentFile()
							.getParentFile();
					storageDir = sdCardMount;
				} else {
					storageDir = Environment.getExternalStorageDirectory();
				}
			}
		} else {
			storageDir = BackupUtils.getStorageDir(1);
		}

		return storageDir;
	}
}
