/*
 * Runs one restore job for a service. It reads the job's extras, builds a restore context, unpacks
 * the chosen backup archives into a temporary database, and then runs restorer units in a fixed
 * order: cloud media, archived media, system app data, then user app data. Each unit becomes the
 * current unit that the progress callback updates, and each callback feeds sendProgress, which
 * broadcasts per-unit counts plus an overall percent and time estimate. restoreProcess turns the
 * collected results into history rows, usage stats and notifications, and optionally sets up a
 * scheduled backup. Failures are gathered into one ParcelableException that is sent with the
 * completion broadcast.
 */
package jp.co.milarix.backup.logic.restore;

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
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.api.jscloud.MetaFile;
import jp.co.milarix.backup.cloudhistory.OtherCloudDownloader;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryUserAppData2Columns;
import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.columns.RestoreDocumentColumns;
import jp.co.milarix.backup.columns.RestoreImageColumns;
import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.dto.HistoryDetail2Dto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.dto.RestoreResultDto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetail2Dto;
import jp.co.milarix.backup.dto.UserAppDataRestoreResultDto;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.pc.JsBackupPcServerManager;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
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
import jp.co.milarix.backup.process.restorer.MediaAudiosRestorer;
import jp.co.milarix.backup.process.restorer.MediaDocumentsRestorer;
import jp.co.milarix.backup.process.restorer.MediaImagesRestorer;
import jp.co.milarix.backup.process.restorer.MediaVideosRestorer;
import jp.co.milarix.backup.process.restorer.MmsRestorer;
import jp.co.milarix.backup.process.restorer.MusicPlaylistsRestorer;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.process.restorer.SettingsSecureRestorer;
import jp.co.milarix.backup.process.restorer.SettingsSystemRestorer;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.backup.process.restorer.UserAppDataRestorer;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;
import jp.co.milarix.backup.repository.BackupApplicationListRepository;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupStandardAppDataRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.backup.repository.History2Repository;
import jp.co.milarix.backup.repository.HistoryDetail2Repository;
import jp.co.milarix.backup.repository.RestoreMetaFileRepository;
import jp.co.milarix.backup.repository.RestorePatternRepository;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.RestoreService;
import jp.co.milarix.backup.ui.activities.RestoreProgressActivity;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreProgressActivity;
import jp.co.milarix.backup.ui.activities.pc.PcRestoreResultActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.AutoBackupUtil;
import jp.co.milarix.backup.util.AutoBackupUtil2;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.ExternalServiceCache;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.DuplicateCheckUtil;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.MultiCloudBackupUtil;
import jp.co.milarix.backup.util.MultiCloudUtil;
import jp.co.milarix.backup.util.OnMemoryLocalMedia;
import jp.co.milarix.backup.util.RestoreMode;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.util.StopWatch;

import net.lingala.zip4j.exception.ZipException;

/**
 * Built once per job from the service's extras. requestCancel only sets the context's cancel
 * request. The loops in processRestore, restoreSystemAppData and restoreUserAppData check that
 * request before each unit, so a running restorer is not interrupted by it.
 */
public class Restore {
    private static final String TAG = "Restore";
    
    /**
     * Holds the per-job state that restorers read: the internal database, the temporary database
     * that receives unpacked archive rows, the opened archive sources, the metadata and the backup
     * id. The sources, metadata and backup id start unset. They are assigned only inside
     * processRestore, so restorers see them only from that point on.
     */
    private class MyRestoreContext extends RestoreContext {
        
        /**
         * Fixed values returned by getOperationType and getDestination. CloudRestoreContext
         * overrides getDestination with its own return value.
         */
        private final int mOperationType = 1;
        private final int mDestination = Integer.MIN_VALUE;

        private final SQLiteDatabase mInternalDb;
        private final SQLiteDatabase mBackupDataDb;
        
        private final String mUid;
        private final File mAppFile;
        private final File mMediaFile;
        private final boolean mIsCloudManager;
        private final boolean mIsPcConnection;
        private String mPcAppPath;
        private String mPcMediaPath;
        private final RestorePatternListDto mRestorePatternListDto;
        private boolean mNeedSettingAutoBackup;
        
        private BackupMetadata mMetadata;
        
        private final RestoreMode mMode;
        /**
         * Stays 0 until processRestore stores the id of the backup row it inserts for this run.
         */
        private long mBackupId;

        /**
         * Set by processRestore when its main try block fails, because that method logs the
         * exception instead of rethrowing it. restoreProcess turns a non-null value into the
         * exception sent with the completion broadcast.
         */
        private Exception mCaught;
        
        private ZipArchiveAccess mAppSource;
        private ZipArchiveAccess mSource;

		public MyRestoreContext(Context baseContext, SQLiteDatabase internalDb,
				SQLiteDatabase backupDataDb, String uid, File appFile,
				File mediaFile, boolean isCloudManager, boolean isPcConnection,
				String pcAppPath, String pcMediaPath, RestorePatternListDto restorePatternListDto, boolean needSettingAutoBackup) {
    		super(baseContext,new ProgressCallbackImpl());
    		
			this.mInternalDb = internalDb;
			this.mBackupDataDb = backupDataDb;
			this.mUid = uid;
			this.mAppFile = appFile;
			this.mMediaFile = mediaFile;
			this.mIsCloudManager = isCloudManager;
			this.mIsPcConnection = isPcConnection;
			this.mPcAppPath = pcAppPath;
			this.mPcMediaPath = pcMediaPath;
			this.mRestorePatternListDto = restorePatternListDto;
			this.mNeedSettingAutoBackup = needSettingAutoBackup;
			
			// The mode is loaded once here. The three does* answers below therefore reflect the
			// settings at the moment the job was created, not any later change.
			mMode = RestoreMode.load(baseContext);
		}

		public String getUid() {
			return mUid;
		}

		/**
		 * Boxes the primitive field, so before processRestore assigns it this returns 0 rather
		 * than null.
		 */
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
		public boolean doesRestoreSyncData() {
			return mMode.restoreSyncData;
		}

		@Override
		public boolean doesDeleteBeforeRestore() {
			return mMode.deleteBeforeRestore;
		}

		@Override
		public boolean doesRestoreSettings() {
			return mMode.restoreSettings;
		}
		
		/**
		 * Only CloudRestoreContext returns a value here. On this base context any call ends in
		 * UnsupportedOperationException. That includes the call in restoreProcess's usage-stats
		 * block, whose surrounding catch only logs it.
		 */
		@Override
		public boolean isCompressIfNeed() {
			throw new UnsupportedOperationException();
		}

		/**
		 * The recorded exception is read directly through mCaught by restoreProcess; there is no
		 * getter.
		 */
		public void setException(Exception caught) {
			this.mCaught = caught;
		}

		@Override
		public int getDestination() {
			return mDestination;
		}

		@Override
		public int getOperationType() {
			return mOperationType;
		}
    }

    /**
     * Chosen by the constructor when the extras mark the job as coming from the cloud manager. It
     * adds a compression choice read once at construction and a device id fetched lazily on first
     * request.
     */
    private class CloudRestoreContext extends MyRestoreContext {

        private final int mDestination = 2;

        public CloudRestoreContext(Context baseContext,
                SQLiteDatabase internalDb, SQLiteDatabase backupDataDb,
                String uid, File appFile, File mediaFile,
                boolean isCloudManager, boolean isPcConnection,
                String pcAppPath, String pcMediaPath,
                RestorePatternListDto restorePatternListDto, boolean needSettingAutoBackup) {
            super(baseContext, internalDb, backupDataDb, uid, appFile, mediaFile,
                    isCloudManager, isPcConnection, pcAppPath, pcMediaPath,
                    restorePatternListDto, needSettingAutoBackup);
            // Read once, so a change to the compression setting during the restore does not affect
            // this job.
            mCompressIfNeed = ImageCompressUtil.isCompressionEnabled(baseContext);
        }

        private String mJsCloudDeviceId = null;
        @Override
        public String getJsCloudDeviceId() {
            // Caches the first non-null device id. If MultiCloudUtil.getDevid returns null, the
            // lookup is simply repeated on the next call.
            if(mJsCloudDeviceId == null) {
                mJsCloudDeviceId = MultiCloudUtil.getDevid(getBaseContext());
            }
            return mJsCloudDeviceId;
        }

        private final boolean mCompressIfNeed;
        @Override
        public boolean isCompressIfNeed() {
            return mCompressIfNeed;
        }
        
        @Override
        public int getDestination() {
            return 2;
        }
    }

    /**
     * Every callback reads or updates mCurrentProcessingRestoreUnit. Restorers must therefore
     * report only while a unit is current. The restore methods set that field before each restorer
     * runs, and a call with no current unit would throw NullPointerException.
     */
    private class ProgressCallbackImpl implements RestoreContext.RestoreProgressCallback {
        
        public void startedDeletionBeforeRestore() {
            // The delete-before-restore phase is reported with zero counts, so the per-unit bar
            // shows no progress while existing data is removed.
            sendProgress(0, 0, 0,getString(R.string.message_deleting,mCurrentProcessingRestoreUnit.getDataName()));
        }
        public void deletedBeforeRestore() {
            sendProgress(0, 0, 0, mCurrentProcessingRestoreUnit.getDataName());
        }
        public void skippedDuplicate(String path) {
            mCurrentProcessingRestoreUnit.skippedDuplicate();
        }
        public void skippedDatasaveboxVirus(String path) {
            mCurrentProcessingRestoreUnit.skippedDatasaveboxVirus();
        }
        public void started(int numData) {
            mCurrentProcessingRestoreUnit.started(numData);
            sendCurrentProgress();
        }
        public void processed() {
            mCurrentProcessingRestoreUnit.processed();
            sendCurrentProgress();
        }
        public void skipped(String reason) {
            mCurrentProcessingRestoreUnit.skipped();
        }
        /**
         * Counts an error without advancing the processed count. The failure log line receives the
         * unit's total as its count.
         */
        public void errored(Exception e) {
            mCurrentProcessingRestoreUnit.erred();
            putErrorLog(mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Counts the item as both erred and processed, so progress moves past the failed item. The
         * log line uses the unit's running error count and appends the subject.
         */
        @Override
        public void errored(String subject, Exception e) {
            mCurrentProcessingRestoreUnit.erred();
            mCurrentProcessingRestoreUnit.processed();
            putErrorLog(mCurrentProcessingRestoreUnit.getDataName(), subject);
        }
        
        /**
         * The success log reports total minus erred items; for example, 12 total with 2 errors
         * logs 10.
         */
        public void finished() {
            putSuccessLog(mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
            sendProgress(mCurrentProcessingRestoreUnit.getProcessed(), mCurrentProcessingRestoreUnit.getSkipped(), mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
        }
        
        public void canceled() {
            putCancelLog();
            sendProgress(mCurrentProcessingRestoreUnit.getProcessed(), mCurrentProcessingRestoreUnit.getSkipped(), mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
        }

        /**
         * Accumulates over every unit of the job and is never reset. The transfer rate that
         * sendProgress derives is therefore a job-wide average, not a per-unit one.
         */
        @Override
        public void mediaRestored(long totalSize, long totalTime) {
            mRestoredSize += totalSize;
            mRestoredTimeInMillis += totalTime;
        }
    }
    
    /**
     * Null until the first unit starts. While it is null, sendProgress reports a data entry type
     * of -1.
     */
    private RestoreUnit mCurrentProcessingRestoreUnit = null;
    
    /**
     * The four unit lists are filled once in processRestore and then only read. sendProgress sums
     * over all of them, so units that have not run yet still count toward the maximum. This gives
     * one percent for the whole job.
     */
    private final ArrayList<SystemAppRestoreUnit> mSystemAppRestoreUnits = new ArrayList<SystemAppRestoreUnit>();
    private final ArrayList<UserAppRestoreUnit> mUserAppRestoreUnits = new ArrayList<UserAppRestoreUnit>();
    private final ArrayList<MediaRestoreFromZipUnit> mMediaRestoreFromZipUnits = new ArrayList<MediaRestoreFromZipUnit>();
    private final ArrayList<MediaRestoreFromCloudUnit> mMediaRestoreFromCloudUnits = new ArrayList<MediaRestoreFromCloudUnit>();
    
    private final RestoreService mRestoreService;
    
    private long mRestoredTimeInMillis = 0;
    private long mRestoredSize = 0;
    
    private final MyRestoreContext mMyRestoreContext;
    
    /**
     * Null until restoreProcess opens the progress log. putLog skips writing while it is null.
     */
    private Logger mLogger;

    /**
     * Reads the job from the extras and opens both databases. The restore patterns are listed
     * before the uid check, so a missing or empty uid throws only after that database work has
     * happened. pc_media_path may be absent; processRestore derives it from the app path in that
     * case.
     */
    public Restore(RestoreService restoreService, Bundle extras){
            
        mRestoreService = restoreService;
        
        String uid = extras.getString("uid");
        File backupAppDataFile = (File) extras.getSerializable("backup_app_data_file");
        File backupMediaFile = (File) extras.getSerializable("backup_media_file");
        boolean isCloudManager = extras.getBoolean("cloud_manager", false);
        boolean needSettingAutoBackup = extras.getBoolean("extra_need_setting_auto_backup", false);
        boolean isPcConnection = extras.getBoolean("pc_connection", false);
        String pcAppPath = extras.getString("pc_app_path");
        String pcMediaPath = extras.getString("pc_media_path");
        
        SQLiteDatabase backupDatabase
            = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
        SQLiteDatabase tmpDatabase
            = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
        
        List<RestorePatternDto> restorePatternFromDatabase = RestorePatternRepository.list(backupDatabase);
        RestorePatternListDto restorePatternListDto = new RestorePatternListDto();
        restorePatternListDto.patterns = restorePatternFromDatabase;
        // No context can be built without a uid. The exception leaves the constructor, so the
        // caller gets no Restore object.
        if(uid == null || uid.length() == 0){
            throw new RuntimeException("uid is null.");
        }else if(isCloudManager){
        	mMyRestoreContext =new CloudRestoreContext(mRestoreService.getApplicationContext(), backupDatabase, tmpDatabase, uid, backupAppDataFile, backupMediaFile, isCloudManager,isPcConnection,pcAppPath,pcMediaPath, restorePatternListDto,needSettingAutoBackup);
        }else{
        	mMyRestoreContext = new MyRestoreContext(mRestoreService.getApplicationContext(), backupDatabase, tmpDatabase, uid, backupAppDataFile, backupMediaFile, isCloudManager,isPcConnection,pcAppPath,pcMediaPath, restorePatternListDto, needSettingAutoBackup);
        }
    }
    
    private void putCancelLog() {
        putLog("CANCEL", getString(R.string.word_cancel));
    }
    
    private void putErrorLog(int count, String backupDataName) {
        putLog("FAILURE", getString(R.string.format_backup_log, backupDataName, count, getString(R.string.word_failure)));
    }
    
    /**
     * Unlike the overload above, the count comes from the current unit's error tally, and the
     * subject is appended after the failure word.
     */
    private void putErrorLog(String backupDataName,String sub) {
        putLog("FAILURE", getString(R.string.format_backup_log, backupDataName, mCurrentProcessingRestoreUnit.getErred(), getString(R.string.word_failure)+": "+sub));
    }
    
    /**
     * Reports successes as the given count minus the current unit's errors, so it depends on a
     * unit being current.
     */
    private void putSuccessLog(int count, String backupDataName) {
        putLog("SUCCESS", getString(R.string.format_backup_log, backupDataName, count - mCurrentProcessingRestoreUnit.getErred(), getString(R.string.word_success)));
    }
    
    /**
     * Writes to the job log only once a logger is open. Messages raised before restoreProcess
     * opens the file go to the system log as a warning and are otherwise lost.
     */
    private void putLog(String level, String message) {
        if(mMyRestoreContext == null) {
            Log.w(TAG, "BackupContext is null. can't write backup log.");
        } else if(mLogger == null) {
            Log.w(TAG, "LogDatabase is null. can't write backup log.");
        } else {
            AppUtil.putLog(mLogger, level, message);
        }
    }
    
    /**
     * Sends the current unit's processed, skipped and total counts, which restorers move through
     * the progress callbacks.
     */
    private void sendCurrentProgress() {
        sendProgress(mCurrentProcessingRestoreUnit.getProcessed(), mCurrentProcessingRestoreUnit.getSkipped(), mCurrentProcessingRestoreUnit.getTotal(), mCurrentProcessingRestoreUnit.getDataName());
    }
    
    /**
     * Runs the whole job in the calling thread and then reports its end. Failures never propagate
     * from here: whether processRestore throws, records an error, or the result loop fails, the
     * outcome is one ParcelableException passed to the completion broadcast. The watch is read
     * once, to store the elapsed time in history.
     */
    public void restoreProcess(StopWatch watch){
        // A tap on the start notification opens the progress screen, using the PC variant when the
        // job runs over a PC connection.
        Class<?> intentCompletedActivityClass
            = mMyRestoreContext.mIsPcConnection ? PcRestoreProgressActivity.class : RestoreProgressActivity.class;
        showNotification(1, getString(R.string.message_restore_started), getString(R.string.title_restore_started), intentCompletedActivityClass);
        Log.d(TAG, "復元を開始しました。");
        
        SQLiteDatabase backupDatabase = mMyRestoreContext.getInternalDatabase();
        // Loaded outside the try, but a null result only becomes an error inside processRestore,
        // which throws when given no history.
        HistoryDto history = loadHistory(backupDatabase, mMyRestoreContext.getUid());
        
        ParcelableException parcelableException = null;
        List<RestoreResultDto> results = null;
		try {
		    // The log file is opened inside the try, so a failure to open it is reported like any
		    // other job failure and results stay null.
		    mLogger = LogManager.getLogger(AppUtil.getProgressLogFile(mMyRestoreContext, "recovery.log"));
		    results = processRestore(backupDatabase,history);
		    
            // processRestore catches its own failures and stores them instead of throwing. This
            // check is how those failures reach the broadcast, even when partial results were
            // returned.
            if(mMyRestoreContext.mCaught != null){
                parcelableException = new ParcelableException(mMyRestoreContext.mCaught);
            }
		} catch (Exception e){
		    Log.e(TAG, "error occurred...", e);
	    	parcelableException = new ParcelableException(e);
		}
		// These lists collect the types restored successfully. Only settingAutoBackup uses them,
		// to copy the selection into the scheduled backup.
		List<Integer> systemAppUidList = new ArrayList<Integer>();
		List<Integer> userAppUidList = new ArrayList<Integer>();
		List<Integer> mediaUidList = new ArrayList<Integer>();
		// Results are null only when processRestore threw, for example when no history row exists.
		// In that case no history detail rows are written.
		if(results != null) {
		    try {
		        boolean existAppError = false;
		        boolean existUserError = false;
	            for(RestoreResultDto result : results){
	                HistoryDetail2Dto detail2 = null;
	                // Group type 64 gets the subclass so that package and display name can also be
	                // stored in the user-app history table below.
	                if (result.dataGroupType != 64) {
	                    detail2 = new HistoryDetail2Dto();
	                } else {
	                    detail2 = new UserAppDataHistoryDetail2Dto();
	                }
	                detail2.uid = mMyRestoreContext.getUid();
	                detail2.dataGroupType = result.dataGroupType;
	                detail2.dataType = result.dataType;
	                detail2.dataCount = result.dataCount;
	                // Restore history always records a data size of 0.
	                detail2.dataSize = 0L;
                    detail2.restoredCount = result.restoredCount;
	                detail2.skippedCount = result.skippedCount;
	                detail2.resultFlag = result.resultFlag;
	                detail2.resultMessage = result.resultMessage;
	                detail2.skippedDuplicateCount = result.skippedDuplicateCount;
                    detail2.skippedDataSaveBoxVirusCount = result.skippedDatasaveboxVirusCount;
	                // A detail row is written for every result, including failed ones, before any
	                // flag is checked.
	                insertHistoryDetail2(backupDatabase, detail2);
	                
	                // If this second insert fails, insertHistoryUserAppData2 throws. The rest of
	                // the loop and the elapsed-time update are then skipped, and the outer catch
	                // takes over.
	                if(detail2.dataGroupType == 64){
	                    UserAppDataHistoryDetail2Dto userAppHistory = (UserAppDataHistoryDetail2Dto)detail2; 
	                    userAppHistory.packageName = ((UserAppDataRestoreResultDto)result).packageName;
	                    userAppHistory.displayName = ((UserAppDataRestoreResultDto)result).displayName;
	                    insertHistoryUserAppData2(backupDatabase, userAppHistory);
	                }
	                
	                // Flags 4 and 5 are the values on which processRestore stops its media loops.
	                // Here they mark the job as failed and skip the success bookkeeping for that
	                // result.
	                if(detail2.resultFlag==4){
	                    existAppError = true;
	                    continue;
	                }else if(detail2.resultFlag==5){
	                    existUserError = true;
	                    continue;
	                }
	                // Note: 復元成功時のDataTypeを記録
	                if (detail2.resultFlag == 0) {
	                    switch (detail2.dataGroupType) {
	                    case 2:
	                        if (!systemAppUidList.contains(detail2.dataType)) {
	                            systemAppUidList.add(detail2.dataType);
	                        }
	                        break;
	                    case 64:
	                        if (!userAppUidList.contains(detail2.dataType)) {
	                            userAppUidList.add(detail2.dataType);
	                        }
	                        break;
	                    case 16:
	                    case 8:
	                    case 32:
	                    case 128:
	                        if (!mediaUidList.contains(detail2.dataGroupType)) {
	                            mediaUidList.add(detail2.dataGroupType);
	                        }
	                        break;
	                    }
	                }
	            }
	            
	            // Stored before the error check, so a failed job still records its duration.
	            History2Repository.updateElapsedTimeByUid(backupDatabase, mMyRestoreContext.getUid(), watch.elapsed());

	            // Routes a result-level failure into the outer catch. This turns it into the job's
	            // exception and skips the usage-stats block.
	            if(existAppError || existUserError){
	            	throw new RuntimeException();
	            }
	            
	            //復元データ利用状況を記録
	            try{
	                // Usage stats run in their own try. A failure here is only logged at debug
	                // level and does not mark the restore as failed.
	                String uniqueUid = BackupMetadata.newUid(mMyRestoreContext.getInternalDatabase());
                    MultiCloudBackupUtil.insertRestoreUseStatsDetail(mMyRestoreContext.getInternalDatabase(), mMyRestoreContext.getUid(), uniqueUid);
                    MultiCloudBackupUtil.insertRestoreUseStats(mMyRestoreContext.getInternalDatabase(), mMyRestoreContext.getUid(), mMyRestoreContext, uniqueUid, mMyRestoreContext.isCompressIfNeed());
                    MultiCloudBackupUtil.logUpload(mMyRestoreContext, mMyRestoreContext.getInternalDatabase());
                }catch(Exception e){
					Log.d(TAG, "", e);
                }
	        }catch(Exception e){
	            Log.e(TAG, "error occurred...",e);
                parcelableException = new ParcelableException(e);
	        }
		}
        
        try {
            // Waits half a second before the schedule setup and completion broadcast. An interrupt
            // is swallowed and the method carries on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // スケジュールバックアップ設定
        if (mMyRestoreContext.mNeedSettingAutoBackup
                && parcelableException == null
                && mMyRestoreContext.mIsCloudManager) {
            // The schedule is set up only when the extras asked for it, no exception was recorded,
            // and the job came from the cloud manager. All three must hold.
            settingAutoBackup(systemAppUidList, userAppUidList, mediaUidList);
        }
        
        // The completion broadcast goes out before the final notification. It carries the cancel
        // state and the exception, which is null on success.
        sendCompleted(mMyRestoreContext.getUid(), mMyRestoreContext.isCancelRequested(), parcelableException);
        Class<?> intentClass = RestoreResultActivity.class;
        // A cancel without an error is not treated as a failure; it only changes the notification
        // text to the canceled messages.
        if(parcelableException == null){
            String noteTitle;
            String noteMessage;
            if (mMyRestoreContext.isCancelRequested()) {
                noteTitle = getString(R.string.message_restore_canceled);
                noteMessage = getString(R.string.message_restore_canceled_desc);
                intentClass
                    = mMyRestoreContext.mIsPcConnection
                        ? PcRestoreResultActivity.class : RestoreResultActivity.class;
            }else{
                noteTitle=getString(R.string.message_restore_completed);
                noteMessage=getString(R.string.message_restore_completed_desc);
                intentClass
                    = mMyRestoreContext.mIsPcConnection
                        ? PcRestoreResultActivity.class : RestoreResultActivity.class;
            }
            // Uses the same id 1 as the start notification shown at the top of this method.
            showNotification(1, noteTitle, noteMessage, intentClass);
            Log.d(TAG, "復元が完了しました。");
        }else{
            intentClass
                = mMyRestoreContext.mIsPcConnection
                    ? PcRestoreResultActivity.class : RestoreResultActivity.class;
            // Failures use the error title and message; the tap target is still the result screen.
            showNotification(1, getString(R.string.title_error), getString(R.string.message_error_occured_during_restore), intentClass);
            Log.d(TAG, "バックアップにエラーが発生しました。");
        }

        // The analytics event is skipped for PC connections. Its value distinguishes cloud jobs
        // from local-storage jobs.
        if (!mMyRestoreContext.mIsPcConnection) {
            GoogleAnalyticsHelper.trackEventWithValue(
                R.string.screen_name_restore_result,
                R.string.event_category_restore,
                R.string.event_action_restore,
                R.string.event_label_backup_destination,
                Integer.valueOf(mMyRestoreContext.mIsCloudManager ?
                    R.string.event_value_cloud : R.string.event_value_sdcard));
        }
        Log.d(TAG, "復元が完了しました。");
    }

    /**
     * Unpacks the backup and runs every unit, returning results in run order: cloud media,
     * archived media, system app data, then user app data. Checks made before the main try throw
     * out of this method. Failures inside the try are logged and recorded with setException, the
     * temporary table is dropped, and the results gathered so far are still returned.
     */
    private List<RestoreResultDto> processRestore(SQLiteDatabase internalDb,HistoryDto backupHistory) throws IOException{
        
        // Without a history row there is no file name or storage type to locate the archives, so
        // the job stops here.
        if( backupHistory == null){
            throw new RuntimeException(getString(R.string.message_backup_history_not_found));
        }

        // Each restore run inserts its own backup row, copied from the history entry. Its id tags
        // all rows unpacked into the temporary database below.
        final long backupId = createBackupId(internalDb, backupHistory);
        mMyRestoreContext.mBackupId = backupId;
        ArrayList<RestoreResultDto> results = new ArrayList<RestoreResultDto>();

        // For a PC connection, a null status ends the job before any file is touched. The provider
        // is first asked to cancel, ignoring a RemoteException, and then IllegalStateException is
        // thrown.
        if (mMyRestoreContext.mIsPcConnection) {
            if (JsBackupPcServerManager.getStatus(mMyRestoreContext, 0L) == null) {
                try {
                    JsBackupPcProvider.cancelBackup(mMyRestoreContext);
                } catch (RemoteException e1) {
                    // エラーは無視する
                    e1.printStackTrace();
                }
                throw new IllegalStateException();
            }
        }

        // バックアップアプリデータファイル生成
        File backupAppDataFile;
        File backupMediaFile;
        if (mMyRestoreContext.mIsPcConnection) {
            backupAppDataFile = new File(mMyRestoreContext.mPcAppPath);
            // When no media path was passed, it is derived by replacing "_app_data" in the app
            // path. For example, "/x/b_app_data.zip" becomes "/x/b_media.zip". The same rule is
            // applied to a given app file below, but only to its name.
            if (mMyRestoreContext.mPcMediaPath != null) {
                backupMediaFile = new File(mMyRestoreContext.mPcMediaPath);
            } else {
                // HACK: メディアファイルを相対パスから求める
                backupMediaFile = new File(
                    mMyRestoreContext.mPcAppPath.replace("_app_data", "_media"));
            }
        }
        else if(mMyRestoreContext.mAppFile != null){
            backupAppDataFile = mMyRestoreContext.mAppFile;

            if (mMyRestoreContext.mMediaFile != null) {
                backupMediaFile = mMyRestoreContext.mMediaFile;
            }
            else {
                // The derived media file lives in the same directory as the app file.
                final String backupMediaFileName
                    = mMyRestoreContext.mAppFile.getName().replace("_app_data", "_media");
                backupMediaFile
                    = new File(mMyRestoreContext.mAppFile.getParentFile(), backupMediaFileName);
            }
        } else {
            // For local history, only the file name before the first colon is used; "b:extra"
            // resolves as "b" for both archives.
            backupAppDataFile = AppUtil.getLocalAppFile(backupHistory.storageType, backupHistory.fileName.split(":")[0]);
            backupMediaFile = AppUtil.getLocalMediaFile(backupHistory.storageType, backupHistory.fileName.split(":")[0]);
        }
        // The job continues when at least one of the two archives exists. It fails only when both
        // are missing, naming the app file in the message.
        if(!backupAppDataFile.exists() && !backupMediaFile.exists()){
            throw new RuntimeException(getString(R.string.message_backup_file_not_found, backupAppDataFile.getName()));
        }
        
        // The preparation steps report against a total of 3 here and 4 in the steps below; they
        // use the per-unit progress slots before any unit exists.
        sendProgress(0, 0, 3, getString(R.string.message_preparing_restore));
        LocalZipSource appSource = null;
        LocalZipSource mediaSource = null;
        
        UserAppDataCursorPackager cp = new UserAppDataCursorPackager();
        UserAppDataFilePackager fp = new UserAppDataFilePackager();

        JS3RestoreModel js3RestoreModel = new JS3RestoreModel();
        js3RestoreModel.isDeviceIdMissing(mMyRestoreContext);
        
        try {
            // Both archives are opened with the same application-wide password.
            String password = BackupApplication.archivePassword;
            appSource = LocalZipSource.open(mMyRestoreContext, backupAppDataFile, password);
            mediaSource = LocalZipSource.open(mMyRestoreContext, backupMediaFile, password);
            
            final AppDataPackager appDataPackager = new AppDataPackager();
            // The sources and metadata are stored on the context before anything is unpacked,
            // because restorers read them through the context getters.
            mMyRestoreContext.mAppSource = appSource;
            mMyRestoreContext.mSource = mediaSource;
            mMyRestoreContext.mMetadata = appDataPackager.loadMetadata(appSource);
            
            sendProgress(1, 0, 4, getString(R.string.message_confirming_app_data));
            
            // Each unpack stage runs in its own transaction on the temporary database: clear old
            // rows, unpack, then mark successful. An exception skips setTransactionSuccessful, so
            // endTransaction rolls the stage back and the exception reaches the outer catch.
            mMyRestoreContext.getTemporaryDatabase().beginTransaction();
            try {
                appDataPackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                appDataPackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, appSource);
                mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
            } finally {
                mMyRestoreContext.getTemporaryDatabase().endTransaction();
            }

            // The application list in the internal database is cleared before any restorer runs.
            deleteApplicationList(internalDb);
            
            if(!mMyRestoreContext.isCancelRequested()){
                sendProgress(2, 0, 4, getString(R.string.message_confirming_userapp_data));
                cp.initialize(appSource);
                fp.initialize(mediaSource);
                
                // The start and end calls around this stage feed cp.isExistTempTable. Every exit
                // below checks that before dropping the table.
                cp.setExistTempTableStart(mMyRestoreContext.getTemporaryDatabase());
                
                mMyRestoreContext.getTemporaryDatabase().beginTransaction();
                try {
                    cp.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    fp.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    cp.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, appSource);
                    fp.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, mediaSource);
                    mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
                } finally {
                    mMyRestoreContext.getTemporaryDatabase().endTransaction();
                }
            
                cp.setExistTempTableEnd(mMyRestoreContext.getTemporaryDatabase());
            }
            
            if(!mMyRestoreContext.isCancelRequested()){
                sendProgress(3, 0, 4, getString(R.string.message_confirming_media_data));
                
                MediaDataPackager mediaDataPackager = new MediaDataPackager();
                mMyRestoreContext.getTemporaryDatabase().beginTransaction();
                // A failure while unpacking media data is swallowed. The transaction is not marked
                // successful, so it rolls back, and the restore continues with no unpacked media
                // rows.
                try {
                    mediaDataPackager.deleteTemporary(mMyRestoreContext.getTemporaryDatabase());
                    mediaDataPackager.unpack(mMyRestoreContext.getTemporaryDatabase(), backupId, mediaSource);
                    mMyRestoreContext.getTemporaryDatabase().setTransactionSuccessful();
                } catch (Exception e) {
                    // メディアデータの展開失敗は無視する
                }finally{
                    mMyRestoreContext.getTemporaryDatabase().endTransaction();
                }
            }
            
            // The units are built only after unpacking. From here on, sendProgress includes them
            // in the overall percent.
            mSystemAppRestoreUnits.addAll(getSystemAppRestoreUnits());
            mUserAppRestoreUnits.addAll(getUserAppRestoreUnit());

            // A job uses either cloud media units or archive media units, never both, so only one
            // of the two loops below has anything to do.
            if (mMyRestoreContext.mIsCloudManager) {
                mMediaRestoreFromCloudUnits.addAll(getMediaRestoreFromCloudUnitList());
            } else {
                mMediaRestoreFromZipUnits.addAll(getMediaRestoreFromZipUnitList());
            }
            
            // Existing media are recorded for duplicate checks, except over a PC connection.
            if (!mMyRestoreContext.mIsPcConnection) {
                DuplicateCheckUtil.storeMedias(mMyRestoreContext, false);
            }
            
            // The flag stays 1 outside the cloud path. For cloud jobs, meta data is uploaded once
            // before the cloud loop and again in the finally block after it, even if the loop
            // throws.
            int viewExeFlag = 1;
            if (mMyRestoreContext.mIsCloudManager) {
                viewExeFlag = MultiCloudBackupUtil.getViewExeFlag(mMyRestoreContext);
                MultiCloudBackupUtil.metaUpload(mMyRestoreContext, mMyRestoreContext.getInternalDatabase(), ExternalServiceCache.getServiceIds(), viewExeFlag);
            }
            
            try {
                // A result flagged 5 drops the temporary table and returns at once. This skips the
                // remaining media, system and user stages.
                for (MediaRestoreFromCloudUnit mediaRestoreFromCloudUnit : mMediaRestoreFromCloudUnits) {
                    if (mMyRestoreContext.isCancelRequested()) break;
                    
                    RestoreResultDto result = restoreMediaFromCloudManager(mediaRestoreFromCloudUnit);
                    results.add(result);
                    if(result.resultFlag == 5){
                        if(cp.isExistTempTable()){
                            cp.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
                        }
                        return results;
                    }
                }
            } finally {
                if (mMyRestoreContext.mIsCloudManager) {
                    MultiCloudBackupUtil.metaUpload(mMyRestoreContext, mMyRestoreContext.getInternalDatabase(), ExternalServiceCache.getServiceIds(), viewExeFlag);
                }
            }
            
            // A result flagged 4 ends the run the same way, with only the results gathered so far.
            for(MediaRestoreFromZipUnit mediaRestoreFromZipUnit : mMediaRestoreFromZipUnits){
                if(mMyRestoreContext.isCancelRequested())break;
                RestoreResultDto result = restoreMedia(mediaRestoreFromZipUnit);
                results.add(result);
                if(result.resultFlag == 4){
                    if(cp.isExistTempTable()){
                        cp.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
                    }
                    return results;
                }
            }
            
            // System app data always runs before user app data, and each stage is skipped once a
            // cancel is requested.
            if(!mMyRestoreContext.isCancelRequested()){
                results.addAll(restoreSystemAppData());
            }

            if(!mMyRestoreContext.isCancelRequested()){
                results.addAll(restoreUserAppData());
            }
            
            if(cp.isExistTempTable()){
                Log.d(TAG, "生成したテンプテーブルを破棄します。");
                cp.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
            }
            
        } catch(Exception e){
            // The exception is recorded rather than rethrown. restoreProcess still receives the
            // results added before the failure.
            Log.e(TAG, e.getMessage(), e);
            mMyRestoreContext.setException(e);

            if(cp.isExistTempTable()){
                Log.d( TAG, "生成したテンプテーブルを破棄します。");
                cp.dropTempTable(mMyRestoreContext.getTemporaryDatabase());
            }
        }
        // Both sources are released on the normal path and after a caught exception.
        if(appSource != null)appSource.terminate();
        if(mediaSource != null)mediaSource.terminate();
        
        return results;
    }
    
    /**
     * Inserts a new backup row built from the history entry plus the current time and the default
     * locale. The returned row id becomes the context's backup id.
     */
    private long createBackupId(SQLiteDatabase backupDatabase,
            HistoryDto backupHistory) {
        long backupId = BackupRepository.insert(
                backupDatabase,
                backupHistory.storageType,
                backupHistory.backupType,
                backupHistory.fileName,
                0,
                System.currentTimeMillis(),
                Locale.getDefault().toString(),
                backupHistory.useIndexServer,
                null);
        return backupId;
    }
    
    /**
     * Builds one unit per selected row of the standard app data table, in query order since no
     * ORDER BY is given. RestorerManager supplies the restorer for each data type.
     */
    private List<SystemAppRestoreUnit> getSystemAppRestoreUnits(){
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();
        
        Cursor cursor = null;
        try {
            cursor = db.query(
                "t_restore_standard_app_data",
                new String[] {
                    RestoreStandardAppDataColumns._ID.name,
                    RestoreStandardAppDataColumns.DATA_TYPE.name },
                RestoreStandardAppDataColumns.SELECTED_FLAG.name + " = ?",
                new String[]{
                    Integer.toString(1)
                },
                null, null, null);
            List<SystemAppRestoreUnit> ret = new ArrayList<SystemAppRestoreUnit>();
            while (cursor.moveToNext()) {
                final int dataType = cursor.getInt(1);
                // On API level 17 and above, types 5 and 6 never become units, even when they are
                // selected.
                if (Build.VERSION.SDK_INT >= 17) {
                    if (dataType == 5
                        || dataType == 6) 
                    {
                        continue;
                    }
                }
                switch (dataType) {
                case 1:
                    ContactsRestorer contactsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, ContactsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        1,
                        getString(R.string.label_system_app_contact),
                        contactsRestorer));
                    break;
                case 2:
                    CallLogsRestorer callLogsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, CallLogsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        2,
                        getString(R.string.label_system_app_call_history),
                        callLogsRestorer));
                    break;
                case 3:
                    SmsRestorer smsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, SmsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        3,
                        getString(R.string.label_system_app_sms),
                        smsRestorer));
                    break;
                case 4:
                    BookmarksRestorer bookmarkRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, BookmarksRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        4,
                        getString(R.string.label_system_app_bookmark),
                        bookmarkRestorer));
                    break;
                case 5:
                    SettingsSystemRestorer settingsSystemRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, SettingsSystemRestorer.class);
                    SettingsSecureRestorer settingsSecureRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, SettingsSecureRestorer.class);
                    // Type 5 pairs two restorers in one unit, so a single result covers both.
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        5,
                        getString(R.string.label_system_app_system),
                        settingsSystemRestorer, settingsSecureRestorer));
                    break;
                case 6:
                    HomeShortcutsRestorer homeShortcutsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, HomeShortcutsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        6,
                        getString(R.string.label_system_app_home_shortcut),
                        homeShortcutsRestorer));
                    break;
                case 7:
                    AlarmsRestorer clockRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, AlarmsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        7,
                        getString(R.string.label_system_app_alerm),
                        clockRestorer));
                    break;
                case 8:
                    UserDictionaryRestorer dictionaryRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, UserDictionaryRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        8,
                        getString(R.string.label_system_app_dictionary),
                        dictionaryRestorer));
                    break;
                case 9:
                    CalendarsRestorer calendarsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, CalendarsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        9,
                        getString(R.string.label_system_app_calendar),
                        calendarsRestorer));
                    break;
                case 10:
                    MusicPlaylistsRestorer musicPlaylistsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, MusicPlaylistsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        10,
                        getString(R.string.label_system_app_music_playlist),
                        musicPlaylistsRestorer));
                    break;
                case 11:
                    MmsRestorer mmsRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, MmsRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        11,
                        getString(R.string.label_system_app_mms),
                        mmsRestorer));
                    break;
                case 12:
                    ApplicationListRestorer applicationListRestorer
                        = RestorerManager.getRestorer(
                            mMyRestoreContext, ApplicationListRestorer.class);
                    ret.add(new SystemAppRestoreUnit(
                        mMyRestoreContext,
                        12,
                        getString(R.string.lable_system_app_application_list),
                        applicationListRestorer));
                    break;
                default:
                    // An unknown type throws here, before any unit has run. processRestore's catch
                    // then ends the job with only the media results already collected.
                    throw new RuntimeException("invalid dataType . ["+dataType+"]");
                }
            }
            return ret;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    /**
     * Runs each system unit in order. It makes the unit current, sends a zero-count progress
     * update, then runs each non-null restorer. An exception from a restorer leaves this method,
     * so none of this method's results reach the caller's list.
     */
    private List<RestoreResultDto> restoreSystemAppData() throws IOException, ZipException{
        List<RestoreResultDto> resultList = new ArrayList<RestoreResultDto>();
        for(SystemAppRestoreUnit unit : mSystemAppRestoreUnits){
            if(mMyRestoreContext.isCancelRequested())break;
            RestoreResultDto result = new RestoreResultDto();
            result.dataGroupType = unit.getDataEntryType();
            result.dataType = unit.getDataType();
            mCurrentProcessingRestoreUnit = unit;
            sendProgress(0, 0, 0, unit.getDataName());
            
            boolean isRestore = false;
            for (Restorer restorer : unit.getRestorers()) {
                if (restorer != null) {
                    Log.d(TAG,""+unit.getDataType());
                    // The restore patterns loaded in the constructor are handed only to the
                    // contacts and calendar restorers, before their restore runs.
                    if (restorer instanceof ContactsRestorer) {
                        ((ContactsRestorer) restorer)
                            .setRestorePatternList(mMyRestoreContext.mRestorePatternListDto);
                    } else if (restorer instanceof CalendarsRestorer) {
                        ((CalendarsRestorer) restorer)
                            .setRestorePatternList(mMyRestoreContext.mRestorePatternListDto);
                    }
                    restorer.restore(mMyRestoreContext);
                    isRestore = true;
                }
            }
            
            // A unit counts as restored if any of its restorers was non-null. When all are null it
            // gets flag 1 and the uncorrespondence message. Counts come from the current unit
            // either way.
            if (isRestore) {
                setResultCount(result);
                result.resultFlag = 0;
            } else {
                setResultCount(result);
                result.resultFlag = 1;
                result.resultMessage = getString(R.string.message_uncorrespondence);
            }
            resultList.add(result);
        }
        
        return resultList;
    }

    /**
     * Only selected apps with a positive data count become units. dataType is a running number
     * over the included apps. For example, three selected apps with counts 4, 0 and 2 get types 1
     * and 2.
     */
    private List<UserAppRestoreUnit> getUserAppRestoreUnit(){
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();

        Cursor cursor = null;
        try {
            cursor = db.query(
                "t_restore_user_app_data",
                new String[] { 
                    RestoreUserAppDataColumns._ID.name, 
                    RestoreUserAppDataColumns.PACKAGE_NAME.name, 
                    RestoreUserAppDataColumns.DISPLAY_NAME.name, 
                    RestoreUserAppDataColumns.DATA_COUNT.name },
                RestoreUserAppDataColumns.SELECTED_FLAG.name + " = ? ",
                new String[] {
                    Integer.toString(1)
                }, null, null, null);
          
            List<UserAppRestoreUnit> ret = new ArrayList<UserAppRestoreUnit>();
            int unknownAppDataType = 1;
            while (cursor.moveToNext()) {
                final String packageName = cursor.getString(1);
                final String displayName = cursor.getString(2);
                final int count = cursor.getInt(3);

                if (count > 0) {
                    UserAppDataRestorer restorer =
                            RestorerManager.getRestorer(
                                mMyRestoreContext,
                                UserAppDataRestorer.class,
                                packageName);
                    ret.add(new UserAppRestoreUnit(
                        mMyRestoreContext,
                        unknownAppDataType++,
                        packageName,
                        displayName,
                        count,
                        restorer));
                }
            }
            return ret;
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    
    /**
     * Runs each user-app unit in order. A RuntimeException from a restorer gives flag 1 and the
     * next app still runs. A unit with no restorer gets flag 2. Checked exceptions leave the
     * method and drop its results.
     */
    private List<RestoreResultDto> restoreUserAppData() throws IOException, ZipException{
        List<RestoreResultDto> resultList = new ArrayList<RestoreResultDto>();
        
        for(UserAppRestoreUnit unit : mUserAppRestoreUnits){
            if(mMyRestoreContext.isCancelRequested())break;

            UserAppDataRestoreResultDto result = new UserAppDataRestoreResultDto();
            result.dataGroupType = unit.getDataEntryType();
            result.dataType = unit.getDataType();
            result.packageName = unit.getPackageName();
            result.displayName = unit.getDisplayName();
            
            mCurrentProcessingRestoreUnit = unit;
            // Unlike the system stage, the first progress update already carries the unit's data
            // count as the total.
            sendProgress(0, 0, unit.getCount(),  mCurrentProcessingRestoreUnit.getDataName());

            if(unit.getUserAppDataRestorer() != null){
                try{
                    Log.d(TAG,"Extract "+unit.getPackageName());
                    unit.getUserAppDataRestorer().restore(mMyRestoreContext);
                    setResultCount(result);
                    result.resultFlag = 0;
                }catch(RuntimeException e){
                    setResultCount(result);
                    result.resultFlag = 1;
                }
            }else{
                setResultCount(result);
                result.resultFlag = 2;
            }
            resultList.add(result);
        }
        
        return resultList;
    }
    
    /**
     * Builds the tap action for a notification. An activity intent carries the uid and, except for
     * PC jobs, the cancel state. A null class falls back to a broadcast intent. Request code 0
     * with FLAG_CANCEL_CURRENT cancels any pending intent from an earlier call before creating the
     * new one.
     */
    private void showNotification(int id, String noteTitle, String noteMessage, Class<?> intentClass){
       
        PendingIntent intent;
        if(intentClass != null){
            Intent activity = new Intent(mMyRestoreContext, intentClass);
            activity.putExtra("uid", mMyRestoreContext.getUid());
            activity.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            if (!mMyRestoreContext.mIsPcConnection) {
                activity.putExtra(
                    "extra_restore_cancel", 
                    mMyRestoreContext.isCancelRequested());
            }
            intent = PendingIntent.getActivity(
                mMyRestoreContext, 0, activity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else {
            Intent intentEmpty = new Intent("jp.co.milarix.backup.EMPTY");
            intent = PendingIntent.getBroadcast(mMyRestoreContext, 0, intentEmpty,
                PendingIntent.FLAG_CANCEL_CURRENT);
        }
        
        BackupUtils.showDefaultNotification(
            mMyRestoreContext, id, noteTitle, noteMessage, intent);
    }
    
    /**
     * Returns the first history row with the given uid, or null when none exists.
     */
    private HistoryDto loadHistory(SQLiteDatabase db, String uid){
        Cursor cursor = null;
        HistoryDto ret = null;
        
        try{
            cursor = db.query("t_history", new String[]{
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
                    HistoryColumns.FILE_EXIST_FLAG.name
            }, HistoryColumns.UID.name + " = ?" , new String[]{ uid }, null, null, null);

            if (cursor.moveToFirst()) {
                ret = new HistoryDto();
                ret.id = cursor.getLong(0);
                ret.uid = cursor.getString(1);
                ret.storageType = cursor.getInt(2);
                ret.backupType = cursor.getInt(3);
                ret.fileName = cursor.getString(4);
                ret.fileSize = cursor.getLong(5);
                ret.startDatetime = cursor.getLong(6);
                ret.elapsedTime  = cursor.getLong(7);
                ret.resultFlag = cursor.getInt(8);
                ret.resultMessage = cursor.getString(9);

            }
        }finally{
            if(cursor != null) cursor.close();
        }
        
        return ret;
    }
    
    private String getString(int resId) {
        return mMyRestoreContext.getString(resId);
    }

    private String getString(int resId, Object... args) {
        return mMyRestoreContext.getString(resId, args);
    }

    /**
     * Broadcasts the per-unit counts, then an overall percent and remaining-time estimate summed
     * over every unit list. System and user app units add remaining work divided by 10, and
     * archive media units add remaining work times 5. Integer division drops fractions, so 25
     * remaining adds 2.
     */
    private void sendProgress(int numOfProcessed,int numOfSkipped, int numOfData , String backupDataName){
        mRestoreService.broadcastProgress(mMyRestoreContext.getUid(), numOfProcessed, numOfSkipped, numOfData, backupDataName);
        
        int totalProgressNum = 0;
        int totalProgressMax = 0;
        long totalProgressSeconds = 0;
        
        for(SystemAppRestoreUnit unit : mSystemAppRestoreUnits){
            totalProgressMax += unit.getTotal();
            totalProgressNum += unit.getProcessed();
            totalProgressSeconds += unit.getRemainingWork()/10L;
        }
        
        for(UserAppRestoreUnit unit : mUserAppRestoreUnits){
            totalProgressMax += unit.getTotal();
            totalProgressNum += unit.getProcessed();
            totalProgressSeconds += unit.getRemainingWork()/10L;
        }
        
        for(MediaRestoreFromZipUnit unit : mMediaRestoreFromZipUnits){
            totalProgressMax += unit.getTotal();
            totalProgressNum += unit.getProcessed();
            totalProgressSeconds += unit.getRemainingWork()*5;
        }

        long byte_per_sec = 0;
        boolean hasTiming = false;
        // The rate is derived from what mediaRestored accumulated. For example, 5,000,000 bytes in
        // 2,000 ms gives 2,500 per second. A rate that rounds down to 0 is raised to 1, so the
        // division below never divides by zero.
        if (mRestoredTimeInMillis != 0) {
            hasTiming = true;
            byte_per_sec = mRestoredSize * 1000 / mRestoredTimeInMillis;
            if (byte_per_sec == 0) byte_per_sec = 1;
        }

        for (MediaRestoreFromCloudUnit unit : mMediaRestoreFromCloudUnits) {
            totalProgressMax += unit.getTotal();
            totalProgressNum += unit.getProcessed();
            // Cloud units add time only once a rate is known. hasTiming tells the receiver whether
            // the estimate includes them.
            if (hasTiming)
                totalProgressSeconds += unit.getRemainingWork() / byte_per_sec;
        }
        
        final int dataEntryType =
                mCurrentProcessingRestoreUnit == null ? -1 :
                    mCurrentProcessingRestoreUnit.getDataEntryType();
        
        mRestoreService.broadcastDetail(mMyRestoreContext.getUid(),
            calcPercent(totalProgressNum, totalProgressMax), backupDataName,
            numOfProcessed, numOfData,
            (int) totalProgressSeconds, dataEntryType, hasTiming);
    }
    
    /**
     * Integer percent, rounded down: 3 of 8 gives 37. A zero denominator, as before any unit
     * exists, gives 0.
     */
    private static int calcPercent(int numerator, int denominator) {
        if (denominator == 0) return 0;
        return numerator * 100 / denominator;
    }
    
    /**
     * Used for every completion, successful or not; on success the exception argument is null.
     */
    private void sendCompleted(String uid, boolean isRestoreStopped, ParcelableException e){
        mRestoreService.broadcastError(uid, isRestoreStopped, e);
    }
    
    public void requestCancel(){
        mMyRestoreContext.requestCancel();
    }

    private long insertHistoryDetail2(SQLiteDatabase db, HistoryDetail2Dto dto) {
        long ret = HistoryDetail2Repository.insert(db,
                dto.uid,
                dto.dataGroupType,
                dto.dataType,
                dto.dataCount,
                dto.dataSize,
                dto.restoredCount,
                dto.skippedCount,
                dto.resultFlag,
                dto.resultMessage,
                dto.skippedDuplicateCount,
                dto.skippedDataSaveBoxVirusCount);
        return ret;
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, so any id below 1 throws. restoreProcess's
     * outer catch then reports the job as failed.
     */
    private long insertHistoryUserAppData2(SQLiteDatabase db,
            UserAppDataHistoryDetail2Dto dto) {
        ContentValues values = new ContentValues();
        values.put(HistoryUserAppData2Columns.UID.name, dto.uid);
        values.put(HistoryUserAppData2Columns.DATA_TYPE.name, dto.dataType);
        values.put(HistoryUserAppData2Columns.PACKAGE_NAME.name, dto.packageName);
        values.put(HistoryUserAppData2Columns.DISPLAY_NAME.name, dto.displayName);
        long ret = db.insert("t_history_user_app_data2", null, values);
        if (ret < 1) {
            throw new RuntimeException(getString(
                R.string.message_failed_to_create_userapp_history));
        }
        return ret;
    }
    
    private void deleteApplicationList(SQLiteDatabase internalDatabase){
        BackupApplicationListRepository.delete(internalDatabase);
    }
    
    /**
     * Builds one cloud unit per media kind, in the order audio (16), image (8), video (32),
     * document (128). A kind with no meta files is left out. Negative file sizes are counted as 0
     * in the size list the unit is built from.
     */
    private List<MediaRestoreFromCloudUnit> getMediaRestoreFromCloudUnitList() {
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();
        List<MediaRestoreFromCloudUnit> list = new ArrayList<MediaRestoreFromCloudUnit>();
        
        List<MetaFile> audioList = RestoreMetaFileRepository.listByFileTypeOrderByExServiceIdAsc(db, 16);
        if(audioList.size() > 0) {
            List<Long> sizeList = new ArrayList<Long>();
            for (MetaFile audio : audioList) {
                if (audio.fileSize < 0) {
                    sizeList.add(0l);
                }
                else {
                    sizeList.add(audio.fileSize);
                }
            }
            list.add(new MediaRestoreFromCloudUnit(16, getString(R.string.label_audio_data), sizeList));
        }

        List<MetaFile> imageList = RestoreMetaFileRepository.listByFileTypeOrderByExServiceIdAsc(db, 8);
        if(imageList.size() > 0) {
            List<Long> sizeList = new ArrayList<Long>();
            for (MetaFile image : imageList) {
                if (image.fileSize < 0) {
                    sizeList.add(0l);
                }
                else {
                    sizeList.add(image.fileSize);
                }
            }
            
            list.add(new MediaRestoreFromCloudUnit(8, getString(R.string.label_image_data), sizeList));
        }

        List<MetaFile> videoList = RestoreMetaFileRepository.listByFileTypeOrderByExServiceIdAsc(db, 32);
        if(videoList.size() > 0) {
            List<Long> sizeList = new ArrayList<Long>();
            for (MetaFile video : videoList) {
                if (video.fileSize < 0) {
                    sizeList.add(0l);
                }
                else {
                    sizeList.add(video.fileSize);
                }
            }
            
            list.add(new MediaRestoreFromCloudUnit(32, getString(R.string.label_video_data), sizeList));
        }
        
        List<MetaFile> documentList = RestoreMetaFileRepository.listByFileTypeOrderByExServiceIdAsc(db, 128);
        if(documentList.size() > 0) {
            List<Long> sizeList = new ArrayList<Long>();
            for (MetaFile document : documentList) {
                if (document.fileSize < 0) {
                    sizeList.add(0l);
                }
                else {
                    sizeList.add(document.fileSize);
                }
            }
            list.add(new MediaRestoreFromCloudUnit(128, getString(R.string.label_document_data), sizeList));
        }
        
        return list;
    }
    
    /**
     * Builds one archive unit per media kind in the same order as the cloud list. The item count
     * is the number of selected rows, and kinds with none are left out.
     */
    private List<MediaRestoreFromZipUnit> getMediaRestoreFromZipUnitList(){
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();
        List<MediaRestoreFromZipUnit> list = new ArrayList<MediaRestoreFromZipUnit>();
        
        Cursor audioCursor = db.query("t_restore_audio",
                new String[] { RestoreAudioColumns._ID.name },
                RestoreAudioColumns.SELECTED_FLAG + " = ?",
                new String[] { Integer.toString(1) },
                null, null, null);
        try {
            int audioCount = audioCursor.getCount();
            if(audioCount > 0){
                Restorer mediaAudiosRestorer = RestorerManager.getRestorer(mMyRestoreContext, MediaAudiosRestorer.class);
                list.add(new MediaRestoreFromZipUnit(16, getString(R.string.label_audio_data), audioCount, mediaAudiosRestorer));
            }
        } finally {
            audioCursor.close();
        }

        Cursor imageCursor = db.query("t_restore_image",
                new String[] { RestoreImageColumns._ID.name },
                RestoreImageColumns.SELECTED_FLAG + " = ?",
                new String[] { Integer.toString(1) },
                null, null, null);
        try {
            int imageCount = imageCursor.getCount();
            if(imageCount > 0){
                Restorer mediaAudiosRestorer = RestorerManager.getRestorer(mMyRestoreContext, MediaImagesRestorer.class);
                list.add(new MediaRestoreFromZipUnit(8, getString(R.string.label_image_data), imageCount, mediaAudiosRestorer));
            }
        } finally {
            imageCursor.close();
        }

        Cursor videoCursor = db.query("t_restore_video",
                new String[] { RestoreVideoColumns._ID.name },
                RestoreVideoColumns.SELECTED_FLAG + " = ?",
                new String[] { Integer.toString(1) },
                null, null, null);
        try {
            int videoCount = videoCursor.getCount();
            if(videoCount > 0){
                Restorer mediaVideosRestorer = RestorerManager.getRestorer(mMyRestoreContext, MediaVideosRestorer.class);
                list.add(new MediaRestoreFromZipUnit(32, getString(R.string.label_video_data), videoCount, mediaVideosRestorer));
            }
        } finally {
            videoCursor.close();
        }

        Cursor documentCursor = db.query("t_restore_document",
                new String[] { RestoreDocumentColumns._ID.name },
                RestoreDocumentColumns.SELECTED_FLAG + " = ?",
                new String[] { Integer.toString(1) },
                null, null, null);
        try {
            int documentCount = documentCursor.getCount();
            if(documentCount > 0){
                Restorer mediaDocumentsRestorer = RestorerManager.getRestorer(mMyRestoreContext, MediaDocumentsRestorer.class);
                list.add(new MediaRestoreFromZipUnit(128, getString(R.string.label_document_data), documentCount, mediaDocumentsRestorer));
            }
        } finally {
            documentCursor.close();
        }

        return list;
    }

    /**
     * Downloads one media kind for the current unit. An ErrorCodeException is reported to the
     * crash reporter and becomes a flag 5 result with the exception message. Other exceptions
     * leave this method and reach processRestore's catch.
     */
    private RestoreResultDto restoreMediaFromCloudManager(MediaRestoreFromCloudUnit restoreUnit) {
        try {
            mCurrentProcessingRestoreUnit = restoreUnit;
            sendProgress(0, 0, 0, restoreUnit.getDataName());
            
            OtherCloudDownloader otherCloudDownloader = new OtherCloudDownloader();
            RestoreResultDto result = new RestoreResultDto();
            result.dataGroupType = restoreUnit.getDataEntryType();
            
            otherCloudDownloader.restoreEntries(mMyRestoreContext, restoreUnit.getDataEntryType());
            
            setResultCount(result);
            result.resultFlag = 0;
            return result;
        } catch (ErrorCodeException e) {
            CrashReporter.recordException(e);
            RestoreResultDto result = new RestoreResultDto();
            setResultCount(result);
            // If the unit has processed nothing but has one error, setResultCount yields 0 - 0 - 1
            // = -1. That exact value is shown as 0.
            if(result.restoredCount == -1) result.restoredCount = 0;
            result.dataGroupType  = restoreUnit.getDataEntryType();
            result.resultFlag = 5;
            result.resultMessage = e.getMessage();
            return result;
        }
    }
    
    /**
     * Restores one archived media kind. A null restorer gives flag 1, and an IOException or
     * ZipException gives flag 4, which makes processRestore stop its archive loop.
     */
    private RestoreResultDto restoreMedia(MediaRestoreFromZipUnit restoreUnit) {
        try {
            mCurrentProcessingRestoreUnit = restoreUnit;
            sendProgress(0, 0, 0, restoreUnit.getDataName());
            
            Restorer restorer = restoreUnit.getRestorer();
            RestoreResultDto result = new RestoreResultDto();
            result.dataGroupType = restoreUnit.getDataEntryType();
            
            if(restorer == null){
                setResultCount(result);
                result.resultFlag = 1;
            }else{
                restorer.restore(mMyRestoreContext);
                setResultCount(result);
                result.resultFlag = 0;
            }
            return result;
        } catch (IOException e) {
            RestoreResultDto result = new RestoreResultDto();
            setResultCount(result);
            if(result.restoredCount == -1) result.restoredCount = 0;
            result.dataGroupType  = restoreUnit.getDataEntryType();
            result.resultFlag = 4;
            return result;
        } catch (ZipException e){
            RestoreResultDto result = new RestoreResultDto();
            setResultCount(result);
            if(result.restoredCount == -1) result.restoredCount = 0;
            result.dataGroupType  = restoreUnit.getDataEntryType();
            result.resultFlag = 4;
            return result;
        }
    }

    /**
     * Derives the restored count as processed minus skipped minus erred. For example, 10
     * processed, 2 skipped and 1 erred gives 7. The skipped total includes whatever the duplicate
     * and virus counters separately report.
     */
    private void setResultCount(RestoreResultDto result) {
        result.dataCount = mCurrentProcessingRestoreUnit.getTotal();
        result.restoredCount = mCurrentProcessingRestoreUnit.getProcessed() - mCurrentProcessingRestoreUnit.getSkipped() - mCurrentProcessingRestoreUnit.getErred();
        result.skippedCount = mCurrentProcessingRestoreUnit.getSkipped();
        result.skippedDuplicateCount = mCurrentProcessingRestoreUnit.getSkippedDuplicate();
        result.skippedDatasaveboxVirusCount = mCurrentProcessingRestoreUnit.getSkippedDatasaveboxVirus();
    }

    /**
     * Creates a scheduled backup that mirrors what was just restored. Everything runs in one
     * transaction on the internal database. The in-memory media lists loaded here are disposed in
     * the finally block, whether or not the setup succeeds.
     */
    private void settingAutoBackup(List<Integer> systemAppUidList, List<Integer> userAppUidList,
            List<Integer> mediaUidList) {
        SQLiteDatabase db = mMyRestoreContext.getInternalDatabase();
        db.beginTransaction();
        try {
            int wday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            
            // The schedule repeats on today's weekday, after EventRecurrence converts it from the
            // Calendar numbering.
            int[] dweeks = {EventRecurrence.calendarDay2Day(wday)};

            Time timeToDay = new Time();
            timeToDay.setToNow();
            int day = timeToDay.monthDay;

            Random rand = new Random(System.currentTimeMillis());
            // The hour falls in 2 to 4 and the minute in 0 to 58, because nextInt excludes its
            // bound. A draw of 1 and 30 gives 3:30.
            int hour = rand.nextInt(3) + 2;
            int minute = rand.nextInt(59);

            // Adds a backup history entry named with the schedule word. All setup below is keyed
            // to its id.
            long backupId = BackupMenuUtil2.addBackupHistory(mMyRestoreContext, db,
                14,
                mMyRestoreContext.getString(R.string.word_schedule_backup), 1);

            // システムアプリデータ のセットアップ
            BackupMenuUtil2.saveDataTypeCounts(mMyRestoreContext, db, backupId, 0);
            
            // 復元したシステムアプリのチェック状態を写す
            for (int uid : systemAppUidList) {
                // The loop variable holds restored system data types, not uids. Each one gets its
                // selected flag set to 1 for the new backup.
                BackupStandardAppDataRepository.updateSelectedFlagByBackupIdAndDataType(db, backupId, uid, 1);
            }

            // ユーザーアプリデータ のセットアップ
            if (userAppUidList.isEmpty()) {
                BackupMenuUtil2.saveUserAppCounts(mMyRestoreContext, db, backupId, 0);            	
            } else {
                BackupMenuUtil2.saveUserAppCounts(mMyRestoreContext, db, backupId, 1); 

            }
            
            AutoUploadUtil2.AutoUploadConfig autoUploadConfig
                = AutoUploadUtil2.AutoUploadConfig.getInitializedConfig(
                    14);
            
            AutoBackupUtil.UploadSettings advancedSetting
                = AutoBackupUtil.UploadSettings.loadSettings(
                        mMyRestoreContext,
                        14);

            // A media kind that was restored loads its list with argument 1. Any other kind loads
            // with 0 and has auto upload switched off for it.
            if (mediaUidList.contains(8)) {
                OnMemoryLocalMedia.setImageInfoList(
                    OnMemoryLocalMedia.createImageInfoListFromMediaStore(
                        mMyRestoreContext, 1));
            }
            else {
                OnMemoryLocalMedia.setImageInfoList(
                    OnMemoryLocalMedia.createImageInfoListFromMediaStore(
                        mMyRestoreContext, 0));
                autoUploadConfig.setAutoUploadImage(false);
            }
            if (mediaUidList.contains(16)) {
                OnMemoryLocalMedia.setAudioInfoList(
                    OnMemoryLocalMedia.createAudioInfoListFromMediaStore(
                        mMyRestoreContext, 1));
            }
            else {
                OnMemoryLocalMedia.setAudioInfoList(
                    OnMemoryLocalMedia.createAudioInfoListFromMediaStore(
                        mMyRestoreContext, 0));
                autoUploadConfig.setAutoUploadAudio(false);
            }
            if (mediaUidList.contains(32)) {
                OnMemoryLocalMedia.setVideoInfoList(
                    OnMemoryLocalMedia.createVideoInfoListFromMediaStore(
                        mMyRestoreContext, 1));
            }
            else {
                OnMemoryLocalMedia.setVideoInfoList(
                    OnMemoryLocalMedia.createVideoInfoListFromMediaStore(
                        mMyRestoreContext, 0));
                autoUploadConfig.setAutoUploadVideo(false);
            }
            if (mediaUidList.contains(128)) {
                OnMemoryLocalMedia.setDocumentInfoList(
                    OnMemoryLocalMedia.createDocumentInfoListFromMediaStore(
                        mMyRestoreContext, 1));
            }
            else {
                OnMemoryLocalMedia.setDocumentInfoList(
                    OnMemoryLocalMedia.createDocumentInfoListFromMediaStore(
                        mMyRestoreContext, 0));
                autoUploadConfig.setAutoUploadDocument(false);
            }
            
            // Auto upload stays on only if at least one media kind is still TRUE.
            // Boolean.TRUE.equals treats a null setting as off.
            autoUploadConfig.setAutoUpload(
                    Boolean.TRUE.equals(autoUploadConfig.getAutoUploadImage())
                    || Boolean.TRUE.equals(autoUploadConfig.getAutoUploadAudio())
                    || Boolean.TRUE.equals(autoUploadConfig.getAutoUploadVideo())
                    || Boolean.TRUE.equals(autoUploadConfig.getAutoUploadDocument()));

            // 画像 のセットアップ
            BackupImageRepository.deleteByBackupId(db, backupId);
            // Old media rows for this backup id are deleted before the save calls below write new
            // ones.
            BackupAudioRepository.deleteByBackupId(db, backupId);
            BackupVideoRepository.deleteByBackupId(db, backupId);
            BackupDocumentRepository.deleteByBackupId(db, backupId);

            BackupMenuUtil2.saveImageRecords(db, backupId);
            BackupMenuUtil2.saveAudioRecords(db, backupId);
            BackupMenuUtil2.saveVideoRecords(db, backupId);
            BackupMenuUtil2.saveDocumentRecords(db, backupId);

            BackupMenuUtil2.rebuildGroupStates(mMyRestoreContext, db, backupId);

            // ファイル名設定
            AutoBackupUtil.renameBackup(db, backupId, mMyRestoreContext.getString(R.string.word_schedule_backup));
            
            // Saves the schedule with today's weekday, day of month and the random hour and minute
            // chosen above.
            AutoBackupUtil2.save(mMyRestoreContext, db, null,
                    backupId, "", autoUploadConfig, 
                    5,
                    dweeks, day, hour, minute,
                    advancedSetting);
            
            db.setTransactionSuccessful();
        } finally {
            // Without setTransactionSuccessful, endTransaction rolls back everything above. The
            // in-memory media lists are disposed either way.
            db.endTransaction();
            OnMemoryLocalMedia.dispose();
        }
    }
}
