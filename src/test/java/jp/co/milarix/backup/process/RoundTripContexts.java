package jp.co.milarix.backup.process;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.ZipArchiveAccess;

/**
 * Contexts for running one extractor or restorer on its own against the backup tables, as the
 * backup and restore services give them.
 */
final class RoundTripContexts {

	private static final long BACKUP_ID = 1L;

	private RoundTripContexts() {
	}

	private static SQLiteDatabase temporaryDb() {
		return BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
	}

	/** A local backup into the backup tables, as the backup service runs one. */
	static class TestBackupContext extends BackupContext {
		private Long mmsPartSize;

		TestBackupContext(Context context) {
			super(context);
		}

		public BackupDestination getAppDestination() { return null; }
		public BackupDestination getMediaDestination() { return null; }
		public int getOperationType() { return 1; }
		public int getDestination() { return 1; }
		public Long getBackupMmsPartSize() { return mmsPartSize; }
		public void setBackupMmsPartSize(long size) { mmsPartSize = size; }
		public BackupMetadata getMetadata() { return null; }
		public Long getBackupId() { return BACKUP_ID; }
		public SQLiteDatabase getInternalDatabase() { return BackupDbOpenHelper.getDatabase(false).getWritableDatabase(); }
		public SQLiteDatabase getTemporaryDatabase() { return temporaryDb(); }
	}

	/** A restore from the backup tables. */
	static class TestRestoreContext extends RestoreContext {
		TestRestoreContext(Context context) {
			super(context);
		}

		public ZipArchiveAccess getAppSource() { return null; }
		public ZipArchiveAccess getMediaSource() { return null; }
		public BackupMetadata getMetadata() { return null; }
		public Long getBackupId() { return BACKUP_ID; }
		public SQLiteDatabase getInternalDatabase() { return BackupDbOpenHelper.getDatabase(false).getWritableDatabase(); }
		public SQLiteDatabase getTemporaryDatabase() { return temporaryDb(); }
	}
}
