package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.AppStarter;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.InternalBackupDatabase;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.log.LogManager;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.BackupResultActivity;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest;
import jp.co.milarix.backup.ui.activities.RestoreResultActivity;
import jp.co.milarix.backup.ui.activities.easy.RatingDialogActivity;
import jp.co.milarix.backup.ui.dialog.ConfirmPasswordDialogActivity;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.RuntimePermissionUtil;

/**
 * The phone's data is backed up from the top screen into a backup file on local storage (the
 * backup menu selects every kind of data the phone has, and BackupService writes it), and restored
 * from the restore menu into the providers (RestoreStartupActivity, RestoreService).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppStarter.Services.class, AppStarter.MediaScanner.class })
public class BackupRestoreServicesTest {

	private Application app;
	private ContentResolver resolver;
	private final AppStarter phone = new AppStarter();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		AppStarter.phone();
		AgreementVersion.CONSENT.saveVersion(app);
		shadowOf(app).grantPermissions(RuntimePermissionUtil.checkPermissions(app).getMissingPermissions());
		phone.show = Boolean.getBoolean("show");
	}

	private static InternalBackupDatabase internal() {
		return BackupDbOpenHelper.getDatabase(false);
	}

	/**
	 * Backs the phone up from the top screen (with a password set in the detail settings, if
	 * given) and returns to the backup &amp; restore menu; the backup's row.
	 */
	private BackupDto backup(String password) throws Exception {
		phone.launch();
		phone.steps("click:button_backup_and_restore;click:btn_backup;click:positive_button;allow"
				+ (password == null ? "" : ";click:btn_setting;click:row_password;type:edit_password=" + password
						+ ";type:edit_password_confirm=" + password + ";click:btn_decision;click:btn_save")
				+ ";click:btn_start_backup;click:positive_button");
		assertTrue(phone.current() instanceof BackupResultActivity);
		phone.steps("click:btn_bottom_action");
		List<BackupDto> backups = BackupDao.findByType(internal().getReadableDatabase(), 0);
		return backups.get(backups.size() - 1);
	}

	/** Restores the newest backup from the restore menu and closes the result, back on the backup &amp; restore menu. */
	private void restore(String password) throws Exception {
		phone.steps("click:btn_restore" + (password == null ? "" : ";type:edt_password=" + password + ";click:positive_button"));
		if (phone.current() instanceof CommonMessageAppCompatDialogActivity) {
			// the caution that the backup comes from another model (or Android version): go on
			phone.steps("click:positive_button");
		}
		phone.steps("click:btn_start_restore;click:positive_button");
		assertTrue(phone.current() instanceof RestoreResultActivity);
		// a restore that brought apps back offers their list beside its own close button
		phone.steps(phone.current().findViewById(R.id.btn_close).isShown() ? "click:btn_close" : "click:btn_finish");
		if (phone.current() instanceof RatingDialogActivity) {
			phone.steps("click:btn_do_review_for_next_time"); // not now (back does nothing on it)
		}
	}

	private String rows(Uri uri, String order, String... columns) {
		Cursor c = resolver.query(uri, null, null, null, order);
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

	private BackupDto backupOneCall(String password) throws Exception {
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "0312345678");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, 1700000000000L);
		call.put(CallLog.Calls.DURATION, 60);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
		return backup(password);
	}

	@Test
	public void aBackupWithAPasswordIsRefusedUnderAnotherAndRestoredUnderItsOwn() throws Exception {
		BackupDto backup = backupOneCall("secret");
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

		// the restore menu asks for the password; OK stays off while the field is empty
		phone.steps("click:btn_restore");
		assertFalse(phone.current().findViewById(R.id.positive_button).isEnabled());
		phone.steps("type:edt_password=" + jp.co.milarix.backup.util.LocalZipArchiveTest.refusedPassword(
				AppUtil.getLocalAppFile(backup.storageType, backup.fileName)) + ";click:positive_button");
		// asked again, now telling that the password was wrong
		assertTrue(phone.current() instanceof ConfirmPasswordDialogActivity);
		assertTrue(LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView())
				.contains(app.getString(R.string.message_wrong_password)));
		phone.steps("type:edt_password=secret;click:positive_button;click:btn_start_restore;click:positive_button");
		assertTrue(phone.current() instanceof RestoreResultActivity);
		assertEquals("0312345678|1|\n", rows(CallLog.Calls.CONTENT_URI, "date", "number", "type"));
	}

	@Test
	public void aDamagedBackupFileIsRefusedByTheRestoreMenu() throws Exception {
		BackupDto backup = backupOneCall(null);
		File zip = AppUtil.getLocalAppFile(backup.storageType, backup.fileName);
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(zip, "rw");
		try {
			f.seek(f.length() / 2);
			f.write(new byte[64]);
		} finally {
			f.close();
		}
		phone.steps("click:btn_restore");
		assertEquals(app.getString(R.string.message_zip_file_broken),
				((TextView) phone.current().findViewById(R.id.message)).getText().toString());
	}

	private String bytes(Uri uri) throws Exception {
		java.io.InputStream in = resolver.openInputStream(uri);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			for (int b = in.read(); b >= 0; b = in.read()) {
				out.write(b);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	@Test
	public void mmsWithItsAddressesAndPartsComesBackEqual() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, "mms");
		Robolectric.setupContentProvider(TableProvider.class, "mms-sms");
		Uri mms = Uri.parse("content://mms");
		ContentValues m = new ContentValues();
		m.put("thread_id", 1);
		m.put("date", 1700000000L);
		m.put("msg_box", 1);
		m.put("read", 1);
		m.put("sub", "写真");
		m.put("ct_t", "application/vnd.wap.multipart.related");
		m.put("m_type", 132);
		// Columns of the phone's provider that the backup's mms table has no place for.
		m.put("creator", "com.example.messaging");
		m.put("sub_id", 1);
		String id = resolver.insert(mms, m).getLastPathSegment();
		String[][] addrs = { { "09011112222", "137" }, { "09033334444", "151" } };
		for (String[] a : addrs) {
			ContentValues v = new ContentValues();
			v.put("address", a[0]);
			v.put("type", a[1]);
			v.put("charset", "106");
			resolver.insert(Uri.parse("content://mms/" + id + "/addr"), v);
		}
		ContentValues text = new ContentValues();
		text.put("seq", 0);
		text.put("ct", "text/plain");
		text.put("chset", 106);
		text.put("text", "こんにちは");
		resolver.insert(Uri.parse("content://mms/" + id + "/part"), text);
		ContentValues image = new ContentValues();
		image.put("seq", 0);
		image.put("ct", "image/jpeg");
		image.put("name", "photo.jpg");
		image.put("_data", "/data/data/com.android.providers.telephony/app_parts/PART_1700000000");
		Uri imageUri = resolver.insert(Uri.parse("content://mms/" + id + "/part"), image);
		java.io.OutputStream out = resolver.openOutputStream(imageUri);
		out.write("jpeg bytes".getBytes("UTF-8"));
		out.close();
		String messages = rows(mms, "_id", "date", "msg_box", "read", "sub", "ct_t", "m_type");
		String addresses = rows(Uri.parse("content://mms/" + id + "/addr"), "_id", "address", "type", "charset");
		String parts = rows(Uri.parse("content://mms/" + id + "/part"), "_id", "seq", "ct", "chset", "name", "text");

		BackupDto backup = backup(null);
		org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		resolver.delete(mms, null, null);
		resolver.delete(Uri.parse("content://mms/" + id + "/addr"), null, null);
		resolver.delete(Uri.parse("content://mms/part"), null, null);

		restore(null);
		assertEquals(messages, rows(mms, "_id", "date", "msg_box", "read", "sub", "ct_t", "m_type"));
		String restored = rows(mms, "_id", "_id").split("\\|")[0];
		assertEquals(addresses, rows(Uri.parse("content://mms/" + restored + "/addr"), "_id", "address", "type", "charset"));
		assertEquals(parts, rows(Uri.parse("content://mms/" + restored + "/part"), "_id", "seq", "ct", "chset", "name", "text"));
		Cursor image2 = resolver.query(Uri.parse("content://mms/" + restored + "/part"), null, "ct = 'image/jpeg'", null, null);
		image2.moveToFirst();
		assertEquals("jpeg bytes", bytes(Uri.parse("content://mms/part/" + image2.getLong(image2.getColumnIndex("_id")))));
		image2.close();
	}

	@Test
	public void anMmsWhosePartFileIsGoneIsReportedAsAFailedMessagesBackup() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, "mms");
		Robolectric.setupContentProvider(TableProvider.class, "mms-sms");
		ContentValues m = new ContentValues();
		m.put("thread_id", 1);
		m.put("date", 1700000000L);
		m.put("msg_box", 1);
		m.put("ct_t", "application/vnd.wap.multipart.related");
		m.put("m_type", 132);
		String id = resolver.insert(Uri.parse("content://mms"), m).getLastPathSegment();
		// an image part whose file is no longer there, then the message's text
		ContentValues image = new ContentValues();
		image.put("seq", 0);
		image.put("ct", "image/jpeg");
		image.put("_data", "/data/data/com.android.providers.telephony/app_parts/PART_1700000000");
		resolver.insert(Uri.parse("content://mms/" + id + "/part"), image);
		ContentValues text = new ContentValues();
		text.put("seq", 0);
		text.put("ct", "text/plain");
		text.put("text", "こんにちは");
		resolver.insert(Uri.parse("content://mms/" + id + "/part"), text);

		backup(null);
		// the backup's log tells that the messages failed
		String log = read(AppUtil.getProgressLogFile(app, "backup.log"));
		assertTrue(log, log.contains("\"FAILURE\",\"MMS "));
	}

	@Test
	public void theApplicationListComesBack() throws Exception {
		android.content.pm.ApplicationInfo ai = new android.content.pm.ApplicationInfo();
		ai.packageName = "com.example.memo";
		ai.nonLocalizedLabel = "Memo";
		ai.publicSourceDir = ai.sourceDir = "/data/app/com.example.memo/base.apk";
		android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
		pi.packageName = ai.packageName;
		pi.versionName = "1.2";
		pi.applicationInfo = ai;
		android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
		launcher.activityInfo = new android.content.pm.ActivityInfo();
		launcher.activityInfo.packageName = ai.packageName;
		launcher.activityInfo.name = "com.example.memo.Main";
		launcher.activityInfo.applicationInfo = ai;
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(pi);
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);

		BackupDto backup = backup(null);
		jp.co.milarix.backup.dao.BackupApplicationListDao.deleteAll(internal().getWritableDatabase());

		restore(null);
		java.util.List<jp.co.milarix.backup.dto.BackupApplicationListDto> apps =
				jp.co.milarix.backup.dao.BackupApplicationListDao.queryAll(internal().getReadableDatabase());
		assertEquals(1, apps.size());
		assertEquals("com.example.memo", apps.get(0).packageName);
		assertEquals("Memo", apps.get(0).appName);
	}

	/** A media file on external storage and its media store row. */
	private File media(Uri uri, String dir, String name, String mimeType, String content) throws Exception {
		File file = new File(new File(android.os.Environment.getExternalStorageDirectory(), dir), name);
		file.getParentFile().mkdirs();
		java.io.FileOutputStream out = new java.io.FileOutputStream(file);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		ContentValues v = new ContentValues();
		v.put("_data", file.getAbsolutePath());
		v.put("_display_name", name);
		v.put("title", name.substring(0, name.indexOf('.')));
		v.put("_size", file.length());
		v.put("mime_type", mimeType);
		v.put("date_added", 1700000000L);
		v.put("date_modified", 1700000000L);
		resolver.insert(uri, v);
		return file;
	}

	private static String read(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void imagesMusicAndVideosComeBackEqual() throws Exception {
		Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri audio = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri videos = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		File image = media(images, "DCIM/Camera", "IMG_0001.jpg", "image/jpeg", "jpeg bytes");
		File song = media(audio, "Music", "song.mp3", "audio/mpeg", "mp3 bytes");
		File video = media(videos, "Movies", "clip.mp4", "video/mp4", "mp4 bytes");

		BackupDto backup = backup(null);
		assertTrue(AppUtil.getLocalMediaFile(backup.storageType, backup.fileName).isFile());
		for (File f : new File[] { image, song, video }) {
			assertTrue(f.delete());
		}
		resolver.delete(images, null, null);
		resolver.delete(audio, null, null);
		resolver.delete(videos, null, null);

		restore(null);
		assertEquals("jpeg bytes", read(image));
		assertEquals("mp3 bytes", read(song));
		assertEquals("mp4 bytes", read(video));
		// The restore writes the files back in place; the media store lists them when it next scans.
	}

	@Test
	public void aPlaylistAndItsMembersComeBackWithTheirSongs() throws Exception {
		Uri audio = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		Uri playlists = android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		File first = media(audio, "Music", "first.mp3", "audio/mpeg", "first bytes");
		File second = media(audio, "Music", "second.mp3", "audio/mpeg", "second bytes");
		ContentValues list = new ContentValues();
		list.put("name", "ドライブ");
		list.put("date_added", 1700000000L);
		list.put("date_modified", 1700000000L);
		long listId = Long.parseLong(resolver.insert(playlists, list).getLastPathSegment());
		Uri members = android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", listId);
		// the second song plays first
		for (long[] m : new long[][] { { 2, 0 }, { 1, 1 } }) {
			ContentValues v = new ContentValues();
			v.put("audio_id", m[0]);
			v.put("playlist_id", listId);
			v.put("play_order", (int) m[1]);
			resolver.insert(members, v);
		}
		String songs = rows(members, "play_order", "audio_id", "play_order");

		BackupDto backup = backup(null);
		assertTrue(first.delete());
		assertTrue(second.delete());
		resolver.delete(members, null, null);
		resolver.delete(playlists, null, null);

		restore(null);
		assertEquals("first bytes", read(first));
		Cursor c = resolver.query(playlists, null, null, null, null);
		try {
			assertEquals(1, c.getCount());
			c.moveToFirst();
			assertEquals("ドライブ", c.getString(c.getColumnIndexOrThrow("name")));
			listId = c.getLong(c.getColumnIndexOrThrow("_id"));
		} finally {
			c.close();
		}
		members = android.provider.MediaStore.Audio.Playlists.Members.getContentUri("external", listId);
		assertEquals(songs, rows(members, "play_order", "audio_id", "play_order"));
		assertEquals(listId + "|\n" + listId + "|\n", rows(members, "play_order", "playlist_id"));
	}

	@Test
	public void onTheGoogleMusicModelsThePlaylistComesBackInGoogleMusic() throws Exception {
		org.robolectric.shadows.ShadowBuild.setModel("Galaxy Nexus");
		Uri music = Uri.parse("content://com.google.android.music.MusicContent");
		Robolectric.setupContentProvider(TableProvider.class, music.getAuthority());
		Uri audio = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		File first = media(audio, "Music", "first.mp3", "audio/mpeg", "first bytes");
		media(audio, "Music", "second.mp3", "audio/mpeg", "second bytes");
		// Google Music lists the media store's songs, each with its media store id as SourceId
		for (long id = 1; id <= 2; id++) {
			ContentValues v = new ContentValues();
			v.put("SourceId", id);
			resolver.insert(Uri.withAppendedPath(music, "audio"), v);
		}
		Uri playlists = Uri.withAppendedPath(music, "playlists");
		ContentValues list = new ContentValues();
		list.put("name", "ドライブ");
		long listId = Long.parseLong(resolver.insert(playlists, list).getLastPathSegment());
		Uri members = Uri.withAppendedPath(playlists, listId + "/members");
		for (long[] m : new long[][] { { 2, 0 }, { 1, 1 } }) {
			ContentValues v = new ContentValues();
			v.put("audio_id", m[0]);
			v.put("play_order", (int) m[1]);
			resolver.insert(members, v);
		}
		String songs = rows(members, "_id", "audio_id");

		BackupDto backup = backup(null);
		assertTrue(first.delete());
		resolver.delete(members, null, null);
		resolver.delete(playlists, null, null);

		restore(null);
		assertEquals("first bytes", read(first));
		assertEquals("ドライブ|\n", rows(playlists, "_id", "name"));
		assertEquals(songs, rows(members, "_id", "audio_id"));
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
		resolver.insert(Uri.parse("content://com.samsung.sec.android.clockpackage/alarm"), v);
	}

	/**
	 * The alarms of a vendor clock app go through BackupService on that model into a backup file,
	 * and RestoreService puts them into the clock app of the phone the backup is restored on.
	 */
	@Test
	public void galaxyClockAlarmsComeBackInTheDeskclockOfANewPhoneAndInTheGalaxyClock() throws Exception {
		Uri deskclock = Uri.parse("content://com.android.deskclock/alarm");
		Robolectric.setupContentProvider(TableProvider.class, "com.samsung.sec.android.clockpackage");
		Robolectric.setupContentProvider(TableProvider.class, deskclock.getAuthority());
		org.robolectric.shadows.ShadowBuild.setModel("SC-02C");
		// Monday and Friday, enabled (the low bits 5).
		insertSecClockAlarm("730", 0x1000105, "起床");
		insertSecClockAlarm("2215", 0, "Sleep");

		BackupDto backup = backup(null);
		assertTrue(AppUtil.getLocalAppFile(backup.storageType, backup.fileName).isFile());

		org.robolectric.shadows.ShadowBuild.setModel("Pixel 9");
		restore(null);
		// Days come back as Monday|Friday, sound type 2 as vibration; the ringtone stays behind
		// on another phone.
		assertEquals("1|7|30|17|1|起床|null|\n1|22|15|0|1|Sleep|null|\n",
				rows(deskclock, "_id", "enabled", "hour", "minutes", "daysofweek", "vibrate", "message", "alert"));

		// Restored on a Galaxy, they come back into its clock app: the snooze choices as the same
		// indexes, no ringtone from a selected (not full) backup, and an alarm with no repeat type
		// switched off, with the restorer's default repeat type.
		org.robolectric.shadows.ShadowBuild.setModel("SC-02C");
		Uri clock = Uri.parse("content://com.samsung.sec.android.clockpackage/alarm");
		resolver.delete(clock, null, null);
		restore(null);
		assertEquals("730|1|16777477|1|2|x|起床|\n2215|0|286331153|1|2|x|Sleep|\n",
				rows(clock, "_id", "alarmtime", "active", "repeattype", "snzduration", "snzrepeat", "alarmuri", "name"));
	}

	/** The clock app's table with its columns in the clock app's order, as its extractor reads them by position. */
	private Uri clockApp(String uri, String... columns) {
		Uri table = Uri.parse(uri);
		Robolectric.setupContentProvider(TableProvider.class, table.getAuthority());
		for (String column : columns) {
			ContentValues v = new ContentValues();
			v.putNull(column);
			resolver.update(table, v, "_id = -1", null);
		}
		return table;
	}

	private void insert(Uri uri, String[] columns, Object... values) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			v.put(columns[i], String.valueOf(values[i]));
		}
		resolver.insert(uri, v);
	}

	/** Alarms backed up on the L-01D come back into the LG clock, switched off. */
	@Test
	public void lgClockAlarmsComeBackInTheLgClock() throws Exception {
		String[] columns = { "widget_yn", "enabled", "vib", "tone", "minutes", "memo", "puzzle", "daysofweek", "hour", "snooze" };
		Uri clock = clockApp("content://com.lge.clock.alarmclock.ALProvider/alarms", columns);
		org.robolectric.shadows.ShadowBuild.setModel("L-01D");
		// Monday and Thursday at 7:30, snoozing 10 minutes.
		insert(clock, columns, "N", 1, "On", "content://media/internal/audio/media/3", 30, "", 0, 9, 7, 10);
		BackupDto backup = backup(null);
		resolver.delete(clock, null, null);

		restore(null);
		assertEquals("7|30|9|On|content://media/internal/audio/media/3|10|Off|\n",
				rows(clock, "_id", "hour", "minutes", "daysofweek", "vib", "tone", "snooze", "enabled"));
	}

	/** Alarms backed up on the SH-02D come back into the timer app's alarm slots. */
	@Test
	public void timerAppAlarmsComeBackInTheTimerAppSlots() throws Exception {
		String[] columns = { "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", "message", "alert",
				"day", "rpt", "volume", "snoozeenable", "snoozeinterval", "snoozetimes" };
		Uri alarms = clockApp("content://jp.co.sharp.android.timerapps.alarm/alarms/", columns);
		org.robolectric.shadows.ShadowBuild.setModel("SH-02D");
		// Monday and Friday at 6:45 with vibration; every weekday at 21:05.
		insert(alarms, columns, 6, 45, 17, 0, 1, 1, "起床", "content://media/internal/audio/media/3", 0, 0, 5, 1, 5, 3);
		insert(alarms, columns, 21, 5, 0, 0, 0, 0, "", "", 0, 1, 5, 0, 2, 1);
		BackupDto backup = backup(null);
		ContentValues cleared = new ContentValues();
		cleared.put("message", "");
		cleared.put("hour", 0);
		resolver.update(alarms, cleared, null, null);

		restore(null);
		// The snooze settings of the backup land on the ring settings as the restorer maps them
		// (ordered by rowid: a query other than the backup's also lists the columns the restore adds).
		assertEquals("6|45|17|0|1|起床|1|5|5|x|\n21|5|127|1|0|アラーム2|0|2|0|x|\n",
				rows(alarms, "rowid", "hour", "minutes", "daysofweek", "rpt", "enabled", "message", "ringtonetype",
						"volume", "fadeintime", "alert"));
	}

	/** A log file opened again after its writer was closed takes the lines written to it. */
	@Test
	public void aLogOpenedAgainAfterItsCloseTakesItsLines() throws Exception {
		File file = new File(app.getCacheDir(), "reopened.log");
		LogManager.open(file).close();
		LogManager.open(file).write("SUCCESS");
		assertEquals("SUCCESS\r\n", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
