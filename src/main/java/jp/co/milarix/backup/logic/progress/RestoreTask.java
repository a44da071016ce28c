/*
 * Runs one restore from a backup's app-data and media archives and records how it went. The
 * constructor builds a restore context from the service's extras. runRestore then calls
 * prepareRestore, which opens both archives, unpacks their tables into the temporary database, and
 * builds progress handlers from the selection tables. It restores cloud or local media first, then
 * standard app data, then per-package user app data. Each handler is made currentItem before it
 * runs, so the RestoreCallbacks can update it. runRestore writes one history row per result, may
 * add an auto-backup schedule, and broadcasts and notifies the outcome. cancel can be called at
 * any point; it takes effect at the next cancel-flag check.
 */
package jp.co.milarix.backup.logic.progress;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.CsRestoreSelectionDialogActivity;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.schema.DocumentEntryTable;
import jp.co.milarix.backup.schema.FileEntryTable;
import jp.co.milarix.backup.schema.ItemEntryTable;
import jp.co.milarix.backup.schema.MediaEntryTable;
import jp.co.milarix.backup.schema.PackageSummaryTable;
import jp.co.milarix.backup.schema.AppDataItems;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudhistory.OtherCloudDownloader;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.ResultDto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetail2Dto;
import jp.co.milarix.backup.dto.UserAppResultDto;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.dao.RestoreMetaFileDao;
import jp.co.milarix.backup.dao.RestorePatternDao;
import jp.co.milarix.backup.dao.StandardAppDataDao;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.LogWriter;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.process.media.columns.AppDataCursorPackager;
import jp.co.milarix.backup.process.media.columns.AppDataFilePackager;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.media.columns.MediaBackup;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.backup.process.restorer.ApplicationListRestorer;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.HomeShortcutsRestorer;
import jp.co.milarix.backup.process.restorer.MediaAudiosRestorer;
import jp.co.milarix.backup.process.restorer.MediaImagesRestorer;
import jp.co.milarix.backup.process.restorer.MmsRestorer;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;
import jp.co.milarix.backup.process.restorer.SettingsSystemRestorer;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.backup.process.restorer.UserAppDataPluginRestorer;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.RestoreProgressActivity;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;
import jp.co.milarix.backup.util.AutoBackupScheduleUtil;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoBackupUtil.UploadSettings;
import jp.co.milarix.backup.util.AutoUploadUtil2.AutoUploadConfig;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.ExternalServiceCache;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.MultiCloudBackupUtil;
import jp.co.milarix.backup.util.CloudServiceUtil;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.RestoreModeSettings;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.Stopwatch;

import net.lingala.zip4j.exception.ZipException;

/**
 * 復元処理を実行するタスク。
 */
public class RestoreTask {
	
	/**
	 * Shared by every restorer and callback. It holds both databases, the open archive sources,
	 * the new backup id, the cancel flag and any fatal error that prepareRestore stores. Its class
	 * depends on the cloud_manager extra.
	 */
	private final RestoreContext context;
    private final RestoreService service;
    /**
     * The progress object of the item being restored. Every RestoreCallbacks method and fillResult
     * reads it, so it must be assigned before a restorer starts. It stays null until the first
     * media or app item, and notifyProgress then reports type -1.
     */
    private BaseProgress currentItem = null;
    /**
     * Filled once in prepareRestore. notifyProgress sums all four lists to get the overall percent
     * and remaining-time estimate, so an item counts toward progress only once it is in one of
     * these lists.
     */
    private final ArrayList<GroupProgress> appItems = new ArrayList<GroupProgress>();
    private final ArrayList<DataProgress> userAppItems = new ArrayList<DataProgress>();
    /**
     * Only one of mediaItems and mediaGroups gets entries. Local restores fill mediaItems and
     * cloud restores fill mediaGroups.
     */
    private final ArrayList<RestorerProgress> mediaItems = new ArrayList<RestorerProgress>();
    private final ArrayList<ListSizeProgress> mediaGroups = new ArrayList<ListSizeProgress>();
    
    /**
     * Running byte totals that the mediaRestored callback adds to. Their ratio serves as the
     * throughput figure for estimating time left on the cloud media groups; while totalBytes is 0
     * no estimate is made.
     */
    private long totalBytes = 0;
    private long processedBytes = 0;
    
    /**
     * Opened at the start of runRestore. If opening fails it stays null, and writeLog then drops
     * entries with a warning.
     */
    private LogWriter logDatabase;
	
	/**
	 * Reads the service extras and builds the restore context. Both databases are opened and the
	 * pattern table is read before the uid check, so a missing uid still touches the databases
	 * first.
	 */
	public RestoreTask(RestoreService service, Bundle b) {
		this.service = service;
		
		final String uid = b.getString("uid");
		final File backupAppDataFile = (File)b.getSerializable("backup_app_data_file");
		final File backupMediaFile = (File)b.getSerializable("backup_media_file");
		final boolean isCloudManager = b.getBoolean("cloud_manager", false);
		final boolean needSettingsAutoBackup = b.getBoolean("extra_need_setting_auto_backup", false);
		final boolean pcMode = b.getBoolean("pc_connection",false);
		final String pcAppPath = b.getString("pc_app_path");
		final String pcMediaPath = b.getString("pc_media_path");
		// The internal database holds the history, selection and pattern tables. The temporary
		// database receives the tables unpacked from the archives.
		final SQLiteDatabase internalDatabase = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
		final SQLiteDatabase temporaryDatabase = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
		List<RestorePatternDto> backupPatternDto = RestorePatternDao.getAll(internalDatabase );
		RestorePatternListDto restorePatternList = new RestorePatternListDto();
		restorePatternList.patterns = backupPatternDto;
		// The older restore menu (CsRestoreMenuActivity) hands its patterns over in the intent.
		if (b.getParcelable(CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN) != null) {
			// The patterns from the intent replace the ones read from the table above; the two are
			// not merged.
			restorePatternList = b.getParcelable(CsRestoreSelectionDialogActivity.EXTRA_SYNC_ACCOUNT_RESTORE_PATTERN);
		}
		// A null or empty uid throws from the constructor. No context is built, so no progress or
		// result is ever broadcast for this run.
		if (uid == null || uid.length() == 0) {
			throw new RuntimeException("uid is null.");
		}
		
		// The cloud_manager flag picks the class and is also passed on as cloudMode.
		// CloudRestoreContext reports destination 2, supplies a device id and answers
		// isCompressIfNeed; the base context throws from isCompressIfNeed.
		if (isCloudManager) {
			this.context = new CloudRestoreContext(service.getApplicationContext(), internalDatabase, temporaryDatabase, uid, backupAppDataFile, backupMediaFile, isCloudManager, pcMode, pcAppPath, pcMediaPath,restorePatternList, needSettingsAutoBackup);
		} else {
			this.context = new RestoreContext(service.getApplicationContext(), internalDatabase, temporaryDatabase, uid, backupAppDataFile, backupMediaFile, isCloudManager, pcMode, pcAppPath, pcMediaPath,restorePatternList, needSettingsAutoBackup);
		}
	}
	
	/**
	 * Passes the current item's completed, failed and total counts as the resType, errorCount and
	 * maxValue arguments of notifyProgress. It throws if currentItem is still null.
	 */
	private void reportProgress() {
		notifyProgress(currentItem.getCompleted(),
				currentItem.getFailed(),
				currentItem.getTotal(),
				currentItem.getLabel());
	}
	
	/**
	 * このタスクを実行します。
	 */
	public void runRestore(Stopwatch stopwatch) {
		
		// Fixed steps: show the start notification, prepare and restore, write history rows,
		// optionally schedule a backup, broadcast the result, then replace the notification. Every
		// failure inside the try blocks becomes a ParcelableException rather than leaving this
		// method.
		final Class<? extends Activity> progressActivity =
				context.pcMode ? PcRestoreProgressActivity.class : RestoreProgressActivity.class; 
		showNotification(1, getText(R.string.message_restore_started), getText(R.string.title_restore_started), progressActivity);
		Log.d("Restore", "復元を開始しました。");
		
		List<ResultDto> resultList = null;
		ParcelableException exception = null;
		
		// Runs outside the try block. A query failure here therefore leaves runRestore without any
		// notifyResult broadcast, while a missing row only becomes an exception inside
		// prepareRestore.
		HistoryDto history = findHistory(context.getInternalDatabase(), context.getUid());
		try {
			
			// If the log file cannot be opened, the exception skips prepareRestore entirely,
			// resultList stays null, and the error path below is taken.
			logDatabase = LogManager.open(BackupUtils.getTempFile(context, "recovery.log"));
			
			// prepareRestore catches its own failures into context.error but still returns the
			// results gathered so far. Both the returned list and the error are checked, so
			// partial results get recorded and the run is still reported as failed.
			resultList = prepareRestore(context.getInternalDatabase(), history);
			if (context.error != null) {
				exception = new ParcelableException(context.error);
			}
		} catch (Exception e) {
			Log.e("Restore", "error occurred...", e);
			exception = new ParcelableException(e);
		}
		
		List<Integer> iStandardApps = new ArrayList<Integer>();
		List<Integer> iUserApps = new ArrayList<Integer>();
		List<Integer> iMedias = new ArrayList<Integer>();
		
		// エントリ単位での結果を蓄積します。
		boolean isFailed = false;
		boolean isFatalError = false;
		if(resultList != null){
			try {
				for (ResultDto result: resultList) {
					// Group type 64 is the user-app group. It uses the subclass so that package
					// and display names can be written to the second history table.
					final HistoryDetail2Dto historyV2 = (result.type != 64) ?
							new HistoryDetail2Dto() : new UserAppDataHistoryDetail2Dto();
					historyV2.uid = context.getUid();
					historyV2.dataGroupType = result.type;
					historyV2.dataType = result.dataType;
					historyV2.dataCount = result.total;
					// Restored sizes are not tracked, so every detail row stores 0 bytes.
					historyV2.dataSize = 0L;
					historyV2.restoredCount = result.successCount;
					historyV2.skippedCount = result.failedCount;
					historyV2.resultFlag = result.result;
					historyV2.resultMessage = result.message;
					historyV2.skippedDuplicateCount = result.retriedCount;
					historyV2.skippedDataSaveBoxVirusCount = result.ignoredCount;
					// The detail row is inserted before the package fields are set on the DTO.
					// Only the separate user-app row written just below carries those names.
					insertHistoryRecord(context.getInternalDatabase(), historyV2);
					if (historyV2.dataGroupType == 64) {
						((UserAppDataHistoryDetail2Dto)historyV2).packageName =
								((UserAppResultDto)result).packageName;
						((UserAppDataHistoryDetail2Dto)historyV2).displayName =
								((UserAppResultDto)result).displayName;
						insertUserAppHistory(context.getInternalDatabase(), (UserAppDataHistoryDetail2Dto)historyV2);
					}
					// Result 4 comes from a local media IOException or ZipException, and result 5
					// from a cloud ErrorCodeException. Both flags are set and the loop carries on,
					// so every remaining result still gets its history row before the throw
					// further down.
					if (historyV2.resultFlag == 4) {
						isFailed = true;
						continue;
					}
					if (historyV2.resultFlag == 5) {
						isFatalError = true;
						continue;
					}
					// Only results with flag 0 can feed the schedule. Flag 1 (no restorer, or a
					// user-app RuntimeException) and flag 2 (no source) are recorded but not
					// scheduled.
					if (historyV2.resultFlag != 0) continue;
					
					// スケジュールの追加のため、リフレッシュ対象を記録します。
					switch (historyV2.dataGroupType) {
					case 2:
						if (!iStandardApps.contains(historyV2.dataType)) {
							iStandardApps.add(historyV2.dataType);
						}
						break;
					case 64:
						if (!iUserApps.contains(historyV2.dataType)) {
							iUserApps.add(historyV2.dataType);
						}
						break;
					case 16:
					case 8:
					case 32:
					case 128:
						if (!iMedias.contains(historyV2.dataGroupType)) {
							iMedias.add(historyV2.dataGroupType);
						}
						break;
					}
				}
				
				// The elapsed time is written before the failure check, so even failed runs store
				// their duration.
				HistoryV2Dao.updateHistoryLong((context.getInternalDatabase()),
						context.getUid(),
						stopwatch.getElapsed());
				// This turns a 4 or 5 result into an exception. The catch below wraps it, which
				// skips the usage statistics and the auto-backup schedule and sends an error
				// result. For example, one image group ending with 4 makes the whole run report an
				// error.
				if(isFailed || isFatalError){
					throw new RuntimeException();
				}
				try {
					// Statistics failures are only logged and never fail the restore. In the base
					// RestoreContext, isCompressIfNeed throws UnsupportedOperationException. So
					// for non-cloud runs this block stops after insertRestoreUseStatsDetail and
					// the catch absorbs it.
					String metaData = BackupMetadata.newUid(context.getInternalDatabase());
					MultiCloudBackupUtil.insertRestoreUseStatsDetail(context.getInternalDatabase(), context.getUid(), metaData);
					MultiCloudBackupUtil.insertRestoreUseStats(context.getInternalDatabase(), context.getUid(), context, metaData, context.isCompressIfNeed());
					MultiCloudBackupUtil.logUpload(context, context.getInternalDatabase());
				} catch (Exception e) {
					Log.d("Restore", "", e);
				}
			} catch (Exception e) {
				Log.e("Restore", "error occurred...", e);
				exception = new ParcelableException(e);
			}
		}
		
		try {
		    // Waits half a second before the final broadcasts; an interrupt just ends the wait
		    // early.
		    Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		// A schedule is added only when the intent asked for it, no exception was recorded, and
		// the run is a cloud restore. It uses the keys collected from the successful results.
		if (context.needSettingAutoBackup && exception == null) {
			if (context.cloudMode) {
				scheduleBackup(iStandardApps, iUserApps, iMedias);
			}
		}

		// 結果を発行します。
		notifyResult(context.getUid(), context.isCancelRequested(), exception);
		
		// With no exception, the cancel flag is checked again to pick canceled or completed text.
		// In both cases the result screen matches the pc mode.
		if (exception == null) {
			final String message, desc;
			final Class<? extends Activity> resultActivity;

			if (context.isCancelRequested()) {

				message = getText(R.string.message_restore_canceled);
				desc = getText(R.string.message_restore_canceled_desc);
				resultActivity = context.pcMode ? PcRestoreResultActivity.class : RestoreResultActivity.class;
			} else {
				message = getText(R.string.message_restore_completed);
				desc = getText(R.string.message_restore_completed_desc);
				resultActivity = context.pcMode ? PcRestoreResultActivity.class : RestoreResultActivity.class;
			}

			// Notification id 1 is the one used for the start notification, so the final state
			// replaces it.
			showNotification(1, message, desc, resultActivity);
			Log.d("Restore", "復元が完了しました。");
		} else {
			
			final Class<? extends Activity> resultActivity =
					context.pcMode ? PcRestoreResultActivity.class : RestoreResultActivity.class;
			showNotification(1, getText(R.string.title_error), getText(R.string.message_error_occured_during_restore), resultActivity);
			Log.d("Restore", "バックアップにエラーが発生しました。");
		}
		// The analytics event is sent for every non-PC run, including failed and canceled ones.
		// Its value tells cloud and SD-card restores apart.
		if (!context.pcMode) {
			GoogleAnalyticsHelper.trackEventWithValue(R.string.screen_name_restore_result, R.string.event_category_restore,
					R.string.event_action_restore,R.string.event_label_backup_destination,
					context.cloudMode ? R.string.event_value_cloud : R.string.event_value_sdcard);
		}
		Log.d("Restore", "復元が完了しました。");
	}

	/**
	 * 復元の準備処理を行います。
	 * @param db 内部データベース
	 * @param history バックアップ履歴
	 * @return 項目ごとの結果
	 */
	private List<ResultDto> prepareRestore(
			SQLiteDatabase db, HistoryDto history) {
		
		// A missing history row throws here. runRestore catches it, so the run ends with an error
		// and records no results.
		if (history == null) {
			throw new RuntimeException(getText(R.string.message_backup_history_not_found));
		}
		
		// 履歴を作成します。
		final long backupId = createHistory(db, history);
		// The new history row's id is stored on the context before any table is unpacked. The
		// mapper and packagers below, and the restorers via getBackupId, all use this id.
		context.backupId = backupId;
		
		// 項目ごとの結果を蓄積します。
		final List<ResultDto> resultList = new ArrayList<ResultDto>();
		
		// In pc mode, a null server status asks the provider to cancel and then throws. This
		// happens before the archives are opened or the try block is entered, so the exception
		// goes straight to runRestore.
		if (context.pcMode) {
			if (JsBackupPcServerManager.getStatus(context,0) == null) {
				try {
					JsBackupPcProvider.cancelBackup(context);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				throw new IllegalStateException();
			}
		}
		
		// バックアップファイルへの参照を作成します。
		File appDataFile, mediaFile;
		// In pc mode, without a media path, the media archive name is derived from the app path by
		// replacing "_app_data" with "_media". For example, ".../home_app_data.zip" becomes
		// ".../home_media.zip". String.replace changes every occurrence.
		if (context.pcMode) {
			appDataFile = new File(context.appPath);
			if (context.mediaPath != null) {
				mediaFile = new File(context.mediaPath);
			} else {
				mediaFile = new File(context.appPath.replace("_app_data", "_media"));
			}
		} else {
			// An app-data file passed in the intent wins. Its media sibling is either the passed
			// media file or the same-named file with "_media" in the same folder.
			if (context.backupAppDataFile != null) {
				appDataFile = context.backupAppDataFile;
				
				if (context.backupMediaFile != null) {
					mediaFile = context.backupMediaFile;
				} else {
					String mediaName = context.backupAppDataFile.getName().replace(
							"_app_data", "_media");
					mediaFile = new File(context.backupAppDataFile.getParentFile(),
							mediaName);
				}
			} else {
				// Otherwise both archive paths come from the history row, using the part of
				// fileName before the first ':' and the storage type.
				appDataFile = BackupUtils.getAppDataZipFile(history.storageType, history.fileName.split(":")[0]);
				mediaFile = BackupUtils.getMediaZipFile(history.storageType, history.fileName.split(":")[0]);
			}
		}
		// Only the absence of both files aborts the run. If just one exists, the restore carries
		// on with whatever opening the missing one yields.
		if (!appDataFile.exists() && !mediaFile.exists()) {
			throw new RuntimeException(getFormattedText(R.string.message_backup_file_not_found, appDataFile.getName()));
		}
		
		// 準備を開始します。
		notifyProgress(0, 0, 3, getText(R.string.message_preparing_restore));

		// Created before the try block so that the catch can still drop any temp tables they
		// created.
		final AppDataCursorPackager appDataPackager = new AppDataCursorPackager();
		final AppDataFilePackager appDataFilePackager = new AppDataFilePackager();

		JS3RestoreModel js3Restore = new JS3RestoreModel();

		js3Restore.isDeviceIdMissing(context);
		LocalZipSource appAccess = null;
		LocalZipSource mediaAccess = null;

		try {
			// Both archives are opened with the same application password. The sources are stored
			// on the context and released at the end of this method.
			appAccess = LocalZipSource.openZipWithPassword(context,appDataFile,BackupApplication.archivePassword);
			
			mediaAccess = LocalZipSource.openZipWithPassword(context,mediaFile,BackupApplication.archivePassword);

			ContentTableMapper mapper = new ContentTableMapper();
			
			// Set before anything reads them, so restorers can reach the archives through
			// getAppSource and getMediaSource.
			context.appSource = appAccess;
			context.mediaSource = mediaAccess;
			
			// メタデータをロードします。
			context.metadata = mapper.readMetadata(appAccess);
			
			// The preparing broadcast above uses a maximum of 3, while these steps count 1, 2 and
			// 3 out of 4.
			notifyProgress(1, 0, 4, getText(R.string.message_confirming_app_data));
			
			// アプリデータ情報を作成します。
			context.temporaryDatabase.beginTransaction();
			try {
				mapper.clearTables(context.getTemporaryDatabase());
				mapper.restoreTables(context.getTemporaryDatabase(), backupId, appAccess);
				context.temporaryDatabase.setTransactionSuccessful();
			} finally {
				context.temporaryDatabase.endTransaction();
			}
			
			// Deletes every row of the application-list table in the internal database before the
			// new data is read.
			finalizeDatabase(db);
			
			// Each loading phase checks the cancel flag on its own, so a cancel stops further
			// unpacking. The handler lists are still built from the selection tables below.
			if (!context.isCancelRequested()) {
				notifyProgress(2, 0, 4, getText(R.string.message_confirming_userapp_data));
				
				// ユーザアプリの一覧を作成します。
				appDataPackager.initFromZip(appAccess);
				// The file packager reads from the media archive while the cursor packager reads
				// from the app-data archive.
				appDataFilePackager.initFromZip(mediaAccess);
				// saveTableSnapshot runs outside the transaction and captureNewTables runs after it
				// commits. The tables this run creates are dropped at the end on both success and error.
				appDataPackager.saveTableSnapshot(context.getTemporaryDatabase());
				
				context.temporaryDatabase.beginTransaction();
				try {
					appDataPackager.clearTables(context.getTemporaryDatabase());
					appDataFilePackager.clearTables(context.getTemporaryDatabase());
					appDataPackager.restoreFromArchive(context.getTemporaryDatabase(), backupId, appAccess);
					appDataFilePackager.restoreFromArchive(context.getTemporaryDatabase(), backupId, mediaAccess);
					context.temporaryDatabase.setTransactionSuccessful();
					
				} finally {
					context.temporaryDatabase.endTransaction();
				}
				// Records which tables exist now compared with the snapshot. hasNewTables and
				// dropCreatedTables later use this to remove only the tables this run created.
				appDataPackager.captureNewTables(context.getTemporaryDatabase());
			}
			if (!context.isCancelRequested()) {
				notifyProgress(3, 0, 4, getText(R.string.message_confirming_media_data));
				
				// メディアデータをロードします。失敗しても処理を続けます。
				final MediaBackup mediaBackup = new MediaBackup();
				// Media loading may fail without stopping the restore. Both paths end the
				// transaction, and the catch does so without marking success, so a failure rolls
				// back the media tables.
				context.temporaryDatabase.beginTransaction();
				try {
					mediaBackup.deleteMedia(context.getTemporaryDatabase());
					mediaBackup.restoreMedia(context.getTemporaryDatabase(), backupId, mediaAccess);
					context.temporaryDatabase.setTransactionSuccessful();
					context.temporaryDatabase.endTransaction();
				} catch (Exception e) {
					context.temporaryDatabase.endTransaction();
				}
			}

			// 復元画面の表示のため、ハンドラを作成します。
			appItems.addAll(loadStandardAppItems());
			userAppItems.addAll(loadUserAppItems());
			// Cloud restores build byte-sized groups from the meta-file table; other restores
			// build counted groups from the local selection tables.
			if (context.cloudMode) {
				final List<ListSizeProgress> cloudItemList = loadCloudMediaItems();
				mediaGroups.addAll(cloudItemList);
			} else {
				mediaItems.addAll(loadLocalMediaItems());
			}

			if (!context.pcMode) {
				DuplicateCheckUtil.storeMedias(context, false);
			}

			// cloudId stays 1 outside cloud mode. In cloud mode the meta upload runs once before
			// the cloud media loop and once more in the finally block, even when the loop returns
			// early or throws.
			int cloudId = 1;
			if (context.cloudMode) {
				cloudId = MultiCloudBackupUtil.getViewExeFlag(context);
				MultiCloudBackupUtil.metaUpload(context, context.getInternalDatabase(),
						ExternalServiceCache.getServiceIds(), cloudId);
			}
			try {
				// クラウドのメディアを復元します。
				for (ListSizeProgress localGroup : mediaGroups) {
					if (!context.isCancelRequested()) {
						ResultDto result = restoreCloudItem(localGroup);
						resultList.add(result);
						
						if (result.result == 5) {
							if (appDataPackager.hasNewTables()) {
								Log.d("Restore", "生成したテンプテーブルを破棄します。");
								appDataPackager.dropCreatedTables(context.getTemporaryDatabase());
							}
							return resultList;
						}
					}
				}
			} finally {
				if (context.cloudMode) {
					MultiCloudBackupUtil.metaUpload(context, context.getInternalDatabase(),
							ExternalServiceCache.getServiceIds(), cloudId);
				}
			}
			
			// ローカルのメディアを復元します。
			for (RestorerProgress localGroup : mediaItems) {
				if (!context.isCancelRequested()) { 
					final ResultDto result = restoreLocalItem(localGroup);
					resultList.add(result);
				
					if (result.result == 4) {
						if (appDataPackager.hasNewTables()) {
							Log.d("Restore", "生成したテンプテーブルを破棄します。");
							appDataPackager.dropCreatedTables(context.getTemporaryDatabase());
						}
						return resultList;
					}
				}
			}
			
			// 標準アプリを復元します。
			if (!context.isCancelRequested()) {
				final List<ResultDto> responses = restoreAppData();
				resultList.addAll(responses);
			}
			if (!context.isCancelRequested()) {
				final List<ResultDto> responses = restoreUserAppData();
				resultList.addAll(responses);
			}

			// テーブルを破棄します。
			if (appDataPackager.hasNewTables()) {
				Log.d("Restore", "生成したテンプテーブルを破棄します。");
				appDataPackager.dropCreatedTables(context.getTemporaryDatabase());
			}
		} catch (Exception e) {
			Log.e("Restore", e.getMessage(), e);
			context.setError(e);
			// テーブルを破棄します。
			if (appDataPackager.hasNewTables()) {
				Log.d("Restore", "生成したテンプテーブルを破棄します。");
				appDataPackager.dropCreatedTables(context.getTemporaryDatabase());
			}
		}

		// Releases the archives on the normal and error paths once the try block finishes.
		if(appAccess != null){
			appAccess.release();
		}
		if(mediaAccess != null){
			mediaAccess.release();
		}

		return resultList;
	}

	/**
	 * 履歴を作成します。
	 */
	private long createHistory(SQLiteDatabase db, HistoryDto bh) {
		// Inserts a new backup row that copies the storage type, backup type, file name and
		// index-server flag from the found history. The file size is 0, the start time is the
		// current time, and the default locale string is stored. The new row id is returned.
		return BackupDao.insert(db,
				bh.storageType, bh.backupType, bh.fileName, 0, System.currentTimeMillis(),
				Locale.getDefault().toString() , bh.useIndexServer, null);
	}

	/**
	 * 標準アプリの復元ハンドラを作成します。
	 */
	private List<GroupProgress> loadStandardAppItems() {
		final SQLiteDatabase db = context.getInternalDatabase();

		Cursor cursor = null;
		try {
			// Reads only the rows marked selected (flag 1) of the standard app selection table.
			// Column 1 is the data type that decides the restorer.
			cursor = db.query("t_restore_standard_app_data",
					new String[] { DataGroupTable.id.name, DataGroupTable.dataType.name },
					DataGroupTable.selectedFlag.name + " = ?",
					new String[] { Integer.toString(1) },
					null, null, null);

			final List<GroupProgress> resultList = new ArrayList<GroupProgress>();
			while (cursor.moveToNext()) {
				final int dataType = cursor.getInt(1);
				// On API 17 and later, data types 5 (system settings) and 6 (home shortcuts) are
				// skipped, so they never get a handler or a result.
				if (Build.VERSION.SDK_INT >= 17) {
					if (dataType == 5 ||
							dataType == 6) {
						continue;
					}
				}

				// Each supported data type gets its restorer from the factory, wrapped with its
				// label in a GroupProgress. The list order follows the cursor rows, not the case
				// order.
				switch (dataType) {
				case 1:
					{
						final ContactsRestorer handler = RestorerFactory.create(context, ContactsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_contact), handler));
					}
					break;
				case 9:
					{
						final CalendarsRestorer handler = RestorerFactory.create(context, CalendarsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_calendar), handler));
					}
					break;
				case 4:
					{
						final BookmarksRestorer handler = RestorerFactory.create(context, BookmarksRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_bookmark), handler));
					}
					break;
				case 10:
					{
						final MusicPlaylistsRestorer handler = RestorerFactory.create(context, MusicPlaylistsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_music_playlist), handler));
					}
					break;
				case 7:
					{
						final AlarmsRestorer handler = RestorerFactory.create(context, AlarmsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_alerm), handler));
					}
					break;
				case 2:
					{
						final CallLogsRestorer handler = RestorerFactory.create(context, CallLogsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_call_history), handler));
					}
					break;
				case 3:
					{
						final SmsRestorer handler = RestorerFactory.create(context, SmsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_sms), handler));
					}
					break;
				case 11:
				{
					final MmsRestorer handler = RestorerFactory.create(context, MmsRestorer.class);

					resultList.add(new GroupProgress(context, dataType, 
							getText(R.string.label_system_app_mms), handler));
				}
				break;
				case 5:
					{
						// Type 5 carries two restorers, system settings and secure settings.
						// restoreAppData runs both under the same progress item.
						final SettingsSystemRestorer handler = RestorerFactory.create(context, SettingsSystemRestorer.class);
						final SettingsSecureRestorer secureHandler =
								RestorerFactory.create(context, SettingsSecureRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_system), handler, secureHandler));
					}
					break;
				case 6:
					{
						final HomeShortcutsRestorer handler = RestorerFactory.create(context, HomeShortcutsRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_home_shortcut), handler));
					}
					break;
				case 8:
					{
						final UserDictionaryRestorer handler = RestorerFactory.create(context, UserDictionaryRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.label_system_app_dictionary), handler));
					}
					break;
				case 12:
					{
						final ApplicationListRestorer handler = RestorerFactory.create(context, ApplicationListRestorer.class);

						resultList.add(new GroupProgress(context, dataType, 
								getText(R.string.lable_system_app_application_list), handler));
					}
					break;
				// An unknown data type throws. prepareRestore's catch records it as the fatal
				// error, and no standard app is restored.
				default:
					throw new RuntimeException("invalid dataType . [" + dataType + "]");
				}
			}

			return resultList;
		} finally {
			// The cursor is closed on every path, including the invalid-type throw.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 標準アプリのデータを復元します。
	 * @return 結果のリスト
	 * @throws IOException 
	 * @throws ZipException 
	 */
	private List<ResultDto> restoreAppData() throws IOException, ZipException {
		// Runs the groups in list order and stops at the first cancel check that is set. The
		// groups restored so far keep their results.
		final List<ResultDto> resultList = new ArrayList<ResultDto>();
		
		// 個別に実行します。
		for (GroupProgress handler : appItems) {
			if (context.isCancelRequested()) {
				break;
			}
			final ResultDto response = new ResultDto();
			response.type = handler.getType();
			response.dataType = handler.getLevel();
			
			// Set before the restorers run, so their callbacks update this group's counts and
			// fillResult reads them afterwards.
			this.currentItem = handler;
			notifyProgress(0, 0, 0, currentItem.getLabel());
			
			// Null entries in the handler array are skipped. exist becomes true once at least one
			// restorer has run.
			final Restorer[] restores = handler.getHandlers();
			boolean exist = false;
			for (Restorer restore: restores) {
				if (restore == null) continue;
				
				Log.d("Restore", "" + handler.getLevel());
				// The contacts and calendar restorers get the pattern list chosen in the
				// constructor before they run.
				if (restore instanceof ContactsRestorer){
					((ContactsRestorer) restore).setRestorePatternList(context.restorePatternList);
				}else if(restore instanceof CalendarsRestorer){
					((CalendarsRestorer) restore).setRestorePatternList(context.restorePatternList);
				}

				// An exception from a restorer is not caught here. It leaves this method,
				// discarding the responses built in this call, and prepareRestore's catch stores
				// it as the fatal error.
				restore.restore(context);
				exist = true;
			}
			
			// A group with at least one restorer gets result 0. A group with none gets result 1
			// and the not-supported message. Both take their counts from fillResult.
			if (exist) {
				fillResult(response);
				response.result = 0;
			} else {
				fillResult(response);
				response.result = 1;
				response.message = getText(R.string.message_uncorrespondence);
			}
			
			resultList.add(response);
		}
		
		return resultList;
	}
	
	

	/**
	 * ユーザデータの復元ハンドラを作成します。
	 */
	private List<DataProgress> loadUserAppItems() {
		final SQLiteDatabase db = context.getInternalDatabase();

		Cursor cursor = null;
		try {
			cursor = db.query("t_restore_user_app_data",
					new String[] {
							PackageSummaryTable.id.name, PackageSummaryTable.packageName.name,
							PackageSummaryTable.displayName.name, PackageSummaryTable.dataCount.name },
					PackageSummaryTable.selectedFlag.name + " = ? ",
					new String[] { Integer.toString(1) },
					null, null, null);
			final List<DataProgress> resultList = new ArrayList<DataProgress>();

			// The index counts only packages with data, starting at 1, and becomes the result's
			// dataType. For example, selected rows with counts 3, 0 and 5 get indices 1 and 2.
			int index = 1;
			while (cursor.moveToNext()) {
				final String packageName = cursor.getString(1);
				final String displayName = cursor.getString(2);
				final int dataCount = cursor.getInt(3);
				// Packages whose stored data count is 0 or less get no handler and no result.
				if (dataCount > 0) {
					final UserAppDataPluginRestorer handler = RestorerFactory.create(context, UserAppDataPluginRestorer.class, packageName);
					resultList.add(new DataProgress(context, index, packageName, displayName,
							dataCount, handler));
					index++;
				}
			}

			return resultList;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * ユーザデータをエントリ単位で復元します。
	 * @return 結果のリスト
	 */
	private List<ResultDto> restoreUserAppData() {
		final List<ResultDto> resultList = new ArrayList<ResultDto>();
		
		// 復元を実行します。
		for (DataProgress responseItem : userAppItems) {
			if (context.isCancelRequested()) {
				break;
			}
			
			// The package name is read from getTitle and the display name from getName; runRestore
			// copies both into the user-app history table.
			final UserAppResultDto response = new UserAppResultDto();
			response.type = responseItem.getType();
			response.dataType = responseItem.getIndex();
			response.packageName = responseItem.getTitle();
			response.displayName = responseItem.getName();
			
			this.currentItem = responseItem;
			// Broadcasts the package's data count as the maximum before restoring, so the progress
			// screen can show the per-package total.
			notifyProgress(0, 0, responseItem.getCount(), currentItem.getLabel());

			
			// A RuntimeException from the plugin restorer gives result 1 and lets the next package
			// run. A missing source gives result 2. Success gives result 0.
			if (responseItem.getSource() != null) {
				try {
					Log.d("Restore",
							"Extract " + responseItem.getTitle());
					responseItem.getSource().restore(context);
					fillResult(response);
					response.result = 0;
				} catch(RuntimeException e) {
					fillResult(response);
					response.result = 1;
				}
			} else {
				fillResult(response);
				response.result = 2;
			}
			
			resultList.add(response);
		}
		
		return resultList;
	}
	
	/**
	 * 通知バーに通知を送信します。
	 * @param notificationId 通知ID
	 * @param title タイトル
	 * @param message 本文
	 * @param activity インテントの送信先アクティビティ
	 */
	private void showNotification(int notificationId, String title, String message, Class<?> activity) {
		
		// With a target activity, tapping opens it with the uid and, outside pc mode, the cancel
		// state. Without one, the intent is a broadcast of a fixed action.
		PendingIntent pintent = null;
		if (activity != null) {
			Intent intent = new Intent(context, activity);
			intent.putExtra("uid", context.getUid());
			intent.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP |
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			if (!context.pcMode) {
				intent.putExtra("extra_restore_cancel", context.isCancelRequested());
			}
			// Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent, so the
			// newest extras, such as the final cancel flag, are the ones delivered.
			pintent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		} else {
			Intent emptyIntent = new Intent("jp.co.milarix.backup.EMPTY");
			pintent = PendingIntent.getBroadcast(context, 0, emptyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		}
		BackupUtils.showNotification(context, notificationId, title, message, pintent);
	}
	
	/**
	 * 履歴を検索します。
	 * @param db データベース
	 * @param uid 履歴ID
	 * @return 履歴DTO
	 */
	private HistoryDto findHistory(SQLiteDatabase db, String uid) {
		Cursor cursor = null;
		try {
			// Looks up the history row by uid and reads the first match into a DTO; it returns
			// null when there is none.
			cursor = db.query("t_history", new String[] {
					BackupJobWithAccount.ID.name,
					BackupJobWithAccount.UID.name,
					BackupJobWithAccount.STORAGE_TYPE.name,
					BackupJobWithAccount.BACKUP_TYPE.name,
					BackupJobWithAccount.FILE_NAME.name,
					BackupJobWithAccount.FILE_SIZE.name,
					BackupJobWithAccount.START_DATETIME.name,
					BackupJobWithAccount.ELAPSED_TIME.name,
					BackupJobWithAccount.RESULT_FLAG.name,
					BackupJobWithAccount.RESULT_MESSAGE.name,
					BackupJobWithAccount.FILE_EXIST_FLAG.name }, 
				BackupJobWithAccount.UID.name + " = ?",
				new String[] { uid }, null, null, null);
			
			final HistoryDto history;
			if (cursor.moveToFirst()) {
				history = new HistoryDto();
				
				history.id = cursor.getLong(0);
				history.uid = cursor.getString(1);
				history.storageType = cursor.getInt(2);
				history.backupType = cursor.getInt(3);
				history.fileName= cursor.getString(4);
				history.fileSize = cursor.getLong(5);
				history.startDatetime = cursor.getLong(6);
				history.elapsedTime = cursor.getLong(7);
				history.resultFlag = cursor.getInt(8);
				history.resultMessage = cursor.getString(9);
			} else {
				history = null;
			}
			
			// The cursor is closed here on success. The catch closes it on a RuntimeException and
			// rethrows, so the caller still sees the failure.
			cursor.close();
			return history;
		} catch (RuntimeException e) {
			if (cursor != null) {
				cursor.close();
			}
			throw e;
		}
	}
	
	private String getText(int id) {
		return context.getString(id);
	}
	
	private String getFormattedText(int id, Object... a) {
		return context.getString(id, a);
	}

	/**
	 * First forwards the raw values to the service. It then totals completed and total counts over
	 * all four handler lists to build the percent and remaining-time broadcast.
	 */
	private void notifyProgress(int resType, int errorCount, int maxValue, String message) {
		service.broadcastProgress(context.getUid(), resType, errorCount, maxValue, message);
		
		int completedFiles = 0;
		int totalFiles = 0;
		long remainingSeconds = 0;
		
		// Remaining time is a heuristic sum. Standard groups add remaining/10, user apps add
		// remainingExcludingFailures/10, and each local media item left adds 5. For example, 12
		// images left add 60.
		for (int i = 0; i < appItems.size(); i++) {
			GroupProgress item = appItems.get(i);
			totalFiles += item.getTotal();
			completedFiles += item.getCompleted();
			remainingSeconds += item.remaining() / 10;
		}
		for (int i = 0; i < userAppItems.size(); i++) {
			DataProgress item = userAppItems.get(i);
			totalFiles += item.getTotal();
			completedFiles += item.getCompleted();
			remainingSeconds += item.remainingExcludingFailures() / 10;
		}
		for (int i = 0; i < mediaItems.size(); i++) {
			RestorerProgress item = mediaItems.get(i);
			totalFiles += item.getTotal();
			completedFiles += item.getCompleted();
			remainingSeconds += 5 * item.remaining();
		}

		long elapsed = 0;
		boolean guessed;
		// elapsed is processed bytes per thousand of the total, raised to at least 1 so the
		// division below never divides by zero. For example, 250 of 1000 bytes gives 250, and a
		// group with 500000 bytes left adds 2000.
		if (totalBytes == 0) {
			guessed = false;
		} else {
			elapsed = processedBytes * 1000 / totalBytes;
			if (elapsed == 0) {
				elapsed = 1;
			}
			guessed = true;
		}
		
		// Cloud groups always add to the file counts, but add to the time estimate only once some
		// bytes have been reported. guessed tells the receiver whether the estimate includes them.
		for (int i = 0; i < mediaGroups.size(); i++) {
			ListSizeProgress item = mediaGroups.get(i);
			totalFiles += item.getTotal();
			completedFiles += item.getCompleted();
			
			if (guessed) {
				remainingSeconds += item.remainingBytes() / elapsed;
			}
		}
		

		int type = (this.currentItem == null ? -1 : this.currentItem.getType());
		service.broadcastDetail(context.getUid(), calcPercent(completedFiles, totalFiles),
				message, resType, maxValue, (int)remainingSeconds, type,guessed);
	}
	
    /**
     * Uses integer division, so the result truncates toward zero: 2 of 3 gives 66. A zero total
     * gives 0 instead of dividing by zero.
     */
    private static int calcPercent(int value, int total) {
        if (total == 0) return 0;
        
        return value * 100 / total;
    }

	/**
	 * Sends the final state: the uid, whether a cancel was requested, and the exception, which is
	 * null on success.
	 */
	private void notifyResult(String uid, boolean cancelRequested, ParcelableException exception) {
		service.broadcastError(uid, cancelRequested, exception);
	}
	
	/**
	 * このタスクをキャンセルします。
	 */
	public void cancel() {
		// Only sets the flag on the context. Work stops at the next isCancelRequested check in
		// prepareRestore or the restore loops, or wherever restorers check it.
		context.requestCancel();
	}

	//履歴追加
	private long insertHistoryRecord(SQLiteDatabase db, HistoryDetail2Dto settingsDto){
		// Copies the DTO fields one-for-one into a history detail row and returns the DAO's
		// result.
		return HistoryDetailV2Dao.insertHistoryDetailV2(db, settingsDto.uid,settingsDto.dataGroupType,settingsDto.dataType,
	    		 settingsDto.dataCount,settingsDto.dataSize,settingsDto.restoredCount,
	    		 settingsDto.skippedCount,settingsDto.resultFlag,settingsDto.resultMessage,settingsDto.skippedDuplicateCount,settingsDto.skippedDataSaveBoxVirusCount);
	}

	//アプリユーザー履歴追加
	private long insertUserAppHistory(SQLiteDatabase db, UserAppDataHistoryDetail2Dto userAppDto) {
		// Writes the package and display name row for a user-app result. SQLiteDatabase.insert
		// returns -1 on failure, which turns into a RuntimeException that runRestore reports as
		// the run's error.
		ContentValues values = new ContentValues();
		values.put(AppDataItems.UID.name, userAppDto.uid);
		values.put(AppDataItems.DATA_TYPE.name, userAppDto.dataType);
		values.put(AppDataItems.PACKAGE_NAME.name, userAppDto.packageName);
		values.put(AppDataItems.DISPLAY_NAME.name, userAppDto.displayName);
		
		long id = db.insert("t_history_user_app_data2", null, values);
		if (id < 1) {
			throw new RuntimeException(getText(R.string.message_failed_to_create_userapp_history));
		}
		return id;
	}
	
	private void finalizeDatabase(SQLiteDatabase db) {
		// Empties the application-list table in the given database.
		BackupApplicationListDao.deleteAll(db);
	}

	/**
	 * Builds one group per media type in the fixed order audio (16), image (8), video (32),
	 * document (128). Types with no meta files are left out, and a negative file size counts as 0
	 * bytes. For example, sizes 100, -1 and 50 give the list 100, 0, 50.
	 */
	private List<ListSizeProgress> loadCloudMediaItems(){
		SQLiteDatabase db = context.getInternalDatabase();
		List<ListSizeProgress> resultList = new ArrayList<ListSizeProgress>();

		List<MetaFile> audios = RestoreMetaFileDao.getByFileType(db, 16);
		if(audios.size() > 0){
			List<Long> sizeList = new ArrayList<Long>();
			for(MetaFile metaFile: audios){
				if(metaFile.fileSize < 0){
					sizeList.add(0L);
				}else {
					sizeList.add(metaFile.fileSize);
				}
			}
			resultList.add(new ListSizeProgress(16, getText(R.string.label_audio_data), sizeList));
		}
		List<MetaFile> images = RestoreMetaFileDao.getByFileType(db, 8);
		if(images.size() > 0){
			List<Long> sizeList = new ArrayList<Long>();
			for(MetaFile metaFile: images){
				if(metaFile.fileSize < 0){
					sizeList.add(0L);
				}else {
					sizeList.add(metaFile.fileSize);
				}
			}
			resultList.add(new ListSizeProgress(8, getText(R.string.label_image_data), sizeList));
		}
		List<MetaFile> videos = RestoreMetaFileDao.getByFileType(db, 32);
		if(videos.size() > 0){
			List<Long> sizeList = new ArrayList<Long>();
			for(MetaFile metaFile: videos){
				if(metaFile.fileSize < 0){
					sizeList.add(0L);
				}else {
					sizeList.add(metaFile.fileSize);
				}
			}
			resultList.add(new ListSizeProgress(32, getText(R.string.label_video_data), sizeList));
		}
		List<MetaFile> documents = RestoreMetaFileDao.getByFileType(db, 128);
		if(documents.size() > 0){
			List<Long> sizeList = new ArrayList<Long>();
			for(MetaFile metaFile: documents){
				if(metaFile.fileSize < 0){
					sizeList.add(0L);
				}else {
					sizeList.add(metaFile.fileSize);
				}
			}
			resultList.add(new ListSizeProgress(128, getText(R.string.label_document_data), sizeList));
		}
		return resultList;
	}
	
	/**
	 * Counts the selected rows in each local media table and adds a handler only when the count is
	 * above 0. The order is audio, image, video, document, the same as the cloud groups.
	 */
	private List<RestorerProgress> loadLocalMediaItems(){
		final SQLiteDatabase db = context.getInternalDatabase();

		/** メディアデータを復元するレコードの生成 */
		final List<RestorerProgress> items = new ArrayList<RestorerProgress>();

		// オーディオのハンドラを作成します。
		{
			Cursor cursor = db.query("t_restore_audio",
					new String[] {
							MediaEntryTable.id.name},
							MediaEntryTable.selectedFlag + " = ?",
							new String[] { Integer.toString(1) },
							null, null, null);
			try {
				// Only the row count is used; the ids selected are not read. The total becomes the
				// group's item count for progress and results.
				final int total = cursor.getCount();
				if (total > 0) {
					Restorer handler = RestorerFactory.create(context, MediaAudiosRestorer.class);
					items.add(new RestorerProgress(16,
							getText(R.string.label_audio_data),
							total,
							handler));
				}
			} finally {
				cursor.close();
			}
		}

		// 静止画のハンドラを作成します。
		{
			Cursor cursor = db.query("t_restore_image",
					new String[] {
							FileEntryTable.id.name },
							FileEntryTable.selectedFlag + " = ?",
							new String[] { Integer.toString(1) },
							null, null, null);
			try {
				final int total = cursor.getCount();
				if (total > 0) {
					Restorer handler = RestorerFactory.create(context, MediaImagesRestorer.class);
					items.add(new RestorerProgress(8,
							getText(R.string.label_image_data),
							total,
							handler));
				}
			} finally {
				cursor.close();
			}
		}

		// 動画のハンドラを作成します。
		{
			Cursor cursor = db.query("t_restore_video",
					new String[] {
							ItemEntryTable.id.name },
							ItemEntryTable.selectedFlag + " = ?",
							new String[] { Integer.toString(1) },
							null, null, null);
			try {
				final int total = cursor.getCount();
				if (total > 0) {
					Restorer handler = RestorerFactory.create(context, jp.co.milarix.backup.process.restorer.MediaVideosRestorer.class);
					items.add(new RestorerProgress(32,
							getText(R.string.label_video_data),
							total,
							handler));
				}
			} finally {
				cursor.close();
			}
		}

		// ドキュメントのハンドラを作成します。
		{
			Cursor cursor = db.query("t_restore_document",
					new String[] {
							DocumentEntryTable.id.name },
							DocumentEntryTable.selectedFlag + " = ?",
							new String[] { Integer.toString(1) },
							null, null, null);
			try {
				final int total = cursor.getCount();
				if (total > 0) {
					Restorer handler = RestorerFactory.create(context, jp.co.milarix.backup.process.restorer.MediaDocumentsRestorer.class);
					items.add(new RestorerProgress(128,
							getText(R.string.label_document_data),
							total,
							handler));
				}
			} finally {
				cursor.close();
			}
		}

		return items;
	}
	
	/**
	 * Makes the group current, broadcasts its label and downloads its entries. Only an
	 * ErrorCodeException is caught; it is reported to the crash reporter and becomes result 5 with
	 * the exception's message. Any other exception reaches prepareRestore's catch.
	 */
	private ResultDto restoreCloudItem(ListSizeProgress localGroup) {
		try {
			currentItem = localGroup;
			notifyProgress(0, 0, 0, localGroup.getLabel());
			OtherCloudDownloader downloader = new OtherCloudDownloader();
			final ResultDto result = new ResultDto();
			result.type = localGroup.getType();
			downloader.restoreEntries(context, localGroup.getType());
			fillResult(result);
			result.result = 0;
			return result;
		} catch (ErrorCodeException e) {
			CrashReporter.recordException(e);
			final ResultDto result = new ResultDto();
			fillResult(result);
			// fillResult can yield -1 when failures outnumber completions, for example completed 0
			// and skipped 1. That value is raised to 0 here.
			if (result.successCount == -1) {
				result.successCount = 0;
			}
			result.type = localGroup.getType();
			result.result = 5;
			result.message = e.getMessage();
			return result;
		}


	}

	/**
	 * A group without a restorer gives result 1. An IOException or ZipException gives result 4,
	 * which makes prepareRestore stop the remaining work. Other exceptions propagate.
	 */
	private ResultDto restoreLocalItem(RestorerProgress conv) {
		try {
			currentItem = conv;
			notifyProgress(0, 0, 0, conv.getLabel());
			
			Restorer handler = conv.getRestorer();
			final ResultDto result = new ResultDto();
			result.type = conv.getType();
			if (handler == null) {
				fillResult(result);
				result.result = 1;
			} else {
				
				handler.restore(context);
				fillResult(result);
				result.result = 0;
			}
			return result;
		} catch (IOException e) {
			final ResultDto result = new ResultDto();
			fillResult(result);
			// Negative counts are clamped the same way as in restoreCloudItem, and no message is
			// set for result 4.
			if (result.successCount == -1) {
				result.successCount = 0;
			}
			result.type = conv.getType();
			result.result = 4;
			return result;
		} catch (ZipException e) {
			final ResultDto result = new ResultDto();
			fillResult(result);
			if (result.successCount == -1) {
				result.successCount = 0;
			}
			result.type = conv.getType();
			result.result = 4;
			return result;
		}
	}
	
	/**
	 * Copies the current item's counters into the result. successCount is completed minus failed
	 * minus skipped; for example, completed 10, failed 2 and skipped 1 give 7. The caller sets
	 * type and result.
	 */
	private void fillResult(ResultDto responseItem) {
		responseItem.total = 
				this.currentItem.getTotal();
		responseItem.successCount =
				this.currentItem.getCompleted()
				- this.currentItem.getFailed()
				- this.currentItem.getSkipped();
		responseItem.failedCount =
				this.currentItem.getFailed();
		responseItem.retriedCount =
				this.currentItem.getRetried();
		responseItem.ignoredCount =
				this.currentItem.getIgnored();
	}
	
	/**
	 * 復元実行設定。
	 */
	private class RestoreContext extends jp.co.milarix.backup.RestoreContext {

		private final int operationType = 1;
		private final int destinationCode;

		/** バックアップID */
		private long backupId;

		/** アプリデータ ZIP */
		private ZipArchiveAccess appSource;
		
		/** メディアデータ */
		private ZipArchiveAccess mediaSource;
		
		/** メタデータ */
		private BackupMetadata metadata;

		/** 発生した致命的エラー */
		private Exception error;

		/** バックアップ履歴が格納されている内部DB */
		private final SQLiteDatabase internalDatabase;
		/** 一時処理用のDB */
		private final SQLiteDatabase temporaryDatabase;

		/** バックアップ対象のuid */
		private final String uid;

		/**
		 * Loaded once when the context is built, so the three does* answers stay fixed for the
		 * whole run.
		 */
		private final RestoreModeSettings restoreOptions;

		private final File backupAppDataFile;
		private final File backupMediaFile;
		private final boolean cloudMode;
		private final boolean pcMode;
		/**
		 * Used only in pc mode to find the archives; mediaPath may be null, and a media name is
		 * then derived from appPath.
		 */
		private String appPath;
		private String mediaPath;
		private final RestorePatternListDto restorePatternList;
		private boolean needSettingAutoBackup;

		public RestoreContext (Context context,
				SQLiteDatabase internalDatabase,
				SQLiteDatabase temporaryDatabase,
				String uid, File backupAppDataFile, File backupMediaFile,
				boolean cloudMode, boolean pcMode, String appPath, String mediaPath,
				RestorePatternListDto restorePatternList, boolean needSettingAutoBackup) {
			// The callbacks are an inner class of RestoreTask, so every progress event a restorer
			// reports updates this task's currentItem and byte totals.
			super(context, new RestoreCallbacks());

			this.destinationCode = Integer.MIN_VALUE;


			this.internalDatabase = internalDatabase;
			this.temporaryDatabase = temporaryDatabase;

			this.uid = uid;
			this.backupAppDataFile = backupAppDataFile;
			this.backupMediaFile = backupMediaFile;
			this.cloudMode = cloudMode;
			this.pcMode = pcMode;
			this.appPath = appPath;
			this.mediaPath = mediaPath;
			this.restorePatternList = restorePatternList;
			this.needSettingAutoBackup = needSettingAutoBackup;

			this.restoreOptions = RestoreModeSettings.load(context);
			
		}

		public String getUid() {
			return uid;
		}

		@Override
		public Long getBackupId() {
			return backupId;
		}

		@Override
		public BackupMetadata getMetadata() {
			return metadata;
		}

		@Override
		public SQLiteDatabase getInternalDatabase() {
			return internalDatabase;
		}

		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return temporaryDatabase;
		}

		@Override
		public ZipArchiveAccess getAppSource() {
			return appSource;
		}
		
		@Override
		public ZipArchiveAccess getMediaSource() {
			return mediaSource;
		}


		@Override
		public boolean doesRestoreSyncData() {
			return restoreOptions.restoreSyncData;
		}
		
		@Override
		public boolean doesDeleteBeforeRestore() {
			return restoreOptions.deleteBeforeRestore;
		}
		@Override
		public boolean doesRestoreSettings() {
			return restoreOptions.restoreSettings;
		}

		@Override
		public boolean isCompressIfNeed() {
			// Only the cloud context answers this. Callers on a plain restore get
			// UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		public void setError(Exception error) {
			// Only the last error passed in is kept; runRestore wraps it after prepareRestore
			// returns.
			this.error = error;
		}

		@Override
		public int getDestination() {
			return destinationCode;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getOperationType() {
			return operationType;
		}
		
	}
	private class CloudRestoreContext extends RestoreContext {
		/**
		 * Overrides the base destination so cloud restores report destination 2.
		 */
		private final int destination = 2;

		private final boolean compressIfNeed;
		
		private String deviceId = null;
		public CloudRestoreContext(Context context,
				SQLiteDatabase internalDatabase,
				SQLiteDatabase temporaryDatabase,
				String uid, File backupAppDataFile, File backupMediaFile,
				boolean cloudMode, boolean pcMode, String appPath, String mediaPath,
				RestorePatternListDto restorePatternList, boolean needSettingAutoBackup) {
			super(context, internalDatabase, temporaryDatabase, uid, backupAppDataFile, backupMediaFile,
				cloudMode, pcMode, appPath, mediaPath,restorePatternList,needSettingAutoBackup);
			// The compression setting is read once at construction and then returned unchanged.
			compressIfNeed = ImageCompressUtil.isCompressionEnabled(context);
		}

		@Override
		public String getJsCloudDeviceId() {
			// Fetched on first request and cached for the rest of the run.
			if (deviceId == null) {
				deviceId = CloudServiceUtil.getDeviceId(getBaseContext());
			}
			return deviceId;	
		}

		@Override
		public boolean isCompressIfNeed() {
			return compressIfNeed;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getDestination() {
			return destination;
		}
		
	}
	
	/**
	 * 復元時の個別の項目の進捗を受け取るリスナー。
	 */
	private class RestoreCallbacks
			implements jp.co.milarix.backup.RestoreContext.RestoreProgressCallback {

	    /**
	     * Every callback reads currentItem, so restorers must only report progress after the task
	     * has set it. The deletion messages show the current label while data is cleared before
	     * restoring.
	     */
	    @Override
	    public void startedDeletionBeforeRestore() {
	        notifyProgress(
	                0, 0, 0,
	                getFormattedText(R.string.message_deleting,
	                        currentItem.getLabel()));
	    }
	    @Override
		public void deletedBeforeRestore() {
	        notifyProgress(0, 0, 0, currentItem.getLabel());
	    }
		@Override
		public void skippedDuplicate(String message) {
			// Counter mapping: a duplicate raises retried, and a virus skip raises ignored.
			// fillResult then copies these into retriedCount and ignoredCount.
			currentItem.incrementRetried();
		}
		
		@Override
		public void skippedDatasaveboxVirus(String message) {
			currentItem.incrementIgnored();
		}
		
		@Override
		public void started(int step) {
			// Resets the current item with the step the restorer passes, then broadcasts its
			// counts.
			currentItem.reset(step);
			reportProgress();
		}

		@Override
		public void processed() {
			currentItem.incrementCompleted();
			reportProgress();
		}

		@Override
		public void skipped(String message) {
			// A skipped entry raises the failed counter, which fillResult subtracts from the
			// success count.
			currentItem.incrementFailed();
		}

		@Override
		public void errored(Exception error) {
			// A plain error raises the skipped counter, which is also subtracted from successes.
			// It writes a failure log line carrying the item's total count.
			currentItem.incrementSkipped();
			logFailureWithCode(currentItem.getTotal(), currentItem.getLabel());
		}

		@Override
		public void errored(String message, Exception error) {
			// Counts the item as both skipped and completed, unlike errored(error), which only marks it
			// skipped.
			currentItem.incrementSkipped();
			currentItem.incrementCompleted();
			
			logFailure(currentItem.getLabel(), message);
		}
		

		@Override
		public void finished() {
			// The success log counts total minus skipped. For example, a total of 20 with 3
			// skipped logs 17.
			logSuccess(currentItem.getTotal(), currentItem.getLabel());
			
			notifyProgress(currentItem.getCompleted(),
					currentItem.getFailed(),
					currentItem.getTotal(),
					currentItem.getLabel());
		}
		
		@Override
		public void canceled() {
			// Writes a cancel line and broadcasts the item's counts as they were at the moment of
			// cancelling.
			logCancel();
			
			notifyProgress(currentItem.getCompleted(),
					currentItem.getFailed(),
					currentItem.getTotal(),
					currentItem.getLabel());
		}

		@Override
		public void mediaRestored(long processed, long total) {
			// Accumulates over all media groups. notifyProgress uses the running ratio to estimate
			// time left for the cloud groups.
			processedBytes += processed;
			totalBytes += total;
		}

		private void logCancel() {
			writeLog("CANCEL",
					getText(R.string.word_cancel));
		}

		private void logFailureWithCode(int fileCount, String message) {
			writeLog("FAILURE",
					getFormattedText(R.string.format_backup_log,
							message,
							fileCount,
							getText(R.string.word_failure)));
		}

		/**
		 * The first argument receives the item label and the second the error message. The logged
		 * count is the skipped total so far.
		 */
		private void logFailure(String message, String name) {
			writeLog("FAILURE",
					getFormattedText(R.string.format_backup_log,
							message,
							currentItem.getSkipped(),
							getText(R.string.word_failure) + ": " + name));
		}

		private void logSuccess(int fileCount, String message) {
			writeLog("SUCCESS",
					getFormattedText(R.string.format_backup_log,
							message,
							fileCount - currentItem.getSkipped(),
							getText(R.string.word_success)));
		}

		private void writeLog(String status, String message) {
			// Log entries are dropped with a warning if the log could not be opened, so logging
			// never interrupts a restore.
			if (context == null) {
				Log.w("Restore", "BackupContext is null. can't write backup log.");
				return;
			}
			if (logDatabase == null) {
				Log.w("Restore", "LogDatabase is null. can't write backup log.");
				return;
			}

			BackupUtils.writeLog(logDatabase, status, message);
		}
		
	}

	/**
	 * Creates a type-14 scheduled backup job from what was just restored, all in one transaction.
	 * Any failure rolls the whole job back, and the media list cache is cleared either way.
	 */
	private void scheduleBackup(List<Integer> standardApps, List<Integer> userApps, List<Integer> medias) {
		
		// データベースにバックアップを追記します。
		final SQLiteDatabase db = context.getInternalDatabase();
		db.beginTransaction();
		try {
			final Calendar cal = Calendar.getInstance();
			final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			// Today's weekday is converted to the recurrence-day format, so the schedule's weekly
			// day is the day the restore ran. The month day comes from the current time as well.
			final int[] daysOfWeek = { EventRecurrence.calendarDay2Day(dayOfWeek) };
			final int dayOfMonth;
			{
				final Time time = new Time();
				time.setToNow();
				dayOfMonth = time.monthDay;
			}
			
			final Random random = new Random(System.currentTimeMillis());
			
			// The hour is 2, 3 or 4 and the minute 0 to 58, drawn from a generator seeded with the
			// current time.
			int hour = 2 + random.nextInt(3);
			int minute = random.nextInt(59);
			long jobId = BackupMenuUtil2.addBackupHistory(
					context, db, 14, getText(R.string.word_schedule_backup), 1);
			BackupMenuUtil2.saveDataTypeCounts(context, db, jobId, 0);
			
			// Each standard app type that restored successfully is marked selected (state 1) in
			// the new job.
			for (Integer standardApp: standardApps) {
				StandardAppDataDao.updateStateByKey(
						db,
						jobId, standardApp.intValue(), 1);
			}
			
			// User apps are switched on or off as a whole: 1 if any package restored successfully,
			// otherwise 0.
			if (userApps.isEmpty()) {
				BackupMenuUtil2.saveUserAppCounts(
						context, db, jobId, 0);
			} else {
				BackupMenuUtil2.saveUserAppCounts(
						context, db, jobId, 1);
			}
			
			AutoUploadConfig status = AutoUploadConfig.getInitializedConfig(14);
			UploadSettings uploadSettings = UploadSettings.loadSettings(context, 14);
			
			// For each media type, the cached list is built selected or unselected depending on
			// whether that type restored successfully. Types that did not restore also have their
			// auto-upload switched off.
			if (medias.contains(8)) {
				MediaListCache.setImages(MediaListCache.listImages(context, 1));
			} else {
				MediaListCache.setImages(MediaListCache.listImages(context, 0));
				status.setAutoUploadImage(false);
			}
			if (medias.contains(16)) {
				MediaListCache.setAudio(MediaListCache.listAudio(context, 1));
			} else {
				MediaListCache.setAudio(MediaListCache.listAudio(context, 0));
				status.setAutoUploadAudio(false);
			}
			if (medias.contains(32)) {
				MediaListCache.setVideos(MediaListCache.listVideos(context, 1));
			} else {
				MediaListCache.setVideos(MediaListCache.listVideos(context, 0));
				status.setAutoUploadVideo(false);
			}
			if (medias.contains(128)) {
				MediaListCache.setDocuments(MediaListCache.listDocuments(context, 1));
			} else {
				MediaListCache.setDocuments(MediaListCache.listDocuments(context, 0));
				status.setAutoUploadDocument(false);
			}
			// いずれかのメディアが有効ならメディア全体を有効にします。
			status.setAutoUpload(!Boolean.TRUE.equals(status.getAutoUploadImage()) && !Boolean.TRUE.equals(status.getAutoUploadAudio())
					&& !Boolean.TRUE.equals(status.getAutoUploadVideo()) && !Boolean.TRUE.equals(status.getAutoUploadDocument()) ? false : true);
			
			// Existing media records for the job are deleted before the cached lists are saved, so
			// repeated saves do not duplicate rows.
			jp.co.milarix.backup.dao.ImageDao.deleteByBackupId(db, jobId);
			jp.co.milarix.backup.dao.BackupAudioDao.deleteByParent(db, jobId);
			jp.co.milarix.backup.dao.VideoDao.deleteByBackupId(db, jobId);
			jp.co.milarix.backup.dao.DocumentDao.deleteByBackupId(db, jobId);

			BackupMenuUtil2.saveImageRecords(db, jobId);
			BackupMenuUtil2.saveAudioRecords(db, jobId);
			BackupMenuUtil2.saveVideoRecords(db, jobId);
			BackupMenuUtil2.saveDocumentRecords(db, jobId);
			
			BackupMenuUtil2.rebuildGroupStates(context, db, jobId);
			AutoBackupUtil.renameBackup(db, jobId, context.getString(R.string.word_schedule_backup));
			
			AutoBackupScheduleUtil.saveSchedule(context, db, null,
					jobId,
					"",
					status,
					5,
					daysOfWeek,
					dayOfMonth,
					hour,
					minute,
					uploadSettings);
			
			// Commits only if every step above succeeded.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			// Runs after the transaction ends, so the static media cache filled above is emptied
			// whether or not the schedule was saved.
			MediaListCache.clearCache();
		}
	}
}
