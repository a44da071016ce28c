/*
 * Runs an easy restore for one history uid on behalf of EasyRestoreService. The constructor turns
 * the service's extras into a private RestoreContext subclass. restoreProcess then loads the
 * t_history row and unpacks the saved app and media zip files into the temporary database. It
 * restores the media units through JS3CloudDownloader, then the selected system-app units through
 * their restorers, and writes one history detail row per result. The progress callback given to
 * the context updates whichever unit is stored in mCurrentProcessingRestoreUnit, so a unit must
 * become current before its restore starts. Cancellation is a flag on the context, checked between
 * steps.
 */
package jp.co.milarix.backup.logic.restore.easy;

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
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.js3.dto.BackupMediaFileDto;
import jp.co.milarix.backup.cloudhistory.easy.JS3CloudDownloader;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryUserAppData2Columns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.dto.RestoreResultDto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetail2Dto;
import jp.co.milarix.backup.dto.UserAppDataRestoreResultDto;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.logic.restore.MediaRestoreFromJs3Unit;
import jp.co.milarix.backup.logic.restore.RestoreUnit;
import jp.co.milarix.backup.logic.restore.SystemAppRestoreUnit;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataCursorPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataFilePackager;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.backup.process.restorer.ApplicationListRestorer;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.HomeShortcutsRestorer;
import jp.co.milarix.backup.process.restorer.MmsRestorer;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;
import jp.co.milarix.backup.process.restorer.SettingsSystemRestorer;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;
import jp.co.milarix.backup.repository.BackupApplicationListRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.History2Repository;
import jp.co.milarix.backup.repository.HistoryDetail2Repository;
import jp.co.milarix.backup.repository.RestoreBackupMediaFileRepository;
import jp.co.milarix.backup.repository.RestorePatternRepository;
import jp.co.milarix.backup.service.EasyRestoreService;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.ui.activities.easy.ImportProgressActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportResultActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.TempAuthSupplier;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.util.StopWatch;

import net.lingala.zip4j.exception.ZipException;

/**
 * Holds the state of one restore run: the shared context, the unit lists and the media timing
 * totals. processRestore appends to the unit lists with addAll, so they grow on each call to
 * restoreProcess.
 */
public class EasyRestore {
    private static final String TAG = "EasyRestore";

    /**
     * Receives the progress, total progress and completion messages that this class sends for the
     * uid.
     */
    private final EasyRestoreService mEasyRestoreService;
    /**
     * Built once in the constructor and handed to the packagers, the restorers, JS3RestoreModel
     * and the notification code. It also carries the cancel flag and any exception caught during
     * processRestore.
     */
    private final MyRestoreContext mMyRestoreContext;
    /**
     * Stays null until restoreProcess opens recovery.log, and putLog skips writing while it is
     * null. A callback that fires earlier only produces a logcat warning.
     */
    private Logger mLogger;

    /**
     * 現在処理している復元の内容
     * 復元が開始される前はnullの可能性あり
     */
    private RestoreUnit mCurrentProcessingRestoreUnit = null;
    /**
     * Filled from t_restore_standard_app_data in processRestore. sendProgress sums these units
     * with the media units, so the overall percentage covers both lists.
     */
    private final List<SystemAppRestoreUnit> mSystemAppRestoreUnits = new ArrayList<SystemAppRestoreUnit>();
    /**
     * One entry per media file type that has rows to restore. Media units are restored before the
     * system-app units.
     */
    private final List<MediaRestoreFromJs3Unit> mMediaRestoreFromJs3Units = new ArrayList<MediaRestoreFromJs3Unit>();
    /**
     * Total time in milliseconds reported through mediaRestored. While it is 0, sendProgress marks
     * the remaining estimate as not accurate and leaves media work out of it.
     */
    private long mRestoredTimeInMillis = 0L;
    /**
     * Total size reported through mediaRestored. With the time total it gives an average speed,
     * for example 5,000,000 over 2,000 ms gives 5,000,000 * 1000 / 2000 = 2,500,000 per second.
     */
    private long mRestoredSize = 0L;

    /**
     * Opens both databases and lists the restore patterns before checking the uid. An empty or
     * missing uid throws only after that work.
     */
    public EasyRestore(EasyRestoreService easyRestoreService, Bundle extra) {
        mEasyRestoreService = easyRestoreService;

        final String uid = extra.getString("uid");
        // hash, transaction and user token become null when their keys are absent. The
        // notifications test for that null before adding the matching extras.
        final String hash = extra.containsKey("RestoreServiceextraHash") ? extra
                .getString("RestoreServiceextraHash") : null;
        // containsKey is checked first, so a missing key yields null rather than the
        // Long.MIN_VALUE default.
        final Long transaction = extra.containsKey("extra_transaction") ?
                extra.getLong("extra_transaction", Long.MIN_VALUE) : null;
        final String userToken = extra.containsKey("extra_user_token") ?
                extra.getString("extra_user_token") : null;

        // DB準備
        SQLiteDatabase internalDb = BackupDbOpenHelper.getDatabase(true)
                .getWritableDatabase();
        // This backup data database serves as the context's temporary database, which holds the
        // unpacked app, user-app and media tables.
        SQLiteDatabase backupDataDb = BackupDbOpenHelper.getBackupDatabase()
                .getWritableDatabase();

        // 復元パターン取得
        RestorePatternListDto restorePatternList = new RestorePatternListDto();
        // The pattern list is later given to the contacts and calendars restorers through
        // setRestorePatternList.
        List<RestorePatternDto> restorePatternDtos = RestorePatternRepository
                .list(internalDb);
        restorePatternList.patterns = restorePatternDtos;
        // Bundle.getBoolean returns false when the key is missing, so compression is off unless
        // the caller asks for it.
        final boolean isCompressIfNeed = extra.getBoolean("extra_compress_if_need");

        if (uid == null || uid.length() == 0) {
            throw new RuntimeException("uid is null.");
        }

        // May be null; it is exposed unchanged through getRestoreDataChargeId.
        final String restoreDataChargeId = extra.getString("restore_data_charge_id");

        // Uses the application context rather than the service itself as the base Context for the
        // restore context.
        mMyRestoreContext = new MyRestoreContext(
                mEasyRestoreService.getApplicationContext(),
                internalDb, backupDataDb, uid, hash, transaction, userToken, restorePatternList,
                isCompressIfNeed, restoreDataChargeId);

    }

    /**
     * Writes one CANCEL line; ProgressCallbackImpl.canceled calls it.
     */
    private void putCancelLog() {
        putLog("CANCEL", getString(R.string.word_cancel));
    }

    /**
     * Fills format_backup_log with the message, a count and the failure word. errored(Exception)
     * calls it with the unit's total as the count and the unit's data name as the message.
     */
    private void putErrorLog(int targetCount, String errorMsg) {
        putLog("FAILURE", getString(R.string.format_backup_log,
                errorMsg,
                targetCount,
                getString(R.string.word_failure)
        ));
    }

    /**
     * Uses the current unit's erred count, so mCurrentProcessingRestoreUnit must be non-null when
     * this runs.
     */
    private void putErrorLog(String dataName, String errorMsg) {
        putLog("FAILURE", getString(R.string.format_backup_log,
                dataName,
                mCurrentProcessingRestoreUnit.getErred(),
                getString(R.string.word_failure) + ": " + errorMsg
        ));
    }

    /**
     * Reports the successes as total minus erred. For example, a total of 10 with 2 erred logs 8
     * together with the success word.
     */
    private void putSuccessLog(int total, String dataName) {
        putLog("SUCCESS", getString(R.string.format_backup_log,
                dataName,
                total - mCurrentProcessingRestoreUnit.getErred(),
                getString(R.string.word_success)
        ));
    }

    /**
     * Drops the line with a logcat warning when the context or the logger is missing. The logger
     * is missing for any callback that fires before restoreProcess creates it.
     */
    private void putLog(String flagString, String errorMessage) {
        if (mMyRestoreContext == null) {
            Log.w(TAG, "BackupContext is null. can't write backup log.");
            return;
        }
        if (mLogger == null) {
            Log.w(TAG, "LogDatabase is null. can't write backup log.");
            return;
        }

        AppUtil.putLog(mLogger, flagString, errorMessage);
    }

    /**
     * Forwards the current unit's processed, skipped and total counts as the step values, so a
     * current unit must be set.
     */
    private void sendCurrentProgress() {
        sendProgress(
                mCurrentProcessingRestoreUnit.getProcessed(),
                mCurrentProcessingRestoreUnit.getSkipped(),
                mCurrentProcessingRestoreUnit.getTotal(),
                mCurrentProcessingRestoreUnit.getDataName()
        );
    }

    /**
     * Drives one whole run: the start notification, the restore, the history detail rows, the
     * completion message and the final notification. Exceptions from the restore and from the
     * history writing are caught and turned into a ParcelableException, which is sent to the
     * service.
     */
    public void restoreProcess(StopWatch sw) {
        ParcelableException error = null;

        // All notifications here use id 1, so each one replaces the previous one in the status
        // bar.
        showNotification(
                1,
                getString(R.string.message_easy_restore_started),
                getString(R.string.title_easy_restore_started),
                ImportProgressActivity.class
        );
        Log.d(TAG, "復元を開始しました。");

        List<RestoreResultDto> restoreResults;

        // Runs outside the try. If this query throws, the exception leaves restoreProcess and no
        // completion is sent. A null result is turned into an exception inside processRestore
        // instead.
        HistoryDto historyDto = loadHistory(mMyRestoreContext.getInternalDatabase(), mMyRestoreContext.getUid());

        try {
            // ログ準備
            mLogger = LogManager.getLogger(AppUtil.getProgressLogFile(mMyRestoreContext, "recovery.log"));

            // 復元処理
            restoreResults = processRestore(mMyRestoreContext.getInternalDatabase(), historyDto);

            // This is where an exception stored by processRestore becomes the run's error. Restore
            // results are still written below in that case.
            if (mMyRestoreContext.mCaught != null) {
                error = new ParcelableException(mMyRestoreContext.mCaught);
            }
        } catch (Exception e) {
            // Reached for a failure to create the logger, and for the null-history, missing-file
            // or IO exceptions that processRestore throws before its own try.
            Log.e(TAG, "error occurred...", e);
            error = new ParcelableException(e);

            // A null list skips all history writing, so only the completion message and the error
            // notification follow.
            restoreResults = null;
        }

        if (restoreResults != null) {
            try {
                boolean isErred = false;
                // Writes one detail row per result, in the order processRestore produced them:
                // media results first, then system-app results.
                for (RestoreResultDto result : restoreResults) {
                    HistoryDetail2Dto historyDetail;
                    // Group type 64 gets the user-app subtype so that the casts further down
                    // succeed.
                    if (result.dataGroupType != 64) {
                        historyDetail = new HistoryDetail2Dto();
                    } else {
                        historyDetail = new UserAppDataHistoryDetail2Dto();
                    }

                    historyDetail.uid = mMyRestoreContext.getUid();
                    historyDetail.dataGroupType = result.dataGroupType;
                    historyDetail.dataType = result.dataType;
                    historyDetail.dataCount = result.dataCount;
                    // The data size is always recorded as 0 for restore history.
                    historyDetail.dataSize = 0;
                    historyDetail.restoredCount = result.restoredCount;
                    historyDetail.skippedCount = result.skippedCount;
                    historyDetail.resultFlag = result.resultFlag;
                    historyDetail.resultMessage = result.resultMessage;

                    // 件数
                    historyDetail.skippedDuplicateCount = result.skippedDuplicateCount;
                    historyDetail.skippedDataSaveBoxVirusCount = result.skippedDatasaveboxVirusCount;

                    // The detail row is inserted before the package and display names are copied,
                    // so those two fields go only into the separate user-app table.
                    insertHistoryDetail2(mMyRestoreContext.getInternalDatabase(), historyDetail);

                    // The cast requires any result with group type 64 to be a
                    // UserAppDataRestoreResultDto. A ClassCastException would be caught below and
                    // reported as the error.
                    if (historyDetail.dataGroupType == 64) {
                        ((UserAppDataHistoryDetail2Dto) historyDetail).packageName = ((UserAppDataRestoreResultDto) result).packageName;
                        ((UserAppDataHistoryDetail2Dto) historyDetail).displayName = ((UserAppDataRestoreResultDto) result).displayName;
                        insertHistoryUserAppData2(mMyRestoreContext.getInternalDatabase(), (UserAppDataHistoryDetail2Dto) historyDetail);
                    }
                    // 結果フラグ5のものがあればエラーとする。
                    if (historyDetail.resultFlag == 5) {
                        // Result flag 5 marks a failed unit. The loop still writes the remaining
                        // rows before the failure is raised.
                        isErred = true;
                    }
                }

                // The elapsed time from the caller's stopwatch is stored even when a failed row
                // was found, because the throw comes after this update.
                History2Repository.updateElapsedTimeByUid(mMyRestoreContext.getInternalDatabase(), mMyRestoreContext.getUid(), sw.elapsed());

                if (isErred) {
                    // This empty exception only routes the run into the catch so that error is
                    // set. The rows already inserted stay in the database.
                    throw new RuntimeException();
                }
            } catch (Exception e) {
                Log.e(TAG, "error occurred...", e);
                error = new ParcelableException(e);
            }
        }
        // Completion goes to the service before the final notification is shown, and it carries
        // the cancel flag and any error.
        sendCompleted(mMyRestoreContext.getUid(), mMyRestoreContext.isCancelRequested(), error);
        if (error == null) {
            String title, text;
            // A cancelled run without an error gets the canceled wording rather than the completed
            // one.
            if (mMyRestoreContext.isCancelRequested()) {
                title = getString(R.string.message_easy_restore_canceled);
                text = getString(R.string.message_easy_restore_canceled_desc);
            } else {
                title = getString(R.string.message_easy_restore_completed);
                text = getString(R.string.message_easy_restore_completed_desc);
            }
            // Replaces the start notification; a tap opens ImportResultActivity with
            // extra_has_error false.
            showJS3CompleteNotification(
                    1,
                    title,
                    text
            );
            Log.d(TAG, "復元が完了しました。");
        } else {
            // The error notification also opens ImportResultActivity, but it is built by
            // showNotification, which sets extra_has_error true.
            showNotification(
                    1,
                    getString(R.string.title_error),
                    getString(R.string.message_error_occured_during_easy_restore),
                    ImportResultActivity.class
            );
            Log.d(TAG, "バックアップにエラーが発生しました。");
        }

        Log.d(TAG, "復元が完了しました。");
    }

    /**
     * Prepares the restore and then runs it. It throws only when the history is null, when both
     * zip files are missing, or for errors raised before its try. Errors after that point are
     * stored through setException, and the results gathered so far are still returned.
     */
    private List<RestoreResultDto> processRestore(SQLiteDatabase db, HistoryDto historyDto) throws IOException {
        // loadHistory returns null when no t_history row has this uid.
        if (historyDto == null) {
            throw new RuntimeException(getString(R.string.message_backup_history_not_found));
        }
        // バックアップID作成
        final long backupId = createBackupId(db, historyDto);
        // The new backup id is stored in the context and passed to each unpack call, which ties
        // the temporary rows to this run.
        mMyRestoreContext.mBackupId = backupId;

        List<RestoreResultDto> result = new ArrayList<>();
        LocalZipSource appZipSource = null;
        LocalZipSource mediaZipSource = null;

        // Only the part of the file name before the first colon names the local files. For
        // example, "a1:b2" gives "a1" for both the app and the media lookup.
        final File savedAppZipFile = AppUtil.getLocalAppFile(historyDto.storageType, historyDto.fileName.split(":")[0]);
        final File savedMediaZipFile = AppUtil.getLocalMediaFile(historyDto.storageType, historyDto.fileName.split(":")[0]);

        // Stops only when both files are missing; with one present, the run goes on and both
        // sources are still opened.
        if (!savedAppZipFile.exists() && !savedMediaZipFile.exists()) {
            throw new RuntimeException(getString(R.string.message_backup_file_not_found, savedAppZipFile.getName()));
        }

        // The preparation steps report step 0 of 3 here, then steps 1 to 3 of 4.
        sendProgress(0, 0, 3, getString(R.string.message_preparing_restore));

        // Both packagers are created before the try, so the catch can still check for and drop the
        // temporary table.
        UserAppDataCursorPackager userAppCursorPackager = new UserAppDataCursorPackager();
        UserAppDataFilePackager userAppFilePackager = new UserAppDataFilePackager();
        // The model is initialized with the restore context; it is used only for the charge check
        // below.
        JS3RestoreModel model = new JS3RestoreModel();
        model.initialize(mMyRestoreContext);
        try {
            // 課金状態の確認
            mMyRestoreContext.isAvailableCharge = model.isChargedAccount() && isAvailableCharge(model);

            // The zip password comes from static application state rather than from the extras.
            String targetPassword = BackupApplication.mCurrentPassword;

            // The sources are opened in order, app first, then media. If either open throws, the
            // catch stores the exception and terminate runs only for a source that was set.
            appZipSource = LocalZipSource.open(mMyRestoreContext, savedAppZipFile, targetPassword);
            mediaZipSource = LocalZipSource.open(mMyRestoreContext, savedMediaZipFile, targetPassword);

            AppDataPackager appDataPackager = new AppDataPackager();
            // The sources and metadata are stored in the context, which is where the restorers,
            // the packagers and the downloader read them from.
            mMyRestoreContext.mAppSource = appZipSource;
            mMyRestoreContext.mSource = mediaZipSource;
            // Metadata is read from the app zip before anything is unpacked.
            mMyRestoreContext.mMetadata = appDataPackager.loadMetadata(appZipSource);

            // アプリデータの確認
            sendProgress(1, 0, 4, getString(R.string.message_confirming_app_data));

            // Clearing and unpacking share one transaction. If unpack throws, endTransaction runs
            // without setTransactionSuccessful, so the delete is rolled back too and the exception
            // reaches the outer catch.
            mMyRestoreContext.getTemporaryDatabase().beginTransaction();
            try {
                appDataPackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                appDataPackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, appZipSource);
                mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
            } finally {
                mMyRestoreContext.getTemporaryDatabase().endTransaction();
            }

            // Clears the application list table in the internal database before the user-app data
            // is unpacked.
            deleteApplicationList(db);

            // ユーザアプリデータの確認
            if (!mMyRestoreContext.isCancelRequested()) {
                // Skipped once cancel is requested, which also skips the drop of the temporary
                // table below.
                sendProgress(2, 0, 4, getString(R.string.message_confirming_userapp_data));

                // The cursor packager reads from the app zip and the file packager from the media
                // zip.
                userAppCursorPackager.initialize(appZipSource);
                userAppFilePackager.initialize(mediaZipSource);

                // 作った一時テーブルを最後に破棄するか
                userAppCursorPackager.setExistTempTableStart(mMyRestoreContext.getTemporaryDatabase());

                // Both user-app packagers clear and unpack inside one transaction, so a failure in
                // either rolls back all four calls.
                mMyRestoreContext.getTemporaryDatabase().beginTransaction();
                try {
                    userAppCursorPackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    userAppFilePackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    userAppCursorPackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, appZipSource);
                    userAppFilePackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, mediaZipSource);
                    mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
                } finally {
                    mMyRestoreContext.getTemporaryDatabase().endTransaction();
                }

                // Closes the bracket opened before the transaction; isExistTempTable then decides
                // whether the table is dropped at the end.
                userAppCursorPackager.setExistTempTableEnd(mMyRestoreContext.getTemporaryDatabase());
            }

            // メディアデータの確認
            if (!mMyRestoreContext.isCancelRequested()) {
                // Media unpacking is the last preparation step and is skipped after cancellation.
                sendProgress(3, 0, 4, getString(R.string.message_confirming_media_data));

                MediaDataPackager mediaDataPackager = new MediaDataPackager();

                mMyRestoreContext.getTemporaryDatabase().beginTransaction();
                try {
                    mediaDataPackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    // A failure here is swallowed by the empty catch. The transaction is then
                    // never marked successful, so it rolls back, and the restore goes on with
                    // whatever media rows were there before.
                    mediaDataPackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, mediaZipSource);
                    mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    // メディアデータの展開に失敗しても処理を続行する
                } finally {
                    mMyRestoreContext.getTemporaryDatabase().endTransaction();
                }
            }

            // 復元する項目を洗い出す
            mSystemAppRestoreUnits.addAll(getSystemAppRestoreUnits());
            // Units are built from RestoreBackupMediaFileRepository rows in the internal database;
            // file types without rows get no unit.
            mMediaRestoreFromJs3Units.addAll(getMediaRestoreUnitList());


            // 重複を除外してメディアをDBに保存する
            DuplicateCheckUtil.storeMedias(mMyRestoreContext, true);

            // メディアデータの復元
            TempAuthSupplier tempAuthSupplier;
            // An empty or null hash selects the charge-account supplier; any other hash selects
            // the charge-QR supplier.
            if (TextUtils.isEmpty(mMyRestoreContext.getHash())) {
                // 課金アカウントの場合
                tempAuthSupplier = TempAuthSupplier.getByChargeAccountInstance();
            } else {
                // チャージQR実行の場合
                final String hash = mMyRestoreContext.getHash().replace(",true", "");
                // replace removes every ",true" in the hash. For example, "abc,true" becomes "abc"
                // before it is passed on.
                tempAuthSupplier = TempAuthSupplier.newByChargeQrInstance(mMyRestoreContext, hash);
            }

            // Set when a media unit ends with flag 5. That stops the remaining media units and all
            // system-app units.
            boolean mediaFailed = false;
            // Cancellation is checked only between units; a download already running finishes
            // first.
            for (MediaRestoreFromJs3Unit mediaUnit : mMediaRestoreFromJs3Units) {
                if (mMyRestoreContext.isCancelRequested()) {
                    break;
                }
                RestoreResultDto mediaDto = restoreMedia(tempAuthSupplier, mediaUnit);
                if (mediaDto != null) {
                    result.add(mediaDto);
                    // The failed result is added before the break, so its history row is written
                    // and restoreProcess treats the run as erred.
                    if (mediaDto.resultFlag == 5) {
                        // ここで終了
                        mediaFailed = true;
                        break;
                    }
                }
            }

            if (!mediaFailed && !mMyRestoreContext.isCancelRequested()) {
                // System-app data runs only after every media unit has finished without flag 5 and
                // without cancellation.
                result.addAll(restoreSystemAppData());
            }

            // テンポラリテーブル破棄
            if (userAppCursorPackager.isExistTempTable()) {
                Log.d(TAG, "生成したテンポラリテーブルを破棄します。");
                // Dropped only when the packager reports that it owns the temporary table.
                userAppCursorPackager.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
            }
        } catch (Exception e) {
            // The exception is kept in the context and not rethrown, so the results collected
            // before the failure are still returned and written to history.
            Log.e(TAG, e.getMessage(), e);
            mMyRestoreContext.setException(e);

            // テンポラリテーブル破棄
            if (userAppCursorPackager.isExistTempTable()) {
                Log.d(TAG, "生成したテンポラリテーブルを破棄します。");
                // The same drop as on the success path, so the temporary table does not outlive a
                // failed run.
                userAppCursorPackager.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
            }
        }

        // Runs after both the success path and the catch, so each source that was opened gets
        // terminated.
        if (appZipSource != null) appZipSource.terminate();
        if (mediaZipSource != null) mediaZipSource.terminate();

        return result;
    }

    /**
     * Inserts a backup row that copies the history's storage type, backup type and file name, with
     * size 0, the current time and the default locale's string. It returns the new row id.
     */
    private long createBackupId(SQLiteDatabase db, HistoryDto historyDto) {
        return BackupRepository.insert(
                db,
                historyDto.storageType,
                historyDto.backupType,
                historyDto.fileName,
                0,
                System.currentTimeMillis(),
                Locale.getDefault().toString(),
                historyDto.useIndexServer,
                null
        );
    }

    /**
     * Builds one unit for each selected row in t_restore_standard_app_data, in the order the query
     * returns them. An unknown data type throws, and the finally block still closes the cursor.
     */
    private List<SystemAppRestoreUnit> getSystemAppRestoreUnits() {
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();
        Cursor cursor = null;
        try {
            // Only rows whose selected flag equals 1 are read; column 1 of the projection is the
            // data type.
            cursor = db.query(
                    "t_restore_standard_app_data",
                    new String[]{
                            RestoreStandardAppDataColumns._ID.name,
                            RestoreStandardAppDataColumns.DATA_TYPE.name
                    },
                    RestoreStandardAppDataColumns.SELECTED_FLAG.name + " = ?",
                    new String[]{Integer.toString(1)},
                    null,
                    null,
                    null
            );

            List<SystemAppRestoreUnit> result = new ArrayList<>();

            while (cursor.moveToNext()) {
                final int dataType = cursor.getInt(1);
                // On API 17 and later, data types 5 and 6 are skipped before the switch. On those
                // versions they never reach the settings and home shortcut restorers.
                if (Build.VERSION.SDK_INT >= 17 &&
                        (dataType == 5 || dataType == 6)) {
                    // API 17以上ではこの2種類は復元しない
                    continue;
                }
                // Maps each data type to a label and the restorer fetched from RestorerManager for
                // this context.
                switch (dataType) {
                    case 1:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_contact),
                                RestorerManager.getRestorer(mMyRestoreContext, ContactsRestorer.class)));
                        break;
                    case 2:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_call_history),
                                RestorerManager.getRestorer(mMyRestoreContext, CallLogsRestorer.class)));
                        break;
                    case 3:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_sms),
                                RestorerManager.getRestorer(mMyRestoreContext, SmsRestorer.class)));
                        break;
                    case 4:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_bookmark),
                                RestorerManager.getRestorer(mMyRestoreContext, BookmarksRestorer.class)));
                        break;
                    case 5:
                        // This type alone gets two restorers, system then secure settings.
                        // restoreSystemAppData runs them in that order under one unit.
                        SettingsSystemRestorer settingsSystemRestorer = RestorerManager.getRestorer(mMyRestoreContext, SettingsSystemRestorer.class);
                        SettingsSecureRestorer settingsSecureRestorer = RestorerManager.getRestorer(mMyRestoreContext, SettingsSecureRestorer.class);
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_system), settingsSystemRestorer, settingsSecureRestorer));
                        break;
                    case 6:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_home_shortcut),
                                RestorerManager.getRestorer(mMyRestoreContext, HomeShortcutsRestorer.class)));
                        break;
                    case 7:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_alerm),
                                RestorerManager.getRestorer(mMyRestoreContext, AlarmsRestorer.class)));
                        break;
                    case 8:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_dictionary),
                                RestorerManager.getRestorer(mMyRestoreContext, UserDictionaryRestorer.class)));
                        break;
                    case 9:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_calendar),
                                RestorerManager.getRestorer(mMyRestoreContext, CalendarsRestorer.class)));
                        break;
                    case 10:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_music_playlist),
                                RestorerManager.getRestorer(mMyRestoreContext, MusicPlaylistsRestorer.class)));
                        break;
                    case 11:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.label_system_app_mms),
                                RestorerManager.getRestorer(mMyRestoreContext, MmsRestorer.class)));
                        break;
                    case 12:
                        result.add(new SystemAppRestoreUnit(mMyRestoreContext, dataType,
                                getString(R.string.lable_system_app_application_list),
                                RestorerManager.getRestorer(mMyRestoreContext, ApplicationListRestorer.class)));
                        break;
                    default:
                        // Thrown inside processRestore's try, so an unknown type ends up stored in
                        // the context and stops the unit listing.
                        throw new RuntimeException("invalid dataType . [" + dataType + "]");

                }
            }
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Restores each system-app unit in list order and builds one result per unit. An exception
     * from a restorer leaves the method, so none of its results reach processRestore, whose catch
     * stores the exception.
     */
    private List<RestoreResultDto> restoreSystemAppData() throws IOException, ZipException {
        List<RestoreResultDto> result = new ArrayList<>();
        for (SystemAppRestoreUnit unit : mSystemAppRestoreUnits) {
            // Cancellation is checked between units only; a unit already started finishes its
            // restorers.
            if (mMyRestoreContext.isCancelRequested()) {
                break;
            }
            boolean isCorrespond = false;
            RestoreResultDto dto = new RestoreResultDto();
            dto.dataGroupType = unit.getDataEntryType();
            dto.dataType = unit.getDataType();

            // The unit must become current before progress is sent and before restore runs,
            // because the callbacks update whatever unit is current.
            mCurrentProcessingRestoreUnit = unit;
            // Announces the unit by name with all step values 0; the counts follow through the
            // started and processed callbacks.
            sendProgress(0, 0, 0, unit.getDataName());

            for (Restorer restorer : unit.getRestorers()) {
                // Null restorers are skipped. A unit with no non-null restorer gets flag 1 and the
                // uncorrespondence message instead of 0.
                if (restorer != null) {
                    Log.d(TAG, "" + unit.getDataType());
                    // Contacts and calendars restorers get the pattern list loaded in the
                    // constructor before they run.
                    if (restorer instanceof ContactsRestorer) {
                        ((ContactsRestorer) restorer).setRestorePatternList(mMyRestoreContext.mRestorePatternListDto);
                    } else if (restorer instanceof CalendarsRestorer) {
                        ((CalendarsRestorer) restorer).setRestorePatternList(mMyRestoreContext.mRestorePatternListDto);
                    }
                    restorer.restore(mMyRestoreContext);
                    isCorrespond = true;
                }
            }
            // The counts come from the same unit in both branches, so a unit without restorers
            // reports whatever counters it holds.
            if (isCorrespond) {
                setResultCount(dto);
                dto.resultFlag = 0;
            } else {
                setResultCount(dto);
                dto.resultFlag = 1;
                dto.resultMessage = getString(R.string.message_uncorrespondence);
            }
            result.add(dto);
        }
        return result;
    }

    /**
     * Shows the notification with the given id. With a class, a tap starts that activity with the
     * uid, cancel state, optional transaction, hash and token, the compression flag and
     * extra_has_error true. Without a class, the intent is a broadcast with an action-only intent.
     */
    private void showNotification(int notificationId, String ticker, String detail, Class<?> cls) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mMyRestoreContext);

        PendingIntent startIntent;
        if (cls != null) {
            Intent notificationIntent = new Intent(mMyRestoreContext, cls);
            notificationIntent.putExtra("uid", mMyRestoreContext.getUid());
            // SINGLE_TOP and REORDER_TO_FRONT let a tap reuse an activity instance already in the
            // task instead of stacking a new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            notificationIntent.putExtra("extra_restore_cancel", mMyRestoreContext.isCancelRequested());
            // Absent extras are left out, not put as null, so the receiving activity can tell them
            // apart with containsKey.
            if (mMyRestoreContext.mTransaction != null) {
                notificationIntent.putExtra("extra_transaction", mMyRestoreContext.mTransaction);
            }
            if (mMyRestoreContext.mHash != null) {
                notificationIntent.putExtra("extra_hash", mMyRestoreContext.mHash);
            }
            if (mMyRestoreContext.mUserToken != null) {
                notificationIntent.putExtra("extra_user_token", mMyRestoreContext.mUserToken);
            }
            notificationIntent.putExtra("extra_compress_if_need", mMyRestoreContext.isCompressIfNeed());
            notificationIntent.putExtra("extra_has_error", true);
            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent,
            // so only the newest extras take effect.
            startIntent = PendingIntent.getActivity(mMyRestoreContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            Intent notificationIntent = new Intent("jp.co.milarix.backup.EMPTY");
            startIntent = PendingIntent.getBroadcast(mMyRestoreContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // NotificationCompat.Builder を生成
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMyRestoreContext, "channel_id_default");

        // ステータスバーに表示されるテキスト情報
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());

        // Notification Drawerに表示されるテキスト情報
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(detail);
        builder.setContentIntent(startIntent);

        notificationManager.notify(notificationId, builder.build());

    }
    /**
     * Builds the completion notification. It always opens ImportResultActivity with
     * extra_has_error false and the current cancel flag, and unlike showNotification it adds no
     * transaction extra.
     */
    private void showJS3CompleteNotification(int notificationId, String ticker, String message) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mMyRestoreContext);

        PendingIntent startIntent;
        Intent notificationIntent = new Intent(mMyRestoreContext, ImportResultActivity.class);
        notificationIntent.putExtra("uid", mMyRestoreContext.getUid());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (mMyRestoreContext.mHash != null) {
            notificationIntent.putExtra("extra_hash", mMyRestoreContext.mHash);
        }
        if (mMyRestoreContext.mUserToken != null) {
            notificationIntent.putExtra("extra_user_token", mMyRestoreContext.mUserToken);
        }
        notificationIntent.putExtra("extra_restore_cancel", mMyRestoreContext.isCancelRequested());
        notificationIntent.putExtra("extra_has_error", false);
        notificationIntent.putExtra("extra_compress_if_need", mMyRestoreContext.isCompressIfNeed());
        // The same request code and flag as in showNotification, so this PendingIntent replaces
        // the one from the start notification.
        startIntent = PendingIntent.getActivity(mMyRestoreContext, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mMyRestoreContext, "channel_id_default");
        // ステータスバーに表示されるテキスト情報
        builder.setSmallIcon(R.drawable.ic_stat_icon);
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());

        // Notification Drawerに表示されるテキスト情報
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(message);
        builder.setContentIntent(startIntent);

        // NotificationManager を取得して、ステータスバーへ通知
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Reads the first t_history row whose uid matches, or returns null when none does. The cursor
     * is closed on both the normal path and the RuntimeException path before the rethrow.
     */
    private HistoryDto loadHistory(SQLiteDatabase db, String uid) {
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "t_history",
                    new String[]{
                            HistoryColumns._ID.name,
                            HistoryColumns.UID.name,
                            HistoryColumns.STORAGE_TYPE.name,
                            HistoryColumns.BACKUP_TYPE.name,
                            HistoryColumns.FILE_NAME.name,
                            HistoryColumns.FILE_SIZE.name,
                            HistoryColumns.START_DATETIME.name,
                            HistoryColumns.ELAPSED_TIME.name,
                            HistoryColumns.RESULT_FLAG.name,
                            HistoryColumns.RESULT_MESSAGE.name,
                            HistoryColumns.FILE_EXIST_FLAG.name,
                    },
                    HistoryColumns.UID.name + " = ?",
                    new String[]{uid},
                    null,
                    null,
                    null
            );

            HistoryDto historyDto = null;
            // Only the first matching row is used; any later rows with the same uid are ignored.
            if (cursor.moveToFirst()) {
                historyDto = new HistoryDto();
                historyDto._id = cursor.getLong(0);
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
     * Both getString overloads resolve resources through the restore context, which wraps the
     * application context.
     */
    private String getString(int id) {
        return mMyRestoreContext.getString(id);
    }

    private String getString(int id, Object... args) {
        return mMyRestoreContext.getString(id, args);
    }

    /**
     * Sends the raw step message, then a total progress built from every unit in both lists. The
     * percentage is processed over total, and the remaining work mixes the system units' share
     * with a media estimate that is added once a speed is known.
     */
    private void sendProgress(int step, int remainingStep, int maxStep, String message) {
        mEasyRestoreService.sendProgress(mMyRestoreContext.getUid(), step, remainingStep, maxStep, message);

        int total = 0;
        int processed = 0;
        long remainingWork = 0;
        // System-app remaining work is scaled down by integer division by 10. For example, 257
        // adds 25.
        for (SystemAppRestoreUnit unit : mSystemAppRestoreUnits) {
            total += unit.getTotal();
            processed += unit.getProcessed();
            // 残り作業量を10分の1に補正
            remainingWork += unit.getRemainingWork() / 10;
        }

        boolean isRemainingAccurate;
        long averageSpeed;
        // The average speed is size per second, clamped to at least 1 so the media division below
        // never divides by zero.
        if (mRestoredTimeInMillis != 0L) {
            isRemainingAccurate = true;
            averageSpeed = mRestoredSize * 1000 / mRestoredTimeInMillis;
            if (averageSpeed == 0L) {
                averageSpeed = 1L;
            }
        } else {
            // Until mediaRestored has reported any time, media work is left out of the estimate
            // and the service is told it is not accurate.
            isRemainingAccurate = false;
            averageSpeed = 0L;
        }

        for (MediaRestoreFromJs3Unit unit : mMediaRestoreFromJs3Units) {
            total += unit.getTotal();
            processed += unit.getProcessed();
            if (isRemainingAccurate) {
                // For example, a remaining work of 5,000,000 at a speed of 2,500,000 adds 2; the
                // quotient is truncated.
                remainingWork += unit.getRemainingWork() / averageSpeed;
            }
        }

        // Sends -1 as the entry type while no unit has started, as during the preparation steps.
        int dataEntryType = mCurrentProcessingRestoreUnit == null ? -1 : mCurrentProcessingRestoreUnit.getDataEntryType();
        // The long remaining work is cast to int for the service.
        mEasyRestoreService.sendTotalProgress(
                mMyRestoreContext.getUid(),
                calcPercent(processed, total),
                message,
                step,
                maxStep,
                (int) remainingWork,
                dataEntryType,
                isRemainingAccurate);
    }

    /**
     * Integer percentage with 0 for an empty total. For example, 3 of 8 gives 300 / 8 = 37.
     */
    private static int calcPercent(int step, int maxStep) {
        if (maxStep == 0) return 0;
        return step * 100 / maxStep;
    }

    private void sendCompleted(String uid, boolean isCanceled, ParcelableException caught) {
        mEasyRestoreService.sendCompleted(uid, isCanceled, caught);
    }

    /**
     * Only sets the cancel flag on the context; the loops and stages in processRestore stop at
     * their next check.
     */
    public void requestCancel() {
        mMyRestoreContext.requestCancel();
    }

    /**
     * Copies the detail fields into HistoryDetail2Repository.insert and returns what that call
     * returns.
     */
    private long insertHistoryDetail2(SQLiteDatabase db, HistoryDetail2Dto historyDetailDto) {
        return HistoryDetail2Repository.insert(
                db,
                historyDetailDto.uid,
                historyDetailDto.dataGroupType,
                historyDetailDto.dataType,
                historyDetailDto.dataCount,
                historyDetailDto.dataSize,
                historyDetailDto.restoredCount,
                historyDetailDto.skippedCount,
                historyDetailDto.resultFlag,
                historyDetailDto.resultMessage,
                historyDetailDto.skippedDuplicateCount,
                historyDetailDto.skippedDatasaveboxVirusCount
        );
    }

    /**
     * Stores the uid, data type, package name and display name of one user-app result.
     * SQLiteDatabase.insert returns -1 on failure, which the check below turns into an exception.
     */
    private long insertHistoryUserAppData2(SQLiteDatabase db, UserAppDataHistoryDetail2Dto usterAppDto) {
        ContentValues cv = new ContentValues();
        cv.put(HistoryUserAppData2Columns.UID.name, usterAppDto.uid);
        cv.put(HistoryUserAppData2Columns.DATA_TYPE.name, usterAppDto.dataType);
        cv.put(HistoryUserAppData2Columns.PACKAGE_NAME.name, usterAppDto.packageName);
        cv.put(HistoryUserAppData2Columns.DISPLAY_NAME.name, usterAppDto.displayName);

        long id = db.insert("t_history_user_app_data2", null, cv);

        // The RuntimeException is caught in restoreProcess, so the run is reported as an error
        // with the earlier rows already written.
        if (id < 1) {
            throw new RuntimeException(getString(R.string.message_failed_to_create_userapp_history));
        }

        return id;
    }

    /**
     * Clears the whole application list table through BackupApplicationListRepository.
     */
    private void deleteApplicationList(SQLiteDatabase db) {
        BackupApplicationListRepository.delete(db);
    }

    /**
     * Builds media units in the fixed order of FILE_TYPES; that order is also the restore order.
     * Each unit gets the file sizes of its rows, in ascending backup media file id order.
     */
    private List<MediaRestoreFromJs3Unit> getMediaRestoreUnitList() {
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();

        List<MediaRestoreFromJs3Unit> units = new ArrayList<>();
        final int[] FILE_TYPES = {
                16,
                8,
                32,
                128,
                256,
        };
        for (final int fileType : FILE_TYPES) {
            // Each size is added in id order; the unit receives the list of sizes for its file
            // type.
            List<BackupMediaFileDto> dtos = RestoreBackupMediaFileRepository.listByFileTypeOrderByBackupMediaFileIdAsc(db, fileType);
            List<Long> fileSizeList = new ArrayList<>();

            boolean isTargetData = false;
            for (BackupMediaFileDto mediaFileDto : dtos) {
                fileSizeList.add(mediaFileDto.fileSize);
                isTargetData = true;
            }
            // A file type with no rows gets no unit and only a debug log line, so it produces no
            // result and no history row.
            if (isTargetData) {
                switch (fileType) {
                    case 16:
                        units.add(new MediaRestoreFromJs3Unit(
                                fileType,
                                getString(R.string.label_audio_data),
                                fileSizeList
                        ));
                        break;
                    case 8:
                        units.add(new MediaRestoreFromJs3Unit(
                                fileType,
                                getString(R.string.label_image_data),
                                fileSizeList
                        ));
                        break;
                    case 32:
                        units.add(new MediaRestoreFromJs3Unit(
                                fileType,
                                getString(R.string.label_video_data),
                                fileSizeList
                        ));
                        break;
                    case 128:
                        units.add(new MediaRestoreFromJs3Unit(
                                fileType,
                                getString(R.string.label_document_data),
                                fileSizeList
                        ));
                        break;
                    case 256:
                        units.add(new MediaRestoreFromJs3Unit(
                                fileType,
                                getString(R.string.label_line_talk_history),
                                fileSizeList
                        ));
                        break;
                    default:
                        break;
                }
            } else {
                Log.d(TAG, "復元対象はありません。: " + fileType);
            }
        }

        return units;
    }

    /**
     * Downloads one media type and returns a result. An ErrorCodeException becomes a flag 5 result
     * with its message, and any other exception propagates to processRestore's catch.
     */
    private RestoreResultDto restoreMedia(TempAuthSupplier tempAuthSupplier, MediaRestoreFromJs3Unit mediaRestoreFromJs3Unit) {
        try {
            // The unit becomes current first, so the callbacks fired during download update its
            // counters.
            mCurrentProcessingRestoreUnit = mediaRestoreFromJs3Unit;
            sendProgress(0, 0, 0, mediaRestoreFromJs3Unit.getDataName());
            RestoreResultDto dto = new RestoreResultDto();
            dto.dataGroupType = mediaRestoreFromJs3Unit.getDataEntryType();

            JS3CloudDownloader restorer = new JS3CloudDownloader(tempAuthSupplier);
            // The unit's entry type selects which media the downloader fetches for this context.
            restorer.download(mMyRestoreContext, mediaRestoreFromJs3Unit.getDataEntryType());

            setResultCount(dto);
            dto.resultFlag = 0;

            return dto;
        } catch (ErrorCodeException e) {
            // The error is reported through CrashReporter and GoogleAnalyticsHelper before it is
            // turned into a result.
            CrashReporter.recordException(e);
            GoogleAnalyticsHelper.sendEvent(e);
            // エラーコードが返ってくるものは結果として呼び出し元に返す。
            RestoreResultDto dto = new RestoreResultDto();
            setResultCount(dto);
            // A negative count is raised to 0. For example, 0 processed, 0 skipped and 1 erred
            // would give -1.
            if (dto.restoredCount == -1) {
                dto.restoredCount = 0;
            }
            dto.dataGroupType = mediaRestoreFromJs3Unit.getDataEntryType();
            dto.resultFlag = 5;
            dto.resultMessage = e.getMessage();
            return dto;
        }

    }

    /**
     * Copies the current unit's counters into the result. The restored count is processed minus
     * skipped minus erred; for example, 10, 2 and 1 give 7.
     */
    private void setResultCount(RestoreResultDto dto) {
        dto.dataCount = mCurrentProcessingRestoreUnit.getTotal();
        dto.restoredCount = mCurrentProcessingRestoreUnit.getProcessed() - mCurrentProcessingRestoreUnit.getSkipped() - mCurrentProcessingRestoreUnit.getErred();
        dto.skippedCount = mCurrentProcessingRestoreUnit.getSkipped();

        dto.skippedDuplicateCount = mCurrentProcessingRestoreUnit.getSkippedDuplicate();
        dto.skippedDatasaveboxVirusCount = mCurrentProcessingRestoreUnit.getSkippedDatasaveboxVirus();
    }

    /**
     * 課金プラン2または1が利用可能な場合、利用可能と判断します。
     */
    private boolean isAvailableCharge(JS3Model js3Model) throws NetworkIOException, UnexpectedException, JS3Model.FailedToChargeListException, JS3Model.JS3ChargeAccountDeletedException {
        // Reached only when isChargedAccount returned true, because processRestore short-circuits
        // with &&. A thrown exception lands in processRestore's catch before any zip is opened.
        JS3Model.AvailablePurchases availablePurchases = js3Model.getAvailablePurchases();

        return (availablePurchases.isAvailable(2) || availablePurchases.isAvailable(1));
    }

    /**
     * The restore context for this run. It exposes the databases, sources, metadata, backup id and
     * request extras set by EasyRestore, and it answers false for deleting before restore and for
     * restoring settings and sync data.
     */
    private class MyRestoreContext extends RestoreContext {
        private String mUid;
        private String mHash;
        private Long mTransaction;
        private String mUserToken;
        private long mBackupId;
        private BackupMetadata mMetadata;
        private boolean isAvailableCharge;
        /**
         * Set by processRestore's catch; restoreProcess wraps it as the run's error after
         * processRestore returns.
         */
        private Exception mCaught;
        /**
         * The app zip source, set in processRestore before the metadata is loaded; the media
         * source follows below.
         */
        private ZipArchiveAccess mAppSource;
        private ZipArchiveAccess mSource;
        private final RestorePatternListDto mRestorePatternListDto;
        private final boolean mCompressIfNeed;
        private String mRestoreDataChargeId;

        public MyRestoreContext(
                Context context,
                SQLiteDatabase internalDb,
                SQLiteDatabase dataDb,
                String uid,
                String hash,
                Long transaction,
                String userToken,
                RestorePatternListDto restorePatternListDto,
                boolean isCompressIfNeed,
                String restoreDataChargeId) {
            // The callback is an inner class of EasyRestore, so restorer callbacks update the
            // outer run's current unit and send its progress.
            super(context, new ProgressCallbackImpl());
            mOperationType = 1;
            mDestination = 3;
            mInternalDb = internalDb;
            mBackupDataDb = dataDb;
            mUid = uid;
            mHash = hash;
            mTransaction = transaction;
            mUserToken = userToken;
            mRestorePatternListDto = restorePatternListDto;
            mCompressIfNeed = isCompressIfNeed;
            mRestoreDataChargeId = restoreDataChargeId;
        }

        private final int mOperationType;
        private final int mDestination;

        private final SQLiteDatabase mInternalDb;
        private final SQLiteDatabase mBackupDataDb;

        public String getUid() {
            return mUid;
        }

        @Override
        public Long getBackupId() {
            return mBackupId;
        }

        @Override
        public BackupMetadata getMetadata() {
            return mMetadata;
        }


        @Override
        public SQLiteDatabase getInternalDatabase() {
            return mInternalDb;
        }

        @Override
        public SQLiteDatabase getTemporaryDatabase() {
            return mBackupDataDb;
        }

        @Override
        public ZipArchiveAccess getAppSource() {
            return mAppSource;
        }

        @Override
        public ZipArchiveAccess getMediaSource() {
            return mSource;
        }

        @Override
        public Long getTransaction() {
            return mTransaction;
        }

        @Override
        public String getHash() {
            return mHash;
        }

        @Override
        public boolean isCompressIfNeed() {
            return mCompressIfNeed;
        }

        /**
         * Replaces any earlier value, so only the last exception stored in a run is reported.
         */
        public void setException(Exception caught) {
            mCaught = caught;
        }

        @Override
        public boolean isAvailableCharge() {
            return isAvailableCharge;
        }

        @Override
        public String getRestoreDataChargeId() {
            return mRestoreDataChargeId;
        }

        @Override
        public boolean doesDeleteBeforeRestore() {
            return false;
        }

        @Override
        public boolean doesRestoreSettings() {
            return false;
        }

        @Override
        public boolean doesRestoreSyncData() {
            return false;
        }


        @Override
        public int getDestination() {
            return 3;
        }

        @Override
        public int getOperationType() {
            return 1;
        }
    }

    /**
     * Turns restorer events into updates on the current unit, log lines and progress messages.
     * Every method except mediaRestored uses mCurrentProcessingRestoreUnit, so those events must
     * not arrive before a unit is set.
     */
    private class ProgressCallbackImpl implements RestoreContext.RestoreProgressCallback {

        @Override
        public void startedDeletionBeforeRestore() {
            // Names the unit being deleted in the progress message; with doesDeleteBeforeRestore
            // returning false this may not be reached.
            sendProgress(0, 0, 0,
                    getString(R.string.message_deleting, mCurrentProcessingRestoreUnit.getDataName()));
        }

        @Override
        public void deletedBeforeRestore() {
            sendProgress(0, 0, 0, mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Only the counter changes here; the next processed or finished event carries it to the
         * service.
         */
        @Override
        public void skippedDuplicate(String dataIdentifier) {
            mCurrentProcessingRestoreUnit.skippedDuplicate();
        }

        @Override
        public void skippedDatasaveboxVirus(String dataIdentifier) {
            mCurrentProcessingRestoreUnit.skippedDatasaveboxVirus();
        }

        /**
         * Sets the unit's step count and sends its counts immediately so the total progress
         * includes the new total.
         */
        @Override
        public void started(int maxSteps) {
            mCurrentProcessingRestoreUnit.started(maxSteps);
            sendCurrentProgress();
        }

        @Override
        public void processed() {
            mCurrentProcessingRestoreUnit.processed();
            sendCurrentProgress();
        }

        @Override
        public void skipped(String dataIdentifier) {
            mCurrentProcessingRestoreUnit.skipped();
        }

        @Override
        public void errored(Exception caught) {
            mCurrentProcessingRestoreUnit.erred();
            putErrorLog(mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Counts the item as both erred and processed, so setResultCount's subtraction leaves the
         * restored count unchanged. For example, 5 processed with 1 erred gives 4.
         */
        @Override
        public void errored(String dataName, Exception caught) {
            mCurrentProcessingRestoreUnit.erred();
            mCurrentProcessingRestoreUnit.processed();
            putErrorLog(mCurrentProcessingRestoreUnit.getDataName(), dataName);
        }

        /**
         * Logs a success line with total minus erred, then sends the final counts of the unit.
         */
        @Override
        public void finished() {
            putSuccessLog(mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
            sendProgress(mCurrentProcessingRestoreUnit.getProcessed(),
                    mCurrentProcessingRestoreUnit.getSkipped(),
                    mCurrentProcessingRestoreUnit.getTotal(),
                    mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Logs the cancel line and sends the counts reached so far.
         */
        @Override
        public void canceled() {
            putCancelLog();
            sendProgress(mCurrentProcessingRestoreUnit.getProcessed(),
                    mCurrentProcessingRestoreUnit.getSkipped(),
                    mCurrentProcessingRestoreUnit.getTotal(),
                    mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Adds to the totals that sendProgress turns into an average speed; because both grow, the
         * speed is averaged over all media restored so far.
         */
        @Override
        public void mediaRestored(long size, long time) {
            mRestoredSize += size;
            mRestoredTimeInMillis += time;
        }
    }
}
