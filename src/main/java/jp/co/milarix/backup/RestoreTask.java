/*
 * Base for restore runs. It adds a restore listener that defaults to a shared no-op, an operation
 * type, a compression flag and abstract zip sources for media and app data. Option methods default
 * to false or null, and subclasses can override them to turn on settings, sync data,
 * delete-before-restore or charge details.
 */
package jp.co.milarix.backup;

import android.content.Context;

import jp.co.milarix.backup.util.ZipArchiveAccess;

public abstract class RestoreTask extends BackupTask {

	public static final int OPERATION_TYPE_RESTORE = 1;

	public interface RestoreListener extends BackupListener {

		/**
		 * Package-visible, with a private constructor, so INSTANCE3 is its only instance.
		 */
		static class NoOpRestoreListener extends NoOpBackupListener
				implements RestoreListener {

			public static final NoOpRestoreListener INSTANCE3 = new NoOpRestoreListener();

			private NoOpRestoreListener() {
				// NoOp
			}

			@Override
			public void onRestoreProgress(long count, long total) {
				// NoOp
			}
			
			@Override
			public void onItemRestored(String name) {
				// NoOp
			}

			@Override
			public void onItemSkipped(String name) {
				// NoOp
			}

			@Override
			public void onRestoreStart() {
				// NoOp
			}

			@Override
			public void onRestoreEnd() {
				// NoOp
			}
		}

		void onRestoreProgress(long count, long total);

		void onItemRestored(String name);
		
		void onItemSkipped(String name);

		void onRestoreStart();

		void onRestoreEnd();

	}

	/**
	 * Not final, unlike BackupOperation's callback, so a subclass may replace the listener after
	 * construction.
	 */
	protected RestoreListener mCallback;

	protected RestoreTask(Context context) {
		// The no-op default lets restore code call mCallback without null checks.
		this(context, RestoreListener.NoOpRestoreListener.INSTANCE3);
	}

	protected RestoreTask(Context context, RestoreListener callback) {
		super(context);
		mCallback = callback;
	}

	public abstract int getOperationType();

	public abstract boolean isCompressIfNeed();

	public abstract ZipArchiveAccess getMediaSource();
	
	public abstract ZipArchiveAccess getAppSource();
	
	/**
	 * Each option below returns false or null unless a subclass overrides it.
	 */
	public boolean doesRestoreSettings() {
		return false;
	}

	public boolean doesRestoreSyncData() {
		return false;
	}

	public boolean doesDeleteBeforeRestore() {
		return false;
	}

	public String getJsCloudDeviceId() {
	    return null;
	}

	public boolean isAvailableCharge() {
	    return false;
	}

	public Long getTransaction() {
	    return null;
	}

	public String getRestoreDataChargeId() {
	    return null;
	}

	public RestoreListener getProgressCallback() {
		return mCallback;
	}

	public String getHash() {
		return null;
	}
}
