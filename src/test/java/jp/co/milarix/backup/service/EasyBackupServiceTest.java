package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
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

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.BackupWriter;

/**
 * The easy export as ExportActivity starts it: a backup row named "js3", then EasyBackupService
 * with the extras JS3BackupModel.startBackupService puts, watched by an observer as
 * ExportProgressActivity registers it. The JS3 server is an outside server and none answers here,
 * so an unpaid user's run ends as a recorded failure (history row with result flag 1), the
 * observer hears of it, the running state is reset and no archive is left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyBackupServiceTest {

	@Test
	public void exportWithoutJs3ServerEndsAsRecordedFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		AgreementVersion.CONSENT.saveVersion(app);

		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();
		long backupId = BackupWriter.createBackup(db, 12, 2, null, 0, app, true, false, false);
		assertEquals(1, BackupDao.updateName(db, backupId, "js3"));

		Intent intent = new Intent(app, EasyBackupService.class);
		intent.putExtra("passwd", (String) null);
		intent.putExtra("backup_id", backupId);
		intent.putExtra("EXTRA_JS3_MEDIA_SUPPORT_STATE", 1);
		intent.putExtra("extra_available_auto_update_product", false);

		final CountDownLatch done = new CountDownLatch(1);
		final ParcelableException[] error = new ParcelableException[1];
		ServiceController<EasyBackupService> controller = Robolectric.buildService(EasyBackupService.class, intent).create();
		IBackupService binder = IBackupService.BackupServiceStub.asInterface(controller.get().onBind(intent));
		binder.registerObserver(new IBackupServiceObserver.BackupServiceObserverStub() {
			public void completed(long id, String uid, boolean canceled, ParcelableException e) {
				error[0] = e;
				done.countDown();
			}
			public void progress(long id, int target, int total, int processed, String message, int percent) {
			}
			public void totalProgress(long id, int current, String stageName, int target,
					int total, int processed, int all, boolean start) {
			}
		});
		controller.startCommand(0, 1);

		// The worker thread reports a crash through a handler on the main looper.
		for (int i = 0; i < 600 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, done.getCount());
		assertNotNull(error[0]);
		// The first JS3 request (the transaction key, before any data is read) fails: the server
		// check refuses a JS3 server it cannot verify.
		assertTrue(error[0].getMessage(), error[0].getMessage().contains("JS3IOException"));
		for (int i = 0; i < 100 && BackupService.running; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(BackupService.running);

		Cursor c = db.rawQuery("SELECT result_flag, result_message FROM t_history", null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			assertNotNull(c.getString(1));
		} finally {
			c.close();
		}
		assertFalse(BackupUtils.getAppDataZipFile(12, "js3").exists());
	}
}
