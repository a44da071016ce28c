package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.media.columns.TableRegistryImpl;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.FileUtils;
import jp.co.milarix.backup.util.ZipArchiveWriter2;

/**
 * The easy import as ImportProgressActivity starts it: EasyRestoreService with the uid of the
 * history row the JS3 download left, watched by an observer. An archive packed as the easy export
 * packs it brings the call log back equal; a missing archive ends in a failure report naming it.
 * Either way the running flag is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyRestoreServiceTest {

	/** The history row the JS3 download leaves for the archive it stored as "js3". */
	private static void insertHistory(SQLiteDatabase db) {
		ContentValues history = new ContentValues();
		history.put("uid", "easy-uid-1");
		history.put("storage_type", 12);
		history.put("backup_type", 2);
		history.put("file_name", "js3");
		history.put("file_size", 0L);
		history.put("start_datetime", System.currentTimeMillis());
		history.put("elapsed_time", 0L);
		history.put("result_flag", 0);
		history.put("file_exist_flag", 0);
		assertTrue(db.insert("t_history", null, history) > 0);
	}

	/** Starts the service as ImportProgressActivity does and returns uid, canceled, error. */
	private static Object[] runImport(Application app) throws Exception {
		Intent intent = new Intent(app, EasyRestoreService.class);
		intent.putExtra("uid", "easy-uid-1");
		intent.putExtra("extra_compress_if_need", false);
		intent.putExtra("restore_data_charge_id", (String) null);

		final CountDownLatch done = new CountDownLatch(1);
		final Object[] result = new Object[3];
		ServiceController<EasyRestoreService> controller = Robolectric.buildService(EasyRestoreService.class, intent).create();
		RestoreService2 binder = RestoreService2.RestoreServiceStub.asInterface(controller.get().onBind(intent));
		binder.registerObserver(new RestoreServiceObserver.RestoreServiceObserverStub() {
			public void onRestoreProgress(String message, int level, int tableCount, int tableIndex, String tableName) {
			}
			public void onTableProgress(String title, int max, String message, int progress, int restored,
					int duplicated, int failed, boolean completed) {
			}
			public void onRestoreFinished(String uid, boolean canceled, ParcelableException e) {
				result[0] = uid;
				result[1] = canceled;
				result[2] = e;
				done.countDown();
			}
		});
		controller.startCommand(0, 1);

		for (int i = 0; i < 600 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, done.getCount());
		for (int i = 0; i < 100 && RestoreService.running; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(RestoreService.running);
		return result;
	}

	@Test
	public void importWithoutDownloadedArchiveReportsFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		insertHistory(BackupDbOpenHelper.getDatabase(true).getWritableDatabase());
		Object[] result = runImport(app);
		assertEquals("easy-uid-1", result[0]);
		assertEquals(Boolean.FALSE, result[1]);
		assertNotNull(result[2]);
		assertTrue(((Throwable) result[2]).getMessage().contains("js3_app_data.zip"));
	}

	@Test
	public void callLogComesBackEqualFromEasyArchive() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		ContentResolver resolver = app.getContentResolver();
		insertCall(resolver, "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		insertCall(resolver, "09011112222", CallLog.Calls.OUTGOING_TYPE, 1700000100000L, 125);
		String before = calls(resolver);

		// The archive as the easy export writes it before the upload: the extracted tables and
		// their summaries packed into <storage>/js3_app_data.zip.
		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
		SQLiteDatabase temp = BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
		File archive = BackupUtils.getAppDataZipFile(12, "js3");
		FileUtils.ensureParentDirectory(archive);
		ExportContext export = new ExportContext(app, db, temp, ZipArchiveWriter2.open(app, archive));
		ContentTableMapper mapper = new ContentTableMapper();
		mapper.clearTables(temp);
		ExtractorFactory.create(export, CallLogsExtractor.class).extract(export);
		mapper.countTables(temp, export.getBackupId(), export.writer, export.getMetadata());
		new TableRegistryImpl().packSummaries(export, temp, export.getBackupId(), export.writer);
		export.writer.close4();
		mapper.clearTables(temp);
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
		assertEquals("", calls(resolver));

		// What the JS3 download leaves beside it: the history row and the call log selected.
		insertHistory(db);
		ContentValues item = new ContentValues();
		item.put("data_type", 2);
		item.put("display_name", "call log");
		item.put("data_count", 2);
		item.put("selected_flag", 1);
		item.put("entry_exists", 1);
		assertTrue(db.insert("t_restore_standard_app_data", null, item) > 0);

		Object[] result = runImport(app);
		assertNull((Throwable) result[2]);
		assertEquals(before, calls(resolver));
	}

	private static void insertCall(ContentResolver resolver, String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.NEW, 0);
		resolver.insert(CallLog.Calls.CONTENT_URI, v);
	}

	private static String calls(ContentResolver resolver) {
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex("number"))).append('|')
						.append(c.getInt(c.getColumnIndex("type"))).append('|')
						.append(c.getLong(c.getColumnIndex("date"))).append('|')
						.append(c.getLong(c.getColumnIndex("duration"))).append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	/** The local part of an easy export: tables into the temporary database, packed into a zip. */
	static class ExportContext extends BackupContext {
		final ZipArchiveWriter2 writer;
		private final SQLiteDatabase internal;
		private final SQLiteDatabase temp;
		private final BackupMetadata metadata;

		ExportContext(Context context, SQLiteDatabase internal, SQLiteDatabase temp, ZipArchiveWriter2 writer) {
			super(context);
			this.internal = internal;
			this.temp = temp;
			this.writer = writer;
			this.metadata = BackupMetadata.createFromDatabase(context, internal);
		}

		public BackupDestination getAppDestination() { return writer; }
		public BackupDestination getMediaDestination() { return null; }
		public int getOperationType() { return 1; }
		public int getDestination() { return 1; }
		public BackupMetadata getMetadata() { return metadata; }
		public Long getBackupId() { return 1L; }
		public SQLiteDatabase getInternalDatabase() { return internal; }
		public SQLiteDatabase getTemporaryDatabase() { return temp; }
	}
}
