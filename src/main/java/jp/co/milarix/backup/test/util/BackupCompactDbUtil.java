/*
 * Builds and prunes a local SQLite catalog of backups. A backup is one row in t_backup, and its
 * child rows in the account, standard-app, user-application, image, audio and video tables each
 * carry that row's id. A caller normally calls insertBackup first, then passes the returned id to
 * the insert methods for each kind of content. The methods that take a SQLiteDatabase leave
 * transactions to the caller, while updateBackup opens its own. deleteOld removes every backup
 * whose schedule flag is 0, together with its child rows.
 */
package jp.co.milarix.backup.test.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.columns.BackupAccountColumns;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserApplicationColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ResourceHelper;

public class BackupCompactDbUtil {

	/**
	 * Gives access to the package manager and content resolver. It is separate from the
	 * BackupContext passed to insertSystemApplication.
	 */
	private Context context;
	/**
	 * Supplies the display names written for standard application data types.
	 */
	private ResourceHelper resourceHelper;
	/**
	 * Shared helper obtained by name; updateBackup gets its writable database from it.
	 */
	private BackupDbOpenHelper dbHelper;


	public BackupCompactDbUtil(Context context) {
		this.context = context;
		this.resourceHelper = new ResourceHelper(context);
		this.dbHelper = BackupDbOpenHelper.getInstance("internal");
	}

	/**
	 * Writes the file name into one backup row and returns 0 on success or 1 on any exception, so
	 * callers must check the code because nothing is thrown.
	 */
	public int updateBackup(long mBackupId, String txtFileName) {
		SQLiteDatabase db = null;
		int ret = 0;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			ContentValues cv = new ContentValues();

			cv.put(BackupColumns.FILE_NAME.name, txtFileName);

			// The update must touch exactly one row. Zero rows, such as for an unknown id, throws,
			// the transaction ends without being marked successful, and the change is rolled back.
			if (db.update("t_backup", cv, BackupColumns._ID.name + " = " + mBackupId, null) != 1) {
				throw new RuntimeException("failure updating backup.");
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = 1;
		} finally {
			// endTransaction commits only if setTransactionSuccessful ran, so every failure path
			// after beginTransaction undoes the update. If getWritableDatabase itself fails, db
			// stays null and no transaction is ended.
			if (db != null) db.endTransaction();
		}
		return ret;
	}

	/**
	 * Delete all non-scheduled backups and their detail rows.
	 * @param db database
	 */
	public void deleteOld(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// Selects only backups whose schedule flag equals 0, the value insertBackup always
			// writes.
			cursor = db.query(
					"t_backup",
					new String[] { BackupColumns._ID.name },
					BackupColumns.SCHEDULE_FLAG.name + "=?",
					new String[] { Integer.toString(0) }, null, null, null);
			// For each selected id, the child tables are cleared before the parent row, so no
			// child row is left pointing at a deleted backup. An empty result deletes nothing.
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor
					.moveToNext()) {
				long backupId = cursor.getLong(0);
				// Accounts
				db.execSQL(
						"DELETE FROM t_backup_account where "
								+ BackupAccountColumns.BACKUP_ID.name + " = ?",
						new Object[] { backupId });
				// System apps data type (contacts, SMS, ...)
				db.execSQL(
						"DELETE FROM t_backup_standard_app_data where "
								+ BackupStandardAppDataColumns.BACKUP_ID.name
								+ " = ?", new Object[] { backupId });
				// User application
				db.execSQL(
						"DELETE FROM t_backup_user_application where "
								+ BackupUserApplicationColumns.BACKUP_ID.name
								+ " = ?", new Object[] { backupId });
				// Images
				db.execSQL(
						"DELETE FROM t_backup_image where "
								+ BackupImageColumns.BACKUP_ID.name + " = ?",
						new Object[] { backupId });
				// Audios
				db.execSQL(
						"DELETE FROM t_backup_audio where "
								+ BackupAudioColumns.BACKUP_ID.name + " = ?",
						new Object[] { backupId });
				// Videos
				db.execSQL(
						"DELETE FROM t_backup_video where "
								+ BackupVideoColumns.BACKUP_ID.name + " = ?",
						new Object[] { backupId });
				// Backup
				db.execSQL(
						"DELETE FROM t_backup where " + BackupColumns._ID.name
								+ " = ?", new Object[] { backupId });
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Inserts the parent backup row and returns its row id for the child inserts. The schedule
	 * flag is always 0 here, so deleteOld will later remove this backup.
	 */
	public long insertBackup(SQLiteDatabase db, int storageType, int backupType, boolean isImportance) {
		int scheduleFlag = 0;

		ContentValues cv = new ContentValues();
		cv.put(BackupColumns.STORAGE_TYPE.name, storageType);
		cv.put(BackupColumns.BAKCKUP_TYPE.name, backupType);
		cv.put(BackupColumns.SCHEDULE_FLAG.name, scheduleFlag);
		// Creation time is stored as epoch milliseconds.
		cv.put(BackupColumns.CREATED_DATETIME.name, System.currentTimeMillis());
		// Stores the default locale's string form, for example "en_US".
		cv.put(BackupColumns.LOCALE.name, Locale.getDefault().toString());
		cv.put(BackupColumns.USE_INDEX_SERVER.name, 2);

		// data insert
		long backupId = db.insert("t_backup", null, cv);
		// SQLiteDatabase.insert returns -1 on failure, so a negative id aborts the caller's work
		// with an exception.
		if (backupId < 0) throw new RuntimeException("基本テーブルの登録に失敗しました。");
		return backupId;
	}

	/**
	 * Writes one standard-app-data row for a data type numbered 1 to 10, each number choosing one
	 * extractor class. Any other number throws before anything is written.
	 */
	public void insertSystemApplication(SQLiteDatabase db, long backupId, int dataType, boolean isFullBackUp, BackupContext context) {
		long count = 0;
		CountableExtractor extractor = null;
		switch (dataType) {
		case 1:
			extractor = ExtractorManager.getExtractor(context, ContactsExtractor.class);
			break;
		case 2:
			extractor = ExtractorManager.getExtractor(context, CallLogsExtractor.class);
			break;
		case 3:
			extractor = ExtractorManager.getExtractor(context, SmsExtractor.class);
			break;
		case 4:
			extractor = ExtractorManager.getExtractor(context, BookmarksExtractor.class);
			break;
		case 5:
			extractor = ExtractorManager.getExtractor(context, SettingsSystemExtractor.class);
			break;
		case 6:
			extractor = ExtractorManager.getExtractor(context, HomeShortcutsExtractor.class);
			break;
		case 7:
			extractor = ExtractorManager.getExtractor(context, AlarmsExtractor.class);
			break;
		case 8:
			extractor = ExtractorManager.getExtractor(context, UserDictionaryExtractor.class);
			break;
		case 9:
			extractor = ExtractorManager.getExtractor(context, CalendarsExtractor.class);
			break;
		case 10:
			extractor = ExtractorManager.getExtractor(context, MusicPlaylistsExtractor.class);
			// The playlist extractor is told to read the "external" volume. This step depends on
			// it being a MediaExtractor subtype, or the cast fails.
			if (extractor != null) {
				((MediaExtractor) extractor).setVolume("external");
			}
			break;
		default:
			throw new RuntimeException("invalid dataType . [" + dataType + "]");
		}

		// When ExtractorManager returns no extractor, the count stays 0. The row is still written,
		// but it is unselected and marked with result flag 1.
		boolean isExistExtractor = false;
		if (extractor != null) {
			count = extractor.count(context);
			isExistExtractor = true;
		}
		// Selection needs both a full backup and an existing extractor. For example, dataType 3
		// with isFullBackUp true and no extractor gives selected 0, count 0 and result flag 1,
		// while the same call with an extractor gives selected 1 and the extractor's count.
		int selected = isFullBackUp ? 1 : 0;
		if (!isExistExtractor) {
			selected = 0;
		}
		ContentValues cv = new ContentValues();
		cv.put(BackupStandardAppDataColumns.BACKUP_ID.name, backupId);
		cv.put(BackupStandardAppDataColumns.DATA_TYPE.name, dataType);
		// 処理対象フラグ
		cv.put(BackupStandardAppDataColumns.SELECTED_FLAG.name, selected);
		cv.put(BackupStandardAppDataColumns.DISPLAY_NAME.name,
				resourceHelper.getSystemAppName(dataType));
		cv.put(BackupStandardAppDataColumns.COUNT.name, count);
		// 処理失敗フラグ
		cv.put(BackupStandardAppDataColumns.RESULT_FLAG.name, isExistExtractor? 0 : 1);
		// data insert
		long rowId = db.insert("t_backup_standard_app_data", null, cv);
		if (rowId < 0) throw new RuntimeException();
	}

	/**
	 * Adds one row per application returned by AppUtil.getInstalledStandardApplications, all with
	 * the same selected flag and each with its APK size.
	 */
	public void insertUserApplication(SQLiteDatabase db, long backupId, boolean isBackupFlag) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> appList = AppUtil
				.getInstalledStandardApplications(pm);
		for (ApplicationInfo app : appList) {
		    if (app.metaData != null) {
		        System.out.println(app.metaData.keySet());
		    }
			long sz = CountSizeHelper.getApkFileSize(app);

			ContentValues cv = new ContentValues();
			cv.put(BackupUserApplicationColumns.BACKUP_ID.name, backupId);
			cv.put(BackupUserApplicationColumns.PACKAGE_NAME.name, app.packageName);
			cv.put(BackupUserApplicationColumns.SELECTED_FLAG.name, isBackupFlag ? 1 : 0);
			// Stores the label resolved through the package manager rather than the package name,
			// which goes in its own column.
			cv.put(BackupUserApplicationColumns.DISPLAY_NAME.name, app.loadLabel(pm).toString());
			cv.put(BackupUserApplicationColumns.FILE_SIZE.name, sz);
			// data insert
			long rowId = db.insert("t_backup_user_application", null, cv);
			if (rowId < 1) throw new RuntimeException();
		}
	}

	/**
	 * Copies every image row at the given URI into t_backup_image, because the query has no
	 * selection. Values are read by position, so indexes 0 to 4 must follow the projection order.
	 */
	public void insertImage(SQLiteDatabase db, long backupId, Uri uri, String volumeName, boolean isBackupFlag) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					uri,
					new String[] { MediaStore.Images.ImageColumns._ID,
							MediaStore.Images.ImageColumns.DISPLAY_NAME,
							MediaStore.Images.ImageColumns.SIZE,
							MediaStore.Images.ImageColumns.TITLE,
							MediaStore.Images.ImageColumns.DATA }, null, null, null);
			// A cursor with no rows inserts nothing. The finally block closes the cursor even when
			// an insert throws midway.
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(BackupImageColumns.BACKUP_ID.name, backupId);
				cv.put(BackupImageColumns.VOLUME_NAME.name, volumeName);
				// The media store _ID is kept as the record id so the source row can be found
				// again.
				cv.put(BackupImageColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupImageColumns.SELECTED_FLAG.name, isBackupFlag ? 1 : 0);
				cv.put(BackupImageColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupImageColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupImageColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupImageColumns.IMAGE_PATH.name, cursor.getString(4));
				// data insert
				long rowId = db.insert("t_backup_image", null, cv);
				if (rowId < 0) throw new RuntimeException();
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Copies every audio row at the URI into t_backup_audio, reading seven projected columns by
	 * position. The display name is filled from the TITLE column at index 1, and the TITLE column
	 * is filled from index 3.
	 */
	public void insertAudio(SQLiteDatabase db, long backupId, Uri uri, String volumeName, boolean isBackupFlag) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					uri,
					new String[] {
							MediaStore.Audio.AudioColumns._ID,
							MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.SIZE,
							MediaStore.Audio.AudioColumns.TITLE,
							MediaStore.Audio.AudioColumns.ALBUM,
							MediaStore.Audio.AudioColumns.ARTIST,
							MediaStore.Audio.AudioColumns.DATA }, null, null,
							null);
			// Each audio row gets the same backup id, volume name and selected flag. Only the
			// media columns differ between rows.
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
				ContentValues cv = new ContentValues();
				cv.put(BackupAudioColumns.BACKUP_ID.name, backupId);
				cv.put(BackupAudioColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupAudioColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupAudioColumns.SELECTED_FLAG.name, isBackupFlag ? 1 : 0);
				cv.put(BackupAudioColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupAudioColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupAudioColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupAudioColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupAudioColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupAudioColumns.AUDIO_PATH.name, cursor.getString(6));
				// data insert
				long rowId = db.insert("t_backup_audio", null, cv);
				if (rowId < 1) throw new RuntimeException();
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Copies every video row at the URI into t_backup_video. Compared with images, it also takes
	 * album, artist and category, so the indexes 0 to 7 here must match this eight-column
	 * projection.
	 */
	public void insertVideo(SQLiteDatabase db, long backupId, Uri uri, String volumeName, boolean isBackupFlag) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					uri,
					new String[] { VideoColumns._ID,
							VideoColumns.DISPLAY_NAME, VideoColumns.SIZE,
							VideoColumns.TITLE, VideoColumns.ALBUM,
							VideoColumns.ARTIST, VideoColumns.CATEGORY,
							VideoColumns.DATA }, null, null, null);
			// As with images and audio, the rows are inserted inside whatever transaction the
			// caller holds on db. An exception leaves the rollback to that caller.
			for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {

				ContentValues cv = new ContentValues();
				cv.put(BackupVideoColumns.BACKUP_ID.name, backupId);
				cv.put(BackupVideoColumns.VOLUME_NAME.name, volumeName);
				cv.put(BackupVideoColumns.RECORD_ID.name, cursor.getInt(0));
				cv.put(BackupVideoColumns.SELECTED_FLAG.name, isBackupFlag ? 1 : 0);
				cv.put(BackupVideoColumns.DISPLAY_NAME.name, cursor.getString(1));
				cv.put(BackupVideoColumns.SIZE.name, cursor.getLong(2));
				cv.put(BackupVideoColumns.TITLE.name, cursor.getString(3));
				cv.put(BackupVideoColumns.ALBUM.name, cursor.getString(4));
				cv.put(BackupVideoColumns.ARTIST.name, cursor.getString(5));
				cv.put(BackupVideoColumns.CATEGORY.name, cursor.getString(6));
				cv.put(BackupVideoColumns.VIDEO_PATH.name, cursor.getString(7));
				// data insert
				long rowId = db.insert("t_backup_video", null, cv);
				if (rowId < 1) throw new RuntimeException();
			}
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
