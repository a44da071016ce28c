package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.concurrent.Callable;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.RestoreMenuUtil;
import jp.co.milarix.backup.util.ZipFilePair;
import jp.co.milarix.common.async.AsyncResult;

/**
 * The alarms of a vendor clock app go through BackupService on that model into a backup file,
 * and RestoreService puts them into the clock app of the phone the backup is restored on.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorAlarmsRoundTripTest {

	private static final Uri SEC_CLOCK = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
	private static final Uri DESKCLOCK = Uri.parse("content://com.android.deskclock/alarm");

	private Application app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		jp.co.milarix.backup.util.MediaListCache.setImages(new java.util.ArrayList<jp.co.milarix.backup.util.BackupItemInfo>());
		jp.co.milarix.backup.util.MediaListCache.setAudio(new java.util.ArrayList<jp.co.milarix.backup.util.UploadTaskState>());
		jp.co.milarix.backup.util.MediaListCache.setVideos(new java.util.ArrayList<jp.co.milarix.backup.util.UploadTaskInfo>());
		resolver = app.getContentResolver();
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.WRITE_SMS, Manifest.permission.CAMERA,
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG);
		AgreementManager.JSBACKUP.agree(app);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		org.robolectric.shadows.ShadowStatFs.registerStats(AppUtil.getRootDirectoryOf(1), 1000000, 500000, 500000);
		Robolectric.setupContentProvider(TableProvider.class, SEC_CLOCK.getAuthority());
		Robolectric.setupContentProvider(TableProvider.class, DESKCLOCK.getAuthority());
	}

	private static InternalBackupDatabase internal() {
		return BackupDbOpenHelper.getDatabase(false);
	}

	/** Selects the data types as the backup menu saves them, and runs BackupService as it starts it. */
	private BackupDto backup(int... dataTypes) throws Exception {
		SQLiteDatabase db = internal().getWritableDatabase();
		long backupId = BackupMenuUtil2.addBackupHistory(app, db, 1, "20261217000000", 0);
		BackupMenuUtil2.saveDataTypeCounts(app, db, backupId, 0);
		BackupMenuUtil2.saveImageRecords(db, backupId);
		BackupMenuUtil2.saveAudioRecords(db, backupId);
		BackupMenuUtil2.saveVideoRecords(db, backupId);
		for (int type : dataTypes) {
			ContentValues v = new ContentValues();
			v.put("selected_flag", 1);
			assertEquals(1, db.update("t_backup_standard_app_data", v, "backup_id = ? AND data_type = ? AND result_flag = 0",
					new String[] { Long.toString(backupId), Integer.toString(type) }));
		}
		Intent intent = new Intent(app, BackupService.class);
		intent.putExtra("backup_id", (Long) backupId);
		intent.putExtra("passwd", (String) null);
		intent.putExtra("storage_type", 1);
		intent.putExtra("EXTRA_COMPRESSION_CONFIRM", false);
		Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1);
		waitWhile(new Callable<Boolean>() {
			public Boolean call() { return BackupService.running; }
		});
		return BackupDao.findById(db, backupId);
	}

	private static void waitWhile(Callable<Boolean> condition) throws Exception {
		long until = System.currentTimeMillis() + 60000L;
		while (condition.call()) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The restore menu's import of a backup file. */
	static class Importer extends RestoreMenuUtil.BackupFileImporter {
		Importer(Application app, File zip) {
			super(app, internal(), zip, null);
		}

		AsyncResult<Integer, BackupMetadata, HistoryDto> run() {
			return doInBackground();
		}
	}

	/** The restore menu's listing of what the imported backup holds, every data type selected. */
	static class Lister extends RestoreMenuUtil.RestoreTask {
		Lister(Application app, HistoryDto history, File appFile, File mediaFile) {
			super(app, internal(), history.uid, new ZipFilePair(history.uid, appFile, mediaFile), history.storageType, null);
		}

		AsyncResult<Exception, BackupMetadata, int[]> run() {
			return doInBackground();
		}
	}

	/** Imports the backup and runs RestoreService as the restore progress screen starts it. */
	private void restore(BackupDto backup) throws Exception {
		File app0 = AppUtil.getLocalAppFile(backup.storageType, backup.fileName);
		File media = AppUtil.getLocalMediaFile(backup.storageType, backup.fileName);
		AsyncResult<Integer, BackupMetadata, HistoryDto> imported = new Importer(app, app0).run();
		assertEquals(Integer.valueOf(1), imported.first);
		assertEquals(null, new Lister(app, imported.third, app0, media).run().first);
		Intent intent = new Intent(app, RestoreService.class);
		intent.putExtra("uid", imported.second.getUid());
		intent.putExtra("backup_app_data_file", app0);
		intent.putExtra("backup_media_file", media);
		intent.putExtra("cloud_manager", false);
		intent.putExtra("extra_need_setting_auto_backup", false);
		Robolectric.buildService(RestoreService.class, intent).create().startCommand(0, 1);
		waitWhile(new Callable<Boolean>() {
			public Boolean call() { return RestoreService.running; }
		});
	}

	private String rows(Uri uri, String... columns) {
		Cursor c = resolver.query(uri, null, null, null, "_id");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				for (String column : columns) {
					sb.append(c.getString(c.getColumnIndexOrThrow(column))).append('|');
				}
				sb.append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	/** A Galaxy clock alarm as the clock app keeps it: snooze and briefing settings as choice indexes. */
	private void insertSecClockAlarm(String alarmTime, int repeatType, String name) {
		ContentValues v = new ContentValues();
		v.put("active", "1");
		v.put("createtime", "1700000000000");
		v.put("alerttime", "1700020000000");
		v.put("alarmtime", alarmTime);
		v.put("repeattype", repeatType);
		v.put("notitype", "0");
		v.put("snzactive", "1");
		v.put("snzduration", "1");
		v.put("snzrepeat", "2");
		v.put("snzcount", "0");
		v.put("dailybrief", "0");
		v.put("sbdactive", "0");
		v.put("sbdduration", "0");
		v.put("sbdtone", "0");
		v.put("alarmsound", "2");
		v.put("alarmtone", "0");
		v.put("volume", "5");
		v.put("sbduri", "0");
		v.put("alarmuri", "content://media/internal/audio/media/3");
		v.put("name", name);
		resolver.insert(SEC_CLOCK, v);
	}

	@Test
	public void galaxyClockAlarmsComeBackInTheDeskclockOfTheNewPhone() throws Exception {
		ShadowBuild.setModel("SC-02C");
		// Monday and Friday, enabled (the low bits 5).
		insertSecClockAlarm("730", 0x1000105, "起床");
		insertSecClockAlarm("2215", 0, "Sleep");

		BackupDto backup = backup(7);
		assertTrue(AppUtil.getLocalAppFile(backup.storageType, backup.fileName).isFile());

		ShadowBuild.setModel("Pixel 9");
		restore(backup);
		// Days come back as Monday|Friday, sound type 2 as vibration; the ringtone stays behind
		// on another phone.
		assertEquals("1|7|30|17|1|起床|null|\n1|22|15|0|1|Sleep|null|\n",
				rows(DESKCLOCK, "enabled", "hour", "minutes", "daysofweek", "vibrate", "message", "alert"));
	}
}
