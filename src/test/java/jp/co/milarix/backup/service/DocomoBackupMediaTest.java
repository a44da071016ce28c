package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupMenuUtil2;
import jp.co.milarix.backup.util.MediaListCache;
import jp.co.milarix.backup.util.StorageUtil;

/**
 * A backup with storage type 8 (docomo backup) run through BackupService writes each selected
 * image as a numbered .sdb copy and .xml record under the docomo backup folder of the SD card.
 */
@RunWith(RobolectricTestRunner.class)
public class DocomoBackupMediaTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MediaListCache.setAudio(new java.util.ArrayList<jp.co.milarix.backup.util.UploadTaskState>());
		MediaListCache.setVideos(new java.util.ArrayList<jp.co.milarix.backup.util.UploadTaskInfo>());
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.WRITE_SMS, Manifest.permission.CAMERA,
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG);
		AgreementManager.JSBACKUP.agree(app);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		org.robolectric.shadows.ShadowStatFs.registerStats(AppUtil.getRootDirectoryOf(8), 1000000, 500000, 500000);
		Robolectric.setupContentProvider(TableProvider.class, MediaStore.AUTHORITY);
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void anImageGoesToTheDocomoBackupFolderWithItsRecord() throws Exception {
		File image = new File(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera"), "IMG_0001.jpg");
		image.getParentFile().mkdirs();
		java.nio.file.Files.write(image.toPath(), "jpeg bytes".getBytes("UTF-8"));
		ContentValues v = new ContentValues();
		v.put("_data", image.getAbsolutePath());
		v.put("_display_name", "IMG_0001.jpg");
		v.put("title", "IMG_0001");
		v.put("_size", image.length());
		v.put("mime_type", "image/jpeg");
		v.put("description", "at the sea");
		v.put("date_added", 1700000000L);
		v.put("date_modified", 1700000000L);
		Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		app.getContentResolver().insert(images, v);

		// The backup menu lists the images and saves the selection; the service runs with type 8.
		MediaListCache.setImages(MediaListCache.listImages(app, 1));
		SQLiteDatabase db = BackupDbOpenHelper.getDatabase(false).getWritableDatabase();
		long backupId = BackupMenuUtil2.addBackupHistory(app, db, 8, "20261217000000", 0);
		BackupMenuUtil2.saveDataTypeCounts(app, db, backupId, 0);
		BackupMenuUtil2.saveImageRecords(db, backupId);
		BackupMenuUtil2.saveAudioRecords(db, backupId);
		BackupMenuUtil2.saveVideoRecords(db, backupId);
		Intent intent = new Intent(app, BackupService.class);
		intent.putExtra("backup_id", (Long) backupId);
		intent.putExtra("storage_type", 8);
		intent.putExtra("EXTRA_COMPRESSION_CONFIRM", false);
		Robolectric.buildService(BackupService.class, intent).create().startCommand(0, 1);
		long until = System.currentTimeMillis() + 60000L;
		while (BackupService.running) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		File multimedia = new File(StorageUtil.getSdCardDirectory(), "com.ixvano.android.sdcardbackup/manual/multimedia");
		File[] dates = multimedia.listFiles();
		assertEquals(1, dates.length);
		File dir = new File(dates[0], "image");
		assertEquals("jpeg bytes", read(new File(dir, "1.sdb")));
		String xml = read(new File(dir, "1.xml"));
		assertTrue(xml, xml.contains("<image_columns description=\"at the sea\" is_private=\"0\""));
		assertTrue(xml, xml.contains("data=\"" + image.getAbsolutePath() + "\" mime_type=\"image/jpeg\""));
	}
}
