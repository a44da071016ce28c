/*
 * Restore context: it adds switches for what a restore covers, the source archives, and cloud and
 * charge details, all with defaults that subclasses override. getProgressCallback turns any plain
 * ProgressCallback into a RestoreProgressCallback, so restore code can always send the richer
 * notifications. create builds a minimal instance that supplies writable databases and returns
 * null for the backup id, the metadata and both archive sources.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.util.ZipArchiveAccess;

/**
 * 復元処理のコンテキスト。<br>
 */
public abstract class RestoreContext extends OperationContext {

	/** 復元の進捗状況インターフェース。 */
	public interface RestoreProgressCallback extends ProgressCallback {
		/** 同じデータが既にあるので復元しなかった。 */
		void skippedDuplicate(String path);
		/** ウイルスが見つかったので復元しなかった。 */
		void skippedDatasaveboxVirus(String path);
		/** subjectのデータを復元できなかった。 */
		void errored(String subject, Exception e);
		/** メディアをtotalTime（ミリ秒）でtotalSizeバイト復元した。 */
		void mediaRestored(long totalSize, long totalTime);
	}


	protected RestoreContext(Context baseContext) {
		super(baseContext);
	}

	protected RestoreContext(Context baseContext, ProgressCallback callback) {
		super(baseContext, callback);
	}

	/**
	 * Each does* switch defaults to false and is on only when a subclass overrides it.
	 */
	public boolean doesRestoreSyncData() {
		return false;
	}

	public boolean doesDeleteBeforeRestore() {
		return false;
	}

	public boolean doesRestoreSettings() {
		return false;
	}

	/**
	 * 復元の進捗状況インターフェースを取得。復元用でないコールバックが渡されている場合、
	 * 復元用の通知は捨てて、それ以外を転送する。
	 */
	@Override
	public RestoreProgressCallback getProgressCallback() {
		final ProgressCallback callback = super.getProgressCallback();
		// A listener that already implements the restore interface is returned as is.
		if (callback instanceof RestoreProgressCallback) {
			return (RestoreProgressCallback) callback;
		}
		// Otherwise a new adapter is built on every call, so two calls return different objects
		// that wrap the same listener.
		return new RestoreProgressCallback() {
			public void startedDeletionBeforeRestore() { callback.startedDeletionBeforeRestore(); }
			public void deletedBeforeRestore() { callback.deletedBeforeRestore(); }
			public void started(int total) { callback.started(total); }
			public void skipped(String path) { callback.skipped(path); }
			public void processed() { callback.processed(); }
			public void finished() { callback.finished(); }
			public void errored(Exception e) { callback.errored(e); }
			public void canceled() { callback.canceled(); }
			// Both restore-specific skip reasons turn into the plain skipped(path), so the wrapped
			// listener still counts them but cannot tell a duplicate from a virus find.
			public void skippedDuplicate(String path) { callback.skipped(path); }
			public void skippedDatasaveboxVirus(String path) { callback.skipped(path); }
			// The subject is dropped; only the exception reaches the wrapped listener.
			public void errored(String subject, Exception e) { callback.errored(e); }
			// Media size and time have no plain counterpart and are discarded.
			public void mediaRestored(long totalSize, long totalTime) { }
		};
	}

	/** 画像を必要に応じて圧縮して復元するか。 */
	public boolean isCompressIfNeed() {
		return false;
	}

	/** クラウドに登録したこの端末のデバイスID。クラウドからの復元でない場合はnull。 */
	public String getJsCloudDeviceId() {
		return null;
	}

	/** 復元元（BackupTask.DESTINATION_*）。 */
	public int getDestination() {
		// Defaults to the SD-card destination constant from BackupTask.
		return BackupTask.DESTINATION_SD;
	}

	/** 操作の種類（RestoreTask.OPERATION_TYPE_*）。 */
	public int getOperationType() {
		return RestoreTask.OPERATION_TYPE_RESTORE;
	}

	/**
	 * The defaults below return null or false; subclasses override the ones they support.
	 */
	public boolean isAvailableCharge() {
		return false;
	}

	public Long getTransaction() {
		return null;
	}

	public String getRestoreDataChargeId() {
		return null;
	}

	public String getHash() {
		return null;
	}

	/**
	 * Both archive sources are abstract; the instance from create returns null for each, so code
	 * using that instance must cope with a missing source.
	 */
	public abstract ZipArchiveAccess getAppSource();
	public abstract ZipArchiveAccess getMediaSource();

	public static RestoreContext create(Context context) {
		return new RestoreContext(context) {
			// Both helpers are fetched once, when the instance is created; the accessors below ask
			// them for a writable database on every call.
			final BackupDbOpenHelper mHelperInternal = BackupDbOpenHelper.getDatabase(false);
			final BackupDbOpenHelper mHelperTemporary = BackupDbOpenHelper.getBackupDatabase();

			@Override
			public SQLiteDatabase getInternalDatabase() {
				return mHelperInternal.getWritableDatabase();
			}

			@Override
			public SQLiteDatabase getTemporaryDatabase() {
				return mHelperTemporary.getWritableDatabase();
			}

			@Override
			public Long getBackupId() {
				return null;
			}

			@Override
			public BackupMetadata getMetadata() {
				return null;
			}

			@Override
			public ZipArchiveAccess getAppSource() {
				return null;
			}

			@Override
			public ZipArchiveAccess getMediaSource() {
				return null;
			}
		};
	}
}
