/*
 * ContextWrapper base for backup and restore tasks. It carries a cancel flag and declares abstract
 * accessors for the databases, destination, metadata and backup id. BackupListener defines
 * lifecycle callbacks; NoOpBackupListener implements each as empty, so subclasses override only
 * what they need.
 */
package jp.co.milarix.backup;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

public abstract class BackupTask extends ContextWrapper {

	public static final int DESTINATION_SD = 1;	
	public static final int DESTINATION_CS = 2;
	public static final int DESTINATION_JS = 3;
	
	public interface BackupListener {

		public static class NoOpBackupListener implements BackupListener {

			public static final NoOpBackupListener INSTANCE = new NoOpBackupListener();

			/**
			 * Protected so that listener subclasses can extend it, while INSTANCE serves as the
			 * shared no-op.
			 */
			protected NoOpBackupListener() {
				// NoOp
			}

			@Override
			public void onStart() {
				// NoOp
			}

			@Override
			public void onStep(int position) {
				// NoOp
			}

			@Override
			public void onError(Exception e) {
				// NoOp
			}

			@Override
			public void onMessage(String message) {
				// NoOp
			}

			@Override
			public void onErrorMessage(String message, Exception e) {
				// NoOp
			}

			@Override
			public void onFinish2() {
				// NoOp
			}

			@Override
			public void onCancel() {
				// NoOp
			}
		}

		void onStart();

		void onStep(int position);

		void onError(Exception e);

		void onMessage(String message);

		void onErrorMessage(String message, Exception e);

		void onFinish2();

		void onCancel();

	}

	/**
	 * Private and only ever set to true, so once cancel is requested it stays set; running work
	 * has to poll isCancelRequested to stop.
	 */
	private boolean mCancelRequested;

	public BackupTask(Context context) {
		super(context);
	}

	public void requestCancel() {
		mCancelRequested = true;
	}

	public boolean isCancelRequested() {
		return mCancelRequested;
	}

	public abstract SQLiteDatabase getInternalDatabase();
	
	public abstract SQLiteDatabase getTemporaryDatabase();
	
	public abstract int getDestination();
	
	public abstract BackupMetadata getMetadata();
	
	public abstract Long getBackupId();
}
