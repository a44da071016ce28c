/*
 * Scans external storage for backup files of four kinds (.vcf, .vcs, .vbm and .vmg, returned by
 * getContacts, getSchedules, getBookmarks and getMails) under the DataSource.Folder paths, and can
 * tell whether any of them are new or modified. Each getter builds a fresh filter and runs
 * collect, which finds the storage root with getStorageRoot and lists each existing folder through
 * that filter. With change detection on, the filter's accept stores each matching file's path and
 * lastModified in the t_detected_foma_data table, which BackupFileSource and MailFileCollector
 * also write. getChangedLabels runs all four scans and turns the non-empty ones into display
 * labels.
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
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.FileTimestamps;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.helper.DocomoBackupVCFCheckHelper;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.StorageUtils;

public class AppDataSource extends ContextWrapper {
	/**
	 * Accepts readable files whose name ends in .vmg in any letter case. The name is lowercased
	 * with Locale.US so the device's default locale cannot change the comparison. Names starting
	 * with "._" are rejected, so "MAIL.VMG" passes and "._mail.vmg" does not.
	 */
	private class VmgFilter extends BaseFilter {

		VmgFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		@Override
		public boolean matches(File pathname) {
			return pathname.canRead()
					&& pathname.getName().toLowerCase(Locale.US)
							.endsWith(".vmg")
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._");
		}
	}

	/**
	 * Bookmarkファイルの返却用クラス。
	 * 
	 */
	private class VbmFilter extends BaseFilter {

		VbmFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		/**
		 * Same test as VmgFilter.matches, with the .vbm suffix.
		 */
		@Override
		public boolean matches(File pathname) {
			return pathname.canRead()
					&& pathname.getName().toLowerCase(Locale.US)
							.endsWith(".vbm")
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._");
		}
	}

	/**
	 * Calendarファイルの返却用クラス。
	 * 
	 */
	private class VcsFilter extends BaseFilter {

		VcsFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		/**
		 * Same test as VmgFilter.matches, with the .vcs suffix.
		 */
		@Override
		public boolean matches(File pathname) {
			return pathname.canRead()
					&& pathname.getName().toLowerCase(Locale.US)
							.endsWith(".vcs")
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._");
		}
	}

	/**
	 * Contactsファイルの返却用クラス。
	 * 
	 */
	private class VcfFilter extends BaseFilter {

		VcfFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		/**
		 * Same lowercase suffix and "._" rule as VmgFilter, with .vcf.
		 */
		@Override
		public boolean matches(File pathname) {
			// Besides the suffix and "._" checks, files that DocomoBackupVCFCheckHelper reports as
			// made by the docomo backup app are excluded.
			return pathname.canRead()
					&& pathname.getName().toLowerCase(Locale.US)
							.endsWith(".vcf")
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._")
					&& !DocomoBackupVCFCheckHelper.isDocomoBackupFile(pathname);
		}
	}

	/**
	 * Adds optional change tracking to a subclass's name test. changed starts false and is only
	 * ever set to true, so one filter instance reports whether any file it accepted was new or
	 * modified during its own scan; this is why every getter creates a new filter.
	 */
	private abstract class BaseFilter implements
			FileFilter {
		boolean changed;
		final boolean checkTimestamp;

		BaseFilter(boolean checkTimestamp) {
			this.checkTimestamp = checkTimestamp;
		}

		/**
		 * The return value is the result of matches() alone; the timestamp check only records
		 * state and never drops a file. Example: a row stored with timestamp 1000 for a file now
		 * modified at 2000 sets changed and rewrites the row to 2000. The next scan, with a new
		 * filter, finds 2000 == 2000 and leaves changed false.
		 */
		@Override
		public final boolean accept(File pathname) {
			boolean result = matches(pathname);

			// Files that fail matches are never recorded, and with checkTimestamp false the table
			// is neither read nor written.
			if (checkTimestamp && result) {
				// ファイルのタイムスタンプをチェック
				Cursor cursor = database.query("t_detected_foma_data",
						new String[] { FileTimestamps.FILE_TIMESTAMP.name },
						FileTimestamps.FILE_PATH + " = ?",
						new String[] { pathname.getAbsolutePath() }, null,
						null, null);
				try {
					// The absolute path is the lookup key; only the first returned row's timestamp
					// is compared.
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
						// Only the insert for a path seen for the first time runs in a
						// transaction; insertOrThrow throws an SQLException if the row cannot be
						// added, and that exception leaves accept.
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
					// Closing in finally releases the cursor even when the update or insert
					// throws.
					cursor.close();
				}
			}

			return result;
		}

		protected abstract boolean matches(File pathname);
	}

	/**
	 * Opened once per instance at construction and shared by every filter this object creates,
	 * because the filters are inner classes.
	 */
	private final SQLiteDatabase database = BackupDbOpenHelper
			.getDatabase(false).getWritableDatabase();

	public AppDataSource(Context base) {
		super(base);
	}

	public DataSource getContacts(boolean changeDetect, DataSource.Folder... requestedFolders) {
		return collect(new VcfFilter(changeDetect), requestedFolders);
	}

	public DataSource getSchedules(boolean changeDetect, DataSource.Folder... requestedFolders) {
		return collect(new VcsFilter(changeDetect), requestedFolders);
	}

	public DataSource getBookmarks(boolean changeDetect, DataSource.Folder... requestedFolders) {
		return collect(new VbmFilter(changeDetect), requestedFolders);
	}

	public DataSource getMails(boolean changeDetect, DataSource.Folder... requestedFolders) {
		return collect(new VmgFilter(changeDetect), requestedFolders);
	}
	
	/**
	 * A null or empty folder list means every Folder. If the storage root is null or missing, the
	 * result has no folders and changed stays false. Each existing folder is listed through the
	 * filter with IoUtils.listFiles and stored as a set, so a missing folder is absent from
	 * filesByFolder rather than mapped to an empty set.
	 */
	protected DataSource collect(BaseFilter filter, DataSource.Folder[] requestedFolders) {
		if (requestedFolders == null || requestedFolders.length == 0) {
			requestedFolders = DataSource.Folder.values();
		}
		
		DataSource result = new DataSource();
		
		File storageRoot = getStorageRoot();
		if (storageRoot != null && storageRoot.exists()) {
			for (DataSource.Folder folder : requestedFolders) {
				File folderRoot = new File(storageRoot, folder.getPath());
				if (folderRoot.exists()) { // 常に存在が保証されるわけではない
					HashSet<File> files = new HashSet<File>(IoUtils.listFiles(folderRoot, filter, 5));
					result.filesByFolder.put(folder, files);
				}
			}
		}
		
		// Read only after every folder has been listed, because the filter sets its flag while it
		// accepts files.
		result.changed = filter.changed;
		
		return result;
	}
	
	/**
	 * On API 19 and later with non-removable primary storage, the second entry of
	 * getExternalFilesDirs is a secondary volume's <volume>/Android/data/<package>/files
	 * directory. Going up four parents (files, package, data, Android) reaches the volume root.
	 * Without a second entry the primary external storage directory is used. Below API 19 the root
	 * comes from BackupUtils.getStorageDir(1), and collect checks it for null.
	 */
	private File getStorageRoot() {
		final File storageDir;

		if (Build.VERSION.SDK_INT >= 19) {
			if (StorageUtils.isStorageRemovable()) {
				storageDir = Environment.getExternalStorageDirectory();
			} else {
				File[] paths = this.getExternalFilesDirs(null);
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

	/**
	 * Runs the four scans in a fixed order: contacts, schedules, bookmarks, mails. It returns the
	 * labels of the scans that found any file, joined by newlines, or an empty string when none
	 * did. anyChanged is an output: it is reset to false and then ORed with each non-empty scan's
	 * flag. With changeDetect true the table is updated, so an immediate second call reports no
	 * change.
	 */
	public String getChangedLabels(boolean changeDetect, ThreadLocal<Boolean> anyChanged, DataSource.Folder... requestedFolders) {
		ArrayList<String> labels = new ArrayList<String>();

		anyChanged.set(false);
		
		DataSource source = getContacts(changeDetect, requestedFolders);
		if (source.hasFiles()) {
			labels.add(getString(R.string.label_foma_contacts));
			anyChanged.set(anyChanged.get() || source.changed);
		}

		source = getSchedules(changeDetect, requestedFolders);
		if (source.hasFiles()) {
			labels.add(getString(R.string.label_foma_schedules));
			anyChanged.set(anyChanged.get() || source.changed);
		}

		source = getBookmarks(changeDetect, requestedFolders);
		if (source.hasFiles()) {
			labels.add(getString(R.string.label_foma_bookmarks));
			anyChanged.set(anyChanged.get() || source.changed);
		}

		source = getMails(changeDetect, requestedFolders);
		if (source.hasFiles()) {
			labels.add(getString(R.string.label_foma_mails));
			anyChanged.set(anyChanged.get() || source.changed);
		}
		
		StringBuilder sb = new StringBuilder();
		for (String label : labels) {
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append(label);
		}
		return sb.toString();
	}
}
