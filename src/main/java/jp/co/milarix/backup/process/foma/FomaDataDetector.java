/*
 * Finds FOMA backup files under each FomaBackupType base path on the storage root returned by
 * AppUtil, and reports them as a FomaDataFiles for each data kind. Each detect method builds one
 * Filter subclass that accepts readable files by extension. When asked to, the filter also stores
 * each accepted file's path and last-modified time in the t_detected_foma_data table, and sets a
 * flag when a file is unseen or changed. detect copies that flag into the result after listing,
 * and generateDetectionLabel runs all four kinds in turn to build a newline-separated label and an
 * OR of their flags.
 */
package jp.co.milarix.backup.process.foma;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.columns.DetectedFomaDataColumns;
import jp.co.milarix.backup.process.foma.FomaDataFiles.FomaBackupType;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.util.IOUtil;

/**
 * FOMA本体から復旧するためのデータを検出するクラス．
 * 
 */
public class FomaDataDetector extends ContextWrapper {

	/** 内部DBのインスタンス */
	final SQLiteDatabase mDb;
	
	public FomaDataDetector(Context base) {
		super(base);
		
		// The database is opened once here and shared by every filter created from this instance,
		// since Filter.accept queries and writes it.
		mDb = BackupDbOpenHelper.getInstance("internal").getWritableDatabase();
	}
	
// Utility Methods >>
	/**
	 * 指定された種類の全ての電話帳データのファイルを検出する．
	 * @param updateDetectionStatus 検出状態を更新するかどうか
	 * @param types 検出対象の保存場所
	 * @return {@link FomaDataFiles}
	 */
	public FomaDataFiles detectContacts(boolean updateDetectionStatus, FomaBackupType... types) {
		return detect(new ContactsFilter(updateDetectionStatus), types);
	}

	/**
	 * 指定された種類の全てのスケジュールのファイルを検出する．
	 * @param updateDetectionStatus 検出状態を更新するかどうか
	 * @param types 保存場所
	 * @return {@link FomaDataFiles}
	 */
	public FomaDataFiles detectSchedules(boolean updateDetectionStatus, FomaBackupType... types) {
		return detect(new SchedulesFilter(updateDetectionStatus), types);
	}

	/**
	 * 指定された種類のの全てのブックマークのファイルを検出する．
	 * @param updateDetectionStatus 検出状態を更新するかどうか
	 * @param types 保存場所
	 * @return {@link FomaDataFiles}
	 */
	public FomaDataFiles detectBookmarks(boolean updateDetectionStatus, FomaBackupType... types) {
		return detect(new BookmarksFilter(updateDetectionStatus), types);
	}

	/**
	 * 指定された種類のの全てのメールのファイルを検出する．
	 * @param updateDetectionStatus 検出状態を更新するかどうか
	 * @param types 保存場所
	 * @return {@link FomaDataFiles}
	 */
	public FomaDataFiles detectMails(boolean updateDetectionStatus, FomaBackupType... types) {
		return detect(new MailsFilter(updateDetectionStatus), types);
	}

	/**
	 * 指定された種類の全てのファイルを検出する．
	 * @param filter フィルター
	 * @param types SDカードの保存場所
	 * @return {@link FomaDataFiles}
	 */
	protected FomaDataFiles detect(Filter filter, FomaBackupType[] types) {
		// A null or empty type list means every FomaBackupType, so detectContacts(false) with no
		// types scans both LUMPS and INDIVIDUALS.
		if (types == null || types.length == 0) {
			types = FomaBackupType.values();
		}
		
		FomaDataFiles retval = new FomaDataFiles();
		// If this root is null or does not exist, the result has no entries and hasAnyFiles
		// returns false.
		File external = AppUtil.getRootDirectoryOf(1);
		if (external != null && external.exists()) {
			for (FomaBackupType type : types) {
				File base = new File(external, type.getBasePath());
				if (base.exists()) {
					// An entry is put for every existing base directory even if no file passes the
					// filter, which is why hasAnyFiles checks the contents of each set rather than
					// the size of the map.
					retval.mFiles.put(type, new HashSet<File>(IOUtil.listFiles(base, filter, null)));
				}
			}
		}
		
		// This is read only after every listing above has run, because the filter sets the flag as
		// a side effect of accept; it stays false whenever updateDetectionStatus is false.
		retval.mMeetsNewFace = filter.mMeetsNewFace;
		
		return retval;
	}
	
	/**
	 * 検出表示ラベルを生成して返す．
	 * @param types バックアップの種類
	 * @return 生成されたラベル
	 */
	public String generateDetectionLabel(FomaBackupType... types) {
		// A fresh ThreadLocal is passed only as a throwaway holder, so the new-file flag is
		// discarded and no detection status is written.
		return generateDetectionLabel(false, new ThreadLocal<Boolean>(), types);
	}
	
	/**
	 * 検出表示ラベルを生成して返す．
	 * @param updateDetectionStatus 検出状態を更新するかどうか
	 * @param meetsNewFaceOut 新しいファイルが存在するかどうかの保存先
	 * @param types バックアップの種類
	 * @return 生成されたラベル
	 */
	public String generateDetectionLabel(boolean updateDetectionStatus, ThreadLocal<Boolean> meetsNewFaceOut, FomaBackupType... types) {
		ArrayList<String> label = new ArrayList<String>();
		
		// This is set to false first so that the get().booleanValue() calls below never unbox
		// null; the holder serves as an out parameter, not for sharing between threads.
		meetsNewFaceOut.set(false);
		FomaDataFiles detected = null;
		
		detected = detectContacts(updateDetectionStatus, types);
		if (detected.hasAnyFiles()) {
			label.add(getString(R.string.label_foma_contacts));
			// The flag is merged only for kinds that found files; for example, contacts found with
			// a new file and mails found with none still leaves true.
			meetsNewFaceOut.set(meetsNewFaceOut.get().booleanValue() || detected.mMeetsNewFace);
		}
		detected = detectSchedules(updateDetectionStatus, types);
		if (detected.hasAnyFiles()) {
			label.add(getString(R.string.label_foma_schedules));
			meetsNewFaceOut.set(meetsNewFaceOut.get().booleanValue() || detected.mMeetsNewFace);
		}
		detected = detectBookmarks(updateDetectionStatus, types);
		if (detected.hasAnyFiles()) {
			label.add(getString(R.string.label_foma_bookmarks));
			meetsNewFaceOut.set(meetsNewFaceOut.get().booleanValue() || detected.mMeetsNewFace);
		}
		detected = detectMails(updateDetectionStatus, types);
		if (detected.hasAnyFiles()) {
			label.add(getString(R.string.label_foma_mails));
			meetsNewFaceOut.set(meetsNewFaceOut.get().booleanValue() || detected.mMeetsNewFace);
		}
		
		// Labels are joined in the fixed order contacts, schedules, bookmarks, mails; if no kind
		// is found, the result is an empty string.
		StringBuilder description = new StringBuilder();
		for (String item : label) {
			if (description.length() > 0) {
				description.append("\n");
			}
			description.append(item);
		}
		
		return description.toString();
	}
// << Utility Methods
	
// Filters >>
	private abstract class Filter implements FileFilter {

		/** 新しいファイルが出現したかどうか */
		boolean mMeetsNewFace;

		/** 検出状態を更新するかどうか */
		final boolean mUpdateDetectionStatus;
		
		Filter(boolean updateDetectionStatus) {
			mUpdateDetectionStatus = updateDetectionStatus;
		}
		
		@Override
		public final boolean accept(File pathname) {
			// The extension test runs first, and the database is touched only for accepted files
			// and only when status updating is on.
			boolean retval = doAccept(pathname);

			if (mUpdateDetectionStatus && retval) {
				Cursor c = mDb.query(
						"t_detected_foma_data",
						new String[] {
								DetectedFomaDataColumns.FILE_TIMESTAMP.name,
						},
						DetectedFomaDataColumns.FILE_PATH + " = ?", new String[] { pathname.getAbsolutePath() }, null, null, null
				);
				try {
					// A row for this absolute path means the file was seen before; it counts as
					// new only if its last-modified time differs from the stored one, e.g. stored
					// 1000 against current 2000.
					if (c.moveToFirst()) {
						long existingTimestamp = c.getLong(0);
						
						if (existingTimestamp != pathname.lastModified()) {
							mMeetsNewFace = true;
							
							ContentValues cv = new ContentValues();
							
							cv.put(DetectedFomaDataColumns.FILE_TIMESTAMP.name, pathname.lastModified());
							mDb.update(
									"t_detected_foma_data", cv,
									DetectedFomaDataColumns.FILE_PATH + " = ?", new String[] { pathname.getAbsolutePath() }
							);
						}
					} else {
						// With no row yet, the file is new and a row with its path and timestamp
						// is inserted, so the next scan that updates status treats it as known
						// unless it changes.
						mMeetsNewFace = true;
						
						ContentValues cv = new ContentValues();
						
						cv.put(DetectedFomaDataColumns.FILE_PATH.name, pathname.getAbsolutePath());
						cv.put(DetectedFomaDataColumns.FILE_TIMESTAMP.name, pathname.lastModified());
						mDb.beginTransaction();
						try {
							mDb.insertOrThrow("t_detected_foma_data", null, cv);
							mDb.setTransactionSuccessful();
						} finally {
							mDb.endTransaction();
						}
					}
				} finally {
					// The cursor is closed in finally so it is released even if the update or
					// insert throws.
					c.close();
				}
			}
			
			return retval;
		}
		
		/** @see FileFilter#accept(File) */
		protected abstract boolean doAccept(File pathname);

	}
	
	/**
	 * 電話帳ファイル（拡張子{@code 'vcf'}）のみを読み込むフィルタ．
	 */
	private class ContactsFilter extends Filter {

		ContactsFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}
		
		@Override
		public boolean doAccept(File pathname) {
			// The test runs on the lowercased name, so "A.VCF" passes; unreadable files are
			// rejected before any database work.
			return pathname.canRead() && pathname.getName().toLowerCase().endsWith(".vcf");
		}
	}
	
	/**
	 * スケジュールファイル（拡張子{@code 'vcs'}）のみを読み込むフィルタ．
	 */
	private class SchedulesFilter extends Filter {

		SchedulesFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}
		
		@Override
		public boolean doAccept(File pathname) {
			return pathname.canRead() && pathname.getName().toLowerCase().endsWith(".vcs");
		}
	}

	/**
	 * ブックマークファイル（拡張子{@code 'vbm'}）のみを読み込むフィルタ．
	 */
	private class BookmarksFilter extends Filter {

		BookmarksFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}
		
		@Override
		public boolean doAccept(File pathname) {
			return pathname.canRead() && pathname.getName().toLowerCase().endsWith(".vbm");
		}
	}

	/**
	 * メールファイル（拡張子{@code 'vmg'}）のみを読み込むフィルタ．
	 */
	private class MailsFilter extends Filter {
		
		MailsFilter(boolean updateDetectionStatus) {
			super(updateDetectionStatus);
		}
		
		@Override
		public boolean doAccept(File pathname) {
			// This follows the same rule as the other filters with ".vmg"; only the name and
			// readability are checked, not whether the path is a regular file.
			return pathname.canRead() && pathname.getName().toLowerCase().endsWith(".vmg");
		}
	}
// << Filters
	
}
