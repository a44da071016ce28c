/*
 * Runs a one-shot background job that makes medium and large thumbnails of selected local media,
 * uploads both to S3 under a temporary key prefix, registers each with the JSBP media API and
 * records it in a local table. onCreate starts a single worker thread unless a backup service is
 * running or a worker already exists. The check-and-start is guarded by a class-level lock on the
 * static thread field. The worker calls registerThumbnails, then clears the field and stops the
 * service, while onDestroy interrupts it. The first upload, media-creation or local I/O failure
 * ends the loop and is passed to the crash reporter.
 */
package jp.co.milarix.backup.service;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.DatabaseHelper;
import jp.co.milarix.backup.api.jsbp.JSBPModel;
import jp.co.milarix.backup.api.jsbp.TempAuthSource;
import jp.co.milarix.backup.domain.model.media.LocalMedia;
import jp.co.milarix.backup.domain.model.media.MediaItemRecord;
import jp.co.milarix.backup.domain.usecase.backup.JSBPUploadToS3UseCase;
import jp.co.milarix.backup.domain.usecase.backup.ThumbnailTargetFinder;
import jp.co.milarix.backup.api.exception.LocalIOException;
import jp.co.milarix.backup.repository.RegisteredThumbnailRepository;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.NetworkSettings;
import jp.co.milarix.backup.util.PreferenceHelper;
import jp.co.milarix.backup.util.ThumbnailCreator;
import jp.co.milarix.common.DirectoryUtils;
import jp.co.milarix.common.FileChecks;
import jp.co.milarix.common.ContextUtils;

/**
 * サムネイル登録を非同期で行うためのサービスです。
 */
public class ThumbnailRegistrationService extends BaseService {

	private Context context;
	/**
	 * Static so that one worker is shared across service instances; read and written only while
	 * holding the class lock.
	 */
	private static ThumbnailThread thumbnailThread;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();

		// Same lock as onDestroy and the worker's finally block, so checking and starting the
		// worker cannot interleave with clearing it.
		synchronized (ThumbnailRegistrationService.class) {
			if (isBackupRunning()) {
				stopSelf();
			} else if (thumbnailThread == null) {
				thumbnailThread = new ThumbnailThread();
				thumbnailThread.start();
			} else {
				// A worker is already running, so this instance stops itself while the existing
				// thread carries on.
				stopSelf();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Work starts in onCreate, not here; START_NOT_STICKY means the service is not recreated
		// after its process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		synchronized (ThumbnailRegistrationService.class) {
			if (thumbnailThread != null) {
				// Only sets the worker's interrupt flag; the static field is cleared by the worker
				// itself, not here.
				thumbnailThread.interrupt();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void registerThumbnails() {
		if (!BackupUtils.isJs3Enabled(context)) {
			return;
		}
		if (!NetworkSettings.getInstance(context).isAvailable()) {
			return;
		}
		JS3Model js3 = new JS3Model();
		js3.isDeviceIdMissing(context);
		String accountId = js3.getChargeId();
		if (TextUtils.isEmpty(accountId)) {
			return;
		}
		boolean isJs3Free = AgreementManager.JSBACKUP.isAgreed(context);
		if (!isJs3Free) {
			// 再付与の通知は最大で1週間に1回だけ表示する
			long lastNotifyShowTime = PreferenceHelper.getLong(context,
					"pref_re_grant_notify_show_time", 0L);
			// The interval is 7*24*60*60*1000 = 604,800,000 ms; with the default of 0 the check
			// passes, so the first run without agreement always shows the notification.
			if (lastNotifyShowTime + 7 * 24 * 60 * 60 * 1000L < System
					.currentTimeMillis()) {
				BackupUtils.showReGrantNotification(context);
				PreferenceHelper
						.putLong(context,
								"pref_re_grant_notify_show_time",
								System.currentTimeMillis());
			}
			// Without agreement no thumbnails are processed, whether or not the notification was
			// shown.
			return;
		}
		JSBPModel jsbp = new JSBPModel();
		jsbp.setContext(context);
		SQLiteDatabase db = DatabaseHelper.getInstance(true).getReadableDatabase();
		List<MediaItemRecord> records = jsbp.loadMediaItems(db);
		List<LocalMedia> thumbnailTargets = ThumbnailTargetFinder
				.find(context, records);
		File thumbnailFilesDir = new File(BackupUtils.getTempDir(context),
				"thumbnail");
		// Removes leftovers from an earlier run before the directory is checked or created below.
		DirectoryUtils.clear(thumbnailFilesDir);

		if (thumbnailFilesDir.exists() || thumbnailFilesDir.mkdirs()) {
			// nothing to do.
		} else {
			return;
		}

		/** ファイル名生成用のタイムスタンプを取得。 */
		long completeTimestamp = js3.getBackupResultInsertTime();
		TempAuthSource auth = TempAuthSource.getInstance();
		try {
			for (LocalMedia thumbnailTarget : thumbnailTargets) {
				File originalFile = thumbnailTarget.getFile();
				if (!FileChecks.isReadable(originalFile)) {
					// Unreadable sources are skipped without raising an error.
					continue;
				}
				String baseName = UUID.randomUUID().toString();
				// With timestamp 1000, account A and a jpg source, this gives 1000_A_<uuid>, then
				// files 1000_A_<uuid>_m.jpg and 1000_A_<uuid>_l.jpg.
				String fileName = Long.toString(completeTimestamp) + "_" + accountId + "_" + baseName;
				String ext = "." + FileUtils.getExtension(originalFile);
				File m_destFile = new File(thumbnailFilesDir, fileName
						+ "_m" + ext);
				File l_destFile = new File(thumbnailFilesDir, fileName
						+ "_l" + ext);
				try {
					if (!ThumbnailCreator.Images.createMediumThumbnail(originalFile,
							m_destFile)) {
						// Thrown to the outer catch, so it ends the whole loop, not just this
						// item; the finally block still deletes any partial files.
						throw new LocalIOException("failed to create thumbnail.");
					}
					if (!ThumbnailCreator.Images.createLargeThumbnail(originalFile,
							l_destFile)) {
						throw new LocalIOException("failed to create thumbnail.");
					}

					String key_m = "js3tmp/" + m_destFile.getName();
					// Both images are uploaded before uploadMedia, and their keys share the
					// fileName base that uploadMedia is given.
					JSBPUploadToS3UseCase.upload(context, auth, m_destFile, key_m, true);
					String key_l = "js3tmp/" + l_destFile.getName();
					JSBPUploadToS3UseCase.upload(context, auth, l_destFile, key_l, true);

					jsbp.uploadMedia(fileName, ext, jsbp.buildUploadRequest(completeTimestamp, accountId, thumbnailTarget));
					// Reached only when both uploads and uploadMedia returned without throwing.
					RegisteredThumbnailRepository.insert(db,
							thumbnailTarget.getMediaId(),
							originalFile.getAbsolutePath(),
							originalFile.length());
				} finally {
					// Temporary files are removed after every item, whether it succeeded or threw.
					if (m_destFile.exists()) {
						if (!m_destFile.delete()) {
						}
					}
					if (l_destFile.exists()) {
						if (!l_destFile.delete()) {
						}
					}
				}
			}
		} catch (JSBPUploadToS3UseCase.FailedToUploadException.ErrorResponse |
				JSBPUploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.Unexpected |
				JSBPUploadToS3UseCase.FailedToUploadException.Local |
				JSBPUploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.ErrorResponse |
				JSBPUploadToS3UseCase.FailedToUploadException.Unexpected |
				JSBPUploadToS3UseCase.FailedToUploadException.Network |
				JSBPUploadToS3UseCase.FailedToUploadException.FailedToGetTempAuth.Network |
				JSBPModel.FailedToCreateMediaDataException.Network |
				JSBPModel.FailedToCreateMediaDataException.Unexpected |
				JSBPModel.FailedToCreateMediaDataException.ErrorResponse |
				LocalIOException e) {
			// Items finished before the failure keep their local records; the remaining targets
			// are not processed.
			CrashReporter.recordException(e);
		}
	}

	/**
	 * onCreate uses this to keep thumbnail work from starting while BackupService or
	 * EasyBackupService is running.
	 */
	private boolean isBackupRunning() {
		if (ContextUtils.isServiceRunning(context, BackupService.class)
				|| ContextUtils.isServiceRunning(context, EasyBackupService.class)) {
			return true;
		}
		return false;
	}

	/**
	 * サムネイル登録の為のスレッド。
	 */
	private class ThumbnailThread extends Thread {
		@Override
		public void run() {
			try {
				registerThumbnails();
			} finally {
				synchronized (ThumbnailRegistrationService.class) {
					// Cleared under the lock before stopSelf, even if registerThumbnails threw, so
					// a later onCreate can start a new worker.
					thumbnailThread = null;
				}
				stopSelf();
			}
		}
	}
}
