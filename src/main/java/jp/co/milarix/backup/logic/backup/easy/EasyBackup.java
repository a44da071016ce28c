/*
 * Runs one easy backup job: it builds a local zip of selected system-app data and history records,
 * with an optional password, and uploads it unless the run is an auto upload. It then uploads
 * selected media files and records every result in the history tables and in notifications. The
 * service builds EasyBackup from intent extras and calls backupProcess, which wraps processBackup
 * and reports completion; requestCancel only raises a flag that the run checks at fixed points.
 * MyBackupContext holds the databases, settings, zip destination and captured failure that every
 * step shares. ProgressCallbackImpl applies extractor and uploader events to whichever unit is
 * stored in mCurrentProcessingBackupUnit.
 */
package jp.co.milarix.backup.logic.backup.easy;

import android.app.Activity;
import android.app.Notification;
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
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.dto.ProductDto;
import jp.co.milarix.backup.billing.SkuDetails;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSizeLists;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfoLists;
import jp.co.milarix.backup.domain.usecase.backup.ExtractTargetMediaFileInfoUseCase;
import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.logic.InvalidEasyBackupException;
import jp.co.milarix.backup.logic.LocalIOException;
import jp.co.milarix.backup.logic.backup.BackupUnit;
import jp.co.milarix.backup.logic.backup.MediaBackupToJs3Unit;
import jp.co.milarix.backup.logic.backup.SystemAppBackupUnit;
import jp.co.milarix.backup.logic.backup.ThumbnailUploadToS3Unit;
import jp.co.milarix.backup.model.js3.JS3BackupHistoryCacheModel;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSecureExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.indexserver.IndexLogExtractor4;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupLineRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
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
import jp.co.milarix.backup.ui.activities.js3.TempAuthSupplier;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FileUtil;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalMediaHelper;
import jp.co.milarix.backup.util.LocalZipDestination;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.io.FileSizeTooLargeException;
import jp.co.milarix.util.Util;

import net.lingala.zip4j.exception.ZipException;

public class EasyBackup {
    private static final String TAG = "EasyBackupThread";
    /**
     * Extra key read by the constructor and written into both notification intents, so the flag
     * travels from the starting intent into the activities the notifications open.
     */
    public static final String EXTRA_AVAILABLE_AUTO_UPDATE_PRODUCT = "extra_available_auto_update_product";

    /**
     * Assigned by backupProcess only after the progress log file is truncated; until then putLog
     * drops every entry with a warning.
     */
    private Logger mLogger;

    /**
     * The unit whose counters the progress callbacks update and sendCurrentProgress reports. It
     * must be non-null whenever an extractor or uploader fires a callback, because the callbacks
     * call it directly.
     */
    private BackupUnit mCurrentProcessingBackupUnit = null;
    /**
     * Filled once per run from the standard-app-data table, except in auto-upload mode. It is read
     * by backupSystemAppData and by every progress total.
     */
    private final List<SystemAppBackupUnit> mSystemAppBackupUnits = new LinkedList<>();

    /**
     * The five upload units built by getMediaBackupUnitList when any media kind is enabled; the
     * list order is the order in which uploadMedia uploads them.
     */
    private final List<MediaBackupToJs3Unit> mMediaBackupToJs3Units = new LinkedList<>();
    private ThumbnailUploadToS3Unit mThumbnailUploadToS3Unit = null;
    /**
     * Running totals of uploaded bytes and milliseconds, summed by linkSpeed. sendCurrentProgress
     * divides them to estimate the remaining time, and a total time of zero means no estimate is
     * available yet.
     */
    private Long mUploadTimeInMillis = 0L;
    private Long mUploadSize = 0L;

    private final MyBackupContext mMyBackupContext;
    private final EasyBackupService mEasyBackupService;

    /**
     * Reads the job settings from the bundle, opens both writable databases and loads the backup
     * row. A missing row throws from loadBackup, so no EasyBackup is created for an unknown id. An
     * absent media-support extra defaults to 1, which processBackup treats like any value other
     * than 2 or 3: every media kind is disabled.
     */
    public EasyBackup(EasyBackupService easyBackupService, Bundle intent) {
        long backupId = intent.getLong("backup_id");
        String passwd = intent.getString("passwd");
        int js3MediaSupportState = intent.getInt("EXTRA_JS3_MEDIA_SUPPORT_STATE", 1);
        boolean autoUpload = intent.getBoolean("extraAutoUpload");
        boolean availableAutoUpdateProduct = intent.getBoolean(EXTRA_AVAILABLE_AUTO_UPDATE_PRODUCT);

        SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
        SQLiteDatabase temporaryDb = BackupDbOpenHelper.getBackupDatabase()
                .getWritableDatabase();
        BackupDto backupDto = loadBackup(db, backupId);
        mEasyBackupService = easyBackupService;
        mMyBackupContext = new MyBackupContext(mEasyBackupService.getApplicationContext(),
                db, temporaryDb, new ProgressCallbackImpl(), backupDto, passwd,
                js3MediaSupportState, autoUpload, availableAutoUpdateProduct, false);
    }

    private void putCancelLog() {
        putLog("CANCEL", getString(R.string.word_cancel));
    }

    /**
     * Error and success entries share one format string, filled with the unit name, its total
     * count and a localized result word; the type string in the CSV's second column tells them
     * apart.
     */
    private void putErrorLog(int targetCount, String dataName) {
        putLog("FAILURE", getString(R.string.format_backup_log
                , dataName
                , targetCount
                , getString(R.string.word_failure)));
    }

    private void putSuccessLog(int targetCount, String dataName) {
        putLog("SUCCESS", getString(R.string.format_backup_log
                , dataName
                , targetCount
                , getString(R.string.word_success)));
    }

    /**
     * Skip entries use their own format, which embeds the reason the extractor passed to the
     * skipped callback.
     */
    private void putSkipLog(String itemName, String reason) {
        putLog("SKIP", getString(R.string.format_backup_skip_filenotfound_log, itemName, reason));
    }

    /**
     * Appends one CSV line made of the current epoch milliseconds, the entry type and the text.
     * With no logger yet the entry is dropped. A LogException is recorded and swallowed, so a
     * logging failure does not stop the backup.
     */
    private void putLog(String type, String name) {
        if (mMyBackupContext == null) {
            Log.w(TAG, "BackupContext is null. can't write backup log.");
            return;
        }
        final Logger logger = mLogger;
        if (logger == null) {
            Log.w(TAG, "LogDatabase is null. can't write backup log.");
            return;
        }
        final long now = System.currentTimeMillis();

        // The number only sets the buffer's initial capacity; Util.toCsv receives the buffer
        // together with the fields.
        StringBuffer buffer = new StringBuffer(10);
        String[] line = new String[] {
                String.valueOf(now)
                , String.valueOf(type)
                , name
        };
        try {
            logger.append(Util.toCsv(line, buffer));
        } catch (LogException e) {
            CrashReporter.recordException(e);
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Only sets the flag on the shared context. The backup thread sees it at its next
     * isCancelRequested check, so the work between two checks finishes first.
     */
    public void requestCancel() {
        mMyBackupContext.requestCancel();
    }

    /**
     * Entry point for one run. Without agreement it may post a re-grant notification and returns
     * without reporting completion. Otherwise it shows a progress notification, resets the log,
     * runs processBackup, reports completion to the service and then posts a result notification.
     * processBackup stores its own failures in the context, so the outer catch here sees
     * exceptions raised outside that path, such as logger setup errors or errors inside
     * processBackup's error handling.
     */
    public void backupProcess(long startDateTime) {
        if (!AgreementManager.JSBACKUP.isAgreed(mMyBackupContext)) {
            long checkedTime = PreferenceHelper.getLong(mMyBackupContext, "pref_re_grant_notify_show_time", 0L);
            // 7*24*60*60*1000 is 604,800,000 ms, one week, which fits in an int before it is added
            // to the long timestamp. A notice shown at time T is therefore repeated only after T +
            // 604,800,000.
            if (checkedTime + 7 * 24 * 60 * 60 * 1000 < System.currentTimeMillis()) {
                BackupUtils.showReGrantNotification(mMyBackupContext);
                PreferenceHelper.putLong(mMyBackupContext, "pref_re_grant_notify_show_time",
                        System.currentTimeMillis());
            }

            // No sendCompleted call happens on this path, so the service gets no completion event
            // for a run refused for lack of agreement.
            return;
        }

        showNotification(getString(R.string.message_easy_backup_started),
                getString(R.string.title_easy_backing_up),
                ExportProgressActivity.class);

        Log.d(TAG, "バックアップを開始しました。");

        ParcelableException caught = null;
        try {
            final Logger logger = LogManager.getLogger(AppUtil.getProgressLogFile(
                    mMyBackupContext, "backup.log"));
            // Truncating first makes the log hold only this run's entries; mLogger is assigned
            // right after, so callbacks fired before this point write nothing.
            logger.truncate();
            mLogger = logger;

            processBackup(startDateTime);

            // A non-null value is the exception that processBackup stored with setException after
            // writing the failure into the history row.
            if (mMyBackupContext.caught != null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) {
                }
                caught = new ParcelableException(mMyBackupContext.caught);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurred...", e);
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignore) {
            }
            caught = new ParcelableException(e);
        }

        // Completion is sent before any result notification. It carries the cancel flag and the
        // wrapped exception, which is null on success or cancel.
        sendCompleted(mMyBackupContext.getMetadata().getUid(), mMyBackupContext.isCancelRequested(), caught);

        try {
            // A null caught covers both full success and cancellation; only the subject and
            // description differ, chosen by the cancel flag.
            if (caught == null) {
                final String subject, description;
                if (mMyBackupContext.isCancelRequested()) {
                    subject = getString(R.string.message_easy_backup_canceled);
                    description = getString(R.string.message_easy_backup_canceled_desc);
                } else {
                    subject = getString(R.string.message_easy_backup_completed);
                    description = getString(R.string.message_easy_backup_completed_desc);
                }
                showJs3ResultNotification(subject, description);

                // The local zip is deleted after any run that ends without error, so the archive
                // is not kept on the device.
                cleanupBackupedFiles(mMyBackupContext.mAppDataZipFile);

                Log.d(TAG, "バックアップが完了しました。");

            } else {
                // On failure the notification opens the failure activity. The detailed error
                // dialog is raised only when scheduleFlag is 1 or the run is an auto upload.
                showNotification(getString(R.string.title_error),
                        getString(R.string.message_error_occured_during_easy_backup),
                        ExportResultFailureActivity.class);

                if (mMyBackupContext.mBackupDto.scheduleFlag == 1
                        || mMyBackupContext.mAutoUpload) {
                    // エラー情報の表示
                    showErrorDialog();
                }

                Log.d(TAG, "バックアップにエラーが発生しました。");
            }

        } catch (Exception e) {
            CrashReporter.recordException(e);
            Log.e(TAG, "error", e);

        } finally {
            // On cancel the zip is deleted here even if an exception occurred, and completion is
            // sent again with the same arguments.
            if (mMyBackupContext.isCancelRequested()) {
                cleanupBackupedFiles(mMyBackupContext.mAppDataZipFile);

                sendCompleted(mMyBackupContext.getMetadata().getUid(), mMyBackupContext.isCancelRequested(), caught);
            }
        }
    }

    /**
     * File.delete signals failure by returning false, and that result is ignored, so an already
     * missing zip causes no error.
     */
    private void cleanupBackupedFiles(File zipFile) {
        zipFile.delete();
    }

    /**
     * Returns the backup row for the id or throws a RuntimeException that names the id; callers
     * never receive null.
     */
    private BackupDto loadBackup(SQLiteDatabase db, long backupId) {
        String backupIdStr = String.valueOf(backupId);

        // 対象バックアップ取得
        BackupDto backupDto = BackupRepository.findById(db, backupId);
        if (backupDto == null) {
            throw new RuntimeException("backup info not found. [" + backupIdStr + "]");
        }

        return backupDto;
    }

    /**
     * Performs the whole backup and does not rethrow exceptions from its main block: each one is
     * written to the history row, stored with setException and later picked up by backupProcess.
     * The order of steps matters. The history row is inserted first so every later failure has a
     * row to update. Local media records are refreshed before targets are read from them. The zip
     * destination is terminated before the zip is measured and uploaded. A cancel seen at any
     * check returns early, and the finally block disposes the model and deletes the zip.
     */
    private void processBackup(long startDateTime) {
        AppDataPackager appDataPackager = new AppDataPackager();
        final AppDataSummaryPackager summaryPackager = new AppDataSummaryPackager();
        final JS3BackupModel js3Model = new JS3BackupModel();

        try {
            SQLiteDatabase db = mMyBackupContext.getInternalDatabase();

            // 種別ごとのメディアバックアップ可否と、簡単バックアップが利用可能な課金アカウントかどうか
            boolean image, video, audio, document;
            // canUploadStand is true only for a charged account whose purchases include kind 2. It
            // gates compression, the cache refreshes and, for scheduled runs, the upload
            // conditions.
            boolean canUploadStand;

            try {
                try {
                    // The new row starts marked as failed with the generic error message. An early
                    // return or an abrupt end leaves that failure record in place until a later
                    // updateHistory replaces it.
                    insertHistory(startDateTime);
                    // Missing runtime permissions become an OnlineStorageException, whose message
                    // the outer catch appends to the stored error text.
                    if (!RuntimePermissionUtil.checkBackupAndRestorePermissions(mMyBackupContext).isAllowedPermissions()) {
                        throw new BackupService.OnlineStorageException(
                                getString(R.string.message_request_permission_android));
                    }

                    // With scheduleFlag 0, an auto upload only prunes media records whose files
                    // are gone, and a plain manual run leaves the records untouched. Any other
                    // flag value wipes and rebuilds the media tables from the device, so such runs
                    // always work from the files currently present.
                    if (mMyBackupContext.mBackupDto.scheduleFlag == 0) {
                        if (mMyBackupContext.mAutoUpload) {
                            deleteNotExistsMedia(mMyBackupContext.getInternalDatabase(),
                                    mMyBackupContext.getBackupId());
                        }
                    } else {
                        updateBackupInfo(mMyBackupContext, mMyBackupContext.getInternalDatabase(),
                                mMyBackupContext.getBackupId());
                    }

                    // Checked after the local database work and before the model is initialized,
                    // so an offline device fails before any remote call.
                    if (!Util.isNetworkConnected(mMyBackupContext)) {
                        throw new Exception("network not connected");
                    }

                    // The model is initialized and its transaction begun before any account query
                    // below; the dispose call in the outer finally runs on every path after this.
                    js3Model.initialize(mMyBackupContext);
                    js3Model.beginBackupTransaction();

                    // Support state 2 enables all four media kinds, state 3 enables only images
                    // and videos, and any other value disables all of them. The scheduled-run
                    // conditions below can clear the flags further.
                    if (mMyBackupContext.mJs3MediaSupportState == 2) {
                        image = true;
                        video = true;
                        audio = true;
                        document = true;
                    } else {
                        if (mMyBackupContext.mJs3MediaSupportState == 3) {
                            image = true;
                            video = true;
                            audio = false;
                            document = false;
                        } else {
                            image = false;
                            video = false;
                            audio = false;
                            document = false;
                        }
                    }

                    // Because of &&, isAvailableEasyBackup is skipped when the account is not
                    // charged, and so is its refresh of the cached plan text.
                    canUploadStand = js3Model.isChargedAccount() && isAvailableEasyBackup(js3Model);
                    if (canUploadStand && mMyBackupContext.mBackupDto.scheduleFlag == 1) {
                        // For scheduled runs with a usable account, && binds tighter than ||, so
                        // media are dropped when any one case holds: Wi-Fi is required but absent,
                        // charging is required but absent, or the device is roaming while roaming
                        // is not allowed. For example, onlyWifi true on mobile data clears all
                        // four flags, and the app-data zip is still built and uploaded.
                        boolean onlyWifi = js3Model.isEnabledUploadOnlyWifi();
                        boolean onlyCharging = js3Model.isEnableUploadOnlyCharging();
                        boolean alsoRoaming = js3Model.isEnableUploadAlsoRoaming();
                        // アップロード条件を満たさない場合はメディアをバックアップしない
                        if (onlyWifi && !Util.isConnectedToWifi(mMyBackupContext)
                                || onlyCharging && !Util.isBatteryCharging(mMyBackupContext)
                                || !alsoRoaming && Util.isRoaming(mMyBackupContext)) {
                            image = false;
                            video = false;
                            audio = false;
                            document = false;
                        }
                    }

                    // If media are enabled but the account is not usable, scheduled and
                    // auto-upload runs call cancelEasyAutoBackupAutoUpload and abort with
                    // InvalidEasyBackupException. A manual run continues and uploads the media
                    // without compression.
                    if (image || video || audio || document) {
                        if (canUploadStand) {
                            mMyBackupContext.setCompressIfNeed(js3Model.getCompressionSetting());
                        } else {
                            if (mMyBackupContext.mBackupDto.scheduleFlag == 1
                                    || mMyBackupContext.mAutoUpload) {
                                js3Model.cancelEasyAutoBackupAutoUpload();
                                throw new InvalidEasyBackupException();
                            }
                            mMyBackupContext.setCompressIfNeed(false);
                        }
                    } else {
                        mMyBackupContext.setCompressIfNeed(false);
                    }

                    // バックアップ保存先のディスク存在確認用のutil
                    checkLocalStorageState();

                    // FileUtil.makeParentDirs(zipFile)にてzipファイルのディレクトリ作成
                    FileUtil.makeParentDirs(mMyBackupContext.mAppDataZipFile);

                    // Without a password the zip destination is created unencrypted; otherwise the
                    // password is passed to the destination.
                    if (TextUtils.isEmpty(mMyBackupContext.mPassword)) {
                        mMyBackupContext.mAppDataDestination = LocalZipDestination
                                .create(mMyBackupContext, mMyBackupContext.mAppDataZipFile);
                    } else {
                        mMyBackupContext.mAppDataDestination = LocalZipDestination
                                .create(mMyBackupContext, mMyBackupContext.mAppDataZipFile, mMyBackupContext.mPassword);
                    }

                    // Resets the MMS attachment size before extraction, so the size total computed
                    // later counts only what this run records; null means nothing was recorded.
                    mMyBackupContext.setBackupMmsPartSize(null);
                    IndexLogExtractor4 indexLogExtractor = new IndexLogExtractor4();
                    indexLogExtractor.extract(mMyBackupContext);

                    // Clears the temporary database before any extractor writes to it, so the
                    // packager later reads only this run's rows.
                    appDataPackager.deleteTemporary(mMyBackupContext.getTemporaryDatabase());

                    // Auto-upload runs skip system-app units entirely. The zip is still packed and
                    // terminated, but it holds no extractor output from this run.
                    if (!mMyBackupContext.mAutoUpload) {
                        mSystemAppBackupUnits.addAll(getSystemAppBackupUnits());
                    }

                    if (mMyBackupContext.isCancelRequested()) {
                        return;
                    }

                    // image||video enables the first three units and audio||document the last two,
                    // so the audio and document units always share one flag.
                    if (image || video || audio || document) {
                        final List<MediaBackupToJs3Unit> ttu = getMediaBackupUnitList(
                                mMyBackupContext, js3Model, image || video, audio || document);
                        mMediaBackupToJs3Units.addAll(ttu);

                        if (mMyBackupContext.isCancelRequested()) {
                            return;
                        }

                    }
                    if (!mMyBackupContext.mAutoUpload) {
                        // Results with a count of zero or less are not stored. This drops rows for
                        // disabled units, failed units and units where no extractor ran, and their
                        // later size updates match no row.
                        final List<HistoryDetailDto> systemAppResults = backupSystemAppData();

                        if (mMyBackupContext.isCancelRequested()) {
                            return;
                        }

                        if (systemAppResults != null && systemAppResults.size() > 0) {
                            for (HistoryDetailDto dto : systemAppResults) {
                                if (dto.dataCount <= 0) {
                                    continue;
                                }
                                insertHistoryDetail(dto);
                            }
                        }
                    }

                    if (mMyBackupContext.isCancelRequested()) {
                        return;
                    }

                    // A placeholder unit with entry type -1 carries the compressing label, so the
                    // progress messages show the packing step.
                    mCurrentProcessingBackupUnit = new BackupUnit.EmptyBackupUnit(
                            -1,
                            getString(R.string.message_compressing_backup_file));
                    sendCurrentProgress();

                    // pack returns a map from data type to size, used below to fill DATA_SIZE in
                    // the matching group-2 detail rows.
                    final Map<Integer, Long> resultSizeMap = appDataPackager.pack(
                            mMyBackupContext.getTemporaryDatabase(),
                            mMyBackupContext.getBackupId(),
                            mMyBackupContext.getAppDestination(),
                            mMyBackupContext.getMetadata()
                    );

                    // The summary is written into the same destination after the data.
                    summaryPackager.pack(
                            mMyBackupContext,
                            mMyBackupContext.getTemporaryDatabase(),
                            mMyBackupContext.getBackupId(),
                            mMyBackupContext.getAppDestination()
                    );

                    if (mMyBackupContext.isCancelRequested()) {
                        return;
                    }

                    final String uid = mMyBackupContext.getMetadata().getUid();
                    final ContentValues values = new ContentValues();
                    // values is cleared for each entry so that only DATA_SIZE is updated. A data
                    // type with no stored detail row matches nothing, and updateHistoryDetail's
                    // false result is ignored.
                    for (Map.Entry<Integer, Long> res : resultSizeMap.entrySet()) {
                        final int dataType = res.getKey().intValue();

                        values.clear();
                        // MMSは添付ファイルのサイズを加算する
                        if (dataType == 11) {
                            // For example, a packed MMS size of 1,000 plus a recorded attachment
                            // size of 250 stores 1,250; with no recorded size the packed size is
                            // stored alone.
                            long size = res.getValue().longValue();
                            if (mMyBackupContext.getBackupMmsPartSize() != null) {
                                size += mMyBackupContext.getBackupMmsPartSize();
                            }
                            values.put(HistoryDetailColumns.DATA_SIZE.name, Long.valueOf(size));
                        } else {
                            values.put(HistoryDetailColumns.DATA_SIZE.name, res.getValue());
                        }

                        updateHistoryDetail(
                                uid,
                                2, dataType,
                                values);
                    }

                    // The history row now becomes a success: RESULT_FLAG 0, no message, the zip
                    // length and the time elapsed since startDateTime.
                    values.clear();
                    final long fileSize = mMyBackupContext.mAppDataZipFile == null ? 0l : mMyBackupContext.mAppDataZipFile.length();
                    values.put(HistoryColumns.FILE_SIZE.name, fileSize);
                    values.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis() - startDateTime);
                    values.put(HistoryColumns.RESULT_FLAG.name, 0);
                    values.put(HistoryColumns.RESULT_MESSAGE.name, (String) null);
                    values.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
                    updateHistory(mMyBackupContext.getMetadata().getUid(), values);

                    // The history rows are written into the zip after they are updated, so the
                    // archive carries its own result records.
                    addHistoryToZip(uid, mMyBackupContext.getAppDestination());
                    addHistoryDetailToZip(uid, mMyBackupContext.getAppDestination());

                } catch (IOException | net.lingala.zip4j.exception.ZipException e) {
                    // IO and zip errors terminate the destination and are rethrown as
                    // LocalIOException, which the outer catch turns into a message showing the
                    // storage's free space. A failure while terminating is only recorded, so the
                    // original error is the one reported.
                    if (mMyBackupContext.getAppDestination() != null) {
                        try {
                            mMyBackupContext.getAppDestination().terminate();
                        } catch (Exception e1) {
                            CrashReporter.recordException(e1);
                        }
                    }
                    throw new LocalIOException(e);
                } catch (Exception e) {
                    // Every other exception also terminates the destination, but it propagates
                    // unchanged.
                    if (mMyBackupContext.getAppDestination() != null) {
                        try {
                            mMyBackupContext.getAppDestination().terminate();
                        } catch (Exception e1) {
                            CrashReporter.recordException(e1);
                        }
                    }
                    throw e;
                }

                // On the normal path the destination is terminated before the size check and the
                // upload; a failure here is treated as a local IO error.
                if (mMyBackupContext.getAppDestination() != null) {
                    try {
                        mMyBackupContext.getAppDestination().terminate();
                    } catch (Exception e) {
                        throw new LocalIOException(e);
                    }
                }

                // 4l*1024*1024*1024 is 4,294,967,296 bytes. The long literal keeps the product out
                // of int arithmetic, where it would wrap to 0. A larger zip fails the run with
                // FileSizeTooLargeException before any upload.
                if (mMyBackupContext.mAppDataZipFile != null
                        && mMyBackupContext.mAppDataZipFile.exists()
                        && mMyBackupContext.mAppDataZipFile.length() > 4l * 1024 * 1024 * 1024) {
                    throw new FileSizeTooLargeException(mMyBackupContext.mAppDataZipFile.length());
                }

                if (mMyBackupContext.isCancelRequested()) {
                    return;
                }
                // Manual and scheduled runs upload the zip with this run's user token, rewrite the
                // file name in the history and save the exported info, passing whether any media
                // kind is enabled. Auto-upload runs only create a history entry through the model.
                if (!mMyBackupContext.mAutoUpload) {
                    mCurrentProcessingBackupUnit = new BackupUnit.EmptyBackupUnit(-1,
                            getString(R.string.message_uploading_to_js3));
                    sendCurrentProgress();

                    js3Model.uploadZip(mMyBackupContext.mUserToken, mMyBackupContext.mAppDataZipFile,
                            image || video || audio || document);
                    updateHistoryWithFileName(mMyBackupContext, mMyBackupContext.mBackupDto);
                    js3Model.saveExportedInfoBeforeUploadMedia(mMyBackupContext.mUserToken,
                            image || video || audio || document);

                }else {
                    js3Model.createHistory();
                }


                // The standard-app-data cache is replaced inside one transaction, so a failure
                // leaves the previous cache instead of an empty one.
                if (canUploadStand) {
                    db.beginTransaction();
                    try {
                        JS3BackupHistoryCacheModel.deleteStandardAppData(db);
                        JS3BackupHistoryCacheModel.cacheStandardAppData(db, mMyBackupContext.getMetadata().getUid());
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                }
                // This reads the cache even when canUploadStand is false, so data cached by an
                // earlier run still keeps the last backup time.
                if (JS3BackupHistoryCacheModel.getStandardAppData(db).size() != 0) {
                    JS3BackupHistoryCacheModel.cacheLastBackupTime(js3Model, mMyBackupContext, startDateTime);
                } else {
                    JS3BackupHistoryCacheModel.deleteLastBackupTime(js3Model, mMyBackupContext);
                }

                // Media are uploaded after the zip. The finally block refreshes the media and
                // account caches for usable accounts even when the upload throws.
                if (image || video || audio || document) {
                    try {
                        uploadMedia(js3Model, mMediaBackupToJs3Units, mMyBackupContext.isCompressIfNeed());

                    } finally {
                        // データバックアップ後更新
                        if (canUploadStand) {
                            db.beginTransaction();
                            try {

                                JS3BackupHistoryCacheModel.deleteMediaData(db);
                                JS3BackupHistoryCacheModel.deleteAccountData(db);
                                JS3BackupHistoryCacheModel.cacheMediaData(db, mMyBackupContext);
                                JS3BackupHistoryCacheModel.cacheAccountData(db, mMyBackupContext);
                                db.setTransactionSuccessful();
                            } catch (IOException
                                    | NetworkIOException
                                    | UnexpectedException
                                    | JS3Model.FailedToChargeListException
                                    | JS3Model.JS3ChargeAccountDeletedException ignore) {
                                // Only these listed failures are recorded and swallowed. The cache
                                // transaction then ends without being marked successful and rolls
                                // back, while an exception from the upload itself still
                                // propagates.
                                CrashReporter.recordException(ignore);
                            }finally {
                                db.endTransaction();
                            }

                        }
                    }

                    // Reached only when uploadMedia returns normally, which includes a stop on the
                    // size limit; the auto-upload targets are then cleared.
                    if (mMyBackupContext.mAutoUpload) {
                        AutoUploadUtil2.removeFileFromAutoUploadTarget(
                                mMyBackupContext.getInternalDatabase(),
                                mMyBackupContext.getBackupId());
                    }
                }

            } catch (Exception e) {

                // 共通エラーコード
                GoogleAnalyticsHelper.sendEvent(
                        new ErrorCodeException(mMyBackupContext, "999003",
                                getString(R.string.error_code_message_999003)));

                // After the common error-code event is sent, any failure deletes the local zip, so
                // no partial archive remains.
                if (mMyBackupContext.mAppDataZipFile != null) {
                    mMyBackupContext.mAppDataZipFile.delete();
                }

                // On API 24 and later, a scheduled or auto-upload failure on a metered network
                // with Data Saver on is stored as RESULT_FLAG 2 with the Data Saver message
                // instead of an error. showErrorDialog looks only for flag 1, so it shows nothing
                // for such a row.
                boolean cancelBackup = false;
                if (( mMyBackupContext.mAutoUpload
                                || mMyBackupContext.mBackupDto.scheduleFlag == 1 )
                        && 24 <= Build.VERSION.SDK_INT
                        && Util.isActiveNetworkMetered(mMyBackupContext)
                        && Util.isDataSaver(mMyBackupContext)) {
                    cancelBackup = true;

                    final ContentValues values = new ContentValues();
                    values.clear();
                    values.put(HistoryColumns.FILE_SIZE.name, 0);
                    values.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis() - startDateTime);
                    values.put(HistoryColumns.RESULT_FLAG.name, 2);
                    values.put(HistoryColumns.RESULT_MESSAGE.name, getString(R.string.message_backup_failure_because_data_saver));
                    values.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
                    updateHistory(mMyBackupContext.getMetadata().getUid(), values);
                }

                // The stored message starts with the generic error text and appends details by
                // exception type: the free space for LocalIOException, the size-over text for
                // FileSizeTooLargeException, and the permission message of OnlineStorageException.
                // A LocalIOException, for example, gives the error text followed by the free-space
                // note in parentheses.
                if (!cancelBackup) {
                    StringBuilder errMsg = new StringBuilder();
                    errMsg.append(getString(R.string.message_error));

                    if (e instanceof LocalIOException) {

                        // The second value from getMediaSize is the one formatted and shown as the
                        // free size.
                        Pair<Long, Long> size = StorageUtil
                                .getMediaSize(AppUtil.getRootDirectoryOf(mMyBackupContext.mBackupDto.storageType));

                        String freeSize = AppUtil.formatFileSize(size.second);
                        errMsg.append(String.format(
                                "(%s)",
                                getString(R.string.message_io_error_on_backup, freeSize)
                        ));
                    }

                    if (e instanceof FileSizeTooLargeException) {
                        errMsg.append(getString(R.string.message_error_file_size_over));
                    }

                    if (e instanceof BackupService.OnlineStorageException) {
                        errMsg.append(e.getMessage());
                    }

                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put(HistoryColumns.FILE_SIZE.name, 0);
                    values.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis() - startDateTime);
                    values.put(HistoryColumns.RESULT_FLAG.name, 1);
                    values.put(HistoryColumns.RESULT_MESSAGE.name, errMsg.toString());
                    values.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
                    updateHistory(mMyBackupContext.getMetadata().getUid(), values);
                }

                // Storing the exception here is what makes backupProcess report the run as failed.
                Log.e(TAG, e.getMessage(), e);
                mMyBackupContext.setException(e);
            }

        } finally {

            // Runs on every path, including the early returns on cancel.
            js3Model.dispose();

            // A cancelled run never keeps its zip, even when no exception occurred.
            if (mMyBackupContext.isCancelRequested()) {
                if (mMyBackupContext.mAppDataZipFile != null) {
                    mMyBackupContext.mAppDataZipFile.delete();
                }
            }

        }
    }

    /**
     * JSバックアップが利用可能かどうかを返す。
     * 購入中のプラン情報をキャッシュする。
     */
    private boolean isAvailableEasyBackup(JS3BackupModel js3Model) throws IOException, NetworkIOException, UnexpectedException, JS3Model.FailedToChargeListException {
        // Products are keyed by productId, so a duplicate id keeps the later entry. A list that
        // reports no content leaves its map empty.
        Map<String, ProductDtoSkuDetailsPair> androidProducts = new HashMap<>();
        Map<String, ProductDtoSkuDetailsPair> iosProducts = new HashMap<>();

        try {
            final List<ProductDto> androidProductList = js3Model.getAndroidProductList(null);
            for (ProductDto i: androidProductList) {
                ProductDtoSkuDetailsPair pair = new ProductDtoSkuDetailsPair(i);
                androidProducts.put(i.productId, pair);
            }
        } catch (JS3NoContentException e) {
            Log.d(TAG, "no android product");
        }

        try {
            final List<ProductDto> iosProductList = js3Model.getIOSProductList(null);
            for (ProductDto i: iosProductList) {
                iosProducts.put(i.productId, new ProductDtoSkuDetailsPair(i));
            }
        } catch (JS3NoContentException e) {
            Log.d(TAG, "no iOS product");
        }

        try {
            final JS3Model.AvailablePurchases purchases = js3Model.getAvailablePurchases();

            // Purchase kind 2 is checked first and wins over kind 1. It caches the
            // continuation-plan label with Long.MIN_VALUE as the second argument, and it is the
            // only case that returns true.
            if (purchases.isAvailable(2)) {
                String capacityString = "";

                final String productId = purchases.get(2).productId;
                long capacity = 0;
                // The Android map is checked before the iOS one. A capacity of 0, which includes
                // an id found in neither map, leaves out the capacity suffix; otherwise the label
                // gets a space and the formatted capacity string.
                if (androidProducts.containsKey(productId)) {
                    capacity = androidProducts.get(productId).mProductDto.availableCapacity;
                } else if (iosProducts.containsKey(productId)) {
                    capacity = iosProducts.get(productId).mProductDto.availableCapacity;
                }
                if (capacity != 0) {
                    capacityString = " " + getString(
                            R.string.label_plan_capacity_add, AppUtil.formatFileSize(capacity));
                }


                String purchasePlanCache = getString(R.string.label_continuation_plan)
                        + capacityString;

                js3Model.cachePurchases(purchasePlanCache, Long.MIN_VALUE);
                return true;
            }
            // Kind 1 caches the plan label with the charge account's expiry but still returns
            // false, so it alone does not make canUploadStand true.
            if (purchases.isAvailable(1)) {
                String capacityString = "";

                final String productId = purchases.get(1).productId;
                long capacity = 0;
                if (androidProducts.containsKey(productId)) {
                    capacity = androidProducts.get(productId).mProductDto.availableCapacity;
                } else if (iosProducts.containsKey(productId)) {
                    capacity = iosProducts.get(productId).mProductDto.availableCapacity;
                }
                if (capacity != 0) {
                    capacityString = " " + getString(
                            R.string.label_plan_capacity_add, AppUtil.formatFileSize(capacity));
                }

                String purchasePlanCache = getString(R.string.label_plan)
                        + capacityString;

                js3Model.cachePurchases(purchasePlanCache, js3Model.getChargeAccount().expired);
                return false;
            }
            // Kind 3 only clears the cache; when none of the three kinds is available, the
            // purchased state is removed as well.
            if (purchases.isAvailable(3)) {
                js3Model.clearCache();
            } else {
                js3Model.clearCache();
                JS3Model.removePurchasedState(mMyBackupContext);
            }

            return false;
        } catch (JS3Model.JS3ChargeAccountDeletedException e) {
            // A deleted charge account also removes the purchased state and reports no
            // availability.
            JS3Model.removePurchasedState(mMyBackupContext);
            return false;
        }
    }

    /**
     * Pairs a product with SKU details; only the product is read in this class, to get its
     * capacity, while toString includes both.
     */
    private static class ProductDtoSkuDetailsPair {
        private final ProductDto mProductDto;
        private SkuDetails mSkuDetail;

        private ProductDtoSkuDetailsPair(ProductDto productDto) {
            mProductDto = productDto;
        }

        @Override
        public String toString() {
            return "ProductDtoSkuDetailsPair [mProductDto=" + mProductDto + ", mSkuDetail="
                    + mSkuDetail + "]";
        }
    }

    /**
     * メディアファイルをアップロード( バックアップ )。
     */
    private void uploadMedia(
            JS3BackupModel js3Model,
            List<MediaBackupToJs3Unit> backupToJs3SubProcesss,
            boolean compress)
            throws Exception {

        // Each unit's target files are sorted with the model's last-modified descending comparator
        // before they are uploaded.
        JS3BackupModel.TargetMediaFileInfoLastModifiedDescComparator comparator = new JS3BackupModel.TargetMediaFileInfoLastModifiedDescComparator();
        // Scheduled runs and auto uploads pass true to the model's upload call.
        boolean isScheduled = mMyBackupContext.mBackupDto.scheduleFlag == 1
                || mMyBackupContext.mAutoUpload;
        // One temporary-auth supplier is shared by every unit in the run.
        TempAuthSupplier tempAuthSupplier = TempAuthSupplier.getByChargeAccountInstance();
        boolean sizeLimit = false;
        // Units run in list order. Disabled and empty units are skipped, and once the uploadable
        // size is exceeded every later unit is skipped too.
        for (MediaBackupToJs3Unit ttu: backupToJs3SubProcesss) {
            if (!ttu.isEnabled()) {
                continue;
            }
            if (sizeLimit) {
                // 容量がバックアップ上限に達してた場合はスキップする
                continue;
            }
            List targetTmpList = ttu.getTargetMediaFileInfoList();
            Collections.sort(targetTmpList, comparator);

            Log.d(TAG, "dataEntryType=" + ttu.getDataEntryType() + ", count=" + targetTmpList.size());
            if (targetTmpList.isEmpty()) {
                continue;
            }

            // Making this unit current routes the upload's progress callbacks to its counters.
            mCurrentProcessingBackupUnit = ttu;
            sendCurrentProgress();

            try {
                js3Model.uploadMedia(
                        mMyBackupContext, tempAuthSupplier,
                        ttu.getDataEntryType(), targetTmpList, compress, isScheduled);

                // A success row records the processed count and the size, with dataType 0 and the
                // unit's entry type as its group.
                final HistoryDetailDto res = new HistoryDetailDto();
                res.dataCount = ttu.getProcessed();
                res.uid = mMyBackupContext.getMetadata().getUid();
                res.dataGroupType = ttu.getDataEntryType();
                res.dataType = 0;
                res.dataSize = ttu.getSize();
                res.resultFlag = 0;
                insertHistoryDetail(res);
            } catch (JS3BackupModel.FailedToBackupMediaException.UploadableSizeOver e) {
                // Size-over writes a failed row without a count, saves the size-over state and
                // skips the remaining units without failing the run.
                final HistoryDetailDto res = new HistoryDetailDto();
                res.uid = mMyBackupContext.getMetadata().getUid();
                res.dataGroupType = ttu.getDataEntryType();
                res.dataType = 0;
                res.dataSize = ttu.getSize();
                res.resultFlag = 1;
                res.resultMessage = getString(R.string.message_error);
                insertHistoryDetail(res);

                js3Model.saveMediaSizeOver();
                sizeLimit = true;
            } catch (Exception e) {
                // Any other failure writes a failed row and rethrows, which ends the media upload;
                // the caller's finally still refreshes the caches.
                final HistoryDetailDto res = new HistoryDetailDto();
                res.uid = mMyBackupContext.getMetadata().getUid();
                res.dataGroupType = ttu.getDataEntryType();
                res.dataType = 0;
                res.dataSize = ttu.getSize();
                res.resultFlag = 1;
                res.resultMessage = getString(R.string.message_error);
                insertHistoryDetail(res);

                throw e;
            }
        }
    }

    /**
     * Throws IOException when the storage root for the backup's storage type is not writable, or
     * when getMediaSize returns -1 for both values. Inside processBackup this is wrapped into
     * LocalIOException.
     */
    private void checkLocalStorageState() throws IOException{
        File rootDir = AppUtil.getRootDirectoryOf(mMyBackupContext.mBackupDto.storageType);
        if (!rootDir.canWrite()) {
            throw new IOException("Backup storage is not mounted.");
        }

        Pair<Long, Long> size = StorageUtil.getMediaSize(rootDir);
        if (size.first == -1 && size.second == -1) {
            throw new IOException("Backup storage may be broken.");
        }
    }

    /**
     * Replaces any history row for this run's uid with a fresh one holding only the starting
     * values: size 0, time elapsed so far and the failure flag. An insert id below 1 throws, since
     * SQLiteDatabase.insert returns -1 on error.
     */
    private long insertHistory(long startDateTime) {
        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();

        String uid = mMyBackupContext.getMetadata().getUid();
        BackupDto backupDto = mMyBackupContext.mBackupDto;

        db.delete("t_history", HistoryColumns.UID.name + "=?",
                new String[] {uid});

        ContentValues values = new ContentValues();
        values.put(HistoryColumns.UID.name, uid);
        values.put(HistoryColumns.STORAGE_TYPE.name, backupDto.storageType);
        values.put(HistoryColumns.BACKUP_TYPE.name, backupDto.backupType);
        values.put(HistoryColumns.SCHEDULE_FLAG.name, backupDto.scheduleFlag);
        values.put(HistoryColumns.FILE_NAME.name, backupDto.fileName);
        values.put(HistoryColumns.FILE_SIZE.name, 0L);
        values.put(HistoryColumns.START_DATETIME.name, startDateTime);
        values.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis() - startDateTime);
        values.put(HistoryColumns.RESULT_FLAG.name, 1);
        values.put(HistoryColumns.RESULT_MESSAGE.name, getString(R.string.message_error));
        values.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
        values.put(HistoryColumns.USE_INDEX_SERVER.name, backupDto.useIndexServer);
        values.put(HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name, (String) null);

        long historyId = db.insert("t_history", null, values);
        if (historyId < 1) {
            throw new RuntimeException(getString(R.string.message_failed_to_create_history));
        }

        return historyId;
    }

    /**
     * Only the file name is rewritten, after the zip upload.
     */
    private void updateHistoryWithFileName(MyBackupContext backupContext, BackupDto backupDto) {
        ContentValues values = new ContentValues();
        values.put(HistoryColumns.FILE_NAME.name, backupDto.fileName);
        updateHistory(backupContext.getMetadata().getUid(), values);
    }

    /**
     * Returns true only when exactly one detail row matches uid, group and type; every caller here
     * ignores the result.
     */
    private boolean updateHistoryDetail(String uid, int dataGroupType, int dataType, ContentValues values) {
        return mMyBackupContext.getInternalDatabase().update(
                "t_history_detail", values,
                HistoryDetailColumns.UID.name + "=? AND " + HistoryDetailColumns.DATA_GROUP_TYPE.name + "=? AND "
                        + HistoryDetailColumns.DATA_TYPE.name + "=?",
                new String[] {uid, String.valueOf(dataGroupType), String.valueOf(dataType)}) == 1;
    }

    /**
     * Returns true only when exactly one history row has the uid; callers ignore the result.
     */
    private boolean updateHistory(String uid, ContentValues values) {
        return mMyBackupContext.getInternalDatabase().update("t_history", values,
                HistoryColumns.UID.name + "=?", new String[] {uid}) == 1;
    }

    /**
     * Inserts one detail row from the DTO. Fields the caller did not set are written with whatever
     * the DTO holds. A failed insert throws, which inside uploadMedia ends the media upload.
     */
    private long insertHistoryDetail(HistoryDetailDto history) {
        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();

        ContentValues values = new ContentValues();
        values.put(HistoryDetailColumns.UID.name, history.uid);
        values.put(HistoryDetailColumns.DATA_GROUP_TYPE.name, history.dataGroupType);
        values.put(HistoryDetailColumns.DATA_TYPE.name, history.dataType);
        values.put(HistoryDetailColumns.DATA_COUNT.name, history.dataCount);
        values.put(HistoryDetailColumns.DATA_SIZE.name, history.dataSize);
        values.put(HistoryDetailColumns.RESULT_FLAG.name, history.resultFlag);
        values.put(HistoryDetailColumns.RESULT_MESSAGE.name, history.resultMessage);

        long historyId = db.insert("t_history_detail", null, values);
        if (historyId < 1) {
            throw new RuntimeException(
                    getString(R.string.message_failed_to_create_history_detail));
        }

        return historyId;
    }

    /**
     * Writes this run's history row into the destination under the name result. With no
     * destination the query still runs, but nothing is written. The cursor is closed on every
     * path.
     */
    private void addHistoryToZip(String uid, BackupDestination backupDestination)
            throws IOException, ZipException {

        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
        Cursor cur = null;
        try {
            cur = db.query("t_history", null, HistoryColumns.UID.name + " = ?",
                    new String[] {uid}, null, null, null);
            HistoryColumns historyColumns = new HistoryColumns(cur);

            if (backupDestination != null) {
                // moveToFirst followed by moveToPrevious leaves the cursor before the first row,
                // the position at which a new cursor starts.
                historyColumns.moveToFirst();
                historyColumns.moveToPrevious();
                AppDataPackager.writeRecords(
                        backupDestination
                        , "result"
                        , historyColumns);
            }

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Same steps as addHistoryToZip, for this run's detail rows under the name result_detail.
     */
    private void addHistoryDetailToZip(String uid, BackupDestination backupDestination)
            throws IOException, ZipException {

        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
        Cursor cur = null;
        try {
            cur = db.query("t_history_detail", null, HistoryDetailColumns.UID.name + " = ?",
                    new String[] {uid}, null, null, null);
            HistoryDetailColumns historyDetailColumns = new HistoryDetailColumns(cur);

            if (backupDestination != null) {
                historyDetailColumns.moveToFirst();
                historyDetailColumns.moveToPrevious();
                AppDataPackager.writeRecords(
                        backupDestination
                        , "result_detail"
                        , historyDetailColumns);

            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Builds units from this backup's standard-app-data rows. A selected row gets an enabled unit
     * with the extractor for its data type. An unselected row with a non-zero result flag gets a
     * disabled unit. An unselected row with result flag 0 is left out. An unknown data type on a
     * selected row throws and fails the run.
     */
    private List<SystemAppBackupUnit> getSystemAppBackupUnits() {
        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();

        Cursor cur = null;
        try {
            // Columns are read below by index: 1 is the data type, 2 the selected flag and 3 the
            // result flag; column 0 is not read.
            cur = db.query("t_backup_standard_app_data",
                    new String[] {BackupStandardAppDataColumns._ID.name, BackupStandardAppDataColumns.DATA_TYPE.name,
                            BackupStandardAppDataColumns.SELECTED_FLAG.name, BackupStandardAppDataColumns.RESULT_FLAG.name},
                    BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
                    new String[] {Long.toString(mMyBackupContext.getBackupId())}, null, null, null);
            List<SystemAppBackupUnit> result = new ArrayList<SystemAppBackupUnit>();
            while (cur.moveToNext()) {
                int dataType = cur.getInt(1);
                final int selectedFlag = cur.getInt(2);
                final int resultFlag = cur.getInt(3);
                if (selectedFlag == 1) {

                    switch (dataType) {
                    case 1:
                        ContactsExtractor contactsExtractor =
                        ExtractorManager.getExtractor(mMyBackupContext, ContactsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_contact), contactsExtractor));
                    break;
                    case 2:
                        CallLogsExtractor callLogsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, CallLogsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_call_history), callLogsExtractor));
                    break;
                    case 3:
                        SmsExtractor smsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, SmsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_sms), smsExtractor));
                    break;
                    case 4:
                        BookmarksExtractor bookmarksExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, BookmarksExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_bookmark), bookmarksExtractor));
                    break;
                    case 5:
                        // Type 5 gets two extractors, which backupSystemAppData runs in a single
                        // transaction.
                        SettingsSecureExtractor settingsSecureExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, SettingsSecureExtractor.class);
                        SettingsSystemExtractor settingsSystemExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, SettingsSystemExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_system)
                                , settingsSecureExtractor
                                , settingsSystemExtractor));
                    break;
                    case 6:
                        HomeShortcutsExtractor homeShortcutsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, HomeShortcutsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_home_shortcut), homeShortcutsExtractor));
                    break;
                    case 7:
                        AlarmsExtractor alarmsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, AlarmsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_alerm), alarmsExtractor));
                    break;
                    case 8:
                        UserDictionaryExtractor userDictionaryExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, UserDictionaryExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_dictionary), userDictionaryExtractor));
                    break;
                    case 9:
                        CalendarsExtractor calendarsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, CalendarsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_calendar), calendarsExtractor));
                    break;
                    case 10:
                        MusicPlaylistsExtractor musicPlaylistsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, MusicPlaylistsExtractor.class);
                        // Type 10 is set to the external volume before use.
                        musicPlaylistsExtractor.setVolume("external");
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType
                                ,getString(R.string.label_system_app_music_playlist)
                                ,musicPlaylistsExtractor));
                    break;
                    case 11:
                        MmsExtractor mmsExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, MmsExtractor.class);
                        result.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(
                                R.string.label_system_app_mms), mmsExtractor));
                    break;
                    case 12:
                        ApkExtractor apkExtractor =
                                ExtractorManager.getExtractor(mMyBackupContext, ApkExtractor.class);
                        result.add(
                                new SystemAppBackupUnit(mMyBackupContext, true, dataType, getString(R.string.lable_system_app_application_list), apkExtractor));
                    break;
                    default:
                        throw new RuntimeException("invalid dataType . [" + dataType + "]");
                    }

                } else if (resultFlag != 0) {
                    // The cast only selects a constructor overload for the null extractor.
                    result.add(new SystemAppBackupUnit(mMyBackupContext, false, dataType, null
                            , (ApkExtractor )null));
                }
            }
            return result;

        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }


    /**
     * Fetches the uploaded paths and sizes from the model and passes them, with the compression
     * setting, to the use case that selects the local target files. Each kind is then wrapped in
     * its own unit. The entry types are fixed per list: 256, 8, 32, 16 and 128, in that order.
     */
    private List<MediaBackupToJs3Unit> getMediaBackupUnitList(
            MyBackupContext backupContext,
            JS3BackupModel js3Model,
            boolean mediaBackupEnabled,
            boolean documentBackupEnabled)
            throws JS3IOException, JS3Model.JS3ChargeAccountDeletedException, IOException {
        // Called before any media upload in the run, so the list reflects uploads from earlier
        // runs.
        final BackedupFilePathAndSizeLists backedupFilePathAndSizeLists = js3Model.getUploadedFilePathAndSize();

        final List<MediaBackupToJs3Unit> result = new ArrayList<>();

        TargetMediaFileInfoLists targetMediaFileInfoLists =
                ExtractTargetMediaFileInfoUseCase.extractTargetMediaFileInfo(backupContext,
                        backupContext.getInternalDatabase(),
                        backupContext.getBackupId(),
                        backedupFilePathAndSizeLists,
                        backupContext.isCompressIfNeed());
        result.add(new MediaBackupToJs3Unit(backupContext, mediaBackupEnabled,
                256,
                targetMediaFileInfoLists.getTargetLineFileInfoList()));
        result.add(new MediaBackupToJs3Unit(backupContext, mediaBackupEnabled,
                8,
                targetMediaFileInfoLists.getTargetImageFileInfoList()));
        result.add(new MediaBackupToJs3Unit(backupContext, mediaBackupEnabled,
                32,
                targetMediaFileInfoLists.getTargetVideoFileInfoList()));
        result.add(new MediaBackupToJs3Unit(backupContext, documentBackupEnabled,
                16,
                targetMediaFileInfoLists.getTargetAudioFileInfoList()));
        result.add(new MediaBackupToJs3Unit(backupContext, documentBackupEnabled,
                128,
                targetMediaFileInfoLists.getTargetDocumentFileInfoList()));

        return result;
    }

    /**
     * Runs each enabled unit's extractors inside one temporary-database transaction and builds one
     * group-2 result per unit. An exception rolls the transaction back and marks the result
     * failed. Only an IOException is rethrown, after its result is added, which discards the whole
     * list and fails the run. Disabled units get result flag 2 with the message_uncorrespondence
     * text. A cancel stops the loop after the current unit.
     */
    private List<HistoryDetailDto> backupSystemAppData() throws IOException {
        List<HistoryDetailDto> results = new ArrayList<>();

        for (SystemAppBackupUnit backupUnit : mSystemAppBackupUnits) {
            HistoryDetailDto res = new HistoryDetailDto();
            res.uid = mMyBackupContext.getMetadata().getUid();
            res.dataGroupType = 2;
            res.dataType = backupUnit.getDataType();
            Exception error = null;

            if (backupUnit.isEnabled()) {
                mCurrentProcessingBackupUnit = backupUnit;
                sendCurrentProgress();

                mMyBackupContext.getTemporaryDatabase().beginTransaction();
                boolean enabledOnce = false;
                try {
                    Extractor[] extractors = backupUnit.getExtractors();

                    for (Extractor extractor : extractors) {
                        // Null extractors are skipped; if every extractor is null, enabledOnce
                        // stays false and no count is set.
                        if (extractor == null) {

                            continue;
                        }
                        Log.d(TAG, backupUnit.getDataType() + "");

                        extractor.extract(mMyBackupContext);
                        enabledOnce = true;
                    }
                    mMyBackupContext.getTemporaryDatabase().setTransactionSuccessful();
                    res.resultFlag = 0;
                } catch (Exception e) {
                    CrashReporter.recordException(e);
                    res.resultFlag = 1;
                    res.resultMessage = getString(R.string.message_error);
                    error = e;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran, so a failing
                    // extractor leaves none of its rows behind.
                    if (mMyBackupContext.getTemporaryDatabase() != null) {
                        mMyBackupContext.getTemporaryDatabase().endTransaction();
                    }

                }

                // The count comes from the current unit, which is this unit because it was made
                // current above.
                if (enabledOnce) {
                    res.dataCount = mCurrentProcessingBackupUnit.getProcessed();
                }

            } else {
                res.resultFlag = 2;
                res.resultMessage = getString(R.string.message_uncorrespondence);

            }
            results.add(res);

            throwIfIOException(error);

            if (mMyBackupContext.isCancelRequested()) {
                break;
            }
        }
        return results;
    }

    /**
     * 通知を表示します
     */
    private void showNotification(String subject, String description,
            Class<? extends Activity> activityClass) {
        // Notification id 1 is shared with showJs3ResultNotification, so each notice replaces the
        // previous one. FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code
        // 0, so the new extras take effect.
        NotificationManagerCompat notification = NotificationManagerCompat
                .from(mMyBackupContext);
        // The extras let the opened activity find this backup and its history row by id and uid.
        Intent intent = new Intent(mMyBackupContext, activityClass);
        intent.putExtra("backup_id", mMyBackupContext.getBackupId());
        intent.putExtra("uid", mMyBackupContext.getMetadata().getUid());
        intent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE",
                mMyBackupContext.mJs3MediaSupportState);
        intent.putExtra("extraAutoUpload", mMyBackupContext.mAutoUpload);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        intent.putExtra(EXTRA_AVAILABLE_AUTO_UPDATE_PRODUCT, mMyBackupContext.mAvailableAutoUpdateProduct);
        PendingIntent pendingIntent = PendingIntent.getActivity(mMyBackupContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mMyBackupContext, "channel_id_default");
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        // subject is used only as the ticker; the title is always the app name and the text is the
        // description.
        builder.setTicker(subject);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(description);
        builder.setContentIntent(pendingIntent);

        Notification n = builder.build();
        notification.notify(
                1,
                n);

    }

    /**
     * Opens the result activity and reorders an existing instance to the front. Unlike
     * showNotification, it carries no backup id or uid.
     */
    private void showJs3ResultNotification(String subject, String description) {
        NotificationManagerCompat notification = NotificationManagerCompat.from(mMyBackupContext);
        Intent intent = new Intent(mMyBackupContext, ExportResultActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        intent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE",
                mMyBackupContext.mJs3MediaSupportState);
        intent.putExtra("extraAutoUpload", mMyBackupContext.mAutoUpload);
        intent.putExtra(EXTRA_AVAILABLE_AUTO_UPDATE_PRODUCT, mMyBackupContext.mAvailableAutoUpdateProduct);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(mMyBackupContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(mMyBackupContext, "channel_id_default");
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setTicker(subject);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(description);
        builder.setContentIntent(pendingIntent);

        Notification n = builder.build();
        notification.notify(1, n);
    }

    /**
     * Both overloads resolve strings through the shared context.
     */
    private String getString(int stringRes) {
        return mMyBackupContext.getString(stringRes);
    }
    private String getString(int stringRes, Object... params) {
        return mMyBackupContext.getString(stringRes, params);
    }

    /**
     * Looks up this run's history row with RESULT_FLAG 1 and shows its message in a non-cancelable
     * dialog activity. With no such row, for example a Data Saver failure stored with flag 2,
     * nothing is shown. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
     * context that is not an activity.
     */
    private void showErrorDialog() {
        // エラーログ取得
        SQLiteDatabase internalDbOpenHelper = mMyBackupContext.getInternalDatabase();
        Cursor cursor = null;
        try {
            cursor = internalDbOpenHelper.query(
                    "t_history"
                    , new String[] {
                        HistoryColumns._ID.name, HistoryColumns.RESULT_FLAG.name, HistoryColumns.RESULT_MESSAGE.name,
                        HistoryColumns.UID.name}
                    , HistoryColumns.UID.name + " = ? AND " + HistoryColumns.RESULT_FLAG.name + " = ?"
                    , new String[] {
                        mMyBackupContext.getMetadata().getUid(),
                        String.valueOf(1)
                    }
                    , null
                    , null
                    , null);

            if (cursor != null && cursor.moveToFirst()) {
                final String message = cursor.getString(2);
                Intent intent = new Intent(mMyBackupContext, CommonErrorDialogActivity.class)
                        .putExtra("dialog_id", 109)
                        .putExtra("cancelable", false)
                        .putExtra("title_res_id",
                                R.string.app_name)
                        .putExtra("message", message)
                        .putExtra("has_negative_button_res_id",
                                R.string.button_close)
                        .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                mMyBackupContext.startActivity(intent);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Rethrows only an IOException; null and every other exception type are ignored.
     */
    private static void throwIfIOException(Exception e) throws IOException {
        if (e != null && e instanceof IOException) {
            throw (IOException) e;
        }
    }

    /**
     * Run-wide state handed to extractors, packagers and the model. It holds both databases, the
     * loaded backup row, the password, the zip file and its destination, a random user token for
     * the run, the metadata, the intent settings, the compression choice and the failure captured
     * by processBackup.
     */
    public static class MyBackupContext extends BackupContext {
        private final SQLiteDatabase mInternalDb;
        private final SQLiteDatabase mTemporaryDb;
        private final BackupDto mBackupDto;
        private final String mPassword;
        /**
         * Path derived once from the storage type and the file name; every deletion and the upload
         * use this same file.
         */
        private final File mAppDataZipFile;
        /**
         * Set by processBackup once the zip directory exists and null before that, which is why
         * processBackup's catch blocks test it.
         */
        private BackupDestination mAppDataDestination;
        private final String mUserToken;
        private final int mJs3MediaSupportState;
        private final boolean mAutoUpload;
        private final boolean mAvailableAutoUpdateProduct;
        private final BackupMetadata mMetadata;
        private final int mOperationType;
        private final int mDestination = 3;
        /**
         * Read by backupProcess after processBackup returns; a non-null value means the run
         * failed.
         */
        private Throwable caught;
        /**
         * Decided in processBackup before media targets are selected, because both target
         * selection and uploadMedia read it.
         */
        private boolean mCompressIfNeed;

        private MyBackupContext(
                Context context,
                SQLiteDatabase db,
                SQLiteDatabase temporaryDb,
                BackupContext.BackupProgressCallback proggressCallback,
                BackupDto backupDto,
                String password,
                int js3MediaSupportState,
                boolean autoUpload,
                boolean availableAutoUpdateProduct,
                boolean webViewLoaded) {
            super(context, proggressCallback);
            this.mInternalDb = db;
            this.mTemporaryDb = temporaryDb;
            this.mBackupDto = backupDto;
            this.mPassword = password;
            this.mAppDataZipFile = AppUtil.getLocalAppFile(backupDto.storageType, backupDto.fileName);
            // A new random token for each run, passed to the zip upload and the exported-info
            // call.
            this.mUserToken = UUID.randomUUID().toString();
            this.mJs3MediaSupportState = js3MediaSupportState;
            this.mAutoUpload = autoUpload;
            this.mAvailableAutoUpdateProduct = availableAutoUpdateProduct;
            this.mMetadata = BackupMetadata.createFromDatabase(context, db, null, null);
            // Scheduled runs take precedence: scheduleFlag 1 gives 2 even with auto upload, auto
            // upload alone gives 3, and anything else gives 1.
            if (mBackupDto.scheduleFlag == 1 ) {
                this.mOperationType = 2;
            } else if (mAutoUpload) {
                this.mOperationType = 3;
            } else {
                this.mOperationType = 1;
            }
        }

        public void setException(Exception e) {
            this.caught = e;
        }

        @Override
        public Long getBackupId() {
            return mBackupDto._id;
        }

        /**
         * No separate media destination is exposed; only the app-data zip destination is.
         */
        @Override
        public BackupDestination getMediaDestination() {
            return null;
        }

        @Override
        public BackupDestination getAppDestination() {
            return mAppDataDestination;
        }

        @Override
        public SQLiteDatabase getInternalDatabase() {
            return mInternalDb;
        }

        @Override
        public SQLiteDatabase getTemporaryDatabase() {
            return mTemporaryDb;
        }

        @Override
        public BackupMetadata getMetadata() {
            return mMetadata;
        }

        @Override
        public int getOperationType() {
            return mOperationType;
        }

        public boolean isCompressIfNeed() {
            return mCompressIfNeed;
        }

        public void setCompressIfNeed(boolean compressIfNeed) {
            this.mCompressIfNeed = compressIfNeed;
        }

        /**
         * Returns 3 regardless of the backup row.
         */
        @Override
        public int getDestination() {
            return 3;
        }
    }

    /**
     * Forwards to the service with this backup's id; aborty carries the cancel flag.
     */
    private void sendCompleted(String uid, boolean aborty, ParcelableException thrown) {
        mEasyBackupService.sendCompleted(mMyBackupContext.getBackupId(), uid, aborty, thrown);
    }

    /**
     * Sends two updates: first the current unit's own counters, then an overall percentage and an
     * estimated remaining amount across every enabled system-app and media unit. Processed, erred
     * and skipped items all count as done.
     */
    private void sendCurrentProgress() {
        mEasyBackupService.sendProgress(
                mMyBackupContext.getBackupId(),
                mCurrentProcessingBackupUnit.getProcessed(),
                mCurrentProcessingBackupUnit.getSkipped(),
                mCurrentProcessingBackupUnit.getTotal(),
                mCurrentProcessingBackupUnit.getDataName(),
                mCurrentProcessingBackupUnit.getDataEntryType());

        {
            int processing = 0;
            int total = 0;
            long rem = 0;

            for (SystemAppBackupUnit backupUnit : mSystemAppBackupUnits) {
                if (backupUnit.isEnabled()) {
                    total += backupUnit.getTotal();
                    processing += backupUnit.getProcessed() + backupUnit.getErred()
                            + backupUnit.getSkipped();

                    // Each enabled system-app unit adds a tenth of its remaining work to rem.
                    rem += backupUnit.getRemainingWork() / 10;
                }
            }

            if (mThumbnailUploadToS3Unit != null) {
                total += mThumbnailUploadToS3Unit.getTotal();
                processing += mThumbnailUploadToS3Unit.getProcessed()
                        + mThumbnailUploadToS3Unit.getErred() + mThumbnailUploadToS3Unit.getSkipped();
            }

            final boolean perfMetered;
            final long estimatedUploadSpeed;
            // Speed is in bytes per second, from the linkSpeed totals. For example, 5,000,000
            // bytes in 2,000 ms gives 5,000,000*1000/2,000 = 2,500,000, so 10,000,000 unsent bytes
            // add 4 to rem. A computed speed of 0 is raised to 1 so the division below cannot
            // fail.
            if (mUploadTimeInMillis == 0) {
                perfMetered = false;
                estimatedUploadSpeed = 0;
            } else {
                perfMetered = true;
                final long speed = mUploadSize * 1000l / mUploadTimeInMillis;
                estimatedUploadSpeed = speed == 0 ? 1 : speed;
            }
            // Media units add their unsent size divided by the speed only once a speed is known;
            // their counts are always added.
            for (MediaBackupToJs3Unit ttu : mMediaBackupToJs3Units) {
                if (ttu.isEnabled()) {
                    total += ttu.getTotal();
                    processing += ttu.getProcessed() + ttu.getErred() + ttu.getSkipped();

                    if (perfMetered) {
                        rem += ttu.getNotUploadFileSize() / estimatedUploadSpeed;
                    }
                }
            }

            final int dataEntryType =
                    mCurrentProcessingBackupUnit == null ? -1 : mCurrentProcessingBackupUnit.getDataEntryType();
            mEasyBackupService.sendTotalProgress(
                    mMyBackupContext.getBackupId(),
                    calcPercent(processing, total),
                    mCurrentProcessingBackupUnit.getDataName(),
                    mCurrentProcessingBackupUnit.getProcessed(),
                    mCurrentProcessingBackupUnit.getTotal(),
                    (int) rem,
                    dataEntryType, perfMetered);
        }
    }

    /**
     * Integer percent of done over total, or 0 when nothing is counted. For example, 37 of 150
     * gives 3700/150 = 24, truncated.
     */
    private static int calcPercent(int processing, int total) {
        if (total == 0) {
            return 0;
        }

        return (processing * 100) / total;
    }

    /**
     * Receives events from extractors and uploaders, applies each one to the current unit and then
     * pushes progress; skip, error and finish events also append a log entry.
     */
    private class ProgressCallbackImpl implements BackupContext.BackupProgressCallback {

        @Override
        public void started(int total) {
            mCurrentProcessingBackupUnit.started(total);
            sendCurrentProgress();
        }

        @Override
        public void processed() {
            mCurrentProcessingBackupUnit.processed();
            sendCurrentProgress();
        }

        @Override
        public void skipped(String reason) {
            mCurrentProcessingBackupUnit.skipped();
            putSkipLog(mCurrentProcessingBackupUnit.getDataName(), reason);
            sendCurrentProgress();
        }

        @Override
        public void errored(String reason, Exception cause) {
        }

        @Override
        public void errored(Exception cause) {
            mCurrentProcessingBackupUnit.erred();
            putErrorLog(mCurrentProcessingBackupUnit.getTotal(), mCurrentProcessingBackupUnit.getDataName());
            sendCurrentProgress();
        }

        @Override
        public void finished() {
            mCurrentProcessingBackupUnit.finished();
            putSuccessLog(mCurrentProcessingBackupUnit.getTotal(), mCurrentProcessingBackupUnit.getDataName());
            sendCurrentProgress();
        }

        @Override
        public void canceled() {
            putCancelLog();
            sendCurrentProgress();
        }

        /**
         * Adds to the current unit's size without sending progress.
         */
        @Override
        public void addSize(long addingSize) {
            mCurrentProcessingBackupUnit.addSize(addingSize);
        }

        /**
         * Sums bytes and time over every call in the run, so the estimate is an average across all
         * uploads so far.
         */
        @Override
        public void linkSpeed(long consumedSize, long consumedTimeInMillis) {
            mUploadSize = mUploadSize + consumedSize;
            mUploadTimeInMillis = mUploadTimeInMillis + consumedTimeInMillis;
        }
    }

    /**
     * For the image, audio, video and document records of the backup, deletes each record whose
     * path no longer exists or cannot be read; line records are not checked here.
     */
    private static void deleteNotExistsMedia(SQLiteDatabase db, long backupId) {
        {
            final List<BackupImageDto> backupImages = BackupImageRepository.listByBackupId(
                    db, backupId);
            for (BackupImageDto img : backupImages) {
                final File targetFile = new File(img.imagePath);
                if (targetFile.exists() && targetFile.canRead()) {
                    continue;
                }
                BackupImageRepository.deleteById(db, img.id);
            }
        }
        {
            final List<BackupAudioDto> backupDAudios = BackupAudioRepository
                    .listByBackupId(db, backupId);
            for (BackupAudioDto audio : backupDAudios) {
                final File targetFile = new File(audio.audioPath);
                if (targetFile.exists() && targetFile.canRead()) {
                    continue;
                }
                BackupAudioRepository.deleteById(db, audio.id);
            }
        }
        {
            final List<BackupVideoDto> backupVideos = BackupVideoRepository.listByBackupId(
                    db, backupId);
            for (BackupVideoDto video : backupVideos) {
                final File targetFile = new File(video.videoPath);
                if (targetFile.exists() && targetFile.canRead()) {
                    continue;
                }
                BackupVideoRepository.deleteById(db, video.id);
            }
        }
        {
            final List<BackupDocumentDto> documents = BackupDocumentRepository.listByBackupId(
                    db, backupId);
            for (BackupDocumentDto doc : documents) {
                final File targetFile = new File(doc.documentPath);
                if (targetFile.exists() && targetFile.canRead()) {
                    continue;
                }
                BackupDocumentRepository.deleteById(db, doc.id);
            }
        }
    }

    /**
     * Deletes the backup's records from all five media tables, including line records, then fills
     * them again from MediaStore, the document enumerator and the file system. processBackup calls
     * it whenever scheduleFlag is not 0, so those runs work from the files present on the device.
     */
    private static void updateBackupInfo(Context context, SQLiteDatabase db, long backupId) {
        BackupImageRepository.deleteByBackupId(db, backupId);
        BackupAudioRepository.deleteByBackupId(db, backupId);
        BackupVideoRepository.deleteByBackupId(db, backupId);
        BackupDocumentRepository.deleteByBackupId(db, backupId);
        BackupLineRepository.deleteByBackupId(db, backupId);

        LocalMediaHelper.insertJS3BackupImageFromMediaStore(
                context, db, backupId);
        LocalMediaHelper.insertJS3BackupAudioFromMediaStore(
                context, db, backupId);
        LocalMediaHelper.insertJS3BackupVideoFromMediaStore(
                context, db, backupId);
        LocalMediaHelper.insertJS3BackupDocumentFromDocumentEnumerator(
                context, db, backupId);
        LocalMediaHelper.insertJS3BackupLineFromFileSystem(
                context, db, backupId);

    }

}
