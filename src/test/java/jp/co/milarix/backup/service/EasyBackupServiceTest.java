package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.BackupWriter;

/**
 * The easy export as ExportActivity starts it: a backup row named "js3", then EasyBackupService
 * with the extras JS3BackupModel.startBackupService puts, watched by an observer as
 * ExportProgressActivity registers it. The user is unpaid. With the JS3 server (its stand-in, on
 * the address the app's strings name, its certificate checked by OCSP) the archive is uploaded
 * under a transaction key and the user token the app keeps; an upload the server refuses ends as a
 * recorded failure. Either way no archive is left behind and the running state is reset.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyBackupServiceTest {

	private static SSLSocketFactory previousDefault;
	private static SSLSocketFactory previousApache;

	private Js3ServerStandIn server;

	@After
	public void tearDown() throws Exception {
		stopJs3(server);
	}

	/** Starts the JS3 stand-in and makes this JVM's https clients (the OCSP check's and Apache's) trust its CA. */
	public static Js3ServerStandIn startJs3(Application app) throws Exception {
		Js3ServerStandIn server = new Js3ServerStandIn(app);
		server.start();
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("js3-ca", server.getCaCertificate());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(null, tmf.getTrustManagers(), null);
		previousDefault = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		// Apache's client shares one factory, made from the default above when first asked for.
		org.apache.http.conn.ssl.SSLSocketFactory shared = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();
		previousApache = (SSLSocketFactory) apacheFactory().get(shared);
		apacheFactory().set(shared, ssl.getSocketFactory());
		return server;
	}

	public static void stopJs3(Js3ServerStandIn server) throws Exception {
		if (server != null) {
			server.stop();
			HttpsURLConnection.setDefaultSSLSocketFactory(previousDefault);
			apacheFactory().set(org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory(), previousApache);
		}
	}

	private static Field apacheFactory() throws Exception {
		Field f = org.apache.http.conn.ssl.SSLSocketFactory.class.getDeclaredField("socketfactory");
		f.setAccessible(true);
		return f;
	}

	/** Runs the export of an unpaid user's "js3" backup; returns the error the observer heard. */
	static ParcelableException runExport(Application app, SQLiteDatabase db) throws Exception {
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		AgreementVersion.CONSENT.saveVersion(app);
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

		// The worker thread reports through a handler on the main looper.
		for (int i = 0; i < 600 && !done.await(100, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, done.getCount());
		for (int i = 0; i < 100 && BackupService.running; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(BackupService.running);
		assertFalse(BackupUtils.getAppDataZipFile(12, "js3").exists());
		return error[0];
	}

	@Test
	public void exportUploadsArchiveToJs3() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = startJs3(app);
		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();

		ParcelableException error = runExport(app, db);
		assertNull(error == null ? null : error.getMessage(), error);

		// The server holds one archive, under the user token the app keeps for the import.
		List<Js3ServerStandIn.StoredBackup> stored = server.getBackups(null);
		assertEquals(1, stored.size());
		Js3ServerStandIn.StoredBackup backup = stored.get(0);
		assertEquals(JS3Model.getPreferences(app).getString("prefJS3UserToken", null), backup.userToken);
		Set<String> entries = new HashSet<String>();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(backup.content));
		for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
			entries.add(e.getName());
		}
		assertTrue(entries.toString(), entries.contains("result"));

		Cursor c = db.rawQuery("SELECT result_flag, file_size FROM t_history", null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(0, c.getInt(0));
			assertEquals(backup.content.length, c.getLong(1));
		} finally {
			c.close();
		}
	}

	@Test
	public void uploadRefusedByJs3EndsAsRecordedFailure() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		server = startJs3(app);
		server.setCapacity(100);
		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(true).getWritableDatabase();

		ParcelableException error = runExport(app, db);
		assertNotNull(error);
		assertTrue(server.getBackups(null).isEmpty());

		// The history row keeps the failure and says the upload failed.
		Cursor c = db.rawQuery("SELECT result_flag, result_message FROM t_history", null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			assertTrue(c.getString(1), c.getString(1).contains(app.getString(R.string.message_failed_to_upload_js3)));
		} finally {
			c.close();
		}
	}
}
