package jp.co.milarix.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.util.RestoreSource;

/**
 * 復元処理のコンテキスト。<br>
 */
public abstract class RestoreContext extends OperationContext {


	protected RestoreContext(Context baseContext) {
		super(baseContext);
	}

	protected RestoreContext(Context baseContext, ProgressCallback callback) {
		super(baseContext, callback);
	}

	/**
	 * All three options default to false. Subclasses override them to enable restoring sync data,
	 * deleting before restore, or restoring settings.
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

	public abstract RestoreSource getAppSource();
	public abstract RestoreSource getMediaSource();

	/**
	 * Gives access only to the two shared databases. The backup id, metadata and both sources are
	 * always null here.
	 */
	public static RestoreContext create(Context context) {
		return new RestoreContext(context) {
			final BackupDbOpenHelper mHelperInternal = BackupDbOpenHelper.getInstance("internal");
			final BackupDbOpenHelper mHelperTemporary = BackupDbOpenHelper.getInstance("backupdata");

			@Override
			public SQLiteDatabase getInternalDatabase() {
				// Asks the helper each time instead of holding a database reference.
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
			public RestoreSource getAppSource() {
				return null;
			}

			@Override
			public RestoreSource getMediaSource() {
				return null;
			}
		};
	}
}
