/*
 * Runs one backup job, end to end, for a backup definition stored in the internal database. The
 * constructor loads the definition and builds a MyBackupContext, which holds the two databases,
 * the zip destinations, the metadata uid and the cancel flag that every later step reads.
 * backupProcess is the entry point: it drives processBackup, then turns the outcome into
 * notifications, zip cleanup and retention pruning. processBackup writes a history row marked
 * failed and checks permissions, storage and, for storage type 14, the network and cloud accounts.
 * It then extracts the selected data into the temporary database, packs it into an app-data zip
 * and a media zip, and either uploads to the cloud or hashes and copies the local zips. Extractors
 * report through ProgressCallbackImpl into whichever BackupUnit is current, and
 * sendCurrentProgress forwards per-unit and overall progress to BackupService.
 */
package jp.co.milarix.backup.logic.backup;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Pair;

import com.google.api.client.http.HttpResponseException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupConstants;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.Constants;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.exception.NetworkIOException;
import jp.co.milarix.backup.api.exception.UnexpectedException;
import jp.co.milarix.backup.api.jscloud.CredentialInfo;
import jp.co.milarix.backup.api.jscloud.JsCloudClient;
import jp.co.milarix.backup.columns.BackupAudioColumns;
import jp.co.milarix.backup.columns.BackupDocumentColumns;
import jp.co.milarix.backup.columns.BackupGroupStateColumns;
import jp.co.milarix.backup.columns.BackupImageColumns;
import jp.co.milarix.backup.columns.BackupScheduleColumns;
import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;
import jp.co.milarix.backup.columns.BackupUserAppDataColumns;
import jp.co.milarix.backup.columns.BackupVideoColumns;
import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.columns.HistoryDetailColumns;
import jp.co.milarix.backup.columns.HistoryUserAppDataColumns;
import jp.co.milarix.backup.domain.entity.backup.BackedupFilePathAndSizeLists;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfo;
import jp.co.milarix.backup.domain.entity.backup.TargetMediaFileInfoLists;
import jp.co.milarix.backup.domain.usecase.backup.ExtractTargetMediaFileInfoUseCase;
import jp.co.milarix.backup.dto.BackupAudioDto;
import jp.co.milarix.backup.dto.BackupDocumentDto;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.BackupImageDto;
import jp.co.milarix.backup.dto.BackupVideoDto;
import jp.co.milarix.backup.dto.HistoryDetailDto;
import jp.co.milarix.backup.dto.UserAppDataHistoryDetailDto;
import jp.co.milarix.backup.log.LogException;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.log.Logger;
import jp.co.milarix.backup.logic.LocalIOException;
import jp.co.milarix.backup.model.BackupHistoryCacheModel;
import jp.co.milarix.backup.pc.provider.JsBackupPcProvider;
import jp.co.milarix.backup.plugin.PluginManager;
import jp.co.milarix.backup.process.dataaccess.def.quatefen.QuatefenSummaryCreator;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.AppDataSummaryPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDataPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.MediaDataSummaryPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataCursorPackager;
import jp.co.milarix.backup.process.dataaccess.def.local.UserAppDataFilePackager;
import jp.co.milarix.backup.process.extractor.AlarmsExtractor;
import jp.co.milarix.backup.process.extractor.ApkExtractor;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.extractor.HomeShortcutsExtractor;
import jp.co.milarix.backup.process.extractor.MediaAudiosExtractor;
import jp.co.milarix.backup.process.extractor.MediaDocumentsExtractor;
import jp.co.milarix.backup.process.extractor.MediaExtractor;
import jp.co.milarix.backup.process.extractor.MediaImagesExtractor;
import jp.co.milarix.backup.process.extractor.MediaVideosExtractor;
import jp.co.milarix.backup.process.extractor.MmsExtractor;
import jp.co.milarix.backup.process.extractor.MusicPlaylistsExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSecureExtractor;
import jp.co.milarix.backup.process.extractor.SettingsSystemExtractor;
import jp.co.milarix.backup.process.extractor.SmsExtractor;
import jp.co.milarix.backup.process.extractor.UserAppDataExtractor;
import jp.co.milarix.backup.process.extractor.UserDictionaryExtractor;
import jp.co.milarix.backup.process.extractor.impl.AbstractMediaExtractor;
import jp.co.milarix.backup.process.indexserver.IndexLogExtractor4;
import jp.co.milarix.backup.repository.BackupAudioRepository;
import jp.co.milarix.backup.repository.BackupDocumentRepository;
import jp.co.milarix.backup.repository.BackupImageRepository;
import jp.co.milarix.backup.repository.BackupRepository;
import jp.co.milarix.backup.repository.BackupVideoRepository;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.service.CloudUploader;
import jp.co.milarix.backup.service.ParcelableException;
import jp.co.milarix.backup.service.ThumbnailUploadService;
import jp.co.milarix.backup.ui.activities.BackupProgressActivity;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;
import jp.co.milarix.backup.ui.activities.CommonErrorDialogActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.AutoUploadUtil;
import jp.co.milarix.backup.util.AutoUploadUtil2;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.CloudBackupUtil;
import jp.co.milarix.backup.util.CountSizeHelper;
import jp.co.milarix.backup.util.ImageCompressUtil;
import jp.co.milarix.backup.util.DocumentEnumerator;
import jp.co.milarix.backup.util.ErrorCodeException;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FileHashUtil;
import jp.co.milarix.backup.util.FileTarget;
import jp.co.milarix.backup.util.FileUtil;
import jp.co.milarix.backup.util.GoogleAnalyticsHelper;
import jp.co.milarix.backup.util.LocalZipDestination;
import jp.co.milarix.backup.util.MultiCloudBackupUtil;
import jp.co.milarix.backup.util.MultiCloudUtil;
import jp.co.milarix.backup.util.MultiCloudUtil2;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.backup.util.StorageHelper;
import jp.co.milarix.backup.util.StorageUtil;
import jp.co.milarix.io.FileSizeTooLargeException;
import jp.co.milarix.util.IOUtil;
import jp.co.milarix.util.MediaUtil;
import jp.co.milarix.util.StringUtil;
import jp.co.milarix.util.Util;
import jp.co.milarix.common.ContextUtils;

import net.lingala.zip4j.exception.ZipException;

/**
 * バックアップ実行を担うクラス
 */
public class Backup {

	private static final String TAG = "Backup";

	/**
	 * Bridges extractor progress events to this Backup: each event updates the unit held in
	 * mCurrentProcessingBackupUnit, may append a CSV line to the backup log, and resends progress.
	 * Every handler apart from the empty ones and linkSpeed goes through
	 * mCurrentProcessingBackupUnit, directly or through sendCurrentProgress, so a unit has to be
	 * made current before an extractor starts reporting.
	 */
	private class ProgressCallbackImpl implements BackupContext.BackupProgressCallback {

		/** バックアップでは復元前の削除は起こらない。 */
		public void startedDeletionBeforeRestore() {
		}

		public void deletedBeforeRestore() {
		}

		/**
		 * Gives the current unit the number of items the extractor is about to handle, then pushes
		 * progress at once so the new total appears before the first item is done.
		 */
		public void started(int total) {
			mCurrentProcessingBackupUnit.started(total);
			sendCurrentProgress();
		}

		public void processed() {
			mCurrentProcessingBackupUnit.processed();
			sendCurrentProgress();
		}

		@Override
		public void skipped(String path) {
			// Counts the skip on the current unit before the log line is written, so the progress
			// sent right after already includes it.
			mCurrentProcessingBackupUnit.skipped();
			// The SKIP line names the current unit and the skipped path, using the skip format
			// string.
			putSkipLog(mCurrentProcessingBackupUnit.getDataName(), path);
			sendCurrentProgress();
		}

		public void errored(Exception e) {
			mCurrentProcessingBackupUnit.erred();
			// The FAILURE line carries the unit's total, not the number of items done before the
			// error, so a unit that failed after 3 of 10 items is logged with 10.
			putErrorLog(mCurrentProcessingBackupUnit.getTotal(), mCurrentProcessingBackupUnit.getDataName());
			sendCurrentProgress();
		}

		public void finished() {
			mCurrentProcessingBackupUnit.finished();
			// The SUCCESS line also uses getTotal, read after the unit has been told it finished.
			putSuccessLog(mCurrentProcessingBackupUnit.getTotal(), mCurrentProcessingBackupUnit.getDataName());
			sendCurrentProgress();
		}

		public void canceled() {
			// Cancellation changes no unit counters; it only logs CANCEL and resends the current
			// progress.
			putCancelLog();
			sendCurrentProgress();
		}

		@Override
		public void errored(String path, Exception e) {
			// TODO: 不正なファイルを一覧化する場合はここに実装
		}
		@Override
		public void addSize(long size){
			// Adds the bytes to the current unit without sending progress; the next event that
			// calls sendCurrentProgress shows the change.
			mCurrentProcessingBackupUnit.addSize(size);
		}
		@Override
		public void linkSpeed(long bytes, long msec) {
			// Sums bytes and milliseconds over the whole run, not per unit; sendCurrentProgress
			// divides them into an average rate, for example 6,000,000 bytes over 3,000 ms gives
			// 2,000,000 bytes per second.
			Backup.this.mUploadSize+=bytes;
			Backup.this.mUploadTimeInMillis+=msec;
		}
	}

	/**
	 * Per-run state shared by Backup and by every extractor and packager it calls: the databases,
	 * the loaded BackupDto, the password, the metadata, the two zip files, the flags from the
	 * start bundle and the start time. The two destinations stay null until processBackup creates
	 * them, which is why closeZip and the terminate steps test them for null. caught holds the
	 * exception that processBackup recorded, and backupProcess reads it after processBackup
	 * returns.
	 */
	public static class MyBackupContext extends BackupContext {

		/**
		 * Internal database: holds the backup definitions, schedules and selections, and the
		 * history tables this class writes.
		 */
		private final SQLiteDatabase mInternalDb;
		/**
		 * Temporary database: extractors write into it inside per-unit transactions, and the
		 * packagers read it back when they build the zips.
		 */
		private final SQLiteDatabase mTemporaryDb;
		private final BackupDto mBackupDto;
		/**
		 * An empty or null password makes processBackup create both zips without a password; any
		 * other value is passed to LocalZipDestination.create for both.
		 */
		private final String mPassword;

		private final BackupMetadata mMetadata;
		/**
		 * Both zip paths are fixed in the constructor. Failure, cancellation, auto upload, the
		 * empty-media rule and the temporary-delete preference can each delete them later.
		 */
		private final File mAppDataZipFile;
		private final File mMediaZipFile;
		/**
		 * Set by processBackup; before that, getAppDestination returns null to anything that asks.
		 */
		private BackupDestination mAppDataDestination;
		/**
		 * Always holds a MediaDestination wrapper, so stores into the media zip set
		 * anyMediaStored.
		 */
		private MediaDestination mMediaDataDestination;

		/**
		 * Derived once in the constructor: 2 for scheduled runs, 3 for auto upload, 1 otherwise. A
		 * scheduled run that is also an auto upload gets 2, because the schedule test comes first.
		 */
		private final int mOperationType;
		/**
		 * 2 when the storage type is 14, Integer.MIN_VALUE for every other storage type.
		 */
		private final int mDestination;
		private final boolean mAutoUpload;// Androidの一般的な自動バックアップではなく、クラウドへの自動アップロード
		private final boolean mIsPcConnection;
		private final boolean mCompressionConfirm;// 圧縮確認画面で表示されるか
		private final boolean mCompressIfNeed;// 圧縮するかしないか

		// バックアップ開始時間
		private final long mStartTime;

		/**
		 * Set only by setException from processBackup's outer catch; backupProcess turns it into
		 * the ParcelableException it reports.
		 */
		private Throwable caught;

		/**
		 * バックアップ対象のメディアファイルを格納したかどうかを示すフラグ
		 *
		 * 本フラグがfalseの場合、media用のzipファイルはバックアップ後に削除される。
		 */
		public boolean anyMediaStored;

		/**
		 * Builds the per-run context. The BackupDto passed in is changed here: a scheduled run
		 * appends a timestamp to its fileName before the zip paths are derived from it.
		 */
		public MyBackupContext(Context context, SQLiteDatabase internalDb,
				SQLiteDatabase temporaryDb, BackupProgressCallback progressCallback,
				BackupDto backupDto, String password,
				boolean autoUpload, boolean isPcConnection,
				boolean compressionConfirm, long startTime) {
			super(context, progressCallback);
			mInternalDb = internalDb;
			mTemporaryDb = temporaryDb;
			mBackupDto = backupDto;
			mPassword = password;
			mStartTime = startTime;
			// The start time is formatted as fourteen digits, year down to second, in the default
			// time zone. A scheduled definition named "backup" therefore gets zip paths and a
			// history file name of "backup" followed by those digits, so each scheduled run has
			// its own files.
			String dateString=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(mStartTime));
			if(mBackupDto.scheduleFlag==1) {
				mBackupDto.fileName = mBackupDto.fileName + dateString;
			}
			// A PC connection puts both zips in private app storage through JsBackupPcProvider;
			// otherwise their location depends on the definition's storage type.
			if (isPcConnection) {
				mAppDataZipFile = JsBackupPcProvider.getModePrivateAppFile(context, backupDto.fileName);
				mMediaZipFile = JsBackupPcProvider.getModePrivateMediaFile(context, backupDto.fileName);
			} else {
				mAppDataZipFile = AppUtil.getLocalAppFile(backupDto.storageType, backupDto.fileName);
				mMediaZipFile = AppUtil.getLocalMediaFile(backupDto.storageType, backupDto.fileName);
			}
			mAutoUpload = autoUpload;
			mIsPcConnection = isPcConnection;
			mCompressionConfirm = compressionConfirm;

			Long dtstart = null;
			String rrule = null;

			// Reads the schedule row for this backup id. Only the first matching row is used, a
			// NULL start value stays null, and with no row both values stay null when they are
			// handed to BackupMetadata.
			Cursor c = internalDb.query("t_backup_schedule", new String[] {
					BackupScheduleColumns.DTSTART.name,
					BackupScheduleColumns.RRULE.name }, BackupScheduleColumns.BACKUP_ID + " = ? ",
					new String[] { Long.toString(mBackupDto._id) }, null, null, null);
			try {
				if (c.moveToNext()) {
					if (!c.isNull(0)) {
						dtstart = c.getLong(0);
					}
					rrule = c.getString(1);
				}
			} finally {
				c.close();
			}
			// The metadata uid is the key of every history, history detail and user-app history
			// row written in this run, and of the notification extras.
			mMetadata = BackupMetadata.createFromDatabase(context, mInternalDb, dtstart, rrule);
			// The definition's backup type is copied into the metadata after it is built from the
			// database.
			mMetadata.setBackupType(mBackupDto.backupType);
			if (mBackupDto.scheduleFlag == 1) {
				mOperationType = 2;
			} else if (autoUpload) {
				mOperationType = 3;
			} else {
				mOperationType = 1;
			}
			if (mBackupDto.storageType == 14 ) {// クラウド
				mDestination = 2;
			} else {
				mDestination = Integer.MIN_VALUE;
			}
			// 画質設定を取得
			mCompressIfNeed = ImageCompressUtil.isCompressionEnabled(context);
		}

		public void setException(Exception e) {
			caught = e;
		}

		@Override
		public Long getBackupId() {
			return mBackupDto._id;
		}

		/**
		 * Returns the MediaDestination wrapper, not the raw zip destination, so every caller's
		 * stores are seen by anyMediaStored.
		 */
		@Override
		public BackupDestination getMediaDestination() {
			return mMediaDataDestination;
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

		@Override
		public int getDestination() {
			return mDestination;
		}

		/**
		 * 画質設定を取得
		 * @return 画像圧縮する場合はtrue
		 */
		public boolean isCompressIfNeed() {
			return mCompressIfNeed;
		}

		/**
		 * Decorator over the real media zip destination that records, through anyMediaStored,
		 * whether anything was stored into it. Only storeEntry sets the flag; openStreamFor and
		 * terminate pass straight through to the delegate.
		 */
		class MediaDestination implements BackupDestination {

			final BackupDestination mDelegate;

			MediaDestination(BackupDestination delegate) {
				this.mDelegate = delegate;
			}

			@Override
			public long storeEntry(String path, InputStream in) throws IOException {
				long result = mDelegate.storeEntry(path, in);
				// The flag is set after the delegate returns, so a store that throws leaves it
				// unchanged.
				anyMediaStored = true;
				return result;
			}

			@Override
			public DestinationStream openStreamFor(String entryName) throws IOException {
				return mDelegate.openStreamFor(entryName);
			}

			@Override
			public void terminate() throws IOException {
				mDelegate.terminate();
			}
		}
	}

	private final BackupService mBackupService;
	private final MyBackupContext mMyBackupContext;

	/**
	 * Becomes true only when backupProcess deleted the local zips under the temporary-delete
	 * preference; deleteSavedFile reads it.
	 */
	private boolean mTemporaryDelete = false;
	/**
	 * The unit that progress callbacks update and that sendCurrentProgress reports. It starts null
	 * and is replaced as each phase begins.
	 */
	private BackupUnit mCurrentProcessingBackupUnit = null;

	/**
	 * Assigned in backupProcess just before processBackup; until then putLog drops every line with
	 * a warning.
	 */
	private Logger mLogger;
	private final CountSizeHelper mCountSizeHelper;

	/**
	 * Filled by processBackup before extraction starts; sendCurrentProgress walks all four lists
	 * on every update to compute the overall percentage.
	 */
	private final List<SystemAppBackupUnit> mSystemAppBackupUnits = new ArrayList<SystemAppBackupUnit>();
	private final List<UserAppBackupUnit> mUserAppBackupUnits = new ArrayList<UserAppBackupUnit>();
	private final List<MediaBackupToCloudUnit> mMediaBackupToCloudUnits = new ArrayList<MediaBackupToCloudUnit>();
	private final List<MediaBackupToZipUnit> mMediaBackupToZipUnits = new ArrayList<MediaBackupToZipUnit>();
	/**
	 * Run-wide upload totals fed by linkSpeed; a time of zero means no rate has been measured yet.
	 */
	private Long mUploadTimeInMillis=0l;
	private Long mUploadSize=0l;

	/**
	 * The uploader in use. uploadZipToCloud and uploadMedia replace it with factory.nextUploader()
	 * after an ErrorCodeException, and a replacement chosen during the zip upload is still the one
	 * used for the media upload.
	 */
	private CloudUploader uploader;
	/**
	 * Starts true. backupToZip clears it once a standard-app unit reports records or any plugin
	 * unit was processed, and it is passed to uploadItems along with the zips.
	 */
	private boolean isDummy = true;


	/**
	 * Reads the start bundle, opens both databases and loads the definition. Bundle.getLong
	 * returns 0 when "backup_id" is absent, and loadBackup throws RuntimeException when no
	 * definition matches.
	 */
	public Backup(BackupService context, Bundle params, long startTime) {

		final long backupId = params.getLong("backup_id");

		final String password = params.getString("passwd");

		// Both flags default to false when the bundle lacks them; "pc_connection" below also reads
		// as false when missing.
		final boolean autoUpload = params.getBoolean("extraAutoUpload", false);
		final boolean compressionConfirm = params.getBoolean("EXTRA_COMPRESSION_CONFIRM", false);

		final boolean isPcConnection = params.getBoolean("pc_connection");

		final SQLiteDatabase internalDb = BackupDbOpenHelper.getDatabase(false)
				.getWritableDatabase();
		final SQLiteDatabase temporaryDb = BackupDbOpenHelper.getBackupDatabase()
				.getWritableDatabase();

		// Loaded before the context exists, so a missing definition fails the constructor before
		// any state is built.
		BackupDto backupDto = loadBackup(internalDb, backupId);

		mBackupService = context;
		mMyBackupContext = new MyBackupContext(mBackupService.getApplicationContext(), internalDb,
				temporaryDb, new ProgressCallbackImpl(), backupDto, password, autoUpload, isPcConnection, compressionConfirm, startTime);

		// Built on the finished context; checkLocalStorageState and getLocalMediaBackupUnitList
		// use it for size and count estimates.
		mCountSizeHelper = new CountSizeHelper(mMyBackupContext);
	}



	/**
	 * キャンセルログを出力する。
	 */
	private void putCancelLog() {
		// Logged with the localized cancel word as the reason.
		putLog("CANCEL", getString(R.string.word_cancel));
	}

	/**
	 * エラーログを出力する。
	 */
	private void putErrorLog(int total, String dataName) {
		// The reason is the backup log format filled with the unit name, the count given and the
		// localized failure word.
		putLog("FAILURE", getString(R.string.format_backup_log, dataName,
				total, getString(R.string.word_failure)));
	}

	/**
	 * 成功ログを出力する。
	 */
	private void putSuccessLog(int total, String dataName) {
		putLog("SUCCESS", getString(R.string.format_backup_log, dataName,
				total, getString(R.string.word_success)));
	}

	/**
	 * ファイルなしスキップログを出力する。
	 */
	private void putSkipLog(String dataName, String path) {
		// Uses the file-not-found skip format with the unit name and the path.
		putLog("SKIP", getString(R.string.format_backup_skip_filenotfound_log, dataName, path));
	}

	/**
	 * バックアップログを出力する。
	 */
	private void putLog(String status, String reason) {
		// Each line is a CSV record of the current time in milliseconds, the status word and the
		// reason. The log file itself is chosen and truncated by backupProcess.
		if (mMyBackupContext == null) {
			Log.w(TAG, "BackupContext is null. can't write backup log.");
			return;
		}
		Logger db = mLogger;
		if (db == null) {
			Log.w(TAG, "LogDatabase is null. can't write backup log.");
			return;
		}

		long millis = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer(10);
		String[] record = new String[] { String.valueOf(millis), String.valueOf(status), reason};
		try {
			// A failed append is recorded and logged but never stops the backup.
			db.append(Util.toCsv(record, sb));
		} catch (LogException e) {
			CrashReporter.recordException(e);
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Only sets the flag in the context. Code in this class notices it at its next
	 * isCancelRequested check, so a running stage carries on until it reaches such a check.
	 */
	public void requestCancel() {
		mMyBackupContext.requestCancel();
	}

	/**
	 * Entry point called by BackupService. When the agreement is not accepted it returns without
	 * reporting completion; otherwise it reports completion through sendCompleted. Failures from
	 * processBackup arrive either through the context's caught field or as a thrown exception, and
	 * both become the same ParcelableException. That exception decides the result notification,
	 * the error dialog, and whether the temporary-delete and retention pruning steps run.
	 */
	public void backupProcess() {
		if(!AgreementManager.JSBACKUP.isAgreed(mMyBackupContext)) {
			long lastReGrantNotifyTime = PreferenceHelper.getLong(mMyBackupContext, "pref_re_grant_notify_show_time", 0L);
			// The re-grant notification is shown at most once a week. If it was last shown at time
			// T, a run at T plus six days returns silently, and a run at T plus eight days shows
			// it again and stores the new time.
			if(lastReGrantNotifyTime + DateUtils.WEEK_IN_MILLIS < System.currentTimeMillis()) {
				BackupUtils.showReGrantNotification(mMyBackupContext);
				PreferenceHelper.putLong(mMyBackupContext, "pref_re_grant_notify_show_time", System.currentTimeMillis());
			}
			return;
		}

		// PC接続時は表示しない
		if(!mMyBackupContext.mIsPcConnection) {
			// Notifies that the backup has started; tapping it opens BackupProgressActivity.
			showNotification(getString(R.string.message_backup_started),
					getString(R.string.title_backingup),
					BackupProgressActivity.class);
		}
		Log.d(TAG, "バックアップを開始しました。");

		ParcelableException ex = null;
		try {
			Logger logger = LogManager.getLogger(AppUtil.getProgressLogFile(
					mMyBackupContext, "backup.log"));
			// The progress log is cleared at the start of each run, so it only ever holds this
			// run's lines.
			logger.truncate();
			mLogger = logger;
			processBackup(mMyBackupContext.mStartTime);
			// processBackup catches its own failures and stores them in caught, so this check, not
			// the catch below, is the usual way errors reach backupProcess.
			if (mMyBackupContext.caught != null) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					// do nothing.
				}
				ex = new ParcelableException(mMyBackupContext.caught);
			}
		} catch (Exception e) {
			Log.e(TAG, "error occurred...", e);
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e1) {
				// do nothing.
			}
			ex = new ParcelableException(e);
		}

		// Completion is reported before the notifications and cleanup. A cancelled run is reported
		// a second time from the finally block, after its zips are removed.
		sendCompleted(mMyBackupContext.getMetadata().getUid(),
				mMyBackupContext.isCancelRequested(), ex);
		try {
			// Success and cancellation both take this branch; only a recorded or thrown failure
			// goes to the error branch.
			if (ex == null) {
				String title = null;
				String message = null;
				if (mMyBackupContext.isCancelRequested()) {
					title = getString(R.string.message_backup_canceled);
					message = getString(R.string.message_backup_canceled_desc);
				} else {
					title = getString(R.string.message_backup_completed);
					message = getString(R.string.message_backup_completed_desc);
				}
				// PC接続時は表示しない
				if(!mMyBackupContext.mIsPcConnection) {
					showNotification(title, message, BackupResultActivity.class);
				}
				// Both zip paths are handed to MediaUtil.scanMedia, including a media zip that was
				// deleted because nothing was stored in it.
				File appDataZipFile = mMyBackupContext.mAppDataZipFile;
				File mediaDataZipFile = mMyBackupContext.mMediaZipFile;
				MediaUtil.scanMedia(mMyBackupContext, appDataZipFile, true);
				MediaUtil.scanMedia(mMyBackupContext, mediaDataZipFile, true);

				// 保存後のバックアップファイル自動削除を行う
				SharedPreferences pref = Util.getPref(mMyBackupContext);
				// With the temporary-delete preference on, a finished cloud run (storage type 14)
				// deletes both local zips after the upload and records that in mTemporaryDelete.
				boolean isTemporaryDelete = pref.getBoolean("not_leave_temporary", false);
				if(!mMyBackupContext.isCancelRequested() && isTemporaryDelete && mMyBackupContext.mBackupDto.storageType == 14) {
					Log.d("BackupService", "Temporary Delete");
					if(appDataZipFile != null && appDataZipFile.exists()) {
						appDataZipFile.delete();
					}
					if(mediaDataZipFile != null && mediaDataZipFile.exists()) {
						mediaDataZipFile.delete();
					}
					mTemporaryDelete = true;
				}

				// 上書き前のバックアップファイル自動削除を行う
				// PC接続時は参照しない
				if(!mMyBackupContext.mIsPcConnection) {
					// "0", which is also the default, turns pruning off; any other value is passed
					// on as the number of backups deleteSavedFile keeps. Cancelled runs and PC
					// runs never prune.
					String save_limit = pref.getString("save_limit", "0");
					if(!mMyBackupContext.isCancelRequested() && !"0".equals(save_limit)) {
						Log.d("BackupService", "Overwrite Deleted");
						deleteSavedFile(save_limit);
					}
				}

				Log.d(TAG, "バックアップが完了しました。");

			} else {
				if(!mMyBackupContext.mIsPcConnection) {
					// エラーコード付きの例外の場合はそのメッセージを通知する
					if ( ex.getCause() instanceof ErrorCodeException) {
						// The message of an ErrorCodeException is shown as it is; every other
						// failure shows the generic backup error text.
						showNotification(getString(R.string.title_error),
								ex.getCause().getMessage(), BackupResultActivity.class);
					}else {
						showNotification(getString(R.string.title_error),
								getString(R.string.message_error_occured_during_backup), BackupResultActivity.class);
					}

					// A modal error dialog is raised only for scheduled and auto-upload runs;
					// manual runs get the notification alone.
					if (mMyBackupContext.mBackupDto.scheduleFlag == 1 || mMyBackupContext.mAutoUpload) { // スケジュール・自動アップロードの場合もエラーが発生時ダイアログ表示
						// エラーコード006001、004001の場合はダイアログの表示をやめる
						if (ex.getCause() instanceof ErrorCodeException) {
							ErrorCodeException errorCodeEx = (ErrorCodeException) ex.getCause() ;
							// The code is the feature detail followed by the sequence number; for
							// 006001 and 004001 no dialog is shown.
							String errorCode = errorCodeEx.getFeatureDetail() + errorCodeEx.getSequenceNum();

							if (!"006001".equals(errorCode)
									&& !"004001".equals(errorCode) ) {
								showErrorDialog();
							}

						}else {
							showErrorDialog();
						}
					}
				}
				Log.d(TAG, "バックアップにエラーが発生しました。");
			}

		} catch (Exception e) {
			// A failure while notifying or cleaning up is recorded but does not skip the finally
			// block or the steps after it.
			CrashReporter.recordException(e);
			Log.d(TAG, "error", e);
		} finally {
			// Cancellation removes the zips and their hash files whatever happened above, then
			// reports completion again.
			if(mMyBackupContext.isCancelRequested()) {
				cleanupBackupedFiles(mMyBackupContext.mAppDataZipFile, mMyBackupContext.mMediaZipFile);
				sendCompleted(mMyBackupContext.getMetadata().getUid(),
						mMyBackupContext.isCancelRequested(), ex);
			}
		}
		// Only a manual, non-PC run that is not an auto upload is stored as the default settings.
		if(!mMyBackupContext.mIsPcConnection && !mMyBackupContext.mAutoUpload && mMyBackupContext.mBackupDto.scheduleFlag == 0) {
			BackupUtils.setDefaultSettingsId(mMyBackupContext, mMyBackupContext.getBackupId());
		}

		// The event is tracked only for runs that are neither auto uploads nor PC runs. Scheduled
		// runs use a different screen and category, and the value tells storage type 14 apart from
		// all other storage types.
		if (!mMyBackupContext.mAutoUpload && !mMyBackupContext.mIsPcConnection) { // バックアップがオートアップロードしたものではない場合＆PC接続ではない場合
			int category_id;
			int subcategory_id;
			// Google Analytics トラッキング通信
			if(mMyBackupContext.mBackupDto.scheduleFlag == 1) { // 自動スケジュール
				category_id = R.string.screen_name_none;
				subcategory_id = R.string.event_category_auto_backup;
			} else {
				// スケジュールなし
				category_id = R.string.screen_name_backup_result;
				subcategory_id = R.string.event_category_backup;
			}
			GoogleAnalyticsHelper.trackEventWithValue(category_id, subcategory_id, R.string.event_action_backup, R.string.event_label_backup_destination, mMyBackupContext.mBackupDto.storageType == 14 ?
					R.string.event_value_cloud: R.string.event_value_sdcard
					);
		}
	}

	/**
	 * Deletes each non-null zip together with its hash file; File.delete simply returns false for
	 * a file that is already gone.
	 */
	private void cleanupBackupedFiles(File appDataZipFile,
			File mediaDataZipFile) {
		if (appDataZipFile != null) {
			appDataZipFile.delete();
			FileHashUtil.deleteHashFile(appDataZipFile);
		}

		if (mediaDataZipFile != null) {
			mediaDataZipFile.delete();
			FileHashUtil.deleteHashFile(mediaDataZipFile);
		}
	}

	/**
	 * Throws RuntimeException naming the id when BackupRepository finds no definition, which stops
	 * the constructor.
	 */
	private BackupDto loadBackup(SQLiteDatabase db, long backupId) throws RuntimeException {
		BackupDto backup = BackupRepository.findById(db, backupId);
		if (backup == null) {
			throw new RuntimeException("backup info not found. [" + backupId + "]");
		}

		return backup;
	}

	/**
	 * Runs every stage of one backup and catches every Exception in its outer catch. There a
	 * failure becomes a failed history row, both zips are deleted, cloud usage statistics are
	 * written where relevant, and setException stores it. The inner try builds and closes the
	 * zips; its finally deletes the media zip if nothing was stored in it. After that come the 4
	 * GiB size check and the hash files, then either the cloud upload or, for local storage,
	 * caching the last backup and copying to secondary storage. The outer finally deletes both
	 * zips for cancelled runs and for every auto-upload run.
	 */
	private void processBackup(long startTime) {
		final AppDataPackager appDataPackager = new AppDataPackager();
		final AppDataSummaryPackager appDataSummaryPackager = new AppDataSummaryPackager();
		final MediaDataPackager mediaDataPackager = new MediaDataPackager();
		final MediaDataSummaryPackager mediaDataSummaryPackager = new MediaDataSummaryPackager();
		final UserAppDataCursorPackager cursorPackager = new UserAppDataCursorPackager();
		final UserAppDataFilePackager filePackager = new UserAppDataFilePackager();

		try {
			// The default passed to the uploads; only cloud runs replace it with the value from
			// getViewExeFlag.
			int exeFlag = 1;
			try {
				try {
					// The history row is written first, marked as failed with the generic error
					// message, so any abort after this point leaves a failed entry. Only the
					// success path near the end overwrites it.
					insertHistory(startTime);

					// Without every backup and restore permission the run stops with an
					// OnlineStorageException, whose message the failure history then shows.
					if(!RuntimePermissionUtil.checkBackupAndRestorePermissions(mMyBackupContext).isAllGranted()) {
						throw new BackupService.OnlineStorageException(getString(R.string.message_request_permission_android));
					}

					// A manual run (schedule flag 0) refreshes nothing here unless it is an auto
					// upload. An auto upload first fails when hasDBoxAccount finds an account,
					// then drops rows for files that no longer exist.
					if(mMyBackupContext.mBackupDto.scheduleFlag == 0) {
						if(mMyBackupContext.mAutoUpload) {
							if (MultiCloudUtil2.hasDBoxAccount(mMyBackupContext.getInternalDatabase())) {
								throw new ErrorCodeException(mMyBackupContext, "023002", getString(R.string.error_code_message_023002));
							}
							deleteNotExistsData(mMyBackupContext, mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId());
						}
					} else {
						// A scheduled run checks for that account only for storage type 14, with a
						// different error code, and then calls updateBackupInfo, which also adds
						// newly found media to the selection.
						if(mMyBackupContext.mBackupDto.storageType == 14) {// クラウドの場合
							if (MultiCloudUtil2.hasDBoxAccount(mMyBackupContext.getInternalDatabase())) {
								throw new ErrorCodeException(mMyBackupContext, "023001", getString(R.string.error_code_message_023001));
							}
						}
						updateBackupInfo(mMyBackupContext, mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId());
					}

					// A cloud run needs the network, the view flag and a metadata upload before
					// any data is extracted; a failed credential fetch or metadata upload becomes
					// error 007004.
					if(mMyBackupContext.mBackupDto.storageType == 14) {// クラウドの場合のみ
						if (!Util.isNetworkConnected(mMyBackupContext)) {
							throw new ErrorCodeException(mMyBackupContext,"007003", getString(R.string.message_network_not_connected));
						}
						exeFlag = getViewExeFlag();

						try {
							MultiCloudUtil2.fetchAuthPreferences(mMyBackupContext, false);
							Map<String, CredentialInfo> map = JsCloudClient.getExtCredentials();
							MultiCloudBackupUtil.metaUpload(mMyBackupContext, mMyBackupContext.getInternalDatabase(), map.keySet(), exeFlag);
						} catch (MultiCloudUtil2.FailedToGetAuthPrefsException | IOException e) {
							throw new ErrorCodeException(mMyBackupContext,"007004", getString(R.string.message_meta_upload_failed), e);
						}
					}

					// Also runs for cloud runs, because the zips are always written locally before
					// any upload.
					checkLocalStorageState();

					// Creates missing parent folders for both zip paths before the destinations
					// open them.
					FileUtil.makeParentDirs(mMyBackupContext.mAppDataZipFile);
					FileUtil.makeParentDirs(mMyBackupContext.mMediaZipFile);

					// バックアップ先の生成
					if(TextUtils.isEmpty(mMyBackupContext.mPassword)) {
						// The media destination is wrapped in MediaDestination on both branches,
						// so stores into it set anyMediaStored.
						mMyBackupContext.mAppDataDestination = LocalZipDestination.create(mMyBackupContext, mMyBackupContext.mAppDataZipFile);
						mMyBackupContext.mMediaDataDestination = mMyBackupContext.new MediaDestination(LocalZipDestination.create(mMyBackupContext, mMyBackupContext.mMediaZipFile));
					} else {
						mMyBackupContext.mAppDataDestination = LocalZipDestination.create(mMyBackupContext, mMyBackupContext.mAppDataZipFile, mMyBackupContext.mPassword);
						mMyBackupContext.mMediaDataDestination = mMyBackupContext.new MediaDestination(LocalZipDestination.create(mMyBackupContext, mMyBackupContext.mMediaZipFile, mMyBackupContext.mPassword));
					}
					// MMSのpart分の加算バックアップサイズを初期化
					mMyBackupContext.setBackupMmsPartSize(null);
					// IndexLogを起動して、インデックスログを出力する。
					if (!mMyBackupContext.mIsPcConnection) {
						// The index log is written for every run that is not a PC connection,
						// before the temporary tables are cleared.
						new IndexLogExtractor4().extract(mMyBackupContext);
					}

					// バックアップ状態に関するデータを削除
					appDataPackager.deleteTemporary(mMyBackupContext.getTemporaryDatabase());
					mediaDataPackager.deleteTemporary(mMyBackupContext.getTemporaryDatabase());
					cursorPackager.deleteTemporary(mMyBackupContext.getTemporaryDatabase());
					filePackager.deleteTemporary(mMyBackupContext.getTemporaryDatabase());

					// Auto uploads build no app-data units at all, so such a run handles media
					// only.
					if (!mMyBackupContext.mAutoUpload) {
						// 標準アプリのバックアップユニットを生成
						mSystemAppBackupUnits.addAll(getSystemAppBackupUnits());

						// ユーザアプリのバックアップユニットを生成
						mUserAppBackupUnits.addAll(getUserAppBackupUnit());
					}

					// Returning here still runs both finally blocks. The media zip, which holds
					// nothing yet, is deleted, and because the run was cancelled the app-data zip
					// is deleted too.
					if (mMyBackupContext.isCancelRequested()) {
						return;
					}

					// PC connections build no media units; storage type 14 builds cloud units, and
					// every other storage type builds zip units.
					if (!mMyBackupContext.mIsPcConnection) {
						// クラウドの場合
						if (mMyBackupContext.mBackupDto.storageType == 14) {
							// メディアデータのバックアップユニットを生成
							mMediaBackupToCloudUnits.addAll(getCloudMediaBackupUnitList());

						} else {
							// メディアデータのバックアップユニットを生成
							mMediaBackupToZipUnits.addAll(getLocalMediaBackupUnitList());
						}
					}
					// backupToZip returns true only when it noticed a cancellation; the finally
					// blocks then clean up as described above.
					if (backupToZip(startTime, cursorPackager, filePackager)) return;

					// A placeholder unit with entry type -1 makes progress show the compressing
					// message while the packagers run.
					mCurrentProcessingBackupUnit = new BackupUnit.EmptyBackupUnit(-1, getString(R.string.message_compressing_backup_file));
					sendCurrentProgress();
					// Packing order: standard-app records, plugin cursor data and the app summary
					// go into the app-data zip; plugin file data, media records and the media
					// summary go through the media destination. The returned map gives a byte size
					// for each standard-app data type, which is used below for the detail rows.
					Map<Integer, Long> sizeMap = appDataPackager.pack(mMyBackupContext
							.getTemporaryDatabase(), mMyBackupContext.getBackupId(),
							mMyBackupContext.getAppDestination(), mMyBackupContext.getMetadata());
					cursorPackager.pack(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext
							.getBackupId(), mMyBackupContext.getAppDestination(), mMyBackupContext.getMetadata());
					// Plugin file data is written through the media destination, not the app-data
					// one.
					filePackager.pack(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext
							.getBackupId(), mMyBackupContext.getMediaDestination(), mMyBackupContext.getMetadata());
					appDataSummaryPackager.pack(mMyBackupContext, mMyBackupContext.getTemporaryDatabase(), mMyBackupContext
							.getBackupId(), mMyBackupContext.getAppDestination());
					// Cancellation is checked again between the app-data and the media packing.
					if (mMyBackupContext.isCancelRequested()) {
						return;
					}
					mediaDataPackager.pack(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext
							.getBackupId(), mMyBackupContext.getMediaDestination(), mMyBackupContext.getMetadata());
					mediaDataSummaryPackager.pack(mMyBackupContext, mMyBackupContext
							.getTemporaryDatabase(), mMyBackupContext.getBackupId(),
							mMyBackupContext.getMediaDestination());

					// Summary entries are written into both zips by the creator obtained for this
					// context.
					QuatefenSummaryCreator quatefenSummarycreator = QuatefenSummaryCreator.getInstanceForCreateSummary(mMyBackupContext);
					quatefenSummarycreator.storeAppEntries(mMyBackupContext
							.getTemporaryDatabase(), mMyBackupContext.getBackupId(),
							mMyBackupContext.getAppDestination());
					quatefenSummarycreator.storeMediaEntries(mMyBackupContext
							.getTemporaryDatabase(), mMyBackupContext.getBackupId(),
							mMyBackupContext.getMediaDestination());

					if (mMyBackupContext.isCancelRequested()) {
						return;
					}

					String uid = mMyBackupContext.getMetadata().getUid();
					ContentValues cv = new ContentValues();
					// Each size is written to the detail row of data group 2 for that data type. A
					// type whose detail row was never inserted, because it had no records, matches
					// no row, and the update changes nothing.
					for(Map.Entry<Integer, Long> e : sizeMap.entrySet()) {
						int dataType = e.getKey();
						cv.clear();

						// MMSのときのみ、pack時に算出したMMSの先頭ファイル以外のサイズを直前の値と足しこんだ値を設定
						if(dataType == 11) {
							// For MMS (data type 11) the extra part size collected during
							// extraction is added. A packed size of 3,000 bytes with a part size
							// of 12,000 is stored as 15,000, and a null part size leaves 3,000.
							long messageSize = e.getValue();
							if (mMyBackupContext.getBackupMmsPartSize() != null) {
								// 先頭添付ファイルが存在する場合のみ増加したバイト数を足しこみ
								messageSize += mMyBackupContext.getBackupMmsPartSize();
							}
							cv.put(HistoryDetailColumns.DATA_SIZE.name, messageSize); // メッセージ本体+添付ファイル
						} else {
							cv.put(HistoryDetailColumns.DATA_SIZE.name, e.getValue());
						}

						updateHistoryDetail(uid, 2, dataType, cv);
					}
					cv.clear();
					// The media zip counts only when something was stored in it: a 10 MB app zip
					// with an empty media zip records a file size of 10 MB.
					long totalFileSize = (mMyBackupContext.mAppDataZipFile == null ? 0
							: mMyBackupContext.mAppDataZipFile.length())
							+ (mMyBackupContext.anyMediaStored && mMyBackupContext.mMediaZipFile != null ? mMyBackupContext.mMediaZipFile.length()
									: 0);
					cv.put(HistoryColumns.FILE_SIZE.name, totalFileSize);
					cv.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis()-startTime);
					// Overwrites the failure defaults from insertHistory with flag 0 and no
					// message.
					cv.put(HistoryColumns.RESULT_FLAG.name, 0);
					cv.put(HistoryColumns.RESULT_MESSAGE.name, (String)null);
					cv.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
					updateHistory(mMyBackupContext.getMetadata().getUid(), cv);
					// The history rows are copied into the zips after the success update, so the
					// zips carry the final result rather than the failure default.
					addHistoryToZip(uid, mMyBackupContext.getAppDestination(), mMyBackupContext.getMediaDestination());
					addHistoryDetailToZip(uid, mMyBackupContext.getAppDestination(), mMyBackupContext.getMediaDestination());
					addHistoryUserAppDataToZip(uid, mMyBackupContext.getAppDestination(), mMyBackupContext.getMediaDestination());

					// terminate finishes each zip file; any failure here is rethrown as
					// LocalIOException.
					if (mMyBackupContext.getAppDestination() != null) {
						try {
							mMyBackupContext.getAppDestination().terminate();
						} catch(Exception e) {
							throw new LocalIOException(e);
						}
					}
					if (mMyBackupContext.getMediaDestination() != null) {
						try {
							mMyBackupContext.getMediaDestination().terminate();
						} catch(Exception e) {
							throw new LocalIOException(e);
						}
					}
					// Drops the temporary table the cursor packager reports, on success here and
					// in each catch below.
					if (cursorPackager.isExistTempTable()) {
						Log.d(TAG, "生成したテンプテーブルを破棄します。");
						cursorPackager.dropTempTable(mMyBackupContext.getTemporaryDatabase());
					}
				} catch (IOException | ZipException e) {
					// Each catch closes both destinations through closeZip, which never throws, so
					// the original exception is the one that propagates.
					closeZip();
					if (cursorPackager.isExistTempTable()) {
						Log.d(TAG, "生成したテンプテーブルを破棄します。");
						cursorPackager.dropTempTable(mMyBackupContext.getTemporaryDatabase());
					}
					// IO and zip errors are wrapped in LocalIOException, which the outer catch
					// recognises in order to add the storage size to the failure message.
					throw new LocalIOException(e);
				} catch (ErrorCodeException e) {
					closeZip();
					if (cursorPackager.isExistTempTable()) {
						Log.d(TAG, "生成したテンプテーブルを破棄します。");
						cursorPackager.dropTempTable(mMyBackupContext.getTemporaryDatabase());
					}
					throw e;
				} catch(Exception e) {
					closeZip();
					if (cursorPackager.isExistTempTable()) {
						Log.d(TAG, "生成したテンプテーブルを破棄します。");
						cursorPackager.dropTempTable(mMyBackupContext.getTemporaryDatabase());
					}
					throw e;
				}
			} finally {
				// Runs on success and on failure: a media zip that received no stored entry is
				// deleted.
				if (!mMyBackupContext.anyMediaStored && mMyBackupContext.mMediaZipFile != null) {
					mMyBackupContext.mMediaZipFile.delete();
				}
			}

			// && binds tighter than ||, so either zip alone above 4294967296 bytes (4 GiB) fails
			// the run. For example, a 5 GB app zip fails it even when the media zip is small; the
			// outer catch then deletes both zips.
			if (mMyBackupContext.mAppDataZipFile != null
					&& mMyBackupContext.mAppDataZipFile.exists()
					&& mMyBackupContext.mAppDataZipFile.length() > 4294967296L
					|| mMyBackupContext.mMediaZipFile != null
					&& mMyBackupContext.mMediaZipFile.exists()
					&& mMyBackupContext.mMediaZipFile.length() > 4294967296L) {
				throw new FileSizeTooLargeException(Math.max(
						mMyBackupContext.mAppDataZipFile.length(),
						mMyBackupContext.mMediaZipFile.length()));
			}
			// Hash files are written only for local, non-PC backups; cloud and PC zips get none.
			if (mMyBackupContext.mBackupDto.storageType != 14 &&
					!mMyBackupContext.mIsPcConnection) {
				if (mMyBackupContext.mAppDataZipFile != null
						&& mMyBackupContext.mAppDataZipFile.exists()) {
					FileHashUtil.createHashFile(mMyBackupContext.mAppDataZipFile);
				}

				if (mMyBackupContext.mMediaZipFile != null
						&& mMyBackupContext.mMediaZipFile.exists()) {
					FileHashUtil.createHashFile(mMyBackupContext.mMediaZipFile);
				}
			}

			if (mMyBackupContext.isCancelRequested()) {
				return;
			} else {
				// クラウドの場合のみアップロード処理をする
				if (mMyBackupContext.mBackupDto.storageType == 14) {
					// uploadToCloud returns true only after a cancel during the media upload;
					// otherwise this method simply ends after it.
					if(uploadToCloud(exeFlag, startTime)) return;
				} else {
					// a backup to the phone's storage is the last backup as well
					cacheLastBackup(startTime);
					// API19以降、プライマリ外部ストレージへのバックアップの場合は
					// セカンダリストレージにもバックアップファイルをコピーする
					if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
						// External ストレージへのバックアップの場合のみ
						if (isPrimaryExternalStorageBackup(mMyBackupContext.mBackupDto)) {
							// セカンダリストレージ/jsbackup/data/以下にバックアップファイルを保存するパス（＝コピー先）を取得
							File secondaryStorage = getSecondaryExternalStorage();
							// A copy is made only when a writable secondary volume exists. The
							// files go into a data folder below it, and a failed copy deletes the
							// partial file and is recorded without failing the backup.
							if (secondaryStorage != null) {
								File root = new File(secondaryStorage, "jsbackup/data");
								root.mkdirs();

								// App data zip をコピー
								if (mMyBackupContext.mAppDataZipFile != null &&
										mMyBackupContext.mAppDataZipFile.isFile()) {
									File appDataDestFile = new File(root, mMyBackupContext.mAppDataZipFile.getName());
									try {
										IOUtil.copyFile(mMyBackupContext.mAppDataZipFile, appDataDestFile, 1048576);
									} catch (IOException ex) {
										appDataDestFile.delete();
										CrashReporter.recordException(ex);
									}
								}
								// Media data zip をコピー
								if (mMyBackupContext.mMediaZipFile != null
										&& mMyBackupContext.mMediaZipFile.isFile()) {
									File mediaDataDestFile = new File(root, mMyBackupContext.mMediaZipFile.getName());
									try {
										IOUtil.copyFile(mMyBackupContext.mMediaZipFile, mediaDataDestFile, 1048576);
									} catch (IOException ex) {
										mediaDataDestFile.delete();
										CrashReporter.recordException(ex);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Every failure from the stages above lands here. The zips and hash files are deleted
			// first, then the failure is written to history unless the run is a PC connection.
			CrashReporter.recordException(e);
			// Auto uploads store the time of their last failure.
			if (mMyBackupContext.mAutoUpload) {
				AutoUploadUtil.setAutoUploadLastErrorDateTime(mMyBackupContext, System.currentTimeMillis());
			}
			if (mMyBackupContext.mAppDataZipFile != null) {
				mMyBackupContext.mAppDataZipFile.delete();
				FileHashUtil.deleteHashFile(mMyBackupContext.mAppDataZipFile);
			}
			if (mMyBackupContext.mMediaZipFile != null) {
				mMyBackupContext.mMediaZipFile.delete();
				FileHashUtil.deleteHashFile(mMyBackupContext.mMediaZipFile);
			}
			if (!mMyBackupContext.mIsPcConnection) {
				boolean dataSaverFailure = false;
				// 自動処理でデータセーバーが有効な従量制ネットワークの場合は専用のメッセージを記録する
				if ((mMyBackupContext.mAutoUpload || mMyBackupContext.mBackupDto.scheduleFlag == 1)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
						&& ContextUtils.isMetered(mMyBackupContext)
						&& ContextUtils.isBackgroundRestricted(mMyBackupContext)) {
					// This row gets result flag 2 and zero size, and dataSaverFailure keeps the
					// generic failure update below from overwriting it.
					ContentValues cv = new ContentValues();
					cv.clear();
					cv.put(HistoryColumns.FILE_SIZE.name, 0);
					cv.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis()-startTime);
					cv.put(HistoryColumns.RESULT_FLAG.name, 2);
					cv.put(HistoryColumns.RESULT_MESSAGE.name, getString(R.string.message_backup_failure_because_data_saver));
					cv.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
					updateHistory(mMyBackupContext.getMetadata().getUid(), cv);
					dataSaverFailure = true;
				}
				if (!dataSaverFailure) {
					StringBuilder sb = new StringBuilder();
					sb.append(getString(R.string.message_error));
					// The size appended is the second value of StorageUtil.getStorageSizes for the
					// storage root, the same value checkLocalStorageState compares against.
					if (e instanceof LocalIOException) {
						sb.append(String.format("(%s)", getString(R.string.message_io_error_on_backup,
								AppUtil.formatFileSize(StorageUtil.getStorageSizes(
										AppUtil.getRootDirectoryOf(mMyBackupContext.mBackupDto.storageType)).second.longValue()))));
					}
					// The messages of these two exception types are appended after a colon, so the
					// history shows their text.
					if (e instanceof BackupService.OnlineStorageException || e instanceof ErrorCodeException) {
						sb.append(":" + e.getMessage());
					}
					if (e instanceof FileSizeTooLargeException) {
						sb.append(getString(R.string.message_error_file_size_over));
					}
					ContentValues cv = new ContentValues();
					cv.clear();
					cv.put(HistoryColumns.FILE_SIZE.name, 0);
					cv.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis()-startTime);
					// Only an ErrorCodeException sets the result flag here: 3 for 006001 and
					// 004001, 1 for every other code. Other failures keep the flag 1 written by
					// insertHistory. showErrorDialog looks for flag 1, so a run stored with flag 3
					// never shows the dialog.
					if (e instanceof ErrorCodeException) {
						ErrorCodeException errorCodeEx = (ErrorCodeException) e;
						String errorCode = errorCodeEx.getFeatureDetail() + errorCodeEx.getSequenceNum();
						if (!"006001".equals(errorCode) && !"004001".equals(errorCode)) {
							cv.put(HistoryColumns.RESULT_FLAG.name, 1);
						} else {
							cv.put(HistoryColumns.RESULT_FLAG.name, 3);
						}
					}
					cv.put(HistoryColumns.RESULT_MESSAGE.name, sb.toString());
					cv.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
					updateHistory(mMyBackupContext.getMetadata().getUid(), cv);
				}
			}
			Log.e(TAG, e.getMessage(), e);
			// Lets backupProcess report this failure after processBackup returns normally.
			mMyBackupContext.setException(e);
			// Cloud runs record usage statistics even on failure; an error while recording them is
			// itself recorded and ignored.
			if (mMyBackupContext.mBackupDto.storageType == 14) {
				try {
					// The operation type here is only 3 or 1; a scheduled run is passed separately
					// as a boolean.
					final int operationType = (mMyBackupContext.mAutoUpload ? 3 : 1);
					MultiCloudBackupUtil.insertUseStats(mMyBackupContext.getInternalDatabase(), mMyBackupContext.mMetadata.getUid(), operationType,
							mMyBackupContext.mBackupDto.scheduleFlag == 1, mMyBackupContext, mMyBackupContext.mMetadata.getUid(), mMyBackupContext.isCompressIfNeed());
					MultiCloudBackupUtil.insertUseStatsDetail(mMyBackupContext.getInternalDatabase(), mMyBackupContext.mMetadata.getUid());
					MultiCloudBackupUtil.insertUseStatsApp(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId(), mMyBackupContext.mMetadata.getUid());
					MultiCloudBackupUtil.logUpload(mMyBackupContext, mMyBackupContext.getInternalDatabase());
				} catch (Exception e1) {
					CrashReporter.recordException(e1);
				}
			}
		} finally {
			// Cancelled runs and all auto-upload runs end without local zips, whether the upload
			// succeeded or not.
			if (mMyBackupContext.isCancelRequested() || mMyBackupContext.mAutoUpload) {
				if (mMyBackupContext.mAppDataZipFile != null) {
					mMyBackupContext.mAppDataZipFile.delete();
					FileHashUtil.deleteHashFile(mMyBackupContext.mAppDataZipFile);
				}
				if (mMyBackupContext.mMediaZipFile != null) {
					mMyBackupContext.mMediaZipFile.delete();
					FileHashUtil.deleteHashFile(mMyBackupContext.mMediaZipFile);
				}
			}
		}
	}

    /**
     * Puts the counts and the time of this backup into the caches of the last backup (the backup
     * history screen and the backup &amp; restore menu show them).
     */
    private void cacheLastBackup(long startTime) {
        // Both caches are replaced inside one transaction, so the old rows are never left deleted
        // without the new ones inserted.
        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
        db.beginTransaction();
        try {
            BackupHistoryCacheModel.deleteStandardAppData(db);
            BackupHistoryCacheModel.deleteUserAppData(db);
            BackupHistoryCacheModel.cacheStandardAppData(db, mMyBackupContext.getMetadata().getUid());
            BackupHistoryCacheModel.cacheUserAppData(db, mMyBackupContext.getMetadata().getUid());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // The last backup time is stored only when the refreshed standard-app cache has rows;
        // otherwise any stored time is removed.
        if (BackupHistoryCacheModel.getStandardAppData(db).size() != 0) {
            BackupHistoryCacheModel.cacheLastBackupTime(mMyBackupContext, startTime);
        } else {
            BackupHistoryCacheModel.deleteLastBackupTime(mMyBackupContext);
        }
    }

    /**
     * Uploads after the zips are closed. It picks the first uploader, uploads the zips for
     * non-auto runs, then the media, then the metadata, and refreshes the caches and usage
     * statistics. It returns true only when a cancellation is seen after the media upload; errors
     * surface as ErrorCodeException.
     */
    private boolean uploadToCloud(int exeFlag, long startTime) throws ErrorCodeException {
		// Stays true unless availableDBox returns otherwise; a failure to read the service list
		// becomes error 007001.
		boolean isDropboxPlus = true;
		try {
			isDropboxPlus = MultiCloudUtil.availableDBox(mMyBackupContext, mMyBackupContext.getInternalDatabase());
		} catch (MultiCloudUtil2.FailedToGetAuthPrefsException e) {
			throw new ErrorCodeException(mMyBackupContext, "007001", getString(R.string.message_service_list_failed), e);
		}
		CloudUploader.UploaderProvider factory = new CloudUploader.UploaderProvider(mMyBackupContext, isDropboxPlus);
		uploader = factory.nextUploader();
		// Having no usable uploader at the start becomes error 006001, one of the two codes that
		// get result flag 3 and no dialog.
		if (uploader == null) {
			throw new ErrorCodeException(mMyBackupContext, "006001", getString(R.string.message_backup_failure_cloud_size_over));
		}

        // Auto uploads skip the zip upload and send media only.
        if (!mMyBackupContext.mAutoUpload) {
            uploadZipToCloud(factory);
        }

        SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
        // The standard-app cache is refreshed before the media upload starts, so it is current
        // even if that upload fails.
        cacheLastBackup(startTime);
        try {
            if (!mMediaBackupToCloudUnits.isEmpty()) {
                uploadMedia(factory, exeFlag);
                if (mMyBackupContext.isCancelRequested()) {
                    return true;
                }
            }
        } catch (ErrorCodeException e) {
            // A media failure still uploads the metadata and refreshes the media and account
            // caches. A metadata failure on this path is ignored, and the original media error is
            // rethrown.
            try {
                uploadMeta(exeFlag);
                db.beginTransaction();
                try {
                    BackupHistoryCacheModel.deleteMediaData(db);
                    BackupHistoryCacheModel.deleteAccountData(db);
                    BackupHistoryCacheModel.cacheMediaData(db, mMyBackupContext);
                    BackupHistoryCacheModel.cacheAccountData(db, mMyBackupContext);
                    db.setTransactionSuccessful();
                } catch (NetworkIOException | UnexpectedException | MultiCloudUtil2.FailedToGetAuthPrefsException ea) {
                    CrashReporter.recordException(e);
                } finally {
                    db.endTransaction();
                }
            } catch (ErrorCodeException e1) {
                // 元のエラーを優先して送出する
            }
            throw e;
        }
        // The same metadata upload and cache refresh as on the failure path, but here a metadata
        // failure propagates.
        uploadMeta(exeFlag);
        db.beginTransaction();
        try {
            BackupHistoryCacheModel.deleteMediaData(db);
            BackupHistoryCacheModel.deleteAccountData(db);
            BackupHistoryCacheModel.cacheMediaData(db, mMyBackupContext);
            BackupHistoryCacheModel.cacheAccountData(db, mMyBackupContext);
            db.setTransactionSuccessful();
        } catch (NetworkIOException | UnexpectedException | MultiCloudUtil2.FailedToGetAuthPrefsException e) {
            CrashReporter.recordException(e);
        } finally {
            db.endTransaction();
        }

        // A finished auto upload removes this backup from the auto-upload targets.
        if(mMyBackupContext.mAutoUpload){
            AutoUploadUtil2.removeFileFromAutoUploadTarget(mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId());
        }

        final int operationType = (mMyBackupContext.mAutoUpload ? 3 : 1);
        final boolean isSchedule = (mMyBackupContext.mBackupDto.scheduleFlag == 1 ? true : false);

        // Statistics failures are recorded and ignored; they never turn a finished upload into a
        // failure.
        try {
            MultiCloudBackupUtil.insertUseStats(mMyBackupContext.getInternalDatabase(), mMyBackupContext.mMetadata.getUid(), operationType, isSchedule,
                    mMyBackupContext, mMyBackupContext.mMetadata.getUid(), mMyBackupContext.isCompressIfNeed());
            MultiCloudBackupUtil.insertUseStatsDetail(mMyBackupContext.getInternalDatabase(), mMyBackupContext.mMetadata.getUid());
            MultiCloudBackupUtil.insertUseStatsApp(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId(), mMyBackupContext.mMetadata.getUid());
            MultiCloudBackupUtil.logUpload(mMyBackupContext, mMyBackupContext.getInternalDatabase());
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
        return false;
    }
    /**
     * Extracts app data into the temporary database and media into the media zip, recording detail
     * rows along the way. It returns true when it sees a cancellation and false otherwise; auto
     * uploads skip the app-data part entirely.
     */
    private boolean backupToZip(long startTime, UserAppDataCursorPackager cursorPackager, UserAppDataFilePackager filePackager) throws IOException, ZipException {
		if (!mMyBackupContext.mAutoUpload) {
			List<HistoryDetailDto> list = backupSystemAppData();
			if (mMyBackupContext.isCancelRequested()) {
				return true;
			}
			// Only DTOs with a positive dataCount become detail rows and clear isDummy; failed or
			// unsupported units without a count are left out here.
			if (list != null && list.size() > 0) {
				for (HistoryDetailDto dto : list) {
					if (dto.dataCount > 0) {
						isDummy = false;
						insertHistoryDetail(dto);
					}
				}
			}

			// These calls bracket the plugin extraction, so the cursor packager can later report
			// through isExistTempTable whether it has a table to drop.
			cursorPackager.setExistTempTableStart(mMyBackupContext.getTemporaryDatabase());
			list = backupUserAppData();
			cursorPackager.setExistTempTableEnd(mMyBackupContext.getTemporaryDatabase());
			// Every plugin DTO gets a detail row and a user-app history row whatever its result.
			// The two plugin packagers are initialised only when at least one plugin unit ran.
			if (list != null && list.size() > 0) {
				isDummy = false;
				for (HistoryDetailDto dto : list) {
					insertHistoryDetail(dto);
					insertHistoryUserAppData(mMyBackupContext.getInternalDatabase(), (UserAppDataHistoryDetailDto)dto);
				}
				cursorPackager.initialize(mMyBackupContext);
				filePackager.initialize(mMyBackupContext);
			}
			if (mMyBackupContext.isCancelRequested()) {
				return true;
			}
		}

		// Local media goes into the zip only when there are no cloud media units. A cloud run
		// whose unit list came back empty reaches this point with no zip units either, so nothing
		// is extracted.
		if(!mMyBackupContext.mIsPcConnection && mMediaBackupToCloudUnits.isEmpty()) {
			// The same fourteen-digit format as the scheduled file name suffix, built from the
			// same start time.
			String operationDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(startTime));
			backupMedia(mMyBackupContext, operationDate);
			if (mMyBackupContext.isCancelRequested()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns failures of the view flag request into error codes: an HTTP error response gives
	 * 009002 with its status code in the message, and any other IOException gives 009001.
	 * HttpResponseException is a subclass of IOException, so its catch has to come first.
	 */
	private int getViewExeFlag() throws ErrorCodeException {
		try {
			return MultiCloudBackupUtil.getViewExeFlag(mMyBackupContext);
		} catch (HttpResponseException e) {
			String message = getString(R.string.message_failure_get_jsbv_account_info) + "(" + e.getStatusCode() + ")";
			throw new ErrorCodeException(mMyBackupContext, "009002", message, e);
		} catch (IOException e2) {
			String message = getString(R.string.message_failure_get_jsbv_account_info) + "\n" + getString(R.string.message_error_not_connection);
			throw new ErrorCodeException(mMyBackupContext, "009001", message, e2);
		}
	}

	/**
	 * Uploads whichever of the two zips exist as one batch. On ErrorCodeException it moves to the
	 * next uploader and retries the whole batch; when none is left, the last error is thrown.
	 */
	private void uploadZipToCloud(CloudUploader.UploaderProvider factory) throws ErrorCodeException {
		// Zipファイル
		List<File> uploadToZipList = new ArrayList<File>();

		if (mMyBackupContext.mAppDataZipFile != null &&
				mMyBackupContext.mAppDataZipFile.exists()) {
			uploadToZipList.add(mMyBackupContext.mAppDataZipFile);
		}
		if (mMyBackupContext.mMediaZipFile != null &&
				mMyBackupContext.mMediaZipFile.exists()) {
			uploadToZipList.add(mMyBackupContext.mMediaZipFile);
		}

		// Zipファイルが存在する場合のみアップロード処理へ
		List<FileTarget> uploadTzZips = CloudBackupUtil.wrapFiles(uploadToZipList.toArray(new File[uploadToZipList.size()]));
		// When wrapFiles returns nothing, nothing is uploaded and no unit becomes current.
		if (!uploadTzZips.isEmpty()) {
			ZipUploadUnit uploadUnit = new ZipUploadUnit(mMyBackupContext);
			// The unit is made current before started() is called, because the progress callback
			// reads it.
			mCurrentProcessingBackupUnit = uploadUnit;
			// The total is the number of zip files being uploaded, so it is 1 or 2.
			mMyBackupContext.getProgressCallback().started(uploadTzZips.size());
			while(true) {
				try {
					// Set on every attempt, so progress shows the storage of the uploader now
					// being tried.
					uploadUnit.setStorageType(uploader.storageType);
					sendCurrentProgress();
					long zippedFileCapacity = uploader.uploadItems(uploadTzZips, isDummy);
					// The uploader returns the id of the first uploaded file's meta row, under which
					// the meta detail and meta app rows go; Long.MIN_VALUE means nothing was
					// uploaded, so none are written.
					if(zippedFileCapacity != Long.MIN_VALUE) {
						MultiCloudBackupUtil.insertMetaDetail(mMyBackupContext.getInternalDatabase(), mMyBackupContext.mMetadata.getUid(), zippedFileCapacity);
						MultiCloudBackupUtil.insertMetaApp(mMyBackupContext.getTemporaryDatabase(), mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId(), zippedFileCapacity);
					}
					break;
				} catch (ErrorCodeException e) {
					uploader = factory.nextUploader();
					// An exhausted provider ends the loop by rethrowing; a fresh uploader reaches
					// the top of the loop and uploads the batch again.
					if(uploader == null) throw e;
				}
			}
		}
	}

	/**
	 * Uploads each cloud media unit with the current uploader, switching uploaders on error just
	 * as the zip upload does. Each unit writes one detail row: flag 0 on success, or flag 1 with
	 * the count and size reached when no uploader is left, after which the error is rethrown.
	 * Scheduled and auto-upload runs pass true as the last upload argument.
	 */
	private void uploadMedia(CloudUploader.UploaderProvider factory, Integer exeFlag) throws ErrorCodeException {
		boolean isQuatefenAndTransfer = false;
		if (mMyBackupContext.mBackupDto.scheduleFlag == 1 || mMyBackupContext.mAutoUpload) {
			isQuatefenAndTransfer = true;
		}

		for (MediaBackupToCloudUnit backupUnit : mMediaBackupToCloudUnits) {
			mCurrentProcessingBackupUnit = backupUnit;
			int total = 0;
			List<TargetMediaFileInfo> list = backupUnit.getTargetMediaFileInfoList();
			for(TargetMediaFileInfo info : list) {
				// Counts the files this unit will process: those not yet compressed that are
				// either not uploaded or compression is on. With 10 files, of which 3 are
				// compressed and 4 of the rest already uploaded, the total is 3 with compression
				// off and 7 with it on.
				if (!info.isCompressed() && (!info.getUploaded() || mMyBackupContext.isCompressIfNeed())) {
					total++;
				}
			}
			mMyBackupContext.getProgressCallback().started(total);

			// One DTO per unit, reused across uploader attempts; it is inserted exactly once,
			// either on success or just before the rethrow.
			HistoryDetailDto dto = new HistoryDetailDto();
			dto.uid = mMyBackupContext.mMetadata.getUid();
			dto.dataGroupType = backupUnit.getDataEntryType();
			dto.dataType = 0;
			while (true) {
				try {
					backupUnit.setStorageType(uploader.storageType);
					sendCurrentProgress();
					uploader.uploadMediaToCloud(backupUnit.getDataEntryType(), backupUnit.getTargetMediaFileInfoList(), exeFlag, isQuatefenAndTransfer);
				} catch (ErrorCodeException e) {
					// A fallback uploader restarts the whole unit with its full file list.
					uploader = factory.nextUploader();
					if (uploader != null) {
						continue;
					}

					dto.dataCount = backupUnit.getProcessed();
					dto.dataSize = backupUnit.getSize();
					dto.resultFlag = 1;
					dto.resultMessage = getString(R.string.message_error);
					insertHistoryDetail(dto);
					throw e;
				}

				dto.dataCount = backupUnit.getProcessed();
				dto.dataSize = backupUnit.getSize();
				dto.resultFlag = 0;
				dto.resultMessage = null;
				insertHistoryDetail(dto);

				break;
			}
		}
	}

	/**
	 * Throws IOException, which processBackup wraps as LocalIOException, in three cases: the
	 * backup storage cannot be written, both size values are -1, or, for non-cloud storage, the
	 * estimated backup size reaches the second size value. For example, a 2 GB estimate against
	 * 1.5 GB stops the run.
	 */
	private void checkLocalStorageState() throws IOException {
		File dir;
		// PC runs check the app's own files folder; all others check the root folder of the
		// storage type.
		if (mMyBackupContext.mIsPcConnection) {
			dir = mMyBackupContext.getFilesDir();
		} else {
			dir = AppUtil.getRootDirectoryOf(mMyBackupContext.mBackupDto.storageType);
		}
		if (!dir.canWrite()) {
			throw new IOException("Backup storage is not mounted.");
		}
		Pair<Long, Long> fsSize = StorageUtil.getStorageSizes(dir);
		Long total = fsSize.second;
		if (fsSize.first == -1L && fsSize.second == -1L) {
			throw new IOException("Backup storage may be broken.");
		}
		// Cloud runs skip the size comparison, though the write and broken-storage checks above
		// still apply.
		if (mMyBackupContext.mBackupDto.storageType == 14) {
			// pass
		} else {
			long used = mCountSizeHelper.getBackupSize(mMyBackupContext.mBackupDto.backupType, mMyBackupContext
					.getBackupId());
			if (used >= total) {
				throw new IOException("Backup storage size over.");
			}
		}
	}

	/**
	 * Deletes any history row with this uid and inserts a fresh one with zero size, result flag 1
	 * and the generic error message. That is the default state, and only the success path
	 * overwrites it. SQLiteDatabase.insert returns -1 on failure, which the id < 1 test catches.
	 */
	private long insertHistory(long startTime) {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		String uid = mMyBackupContext.getMetadata().getUid();
		BackupDto backupDto = mMyBackupContext.mBackupDto;

		db.delete("t_history", HistoryColumns.UID.name + "=?", new String[] { uid });

		ContentValues cv = new ContentValues();
		cv.put(HistoryColumns.UID.name, uid);
		cv.put(HistoryColumns.STORAGE_TYPE.name, backupDto.storageType);
		cv.put(HistoryColumns.BACKUP_TYPE.name, backupDto.backupType);
		cv.put(HistoryColumns.SCHEDULE_FLAG.name, backupDto.scheduleFlag);
		cv.put(HistoryColumns.FILE_NAME.name, backupDto.fileName);
		cv.put(HistoryColumns.FILE_SIZE.name, 0L);
		cv.put(HistoryColumns.START_DATETIME.name, startTime);
		// The elapsed time written now is only the time up to this point; the success and failure
		// updates write it again at the end.
		cv.put(HistoryColumns.ELAPSED_TIME.name, System.currentTimeMillis()-startTime);
		cv.put(HistoryColumns.RESULT_FLAG.name, 1);
		cv.put(HistoryColumns.RESULT_MESSAGE.name, getString(R.string.message_error));
		cv.put(HistoryColumns.FILE_EXIST_FLAG.name, 0);
		cv.put(HistoryColumns.USE_INDEX_SERVER.name, backupDto.useIndexServer);
		cv.putNull(HistoryColumns.ONLINE_STORAGE_ACCOUNT_NAME.name);
		long id = db.insert("t_history", null, cv);
		if (id < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_create_history));
		}

		return id;
	}

	/**
	 * Updates the detail row that matches uid, data group and data type. It returns true only when
	 * exactly one row changed, a result processBackup does not use.
	 */
	private boolean updateHistoryDetail(String uid, int dataGroupType, int dataType, ContentValues cv) {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		int cnt = db.update("t_history_detail", cv,
				HistoryDetailColumns.UID.name + "=? AND "
				+ HistoryDetailColumns.DATA_GROUP_TYPE.name + "=? AND "
				+ HistoryDetailColumns.DATA_TYPE.name + "=?",
				new String[] { uid, String.valueOf(dataGroupType), String.valueOf(dataType) });
		return (cnt == 1);
	}

	/**
	 * The same pattern for the single history row keyed by uid.
	 */
	private boolean updateHistory(String uid, ContentValues cv) {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		int cnt = db.update("t_history", cv, HistoryColumns.UID.name + "=?",
				new String[] { uid });
		return (cnt == 1);
	}

	/**
	 * Inserts one detail row from the DTO and throws RuntimeException if the insert fails, which
	 * ends the stage that called it.
	 */
	private long insertHistoryDetail(HistoryDetailDto historyDetail) {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		ContentValues cv = new ContentValues();
		cv.put(HistoryDetailColumns.UID.name, historyDetail.uid);
		cv.put(HistoryDetailColumns.DATA_GROUP_TYPE.name, historyDetail.dataGroupType);
		cv.put(HistoryDetailColumns.DATA_TYPE.name, historyDetail.dataType);
		cv.put(HistoryDetailColumns.DATA_COUNT.name, historyDetail.dataCount);
		cv.put(HistoryDetailColumns.DATA_SIZE.name, historyDetail.dataSize);
		cv.put(HistoryDetailColumns.RESULT_FLAG.name, historyDetail.resultFlag);
		cv.put(HistoryDetailColumns.RESULT_MESSAGE.name, historyDetail.resultMessage);
		long id = db.insert("t_history_detail", null, cv);
		if (id < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_create_history_detail));
		}

		return id;
	}

	/**
	 * Copies this run's history row into each non-null zip as the "result" entry. A PC run then
	 * deletes the row from the internal database, so only the zips keep it.
	 */
	private void addHistoryToZip(String uid,
			BackupDestination appDataDestination,
			BackupDestination mediaDataDestination)
			throws IOException, ZipException {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("t_history", null, HistoryColumns.UID.name + " = ?",
					new String[] { uid }, null, null, null);
			HistoryColumns records = new HistoryColumns(cursor);
			if (appDataDestination != null) {
				// moveToFirst followed by moveToPrevious rewinds to before the first row, so the
				// writer starts at the first record. Doing it again lets the same cursor be
				// written a second time for the media zip.
				records.moveToFirst();
				records.moveToPrevious();
				AppDataPackager.writeRecords(appDataDestination, "result", records);
			}
			if (mediaDataDestination != null) {
				records.moveToFirst();
				records.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDataDestination, "result", records);
			}
			if(mMyBackupContext.mIsPcConnection) {
				db.delete("t_history", HistoryColumns.UID.name + "= ?",
						new String[] { uid });
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The same as addHistoryToZip for the detail rows, written under "result_detail".
	 */
	private void addHistoryDetailToZip(String uid,
			BackupDestination appDataDestination,
			BackupDestination mediaDataDestination)
			throws IOException, ZipException {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("t_history_detail", null,
					HistoryDetailColumns.UID.name + " = ?",
					new String[] { uid }, null, null, null);
			HistoryDetailColumns records = new HistoryDetailColumns(cursor);
			if (appDataDestination != null) {
				records.moveToFirst();
				records.moveToPrevious();
				AppDataPackager.writeRecords(appDataDestination, "result_detail", records);
			}
			if (mediaDataDestination != null) {
				records.moveToFirst();
				records.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDataDestination,
						"result_detail", records);
			}
			if(mMyBackupContext.mIsPcConnection) {
				db.delete("t_history_detail", HistoryDetailColumns.UID.name + "= ?",
						new String[] { uid });
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * The same again for the user-app history rows, written under "result_user_app_data".
	 */
	private void addHistoryUserAppDataToZip(String uid,
			BackupDestination appDataDestination,
			BackupDestination mediaDataDestination) throws IOException, ZipException {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("t_history_user_app_data", null,
					HistoryUserAppDataColumns.UID.name + " = ?",
					new String[] { uid }, null, null, null);
			HistoryUserAppDataColumns records = new HistoryUserAppDataColumns(cursor);
			if (appDataDestination != null) {
				records.moveToFirst();
				records.moveToPrevious();
				AppDataPackager.writeRecords(appDataDestination,
						"result_user_app_data", records);
			}
			if (mediaDataDestination != null) {
				records.moveToFirst();
				records.moveToPrevious();
				MediaDataPackager.writeRecords(mediaDataDestination,
						"result_user_app_data", records);
			}
			if(mMyBackupContext.mIsPcConnection) {
				db.delete("t_history_user_app_data", HistoryUserAppDataColumns.UID.name + "= ?",
						new String[] { uid });
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Turns each standard-app row of this definition into a unit. A selected row gets a unit with
	 * the extractor for its data type, and type 5 gets two extractors. An unselected row is
	 * skipped when its result flag is 0 and otherwise becomes a unit with no extractor and false
	 * as the second argument. A selected row with a data type outside 1 to 12 throws
	 * RuntimeException.
	 */
	private List<SystemAppBackupUnit> getSystemAppBackupUnits() {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		Cursor cursor = null;
		List<SystemAppBackupUnit> list = null;
		try {
			cursor = db.query("t_backup_standard_app_data", new String[] {
					BackupStandardAppDataColumns._ID.name, BackupStandardAppDataColumns.DATA_TYPE.name,
					BackupStandardAppDataColumns.SELECTED_FLAG.name, BackupStandardAppDataColumns.RESULT_FLAG.name},
					BackupStandardAppDataColumns.BACKUP_ID.name + " = ?",
					new String[] { Long.toString(mMyBackupContext.getBackupId()) },
					null, null, null);
			list = new ArrayList<SystemAppBackupUnit>();

			while (cursor.moveToNext()) {
				final int dataType = cursor.getInt(1);
				final int selectedFlag = cursor.getInt(2);
				final int resultFlag = cursor.getInt(3);

				if (selectedFlag == 1) {
					switch (dataType) {
					case 1:
						ContactsExtractor contactsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, ContactsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_contact), contactsExtractor));
						break;

					case 2:
						CallLogsExtractor callLogsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, CallLogsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_call_history), callLogsExtractor));
						break;

					case 3:
						SmsExtractor smsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, SmsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_sms), smsExtractor));
						break;

					case 4:
						BookmarksExtractor bookmarksExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, BookmarksExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_bookmark), bookmarksExtractor));
						break;

					case 5:
						SettingsSecureExtractor settingsSecureExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, SettingsSecureExtractor.class);
						SettingsSystemExtractor settingsSystemExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, SettingsSystemExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_system), settingsSecureExtractor, settingsSystemExtractor));
						break;

					case 6:
						HomeShortcutsExtractor homeShortcutsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, HomeShortcutsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_home_shortcut), homeShortcutsExtractor));
						break;

					case 7:
						AlarmsExtractor alarmsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, AlarmsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_alerm), alarmsExtractor));
						break;

					case 8:
						UserDictionaryExtractor userDictionaryExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, UserDictionaryExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_dictionary), userDictionaryExtractor));
						break;

					case 9:
						CalendarsExtractor calendarsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, CalendarsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_calendar), calendarsExtractor));
						break;

					case 10:
						MusicPlaylistsExtractor musicPlaylistsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, MusicPlaylistsExtractor.class);
						// Playlists are read from the external media volume only.
						musicPlaylistsExtractor.setVolume("external");
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_music_playlist), musicPlaylistsExtractor));
						break;

					case 11:
						MmsExtractor mmsExtractor 
							= ExtractorManager.getExtractor(mMyBackupContext, MmsExtractor.class);
						list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
								getString(R.string.label_system_app_mms), mmsExtractor));
						break;

					case 12:
							ApkExtractor apkExtractor
							= ExtractorManager.getExtractor(mMyBackupContext, ApkExtractor.class);
							list.add(new SystemAppBackupUnit(mMyBackupContext, true, dataType,
							getString(R.string.lable_system_app_application_list), apkExtractor));
							break;

						default:
							throw new RuntimeException("invalid dataType . ["+dataType+"]");
					}
				} else {
					if (resultFlag == 0) {
						continue;
					}

					// These rows give units with no name and no extractor; backupSystemAppData
					// records them with flag 2 when they report isEnabled as false.
					list.add(new SystemAppBackupUnit(mMyBackupContext, false, dataType,
								null, null));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Builds a notification that opens the given activity with the extras it needs to show this
	 * run. FLAG_CANCEL_CURRENT cancels any matching PendingIntent before the new one is made, so
	 * the newest extras are the ones delivered.
	 */
	private void showNotification(String title, String content,
			Class<? extends Activity> clazz) {
		Intent intent = new Intent(mMyBackupContext, clazz);
		intent.putExtra("backup_id", mMyBackupContext.getBackupId());
		intent.putExtra("passwd", mMyBackupContext.mPassword);
		intent.putExtra("storage_type", mMyBackupContext.mBackupDto.storageType);
		intent.putExtra("uid", mMyBackupContext.getMetadata().getUid());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final boolean isScheduledBackup = (mMyBackupContext.mBackupDto.scheduleFlag == 1 ? true
				: false);
		intent.putExtra("extraScheduledBackup", isScheduledBackup);
		intent.putExtra("extraAutoUpload", mMyBackupContext.mAutoUpload);
		intent.putExtra("EXTRA_COMPRESSION_CONFIRM",
				mMyBackupContext.mCompressionConfirm);
		intent.putExtra("extra_from_notification", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				mMyBackupContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		BackupUtils.showDefaultNotification(mMyBackupContext, 1, title,
				content, pendingIntent);
	}

	/**
	 * Shows the failure message stored in this run's history row as a dialog, but only when that
	 * row has result flag 1; with no such row nothing is shown. FLAG_ACTIVITY_NEW_TASK is needed
	 * because the activity is started from a service context.
	 */
	private void showErrorDialog() {
		SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("t_history", new String[] {
					HistoryColumns._ID.name, HistoryColumns.RESULT_FLAG.name,
					HistoryColumns.RESULT_MESSAGE.name, HistoryColumns.UID.name },
					HistoryColumns.UID.name + " = ?"
					+ " AND " + HistoryColumns.RESULT_FLAG.name + " = ?",
					new String[] { mMyBackupContext.getMetadata().getUid(), String.valueOf(1) },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String errorMessage = cursor.getString(2);
				Intent intent = new Intent(mMyBackupContext, CommonErrorDialogActivity.class);
				intent.putExtra("dialog_id", 109);
				intent.putExtra("cancelable", false);
				intent.putExtra("title_res_id", R.string.app_name);
				intent.putExtra("message", errorMessage);
				intent.putExtra(
						"has_negative_button_res_id",
						R.string.button_close);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mMyBackupContext.startActivity(intent);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Runs each standard-app unit's extractors inside one transaction on the temporary database,
	 * so a failure rolls back only that unit's rows. Each unit yields one DTO: flag 0 with its
	 * processed count, flag 1 with the error message, or flag 2 for units that report isEnabled as
	 * false. A non-IO failure is kept in the DTO only. An IOException from any unit is rethrown
	 * right after that unit, which ends the method, and a cancellation stops the loop after the
	 * current unit.
	 */
	private List<HistoryDetailDto> backupSystemAppData() throws IOException {
		Exception caught = null;
		List<HistoryDetailDto> dtoList = new ArrayList<HistoryDetailDto>();
		for (SystemAppBackupUnit unit : mSystemAppBackupUnits) {
			HistoryDetailDto dto = new HistoryDetailDto();
			dto.uid = mMyBackupContext.getMetadata().getUid();
			dto.dataGroupType = 2;
			dto.dataType = unit.getDataType();

			if (unit.isEnabled()) {
				mCurrentProcessingBackupUnit = unit;
				sendCurrentProgress();

				// Becomes true once any non-null extractor has run; without one, the DTO gets no
				// count.
				boolean success = false;
				SQLiteDatabase db = mMyBackupContext.getTemporaryDatabase();
				db.beginTransaction();
				try {
					for (Extractor exm : unit.getExtractors()) {
						if (exm != null) {
							Log.d(TAG, unit.getDataType() + "");
							exm.extract(mMyBackupContext);
							success = true;
						}
					}
					db.setTransactionSuccessful();
					dto.resultFlag = 0;
				} catch (Exception e) {
					CrashReporter.recordException(e);
					caught = e;
					dto.resultFlag = 1;
					dto.resultMessage = getString(R.string.message_error);
				} finally {
					if (mMyBackupContext.getTemporaryDatabase() != null) {
						// endTransaction commits only when setTransactionSuccessful was reached
						// and otherwise rolls back this unit's rows.
						mMyBackupContext.getTemporaryDatabase().endTransaction();
					}
				}
				if (success) {
					dto.dataCount = mCurrentProcessingBackupUnit.getProcessed();
				}
			} else {
				dto.resultFlag = 2;
				dto.resultMessage = getString(R.string.message_uncorrespondence);
			}
			dtoList.add(dto);
			// caught is never reset, so once an IOException is seen it is rethrown at this point.
			throwIfIOException(caught);
			if (mMyBackupContext.isCancelRequested()) {
				break;
			}
		}
		return dtoList;
	}

	/**
	 * Builds a unit for each selected plugin row of this definition whose stored count is above
	 * zero; rows with a count of 0 are skipped.
	 */
	private List<UserAppBackupUnit> getUserAppBackupUnit() {
		String[] columns = new String[] {
				BackupUserAppDataColumns._ID.name, BackupUserAppDataColumns.PACKAGE_NAME.name,
				BackupUserAppDataColumns.DISPLAY_NAME.name,
				BackupUserAppDataColumns.COUNT.name };
		String selection = BackupUserAppDataColumns.BACKUP_ID.name + " = ? AND "
				+ BackupUserAppDataColumns.SELECTED_FLAG.name + " = ? ";
		String[] selectionArgs = new String[] {
				Long.toString(mMyBackupContext.getBackupId()), Integer.toString(1) };
		Cursor cursor = mMyBackupContext.getInternalDatabase().query(
				"t_backup_user_app_data", columns, selection, selectionArgs,
				null, null, null);
		try {
			List<UserAppBackupUnit> units = new ArrayList<UserAppBackupUnit>();
			while (cursor.moveToNext()) {
				String packageName = cursor.getString(1);
				String displayName = cursor.getString(2);
				long count = cursor.getInt(3);
				if (count > 0) {
					UserAppDataExtractor exm = ExtractorManager.getExtractor(mMyBackupContext, UserAppDataExtractor.class, packageName);
					units.add(new UserAppBackupUnit(mMyBackupContext, packageName, displayName, exm));
				}
			}
			return units;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Uses the same per-unit transaction pattern as backupSystemAppData for plugin data, under
	 * data group 64. A unit without an extractor gets flag 2 and no message.
	 */
	private List<HistoryDetailDto> backupUserAppData() throws IOException {
		Exception caught = null;
		int dataType = 0;
		List<HistoryDetailDto> dtoList = new ArrayList<HistoryDetailDto>();
		for (UserAppBackupUnit unit : mUserAppBackupUnits) {
			UserAppDataHistoryDetailDto dto = new UserAppDataHistoryDetailDto();
			dto.uid = mMyBackupContext.getMetadata().getUid();
			dto.dataGroupType = 64;
			dataType = 0;
			// One specific plugin package is stored with data type 9; every other package uses 0.
			if ("jp.co.milarix.quatefen".equals(unit.getPackageName())) {
				dataType = 9;
			}
			dto.dataType = dataType;
			dto.packageName = unit.getPackageName();
			dto.displayName = unit.getDisplayName();

			mCurrentProcessingBackupUnit = unit;
			sendCurrentProgress();

			UserAppDataExtractor exm = unit.getExtractor();
			if(exm != null) {
				SQLiteDatabase db = mMyBackupContext.getTemporaryDatabase();
				db.beginTransaction();
				try {
					Log.d(TAG, "Extract " + unit.getPackageName());
					exm.extract(mMyBackupContext);
					db.setTransactionSuccessful();
					dto.dataCount = unit.getProcessed();
					dto.resultFlag = 0;
				} catch (Exception e) {
					CrashReporter.recordException(e);
					caught = e;
					dto.resultFlag = 1;
					dto.resultMessage = getString(R.string.message_error);
				} finally {
					if (mMyBackupContext.getTemporaryDatabase() != null) {
						mMyBackupContext.getTemporaryDatabase().endTransaction();
					}
				}
			} else {
				dto.resultFlag = 2;
			}
			dtoList.add(dto);

			throwIfIOException(caught);
			if (mMyBackupContext.isCancelRequested()) {
				break;
			}
		}
		return dtoList;
	}

	/**
	 * Builds one cloud unit for each media kind that has files to send: 8 for images, 16 for
	 * audio, 32 for video and 128 for documents. A failure to read the data on files already
	 * uploaded becomes error 007002.
	 */
	private List<MediaBackupToCloudUnit> getCloudMediaBackupUnitList() throws ErrorCodeException {
		// 設定画面の項目を拾ってくる
		SharedPreferences pref = Util.getPref(mMyBackupContext);
		// For scheduled runs the upload preferences decide first. If wifi-only is on (its default)
		// and there is no wifi, or charging-only is on and the device is not charging, or roaming
		// is not allowed (the default) and the device is roaming, the list is empty and no media
		// is uploaded.
		boolean isQuatefenTransferWifi = pref.getBoolean("pref_enable_upload_only_wifi", true);
		boolean isQuatefenTransferCharge = pref.getBoolean("pref_enable_upload_only_charging", false);
		boolean isQuatefenTransferRoaming = pref.getBoolean("pref_enable_upload_also_roaming", false);

		// スケジュールバックアップで転送条件を満たさない場合は空リストを返す
		if (mMyBackupContext.mBackupDto.scheduleFlag == 1 &&
				((isQuatefenTransferWifi && !Util.isConnectedToWifi(mMyBackupContext)) ||
						(isQuatefenTransferCharge && !ContextUtils.isCharging(mMyBackupContext)) ||
						(!isQuatefenTransferRoaming && ContextUtils.isRoaming(mMyBackupContext)))) {
			return Collections.emptyList();
		}

		List<MediaBackupToCloudUnit> units = new ArrayList<MediaBackupToCloudUnit>();
		List<TargetMediaFileInfo> imageList, audioList, videoList, documentList;
		try {
			BackedupFilePathAndSizeLists metaData = MultiCloudBackupUtil.getUploadedFilePathAndSize(mMyBackupContext);
			TargetMediaFileInfoLists infoLists = ExtractTargetMediaFileInfoUseCase.extractTargetMediaFileInfo(mMyBackupContext,
					mMyBackupContext.getInternalDatabase(), mMyBackupContext.getBackupId(), metaData, mMyBackupContext.isCompressIfNeed());
			imageList = infoLists.getTargetImageFileInfoList();
			audioList = infoLists.getTargetAudioFileInfoList();
			videoList = infoLists.getTargetVideoFileInfoList();
			documentList = infoLists.getTargetDocumentFileInfoList();

		} catch (IOException e) {
			throw new ErrorCodeException(mMyBackupContext, "007002", getString(R.string.message_failed_to_load_metadata), e);
		}

		if(!imageList.isEmpty()) {
			units.add(new MediaBackupToCloudUnit(mMyBackupContext, 8, imageList));
		}
		if(!audioList.isEmpty()) {
			units.add(new MediaBackupToCloudUnit(mMyBackupContext, 16, audioList));
		}
		if(!videoList.isEmpty()) {
			units.add(new MediaBackupToCloudUnit(mMyBackupContext, 32, videoList));
		}
		if (!documentList.isEmpty()) {
			units.add(new MediaBackupToCloudUnit(mMyBackupContext, 128, documentList));
		}

		return units;
	}

	/**
	 * Builds one zip unit for each media kind whose count for this definition is above zero, using
	 * the same group numbers as the cloud units; each count is cast to int for its unit.
	 */
	private List<MediaBackupToZipUnit> getLocalMediaBackupUnitList() {
		long backupId = mMyBackupContext.getBackupId();
		int backupType = mMyBackupContext.mBackupDto.backupType;
		List<MediaBackupToZipUnit> backupUnits = new ArrayList<MediaBackupToZipUnit>();
		long nImages = mCountSizeHelper.getImageCountSize(backupId, backupType).count;
		if (nImages > 0) {
			backupUnits.add(new MediaBackupToZipUnit(
					8,
					getString(R.string.label_image_data), (int)nImages,
					MediaImagesExtractor.class));
		}
		long nAudios = mCountSizeHelper.getAudioCountSize(backupId, backupType).count;
		if (nAudios > 0) {
			backupUnits.add(new MediaBackupToZipUnit(
					16,
					getString(R.string.label_audio_data), (int)nAudios,
					MediaAudiosExtractor.class));
		}

		long nVideos = mCountSizeHelper.getVideoCountSize(backupId, backupType).count;
		if (nVideos > 0) {
			backupUnits.add(new MediaBackupToZipUnit(
					32,
					getString(R.string.label_video_data), (int)nVideos,
					MediaVideosExtractor.class));
		}
		long nDocuments = mCountSizeHelper.getDocumentCountSize(backupId, backupType).count;
		if (nDocuments > 0) {
			backupUnits.add(new MediaBackupToZipUnit(
					128,
					getString(R.string.label_document_data), (int)nDocuments,
                    MediaDocumentsExtractor.class));
		}
		return backupUnits;
	}

	/**
	 * Extracts each zip media unit and writes one detail row for it, with no size. The row gets
	 * flag 0 with the processed count, flag 2 when no extractor exists, or flag 1 after a
	 * RuntimeException, in which case the next unit still runs. IOException and ZipException end
	 * the loop and reach processBackup.
	 */
	private void backupMedia(MyBackupContext context, String operationDate) throws IOException, ZipException {
		for (MediaBackupToZipUnit unit : mMediaBackupToZipUnits) {
			mCurrentProcessingBackupUnit = unit;
			sendCurrentProgress();

			HistoryDetailDto dto = new HistoryDetailDto();
			dto.uid = context.mMetadata.getUid();
			dto.dataGroupType = unit.getDataEntryType();
			dto.dataType = 0;
			dto.dataSize = null;
			try {
				boolean hasRecords = execMediaExtractor(context, unit.getExtractorClass(), operationDate);
				if (hasRecords) {
					dto.dataCount = unit.getProcessed();
					dto.resultFlag = 0;
				} else {
					dto.resultFlag = 2;
					dto.resultMessage = getString(R.string.message_uncorrespondence);
				}
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				dto.resultFlag = 1;
				dto.resultMessage = getString(R.string.message_error);
			}
			insertHistoryDetail(dto);
		}
	}
	/**
	 * Gets the extractor for this storage type, sets the external volume and the operation date,
	 * then runs it; it returns false only when no extractor exists. An extractor that is not an
	 * AbstractMediaExtractor makes the cast throw ClassCastException, which backupMedia records as
	 * flag 1.
	 */
	private <T extends MediaExtractor>
	boolean execMediaExtractor(MyBackupContext context, Class<T> clazz, String operationDate)
			throws IOException, ZipException, RuntimeException {
		Extractor exm = ExtractorManager.getExtractor(context, context.mBackupDto.storageType, clazz);
		if (exm == null) {
			return false;
		}
		((MediaExtractor)exm).setVolume("external");
		((AbstractMediaExtractor)exm).setOperationDate(operationDate);
		exm.extract(context);
		return true;
	}

	/**
	 * Inserts the user-app history row for one plugin DTO; unlike the other insert helpers, it
	 * writes to the database passed in.
	 */
	private long insertHistoryUserAppData(SQLiteDatabase db, UserAppDataHistoryDetailDto dto) {
		ContentValues cv = new ContentValues();
		cv.put(HistoryUserAppDataColumns.UID.name, dto.uid);
		cv.put(HistoryUserAppDataColumns.DATA_TYPE.name, dto.dataType);
		cv.put(HistoryUserAppDataColumns.PACKAGE_NAME.name, dto.packageName);
		cv.put(HistoryUserAppDataColumns.DISPLAY_NAME.name, dto.displayName);

		long id = db.insert("t_history_user_app_data", null, cv);
		if (id < 1) {
			throw new RuntimeException(getString(R.string.message_failed_to_create_userapp_history));
		}
		return id;
	}

	private String getString(int resId) {
		return mMyBackupContext.getString(resId);
	}

	private String getString(int resId, Object... formatArgs) {
		return mMyBackupContext.getString(resId, formatArgs);
	}

	/**
	 * Refreshes a scheduled definition's selection before the run. It drops rows for files that no
	 * longer exist and seeds plugin rows when there are none. Then, for audio, images, videos and
	 * documents, it adds MediaStore entries not yet listed, but only for kinds with at least one
	 * selected row. Files under the download folder are never added. A new file's selected flag
	 * follows its folder's row in t_backup_group_state: with no row the file is selected and a
	 * state-1 row is added for the folder; states 1 and 3 select it, and any other state leaves it
	 * unselected.
	 */
	private static void updateBackupInfo(BackupContext context, SQLiteDatabase dbhelper, long backupId) {
		String strBackupId = String.valueOf(backupId);

		deleteNotExistsData(context, dbhelper, backupId);
		ContentValues cv = new ContentValues();

		Cursor cursor = dbhelper.query("t_backup_user_app_data", null,
				BackupUserAppDataColumns.BACKUP_ID.name + " = ? ",
				new String[] { strBackupId }, null, null, null);
		try {
			cursor.moveToFirst();
			int isExists = cursor.getCount();
			try {
				PluginManager pm = new PluginManager(context);
				List<ResolveInfo> ris = pm.queryPluginPackages();
				// Plugin rows are seeded only when this definition has none at all; a plugin error
				// is recorded, and the refresh continues with media.
				if (isExists == 0 && ris != null && ris.size() != 0) {
					for (ResolveInfo ri : ris) {
						insertUserAppData(dbhelper, backupId, context, ri);
					}
				}
			} catch (Exception e) {
				CrashReporter.recordException(e);
				Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", e);
			}
		} finally {
			cursor.close();
		}

		int exists;

		cursor = null;
		try {
			cursor = dbhelper.query("t_backup_audio", null,
					BackupAudioColumns.BACKUP_ID.name + " = ? and " + BackupAudioColumns.SELECTED_FLAG.name + " = ?",
					new String[] { strBackupId, String.valueOf(1) }, null, null, null);
			exists = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// With no selected audio row, no new audio files are added.
		if (exists >= 1) {
			{
				String[] mediaColumns= {MediaStore.Audio.Media._ID,MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.AudioColumns.TITLE,
						MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST,MediaStore.Audio.AudioColumns.DATA};
				// Only MediaStore rows with a size above zero are read.
				Cursor mediaCursor = context.getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        mediaColumns, "0 < " + MediaStore.Audio.AudioColumns.SIZE,
                        null, null);
				try {
					while (mediaCursor.moveToNext()) {
						// ダウンロードフォルダの場合は登録しない
						String audioPath = mediaCursor.getString(6);
						if(audioPath != null && audioPath.startsWith(BackupConstants.downloadDir)) {
							continue;
						}

						Cursor existsCursor = dbhelper.query("t_backup_audio",
								null,
								BackupAudioColumns.BACKUP_ID.name + " = ? and "
										+ BackupAudioColumns.AUDIO_PATH.name + " = ?",
								new String[] { strBackupId,
										audioPath }, null,
								null, null);
						try {
							// Only paths not already listed for this backup are added, so a rerun
							// adds no duplicate rows.
							if (existsCursor.getCount() == 0) {
								existsCursor.close();

								File parent = new File(audioPath)
								.getParentFile();
								String parentDir = parent.getAbsolutePath();

								// The folder state kind used for audio is 4; images use 3, videos
								// 5 and documents 7.
								Cursor stateCursor = dbhelper
								.query("t_backup_group_state",
										null,
										BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
										+ BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
										+ BackupGroupStateColumns.FOLDER_PATH.name + " = ?",
										new String[] {
										strBackupId,
										String.valueOf(4),
										parentDir }, null,
										null, null);
								try {
									// フォルダの状態が取得できない場合は新規フォルダと見なし、チェックを入れる
									if (!stateCursor.moveToFirst() || stateCursor.getCount() == 0) {
										int audioId = mediaCursor.getInt(0);
										String audioTitle = mediaCursor.getString(1);
										long audioSize = mediaCursor.getLong(2);
										String audioDisplayName = mediaCursor.getString(3);
										String audioAlbum = mediaCursor.getString(4);
										String audioArtist = mediaCursor.getString(5);
										BackupAudioRepository.insert(dbhelper, backupId,
												"external",
												audioId,
												1,
												audioTitle, audioSize,
												audioDisplayName,
												audioAlbum,
												audioArtist, audioPath);
										cv.clear();
										cv.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
										cv.put(BackupGroupStateColumns.GROUP_TYPE.name,
												4);
										cv.put(BackupGroupStateColumns.FOLDER_PATH.name,
												parentDir);
										cv.put(BackupGroupStateColumns.STATE.name,
												1);
										dbhelper.insert("t_backup_group_state",
												null, cv);
									} else {
										// Column 4 of the unrestricted query is read as the state,
										// so this depends on the column order of
										// t_backup_group_state.
										int state = stateCursor.getInt(4);

										// For example, a folder with state 3 gives savedFlag 1, a
										// folder with state 2 gives 0, and any other state also
										// gives 0.
										int savedFlag = 0;
										if (state == 2) {

										} else if (state == 1) {
											savedFlag = 1;
										} else if (state == 3) {
											savedFlag = 1;
										}
										int audioId = mediaCursor.getInt(0);
										String audioTitle = mediaCursor.getString(1);
										long audioSize = mediaCursor.getLong(2);
										String audioDisplayName = mediaCursor.getString(3);
										String audioAlbum = mediaCursor.getString(4);
										String audioArtist = mediaCursor.getString(5);

										// Files in a folder that is already known add no folder
										// row; only the first file found in a new folder adds one.
										BackupAudioRepository.insert(dbhelper, backupId,
												"external",
												audioId, savedFlag,
												audioTitle, audioSize,
												audioDisplayName,
												audioAlbum,
												audioArtist, audioPath);
									}
								} finally {
									stateCursor.close();
								}
							}
						} finally {
							existsCursor.close();
						}
					}
				} finally {
					mediaCursor.close();
				}
			}
		}

		cursor = null;
		try {
			cursor = dbhelper.query("t_backup_image", null,
					BackupImageColumns.BACKUP_ID.name + " = ? and " + BackupImageColumns.SELECTED_FLAG.name + " = ?",
					new String[] { strBackupId, String.valueOf(1) }, null, null, null);
			exists = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The same steps as the audio block, with the image columns, read by index in the order of
		// mediaColumns, and folder group type 3.
		if (exists >= 1) {

			{
				String[] mediaColumns= {MediaStore.Images.Media._ID,MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.DATA};
				Cursor mediaCursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        mediaColumns, "0 < " + MediaStore.Images.ImageColumns.SIZE,
                        null, null);
				try {
					while (mediaCursor.moveToNext()) {
						// ダウンロードフォルダの場合は登録しない
                        String imagePath = mediaCursor.getString(4);
                        if (imagePath != null && imagePath.startsWith(BackupConstants.downloadDir)) {
                            continue;
                        }

                        Cursor existsCursor = dbhelper.query("t_backup_image",
                                null,
                                BackupImageColumns.BACKUP_ID.name + " = ? and "
                                        + BackupImageColumns.IMAGE_PATH.name + " = ?",
                                new String[] { strBackupId,
                                        imagePath }, null,
                                null, null);
                        try {
                            if (existsCursor.getCount() == 0) {
                                existsCursor.close();

                                File parent = new File(imagePath).getParentFile();
                                String parentDir = parent.getAbsolutePath();

                                Cursor stateCursor = dbhelper
                                        .query("t_backup_group_state",
                                                null,
                                                BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
                                                        + BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
                                                        + BackupGroupStateColumns.FOLDER_PATH.name + " = ?",
                                                new String[] {
                                                        strBackupId,
                                                        String.valueOf(3),
                                                        parentDir }, null,
                                                null, null);
                                try {
                                    // フォルダの状態が取得できない場合は新規フォルダと見なし、チェックを入れる
                                    if (!stateCursor.moveToFirst() || stateCursor.getCount() == 0) {
                                    	int imageId = mediaCursor.getInt(0);
                                        String imageTitle = mediaCursor.getString(1);
                                        long imageSize = mediaCursor.getLong(2);
                                        String imageDisplayName = mediaCursor
                                                .getString(3);
                                        BackupImageRepository
	                                        .insert(dbhelper, backupId,
	                                        		"external",
	                                        		imageId,
		                                            1,
		                                            imageTitle, imageSize,
		                                            imageDisplayName, imagePath);
                                        cv.clear();
                                        cv.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
                                        cv.put(BackupGroupStateColumns.GROUP_TYPE.name, 3);
                                        cv.put(BackupGroupStateColumns.FOLDER_PATH.name, parentDir);
                                        cv.put(BackupGroupStateColumns.STATE.name, 1);
                                        dbhelper.insert(
                                                "t_backup_group_state",
                                                null, cv);
                                    } else {
                                        int state = stateCursor
                                                .getInt(4);

                                        int savedFlag = 0;
                                        if (state == 2) {

                                        } else if (state == 1) {
                                            savedFlag = 1;
                                        } else if (state == 3) {
                                            savedFlag = 1;
                                        }
                                        int imageId = mediaCursor.getInt(0);
                                        String imageTitle = mediaCursor.getString(1);
                                        long imageSize = mediaCursor.getLong(2);
                                        String imageDisplayName = mediaCursor.getString(3);
                                        BackupImageRepository.insert(dbhelper, backupId,
                                        		"external",
                                        		imageId,
            		                            savedFlag,
            		                            imageTitle, imageSize,
            		                            imageDisplayName, imagePath);
                                    }
                                }finally {
                                    stateCursor.close();
                                }
                            }
                        }finally {
                            existsCursor.close();
                        }
                    }
				} finally {
					mediaCursor.close();
				}
			}
		}

		cursor = null;
		try {
			cursor = dbhelper.query("t_backup_video", null,
					BackupVideoColumns.BACKUP_ID.name + " = ? and " + BackupVideoColumns.SELECTED_FLAG.name + " = ?",
					new String[] { strBackupId, String.valueOf(1) }, null, null, null);
			exists = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The same steps again for videos, with folder group type 5 and the category column.
		if (exists >= 1) {
			{
				String[] mediaColumns= {MediaStore.Video.Media._ID,MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE, MediaStore.Video.VideoColumns.TITLE,
						MediaStore.Video.VideoColumns.ALBUM, MediaStore.Video.VideoColumns.ARTIST, MediaStore.Video.VideoColumns.CATEGORY, MediaStore.Video.VideoColumns.DATA};
				Cursor mediaCursor = context.getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        mediaColumns, "0 < " + MediaStore.Video.VideoColumns.SIZE, null, null);
				try {
					while (mediaCursor.moveToNext()) {
						// ダウンロードフォルダの場合は登録しない
                        String videoPath = mediaCursor.getString(7);
                        if (videoPath != null && videoPath.startsWith(BackupConstants.downloadDir)) {
                            continue;
                        }
                        Cursor existsCursor = dbhelper.query("t_backup_video",
                                null,
                                BackupVideoColumns.BACKUP_ID.name + " = ? and "
                                        + BackupVideoColumns.VIDEO_PATH.name + " = ?",
                                new String[] { strBackupId,
                                        videoPath }, null,
                                null, null);
                        try {
                            if (existsCursor.getCount() == 0) {
                                existsCursor.close();

                                File parent = new File(videoPath).getParentFile();
                                String parentDir = parent.getAbsolutePath();

                                Cursor stateCursor = dbhelper
                                        .query("t_backup_group_state",
                                                null,
                                                BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
                                                        + BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
                                                        + BackupGroupStateColumns.FOLDER_PATH.name + " = ?",
                                                new String[] {
                                                        strBackupId,
                                                        String.valueOf(5),
                                                        parentDir }, null,
                                                null, null);
                                try {
                                    // フォルダの状態が取得できない場合は新規フォルダと見なし、チェックを入れる
                                    if (!stateCursor.moveToFirst() || stateCursor.getCount() == 0) {
                                    	int videoId = mediaCursor.getInt(0);
                                        String videoTitle = mediaCursor.getString(1);
                                        long videoSize = mediaCursor
                                                .getLong(2);
                                        String videoDisplayName = mediaCursor.getString(3);
                                        String videoAlbum = mediaCursor.getString(4);
                                        String videoArtist = mediaCursor
                                                .getString(5);
                                        String videoCategory = mediaCursor
                                                .getString(6);
                                        BackupVideoRepository
                                                .insert(dbhelper,
                                                        backupId,
                                                        "external",
                                                        videoId,
                                                        1,
                                                        videoTitle,
                                                        videoSize,
                                                        videoDisplayName,
                                                        videoAlbum,
                                                        videoArtist,
                                                        videoCategory,
                                                        videoPath);
                                        cv.clear();
                                        cv.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
                                        cv.put(BackupGroupStateColumns.GROUP_TYPE.name,
                                                5);
                                        cv.put(BackupGroupStateColumns.FOLDER_PATH.name, parentDir);
                                        cv.put(BackupGroupStateColumns.STATE.name,
                                                1);
                                        dbhelper.insert(
                                                "t_backup_group_state",
                                                null, cv);
                                    } else {
                                        int state = stateCursor
                                                .getInt(4);

                                        int savedFlag = 0;
                                        if (state == 2) {

                                        } else if (state == 1) {
                                            savedFlag = 1;
                                        } else if (state == 3) {
                                            savedFlag = 1;
                                        }

                                        int videoId = mediaCursor.getInt(0);
                                        String videoTitle = mediaCursor.getString(1);
                                        long videoSize = mediaCursor
                                                .getLong(2);
                                        String videoDisplayName = mediaCursor.getString(3);
                                        String videoAlbum = mediaCursor.getString(4);
                                        String videoArtist = mediaCursor
                                                .getString(5);
                                        String videoCategory = mediaCursor
                                                .getString(6);

                                        BackupVideoRepository
                                                .insert(dbhelper,
                                                        backupId,
                                                        "external",
                                                        videoId,
                                                        savedFlag,
                                                        videoTitle,
                                                        videoSize,
                                                        videoDisplayName,
                                                        videoAlbum,
                                                        videoArtist,
                                                        videoCategory,
                                                        videoPath);

                                    }
                                }finally {
                                    stateCursor.close();
                                }
                           }
                        }finally {
                            existsCursor.close();
                        }
                    }
                }finally {
                    mediaCursor.close();
                }
			}
		}
		// Documents are handled last, by updateDocumentInfo.
		updateDocumentInfo(context, dbhelper, backupId);
	}

	// 書類情報を更新する
	private static void updateDocumentInfo(Context context, SQLiteDatabase dbhelper, long backupId) {
		// The same steps as the media blocks of updateBackupInfo, for documents with folder group
		// type 7, but the file list comes from DocumentEnumerator; a null cursor from it ends the
		// method.
		final String strBackupId = String.valueOf(backupId);

		final ContentValues cv = new ContentValues();

		int exists;

		Cursor cursor = null;
		try {
			cursor = dbhelper.query("t_backup_document", null,
					BackupDocumentColumns.BACKUP_ID.name + " = ? and " + BackupDocumentColumns.SELECTED_FLAG.name + " = ?",
					new String[] { strBackupId, String.valueOf(1) }, null, null, null);
			exists = cursor.getCount();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (exists >= 1) {

			String[] mediaColumns= {
					MediaStore.Files.FileColumns._ID,
					MediaStore.Files.FileColumns.DISPLAY_NAME,
					MediaStore.Files.FileColumns.SIZE,
					MediaStore.Files.FileColumns.TITLE,
					MediaStore.Files.FileColumns.DATA,
					MediaStore.Files.FileColumns.MEDIA_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE
					};

			final Cursor mediaCursor = DocumentEnumerator.create().extractDocumentContent(context, "external", mediaColumns);
			if (mediaCursor == null) {
				return;
			}

			try {
				while (mediaCursor.moveToNext()) {
					// ダウンロードフォルダの場合は登録しない
					String documentPath = mediaCursor.getString(4);
					if (documentPath != null && documentPath.startsWith(BackupConstants.downloadDir)) {
						continue;
					}

                    Cursor existsCursor = dbhelper.query("t_backup_document",
                            null,
                            BackupDocumentColumns.BACKUP_ID.name + " = ? and "
                                    + BackupDocumentColumns.DOCUMENT_PATH.name + " = ?",
                            new String[] { strBackupId,
                                    documentPath }, null,
                            null, null);
					try {
						if (existsCursor.getCount() == 0) {
							existsCursor.close();

							File documentFile = new File(documentPath);
							// Directories in the enumerated list are skipped and never inserted.
							if (documentFile.isDirectory()) {
								continue;
							}

							File parent = documentFile.getParentFile();
							String parentDir = parent.getAbsolutePath();
							Cursor stateCursor = dbhelper
									.query("t_backup_group_state",
											null,
											BackupGroupStateColumns.BACKUP_ID.name + " = ? and "
													+ BackupGroupStateColumns.GROUP_TYPE.name + " = ? and "
													+ BackupGroupStateColumns.FOLDER_PATH.name + " = ?",
											new String[] {
											strBackupId,
											String.valueOf(7),
											parentDir }, null, null, null);
							try {
								// フォルダの状態が取得できない場合は新規フォルダと見なし、チェックを入れる
								if (!stateCursor.moveToFirst() || stateCursor.getCount() == 0) {
									int documentId = mediaCursor.getInt(0);
									String documentTitle = mediaCursor.getString(1);
									long documentSize = mediaCursor.getLong(2);
									String documentDisplayName = mediaCursor.getString(3);

									// Null titles and display names are stored as empty strings.
									BackupDocumentRepository.insert(dbhelper, backupId,
											"external",
											documentId,
											1,
											StringUtil.nullToEmpty(documentTitle), documentSize, StringUtil.nullToEmpty(documentDisplayName), documentPath);
									cv.clear();
									cv.put(BackupGroupStateColumns.BACKUP_ID.name, backupId);
									cv.put(BackupGroupStateColumns.GROUP_TYPE.name,
											7);
									cv.put(BackupGroupStateColumns.FOLDER_PATH.name, parentDir);
									cv.put(BackupGroupStateColumns.STATE.name,
											1);
									dbhelper.insert("t_backup_group_state",
											null, cv);
								} else {
									int state = stateCursor.getInt(4);

									int savedFlag = 0;
									if (state == 2) {

									} else if (state == 1) {
										savedFlag = 1;
									} else if (state == 3) {
										savedFlag = 1;
									}

									int documentId = mediaCursor.getInt(0);
									String documentTitle = mediaCursor.getString(1);
									long documentSize = mediaCursor.getLong(2);
									String documentDisplayName = mediaCursor.getString(3);

									BackupDocumentRepository.insert(dbhelper, backupId,
											"external",
											documentId,
											savedFlag,
											StringUtil.nullToEmpty(documentTitle), documentSize, StringUtil.nullToEmpty(documentDisplayName), documentPath);
								}
							} finally {
								stateCursor.close();
							}
						}
					} finally {
						existsCursor.close();
					}
				}
			} finally {
				mediaCursor.close();
			}
		}
	}

    /**
     * Deletes audio, image, video and document rows whose file no longer exists or cannot be read.
     * If no plugin packages are installed, all plugin rows of this definition are deleted; if the
     * plugin query fails, the failure is recorded and the rows stay.
     */
    private static void deleteNotExistsData(Context context, SQLiteDatabase dbhelper, long backupId) {
        List<BackupAudioDto> audioList = BackupAudioRepository.listByBackupId(dbhelper, backupId);
        for (BackupAudioDto dto : audioList) {
            File file = new File(dto.audioPath);
            if (!file.exists() || !file.canRead()) {
                BackupAudioRepository.deleteById(dbhelper, dto.id);
            }
        }
        List<BackupImageDto> imageList = BackupImageRepository.listByBackupId(dbhelper, backupId);
        for (BackupImageDto dto : imageList) {
            File file = new File(dto.imagePath);
            if (!file.exists() || !file.canRead()) {
                BackupImageRepository.deleteById(dbhelper, dto.id);
            }
        }
        List<BackupVideoDto> videoList = BackupVideoRepository.listByBackupId(dbhelper, backupId);
        for (BackupVideoDto dto : videoList) {
            File file = new File(dto.videoPath);
            if (!file.exists() || !file.canRead()) {
                BackupVideoRepository.deleteById(dbhelper, dto.id);
            }
        }
        List<BackupDocumentDto> documentList = BackupDocumentRepository.listByBackupId(dbhelper, backupId);
        for (BackupDocumentDto dto : documentList) {
            File file = new File(dto.documentPath);
            if (!file.exists() || !file.canRead()) {
                BackupDocumentRepository.deleteById(dbhelper, dto.id);
            }
        }
        try {
            PluginManager pm = new PluginManager(context);
            List<ResolveInfo> ris = pm.queryPluginPackages();
            if (ris == null || ris.size() == 0) {
                dbhelper.delete("t_backup_user_app_data", BackupUserAppDataColumns.BACKUP_ID.name + " = ? ",
                        new String[] { Long.toString(backupId) });
            }
        } catch (Exception e) {
            CrashReporter.recordException(e);
            Log.e(TAG, "FAILED TO ACCESS BACKUP PLUGIN.", e);
        }

    }

    /**
     * Adds a selected plugin row only for a package that has an extractor and a positive count;
     * other packages are left out. A failed insert throws RuntimeException, which updateBackupInfo
     * records and ignores.
     */
    private static void insertUserAppData(SQLiteDatabase db, long backupId, BackupContext context, ResolveInfo info) {
        String packageName = info.activityInfo.packageName;
        String receiverName = info.activityInfo.name;
        String displayName = info.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();

		boolean quatefen = false;
		long count = 0;
		UserAppDataExtractor exm = ExtractorManager.getExtractor(context, UserAppDataExtractor.class, packageName);
		quatefen = (exm != null);
		if(quatefen) {
			exm.setPackageName(packageName);

			count = exm.count(context);
		}
        if(count <= 0) {// データを抽出可能なプラグインだけ処理する
        	return;
        }

        ContentValues cv = new ContentValues();
        cv.put(BackupUserAppDataColumns.BACKUP_ID.name, backupId);
        cv.put(BackupUserAppDataColumns.PACKAGE_NAME.name, packageName);
        cv.put(BackupUserAppDataColumns.RECEIVER_NAME.name, receiverName);
        cv.put(BackupUserAppDataColumns.SELECTED_FLAG.name, 1);
        cv.put(BackupUserAppDataColumns.DISPLAY_NAME.name, displayName);
        cv.put(BackupUserAppDataColumns.COUNT.name, count);
        cv.put(BackupUserAppDataColumns.RESULT_FLAG.name, 0);
        long id = db.insert("t_backup_user_app_data", null, cv);
        if (id < 0) {
            throw new RuntimeException();
        }
    }

	/**
	 * Prunes old backups by walking all history rows newest first. Names are cut at the first
	 * colon. A failed row protects its name, and a row repeating the previous name and type is
	 * skipped. Among the remaining rows whose files exist and whose storage fits the kind of the
	 * first row, the first save_limit are kept and every later one is deleted with its hash files.
	 * Example with a limit of 2, all on storage type 1 with existing files, newest first: A
	 * succeeded and is kept, B failed and is protected, C is kept, D is deleted.
	 */
	private void deleteSavedFile(String savePref) {
		try {
			// The preference string is parsed as the number of backups to keep; text that is not a
			// number throws, and the outer catch records it.
			Integer save_limit = 1;	// 保存件数
			if(savePref != null) {
				save_limit = Integer.parseInt(savePref);
			} else if(savePref == null && mTemporaryDelete) {// 一時操作で既に削除済みのため自動削除処理をスルー
				return;
			}
			final String orderBy = HistoryColumns.START_DATETIME.name + " Desc,"
					+ HistoryColumns.STORAGE_TYPE.name + ","
					+ HistoryColumns.FILE_NAME.name;
			SQLiteDatabase db = mMyBackupContext.getInternalDatabase();
			Cursor cursor = null;
			try {
				cursor = db.query("t_history",
						new String[] { HistoryColumns.STORAGE_TYPE.name,
						HistoryColumns.FILE_NAME.name,
						HistoryColumns.RESULT_FLAG.name }, null,
						null, null, null, orderBy);

				int nWindow = 0;
				String matchedFileName=null;
				Integer matchedStorageType = null;
				// Fixed by the newest row: 6 if that row has storage type 6, otherwise 1. Rows of
				// type 6 are then pruned only when the newest row is type 6, and other types only
				// when it is not.
				int unifiedStorageType=0;

				// Name and storage type pairs that must not be deleted: failed backups and the
				// ones already kept.
				ArrayList<String[]> checkDeleteArray = new ArrayList<>();

				while (cursor.moveToNext()) {
					// FileNameの「:」以降は取り除く。
					String fileName = cursor.getString(1).split(":")[0];
					int storageType=cursor.getInt(0);
					int resultFlag = cursor.getInt(2);

					if(unifiedStorageType==0){
						if(storageType!=6){
							unifiedStorageType=1;
						}else {
							unifiedStorageType = 6;
						}
					}
					File appFile = AppUtil.getLocalAppFile(storageType, fileName);
					File mediaFile = AppUtil.getLocalMediaFile(storageType, fileName);

					// 失敗した履歴は処理をスルーさせる
					if(resultFlag == 1 && savePref != null) {
						// 削除対象外リストに追加
						checkDeleteArray.add(makeCheckArray(fileName, storageType));
						continue;
					}

					// FileNameが同じであれば、スキップ
					if(matchedFileName!=null
							&& matchedStorageType != null
							&& matchedFileName.equals(fileName)
							&& matchedStorageType == storageType){
						// Only the immediately previous processed row is compared, so the same
						// name appearing again further down is handled again.
						continue;
					}

					matchedStorageType=storageType;

					// ファイルがない場合は対象外
					if(!appFile.exists())appFile=null;
					if(!mediaFile.exists())mediaFile=null;

					// ファイルが存在し、削除対象外でなく、バックアップ先が混在しない場合のみ処理する
					if((appFile != null || mediaFile != null)
							&& !isDeletedFile(checkDeleteArray, fileName, storageType)
							&& (unifiedStorageType == storageType || unifiedStorageType == 1 && storageType != 6)) {
						// 保存件数を超えたファイルは削除
						if(nWindow == save_limit) {
							// Once nWindow reaches the limit it never changes, so every later
							// matching backup is deleted.
							if(appFile != null) {
								appFile.delete();
								FileHashUtil.deleteHashFile(appFile);
							}
							if(mediaFile != null) {
								mediaFile.delete();
								FileHashUtil.deleteHashFile(mediaFile);
							}

						} else {
							// ファイル残すファイルなら保持リストに追加
							checkDeleteArray.add(makeCheckArray(fileName, storageType));
							nWindow++;
						}
					}


					matchedFileName = fileName;

				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			CrashReporter.recordException(e);
			e.printStackTrace();
		}
	}

	private String[] makeCheckArray(String fileName, Integer storageType) {
		return new String[] {fileName, String.valueOf(storageType)};
	}

	/**
	 * Returns true when the name is on the keep list. If either side has storage type 6 the types
	 * must also match; otherwise the name alone decides.
	 */
	private boolean isDeletedFile(ArrayList<String[]> checkDeleteArray, String fileName, Integer storageType) {
		for (int i = 0; i < checkDeleteArray.size(); i++) {
			String[] check = checkDeleteArray.get(i);
			String checkFileName = check[0];
			int checkStorageType = Integer.parseInt(check[1]);

			if( storageType == 6 || checkStorageType == 6 ) {
				if(checkFileName.equals(fileName) && checkStorageType == storageType) {
					return true;
				}
			} else {
				if (checkFileName.equals(fileName)) {
					return true;
				}
			}
		}

		return false;
	}

	private void sendCompleted(String uid, boolean cancelRequested,
			ParcelableException ex) {
		mBackupService.notifyCompleted(
				mMyBackupContext.getBackupId(), uid,
				cancelRequested, ex);
	}

	/**
	 * Sends the current unit's counts first, then an overall snapshot summed over all four unit
	 * lists, in which done means processed plus erred plus skipped. Standard-app units count only
	 * when enabled. The remaining-work estimate weights app units by one tenth of getRemainingWork
	 * and zip media by five times it, while cloud units use the bytes not yet uploaded divided by
	 * the average speed.
	 */
	private void sendCurrentProgress() {
		mBackupService.notifyProgress(mMyBackupContext.getBackupId(), mCurrentProcessingBackupUnit
				.getProcessed(), mCurrentProcessingBackupUnit.getSkipped(), mCurrentProcessingBackupUnit
				.getTotal(), mCurrentProcessingBackupUnit.getDataName(),
				mCurrentProcessingBackupUnit.getDataEntryType());
		int total = 0;
		int processed = 0;
		long remaining = 0;
		for (SystemAppBackupUnit unit : mSystemAppBackupUnits) {
			if (unit.isEnabled()) {
				total += unit.getTotal();
				processed += unit.getProcessed() + unit.getErred() + unit.getSkipped();
				remaining += unit.getRemainingWork() / 10;
			}
		}
		for (UserAppBackupUnit unit : mUserAppBackupUnits) {
			total += unit.getTotal();
			processed += unit.getProcessed() + unit.getErred()+ unit.getSkipped();
			remaining += unit.getRemainingWork() / 10;
		}
		for (MediaBackupToZipUnit unit : mMediaBackupToZipUnits) {
			total += unit.getTotal();
			processed += unit.getProcessed() + unit.getErred()+ unit.getSkipped();
			remaining += unit.getRemainingWork() * 5;
		}
		boolean canUploadSpeedAvgMeasured=mUploadTimeInMillis!=0L;
		// The speed in bytes per second is floored at 1, so the division below is never by zero.
		// 500 bytes over 2,000 ms computes 250, while 1 byte over 2,000 ms computes 0 and becomes
		// 1. At 2,000,000 bytes per second, a unit with 10,000,000 bytes left adds 5.
		long speed=canUploadSpeedAvgMeasured ? ((mUploadSize*1000L / mUploadTimeInMillis)==0 ? 1 : (mUploadSize*1000l/mUploadTimeInMillis)) : 0;
		for(MediaBackupToCloudUnit unit:mMediaBackupToCloudUnits){
			total +=unit.getTotal();
			processed += unit.getProcessed() + unit.getErred() + unit.getSkipped();
			// Before any speed has been measured, cloud units add nothing to the estimate.
			remaining += canUploadSpeedAvgMeasured ? unit.getNotUploadFileSize() / speed : 0;
		}

		// type falls back to -1 only when no unit is current, but the name and counts below still
		// read the current unit.
		int type = -1;
		if (mCurrentProcessingBackupUnit != null) {
			type = mCurrentProcessingBackupUnit.getDataEntryType();
		}
		mBackupService.notifyTotalProgress(mMyBackupContext
				.getBackupId(), calcPercent(processed, total),
				mCurrentProcessingBackupUnit.getDataName(),
				mCurrentProcessingBackupUnit.getProcessed(),
				mCurrentProcessingBackupUnit.getTotal(), (int)remaining, type,
				canUploadSpeedAvgMeasured
		);
	}

	/**
	 * Integer percent, rounded down: 2 of 3 gives 66, and an empty total gives 0.
	 */
	private static int calcPercent(int processed, int total) {
		if (total == 0) {
			return 0;
		}
		return processed * 100 / total;
	}

	/**
	 * @return セカンダリストレージ(SDカード)のディレクトリ(getExternalFilesDir()と同じ形式)
	 */
	private File getSecondaryExternalStorage() {
		// getExternalFilesDirs lists the primary volume first and may hold null for a volume that
		// is not available. The second entry is taken as the secondary volume, and the parent of
		// its app-specific files folder is returned when it can be written.
		final File[] externalStorageList = mMyBackupContext.getExternalFilesDirs(null);
		// Externalストレージが存在しない場合、または、SecondaryExternal(SDカード)が無い場合は、null(なにもしない)
		if (externalStorageList == null || externalStorageList.length < 2 ) {
			return null;
		}
		// 2番目の要素をセカンダリストレージとして扱う
		if (externalStorageList[1] == null) {
			return null;
		}
		final File secondaryExternalDir = externalStorageList[1].getParentFile();

		if( secondaryExternalDir.canWrite() ) {
			return secondaryExternalDir;
		}
		return null;
	}

	/**
	 * Primary External Storageが対象且つPCモードでないかの判定
	 *
	 * @param backupDto
	 * @return trueの場合は対象
	 */
	private boolean isPrimaryExternalStorageBackup(BackupDto backupDto) {
		// True only for storage type 1 outside PC mode, and only when the platform's external
		// storage directory equals StorageHelper.getExternalDir().
		if ( backupDto.storageType == 1
				&& !mMyBackupContext.mIsPcConnection
				&& Environment.getExternalStorageDirectory().equals(StorageHelper.getExternalDir()) ) {
			return true;
		}
		return false;
	}

	/**
	 * Only an IOException is rethrown; null and any other exception are ignored.
	 */
	private void throwIfIOException(Exception caught) throws IOException {
		if (caught == null) return;
		if (caught instanceof IOException) {
			throw (IOException)caught;
		}
	}

	/**
	 * Uploads the metadata twice: once after refreshing the credentials, with failures becoming
	 * 007005, and again after managing cloud generations, with failures becoming 007006. The
	 * thumbnail upload service is started as a foreground service between the two steps.
	 */
	private void uploadMeta(int exeFlag) throws ErrorCodeException {
		Map<String, CredentialInfo> map;
		try {
			MultiCloudUtil2.fetchAuthPreferences(mMyBackupContext, false);
			map = JsCloudClient.getExtCredentials();
			MultiCloudBackupUtil.metaUpload(mMyBackupContext, mMyBackupContext.getInternalDatabase(), map.keySet(), exeFlag);
		} catch (MultiCloudUtil2.FailedToGetAuthPrefsException | IOException e) {
			throw new ErrorCodeException(mMyBackupContext, "007005", getString(R.string.message_meta_upload_failed), e);
		}

		Intent thumbnailIntent=new Intent(mMyBackupContext, ThumbnailUploadService.class);
		ContextCompat.startForegroundService(mMyBackupContext, thumbnailIntent);
		try {
			MultiCloudBackupUtil.manageMultiCloudGeneration(mMyBackupContext, mMyBackupContext.getInternalDatabase());
			MultiCloudBackupUtil.metaUpload(mMyBackupContext, mMyBackupContext.getInternalDatabase() , map.keySet(), exeFlag);
		} catch (IOException e) {
			throw new ErrorCodeException(mMyBackupContext, "007006", getString(R.string.message_meta_upload_failed), e);
		}
	}

	/**
	 * Used on error paths: it terminates each existing destination and only records failures, so
	 * the error already in flight is the one that propagates.
	 */
	private void closeZip() {
		if (mMyBackupContext.getAppDestination() != null) {
			try {
				mMyBackupContext.getAppDestination().terminate();
			} catch (Exception e) {
				CrashReporter.recordException(e);
			}
		}
		if (mMyBackupContext.getMediaDestination() != null) {
			try {
				mMyBackupContext.getMediaDestination().terminate();
			} catch (Exception e) {
				CrashReporter.recordException(e);
			}
		}
	}
}
