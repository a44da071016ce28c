/*
 * Finds contact (.vcf), schedule (.vcs) and bookmark (.url or .vbm) files on external storage,
 * looking in two folders per kind under a PRIVATE directory. When asked, it also records each
 * accepted file's path and modification time in t_detected_foma_data. Each public detect method
 * runs detect twice with a new filter of its kind, once per folder, and concatenates the results
 * with the MEIGROUP hits first. detect resolves the storage root and lists files through
 * IOUtil.listFiles; the filter's accept applies the name test and then inserts or updates the
 * tracking row. All filters share the one writable database handle obtained when the detector is
 * created.
 */
package jp.co.milarix.backup.process.foma;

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
import jp.co.milarix.backup.columns.DetectedFomaDataColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.common.StorageUtils;
import jp.co.milarix.util.IOUtil;

public class SoftbankDataDetector extends ContextWrapper {
	/**
	 * Base path.
	 */
	private static final String PATH_BASE = "/PRIVATE";

	/*
	 * MEIGROUP.
	 */
	
	/**
	 * Contacts.
	 */
	private static final String PATH_MEIGROUP_ADDRESS = "/MEIGROUP/PMC/BACKUP/SD_PIM/ADDRESS";

	/**
	 * Schedules.
	 */
	private static final String PATH_MEIGROUP_CALENDAR = "/MEIGROUP/PMC/BACKUP/SD_PIM/CALENDAR";

	/**
	 * Bookmarks.
	 */
	private static final String PATH_MEIGROUP_BOOKMARK = "/MEIGROUP/PMC/BACKUP/SD_PIM/BOOKMARK";
	
	/*
	 * MYFOLDER.
	 */
	/**
	 * Contacts.
	 */
	private static final String PATH_MYFOLDER_ADDRESS = "/MYFOLDER/Utility/Contacts/Contacts.BCK";

	/**
	 * Schedules.
	 */
	private static final String PATH_MYFOLDER_CALENDAR = "/MYFOLDER/Utility/Calendar/Calendar.BCK";

	/**
	 * Bookmarks.
	 */
	private static final String PATH_MYFOLDER_BOOKMARK = "/MYFOLDER/My Items/Bookmarks/Bookmarks.BCK";
	
	/**
	 * Global reference.
	 */
	private final SoftbankDataDetector self = this;
	/**
	 * Obtained once per detector and shared by every filter it builds, across all three detect
	 * methods.
	 */
	private final SQLiteDatabase mDb = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
	
	public SoftbankDataDetector(Context base) {
		super(base);
	}

	/**
	 * contact detect.
	 */
	public File[] detectContacts(boolean updateDetectionStatus) {
		// Each folder pass gets its own filter and therefore its own new-or-changed flag. The
		// results are simply appended, MEIGROUP first, then MYFOLDER.
		File[] last = detect(new ContactsFilter(updateDetectionStatus), PATH_MEIGROUP_ADDRESS);
		File[] detects = detect(new ContactsFilter(updateDetectionStatus), PATH_MYFOLDER_ADDRESS);
		List<File> concat = new ArrayList<File>();
		Collections.addAll(concat, last);
		Collections.addAll(concat, detects);
		return concat.toArray(new File[concat.size()]);
	}

	/**
	 * calendar detect.
	 */
	public File[] detectSchedules(boolean updateDetectionStatus) {
		// Same two-pass pattern as detectContacts, using the .vcs filter.
		File[] last = detect(new SchedulesFilter(updateDetectionStatus), PATH_MEIGROUP_CALENDAR);
		File[] detects = detect(new SchedulesFilter(updateDetectionStatus), PATH_MYFOLDER_CALENDAR);
		List<File> concat = new ArrayList<File>();
		Collections.addAll(concat, last);
		Collections.addAll(concat, detects);
		return concat.toArray(new File[concat.size()]);
	}

	/**
	 * bookmark detect.
	 */
	public File[] detectBookmarks(boolean updateDetectionStatus) {
		// Same two-pass pattern, using the filter that accepts .url or .vbm names.
		File[] last = detect(new BookmarksFilter(updateDetectionStatus), PATH_MEIGROUP_BOOKMARK);
		File[] detects = detect(new BookmarksFilter(updateDetectionStatus), PATH_MYFOLDER_BOOKMARK);
		List<File> concat = new ArrayList<File>();
		Collections.addAll(concat, last);
		Collections.addAll(concat, detects);
		return concat.toArray(new File[concat.size()]);
	}

	/**
	 * detect.
	 * (contact, calendar, bookmark)
	 */
	protected File[] detect(Filter filter, String relativePath) {
		File root = getDetectRoot();
		
		// Returning an empty array for a null root keeps the callers' Collections.addAll calls
		// from receiving null.
		if (root != null) {
			// The leading slashes here and in the relative paths do not make them absolute:
			// File(parent, child) resolves the child under the parent, giving
			// root/PRIVATE/MEIGROUP/...
			File base = new File(root, PATH_BASE);
			
			List<File> detect = 
					IOUtil.listFiles(new File(base, relativePath),
							filter,
							null);
			return detect.toArray(new File[detect.size()]);
		}
		return new File[0];
	}

	/**
	 * On API 19 and later, primary external storage is used when
	 * StorageUtils.isStorageRemovable() is true. Otherwise the second getExternalFilesDirs entry
	 * is used, with a fallback to primary. Example: /storage/sdcard1/Android/data/pkg/files climbs
	 * four levels to /storage/sdcard1.
	 */
	private File getDetectRoot() {
		if (Build.VERSION.SDK_INT >= 19) {
			if (StorageUtils.isStorageRemovable()) {
				return Environment.getExternalStorageDirectory();
			} else {
				File[] dirs = getExternalFilesDirs(null);
				// A second, non-null entry is required; with only primary storage the array has
				// one element, and primary storage is used.
				if (dirs != null && dirs.length >= 2 && dirs[1] != null) {
				    // Climb from the app-specific files dir up to the secondary volume's root.
				    return dirs[1].getParentFile().getParentFile().getParentFile().getParentFile();
				} else {
				    return Environment.getExternalStorageDirectory();
				}
			}
		} else {
			// Below API 19 the root comes from AppUtil.getRootDirectoryOf with argument 1.
			return AppUtil.getRootDirectoryOf(1);
		}
	}

	/**
	 * Filter-backed contact-file-filter.
	 */
	private class ContactsFilter extends Filter {
		
		ContactsFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}

		@Override
		public boolean doAccept(File pathname) {
			// Lowercasing with Locale.US makes the match case-insensitive whatever the device
			// locale. Names beginning with "._" are rejected even when the extension matches, for
			// example "._a.vcf".
			return pathname.canRead() 
					&& pathname.getName().toLowerCase(Locale.US).endsWith(".vcf") 
					&& !pathname.getName().toLowerCase(Locale.US).startsWith("._");
		}
	}
	
	/**
	 * Filter-backed calendar-file-filter.
	 */
	private class SchedulesFilter extends Filter {
		
		SchedulesFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}

		@Override
		public boolean doAccept(File pathname) {
			// Same rules as the contact filter, applied to the .vcs extension.
			return pathname.canRead() 
					&& pathname.getName().toLowerCase(Locale.US).endsWith(".vcs") 
					&& !pathname.getName().toLowerCase(Locale.US).startsWith("._");
		}
	}


	/**
	 * Filter-backed bookmark-file-filter.
	 */
	private class BookmarksFilter extends Filter {
		
		BookmarksFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}

		@Override
		public boolean doAccept(File pathname) {
			// Either extension is accepted; the parentheses make the "._" exclusion apply to both.
			return pathname.canRead() 
					&& (pathname.getName().toLowerCase(Locale.US).endsWith(".url")
						|| pathname.getName().toLowerCase(Locale.US).endsWith(".vbm")) 
					&& !pathname.getName().toLowerCase(Locale.US).startsWith("._");
		}
	}
	
	/**
	 * Subclasses supply only the name test; the final accept adds the tracking-table bookkeeping,
	 * so no subclass can skip it or change its order.
	 */
	private abstract class Filter implements FileFilter {
		final boolean mUpdateDetectionStatus;
		/**
		 * Becomes true once any accepted file is new or has a changed timestamp; nothing in this
		 * class resets it.
		 */
		boolean mMeetsNewFace;

		Filter(boolean updateDetectionStatus) {
			mUpdateDetectionStatus = updateDetectionStatus;
		}
		
		protected abstract boolean doAccept(File pathname);

		@Override
		public final boolean accept(File pathname) {
			boolean accept = doAccept(pathname);
			// Database work runs only for accepted files and only when updating was requested.
			// With updateDetectionStatus false, accept is a pure check.
			if (mUpdateDetectionStatus && accept) {
				Cursor cursor = mDb.query("t_detected_foma_data", 
						new String[]{DetectedFomaDataColumns.FILE_TIMESTAMP.name},
						DetectedFomaDataColumns.FILE_PATH +" = ?", 
						new String[]{pathname.getAbsolutePath()},
						null, null, null);
				try {
					// A row already exists for this absolute path, so only its stored timestamp is
					// compared.
					if (cursor.moveToFirst()) {
						// Example: if the stored time is 1000 and the file now reports 2000, the
						// flag is set and the row's timestamp becomes 2000. Equal times change
						// nothing.
						if (cursor.getLong(0) != pathname.lastModified()) {
							mMeetsNewFace = true;
							// Modified.
							ContentValues values = new ContentValues();
							values.put(
									DetectedFomaDataColumns.FILE_TIMESTAMP.name, 
									pathname.lastModified());
							mDb.update("t_detected_foma_data", 
									values, 
									DetectedFomaDataColumns.FILE_PATH +" = ?", 
									new String[]{pathname.getAbsolutePath()});
						}
					} else {
						// First sighting of this path: a row with the path and its current
						// modification time is inserted.
						mMeetsNewFace = true;
						// New-Face.
						ContentValues values = new ContentValues();
						values.put(DetectedFomaDataColumns.FILE_PATH.name, pathname.getAbsolutePath());
						values.put(DetectedFomaDataColumns.FILE_TIMESTAMP.name, pathname.lastModified());
						
						// If insertOrThrow throws, setTransactionSuccessful is skipped and
						// endTransaction rolls back; the SQLException still propagates out of
						// accept.
						mDb.beginTransaction();
						try {
							mDb.insertOrThrow("t_detected_foma_data", 
									null, values);
							mDb.setTransactionSuccessful();
						} finally {
							mDb.endTransaction();
						}
					}
				} finally {
					// Closed in finally, even when the update or the insert throws.
					cursor.close();
				}
			}
			return accept;
		}
		
	}
	
}
