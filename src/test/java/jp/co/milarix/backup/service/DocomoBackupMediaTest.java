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

	/** A media file on external storage and its media store row with one more column. */
	private File media(Uri uri, String path, String mimeType, String column, Object value) throws Exception {
		File file = new File(android.os.Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		java.nio.file.Files.write(file.toPath(), (path + " bytes").getBytes("UTF-8"));
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", file.getName());
		v.put("title", file.getName());
		v.put("_size", file.length());
		v.put("mime_type", mimeType);
		v.put("date_added", 1700000000L);
		v.put("date_modified", 1700000000L);
		v.put(column, value.toString());
		app.getContentResolver().insert(uri, v);
		return file;
	}

	/** The backup menu lists the media and saves the selection; BackupService runs with storage type 8. */
	private File backupToDocomoFolder() throws Exception {
		MediaListCache.setImages(MediaListCache.listImages(app, 1));
		MediaListCache.setAudio(MediaListCache.listAudio(app, 1));
		MediaListCache.setVideos(MediaListCache.listVideos(app, 1));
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
		File[] dates = new File(StorageUtil.getSdCardDirectory(), "com.ixvano.android.sdcardbackup/manual/multimedia").listFiles();
		assertEquals(1, dates.length);
		return dates[0];
	}

	@Test
	public void imagesMusicAndVideosGoToTheDocomoBackupFolderWithTheirRecords() throws Exception {
		File image = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/IMG_0001.jpg", "image/jpeg", "description", "at the sea");
		File song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", "audio/mpeg", "is_music", 1);
		File video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", "video/mp4", "tags", "sea");

		File dir = backupToDocomoFolder();
		assertEquals("DCIM/IMG_0001.jpg bytes", read(new File(dir, "image/1.sdb")));
		String xml = read(new File(dir, "image/1.xml"));
		assertTrue(xml, xml.contains("<image_columns description=\"at the sea\" is_private=\"0\""));
		assertTrue(xml, xml.contains("data=\"" + image.getAbsolutePath() + "\" mime_type=\"image/jpeg\""));
		assertEquals("Music/song.mp3 bytes", read(new File(dir, "audio/1.sdb")));
		xml = read(new File(dir, "audio/1.xml"));
		assertTrue(xml, xml.contains("is_music=\"1\" is_notification=\"0\""));
		assertTrue(xml, xml.contains("data=\"" + song.getAbsolutePath() + "\" mime_type=\"audio/mpeg\""));
		assertEquals("Movies/clip.mp4 bytes", read(new File(dir, "video/1.sdb")));
		xml = read(new File(dir, "video/1.xml"));
		assertTrue(xml, xml.contains("latitude=\"0.0\" longitude=\"0.0\" resolution=\"\" tags=\"sea\""));
		assertTrue(xml, xml.contains("data=\"" + video.getAbsolutePath() + "\" mime_type=\"video/mp4\""));
	}

	@Test
	public void aSelectedFileThatIsGoneIsSkippedAndTheRestAreWritten() throws Exception {
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/a.mp4", "video/mp4", "tags", "a");
		media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/b.mp4", "video/mp4", "tags", "b");
		assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "Movies/a.mp4").delete());

		File[] written = new File(backupToDocomoFolder(), "video").listFiles();
		assertEquals(2, written.length);
		java.util.Arrays.sort(written);
		assertEquals("Movies/b.mp4 bytes", read(written[0]));
		assertTrue(read(written[1]).contains("tags=\"b\""));
	}
}
