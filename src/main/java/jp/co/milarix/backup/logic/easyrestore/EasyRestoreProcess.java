/*
 * Runs an on-device restore, driven by EasyRestoreService, from the backup history row whose uid
 * arrives in the start bundle. restore finds that row and inserts a new backup record. It then
 * opens the app-data and media zip archives and stages their contents into the temporary database.
 * Media groups are restored through CloudHistoryDownloader, and the selected standard data through
 * Restorer objects. Restorers report back through RestoreProgressListener callbacks, which update
 * the shared currentItem; updateProgress turns those counters into phase and overall broadcasts.
 * Each group's result is written to the history detail tables, followed by a completion broadcast
 * and a notification, while cancel only raises a flag that the phases check between steps.
 */
package jp.co.milarix.backup.logic.easyrestore;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.BackupChunk;
import jp.co.milarix.backup.cloudhistory.js3.CloudHistoryDownloader;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.HistoryDetailV2Dao;
import jp.co.milarix.backup.dao.HistoryV2Dao;
import jp.co.milarix.backup.dao.RestoreBackupMediaFileDao;
import jp.co.milarix.backup.dao.RestorePatternDao;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.dto.RestoreResultDto;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetail2Dto;
import jp.co.milarix.backup.dto.UserAppDataRestoreResultDto;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.LogWriter;
import jp.co.milarix.backup.logic.progress.BaseProgress;
import jp.co.milarix.backup.logic.progress.GroupProgress;
import jp.co.milarix.backup.logic.progress.ListBytesProgress;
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
import jp.co.milarix.backup.process.restorer.CountingRestorer;
import jp.co.milarix.backup.process.restorer.HomeShortcutsRestorer;
import jp.co.milarix.backup.process.restorer.MmsRestorer;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;
import jp.co.milarix.backup.process.restorer.SettingsSystemRestorer;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;
import jp.co.milarix.backup.schema.DataGroupTable;
import jp.co.milarix.backup.schema.HistoryTable;
import jp.co.milarix.backup.columns.HistoryUserAppData2Columns;
import jp.co.milarix.backup.service.EasyRestoreService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.ui.activities.easy.ImportProgressActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportResultActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.TempAuthProvider;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.Stopwatch;

import net.lingala.zip4j.exception.ZipException;

/**
 * One instance serves one restore: restoreItems, dataGroups and the byte counters are only ever
 * added to, so a second restore call on the same instance would count the earlier items again.
 */
public class EasyRestoreProcess {
    /**
     * Tag used for every Log call in this class.
     */
    private static final String LOG_CATEGORY = "EasyRestore";

    private final EasyRestoreService service;
    private final RestoreContext context;
    /**
     * The progress object that restorer callbacks, fillResult and the log helpers read and update.
     * It stays null until the first media group or standard item starts, and updateProgress
     * reports -1 as the current type while it is null.
     */
    private BaseProgress currentItem;
    /**
     * Filled once by loadRestoreItems; runRestoreItems iterates it and updateProgress sums its
     * counts and remaining estimates.
     */
    private final List<GroupProgress> restoreItems = new ArrayList<GroupProgress>();
    /**
     * Media groups from loadDataGroups; updateProgress adds their counts and their remaining bytes
     * to the totals.
     */
    private final List<ListBytesProgress> dataGroups = new ArrayList<ListBytesProgress>();
    /**
     * Running sums fed by mediaRestored. While totalSize is 0, updateProgress adds no byte-based
     * estimate and sends false as the last broadcast argument.
     */
    private long totalSize, processedSize;
    /**
     * Opened at the start of restore; writeLog drops messages with a warning while it is null.
     */
    private LogWriter logDatabase;

    /**
     * Reads the start bundle, opens both databases, loads the restore patterns and builds the
     * RestoreContext that every later step uses as its Android Context and shared state.
     */
    @SuppressWarnings("deprecation")
	public EasyRestoreProcess(EasyRestoreService service, Bundle args) {
        super();
        this.currentItem = null;
        this.totalSize = 0;
        this.processedSize = 0;
        this.service = service;
        
        // 必須パラメータ
        String uid = args.getString("uid");
        
        // 任意パラメータ
        String hash = args.containsKey("RestoreServiceextraHash") ? args.getString("RestoreServiceextraHash") : null;
        // Absent keys give null. If the key is present but holds no long, getLong returns the
        // Long.MIN_VALUE default, which is then boxed.
        Long transaction = args.containsKey("extra_transaction") ? args.getLong("extra_transaction", Long.MIN_VALUE) : null;
        String userToken = args.containsKey("extra_user_token") ? args.getString("extra_user_token") : null;
        
        // The internal database holds the history, pattern and selection tables read here; the
        // temporary database receives the staged archive contents. Both are opened writable.
        SQLiteDatabase internalDatabase = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
        SQLiteDatabase temporaryDatabase = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
        
        // Loaded once and wrapped in a list DTO; runRestoreItems hands it to the contacts and
        // calendars restorers.
        List<RestorePatternDto> restorePatternList = RestorePatternDao.getAll(internalDatabase);
        RestorePatternListDto restorePatternListDto = new RestorePatternListDto();
        restorePatternListDto.patterns = restorePatternList;
        
        // Bundle.getBoolean gives false when the key is absent.
        boolean compressIfNeed = args.getBoolean("extra_compress_if_need");
        
        // A null or empty uid throws, so no process is built for such a bundle.
        if (uid == null || uid.length() == 0) {
            throw new RuntimeException("uid is null.");
        }
        // Null when the key is absent; the value is exposed to restorers through
        // getRestoreDataChargeId.
        String restoreDataChargeId = args.getString("restore_data_charge_id");
        this.context = new RestoreContext(
                service.getApplicationContext(), internalDatabase, temporaryDatabase, uid, hash, transaction, userToken, restorePatternListDto,
                compressIfNeed, restoreDataChargeId);
    }

    /**
     * Writes a CANCEL entry whose message is the localized cancel word.
     */
    private void logCancel() {
        writeLog("CANCEL", getString(R.string.word_cancel));
    }

    /**
     * Writes the given count, normally the item's total, with the failure word.
     */
    private void logFailure(int total, String name) {
        writeLog("FAILURE", getString(R.string.format_backup_log, name, total, getString(R.string.word_failure)));
    }

    /**
     * The variant with a reason logs the current item's skipped count, and appends the reason
     * after the failure word.
     */
    private void logFailure(String name, String reason) {
        writeLog("FAILURE", getString(R.string.format_backup_log,
                name, currentItem.getSkipped(), getString(R.string.word_failure) + ": " + reason));
    }

    /**
     * Logs the total minus the skipped count; for example 20 total with 3 skipped logs 17.
     */
    private void logSuccess(int total, String name) {
        writeLog("SUCCESS", getString(R.string.format_backup_log,
                name, total - currentItem.getSkipped() , getString(R.string.word_success)));
    }

    /**
     * A missing context or log database produces only a warning rather than an exception, so a log
     * that never opened does not interrupt the restore.
     */
    private void writeLog(String result, String message) {
        if (context == null) {
            Log.w(LOG_CATEGORY, "BackupContext is null. can't write backup log.");
            return;
        }
        if (logDatabase == null) {
            Log.w(LOG_CATEGORY, "LogDatabase is null. can't write backup log.");
            return;
        }
        BackupUtils.writeLog(logDatabase, result, message);
    }

    /**
     * Sends the current item's completed, failed, total and label as phase progress; currentItem
     * must be set.
     */
    private void notifyProgress() {
        updateProgress(currentItem.getCompleted(), currentItem.getFailed(), currentItem.getTotal(), currentItem.getLabel());
    }
    
    /**
     * Runs the whole restore on the calling thread. Errors from loading, from restoring and from
     * writing results are caught and folded into one ParcelableException, which decides the
     * completion broadcast and the notification. The stopwatch supplies the elapsed time stored on
     * the history row.
     */
    public void restore(Stopwatch stopwatch) {
        // Notification id 1 is used for the start, result and error notifications alike, so each
        // one replaces the previous one.
        showNotification(
                1,
                getString(R.string.message_easy_restore_started),
                getString(R.string.title_easy_restore_started),
                ImportProgressActivity.class);

        Log.d(LOG_CATEGORY, "復元を開始しました。");
        
        ParcelableException exception = null;
        
        // Null when no row matches; restoreFromHistory then throws, the catch below records the
        // error, results stay null and no detail rows are written.
        HistoryDto history = findHistoryById(context.getInternalDatabase(), context.getUid());
        
        List<RestoreResultDto> results = null;
        try {
	        // Opened before any restoring so that the listener's log calls have a target.
	        logDatabase = LogManager.open(BackupUtils.getTempFile(context, "recovery.log"));
            results = restoreFromHistory(context.getInternalDatabase(), history);
            // restoreFromHistory stores errors from its main work in context.error instead of
            // throwing; this turns such a stored error into the exception reported at the end.
            if (context.error != null) {
                exception = new ParcelableException(context.error);
            }
        } catch (Exception e) {
            Log.e(LOG_CATEGORY, "error occurred...", e);
            exception = new ParcelableException(e);
        }
        
        // Results can exist alongside an error, for example when a media group failed, and they
        // are still recorded.
        if (results != null) {
            try {
                boolean occurredError = false;
                for (RestoreResultDto resultLog : results) {
                    HistoryDetail2Dto history2;
                    // Results of group type 64 get the subclass DTO so the same object can also be
                    // written to the user app table below.
                    if (resultLog.dataGroupType != 64) {
                        history2 = new HistoryDetail2Dto();
                    } else {
                        history2 = new UserAppDataHistoryDetail2Dto();
                    }
                    history2.uid = context.getUid();
                    history2.dataGroupType = resultLog.dataGroupType;
                    history2.dataType = resultLog.dataType;
                    history2.dataCount = resultLog.dataCount;
                    // No byte size is recorded for restore rows; it is always zero here.
                    history2.dataSize = 0L;
                    history2.restoredCount = resultLog.restoredCount;
                    history2.skippedCount = resultLog.skippedCount;
                    history2.resultFlag = resultLog.resultFlag;
                    history2.resultMessage = resultLog.resultMessage;
                    history2.skippedDuplicateCount = resultLog.skippedDuplicateCount;
                    history2.skippedDataSaveBoxVirusCount = resultLog.skippedDatasaveboxVirusCount;
                    
                    // Every result gets a detail row first, whatever its group type.
                    insertHistory(context.getInternalDatabase(), history2);
                    
                    // ユーザーアプリ(64)は専用テーブルにも記録する
                    if (history2.dataGroupType == 64) {
                        ((UserAppDataHistoryDetail2Dto)history2).packageName = ((UserAppDataRestoreResultDto)resultLog).packageName;
                        ((UserAppDataHistoryDetail2Dto)history2).displayName = ((UserAppDataRestoreResultDto)resultLog).displayName;
                        // The cast assumes every result with dataType 64 was built as a
                        // UserAppDataRestoreResultDto.
                        insertUserAppHistory(context.getInternalDatabase(), (UserAppDataHistoryDetail2Dto)history2);
                    }
                    // A flag of 5 is only remembered here, so the loop still writes every
                    // remaining row before the error is raised.
                    if (history2.resultFlag == 5) {
                        occurredError = true;
                    }
                }
                // The elapsed time is saved before the error check, so it is stored even when a
                // result carries flag 5.
                HistoryV2Dao.updateHistoryLong(context.getInternalDatabase(), context.getUid(), stopwatch.getElapsed());

                if (occurredError) {
                    // A message-less exception sends any flag-5 result into the catch below, which
                    // ends in the error notification.
                    throw new RuntimeException();
                }
            } catch (Exception e) {
            	Log.e(LOG_CATEGORY, "error occurred...", e);
                exception = new ParcelableException(e);
            }

        }
        
        // The broadcast goes out before the notification; it carries the cancel flag and the
        // exception, which is null on success.
        notifyFinished(context.getUid(), context.isCancelRequested(), exception);

        // A cancelled restore without an error still takes the result notification, only with the
        // cancelled texts.
        if (exception == null) {
            String title;
            String message;
            if (context.isCancelRequested()) {
                title = getString(R.string.message_easy_restore_canceled);
                message = getString(R.string.message_easy_restore_canceled_desc);
            } else {
                title = getString(R.string.message_easy_restore_completed);
                message = getString(R.string.message_easy_restore_completed_desc);
            }
            
            showResultNotification(
                    1,
                    title,
                    message);
            Log.d(LOG_CATEGORY, "復元が完了しました。");
        } else {
            // The error notification opens ImportResultActivity.
            showNotification(
                    1,
                    getString(R.string.title_error),
                    getString(R.string.message_error_occured_during_easy_restore),
                    ImportResultActivity.class);
            Log.d(LOG_CATEGORY, "バックアップにエラーが発生しました。");
        }
        
        Log.d(LOG_CATEGORY,"復元が完了しました。");
    }

    /**
     * Stages both archives and restores every group, returning one result per finished group. A
     * missing history row or two missing archives throw; every error inside the main try is stored
     * through setError, and the results gathered so far are returned.
     */
    private List<RestoreResultDto> restoreFromHistory(SQLiteDatabase db, HistoryDto history) {
        if (history == null) {
            throw new RuntimeException(getString(R.string.message_backup_history_not_found));
        }
        // The new backup row's id is kept on the context for getBackupId and passed to each
        // staging call below.
        long backupId = insertBackupRecord(db, history);
        context.backupId = backupId;
        
        List<RestoreResultDto> results = new ArrayList<RestoreResultDto>();
        
        // Both archive paths come from the part of fileName before its first colon; a name without
        // a colon is used whole.
        File appDataZipFile = BackupUtils.getAppDataZipFile(
                history.storageType, history.fileName.split(":")[0]);
        File mediaZipFile = BackupUtils.getMediaZipFile(
                history.storageType, history.fileName.split(":")[0]);
        // The restore stops here only when both archives are missing; one existing archive is
        // enough to go on.
        if (!appDataZipFile.exists() && !mediaZipFile.exists()) {
            throw new RuntimeException(getString(R.string.message_backup_file_not_found, appDataZipFile.getName()));
        }
        
        // Each phase reports a fixed step number with its label so the progress screen can show
        // the preparation stages.
        updateProgress(0, 0, 3, getString(R.string.message_preparing_restore));
        
        // Created before the try so that the catch can still drop the temporary tables they
        // created.
        AppDataCursorPackager appDataCursorPackager = new AppDataCursorPackager();
        AppDataFilePackager appDataFilePackager = new AppDataFilePackager();
        
        //JS3利用可否判定
        JS3RestoreModel js3RestoreModel = new JS3RestoreModel();
        js3RestoreModel.isDeviceIdMissing(context);
        
        LocalZipSource appSource = null;
        LocalZipSource mediaSource = null;
        
        try {
            // hasChargeId is checked first, so checkCharge and its network call run only when it
            // returns true. Any exception from checkCharge reaches the catch below and ends the
            // restore with the error stored.
            context.chargeAvailable = js3RestoreModel.hasChargeId() && checkCharge(js3RestoreModel);
            // Both archives are opened with the same application-wide password.
            String password = BackupApplication.archivePassword;
            appSource = LocalZipSource.openZipWithPassword(context, appDataZipFile, password);
            mediaSource = LocalZipSource.openZipWithPassword(context, mediaZipFile, password);
            
            ContentTableMapper metaHandler = new ContentTableMapper();
            
            // Stored on the context so that restorers and later steps reach the archives and the
            // metadata through its getters.
            context.appSource = appSource;
            context.mediaSource = mediaSource;
            // The metadata is read from the app-data archive only.
            context.metadata = metaHandler.loadMetadata(appSource);

            updateProgress(1, 0, 4, getString(R.string.message_confirming_app_data));
            
            // Clearing and restoring run in one transaction. An exception before
            // setTransactionSuccessful makes endTransaction roll back, so the earlier staged
            // tables stay as they were.
            context.getTemporaryDatabase().beginTransaction();
            try {
                metaHandler.clearTables(context.getTemporaryDatabase());
                metaHandler.restoreTables(context.getTemporaryDatabase(), backupId, appSource);
                context.getTemporaryDatabase().setTransactionSuccessful();
            } finally {
                context.getTemporaryDatabase().endTransaction();
            }
            
            // The application list rows in the internal database are deleted once metadata is
            // staged, and this happens even when cancel has already been requested.
            clearDatabase(db);
            
            // Each staging phase is skipped once cancel is requested; the later loops check the
            // flag again before doing work.
            if (!context.isCancelRequested()) {
                updateProgress(2, 0, 4, getString(R.string.message_confirming_userapp_data));
                
                appDataCursorPackager.initFromZip(appSource);
                appDataFilePackager.initFromZip(mediaSource);
                // A snapshot taken before the archive restore lets captureNewTables find which
                // tables the restore created, and hasNewTables and dropCreatedTables rely on that
                // pair.
                appDataCursorPackager.saveTableSnapshot(context.getTemporaryDatabase());
                
                // Both packagers share one transaction, so a failure in either one rolls back the
                // clearing and restoring of both.
                context.getTemporaryDatabase().beginTransaction();
                try {
                    appDataCursorPackager.clearTables(context.getTemporaryDatabase());
                    appDataFilePackager.clearTables(context.getTemporaryDatabase());
                    appDataCursorPackager.restoreFromArchive(context.getTemporaryDatabase(), backupId, appSource);
                    appDataFilePackager.restoreFromArchive(context.getTemporaryDatabase(), backupId, mediaSource);
                    
                    context.getTemporaryDatabase().setTransactionSuccessful();
                } finally {
                    context.getTemporaryDatabase().endTransaction();
                }
                
                appDataCursorPackager.captureNewTables(context.getTemporaryDatabase());
            }
            
            
            if (!context.isCancelRequested()) {
                updateProgress(3, 0, 4, getString(R.string.message_confirming_media_data));
                
                MediaBackup mediaDao = new MediaBackup();
                // Media staging errors are swallowed. Because setTransactionSuccessful is not
                // reached, the deletion is rolled back too, and the restore goes on with the media
                // rows that were staged before.
                context.getTemporaryDatabase().beginTransaction();
                try {
                    mediaDao.deleteMedia(context.getTemporaryDatabase());
                    mediaDao.restoreMedia(context.getTemporaryDatabase(), backupId, mediaSource);
                    context.getTemporaryDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    // メディアデータの確認に失敗しても処理を続行する
                } finally {
                    context.getTemporaryDatabase().endTransaction();
                }
            }
            
            // Both lists are loaded even after a cancel; the loops below then skip their work. An
            // unknown standard data type throws here, before any group is restored.
            restoreItems.addAll(loadRestoreItems());
            dataGroups.addAll(loadDataGroups());
            // Called once, after staging and before the first group restore starts.
            DuplicateCheckUtil.storeMedias(context, true);
            TempAuthProvider tempAuthProvider;
            // TextUtils.isEmpty treats null as empty, so a missing hash uses the shared provider
            // instance.
            if (TextUtils.isEmpty(context.getHash())) {
                tempAuthProvider = TempAuthProvider.getInstance();
            } else {
                // ハッシュ末尾の ",true" を除去する
                String hash = context.getHash().replace(",true", "");
                tempAuthProvider = TempAuthProvider.create(context, hash);
            }
            // Media groups are restored before the standard items, in the order that
            // loadDataGroups produced.
            for (ListBytesProgress item : dataGroups) {
                if (!context.isCancelRequested()) {
                    RestoreResultDto result = restoreGroup(tempAuthProvider, item);
                    if (result != null) {
                        results.add(result);
                        // A flag-5 result stops everything. The temporary tables are dropped, the
                        // remaining groups and all standard items are skipped, and the results so
                        // far are returned.
                        if (result.resultFlag == 5) {
                            if (appDataCursorPackager.hasNewTables()) {
                                Log.d(LOG_CATEGORY,"生成したテンプテーブルを破棄します。");
                                appDataCursorPackager.dropCreatedTables(context.getTemporaryDatabase());
                            }
                            return results;
                        }
                    }
                }
            }
            
            // An exception from runRestoreItems reaches the catch below; the media group results
            // already in the list are still returned.
            if (!context.isCancelRequested()) {
                List<RestoreResultDto> results2 = runRestoreItems();
                results.addAll(results2);
            }
            
            // The created temporary tables are dropped on the normal path, just as on the early
            // return and in the catch.
            if (appDataCursorPackager.hasNewTables()) {
                Log.d(LOG_CATEGORY,"生成したテンプテーブルを破棄します。");
                appDataCursorPackager.dropCreatedTables(context.getTemporaryDatabase());
            }
        } catch (Exception e) {
            Log.e(LOG_CATEGORY, e.getMessage(), e);
            
            context.setError(e);

            if (appDataCursorPackager.hasNewTables()) {
                Log.d(LOG_CATEGORY,"生成したテンプテーブルを破棄します。");
                appDataCursorPackager.dropCreatedTables(context.getTemporaryDatabase());
            }
        }
        // Both archives are released after a normal finish or a stored error.
        if (appSource != null) {
            appSource.release();
        }
        if (mediaSource != null) {
            mediaSource.release();
        }
        
        return results;
    }

    /**
     * Copies the storage type, backup type, file name and index-server flag from the history row,
     * and adds the current time and the default locale string. The remaining arguments are fixed
     * at zero and null, and the new row id is returned.
     */
    private long insertBackupRecord(SQLiteDatabase db, HistoryDto history) {
        return BackupDao.insert(db,
            history.storageType,
            history.backupType,
            history.fileName,
            0,
            System.currentTimeMillis(),
            Locale.getDefault().toString(),history.useIndexServer,null);
    }

    /**
     * Builds one GroupProgress for each selected row, in query order. Each wraps the restorers
     * that RestorerFactory creates for the row's data type, and the selection compares the flag
     * column with the string "1".
     */
    private List<GroupProgress> loadRestoreItems() {
        SQLiteDatabase db = context.getInternalDatabase();
        
        Cursor cursor = null;
        try {
            cursor = db.query("t_restore_standard_app_data", new String[] {
                DataGroupTable.id.name,
                DataGroupTable.dataType.name,
            }, DataGroupTable.selectedFlag.name + " = ?", new String[] {
                Integer.toString(1)
            }, null, null, null);

            List<GroupProgress> result = new ArrayList<GroupProgress>();
            while (cursor.moveToNext()) {
                // Column index 1 is dataType because the projection lists id first and dataType
                // second.
                int dataType = cursor.getInt(1);
                
                // API 17 以降はシステム設定(5)とホームショートカット(6)を対象外とする
                if (Build.VERSION.SDK_INT >= 17) {
                    if (dataType == 5 ||
                        dataType == 6) {
                        continue;
                    }
                }
                
                // Every type yields a single restorer except type 5, whose system and secure
                // restorers run in array order under one progress object and one result row.
                switch (dataType) {
                case 7:
                    AlarmsRestorer alarmsRestorer = RestorerFactory.create(
                            context,
                            AlarmsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_alerm),
                            new CountingRestorer[] {alarmsRestorer}));
                    break;
                case 4:
                    BookmarksRestorer bookmarksRestorer = RestorerFactory.create(
                            context,
                            BookmarksRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_bookmark),
                            new CountingRestorer[] {bookmarksRestorer}));
                    break;
                case 9:
                    CalendarsRestorer calendarsRestorer = RestorerFactory.create(
                            context,
                            CalendarsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_calendar),
                            new CountingRestorer[] {calendarsRestorer}));
                    break;
                case 2:
                    CallLogsRestorer callLogsRestorer = RestorerFactory.create(
                            context,
                            CallLogsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_call_history),
                            new CountingRestorer[] {callLogsRestorer}));
                    break;
                case 1:
                    ContactsRestorer contactsRestorer = RestorerFactory.create(
                            context,
                            ContactsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_contact),
                            new CountingRestorer[] {contactsRestorer}));
                    break;
                case 6:
                    HomeShortcutsRestorer homeShortcutsRestorer = RestorerFactory.create(
                            context,
                            HomeShortcutsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_home_shortcut),
                            new CountingRestorer[] {homeShortcutsRestorer}));
                    break;
                case 11:
                    MmsRestorer mmsRestorer = RestorerFactory.create(
                            context,
                            MmsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_mms),
                            new CountingRestorer[] {mmsRestorer}));
                    break;
                case 10:
                    MusicPlaylistsRestorer musicPlaylistsRestorer = RestorerFactory.create(
                            context,
                            MusicPlaylistsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_music_playlist),
                            new CountingRestorer[] {musicPlaylistsRestorer}));
                    break;
                case 5:
                    SettingsSystemRestorer settingsSystemRestorer = RestorerFactory.create(
                            context,
                            SettingsSystemRestorer.class);
                    SettingsSecureRestorer settingsSecureRestorer = RestorerFactory.create(
                            context,
                            SettingsSecureRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_system),
                            new CountingRestorer[] {settingsSystemRestorer, settingsSecureRestorer}));
                    break;
                case 3:
                    SmsRestorer smsRestorer = RestorerFactory.create(
                            context,
                            SmsRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_sms),
                            new CountingRestorer[] {smsRestorer}));
                    break;
                case 8:
                    UserDictionaryRestorer userDictionaryRestorer = RestorerFactory.create(
                            context,
                            UserDictionaryRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.label_system_app_dictionary),
                            new CountingRestorer[] {userDictionaryRestorer}));
                    break;
                case 12:
                    ApplicationListRestorer applicationListRestorer = RestorerFactory.create(
                            context,
                            ApplicationListRestorer.class);
                    result.add(new GroupProgress(context, dataType, getString(R.string.lable_system_app_application_list),
                            new CountingRestorer[] {applicationListRestorer}));
                    break;
                // Any type outside the cases above throws, which ends the whole restore through
                // restoreFromHistory's catch.
                default:
                    throw new RuntimeException("invalid dataType . [" + dataType + "]");
                }
            }
            return result;
        } finally {
            // The finally closes the cursor on the normal path and on a thrown type error alike.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Runs each standard item's restorers and returns one result per item handled. A cancel seen
     * before an item stops the loop, so later items get no result row.
     */
    private List<RestoreResultDto> runRestoreItems() throws IOException, ZipException {
        List<RestoreResultDto> resultDtos = new ArrayList<RestoreResultDto>();
        for (GroupProgress item : restoreItems) {
            if (context.isCancelRequested()) {
                break;
            }
            
            boolean isProcessed = false;
            
            RestoreResultDto resultDto = new RestoreResultDto();
            resultDto.dataGroupType = item.getType();
            resultDto.dataType = item.getLevel();
            // currentItem is set before the handlers run, so their listener callbacks update this
            // item.
            currentItem = item;
            // Resets the phase display to zero with the item's label before its restorers report.
            updateProgress(0, 0, 0, currentItem.getLabel());
            for (Restorer handler : item.getHandlers()) {
                if (handler != null) {
                    Log.d(LOG_CATEGORY,"" + item.getLevel());
                    // Contacts and calendars restorers receive the pattern list right before their
                    // restore call.
                    if (handler instanceof ContactsRestorer) {
                        ((ContactsRestorer)handler).setRestorePatternList(context.restorePatternList);
                    } else if (handler instanceof CalendarsRestorer) {
                        ((CalendarsRestorer)handler).setRestorePatternList(context.restorePatternList);
                    }
                    // A restorer exception leaves this method at once, and the standard item
                    // results gathered so far are lost because the list is never returned.
                    handler.restore(context);
                    isProcessed = true;
                }
            }
            // Counts come from fillResult in both branches. The flag is 0 when at least one
            // handler ran, and 1 with the unsupported message when every handler was null.
            if (isProcessed) {
                fillResult(resultDto);
                resultDto.resultFlag = 0;
            } else {
                fillResult(resultDto);
                resultDto.resultFlag = 1;
                resultDto.resultMessage = getString(R.string.message_uncorrespondence);
            }
            resultDtos.add(resultDto);
        }

        return resultDtos;
    }

    /**
     * With an activity class, the intent carries the uid, the cancel flag, the optional
     * transaction, hash and token, and the compress flag. Without one, the notification gets a
     * broadcast PendingIntent with a fixed action.
     */
    private void showNotification(int notificationId, String title, String message, Class<?> clazz) {
        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(context);
        PendingIntent contentIntent;
        if (clazz != null) {
            Intent intent = new Intent(context, clazz);
            intent.putExtra("uid", context.getUid());
            // SINGLE_TOP reuses an activity already at the top, and REORDER_TO_FRONT brings a
            // running one forward instead of stacking a new copy.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("extra_restore_cancel", context.isCancelRequested());

            if (context.transaction != null) {
                intent.putExtra("extra_transaction", context.transaction);
            }
            if (context.hash != null) {
                intent.putExtra("extra_hash", context.hash);
            }
            if (context.userToken != null) {
                intent.putExtra("extra_user_token", context.userToken);
            }
            intent.putExtra("extra_compress_if_need", context.isCompressIfNeed());
            intent.putExtra("extra_has_error", true);
    
            // FLAG_CANCEL_CURRENT with request code 0 cancels any earlier matching PendingIntent,
            // so the new extras take effect.
            contentIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
            
        } else {
            Intent intent = new Intent("jp.co.milarix.backup.EMPTY");
            contentIntent = PendingIntent.getBroadcast(context,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            
        }
        // The notification's title is always the app name; the title argument becomes only the
        // ticker text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_default");

        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        
        notificationMgr.notify(notificationId, builder.build());
    }

    /**
     * Works like showNotification but always opens ImportResultActivity. It leaves out the
     * transaction extra and sets the error extra to false.
     */
    private void showResultNotification(int notificationId, String title, String message) {
        NotificationManagerCompat notificationMgr = NotificationManagerCompat.from(context);
        Intent intent = new Intent(context, ImportResultActivity.class);
        intent.putExtra("uid", context.getUid());
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        if (context.hash != null) {
            intent.putExtra("extra_hash", context.hash);
        }
        if (context.userToken != null) {
            intent.putExtra("extra_user_token", context.userToken);
        }
        intent.putExtra("extra_restore_cancel", context.isCancelRequested());
        intent.putExtra("extra_has_error", false);
        intent.putExtra("extra_compress_if_need", context.isCompressIfNeed());

        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_id_default");

        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setTicker(title);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        
        notificationMgr.notify(notificationId, builder.build());
    }

    /**
     * Returns the first t_history row whose uid matches, or null when none does; the cursor
     * indexes follow the projection order.
     */
    private HistoryDto findHistoryById(SQLiteDatabase db, String uid) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "t_history",
                    new String[] {
                            HistoryTable.id.name,
                            HistoryTable.uid.name,
                            HistoryTable.storageType.name,
                            HistoryTable.backupType.name,
                            HistoryTable.fileName.name,
                            HistoryTable.fileSize.name,
                            HistoryTable.startDatetime.name,
                            HistoryTable.elapsedTime.name,
                            HistoryTable.resultFlag.name,
                            HistoryTable.resultMessage.name,
                            HistoryTable.fileExistFlag.name,
                    },
                    HistoryTable.uid.name + " = ?",
                    new String[] {
                        uid,
                    },
                    null,
                    null,
                    null);
            
            HistoryDto historyDto = null;
            if (cursor.moveToFirst()) {
                historyDto = new HistoryDto();
                historyDto.id = cursor.getLong(0);
                historyDto.uid = cursor.getString(1);
                historyDto.storageType = cursor.getInt(2);
                historyDto.backupType = cursor.getInt(3);
                historyDto.fileName = cursor.getString(4);
                historyDto.fileSize = cursor.getLong(5);
                historyDto.startDatetime = cursor.getLong(6);
                historyDto.elapsedTime = cursor.getLong(7);
                historyDto.resultFlag = cursor.getInt(8);
                historyDto.resultMessage = cursor.getString(9);
            }
            // The cursor is closed here on success; the catch closes it on a RuntimeException and
            // rethrows.
            cursor.close();
            return historyDto;
        } catch (RuntimeException e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
    }

    /**
     * Strings resolve through the RestoreContext, which is also the Android Context used for
     * intents and notifications.
     */
    private String getString(int id) {
        return context.getString(id);
    }

    private String getString(int id, Object... args) {
        return context.getString(id, args);
    }

    /**
     * Sends the phase progress first and then an overall one. The overall percentage is the summed
     * completed count over the summed total of all items and groups, and the remaining estimate
     * adds, per standard item, remaining()/10, plus, per media group, its remaining bytes divided
     * by the byte rate.
     */
    private void updateProgress(int current, int failed, int phaseTotal, String label) {
        service.broadcastProgress(
                context.getUid(),
                current,
                failed,
                phaseTotal,
                label);
        
        int sumCompleted = 0;
        int sumTotal = 0;
        long minutes = 0;
        for (GroupProgress item : restoreItems) {
            sumTotal += item.getTotal();
            sumCompleted += item.getCompleted();
            // For example, a standard item with remaining() of 95 adds 9, because of integer
            // division.
            minutes += item.remaining() / 10L;
        }
        long initByte = totalSize;
        long rate = 0;
        if (initByte != 0) {
            // The rate is processedSize*1000/totalSize, raised to 1 when the division gives 0,
            // which also avoids dividing by zero below. For example, 500 of 2000 bytes gives 250,
            // and a group with 10000 bytes left then adds 40.
            rate = processedSize * 1000 / totalSize;
            if (rate == 0) rate = 1;
        }
        for (ListBytesProgress item : dataGroups) {
            sumTotal += item.getTotal();
            sumCompleted += item.getCompleted();
            
            if (initByte != 0) {
                minutes += item.remainingBytes() / rate;
            }
        }

        // -1 is sent as the current type before any item or group has started.
        int currentType = currentItem == null ? -1 : currentItem.getType();
        service.broadcastTotalProgress(
        		context.getUid(),
                percent(sumCompleted, sumTotal),
                label,
                current,
                phaseTotal,
                (int)minutes,
                currentType,
                initByte != 0 ? true : false);
    }

    /**
     * Integer percentage, 0 when the total is 0; for example 7 of 9 gives 77.
     */
    private static int percent(int current, int total) {
        if (total == 0) return 0;
        return current * 100 / total;
    }

    private void notifyFinished(String uid, boolean isCanceled, ParcelableException exception) {
        service.broadcastCompleted(uid, isCanceled, exception);
    }

    /**
     * Only sets the flag; work stops at the next point in this class or in a restorer that checks
     * isCancelRequested.
     */
    public void cancel() {
        context.requestCancel();
    }

    /**
     * Holds the state that restorers read through the parent's getters. It is built with a
     * RestoreProgressListener as its callback, and restoreFromHistory fills backupId, metadata,
     * the sources, the charge flag and any error during the run.
     */
    private class RestoreContext extends jp.co.milarix.backup.RestoreContext {
        /**
         * These fixed values are returned through the RestoreContext overrides below for every easy
         * restore.
         */
        private final int operationType = 1;
        private final int destination = 3;
        private final String uid;
        private final String hash;
        private final Long transaction;
        private final SQLiteDatabase internalDatabase;
        private final SQLiteDatabase temporaryDatabase;

        private final String userToken;

        private final RestorePatternListDto restorePatternList;
        private final boolean compressIfNeed;
        /**
         * Zero until insertBackupRecord runs; getBackupId boxes it.
         */
        private long backupId;
        private BackupMetadata metadata;
        private ZipArchiveAccess appSource;
        private ZipArchiveAccess mediaSource;
        /**
         * Read directly by restore once restoreFromHistory returns.
         */
        private Exception error;
        private boolean chargeAvailable;
        private String restoreDataChargeId;

        public RestoreContext(
                final Context applicationContext, 
                SQLiteDatabase internalDatabase,
                SQLiteDatabase temporaryDatabase,
                String uid,
                String hash,
                Long transaction,
                String userToken,
                RestorePatternListDto restorePatternList,
                boolean compressIfNeed,
                String restoreDataChargeId) {
            // The listener is an inner class of the outer process, so its callbacks reach
            // currentItem, updateProgress and the log helpers.
            super(applicationContext, new RestoreProgressListener());
            this.internalDatabase = internalDatabase;
            this.temporaryDatabase = temporaryDatabase;
            this.uid = uid;
            this.hash = hash;
            this.transaction = transaction;
            this.userToken = userToken;
            this.restorePatternList = restorePatternList;
            this.compressIfNeed = compressIfNeed;
            this.restoreDataChargeId = restoreDataChargeId;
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
        public Long getTransaction() {
            return transaction;
        }

        @Override
        public String getHash() {
            return hash;
        }

        @Override
        public boolean isCompressIfNeed() {
            return compressIfNeed;
        }

        public void setError(Exception e) {
            this.error = e;
        }

        @Override
        public int getOperationType() {
            return operationType;
        }

        @Override
        public boolean isAvailableCharge() {
            return chargeAvailable;
        }
        
        @Override
        public String getRestoreDataChargeId() {
            return restoreDataChargeId;
        }

        @Override
        public int getDestination() {
            return destination;
        }

        /**
         * All three of these answers are fixed at false for every easy restore.
         */
        @Override
        public boolean doesRestoreSettings() {
            return false;
        }

        @Override
        public boolean doesRestoreSyncData() {
            return false;
        }

        @Override
        public boolean doesDeleteBeforeRestore() {
            return false;
        }
    }

    /**
     * Turns restorer events into counter changes on currentItem, and some of them into broadcasts
     * or log entries. Every method here except mediaRestored dereferences currentItem, so
     * restorers may report only after restoreGroup or runRestoreItems has set it.
     */
    private class RestoreProgressListener implements jp.co.milarix.backup.RestoreContext.RestoreProgressCallback {
        @Override
        public void startedDeletionBeforeRestore() {
            // During the deletion-before-restore step, the phase label shows the deleting message
            // for the current item.
            updateProgress(0, 0, 0, getString(R.string.message_deleting, currentItem.getLabel()));
        }

        @Override
        public void deletedBeforeRestore() {
            updateProgress(0, 0, 0, currentItem.getLabel());
        }

        /**
         * Duplicates count as retried and virus skips count as ignored. skipped counts as
         * failed, and both error callbacks count as skipped.
         */
        @Override
        public void skippedDuplicate(String message) {
            currentItem.incrementRetried();
        }

        @Override
        public void skippedDatasaveboxVirus(String message) {
            currentItem.incrementIgnored();
        }

        @Override
        public void started(int max) {
            // Resets the item to the new maximum and broadcasts at once, so the screen shows 0 of
            // max.
            currentItem.reset(max);
            notifyProgress();
        }

        @Override
        public void processed() {
            currentItem.incrementCompleted();
            notifyProgress();
        }

        /**
         * Skip, duplicate and virus events do not broadcast; they show up with the next processed,
         * finished or canceled callback.
         */
        @Override
        public void skipped(String message) {
            currentItem.incrementFailed();
        }
        
        @Override
        public void errored(Exception e) {
            currentItem.incrementSkipped();
            // This variant logs the item's total with the failure word.
            logFailure(currentItem.getTotal(), currentItem.getLabel());
        }
        
        @Override
        public void errored(String message, Exception e) {
            currentItem.incrementSkipped();
            // The error also counts as completed, so the completed count can still reach the
            // total.
            currentItem.incrementCompleted();
            logFailure(currentItem.getLabel(), message);
        }
        
        @Override
        public void finished() {
            // The success entry logs the total minus the skipped count, followed by a final
            // broadcast of the item's counts.
            logSuccess(currentItem.getTotal(), currentItem.getLabel());
            updateProgress(currentItem.getCompleted(), currentItem.getFailed(), currentItem.getTotal(), currentItem.getLabel());
        }
        
        @Override
        public void canceled() {
            logCancel();
            updateProgress(currentItem.getCompleted(), currentItem.getFailed(), currentItem.getTotal(), currentItem.getLabel());
        }

        @Override
        public void mediaRestored(long backupedSize, long totalSize2) {
            // Both values add up across calls, and updateProgress derives its byte rate from the
            // running sums.
            processedSize += backupedSize;
            totalSize += totalSize2;
        }
    }

    /**
     * Maps the DTO fields onto the detail insert and returns the DAO's id unchecked.
     */
    private long insertHistory(SQLiteDatabase db, HistoryDetail2Dto dto) {
        long id = HistoryDetailV2Dao.insertHistoryDetailV2(
                db, dto.uid, dto.dataGroupType, dto.dataType, dto.dataCount, dto.dataSize,
                dto.restoredCount, dto.skippedCount, dto.resultFlag, dto.resultMessage,
                dto.skippedDuplicateCount, dto.skippedDataSaveBoxVirusCount);
        return id;
    }
    
    /**
     * Writes the uid, data type, package name and display name into the user app table. db.insert
     * returns -1 on failure, and any id below 1 throws, which restore catches as an error.
     */
    private long insertUserAppHistory(SQLiteDatabase db, UserAppDataHistoryDetail2Dto dto) {
        ContentValues values = new ContentValues();

        String table = "t_history_user_app_data2";
        values.put(HistoryUserAppData2Columns.UID.name, dto.uid);
        values.put(HistoryUserAppData2Columns.DATA_TYPE.name, dto.dataType);
        values.put(HistoryUserAppData2Columns.PACKAGE_NAME.name, dto.packageName);
        values.put(HistoryUserAppData2Columns.DISPLAY_NAME.name, dto.displayName);

        long id = db.insert(table, null, values);
        if (id < 1) {
            throw new RuntimeException(getString(R.string.message_failed_to_create_userapp_history));
        }
        return id;
    }

    /**
     * Deletes every application list row in the given database.
     */
    private void clearDatabase(SQLiteDatabase db) {
        BackupApplicationListDao.deleteAll(db);
    }


    /**
     * Builds one byte-tracked group for each media type that has chunks; the order of the array is
     * the order in which the groups are restored.
     */
    private List<ListBytesProgress> loadDataGroups() {
        int[] types = new int[] {
                16,
                8,
                32,
                128,
                256,
        };

        List<ListBytesProgress> groups = new ArrayList<ListBytesProgress>();
        SQLiteDatabase db = context.getInternalDatabase();
        for (int type : types) {
            List<BackupChunk> chunkList = RestoreBackupMediaFileDao.findRestoreBackupMediaFiles(db, type);

            List<Long> chunkIds = new ArrayList<Long>();
            boolean loadedData = false;
            for (BackupChunk chunk : chunkList) {
                // The list named chunkIds collects each chunk's fileSize, and ListBytesProgress
                // receives it.
                chunkIds.add(chunk.fileSize);
                loadedData = true;
            }
            // A type with no chunks gets no group, and so no result row.
            if (!loadedData) {
                Log.d(LOG_CATEGORY, "復元対象はありません。: " + type);
                continue;
            }
            
            // Each type in the array has a case, so every loaded group receives a label.
            switch (type) {
            case 8:
                groups.add(new ListBytesProgress(type, getString(R.string.label_image_data), chunkIds));
                break;
            case 32:
                groups.add(new ListBytesProgress(type, getString(R.string.label_video_data), chunkIds));
                break;
            case 16:
                groups.add(new ListBytesProgress(type, getString(R.string.label_audio_data), chunkIds));
                break;
            case 128:
                groups.add(new ListBytesProgress(type, getString(R.string.label_document_data), chunkIds));
                break;
            case 256:
                groups.add(new ListBytesProgress(type, getString(R.string.label_line_talk_history), chunkIds));
                break;
            }
        }
        return groups;
    }

    /**
     * Restores one media group through CloudHistoryDownloader and returns a flag-0 result. Only
     * ErrorCodeException becomes a flag-5 result here; any other exception reaches
     * restoreFromHistory's catch.
     */
    private RestoreResultDto restoreGroup(TempAuthProvider tempAuthProvider, ListBytesProgress item) {
        try {
            currentItem = item;
            updateProgress(0, 0, 0, currentItem.getLabel());
            
            RestoreResultDto resultDto = new RestoreResultDto();
            
            resultDto.dataGroupType = item.getType();
            
            CloudHistoryDownloader downloader = new CloudHistoryDownloader(
                    tempAuthProvider);
            downloader.restoreEntries(context, item.getType());
            
            fillResult(resultDto);
            resultDto.resultFlag = 0;
            return resultDto;
        } catch (ErrorCodeException e) {
            CrashReporter.recordException(e);

            GoogleAnalyticsHelper.trackError(e);
            RestoreResultDto resultDto = new RestoreResultDto();
            fillResult(resultDto);
            // Only a value of exactly -1 is raised to 0; for example 0 completed, 1 failed and 0
            // skipped give -1.
            if (resultDto.restoredCount == -1) {
                resultDto.restoredCount = 0;
            }
            resultDto.dataGroupType = item.getType();
            resultDto.resultFlag = 5;
            resultDto.resultMessage = e.getMessage();
            return resultDto;
        }
    }

    /**
     * Copies currentItem's counters into the result, so it must run after currentItem points at
     * the item being reported.
     */
    private void fillResult(RestoreResultDto resultDto) {
        resultDto.dataCount = currentItem.getTotal();
        // The completed count excludes failed and skipped items. processed increments completed for
        // every item it sees, and errored(message, e) also increments it. For example, 10 completed, 2
        // failed and 1 skipped give 7.
        resultDto.restoredCount = currentItem.getCompleted() - currentItem.getFailed() - currentItem.getSkipped();
        resultDto.skippedCount = currentItem.getFailed();
        resultDto.skippedDuplicateCount = currentItem.getRetried();
        resultDto.skippedDatasaveboxVirusCount = currentItem.getIgnored();
    }
    
    /**
     * True when the product charge map has a charge for product 2 or product 1. Network and
     * charge-list exceptions propagate to the caller.
     */
    private boolean checkCharge(JS3Model js3model) throws NetworkIOException, UnexpectedException,
            JS3Model.FailedToChargeListException,
            JS3Model.JS3ChargeAccountDeletedException {
        JS3Model.ProductChargeMap productChargeMap = js3model.getProductChargeMap();
        return productChargeMap.hasCharge(2) || productChargeMap.hasCharge(1);
    }
}
