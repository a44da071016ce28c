package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.milarix.backup.BackupDbOpenHelper;

/**
 * The easy import as ImportProgressActivity starts it: EasyRestoreService with the uid of the
 * history row the JS3 download left, watched by an observer. When the downloaded archive is not on
 * the storage the run ends with a failure report naming it, and the running flag is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyRestoreServiceTest {

	@Test
	public void importWithoutDownloadedArchiveReportsFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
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
		assertEquals("easy-uid-1", result[0]);
		assertEquals(Boolean.FALSE, result[1]);
		assertNotNull(result[2]);
		assertTrue(((Throwable) result[2]).getMessage().contains("js3_app_data.zip"));
		for (int i = 0; i < 100 && RestoreService.running; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(RestoreService.running);
	}
}
