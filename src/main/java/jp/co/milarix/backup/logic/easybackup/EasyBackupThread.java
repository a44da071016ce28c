/*
 * Runs one easy backup job described by a service bundle and reports how it ended. runBackup
 * checks consent, resets the log and calls doBackup. doBackup writes a failed history row,
 * extracts internal and selected system data into a temporary database, packs it into a zip, marks
 * the history as success, uploads the archive and then media files, and refreshes cached plan
 * data. Extractors report progress through BackupProgressListener into currentTask, and
 * updateProgress sums every queued task into one percentage. Failures are stored on the shared
 * BackupContext and become a failed history row, a completion broadcast and a notification.
 */
package jp.co.milarix.backup.logic.easybackup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.product.ProductDto;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.LineDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.domain.file.BackupFileSet;
import jp.co.milarix.backup.domain.file.FileEntrySet;
import jp.co.milarix.backup.domain.usecase.backup.BackupFileCollector;
import jp.co.milarix.backup.domain.usecase.backup.JS3UploadToS3UseCase;
import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.LogWriter;
import jp.co.milarix.backup.logic.InvalidEasyBackupException;
import jp.co.milarix.backup.logic.LocalIOException;
import jp.co.milarix.backup.logic.backup.AllEntryItem;
import jp.co.milarix.backup.logic.backup.EmptyItem;
import jp.co.milarix.backup.logic.backup.ExtractorArrayItem;
import jp.co.milarix.backup.logic.backup.ProgressItem;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.CountableExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSecureExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.internal.InternalDatabaseExtractor;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.media.columns.TableRegistryImpl;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.schema.BackupJobWithAccount;
import jp.co.milarix.backup.schema.DataBackupResults;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.EasyBackupService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.ui.activities.CommonErrorDialogActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportProgressActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportResultActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportResultFailureActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3BackupModel;
import jp.co.milarix.backup.ui.activities.js3.JS3IOException;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3NoContentException;
import jp.co.milarix.backup.ui.activities.js3.TempAuthProvider;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.backup.util.ZipArchiveWriter2;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.io.FileSizeTooLargeException;

import net.lingala.zip4j.exception.ZipException;

/**
 * The task lists and size counters are filled during doBackup and are not cleared anywhere in this
 * class, so they describe the run made by this instance.
 */
public class EasyBackupThread {

    private final EasyBackupService service;

    private final BackupContext backupContext;

    private LogWriter logWriter;

    /**
     * The task whose counters the progress callbacks update. It is null until doBackup assigns
     * one, and updateProgress reads it directly, so it must be set before any progress is
     * broadcast.
     */
    private ProgressItem currentTask = null;

    /**
     * Extractor tasks built from the selected system data rows. They are filled only when the run
     * is not an auto upload, and updateProgress sums them.
     */
    private final List<ExtractorArrayItem> extractorTasks = new LinkedList<ExtractorArrayItem>();

    /**
     * Media upload tasks, one per file kind. They are filled only when media upload is enabled,
     * and updateProgress sums the selected ones.
     */
    private final List<AllEntryItem> mediaTasks = new LinkedList<AllEntryItem>();

    private EmptyItem extraTask = null;

    /**
     * linkSpeed adds to these byte counters. While totalSize is zero, updateProgress adds no
     * remaining-byte estimate for media tasks.
     */
    private Long totalSize = 0L;

    private Long processedSize = 0L;

    /**
     * Reads the job settings from the bundle. A missing media support state defaults to 1, which
     * turns off all media upload in doBackup. loadBackupInfo throws before any field is set when
     * the id has no row. The main database becomes the context's internal database and the backup
     * database becomes its temporary one. The string read under the passwd key fills the parameter
     * stored as destinationPath.
     */
    public EasyBackupThread(EasyBackupService service, Bundle bundle) {
        long backupId = bundle.getLong("backup_id");
        final String backupPassword = bundle.getString("passwd");
        final int mediaSupportState = bundle.getInt("EXTRA_JS3_MEDIA_SUPPORT_STATE", 1);
        final boolean isAutoUpload = bundle.getBoolean("extraAutoUpload");
        final boolean autoUpdateProduct = bundle.getBoolean("extra_available_auto_update_product");
        
        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
        SQLiteDatabase backupDb = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
        BackupDto backupInfo = loadBackupInfo(db, backupId);
        this.service = service;
        this.backupContext = new BackupContext(service.getApplicationContext(), db, backupDb,
                new BackupProgressListener(), backupInfo, backupPassword, mediaSupportState,
                isAutoUpload, autoUpdateProduct, false);
    }
    
    private void cancelWriteLog() {
        writeLog("CANCEL", getResString(R.string.word_cancel));
    }

    /**
     * The localized failure word follows the task title and a count in the formatted line. The
     * FAILURE token is stored beside it as the status field.
     */
    private void writeFailureLog(int count, String type) {
        writeLog("FAILURE", getFormattedString(R.string.format_backup_log, type, count, getResString(R.string.word_failure)));
    }

    private void writeSuccessLog(int count, String type) {
        writeLog("SUCCESS", getFormattedString(R.string.format_backup_log, type, count, getResString(R.string.word_success)));
    }

    /**
     * Used by the skip callback: the path argument carries the message the extractor passed when
     * it skipped an entry.
     */
    private void writeSkipLog(String type, String path) {
        writeLog("SKIP", getFormattedString(R.string.format_backup_skip_filenotfound_log, type, path));
    }

    /**
     * Each entry holds three quoted fields joined by ContextUtils.joinQuoted: the current epoch
     * milliseconds, the status token and the text. Until runBackup sets the writer, entries are
     * dropped with a warning. A LogException goes to the crash reporter and is not rethrown, so a
     * log write failure does not stop the backup.
     */
    private void writeLog(String status, String title) {
        if (backupContext == null) {
            Log.w(EasyBackupThread.class.getSimpleName(), "BackupContext is null. can't write backup log.");
            return;
        }
        // The writer is copied to a local so that the null check and the write use the same
        // object.
        LogWriter logWriter = this.logWriter;
        if (logWriter == null) {
            Log.w(EasyBackupThread.class.getSimpleName(), "LogDatabase is null. can't write backup log.");
            return;
        }

        long time = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer(10);

        String[] logs = new String[]{ String.valueOf(time), String.valueOf(status), title };

        try {
            logWriter.write(ContextUtils.joinQuoted(logs, sb));
        } catch (LogException e) {
            CrashReporter.recordException(e);
            Log.e(EasyBackupThread.class.getSimpleName(), e.toString(), e);
        }
    }

    /**
     * Only sets the cancel flag on the context. doBackup checks it between stages, and runBackup
     * deletes the archive once doBackup returns.
     */
    public void cancel() {
        backupContext.requestCancel();
    }

    /**
     * Entry point for one run. Without consent nothing is backed up, and the license notification
     * is shown at most once per 604800000 ms, which is seven days, counted from the stored time.
     * Otherwise the log is reset and doBackup runs. Any failure it stored, or exception it threw,
     * becomes the ParcelableException that picks the broadcast and the notification.
     */
    public void runBackup(long startTime) {
        if (!AgreementVersion.CONSENT.isAgreed(backupContext)) {
            long lastShowNotificationTime = PreferenceHelper.getLong(backupContext,
                    "pref_re_grant_notify_show_time", 0L);
            // Example: with a stored time of 1,000, a check at 604,801,000 is not later than the
            // limit, so nothing is shown; a check at 604,801,001 shows the notification and stores
            // the new time. A missing preference reads as 0, so the first check shows it.
            if (System.currentTimeMillis() > lastShowNotificationTime + 604800000L) {
                BackupUtils.showLicenseNotification(backupContext);
                PreferenceHelper.putLong(backupContext, "pref_re_grant_notify_show_time",
                        System.currentTimeMillis());
            }
            return;
        }

        showProgressNotification(getResString(R.string.message_easy_backup_started),
                getResString(R.string.title_easy_backing_up), ExportProgressActivity.class);
        Log.d(EasyBackupThread.class.getSimpleName(), "バックアップを開始しました。");
        ParcelableException pe = null;
        try {
            // truncate empties whatever an earlier run left in the temp log file. Until the writer
            // is stored in the field, writeLog drops every entry.
            LogWriter lw = LogManager.open(BackupUtils.getTempFile(backupContext, "backup.log"));
            lw.truncate();
            logWriter = lw;

            doBackup(startTime);
            // doBackup normally stores failures with setFailure instead of throwing, so the stored
            // failure is checked here. It is wrapped after a 500 ms pause, and an interrupted
            // pause is ignored.
            if (backupContext.failure != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }

                pe = new ParcelableException(backupContext.failure);
            }
        } catch (Exception e) {
            Log.e(EasyBackupThread.class.getSimpleName(), "error occurred...", e);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
            pe = new ParcelableException(e);
        }

        // Completion is broadcast before any notification is built. Success, cancel and failure
        // all use this call, and the cancel flag and pe tell them apart.
        notifyBackupFinished(backupContext.getMetadata().getUid(), backupContext.isCancelRequested(),
                pe);

        try {
            // A null pe covers both a successful run and a canceled one; only the notification
            // wording differs.
            if (pe == null) {
                String title;
                String body;
                if (backupContext.isCancelRequested()) {
                    title = getResString(R.string.message_easy_backup_canceled);
                    body = getResString(R.string.message_easy_backup_canceled_desc);
                } else {
                    title = getResString(R.string.message_easy_backup_completed);
                    body = getResString(R.string.message_easy_backup_completed_desc);
                }
                showResultNotification(title, body);
                // The local archive is deleted once the run ends without a failure.
                deleteFile(backupContext.backupFile);
                Log.d(EasyBackupThread.class.getSimpleName(), "バックアップが完了しました。");
            } else {
                // On failure the progress notification is reused with failure wording and opens
                // ExportResultFailureActivity. The error dialog is added only for scheduled or
                // auto-upload runs.
                showProgressNotification(getResString(R.string.title_error),
                        getResString(R.string.message_error_occured_during_easy_backup),
                        ExportResultFailureActivity.class);
                if (backupContext.backupInfo.scheduleFlag == 1
                        || backupContext.autoUpload) {
                    showErrorDialog();
                }
                Log.d(EasyBackupThread.class.getSimpleName(), "バックアップにエラーが発生しました。");
            }
        } catch (Exception e) {
            CrashReporter.recordException(e);
            Log.e(EasyBackupThread.class.getSimpleName(), "error", e);
        } finally {
            // For canceled runs the finally deletes the archive again and repeats the completion
            // broadcast, even if building the notification threw. A canceled run therefore
            // broadcasts completion twice.
            if (backupContext.isCancelRequested()) {
                deleteFile(backupContext.backupFile);
                notifyBackupFinished(backupContext.getMetadata().getUid(),
                        backupContext.isCancelRequested(), pe);
            }
        }
    }

    /**
     * The result of File.delete is ignored, so a file that cannot be removed is left without
     * notice.
     */
    private void deleteFile(File file) {
        file.delete();
    }

    /**
     * Used on the cancel exits inside doBackup. A close failure is only reported to the crash
     * reporter, so it does not turn a cancel exit into a failure.
     */
    private void closeAppDestinationQuietly() {
        if (backupContext.getAppDestination() != null) {
            try {
                backupContext.getAppDestination().close();
            } catch (Exception closeError) {
                CrashReporter.recordException(closeError);
            }
        }
    }

    /**
     * Throws a RuntimeException naming the id when no row exists, which aborts the constructor.
     */
    private BackupDto loadBackupInfo(SQLiteDatabase db, long backupId) {
        BackupDto backupInfo = BackupDao.findById(db, backupId);
        if (backupInfo != null) {
            return backupInfo;
        }
        throw new RuntimeException("backup info not found. [" + backupId + "]");
    }

    /**
     * Runs the stages in a fixed order: history row, permission and network checks, device
     * registration, upload flags, charge state, storage check, archive open, internal and system
     * extraction, table packing, history update, archive close, size check, archive upload,
     * history cache and media upload. Exceptions from these stages become a failed history row and
     * are stored with setFailure instead of propagating. The finally block closes the charge API
     * and, when cancel was requested, deletes the archive.
     */
    private void doBackup(long startTime) {
        ContentTableMapper contentTableMapper = new ContentTableMapper();
        TableRegistryImpl tableRegistry = new TableRegistryImpl();

        JS3BackupModel helper = new JS3BackupModel();
        try {
            try {
                SQLiteDatabase db = backupContext.getInternalDatabase();
                boolean uploadOtherBackups;
                boolean hasPurchasedFutureProduct;
                try {
                    // The row starts with RESULT_FLAG 1 and a generic error message. If the run
                    // stops before a later update, the row already reads as failed; the success
                    // path overwrites it.
                    createHistory(startTime);
                    // A missing permission throws OnlineStorageException, and the failure handler
                    // appends its message to the history text.
                    if (!RuntimePermissionUtil.checkBackupAndRestorePermissions(backupContext).isAllGranted()) {
                        throw new BackupService.OnlineStorageException(getResString(R.string.message_request_permission_android));
                    }

                    // A scheduleFlag of 0 with auto upload removes media rows whose files are
                    // gone. Any non-zero flag rebuilds all media rows of the job. A manual run
                    // does neither.
                    if (backupContext.backupInfo.scheduleFlag == 0) {
                        if (backupContext.autoUpload) {
                            deleteMissingFiles(backupContext.getInternalDatabase(),
                                    backupContext.getBackupId());
                        }
                    } else {
                        cleanUpBackupData(backupContext,
                                backupContext.getInternalDatabase(), backupContext.getBackupId());
                    }

                    // This plain Exception passes through the inner catch unchanged and ends as a
                    // failed history row with the generic message only.
                    if (!ContextUtils.isNetworkConnected(backupContext)) {
                        throw new Exception("network not connected");
                    }

                    // A device without an id is registered first: the upload is stored under it.
                    if (helper.isDeviceIdMissing(backupContext)) {
                        helper.registerDevice(null);
                    }

                    helper.clearTempChargeAccount();

                    boolean uploadImageBackups;
                    boolean uploadAudioBackups;
                    // mediaSupportState sets the three upload flags. A value of 2 turns all three
                    // on, 3 turns on other and image but not audio, and any other value, including
                    // the default 1, turns all three off.
                    if (backupContext.mediaSupportState == 2) {
                        uploadOtherBackups = true;
                        uploadImageBackups = true;
                        uploadAudioBackups = true;
                    } else if (backupContext.mediaSupportState == 3) {
                        uploadOtherBackups = true;
                        uploadImageBackups = true;
                        uploadAudioBackups = false;
                    } else {
                        uploadOtherBackups = false;
                        uploadImageBackups = false;
                        uploadAudioBackups = false;
                    }

                    // Because && short-circuits, prepareCharge runs only when a charge id exists.
                    // It returns true only for charge kind 2, so the flag is true only for that
                    // kind.
                    hasPurchasedFutureProduct = helper.hasChargeId() && prepareCharge(helper);

                    if (hasPurchasedFutureProduct && backupContext.backupInfo.scheduleFlag == 1) {
                        boolean uploadOnlyWifi = helper.isUploadOnlyWifi();
                        boolean uploadOnlyCharging = helper.isUploadOnlyCharging();
                        boolean uploadAlsoRoaming = helper.isUploadAlsoRoaming();

                        // && binds tighter than ||, so there are three separate tests: Wi-Fi
                        // required but absent, charging required but absent, or roaming when
                        // roaming is not allowed. Any one of them turns off all uploads for this
                        // scheduled run without failing it.
                        if (uploadOnlyWifi && !ContextUtils.isWifiConnected(backupContext)
                                || uploadOnlyCharging && !ContextUtils.isCharging(backupContext)
                                || !uploadAlsoRoaming && ContextUtils.isRoaming(backupContext)) {
                            uploadOtherBackups = false;
                            uploadImageBackups = false;
                            uploadAudioBackups = false;
                        }
                    }

                    // Media upload without the purchased kind is allowed only for a manual run. A
                    // scheduled or auto-upload run instead resets the auto-upload setting and
                    // fails with InvalidEasyBackupException. uploadDone is set on every branch
                    // here, before createMediaTasks and uploadMedia read it.
                    if (uploadOtherBackups) {
                        if (hasPurchasedFutureProduct) {
                            backupContext.setUploadDone(helper.isImageCompression());
                        } else {
                            if (backupContext.backupInfo.scheduleFlag == 1
                                    || backupContext.autoUpload) {
                                helper.resetAutoUpload();
                                throw new InvalidEasyBackupException();
                            } else {
                                backupContext.setUploadDone(false);
                            }
                        }
                    } else {
                        backupContext.setUploadDone(false);
                    }

                    // checkStorage throws IOException, which the catch below wraps as
                    // LocalIOException, so the history text gets the free-space note.
                    checkStorage();

                    // Creates the archive's parent directory before the writer opens the file.
                    FileUtils.ensureParentDirectory(backupContext.backupFile);

                    // An empty destinationPath, which holds the string taken from the passwd
                    // extra, selects the two-argument open. Otherwise that string is passed as the
                    // third argument.
                    if (TextUtils.isEmpty(backupContext.destinationPath)) {
                        backupContext.appDestination = ZipArchiveWriter2.open(backupContext,
                                backupContext.backupFile);
                    } else {
                        backupContext.appDestination = ZipArchiveWriter2.open(backupContext,
                                backupContext.backupFile, backupContext.destinationPath);
                    }

                    // Reset to null so that the MMS part size added while writing results only
                    // counts parts measured in this run. Null adds nothing.
                    backupContext.setBackupMmsPartSize(null);

                    // 内部データ
                    new InternalDatabaseExtractor().extract(backupContext);
                    // The temporary tables are cleared after internal extraction and before the
                    // system extractors write their rows into them. countTables reads those rows
                    // back later.
                    contentTableMapper.clearTables(backupContext.getTemporaryDatabase());

                    // Auto-upload runs build and run no extractor tasks, so no system data details
                    // are recorded for them.
                    if (!backupContext.autoUpload) {
                        // 外部データ抽出先リスト作成
                        extractorTasks.addAll(loadExtractorTasks());
                    }

                    // Each cancel check closes the writer and returns normally. No history update
                    // follows, so the row keeps the failed state from createHistory, and the outer
                    // finally deletes the archive.
                    if (backupContext.isCancelRequested()) {
                        closeAppDestinationQuietly();
                        return;
                    }

                    // Media tasks are built before extraction, so updateProgress already includes
                    // their totals while the extractors report progress.
                    if (uploadOtherBackups) {
                        mediaTasks.addAll(createMediaTasks(backupContext, helper, uploadImageBackups,
                                uploadAudioBackups));
                        if (backupContext.isCancelRequested()) {
                            closeAppDestinationQuietly();
                            return;
                        }
                    }

                    if (!backupContext.autoUpload) {
                        // runExtractorTasks rethrows only IOException. Other extractor errors
                        // appear in the returned list as failed details.
                        List<HistoryDetailDto> tasks = runExtractorTasks();

                        if (backupContext.isCancelRequested()) {
                            closeAppDestinationQuietly();
                            return;
                        }

                        // 抽出結果をデータベースに記録
                        if (tasks != null && tasks.size() > 0) {
                            for (HistoryDetailDto dto : tasks) {
                                if (dto.dataCount > 0) {
                                    insertHistoryDetail(dto);
                                }
                            }
                        }
                    }
                    if (backupContext.isCancelRequested()) {
                        closeAppDestinationQuietly();
                        return;
                    }

                    // 圧縮処理
                    currentTask = new ProgressItem.SimpleProgressItem(-1, getResString(R.string.message_compressing_backup_file));
                    updateProgress();

                    // バックアップデータ書き込み(1)
                    Map<Integer, Long> tablesCount = contentTableMapper.countTables(backupContext.getTemporaryDatabase(),
                            backupContext.getBackupId(), backupContext.getAppDestination(), backupContext.getMetadata());
                    tableRegistry.packSummaries(backupContext, backupContext.getTemporaryDatabase(),
                            backupContext.getBackupId(),
                            backupContext.getAppDestination());

                    if (backupContext.isCancelRequested()) {
                        closeAppDestinationQuietly();
                        return;
                    }

                    String uid = backupContext.getMetadata().getUid();
                    // write result
                    ContentValues values = new ContentValues();

                    // The ContentValues object is reused, so it is cleared for each entry. Key 11
                    // also adds the MMS part size recorded during extraction: for example, 2,000
                    // from the table plus 5,000 of parts stores 7,000.
                    for (Map.Entry<Integer, Long> entry : tablesCount.entrySet()) {
                        int type = entry.getKey();
                        values.clear();
                        if (type == 11) {
                            long mmsSize = entry.getValue();
                            if (backupContext.getBackupMmsPartSize() != null) {
                                mmsSize += backupContext.getBackupMmsPartSize();
                            }
                            values.put(DataBackupResults.DATA_SIZE.name, mmsSize);
                        } else {
                            values.put(DataBackupResults.DATA_SIZE.name, entry.getValue());
                        }
                        // Where clause order: DATA_GROUP_TYPE gets 2 and DATA_TYPE gets the
                        // type, matching how runExtractorTasks fills dto.dataGroupType and dto.dataType.
                        // Types whose rows were skipped (count 0) match nothing, and the false
                        // result is ignored.
                        updateHistoryDetail(uid, 2, type, values);
                    }
                    values.clear();
                    // The history size column holds the archive length. ELAPSED_TIME holds
                    // the elapsed milliseconds since startTime.
                    final long size = (backupContext.backupFile == null ? 0
                            : backupContext.backupFile.length());
                    values.put(BackupJobWithAccount.FILE_SIZE.name, size);
                    values.put(BackupJobWithAccount.ELAPSED_TIME.name,
                    // 処理時間
                    System.currentTimeMillis() - startTime);
                    values.put(BackupJobWithAccount.RESULT_FLAG.name, 0); // status: success
                    values.put(BackupJobWithAccount.RESULT_MESSAGE.name, (String) null);
                    values.put(BackupJobWithAccount.FILE_EXIST_FLAG.name, 0);
                    // This overwrites the failed row from createHistory with success before the
                    // result tables are copied, so the archive's result table already holds the
                    // success state.
                    updateHistory(backupContext.getMetadata().getUid(), values);
                    // Both result tables are written while the archive is still open; the writer
                    // is closed only after this try ends.
                    writeHistoryResult(uid, backupContext.getAppDestination());
                    writeHistoryDetailResult(uid, backupContext.getAppDestination());
                } catch (IOException | ZipException e) {
                    if (backupContext.getAppDestination() != null) {
                        try {
                            backupContext.getAppDestination().close();
                        } catch (Exception closeError) {
                            CrashReporter.recordException(closeError);
                        }
                    }
                    throw new LocalIOException(e);
                } catch (Exception e) {
                    if (backupContext.getAppDestination() != null) {
                        try {
                            backupContext.getAppDestination().close();
                        } catch (Exception closeError) {
                            CrashReporter.recordException(closeError);
                        }
                    }
                    throw e;
                }
                // On the normal path a close failure also becomes LocalIOException, so the history
                // text gets the free-space note.
                if (backupContext.getAppDestination() != null) {
                    try {
                        backupContext.getAppDestination().close();
                    } catch (Exception e) {
                        throw new LocalIOException(e);
                    }
                }

                // 4L * 1024 * 1024 * 1024 is 4,294,967,296 bytes. A larger archive fails the run
                // even though the history already reads success, because the failure handler
                // overwrites that row.
                if (backupContext.backupFile != null && backupContext.backupFile.exists()
                        && backupContext.backupFile.length() > 4L * 1024 * 1024 * 1024) {
                    throw new FileSizeTooLargeException(backupContext.backupFile.length());
                }
                // A cancel after the archive is closed still skips all uploading.
                if (backupContext.isCancelRequested()) {
                    return;
                }

                // A manual or scheduled run uploads the archive under this context's random uuid
                // and then records the final file size. An auto-upload run calls deleteRemoteFile
                // instead.
                if (!backupContext.autoUpload) {
                    // バックアップのアップロード
                    currentTask = new ProgressItem.SimpleProgressItem(-1, getResString(R.string.message_uploading_to_js3));
                    updateProgress();
                    helper.uploadFileWithHash(backupContext.uuid,
                            backupContext.backupFile, uploadOtherBackups);
                    updateBackupSize(backupContext, backupContext.backupInfo);
                    helper.saveUserToken(backupContext.uuid, uploadOtherBackups);
                } else {
                    helper.deleteRemoteFile();
                }

                // Only the purchased kind refreshes the standard data cache. The delete and the
                // insert share one transaction, so a failure rolls both back.
                if (hasPurchasedFutureProduct) {
                    // キャッシュ経由のアップロード履歴を適用
                    db.beginTransaction();
                    try {
                        JS3BackupHistoryCacheModel.deleteStandardAppData(db);
                        JS3BackupHistoryCacheModel.cacheStandardAppData(db,
                                backupContext.getMetadata().getUid());

                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }

                // プラン情報の調整
                List<?> backupHistory = JS3BackupHistoryCacheModel.getStandardAppData(db);
                if (backupHistory.size() != 0) {
                    JS3BackupHistoryCacheModel.cacheLastBackupTime(helper, backupContext, startTime);
                } else {
                    JS3BackupHistoryCacheModel.deleteLastBackupTime(helper, backupContext);
                }

                // Media upload runs after the archive upload. The finally refreshes the media and
                // account caches even when an upload throws, and the exception then goes on to the
                // failure handler.
                if (uploadOtherBackups) {
                    try {
                        // ストレージへの写真、音声、その他ドキュメントのアップロード
                        uploadMedia(helper, mediaTasks, backupContext.isUploadDone());
                    } finally {
                        if (hasPurchasedFutureProduct) {
                            db.beginTransaction();
                            try {
                                JS3BackupHistoryCacheModel.deleteMediaData(db);
                                JS3BackupHistoryCacheModel.deleteAccountData(db);
                                JS3BackupHistoryCacheModel.cacheMediaData(
                                        db, backupContext);
                                JS3BackupHistoryCacheModel.cacheAccountData(
                                        db, backupContext);
                                db.setTransactionSuccessful();
                            } catch (IOException e) {
                                CrashReporter.recordException(e);
                                // キャッシュ更新に失敗してもバックアップは成功とする
                            } catch (NetworkIOException e) {
                                CrashReporter.recordException(e);
                                // キャッシュ更新に失敗してもバックアップは成功とする
                            } catch (UnexpectedException e) {
                                CrashReporter.recordException(e);
                                // キャッシュ更新に失敗してもバックアップは成功とする
                            } catch (JS3Model.FailedToChargeListException e) {
                                CrashReporter.recordException(e);
                                // キャッシュ更新に失敗してもバックアップは成功とする
                            } catch (JS3Model.JS3ChargeAccountDeletedException e) {
                                CrashReporter.recordException(e);
                                // キャッシュ更新に失敗してもバックアップは成功とする
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }

                    // Auto-upload targets are removed only after uploadMedia returns without
                    // throwing.
                    if (backupContext.autoUpload) {
                        AutoUploadUtil2.removeFileFromAutoUploadTarget(backupContext.getInternalDatabase(),
                                backupContext.getBackupId());
                    }
                }
            } catch (Exception e) {
                // Every failure is tracked with the same error code object. The local archive is
                // then deleted before the history row is written.
                GoogleAnalyticsHelper.trackError(
                        new ErrorCodeException(backupContext, "999003",
                                getResString(R.string.error_code_message_999003)));

                if (backupContext.backupFile != null) {
                    backupContext.backupFile.delete();
                }

                boolean dataSaverRestricted = false;
                // Data Saverによる通信制限を受けている場合、バックグラウンド通信不可を表すメッセージを表示
                if ((backupContext.autoUpload ||
                        backupContext.backupInfo.scheduleFlag == 1)
                        && Build.VERSION_CODES.N <= Build.VERSION.SDK_INT
                        && ContextUtils.isMetered(backupContext)
                        && ContextUtils.isBackgroundRestricted(backupContext)) {
                    dataSaverRestricted = true;
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put(BackupJobWithAccount.FILE_SIZE.name, 0);
                    values.put(BackupJobWithAccount.ELAPSED_TIME.name,
                            // 処理時間
                            System.currentTimeMillis() - startTime);
                    values.put(BackupJobWithAccount.RESULT_FLAG.name, 2);
                    values.put(BackupJobWithAccount.RESULT_MESSAGE.name,
                            getResString(R.string.message_backup_failure_because_data_saver));
                    values.put(BackupJobWithAccount.FILE_EXIST_FLAG.name, 0);
                    updateHistory(backupContext.getMetadata().getUid(), values);
                }

                // The message starts with the generic error text and gets one suffix for each
                // matching exception type: a free-space note for LocalIOException, the size-limit
                // text for FileSizeTooLargeException, and the exception's own message for
                // OnlineStorageException.
                if (!dataSaverRestricted) {
                    // 失敗時の履歴書き込み
                    String message = getResString(R.string.message_error);
                    String append;
                    if (e instanceof LocalIOException) {
                        final File storageDirectory =
                                BackupUtils.getStorageDir(backupContext.backupInfo.storageType);
                        // The second value of the pair from getStorageSizes is used as free space
                        // and formatted into the note in parentheses.
                        final Pair<Long,Long> storageSizes =
                                StorageUtil.getStorageSizes(storageDirectory);
                        final Long freeSize = storageSizes.second;
                        append = String.format("(%s)",
                                getFormattedString(R.string.message_io_error_on_backup,
                                        BackupUtils.formatFileSize(freeSize)));
                        message += append;
                    }
                    if (e instanceof FileSizeTooLargeException) {
                        append = getResString(R.string.message_error_file_size_over);
                        message += append;
                    }
                    if (e instanceof BackupService.OnlineStorageException) {
                        append = e.getMessage();
                        message += append;
                    }
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put(BackupJobWithAccount.FILE_SIZE.name, 0);
                    values.put(BackupJobWithAccount.ELAPSED_TIME.name,
                            // 処理時間
                            System.currentTimeMillis() - startTime);
                    values.put(BackupJobWithAccount.RESULT_FLAG.name, 1);
                    values.put(BackupJobWithAccount.RESULT_MESSAGE.name, message);
                    values.put(BackupJobWithAccount.FILE_EXIST_FLAG.name, 0);
                    updateHistory(backupContext.getMetadata().getUid(), values);
                }

                Log.e(EasyBackupThread.class.getSimpleName(), e.getMessage(), e);

                // The failure is stored rather than thrown, and runBackup reads it to choose the
                // failure handling.
                backupContext.setFailure(e);
            }
        } finally {
            // Runs on every exit from doBackup, including cancel returns and failures.
            helper.closeChargeApi();
            if (backupContext.isCancelRequested()) {
                if (backupContext.backupFile != null) {
                    backupContext.backupFile.delete();
                }
            }
        }
    }

    /**
     * Builds two maps from product id to ProductSkuPair, one from purchasable items and one from
     * option items. A later duplicate id replaces an earlier one, and an empty response leaves a
     * map empty. The charge map is then checked in the order 2, 1, 3. Kind 2 saves the
     * continuation plan name with Long.MIN_VALUE as expiry and is the only case that returns true.
     * Kind 1 saves the plan name with the account's expiry, kind 3 clears the plan, and none of
     * them clears the plan and the purchased state.
     */
    private boolean prepareCharge(JS3BackupModel helper)
            throws IOException, NetworkIOException, UnexpectedException, JS3Model.FailedToChargeListException {
        Map<String, ProductSkuPair> androidProductsMap = new HashMap<String, ProductSkuPair>();
        Map<String, ProductSkuPair> iosProductsMap = new HashMap<String, ProductSkuPair>();
        try {
            List<ProductDto> list = helper.getPurchasableItems(null);
            for (ProductDto dto : list) {
                ProductSkuPair pair = new ProductSkuPair(dto);
                androidProductsMap.put(pair.productDto.productId, pair);
            }
        } catch (JS3NoContentException e) {
            Log.d(EasyBackupThread.class.getSimpleName(), "no android product");
        }
        try {
            List<ProductDto> list = helper.getOptionItems(null);
            for (ProductDto dto : list) {
                ProductSkuPair pair = new ProductSkuPair(dto);
                iosProductsMap.put(pair.productDto.productId, pair);
            }
        } catch (JS3NoContentException e) {
            Log.d(EasyBackupThread.class.getSimpleName(), "no iOS product");
        }
        try {
            JS3Model.ProductChargeMap chargeMap = helper.getProductChargeMap();
            if (chargeMap.hasCharge(2)) {
                String productId = chargeMap.getCharge(2).productId;
                long additionalCapacity = 0;
                // The Android map is checked before the option map. An id in neither map leaves
                // the capacity at 0, and the plan name then gets no capacity suffix.
                if (androidProductsMap.containsKey(productId)) {
                    additionalCapacity = androidProductsMap.get(productId).productDto.availableCapacity;
                } else if (iosProductsMap.containsKey(productId)) {
                    additionalCapacity = iosProductsMap.get(productId).productDto.availableCapacity;
                }

                String planName = getResString(R.string.label_continuation_plan);
                if (additionalCapacity != 0) {
                    planName += " " + getFormattedString(R.string.label_plan_capacity_add,
                            BackupUtils.formatFileSize(additionalCapacity));
                }
                helper.savePurchasedPlan(planName, Long.MIN_VALUE);
                return true;
            } else if (chargeMap.hasCharge(1)) {
                String productId = chargeMap.getCharge(1).productId;
                long additionalCapacity = 0;
                if (androidProductsMap.containsKey(productId)) {
                    additionalCapacity = androidProductsMap.get(productId).productDto.availableCapacity;
                } else if (iosProductsMap.containsKey(productId)) {
                    additionalCapacity = iosProductsMap.get(productId).productDto.availableCapacity;
                }
                String planName = getResString(R.string.label_plan);
                if (additionalCapacity != 0) {
                    planName += " " + getFormattedString(R.string.label_plan_capacity_add,
                            BackupUtils.formatFileSize(additionalCapacity));
                }
                helper.savePurchasedPlan(planName, helper.fetchChargeAccount().expired.longValue());
                return false;
            } else if (chargeMap.hasCharge(3)) {
                helper.clearPurchasedPlan();
                return false;
            } else {
                helper.clearPurchasedPlan();
                JS3Model.clearPurchasedState(backupContext);
                return false;
            }
        } catch (JS3Model.JS3ChargeAccountDeletedException e) {
            JS3Model.clearPurchasedState(backupContext);
            return false;
        }
    }

    /**
     * Uploads each selected media task in list order, after sorting its entries with
     * JS3BackupModel.LastModifiedDescComparator. Each task that finishes inserts one detail row
     * whose group type is the task type and whose data type is 0.
     */
    private void uploadMedia(JS3BackupModel helper, List<AllEntryItem> mediaTask, boolean isUploadDone)
            throws JS3UploadToS3UseCase.FailedToUploadException,
            JS3BackupModel.FailedToBackupMediaException.ChargeAccountDeleted,
            JS3BackupModel.FailedToBackupMediaException.IO,
            JS3BackupModel.FailedToBackupMediaException.Local,
            JS3BackupModel.FailedToBackupMediaException.Network.JS3,
            JS3BackupModel.FailedToBackupMediaException.Network.S3,
            JS3BackupModel.FailedToBackupMediaException.NotCharged,
            JS3BackupModel.FailedToBackupMediaException.Other {
        List fileList;

        final JS3BackupModel.LastModifiedDescComparator comparator = new JS3BackupModel.LastModifiedDescComparator();
        // True for scheduled or auto-upload runs; it is passed on to uploadFiles.
        final boolean isUploadOtherBackups =
                backupContext.backupInfo.scheduleFlag == 1
                        || backupContext.autoUpload;
        TempAuthProvider tempAuthProvider = TempAuthProvider.getInstance();
        boolean isMediaSizeOver = false;
        for (AllEntryItem item : mediaTask) {
            // Once a task hits the uploadable size limit, the later tasks are skipped without
            // detail rows.
            if (item.isSelectAll() && !isMediaSizeOver) {
                fileList = item.getEntries();
                // Collections.sort reorders the list that getEntries returned.
                Collections.sort(fileList, comparator);
                Log.d(EasyBackupThread.class.getSimpleName(), "dataEntryType=" + item.getType()
                        + ", count=" + fileList);
                // An empty list is skipped without a progress update or a detail row.
                if (!fileList.isEmpty()) {
                    currentTask = item;
                    updateProgress();
                    try {
                        helper.uploadFiles(backupContext, tempAuthProvider, item.getType(),
                                fileList, isUploadDone, isUploadOtherBackups);
                        HistoryDetailDto dto = new HistoryDetailDto();
                        dto.dataCount = item.getDoneCount();
                        dto.uid = backupContext.getMetadata().getUid();
                        dto.dataGroupType = item.getType();
                        dto.dataType = 0;
                        dto.dataSize = item.getDoneBytes();
                        dto.resultFlag = 0; // status: success
                        insertHistoryDetail(dto);
                    } catch (JS3BackupModel.FailedToBackupMediaException.UploadableSizeOver e) {
                        HistoryDetailDto dto = new HistoryDetailDto();
                        dto.uid = backupContext.getMetadata().getUid();
                        dto.dataGroupType = item.getType();
                        dto.dataType = 0;
                        dto.dataSize = item.getDoneBytes();
                        dto.resultFlag = 1; // status: failed
                        dto.resultMessage = getResString(R.string.message_error);
                        insertHistoryDetail(dto);
                        helper.markMediaSizeOver();
                        isMediaSizeOver = true;
                    } catch (Exception e) {
                        HistoryDetailDto dto = new HistoryDetailDto();
                        dto.uid = backupContext.getMetadata().getUid();
                        dto.dataGroupType = item.getType();
                        dto.dataType = 0;
                        dto.dataSize = item.getDoneBytes();
                        dto.resultFlag = 1; // status: failed
                        dto.resultMessage = getResString(R.string.message_error);
                        insertHistoryDetail(dto);
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Fails when the storage directory cannot be written, or when getStorageSizes returns -1 for
     * both values.
     */
    private void checkStorage() throws IOException {
        File dir = BackupUtils.getStorageDir(backupContext.backupInfo.storageType);
        if (!dir.canWrite()) {
            throw new IOException("Backup storage is not mounted.");
        }
        Pair<Long, Long> pair = StorageUtil.getStorageSizes(dir);
        if (pair.first == -1L && pair.second == -1L) {
            throw new IOException("Backup storage may be broken.");
        }
    }

    /**
     * Any existing row with this uid is deleted first, so a rerun keeps one row per uid. insert
     * returns -1 on error, and any id below 1 throws a RuntimeException that ends in doBackup's
     * failure handler.
     */
    private long createHistory(long start) {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        String uid = backupContext.getMetadata().getUid();
        BackupDto backupInfo = backupContext.backupInfo;
        db.delete("t_history", BackupJobWithAccount.UID.name + "=?", new String[]{uid});
        ContentValues values = new ContentValues();
        values.put(BackupJobWithAccount.UID.name, uid);
        values.put(BackupJobWithAccount.STORAGE_TYPE.name, backupInfo.storageType);
        values.put(BackupJobWithAccount.BACKUP_TYPE.name, backupInfo.backupType);

        values.put(BackupJobWithAccount.SCHEDULE_FLAG.name, backupInfo.scheduleFlag);
        values.put(BackupJobWithAccount.FILE_NAME.name, backupInfo.fileName);
        values.put(BackupJobWithAccount.FILE_SIZE.name, 0L); // size
        values.put(BackupJobWithAccount.START_DATETIME.name, start);
        values.put(BackupJobWithAccount.ELAPSED_TIME.name, System.currentTimeMillis() - start); // 処理時間
        values.put(BackupJobWithAccount.RESULT_FLAG.name, 1); // status: failed
        values.put(BackupJobWithAccount.RESULT_MESSAGE.name,
                getResString(R.string.message_error));
        values.put(BackupJobWithAccount.FILE_EXIST_FLAG.name, 0);
        values.put(BackupJobWithAccount.USE_INDEXSERVER.name, backupInfo.useIndexServer);
        values.put(BackupJobWithAccount.ONLINE_STORAGE_ACCOUNT_NAME.name, (String) null);
        long ret = db.insert("t_history", null, values);
        if (ret >= 1) {
            return ret;
        }
        throw new RuntimeException(getResString(R.string.message_failed_to_create_history));
    }

    /**
     * Rewrites only FILE_SIZE, using the archive length after the upload.
     */
    private void updateBackupSize(BackupContext backupContext, BackupDto backupInfo) {
        ContentValues values = new ContentValues();
        values.put(BackupJobWithAccount.FILE_SIZE.name, backupContext.backupFile.length());
        updateHistory(backupContext.getMetadata().getUid(), values);
    }

    /**
     * Returns true only when exactly one row matched the uid, group and type; zero or several
     * matches give false.
     */
    private boolean updateHistoryDetail(String uid, int detailGroup, int type, ContentValues values) {
        return backupContext.getInternalDatabase().update("t_history_detail", values,
                DataBackupResults.UID.name + "=? AND " + DataBackupResults.DATA_GROUP_TYPE.name + "=? AND " + DataBackupResults.DATA_TYPE.name + "=?",
                new String[]{uid, String.valueOf(detailGroup), String.valueOf(type)}) == 1;
    }

    /**
     * Returns true only when exactly one history row has this uid.
     */
    private boolean updateHistory(String uid, ContentValues values) {
        return backupContext.getInternalDatabase().update("t_history", values, BackupJobWithAccount.UID.name + "=?",
                new String[]{uid}) == 1;
    }

    /**
     * Copies every field of the dto, including a null resultMessage on success. A failed insert
     * throws a RuntimeException.
     */
    private long insertHistoryDetail(HistoryDetailDto dto) {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        ContentValues values = new ContentValues();
        values.put(DataBackupResults.UID.name, dto.uid);
        values.put(DataBackupResults.DATA_GROUP_TYPE.name, dto.dataGroupType);
        values.put(DataBackupResults.DATA_TYPE.name, dto.dataType);
        values.put(DataBackupResults.DATA_COUNT.name, dto.dataCount);
        values.put(DataBackupResults.DATA_SIZE.name, dto.dataSize);
        values.put(DataBackupResults.RESULT_FLAG.name, dto.resultFlag);
        values.put(DataBackupResults.RESULT_MESSAGE.name, dto.resultMessage);
        long ret = db.insert("t_history_detail", null, values);
        if (ret >= 1) {
            return ret;
        }
        throw new RuntimeException(getResString(R.string.message_failed_to_create_history_detail));
    }

    /**
     * Queries the history row for uid and writes it into the archive as the result table.
     * moveToFirst followed by moveToPrevious leaves the position just before the first row, which
     * is where writeTable starts. With a null writer nothing is written, and the cursor is closed
     * in every case.
     */
    private void writeHistoryResult(String uid, ArchiveWriter2 out)
            throws IOException {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        Cursor c = null;
        try {
            final BackupJobWithAccount history;
            c = db.query("t_history", null, BackupJobWithAccount.UID.name + " = ?",
                    new String[]{uid}, null, null, null);
            history = new BackupJobWithAccount(c);
            if (out != null) {
                history.moveToFirst();
                history.moveToPrevious();
                ContentTableMapper.writeTable(out, "result", history);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same steps as writeHistoryResult, but for the detail rows, written as the result_detail
     * table.
     */
    private void writeHistoryDetailResult(String uid, ArchiveWriter2 out)
            throws IOException {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        Cursor c = null;
        try {
            final DataBackupResults detail;
            c = db.query("t_history_detail", null, DataBackupResults.UID.name + " = ?",
                    new String[]{uid}, null, null, null);
            detail = new DataBackupResults(c);
            if (out != null) {
                detail.moveToFirst();
                detail.moveToPrevious();
                ContentTableMapper.writeTable(out, "result_detail", detail);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<ExtractorArrayItem> loadExtractorTasks() {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        Cursor c = null;
        try {
            List<ExtractorArrayItem> tasks = new ArrayList<ExtractorArrayItem>();
            c = db.query("t_backup_standard_app_data", new String[]{
                            BackupCategory.rowId.name,
                            BackupCategory.dataType.name,
                            BackupCategory.selectedFlag.name,
                            BackupCategory.resultFlag.name},
                    BackupCategory.backupId.name + " = ?",
                    new String[]{Long.toString(backupContext.getBackupId())},
                    null, null, null);
            while (c.moveToNext()) {
                // Columns are read by position. Index 1 (dataType) is used as the
                // data type, index 2 as the backup state and index 3 as the extra flag. Index 0 is
                // fetched but not read. Reordering the projection changes what these hold.
                int datumType = c.getInt(1);
                int dataBackupState = c.getInt(2);
                int hasData = c.getInt(3);
                if (dataBackupState == 1) {
                    // A selected data type not listed here throws a RuntimeException, which fails
                    // the whole run.
                    switch (datumType) {
                        case 1:
                            ContactsExtractor ce = ExtractorFactory.create(backupContext, ContactsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_contact),
                                    new CountableExtractor[]{ce}));
                            break;
                        case 2:
                            CallLogsExtractor cle = ExtractorFactory.create(backupContext, CallLogsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_call_history),
                                    new CountableExtractor[]{cle}));
                            break;
                        case 3:
                            SmsExtractor se = ExtractorFactory.create(backupContext, SmsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_sms),
                                    new CountableExtractor[]{se}));
                            break;
                        case 4:
                            BookmarksExtractor be = ExtractorFactory.create(backupContext, BookmarksExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_bookmark),
                                    new CountableExtractor[]{be}));
                            break;
                        case 5:
                            SettingsSecureExtractor sse = ExtractorFactory.create(backupContext, SettingsSecureExtractor.class);
                            SettingsSystemExtractor sye = ExtractorFactory.create(backupContext, SettingsSystemExtractor.class);
                            // Type 5 is the only task with two extractors. runExtractorTasks runs
                            // both inside one transaction, so a failure in either rolls back both.
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_system),
                                    new CountableExtractor[]{sse, sye}));
                            break;
                        case 6:
                            HomeShortcutsExtractor hse = ExtractorFactory.create(backupContext, HomeShortcutsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_home_shortcut),
                                    new CountableExtractor[]{hse}));
                            break;
                        case 7:
                            AlarmsExtractor ale = ExtractorFactory.create(backupContext, AlarmsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_alerm),
                                    new CountableExtractor[]{ale}));
                            break;
                        case 8:
                            UserDictionaryExtractor ude = ExtractorFactory.create(backupContext, UserDictionaryExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_dictionary),
                                    new CountableExtractor[]{ude}));
                            break;
                        case 9:
                            CalendarsExtractor calendarsExtractor = ExtractorFactory.create(backupContext, CalendarsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_calendar),
                                    new CountableExtractor[]{calendarsExtractor}));
                            break;
                        case 10:
                            MusicPlaylistsExtractor mpe = ExtractorFactory.create(backupContext, MusicPlaylistsExtractor.class);
                            // The playlist extractor is set to the external volume before it runs.
                            mpe.setVolume("external");
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_music_playlist),
                                    new CountableExtractor[]{mpe}));
                            break;
                        case 11:
                            MmsExtractor me = ExtractorFactory.create(backupContext, MmsExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.label_system_app_mms),
                                    new CountableExtractor[]{me}));
                            break;
                        case 12:
                            ApkExtractor ae = ExtractorFactory.create(backupContext, ApkExtractor.class);
                            tasks.add(new ExtractorArrayItem(backupContext, true, datumType,
                                    getResString(R.string.lable_system_app_application_list),
                                    new CountableExtractor[]{ae}));
                            break;
                        default:
                            throw new RuntimeException("invalid dataType . [" + datumType + "]");
                    }
                } else if (hasData != 0) {
                    tasks.add(new ExtractorArrayItem(backupContext, false, datumType, null, new CountableExtractor[]{null}));
                }
            }
            return tasks;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Splits entries by file type through the upload service and collects the job's files using
     * the current uploadDone flag. Returns five tasks in a fixed order. The third argument, which
     * doBackup fills with its image flag, goes to the tasks keyed 256, 8 and 32. The audio flag
     * goes to those keyed 16 and 128.
     */
    private List<AllEntryItem> createMediaTasks(BackupContext lastBackupContext,
            JS3BackupModel uploadService, boolean uploadOtherBackups, boolean uploadAudioBackups)
            throws FileNotFoundException, IOException,
            JS3IOException,
            JS3Model.JS3ChargeAccountDeletedException {
        final FileEntrySet fileEntrySet = uploadService.splitByFileType();
        final List<AllEntryItem> list = new ArrayList<AllEntryItem>();

        BackupFileSet set = BackupFileCollector.collect(lastBackupContext,
                lastBackupContext.getInternalDatabase(), lastBackupContext.getBackupId(), fileEntrySet,
                lastBackupContext.isUploadDone());
        list.add(new AllEntryItem(lastBackupContext, uploadOtherBackups, 256, set.getLines()));
        list.add(new AllEntryItem(lastBackupContext, uploadOtherBackups, 8, set.getImages()));
        list.add(new AllEntryItem(lastBackupContext, uploadOtherBackups, 32, set.getVideos()));
        list.add(new AllEntryItem(lastBackupContext, uploadAudioBackups, 16, set.getAudios()));
        list.add(new AllEntryItem(lastBackupContext, uploadAudioBackups, 128, set.getDocuments()));

        return list;
    }

    /**
     * Runs the tasks in order and returns one detail per task, with group 2 and the task priority
     * as data type. A counted task runs its non-null extractors in one temporary database
     * transaction. An exception leaves the transaction unmarked, so endTransaction rolls back that
     * task's rows and the detail is marked failed. An uncounted task gets result 2. An IOException
     * is rethrown after its detail is added, which ends the loop. A cancel returns the details
     * gathered so far.
     */
    private List<HistoryDetailDto> runExtractorTasks() throws IOException {
        List<HistoryDetailDto> list = new ArrayList<HistoryDetailDto>();
        for (ExtractorArrayItem extractorTask : extractorTasks) {
            HistoryDetailDto dto = new HistoryDetailDto();
            dto.uid = backupContext.getMetadata().getUid();
            dto.dataGroupType = 2;
            dto.dataType = extractorTask.getPriority();
            Exception exception = null;
            if (extractorTask.isIncludeCounts()) {
                currentTask = extractorTask;
                updateProgress();
                boolean ok = false;
                backupContext.getTemporaryDatabase().beginTransaction();
                try {
                    for (Extractor extractor : extractorTask.getExtractors()) {
                        if (extractor != null) {
                            Log.d(EasyBackupThread.class.getSimpleName(), "" + extractorTask.getPriority());
                            extractor.extract(backupContext);
                            ok = true;
                        }
                    }
                    backupContext.getTemporaryDatabase().setTransactionSuccessful();
                    dto.resultFlag = 0;
                } catch (Exception e) {
                    exception = e;
                    CrashReporter.recordException(e);
                    dto.resultFlag = 1; // status: failed
                    dto.resultMessage = getResString(R.string.message_error);
                } finally {
                    if (backupContext.getTemporaryDatabase() != null)
                        backupContext.getTemporaryDatabase().endTransaction();
                }
                // ok is set after the first extractor returns, so a task whose second extractor
                // fails still reports the done count it reached.
                if (ok) {
                    dto.dataCount = currentTask.getDoneCount();
                }
            } else {
                dto.resultFlag = 2; // status: uncorrespondence
                dto.resultMessage = getResString(R.string.message_uncorrespondence);
            }
            list.add(dto);

            throwIfIoException(exception);

            if (backupContext.isCancelRequested()) {
                return list;
            }
        }
        return list;
    }

    /**
     * Notification id 1 is shared with the result notification, so each call replaces the one
     * shown before. The intent carries the job id, uid and flags. Request code 0 with
     * FLAG_CANCEL_CURRENT replaces any earlier pending intent for the same target.
     */
    private void showProgressNotification(String title, String subTitle,
            Class<? extends Activity> activity) {
        android.support.v4.app.NotificationManagerCompat nm = android.support.v4.app.NotificationManagerCompat.from(backupContext);
        Intent i = new Intent(backupContext, activity);
        i.putExtra("backup_id", backupContext.getBackupId());
        i.putExtra("uid", backupContext.getMetadata().getUid());
        i.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", backupContext.mediaSupportState);
        i.putExtra("extraAutoUpload", backupContext.autoUpload);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("extra_available_auto_update_product",
                backupContext.autoUpdateProduct);
        PendingIntent pi = PendingIntent.getActivity(backupContext, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        android.support.v4.app.NotificationCompat.Builder b = new android.support.v4.app.NotificationCompat.Builder(backupContext, "channel_id_default");
        b.setSmallIcon(R.drawable.ic_stat_icon);
        b.setTicker(title);
        b.setWhen(System.currentTimeMillis());
        b.setContentTitle(getResString(R.string.app_name));
        b.setContentText(subTitle);
        b.setContentIntent(pi);
        nm.notify(1, b.build());
    }

    /**
     * Also uses id 1, so it replaces the progress notification. This intent carries no job id or
     * uid.
     */
    private void showResultNotification(String title, String subTitle) {
        android.support.v4.app.NotificationManagerCompat nm = android.support.v4.app.NotificationManagerCompat.from(backupContext);
        Intent i = new Intent(backupContext, ExportResultActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        i.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", backupContext.mediaSupportState);
        i.putExtra("extraAutoUpload", backupContext.autoUpload);
        i.putExtra("extra_available_auto_update_product",
                backupContext.autoUpdateProduct);
        PendingIntent pi = PendingIntent.getActivity(backupContext, 0, i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        android.support.v4.app.NotificationCompat.Builder b = new android.support.v4.app.NotificationCompat.Builder(backupContext, "channel_id_default");
        b.setSmallIcon(R.drawable.ic_stat_icon);
        b.setTicker(title);
        b.setWhen(System.currentTimeMillis());
        b.setContentTitle(getResString(R.string.app_name));
        b.setContentText(subTitle);
        b.setContentIntent(pi);
        nm.notify(1, b.build());
    }

    private String getResString(int id) {
        return backupContext.getString(id);
    }

    private String getFormattedString(int id, Object... args) {
        return backupContext.getString(id, args);
    }

    /**
     * Looks up this uid's history row with RESULT_FLAG 1 and shows its message, which is at index
     * 2 by projection order. A Data Saver failure stores flag 2, so no row matches and no dialog
     * appears. FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
     * activity.
     */
    private void showErrorDialog() {
        SQLiteDatabase db = backupContext.getInternalDatabase();
        Cursor c = null;
        try {
            c = db.query("t_history", new String[]{
                            BackupJobWithAccount.ID.name,
                            BackupJobWithAccount.RESULT_FLAG.name,
                            BackupJobWithAccount.RESULT_MESSAGE.name,
                            BackupJobWithAccount.UID.name
                    },
                    BackupJobWithAccount.UID.name + " = ? AND " + BackupJobWithAccount.RESULT_FLAG.name + " = ?",
                    new String[]{backupContext.getMetadata().getUid(), String.valueOf(1)},
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                String message = c.getString(2);
                Intent dialogIntent = new Intent(backupContext, CommonErrorDialogActivity.class);
                dialogIntent.putExtra("dialog_id", 109);
                dialogIntent.putExtra("cancelable", false);
                dialogIntent.putExtra("title_res_id", R.string.app_name);
                dialogIntent.putExtra("message", message);
                dialogIntent.putExtra("has_negative_button_res_id", R.string.button_close);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                backupContext.startActivity(dialogIntent);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Only an IOException is rethrown; other exception types are dropped.
     */
    private static void throwIfIoException(Exception exception) throws IOException {
        if (exception != null) {
            if (exception instanceof IOException) {
                throw (IOException) exception;
            }
        }
    }

    /**
     * pe is null on success and on cancel; the canceled flag tells those two apart.
     */
    private void notifyBackupFinished(String uid, boolean canceled, ParcelableException e) {
        service.broadcastCompleted(backupContext.getBackupId(), uid, canceled, e);
    }

    /**
     * First broadcasts the current task's own counts. It then sums totals and finished counts
     * (done, errors and skipped) over the counted extractor tasks and the selected media tasks.
     * The time estimate adds a tenth of each extractor's remaining count and, once linkSpeed has
     * reported, each media task's remaining bytes divided by the byte ratio.
     */
    private void updateProgress() {
        service.broadcastProgress(backupContext.getBackupId(),
                currentTask.getDoneCount(), currentTask.getSkippedCount(),
                currentTask.getTotal(), currentTask.getTitle(),
                currentTask.getType());

        int total = 0;
        int finished = 0;
        long otherEstimates = 0;
        for (ExtractorArrayItem extractorTask : extractorTasks) {
            if (extractorTask.isIncludeCounts()) {
                total += extractorTask.getTotal();
                finished += extractorTask.getDoneCount()
                        + extractorTask.getErrorCount()
                        + extractorTask.getSkippedCount();
                // Example: 40 remaining items add 4 to the estimate.
                otherEstimates += extractorTask.getRemainingCount() / 10;
            }
        }
        if (extraTask != null) {
            total += extraTask.getTotal();
            finished += extraTask.getDoneCount() + extraTask.getErrorCount()
                    + extraTask.getSkippedCount();
        }

        boolean isAllSet = false;
        long averageSpeed = 0;

        // Example: processedSize 300 and totalSize 1,200 give 300 * 1000 / 1200 = 250, and a task
        // with 5,000 remaining bytes then adds 20. A ratio of 0 is raised to 1, so the division
        // cannot fail.
        if (this.totalSize != 0) {
            isAllSet = true;
            averageSpeed = this.processedSize * 1000 / this.totalSize;
            if (averageSpeed == 0) {
                averageSpeed = 1;
            }
        }
        for (AllEntryItem task : mediaTasks) {
            if (task.isSelectAll()) {
                total += task.getTotal();
                finished += task.getDoneCount() + task.getErrorCount()
                        + task.getSkippedCount();
                if (isAllSet) {
                    otherEstimates += task.getRemainingBytes() / averageSpeed;
                }
            }
        }
        int type = currentTask == null ? -1 : currentTask.getType();
        // The estimate is cast to int, and the percentage comes from calcPercent over all the
        // summed tasks.
        service.broadcastTotalProgress(backupContext.getBackupId(),
                calcPercent(finished, total), currentTask.getTitle(),
                currentTask.getDoneCount(), currentTask.getTotal(),
                (int) otherEstimates, type, isAllSet);
    }

    /**
     * Returns an integer percentage, truncated: 7 of 20 gives 35. A zero max returns 0 instead of
     * dividing by zero.
     */
    private static int calcPercent(int val, int max) {
        if (max == 0) {
            return 0;
        }
        return val * 100 / max;
    }

    /**
     * For each of the image, audio, video and document tables, removes this job's rows whose path
     * does not exist or cannot be read. Line rows are not checked here.
     */
    private static void deleteMissingFiles(SQLiteDatabase db, long backupId) {
        {
            List<BackupImageDto> list = ImageDao.findByBackupId(db, backupId);
            for (BackupImageDto dto : list) {
                File file = new File(dto.imagePath);
                if (!file.exists() || !file.canRead()) {
                    ImageDao.deleteById(db, dto.id);
                }
            }
        }
        {
            List<BackupAudioDto> list = BackupAudioDao.queryByParent(db, backupId);
            for (BackupAudioDto dto : list) {
                File file = new File(dto.audioPath);
                if (!file.exists() || !file.canRead()) {
                    BackupAudioDao.deleteById(db, dto.id);
                }
            }
        }
        {
            List<BackupVideoDto> list = VideoDao.findByBackupId(db, backupId);
            for (BackupVideoDto dto : list) {
                File file = new File(dto.videoPath);
                if (!file.exists() || !file.canRead()) {
                    VideoDao.deleteById(db, dto.id);
                }
            }
        }
        {
            List<BackupDocumentDto> list = DocumentDao.findByBackupId(db, backupId);
            for (BackupDocumentDto dto : list) {
                File file = new File(dto.documentPath);
                if (!file.exists() || !file.canRead()) {
                    DocumentDao.deleteById(db, dto.id);
                }
            }
        }
    }

    /**
     * Deletes every image, audio, video, document and line row of the job, then fills them again
     * through LocalMediaHelper.
     */
    private static void cleanUpBackupData(Context context, SQLiteDatabase db, long backupId) {
        ImageDao.deleteByBackupId(db, backupId);
        BackupAudioDao.deleteByParent(db, backupId);
        VideoDao.deleteByBackupId(db, backupId);
        DocumentDao.deleteByBackupId(db, backupId);
        LineDao.deleteByParentId(db, backupId);
        LocalMediaHelper.insertImages(context, db, backupId);
        LocalMediaHelper.insertAudios(context, db, backupId);
        LocalMediaHelper.insertVideos(context, db, backupId);
        LocalMediaHelper.insertDocuments(context, db, backupId);
        LocalMediaHelper.insertLineBackups(context, db, backupId);
    }

    /**
     * Carries the per-run state for this job. failure, appDestination and uploadDone change during
     * the run; the other fields are final and are set only in the constructor.
     */
    public static class BackupContext extends jp.co.milarix.backup.BackupContext {
        private final File backupFile;

        /**
         * A new random value for each context. doBackup passes it both to the archive upload and
         * to saveUserToken, so both calls use the same value.
         */
        private final String uuid;

        private final BackupDto backupInfo;

        private final String destinationPath;

        /**
         * Set by doBackup's failure handler and read by runBackup; null means no failure was
         * stored.
         */
        private Throwable failure;

        private final SQLiteDatabase internalDatabase;

        private final SQLiteDatabase temporaryDatabase;

        private final int mediaSupportState;

        private final boolean autoUpload;

        private final boolean autoUpdateProduct;

        private final BackupMetadata metadata;

        private final int operationType;

        private final int storageDestination;

        /**
         * Opened by doBackup; null until then.
         */
        private ZipArchiveWriter2 appDestination;

        /**
         * Set once per run before the media tasks are built. The file collection in
         * createMediaTasks and the upload in uploadMedia both read it.
         */
        private boolean uploadDone;

        /**
         * The archive file is derived from the storage type and file name. operationType is 2 for
         * scheduled jobs, otherwise 3 for auto upload, otherwise 1. Scheduling wins, so a
         * scheduled auto-upload job gets 2.
         */
        private BackupContext(Context context, SQLiteDatabase internalDatabase,
                SQLiteDatabase temporaryDatabase, BackupProgressCallback progressCallback,
                BackupDto backupInfo,
                String destinationPath, int mediaSupportState, boolean autoUpload,
                boolean autoUpdateProduct, boolean isCancel) {
            super(context, progressCallback);
            this.storageDestination = 3;
            this.internalDatabase = internalDatabase;
            this.temporaryDatabase = temporaryDatabase;
            this.backupInfo = backupInfo;
            this.destinationPath = destinationPath;
            this.backupFile = BackupUtils.getAppDataZipFile(backupInfo.storageType, backupInfo.fileName);
            this.uuid = UUID.randomUUID().toString();
            this.mediaSupportState = mediaSupportState;
            this.autoUpload = autoUpload;
            this.autoUpdateProduct = autoUpdateProduct;
            this.metadata = BackupMetadata.createFromDatabase(context, internalDatabase, null, null);
            if (this.backupInfo.scheduleFlag == 1) {
                this.operationType = 2;
            } else if (this.autoUpload) {
                this.operationType = 3;
            } else {
                this.operationType = 1;
            }
        }

        public void setFailure(Exception e) {
            this.failure = e;
        }

        @Override
        public Long getBackupId() {
            return backupInfo._id;
        }

        @Override
        public ZipArchiveWriter2 getAppDestination() {
            return appDestination;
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
        public BackupMetadata getMetadata() {
            return metadata;
        }

        @Override
        public int getOperationType() {
            return this.operationType;
        }

        public boolean isUploadDone() {
            return uploadDone;
        }

        public void setUploadDone(boolean uploadDone) {
            this.uploadDone = uploadDone;
        }

        /**
         * Returns 3, the same value the constructor stores in storageDestination.
         */
        @Override
        public int getDestination() {
            return 3;
        }

        /**
         * This context has no media destination and returns null.
         */
        @Override
        public BackupDestination getMediaDestination() {
            return null;
        }
    }

    /**
     * Every callback except linkSpeed and the restore-only ones uses currentTask, so a task must be assigned before
     * extractors report progress.
     */
    private class BackupProgressListener implements jp.co.milarix.backup.BackupContext.BackupProgressCallback {
        /** バックアップでは復元前の削除は起こらない。 */
        public void startedDeletionBeforeRestore() {
        }

        public void deletedBeforeRestore() {
        }

        @Override
        public void started(int total) {
            // Resets the current task to the reported total before counting starts.
            currentTask.reset(total);
            updateProgress();
        }

        @Override
        public void processed() {
            // Counts one done item and broadcasts the updated progress.
            currentTask.incDone();
            updateProgress();
        }

        @Override
        public void skipped(String message) {
            // Counts the skip and logs it with the task title and the message the extractor gave.
            currentTask.incSkipped();
            writeSkipLog(currentTask.getTitle(), message);
            updateProgress();
        }

        @Override
        public void errored(Exception e) {
            // Counts the error. The log line carries the task total, not the error count.
            currentTask.incErrors();
            writeFailureLog(currentTask.getTotal(), currentTask.getTitle());
            updateProgress();
        }

        @Override
        public void finished() {
            // onPrepare runs before the success log reads the task total.
            currentTask.onPrepare();
            writeSuccessLog(currentTask.getTotal(), currentTask.getTitle());
            updateProgress();
        }

        @Override
        public void canceled() {
            cancelWriteLog();
            updateProgress();
        }

        @Override
        public void addSize(long bytes) {
            // Adds bytes to the current task without broadcasting; the next counting callback
            // reports them.
            currentTask.addBytes(bytes);
        }

        @Override
        public void linkSpeed(long processed, long total) {
            // Accumulates across all calls into the counters that updateProgress uses for its byte
            // ratio; nothing in this class resets them.
            processedSize += processed;
            totalSize += total;
        }

        /**
         * The two-argument errored does nothing, so errors reported this way are neither counted
         * nor logged.
         */
        @Override
        public void errored(String message, Exception e) {

        }
    }

    /**
     * Wraps a ProductDto for the product maps in prepareCharge, which read only productDto from
     * it.
     */
    private static class ProductSkuPair {
        private final ProductDto productDto;

        private SkuDetails skuDetail;

        private ProductSkuPair(ProductDto productDto) {
            this.productDto = productDto;
        }

        @Override
        public String toString() {
            return "ProductDtoSkuDetailsPair [mProductDto=" + productDto + ", mSkuDetail="
                    + skuDetail + "]";
        }
    }
}
