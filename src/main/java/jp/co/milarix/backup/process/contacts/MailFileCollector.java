/*
 * Collects contact (.vcf), calendar (.vcs) and bookmark (.vbm or .url) files, each kind from two
 * fixed subfolders under <storage root>/PRIVATE, and returns them as arrays. Each getter runs
 * listFiles twice with fresh filters and joins the results, with the first folder's files first.
 * With change detection on, each accepted file's path and modification time are written to the
 * t_detected_foma_data table shared with AppDataSource and BackupFileSource. A change recorded
 * here is therefore not reported again by those classes for the same path.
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
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.schema.FileTimestamps;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.common.IoUtils;
import jp.co.milarix.common.StorageUtils;

/**
 * バックアップファイルを収集するためのクラス。
 * ファイル名のみを集めます。
 *
 */
public class MailFileCollector extends ContextWrapper {
	/**
	 * Bookmarkファイルの返却用クラス。
	 * 
	 */
	private class BookmarkFilter extends BaseFilter {

		BookmarkFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		@Override
		public boolean matches(File pathname) {
			// Unlike the other filters, this one accepts two suffixes. Both checks lowercase with
			// Locale.US, so "LINK.URL" and "a.Vbm" pass while "._a.vbm" does not.
			return pathname.canRead()
					&& (pathname.getName().toLowerCase(Locale.US)
							.endsWith(".url") || pathname.getName()
							.toLowerCase(Locale.US).endsWith(".vbm"))
					&& !pathname.getName().toLowerCase(Locale.US)
							.startsWith("._");
		}
	}

	/**
	 * Calendarファイルの返却用クラス。
	 * 
	 */
	private class CalendarFilter extends BaseFilter {

		CalendarFilter(boolean checkTimestamp) {
			super(checkTimestamp);
		}

		@Override
		public boolean matches(File pathname) {
			// Lowercased with Locale.US, so "CAL.VCS" passes and "._cal.vcs" does not.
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
	private class ContactFilter extends BaseFilter {

		ContactFilter(boolean checkTimestamp) {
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
	 * Same timestamp bookkeeping as AppDataSource's BaseFilter. accept returns the name-test
	 * result. On a match with checkTimestamp set, a missing row is inserted and a differing
	 * timestamp is updated, and either case sets changed.
	 */
	private abstract class BaseFilter implements
			FileFilter {
		final boolean checkTimestamp;
		boolean changed;

		BaseFilter(boolean checkTimestamp) {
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
						// Any difference counts as a change, including a timestamp that moved
						// backwards.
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

	private final MailFileCollector self = this;

	/**
	 * Opened once at construction; the inner filters write through it.
	 */
	private final SQLiteDatabase database = BackupDbOpenHelper
			.getDatabase(false).getWritableDatabase();

	public MailFileCollector(Context base) {
		super(base);
	}

	/**
	 * Two filter instances are used, one per folder, so each keeps its own changed flag. The
	 * returned array holds the first folder's files followed by the second's.
	 */
	public File[] getContactFiles(boolean changeDetect) {
		File[] files = listFiles(new ContactFilter(changeDetect),
				"/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS");
		File[] files2 = listFiles(new ContactFilter(changeDetect),
				"/MYFOLDER/Utility/Contacts/Contacts.BCK");
		List<File> allFiles = new ArrayList<File>();
		Collections.addAll(allFiles, files);
		Collections.addAll(allFiles, files2);
		return allFiles.toArray(new File[allFiles.size()]);
	}

	public File[] getCalendarFiles(boolean changeDetect) {
		File[] files = listFiles(new CalendarFilter(changeDetect),
				"/MEIGROUP/PMC/BACKUP/SD_PIM/CALENDAR");
		File[] files2 = listFiles(new CalendarFilter(changeDetect),
				"/MYFOLDER/Utility/Calendar/Calendar.BCK");
		List<File> allFiles = new ArrayList<File>();
		Collections.addAll(allFiles, files);
		Collections.addAll(allFiles, files2);
		return allFiles.toArray(new File[allFiles.size()]);
	}

	/**
	 * Same two-folder merge as getContactFiles, using BookmarkFilter.
	 */
	public File[] getBookmarkFiles(boolean changeDetect) {
		File[] files = listFiles(new BookmarkFilter(changeDetect),
				"/MEIGROUP/PMC/BACKUP/SD_PIM/BOOKMARK");
		File[] files2 = listFiles(new BookmarkFilter(changeDetect),
				"/MYFOLDER/My Items/Bookmarks/Bookmarks.BCK");
		List<File> allFiles = new ArrayList<File>();
		Collections.addAll(allFiles, files);
		Collections.addAll(allFiles, files2);
		return allFiles.toArray(new File[allFiles.size()]);
	}

	/**
	 * child starts with a slash, but java.io.File(File, String) still resolves it under the
	 * parent. So "/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS" becomes
	 * <root>/PRIVATE/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS. With no storage root the result is an
	 * empty array.
	 */
	protected File[] listFiles(BaseFilter filter, String child) {
		File storageDir = getStorageRoot();
		if (storageDir != null) {
			File rootDir = new File(storageDir, "/PRIVATE");
			List<File> result = IoUtils.listFiles(
					new File(rootDir, child), filter, null);
			return result.toArray(new File[result.size()]);
		} else {
			return new File[0];
		}
	}

	/**
	 * Resolves the same root as the other collectors. On API 19 and later with non-removable
	 * primary storage, the secondary volume's <volume>/Android/data/<package>/files directory is
	 * walked up four parents. Otherwise the primary external storage directory is used, or
	 * BackupUtils.getStorageDir(1) below API 19.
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
