package jp.co.milarix.backup.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephony;

import java.io.File;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.service.BackupService;
import jp.co.milarix.backup.process.extractor.impl.AbstractMediaExtractor;
import jp.co.milarix.backup.process.extractor.impl.MediaImagesExtractorDataSaveBox4;
import jp.co.milarix.backup.process.extractor.impl.MediaVideosExtractorDataSaveBox4;
import jp.co.milarix.backup.ui.activities.custom.CsMainMenuActivity;
import jp.co.milarix.backup.ui.activities.custom.data.CsBackupResultActivity;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.RuntimePermissionUtil;
import jp.co.milarix.backup.util.StorageUtil;

/**
 * A docomo backup from the v3 main menu: the backup menu's storage choice in docomo format (storage
 * type 8) writes each selected image, song and video as a numbered .sdb copy and .xml record under
 * the docomo backup folder of the SD card; a file gone since its selection is skipped. The data save
 * box extractors copy into that folder under the files' own names, numbering a name taken before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStarter.MediaScanner.class)
public class DocomoBackupMediaTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private Screens screens;

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/** A media file on external storage and its media store row with one more column. */
	private File media(Uri uri, String path, String mimeType, String column, Object value) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), path);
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

	/** A local backup (id 1) into the backup tables, as the backup service gives one to an extractor. */
	private BackupContext backup() {
		return new BackupContext(app) {
			public BackupDestination getAppDestination() { return null; }
			public BackupDestination getMediaDestination() { return null; }
			public int getOperationType() { return 1; }
			public int getDestination() { return 1; }
			public BackupMetadata getMetadata() { return null; }
			public Long getBackupId() { return 1L; }
			public SQLiteDatabase getInternalDatabase() { return BackupDbOpenHelper.getDatabase(false).getWritableDatabase(); }
			public SQLiteDatabase getTemporaryDatabase() { return BackupDbOpenHelper.getBackupDatabase().getWritableDatabase(); }
		};
	}

	/** Taps the view once the current screen shows it (the screens' tasks run in the background). */
	private void tap(View root, Object tag) throws Exception {
		screens.await(() -> {
			View v = root.findViewWithTag(tag);
			return v != null && v.isShown() && v.isEnabled();
		});
		screens.click(root.findViewWithTag(tag));
	}

	@Test
	public void mediaGoToTheDocomoBackupFolderWithTheirRecords() throws Exception {
		screens = new Screens(BackupService.class);
		AppStarter.phone();
		AgreementVersion.CONSENT.saveVersion(app);
		shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
		File image = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/IMG_0001.jpg", "image/jpeg", "description", "at the sea");
		File song = media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/song.mp3", "audio/mpeg", "is_music", 1);
		File gone = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/gone.mp4", "video/mp4", "tags", "gone");
		File video = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/clip.mp4", "video/mp4", "tags", "sea");

		// the docomo format is offered once the docomo backup information was read ("don't show again")
		screens.open(new Intent(app, DocomoBackupImformationActivity.class));
		screens.click(screens.current().findViewById(R.id.chk_dont_display_again));
		screens.current().findViewById(R.id.btn_ok).performClick();
		screens.settle();

		screens.open(new Intent(app, CsMainMenuActivity.class));
		screens.tap(R.id.btn_data_backup);
		screens.tap(R.id.btn_sd); // the cloud manager's tutorial, the first time
		// the backup menu asks to be made the default SMS app
		screens.await(() -> screens.outside != null);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		shadowOf(screens.current()).receiveResult(screens.outside, Activity.RESULT_OK, null);
		// storage: local, in docomo format
		tap(screens.current().findViewById(R.id.menu_item_storage), "button");
		screens.tap(R.id.btn_setting);
		screens.tap(R.id.lay_type_docomo);
		screens.tap(R.id.btn_decision);
		// the data selection shows the media chosen (all of them, as the record is built); decided as it is
		tap(screens.current().findViewById(R.id.menu_item_target), "button");
		screens.tap(R.id.btn_decision);
		assertTrue(gone.delete());
		screens.tap(R.id.btn_start);
		screens.await(() -> screens.current() instanceof CsBackupResultActivity);

		File[] dates = new File(StorageUtil.getSdCardDirectory(), "com.ixvano.android.sdcardbackup/manual/multimedia").listFiles();
		assertTrue(screens.texts(), dates != null && dates.length == 1);
		File dir = dates[0];
		assertEquals("DCIM/IMG_0001.jpg bytes", read(new File(dir, "image/1.sdb")));
		String xml = read(new File(dir, "image/1.xml"));
		assertTrue(xml, xml.contains("<image_columns description=\"at the sea\" is_private=\"0\""));
		assertTrue(xml, xml.contains("data=\"" + image.getAbsolutePath() + "\" mime_type=\"image/jpeg\""));
		assertEquals("Music/song.mp3 bytes", read(new File(dir, "audio/1.sdb")));
		xml = read(new File(dir, "audio/1.xml"));
		assertTrue(xml, xml.contains("is_music=\"1\" is_notification=\"0\""));
		assertTrue(xml, xml.contains("data=\"" + song.getAbsolutePath() + "\" mime_type=\"audio/mpeg\""));
		String[] videos = new File(dir, "video").list();
		assertEquals(java.util.Arrays.toString(videos), 2, videos.length);
		assertEquals("Movies/clip.mp4 bytes", read(new File(dir, "video/1.sdb")));
		xml = read(new File(dir, "video/1.xml"));
		assertTrue(xml, xml.contains("latitude=\"0.0\" longitude=\"0.0\" resolution=\"\" tags=\"sea\""));
		assertTrue(xml, xml.contains("data=\"" + video.getAbsolutePath() + "\" mime_type=\"video/mp4\""));
	}

	/** Selects the files in the backup's table, as the backup menu does. */
	private void select(String table, String column, File... files) {
		for (File file : files) {
			ContentValues v = new ContentValues();
			v.put("backup_id", 1);
			v.put("volume_name", "external");
			v.put("selected_flag", 1);
			v.put(column, file.getAbsolutePath());
			BackupDbOpenHelper.getDatabase(false).getWritableDatabase().insert(table, null, v);
		}
	}

	@Test
	public void twoFilesOfOneNameInTwoFoldersAreBothCopiedToTheFlatFolder() throws Exception {
		AppStarter.phone();
		select("t_backup_video", "video_path",
				media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/sea/clip.mp4", "video/mp4", "tags", "sea"),
				media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/hill/clip.mp4", "video/mp4", "tags", "hill"));
		select("t_backup_image", "image_path",
				media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/sea/IMG.jpg", "image/jpeg", "description", "sea"),
				media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "DCIM/hill/IMG.jpg", "image/jpeg", "description", "hill"));

		for (AbstractMediaExtractor extractor : new AbstractMediaExtractor[] {
				new MediaVideosExtractorDataSaveBox4(), new MediaImagesExtractorDataSaveBox4() }) {
			extractor.setVolume("external");
			extractor.setOperationDate("20240101");
			extractor.extract(backup());
		}

		File dir = new File(StorageUtil.getSdCardDirectory(), "com.ixvano.android.sdcardbackup/manual/multimedia/20240101");
		// videos in the order of their paths, images in the order of their selection
		assertEquals("Movies/hill/clip.mp4 bytes", read(new File(dir, "video/clip.mp4")));
		assertEquals("Movies/sea/clip.mp4 bytes", read(new File(dir, "video/clip_1.mp4")));
		assertEquals("DCIM/sea/IMG.jpg bytes", read(new File(dir, "image/IMG.jpg")));
		assertEquals("DCIM/hill/IMG.jpg bytes", read(new File(dir, "image/IMG_1.jpg")));
	}
}
