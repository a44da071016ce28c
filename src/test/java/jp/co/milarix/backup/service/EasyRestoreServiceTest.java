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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.js3.JS3RestoreModel;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;

/**
 * The easy import as ImportProgressActivity starts it: EasyRestoreService with the uid of the
 * history row the JS3 download left, watched by an observer. What the easy export uploaded to the
 * JS3 server (its stand-in), downloaded and scanned as ImportActivity does, brings the call log back
 * equal; a missing archive ends in a failure report naming it. Either way the running flag is cleared.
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
	private static Object[] runImport(Application app, String uid) throws Exception {
		Intent intent = new Intent(app, EasyRestoreService.class);
		intent.putExtra("uid", uid);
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
		Object[] result = runImport(app, "easy-uid-1");
		assertEquals("easy-uid-1", result[0]);
		assertEquals(Boolean.FALSE, result[1]);
		assertNotNull(result[2]);
		assertTrue(((Throwable) result[2]).getMessage().contains("js3_app_data.zip"));
	}

	@Test
	public void callLogComesBackEqualThroughJs3() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		ContentResolver resolver = app.getContentResolver();
		insertCall(resolver, "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		insertCall(resolver, "09011112222", CallLog.Calls.OUTGOING_TYPE, 1700000100000L, 125);
		String before = calls(resolver);

		// The easy export uploads the archive to the JS3 server; then the call log is lost.
		Js3ServerStandIn server = EasyBackupServiceTest.startJs3(app);
		try {
			assertNull(EasyBackupServiceTest.runExport(app, BackupDbOpenHelper.getDatabase(true).getWritableDatabase()));
			resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
			assertEquals("", calls(resolver));

			// The import as ImportActivity runs it (off the main thread) for the hash the export's
			// QR code carries: download, scan, restore intent.
			final JS3RestoreModel importer = new JS3RestoreModel();
			importer.isDeviceIdMissing(app);
			importer.setHash(server.getBackups(null).get(0).fileHash);
			ExecutorService worker = Executors.newSingleThreadExecutor();
			String uid = worker.submit(new Callable<String>() {
				public String call() throws Exception {
					importer.downloadZip();
					assertTrue(importer.scanBackup(null, null));
					return importer.createRestoreIntent().getStringExtra("jp.co.milarix.backup.ApkRestoreActivity_uid");
				}
			}).get();
			worker.shutdown();
			importer.closeChargeApi();

			Object[] result = runImport(app, uid);
			assertNull((Throwable) result[2]);
			assertEquals(before, calls(resolver));
		} finally {
			EasyBackupServiceTest.stopJs3(server);
		}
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
}
