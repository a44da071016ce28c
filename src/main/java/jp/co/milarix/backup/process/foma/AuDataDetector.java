/*
 * Finds readable .vcf contact files in a fixed folder on external storage and, when asked, records
 * each accepted file's path and modification time in t_detected_foma_data. detectContacts builds a
 * filter; detect resolves the storage root, appends the base and contacts folders, and lists files
 * through IOUtil.listFiles with that filter. The filter's accept applies the name test first and
 * then, only if status updating was requested, inserts a row for an unseen path or updates the
 * timestamp of a changed one. Listing and bookkeeping therefore happen in the same pass.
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
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.columns.DetectedFomaDataColumns;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.common.StorageUtils;
import jp.co.milarix.util.IOUtil;

public class AuDataDetector extends ContextWrapper {
	/**
	 * Base path.
	 */
	private static final String PATH_BASE = "PRIVATE/AU/BU/";
	
	/**
	 * Contacts.
	 */
	private static final String PATH_ADDRESS = "B_AD";
	private final AuDataDetector self = this;
	/**
	 * Obtained when the detector is constructed; every filter uses this one handle for its lookups
	 * and writes.
	 */
	private final SQLiteDatabase mDb = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
	
	public AuDataDetector(Context base) {
		super(base);
	}

	/**
	 * Detects contacts.
	 */
	public File[] detectContacts(boolean updateDetectionStatus) {
		// A new filter is built for each call, so its new-or-changed flag starts false every time.
		Filter filter = new ContactsFilter(updateDetectionStatus);
		return detect(filter, PATH_ADDRESS);
	}

	protected File[] detect(Filter filter, String relativePath) {
		File root = getDetectRoot();
		
		// A null root yields an empty array instead of an error.
		if (root != null) {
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
			// Lowercasing with Locale.US makes the extension match case-insensitive whatever the
			// device locale. Names beginning with "._" are rejected even when the extension
			// matches, for example "._a.vcf".
			return pathname.canRead() 
					&& pathname.getName().toLowerCase(Locale.US).endsWith(".vcf") 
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
			// Database work runs only for files that pass the name test and only when updating was
			// requested. Otherwise accept has no side effects.
			if (mUpdateDetectionStatus && accept) {
				Cursor cursor = mDb.query("t_detected_foma_data", 
						new String[]{DetectedFomaDataColumns.FILE_TIMESTAMP.name},
						DetectedFomaDataColumns.FILE_PATH +" = ?", 
						new String[]{pathname.getAbsolutePath()},
						null, null, null);
				try {
					if (cursor.moveToFirst()) {
						// Example: if the stored time is 1000 and the file now reports 2000, the
						// flag is set and the row becomes 2000. Equal times leave both the row and
						// the flag untouched.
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
						mMeetsNewFace = true;
						// New-Face.
						ContentValues values = new ContentValues();
						values.put(DetectedFomaDataColumns.FILE_PATH.name, pathname.getAbsolutePath());
						values.put(DetectedFomaDataColumns.FILE_TIMESTAMP.name, pathname.lastModified());
						
						// If insertOrThrow throws, setTransactionSuccessful is skipped and
						// endTransaction rolls the insert back; the SQLException still leaves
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
