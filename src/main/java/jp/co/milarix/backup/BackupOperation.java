/*
 * Base for backup runs: on top of BackupTask it adds an operation type, a progress callback that
 * defaults to a shared no-op, a slot for the MMS part size, and abstract archive writers for media
 * and app data.
 */
package jp.co.milarix.backup;

import android.content.Context;

import jp.co.milarix.backup.util.ArchiveWriter2;

public abstract class BackupOperation extends BackupTask {

	/**
	 * Candidate values for getOperationType.
	 */
	public static final int OPERATION_TYPE_BACKUP = 1;
	public static final int OPERATION_TYPE_AUTO_BACKUP = 2;
	public static final int OPERATION_TYPE_AUTO_UPLOAD = 3;

	public interface BackupProgressCallback extends BackupListener {

		public static class NoOpProgressCallback extends NoOpBackupListener
				implements BackupProgressCallback {

			public static final NoOpProgressCallback INSTANCE2 = new NoOpProgressCallback();

			@Override
			public void onProgress(long showProgress) {
				// NoOp
			}

			@Override
			public void onProgressTotal(long progress, long total) {
				// NoOp
			}
		}

		void onProgress(long showProgress);

		void onProgressTotal(long progress, long total);

	}

	public abstract int getOperationType();

	/**
	 * MMSパートのバックアップサイズ。
	 */
	private Long mBackupMmsPartSize;

	protected final BackupProgressCallback mCallback;

	protected BackupOperation(Context context) {
		// The default no-op callback lets subclasses call mCallback methods without null checks.
		this(context, BackupProgressCallback.NoOpProgressCallback.INSTANCE2);
	}

	protected BackupOperation(Context context, BackupProgressCallback callback) {
		super(context);
		mCallback = callback;
	}

	public BackupProgressCallback getProgressCallback() {
		return mCallback;
	}

	public final void setBackupMmsPartSize(Long value) {
		mBackupMmsPartSize = value;
	}

	public final Long getBackupMmsPartSize() {
		return mBackupMmsPartSize;
	}

	public abstract ArchiveWriter2 getMediaDestination();
	
	public abstract ArchiveWriter2 getAppDestination();
}
