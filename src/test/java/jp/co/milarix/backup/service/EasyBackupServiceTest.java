package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.easy.BackupFileDeleteActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportPasswordInputActivity;
import jp.co.milarix.backup.ui.activities.easy.ExportResultActivity;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;
import jp.co.milarix.backup.util.BackupUtils;

/**
 * The easy export from the top screen as a user runs it, with contacts and calls on the phone and
 * the JS3 server (its stand-in): the free plan, a password (too short first), the progress screen
 * with EasyBackupService, and the result screen with the QR code of the upload. From the top
 * screen again: the previous QR code and the deletion of the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyBackupServiceTest {

	private final Js3Phone phone = new Js3Phone();

	private final Application app = phone.app;

	private Js3ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		server = Js3Phone.startJs3(app);
	}

	@After
	public void tearDown() throws Exception {
		phone.awaitServicesIdle();
		Js3Phone.stopJs3(server);
	}

	/** Starts the JS3 stand-in, trusted by this JVM's https clients (see {@link Js3Phone#startJs3}). */
	public static Js3ServerStandIn startJs3(Application app) throws Exception {
		return Js3Phone.startJs3(app);
	}

	public static void stopJs3(Js3ServerStandIn server) throws Exception {
		Js3Phone.stopJs3(server);
	}

	static void insertContact(ContentResolver resolver, String name, String phone) {
		ContentValues raw = new ContentValues();
		raw.put(ContactsContract.RawContacts.DELETED, 0);
		long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
		String[][] data = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone } };
		for (String[] d : data) {
			ContentValues v = new ContentValues();
			v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
			v.put(ContactsContract.Data.MIMETYPE, d[0]);
			v.put(ContactsContract.Data.DATA1, d[1]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, v);
		}
	}

	static void insertCall(ContentResolver resolver, String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.NEW, 0);
		resolver.insert(CallLog.Calls.CONTENT_URI, v);
	}

	static String rows(ContentResolver resolver, android.net.Uri uri, String order, String... columns) {
		Cursor c = resolver.query(uri, columns, null, null, order);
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

	/** The text of the QR code image the result screen shows (what a QR reader reads from it). */
	static String readQr(Application app) throws Exception {
		// where JS3Model.getQrResultFile keeps it
		File png = app.getFileStreamPath("qr_result.png");
		BufferedImage image = ImageIO.read(png);
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		// the image is the code alone: read as such (zxing's finder misses about one such image in 200)
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))),
				java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/**
	 * From the top screen: export on the free plan with the password, to the result screen with
	 * its QR code. Returns the text of the QR code.
	 */
	static String export(Js3Phone phone, String password) throws Exception {
		phone.openTop();
		phone.click(R.id.button_export);
		phone.waitFor(ExportActivity.class);
		phone.click(R.id.btn_free_plan);
		phone.waitFor(ExportPasswordInputActivity.class);
		Js3Phone.find(phone.current().getWindow().getDecorView(), EditText.class, null).setText(password);
		phone.clickText(R.string.button_ok);
		phone.waitFor(ExportResultActivity.class);
		// the QR code is fetched in the background
		phone.until(() -> ((android.widget.ImageView) phone.current().findViewById(R.id.img_qr)).getDrawable() != null);
		return readQr(phone.app);
	}

	@Test
	public void exportOfContactsAndCallsEndsWithTheQrCodeOfTheUpload() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		insertContact(resolver, "山田太郎", "09011112222");
		insertCall(resolver, "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);

		phone.openTop();
		phone.click(R.id.button_export);
		phone.waitFor(ExportActivity.class);
		phone.click(R.id.btn_free_plan);
		phone.waitFor(ExportPasswordInputActivity.class);
		// a password of fewer than 8 letters and digits is refused with its message
		Js3Phone.find(phone.current().getWindow().getDecorView(), EditText.class, null).setText("abc123");
		phone.clickText(R.string.button_ok);
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_less_length_password), phone.text(R.id.message));
		phone.click(R.id.positive_button);
		phone.waitFor(ExportPasswordInputActivity.class);
		Js3Phone.find(phone.current().getWindow().getDecorView(), EditText.class, null).setText("abcd1234");
		phone.clickText(R.string.button_ok);
		phone.waitFor(ExportResultActivity.class);
		phone.until(() -> ((android.widget.ImageView) phone.current().findViewById(R.id.img_qr)).getDrawable() != null);
		String qr = readQr(app);

		// The upload lies on the server under the device id the export registered and the user
		// token the app keeps; the QR code carries its hash.
		List<String> devices = server.getDeviceIds();
		assertEquals(1, devices.size());
		assertEquals(devices.get(0), JS3Model.getPreferences(app).getString("prefJS3DeviceId", null));
		List<Js3ServerStandIn.StoredBackup> stored = server.getBackups(devices.get(0));
		assertEquals(1, stored.size());
		Js3ServerStandIn.StoredBackup backup = stored.get(0);
		assertEquals(JS3Model.getPreferences(app).getString("prefJS3UserToken", null), backup.userToken);
		assertEquals(backup.fileHash, qr);
		// the archive's entries are encrypted with the password
		File archive = File.createTempFile("js3", ".zip");
		java.nio.file.Files.write(archive.toPath(), backup.content);
		Set<String> entries = new HashSet<String>();
		for (Object header : new net.lingala.zip4j.core.ZipFile(archive).getFileHeaders()) {
			entries.add(((net.lingala.zip4j.model.FileHeader) header).getFileName());
			assertTrue(((net.lingala.zip4j.model.FileHeader) header).isEncrypted());
		}
		archive.delete();
		assertTrue(entries.toString(), entries.contains("result"));
		// the local archive is not kept
		assertFalse(BackupUtils.getAppDataZipFile(12, "js3").exists());
	}

	@Test
	public void previousQrCodeShowsTheSameCodeAndTheHistoryCheckOpens() throws Exception {
		insertCall(app.getContentResolver(), "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		String qr = export(phone, "abcd1234");
		phone.click(R.id.btn_back);
		TopActivity top = phone.waitFor(TopActivity.class);
		new File(top.getFilesDir(), "qr_result.png").delete();

		phone.click(R.id.previous_qr);
		phone.waitFor(ExportResultActivity.class);
		phone.until(() -> ((android.widget.ImageView) phone.current().findViewById(R.id.img_qr)).getDrawable() != null);
		assertEquals(app.getString(R.string.title_previous_qr_code), phone.text(R.id.txt_title));
		assertEquals(qr, readQr(app));

		// the transfer's history check: the code keeps the history only for a paid plan, so an
		// unpaid user's export shows no backup time there
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);
		phone.click(R.id.backup_history_check);
		phone.waitFor(jp.co.milarix.backup.ui.activities.BackupHistoryCheckActivity.class);
		assertTrue(jp.co.milarix.backup.ui.activities.LocalBackupRestoreTest.texts(phone.current().getWindow().getDecorView()).contains("----"));
	}

	@Test
	public void deletingTheEasyTransferFileRemovesTheUploadFromTheServer() throws Exception {
		insertCall(app.getContentResolver(), "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		export(phone, "abcd1234");
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);
		String device = server.getDeviceIds().get(0);
		assertEquals(1, server.getBackups(device).size());

		phone.click(R.id.delete_easy_backup_file);
		phone.waitFor(BackupFileDeleteActivity.class);
		phone.click(R.id.btn_ok);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_delete_success_from_backupserver), ShadowToast.getTextOfLatestToast());
		assertTrue(server.getBackups(device).isEmpty());
		// the user token went with it: there is no previous QR code any more
		assertNull(JS3Model.getPreferences(app).getString("prefJS3UserToken", null));
		assertFalse(phone.current().findViewById(R.id.previous_qr).isShown());

		// a second deletion finds nothing to delete
		phone.click(R.id.delete_easy_backup_file);
		phone.waitFor(BackupFileDeleteActivity.class);
		phone.click(R.id.btn_ok);
		phone.waitFor(TopActivity.class);
		assertEquals(app.getString(R.string.message_already_deleted_file), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadRefusedByJs3EndsAsRecordedFailure() throws Exception {
		insertCall(app.getContentResolver(), "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		server.setCapacity(100);
		phone.openTop();
		phone.click(R.id.button_export);
		phone.waitFor(ExportActivity.class);
		phone.click(R.id.btn_free_plan);
		phone.waitFor(ExportPasswordInputActivity.class);
		Js3Phone.find(phone.current().getWindow().getDecorView(), EditText.class, null).setText("abcd1234");
		phone.clickText(R.string.button_ok);
		// the progress screen reports the failure
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertTrue(server.getBackups(server.getDeviceIds().get(0)).isEmpty());

		Cursor c = BackupDbOpenHelper.getDatabase(true).getReadableDatabase()
				.rawQuery("SELECT result_flag, result_message FROM t_history", null);
		try {
			assertTrue(c.moveToFirst());
			assertEquals(1, c.getInt(0));
			assertTrue(c.getString(1), c.getString(1).contains(app.getString(R.string.message_failed_to_upload_js3)));
		} finally {
			c.close();
		}
	}
}
