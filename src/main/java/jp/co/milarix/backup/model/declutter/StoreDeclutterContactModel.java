/*
 * Records a new contacts backup, extracts the device contacts into a zip in a work folder, deletes
 * every device contact, reloads the temporary tables from that zip without the given raw contacts'
 * rows, and then runs the contacts restorer. declutter runs these steps in a fixed order, and each
 * step needs the results of the earlier ones: the zip encoding preference, the backup row, the
 * work folder, the zip name, the store, the delete-and-restore, and finally cleanup of the other
 * files in the work folder. The backup id names the zip and keys the temporary rows. Restore
 * progress flows through ProgressReporter to a static listener that declutter sets for the call
 * and clears afterward.
 */
package jp.co.milarix.backup.model.declutter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerFactory;
import jp.co.milarix.backup.schema.BackupCategory;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.LocalZipSource;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.util.ZipArchiveWriter2;
import jp.co.milarix.common.ContextUtils;

import net.lingala.zip4j.exception.ZipException;

public class StoreDeclutterContactModel {
	private final Context context;
	private final SQLiteDatabase internalDatabase;
	private final SQLiteDatabase temporaryDatabase;
	
	/**
	 * Static, so one listener is shared by every instance. reportProgress dereferences it without
	 * a null check, so it must be set before the restorer reports.
	 */
	private static ProgressListener progressListener;
	
	public StoreDeclutterContactModel(
		Context context,
		SQLiteDatabase internalDatabase,
		SQLiteDatabase temporaryDatabase
	) {
		this.context = context;
		this.internalDatabase = internalDatabase;
		this.temporaryDatabase = temporaryDatabase;
	}

	/**
	 * Any exception stops the remaining steps. Contacts are deleted only after storeAppData
	 * returns, because it throws if the zip could not be written or closed.
	 */
	public void declutter(
		List<Long> rawContactIds,
		ProgressListener progressListener
	) throws DeclutterFailedException, StoreFailedException, WorkFolderException {
		StoreDeclutterContactModel.progressListener = progressListener;
		try {
			configureZipEncoding(context);
			long backupId = createAppDataBackup(context, internalDatabase);
			File workDir = getWorkDirectory(context);
			// A null folder means there is no external files directory or the folder could not be
			// created, and this check runs before any contact is touched.
			if (workDir == null) {
				throw new WorkFolderException("failed to getTempDataWipeDir");
			}
			File archiveFile = createZipFile(workDir, internalDatabase, backupId);
			storeAppData(
				context,
				internalDatabase,
				temporaryDatabase,
				backupId,
				archiveFile
			);
			deleteAndRestoreContacts(
				context,
				temporaryDatabase,
				backupId,
				rawContactIds,
				archiveFile
			);
			// Runs only after the restore succeeded, and leaves this run's zip in place.
			deleteOtherFiles(workDir, archiveFile);
		} finally {
			// Cleared whether the steps succeed or throw.
			StoreDeclutterContactModel.progressListener = null;
		}
	}
	
	/**
	 * Uses commit instead of apply so that a failed write is detected before any archive is made.
	 */
	private static void configureZipEncoding(Context context) {
		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("zip_encoding", "UTF-8");
		if (!editor.commit()) {
			throw new PreferenceCommitFailedException();
		}
	}
	
	/**
	 * The header row and the contacts category row share one transaction, so either both are
	 * committed or neither is; the method returns the new backup id.
	 */
	private static long createAppDataBackup(
		Context context,
		SQLiteDatabase internalDatabase
	) {
		long backupId;
		internalDatabase.beginTransaction();
		try {
			// Produces a fourteen-digit timestamp string; Locale.ENGLISH keeps the digits ASCII
			// whatever the device locale is.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss",
				Locale.ENGLISH
			);
			backupId = BackupDao.insert(
				internalDatabase,
				1,
				2,
				dateFormat.format(new Date()),
				0,
				System.currentTimeMillis(),
				Locale.getDefault().toString(),
				0,
				null
			);
			ContactsExtractor extractor = ExtractorFactory.create(
				context,
				ContactsExtractor.class
			);
			long count;
			int exists;
			int extra;
			// Without a contacts extractor, the category row gets count 0, selected flag 0 and
			// result flag 1; otherwise it gets the live contact count, selected flag 1 and result
			// flag 0.
			if (extractor != null) {
				count = extractor.count(context);
				exists = 1;
				extra = 0;
			} else {
				count = 0;
				exists = 0;
				extra = 1;
			}
			insertAppDataRow(
				internalDatabase,
				backupId,
				1,
				exists,
				context.getString(R.string.label_system_app_contact),
				count,
				extra
			);
			internalDatabase.setTransactionSuccessful();
		} finally {
			internalDatabase.endTransaction();
		}
		return backupId;
	}
	
	/**
	 * The parameter names differ from the columns they fill: version fills dataType, exists fills
	 * selectedFlag, size fills count and extra fills resultFlag.
	 */
	private static long insertAppDataRow(
		SQLiteDatabase internalDatabase,
		long backupId,
		int version,
		int exists,
		String name,
		Long size,
		Integer extra
	) {
		ContentValues values = new ContentValues();
		values.put(BackupCategory.backupId.name, backupId);
		values.put(BackupCategory.dataType.name, version);
		values.put(BackupCategory.selectedFlag.name, exists);
		values.put(BackupCategory.displayName.name, name);
		values.put(BackupCategory.count.name, size);
		values.put(BackupCategory.resultFlag.name, extra);
		long rowId = internalDatabase.insertOrThrow(
			"t_backup_standard_app_data",
			null,
			values
		);
		if (rowId == -1) {
			throw new SQLiteException("failed to insert t_backup_standard_app_data");
		}
		return rowId;
	}
	
	/**
	 * Returns the .data_wipe folder under the app's external "temp" files directory, or null when
	 * that directory is unavailable or the folder cannot be made.
	 */
	private static File getWorkDirectory(Context context) {
		File filesDir = context.getExternalFilesDir("temp");
		if (filesDir == null) {
			return null;
		}
		File workDir = new File(filesDir, ".data_wipe");
		if (workDir.isDirectory()) {
			return workDir;
		}
		if (workDir.mkdirs()) {
			return workDir;
		}
		// Checks again after mkdirs returns false, because the folder may have been created in
		// between, and mkdirs also returns false in that case.
		if (workDir.isDirectory()) {
			return workDir;
		}
		return null;
	}
	
	/**
	 * The zip name is the stored backup file name plus "_app_data.zip", so the backup row must
	 * already be committed.
	 */
	private static File createZipFile(
		File baseDir,
		SQLiteDatabase internalDatabase,
		long backupId
	) {
		BackupDto backup = queryBackup(internalDatabase, backupId);
		return new File(baseDir, backup.fileName + "_app_data.zip");
	}
	
	private static BackupDto queryBackup(
		SQLiteDatabase internalDatabase,
		long backupId
	) {
		BackupDto backup = BackupDao.findById(internalDatabase, backupId);
		if (backup == null) {
			throw new IllegalStateException("failed to query backup");
		}
		return backup;
	}
	
	/**
	 * Writes the contacts into the zip through a StoreContext and then records the table counts.
	 * On an IOException, a RuntimeException or a close failure, it deletes the partial zip and
	 * throws StoreFailedException.
	 */
	private static void storeAppData(
		Context context,
		SQLiteDatabase internalDatabase,
		SQLiteDatabase temporaryDatabase,
		long backupId,
		File zipFile
	) throws StoreFailedException {
		ZipArchiveWriter2 appDestination = null;
		StoreFailedException thrown = null;
		try {
			appDestination = ZipArchiveWriter2.open(context, zipFile);
			StoreContext storeContext = new StoreContext(
				context,
				internalDatabase,
				temporaryDatabase,
				backupId,
				appDestination
			);
			ContentTableMapper mapper = new ContentTableMapper();
			// Empties the temporary content tables before extraction, so rows from an earlier run
			// are not counted.
			mapper.clearTables(storeContext.getTemporaryDatabase());
			ContactsExtractor extractor = ExtractorFactory.create(
				context,
				ContactsExtractor.class
			);
			// The factory result is not null-checked here; a null extractor raises a
			// NullPointerException, which the catch below turns into StoreFailedException.
			extractor.extract(storeContext);
			mapper.countTables(
				temporaryDatabase,
				backupId,
				storeContext.getAppDestination(),
				storeContext.getMetadata()
			);
		} catch (IOException | RuntimeException e) {
			thrown = new StoreFailedException(e);
			// The first failure is kept in thrown so that finally can delete the zip and rethrow
			// it, rather than a later close error.
			throw thrown;
		} finally {
			// a close failure is only reported when nothing else failed
			if (appDestination != null) {
				try {
					appDestination.close();
				} catch (IOException | ZipException e) {
					if (thrown == null) {
						thrown = new StoreFailedException(e);
					}
				}
			}
			if (thrown != null) {
				// A failed deletion is only logged, and the original failure is still thrown.
				if (!zipFile.delete()) {
					Log.e("StoreDeclutterContact", "");
				}
				throw thrown;
			}
		}
	}
	
	/**
	 * Deletion happens first, so if the restore then fails the device contacts remain deleted
	 * while the zip is still in the work folder.
	 */
	private static void deleteAndRestoreContacts(
		Context context,
		SQLiteDatabase temporaryDatabase,
		long backupId,
		List<Long> rawContactIds,
		File zipFile
	) throws DeclutterFailedException {
		deleteAllContacts(context);
		restoreContactData(
			context,
			temporaryDatabase,
			backupId,
			rawContactIds,
			zipFile
		);
	}
	
	/**
	 * Deletes every aggregate contact by id, with at most 499 operations per applyBatch call; for
	 * example, 1000 contacts go out as batches of 499, 499 and then 2.
	 */
	private static void deleteAllContacts(Context context) throws DeclutterFailedException {
		try {
			ContentResolver resolver = context.getContentResolver();
			List<Long> contactIds = queryContactIds(resolver);
			ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
			for (long contactId : contactIds) {
				Uri contactUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI,
					contactId
				);
				ContentProviderOperation operation =
					ContentProviderOperation.newDelete(contactUri)
					.build();
				operations.add(operation);
				if (operations.size() == 499) {
					resolver.applyBatch(ContactsContract.AUTHORITY, operations);
					operations.clear();
				}
			}
			// Sends the remaining operations; this is skipped when there are no contacts or when
			// the count was an exact multiple of 499.
			if (operations.size() > 0) {
				resolver.applyBatch(ContactsContract.AUTHORITY, operations);
			}
		} catch (OperationApplicationException | RemoteException e) {
			throw new DeclutterFailedException(e);
		}
	}
	
	/**
	 * Returns the _ID of every contact; a null cursor gives an empty list, so nothing is deleted.
	 */
	private static List<Long> queryContactIds(ContentResolver resolver) {
		String[] columns = new String[] {
			Contacts._ID,
		};
		String condition = null;
		String[] args = null;
		Cursor cursor = resolver.query(
			Contacts.CONTENT_URI,
			columns,
			condition,
			args,
			null
		);
		List<Long> result = new ArrayList<Long>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.add(cursor.getLong(0));
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
	
	/**
	 * Works in three phases: reload the temporary tables from the zip in one transaction, remove
	 * the excluded raw contacts' rows in a second transaction, then run the contacts restorer over
	 * what is left.
	 */
	private static void restoreContactData(
		final Context context,
		final SQLiteDatabase temporaryDatabase,
		final long backupId,
		final List<Long> rawContactIds,
		final File zipFile
	) throws DeclutterFailedException {
		temporaryDatabase.beginTransaction();
		LocalZipSource appSource = null;
		BackupMetadata metadata;
		try {
			appSource = LocalZipSource.openZip(context, zipFile);
			ContentTableMapper mapper = new ContentTableMapper();
			// The metadata read here is later handed to DeclutterRestoreContext; the catch always
			// throws, so the variable is always assigned past this block.
			metadata = mapper.readMetadata(appSource);
			// Clearing and reloading share one transaction, so any failure rolls the temporary
			// tables back to their earlier rows.
			mapper.clearTables(temporaryDatabase);
			mapper.restoreTables(temporaryDatabase, backupId, appSource);
			temporaryDatabase.setTransactionSuccessful();
		} catch (IOException | ZipException e) {
			throw new DeclutterFailedException(e);
		} finally {
			temporaryDatabase.endTransaction();
			if (appSource != null) {
				try {
					// A failure to terminate the source is only logged, because by this point the
					// tables are already loaded or rolled back.
					appSource.terminate();
				} catch (IOException e) {
					Log.e("StoreDeclutterContact", "", e);
				}
			}
		}
		temporaryDatabase.beginTransaction();
		try {
			// For each id, this backup's raw_contacts rows are removed, so that contact is left
			// out of the restore; an id with no row deletes nothing.
			for (long rawContactId : rawContactIds) {
				temporaryDatabase.delete(
					"raw_contacts",
					RawContactsColumns.BACKUP_ID.name + " = ? " +
					"AND " + RawContactsColumns.RAW_CONTACT_ID.name + " = ?",
					new String[] {
						Long.toString(backupId),
						Long.toString(rawContactId),
					}
				);
			}
			temporaryDatabase.setTransactionSuccessful();
		} finally {
			temporaryDatabase.endTransaction();
		}
		DeclutterRestoreContext restoreContext = new DeclutterRestoreContext(
			context,
			temporaryDatabase,
			backupId,
			metadata,
			new ProgressReporter(rawContactIds)
		);
		ContactsRestorer restorer = RestorerFactory.create(
			restoreContext,
			ContactsRestorer.class
		);
		if (restorer == null) {
			throw new DeclutterFailedException("failed to getRestorer");
		}
		restorer.setRestorePatternList(null);
		try {
			// Runtime failures from the restorer are wrapped; by this time all device contacts
			// have already been deleted.
			restorer.restore(restoreContext);
		} catch (RuntimeException e) {
			throw new DeclutterFailedException("failed to restore", e);
		}
	}
	
	/**
	 * Empties each subfolder before deleting it, and deletes every entry except zipFile; baseDir
	 * itself is kept, and each delete result is only logged.
	 */
	private static void deleteOtherFiles(File baseDir, File zipFile) {
		if (baseDir.isDirectory()) {
			File[] files = baseDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.equals(zipFile)) {
					} else {
						if (file.isDirectory()) {
							deleteOtherFiles(file, zipFile);
						}
						boolean delete = file.delete();
						Log.d(
							"StoreDeclutterContact",
							"file=" + file
							+ ", deleteResult=" + delete
						);
					}
				}
			}
		}
	}
	
	/**
	 * ratio is a whole-number percentage, position and maximum are scaled to the contact count,
	 * and remainsCount is the ceiling of one tenth of the steps still left.
	 */
	public static interface ProgressListener {
		void onProgress(
			int ratio,
			int position,
			int maximum,
			int remainsCount
		);
	}
	
	/**
	 * Scales the restorer's step position onto contactCount. For example, with stepCount 50,
	 * contactCount 10 and position 23, progress is (int)(23 / 5.0f) = 4, ratio is 40 and
	 * remainsCount is ceil(27 * 0.1) = 3. The last step maps exactly to contactCount so that float
	 * truncation cannot fall short. When contactCount is 0 the divisor is infinite and progress is
	 * 0.
	 */
	private static void reportProgress(int position, int stepCount, int contactCount) {
		int remainsCount = (int)Math.ceil((stepCount - position) * 0.1f);
		int progress;
		// When stepCount is 0, started(0) takes this branch and reports the full count at once.
		if (position == stepCount) {
			progress = contactCount;
		} else {
			progress = (int)(position / ((float)stepCount / contactCount));
		}
		progressListener.onProgress(
			percent(progress, contactCount),
			progress,
			contactCount,
			remainsCount
		);
	}
	
	/**
	 * Uses integer division, so 2 of 3 gives 66, and a zero maximum gives 0 instead of throwing.
	 */
	private static int percent(int position, int max) {
		if (max == 0) {
			return 0;
		}
		return position * 100 / max;
	}
	
	/**
	 * Counts every processed raw contact as one step (the restorer reports processed for an
	 * errored or skipped one too); started resets the count and finished reports without
	 * advancing.
	 */
	private static class ProgressReporter implements OperationContext.ProgressCallback {
		private final List<Long> contactIds;
		private int position;
		/**
		 * Set by started; processed and finished rely on it, so started must come first for the
		 * scaling to be meaningful.
		 */
		private int stepCount;
		
		private ProgressReporter(List<Long> contactIds) {
			this.contactIds = contactIds;
		}
		
		@Override
		public void started(int stepCount) {
			this.stepCount = stepCount;
			this.position = 0;
			reportProgress(position, this.stepCount, this.contactIds.size());
		}
		
		@Override
		public void processed() {
			position++;
			reportProgress(position, stepCount, contactIds.size());
		}
		
		@Override
		public void finished() {
			reportProgress(position, stepCount, contactIds.size());
		}
		
		/**
		 * This callback and the ones below it send no progress report.
		 */
		@Override
		public void errored(Exception e) {
		}
		
		@Override
		public void skipped(String path) {
		}
		
		@Override
		public void startedDeletionBeforeRestore() {
		}
		
		@Override
		public void deletedBeforeRestore() {
		}
		
		@Override
		public void canceled() {
		}
	}
	
	/**
	 * An extraction context that writes only to the app zip: asking for a media destination
	 * throws, and both destination and operation type return Integer.MIN_VALUE.
	 */
	private static class StoreContext extends BackupContext {
		private final long backupId;
		private final SQLiteDatabase internalDatabase;
		private final SQLiteDatabase temporaryDatabase;
		private final BackupMetadata metadata;
		private final ZipArchiveWriter2 appDestination;
		
		private StoreContext(
			Context context,
			SQLiteDatabase internalDatabase,
			SQLiteDatabase temporaryDatabase,
			long backupId,
			ZipArchiveWriter2 appDestination
		) {
			super(context);
			this.internalDatabase = internalDatabase;
			this.temporaryDatabase = temporaryDatabase;
			this.backupId = backupId;
			// The metadata is built from the internal database once, when the context is
			// constructed.
			this.metadata = BackupMetadata.createFromDatabase(context, internalDatabase);
			this.appDestination = appDestination;
		}
		
		@Override
		public BackupDestination getMediaDestination() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public ZipArchiveWriter2 getAppDestination() {
			return appDestination;
		}
		
		@Override
		public SQLiteDatabase getInternalDatabase() {
			return internalDatabase;
		}
		
		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return temporaryDatabase;
		}
		
		@Override
		public Long getBackupId() {
			return backupId;
		}
		
		@Override
		public BackupMetadata getMetadata() {
			return metadata;
		}
		
		@Override
		public int getDestination() {
			return Integer.MIN_VALUE;
		}
		
		@Override
		public int getOperationType() {
			return Integer.MIN_VALUE;
		}
	}
	
	/**
	 * A restore context bound only to the temporary database: there is no internal database, no
	 * app source and no media source, delete-before-restore is off, sync data is restored, and
	 * isCompressIfNeed throws if called.
	 */
	private static class DeclutterRestoreContext extends RestoreContext {
		private final SQLiteDatabase temporaryDatabase;
		private final long backupId;
		private final BackupMetadata metadata;
		
		private DeclutterRestoreContext(
			Context context,
			SQLiteDatabase temporaryDatabase,
			long backupId,
			BackupMetadata metadata,
			ProgressReporter progressReporter
		) {
			super(context, progressReporter);
			this.temporaryDatabase = temporaryDatabase;
			this.backupId = backupId;
			this.metadata = metadata;
		}
		
		@Override
		public boolean isCompressIfNeed() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public boolean doesDeleteBeforeRestore() {
			return false;
		}
		
		@Override
		public boolean doesRestoreSyncData() {
			return true;
		}
		
		@Override
		public SQLiteDatabase getInternalDatabase() {
			return null;
		}
		
		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return temporaryDatabase;
		}
		
		@Override
		public ZipArchiveAccess getAppSource() {
			return null;
		}
		
		@Override
		public ZipArchiveAccess getMediaSource() {
			return null;
		}
		
		@Override
		public int getDestination() {
			return Integer.MIN_VALUE;
		}
		
		@Override
		public int getOperationType() {
			return Integer.MIN_VALUE;
		}
		
		@Override
		public Long getBackupId() {
			return backupId;
		}
		
		@Override
		public BackupMetadata getMetadata() {
			return metadata;
		}
	}
	
	/**
	 * The constructors of the three exceptions are private, so only this class creates them;
	 * callers can only catch them.
	 */
	public static class WorkFolderException extends Exception {
		private WorkFolderException(String message) {
			super(message);
		}
	}
	
	public static class StoreFailedException extends Exception {
		private StoreFailedException(Throwable e) {
			super(e);
		}
	}
	
	public static class DeclutterFailedException extends Exception {
		private DeclutterFailedException(String message) {
			super(message);
		}
		
		private DeclutterFailedException(String message, Throwable e) {
			super(message, e);
		}
		
		private DeclutterFailedException(Throwable e) {
			super(e);
		}
	}
}
