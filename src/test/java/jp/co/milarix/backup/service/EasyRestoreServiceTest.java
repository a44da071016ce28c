package jp.co.milarix.backup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.CommonMessageAppCompatDialogActivity;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportApkResultActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportApplicationListActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportPasswordInputActivity;
import jp.co.milarix.backup.ui.activities.easy.ImportResultActivity;
import jp.co.milarix.backup.ui.activities.easy.SelectImportSourceActivity;
import jp.co.milarix.backup.ui.activities.js3.JS3Model;
import jp.co.milarix.backup.ui.activities.js3.standin.Js3ServerStandIn;

/**
 * The easy import from the top screen on a wiped phone: the import source (QR code), the code
 * read by a QR reader app from the export's result screen, the password, the data selection,
 * and EasyRestoreService through the progress screen to the result screen, with the contacts and
 * calls of the export back in the phone. Then the transfer menu's app list shows the moved apps.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyRestoreServiceTest {

	private final Js3Phone phone = new Js3Phone();

	private final Application app = phone.app;

	private Js3ServerStandIn server;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		server = Js3Phone.startJs3(app);
		// the phone has room for the import
		org.robolectric.shadows.ShadowStatFs.registerStats(jp.co.milarix.backup.util.BackupUtils.getStorageDir(12), 1000000, 500000, 500000);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 1000000, 500000, 500000);
	}

	@After
	public void tearDown() throws Exception {
		phone.awaitServicesIdle();
		Js3Phone.stopJs3(server);
	}

	private String calls() {
		return EasyBackupServiceTest.rows(app.getContentResolver(), CallLog.Calls.CONTENT_URI, "date",
				"number", "type", "date", "duration");
	}

	private String contacts() {
		return EasyBackupServiceTest.rows(app.getContentResolver(), ContactsContract.Data.CONTENT_URI,
				"raw_contact_id, mimetype", "mimetype", "data1");
	}

	/** The data of the phone is lost, with the app's transfer state (device id, user token). */
	private void wipe() {
		ContentResolver resolver = app.getContentResolver();
		resolver.delete(ContactsContract.Data.CONTENT_URI, null, null);
		resolver.delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
		JS3Model.getPreferences(app).edit().clear().commit();
	}

	/** From the top screen: import source QR, the reader app hands back the code to the import screen. */
	private void openImportFromQr(String qr) throws Exception {
		phone.openTop();
		phone.click(R.id.button_import);
		phone.waitFor(SelectImportSourceActivity.class);
		phone.click(R.id.btn_qr);
		phone.waitFor(TopActivity.class);
		Intent scan = phone.answerOutside(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", qr));
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
	}

	@Test
	public void importFromTheQrCodeOnAWipedPhoneBringsContactsAndCallsBack() throws Exception {
		ContentResolver resolver = app.getContentResolver();
		EasyBackupServiceTest.insertContact(resolver, "山田太郎", "09011112222");
		EasyBackupServiceTest.insertContact(resolver, "Hanako", "0312345678");
		EasyBackupServiceTest.insertCall(resolver, "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		EasyBackupServiceTest.insertCall(resolver, "09011112222", CallLog.Calls.OUTGOING_TYPE, 1700000100000L, 125);
		String contacts = contacts();
		String calls = calls();
		String qr = EasyBackupServiceTest.export(phone, "abcd1234");
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);
		phone.awaitServicesIdle();
		wipe();
		assertEquals("", calls());

		openImportFromQr(qr);
		phone.waitFor(ImportPasswordInputActivity.class);
		// a wrong password is refused and asked again
		phone.type(R.id.edit_password, jp.co.milarix.backup.util.LocalZipArchiveTest.refusedPassword(
				jp.co.milarix.backup.util.BackupUtils.getAppDataZipFile(12, "js3")));
		phone.click(R.id.button_ok);
		phone.waitFor(ImportPasswordInputActivity.class);
		assertEquals(app.getString(R.string.message_wrong_password), ShadowToast.getTextOfLatestToast());
		phone.type(R.id.edit_password, "abcd1234");
		phone.click(R.id.button_ok);
		phone.waitFor(ImportActivity.class);
		phone.until(() -> phone.current().findViewById(R.id.last_backup_time).isShown());
		// the archive is read with the password: its backup time, a restore pattern per contact
		long shown = new java.text.SimpleDateFormat(app.getString(R.string.format_file_timestamp)).parse(phone.text(R.id.last_backup_time)).getTime();
		assertTrue(phone.text(R.id.last_backup_time), Math.abs(System.currentTimeMillis() - shown) < 600000L);
		assertEquals(2L, android.database.DatabaseUtils.queryNumEntries(
				jp.co.milarix.backup.BackupDbOpenHelper.getDatabase(true).getReadableDatabase(), "t_restore_pattern"));
		// the phone's standard data (contacts, calls ...) are selected
		assertTrue(((android.widget.ToggleButton) phone.current().findViewById(R.id.btn_standard_app)).isChecked());
		phone.click(R.id.start_restore);
		phone.waitFor(ImportResultActivity.class);

		assertEquals(calls, calls());
		assertEquals(contacts, contacts());
		assertFalse(phone.current().findViewById(R.id.txt_has_error).isShown());
	}

	@Test
	public void aCodeThatIsNoHashIsRefused() throws Exception {
		openImportFromQr("not a hash");
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_error_invalid_qrcode), phone.text(R.id.message));
	}

	@Test
	public void aHashTheServerDoesNotKeepEndsInItsMessage() throws Exception {
		openImportFromQr("0123456789abcdef0123456789abcdef01234567");
		phone.waitFor(CommonMessageAppCompatDialogActivity.class);
		assertEquals(app.getString(R.string.message_error_missed_zip), phone.text(R.id.message));
	}

	/** The account choice on a phone that never logged in asks for the login; going back closes the import. */
	@Test
	public void importByAccountAsksToLogIn() throws Exception {
		phone.openTop();
		phone.click(R.id.button_import);
		phone.waitFor(SelectImportSourceActivity.class);
		phone.click(R.id.btn_account_info);
		phone.waitFor(jp.co.milarix.backup.ui.activities.js3.ChargeAccountLoginDialogActivity.class);
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);
	}

	@Test
	public void transferAppsListsAndInstallsTheAppsOfTheImport() throws Exception {
		EasyBackupServiceTest.insertCall(app.getContentResolver(), "0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		// an app the user installed, shown in the launcher
		android.content.pm.PackageInfo moved = new android.content.pm.PackageInfo();
		moved.packageName = "com.example.moved";
		moved.versionName = "1.0";
		moved.applicationInfo = new android.content.pm.ApplicationInfo();
		moved.applicationInfo.packageName = moved.packageName;
		moved.applicationInfo.publicSourceDir = "/data/app/com.example.moved/base.apk";
		org.robolectric.shadows.ShadowPackageManager packages = org.robolectric.Shadows.shadowOf(app.getPackageManager());
		packages.installPackage(moved);
		android.content.ComponentName main = new android.content.ComponentName(moved.packageName, "com.example.moved.Main");
		packages.addActivityIfNotPresent(main);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		String qr = EasyBackupServiceTest.export(phone, "abcd1234");
		phone.click(R.id.btn_back);
		phone.waitFor(TopActivity.class);
		phone.awaitServicesIdle();
		wipe();
		packages.deletePackage(moved.packageName);

		openImportFromQr(qr);
		phone.waitFor(ImportPasswordInputActivity.class);
		phone.type(R.id.edit_password, "abcd1234");
		phone.click(R.id.button_ok);
		phone.waitFor(ImportActivity.class);
		phone.until(() -> phone.current().findViewById(R.id.last_backup_time).isShown());
		// the phone's standard data (contacts, calls ...) are selected
		assertTrue(((android.widget.ToggleButton) phone.current().findViewById(R.id.btn_standard_app)).isChecked());
		phone.click(R.id.start_restore);
		phone.waitFor(ImportResultActivity.class);
		phone.current().finish();
		phone.waitFor(TopActivity.class);

		phone.click(R.id.transfer_app);
		ImportApplicationListActivity list = phone.waitFor(ImportApplicationListActivity.class);
		ListView apps = (ListView) list.findViewById(R.id.list_app);
		phone.until(() -> apps.getAdapter() != null);
		StringBuilder listed = new StringBuilder();
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			listed.append(((jp.co.milarix.backup.util.RestoreAppCandidates.Candidate) apps.getAdapter().getItem(i)).appInfo.packageName).append(' ');
		}
		assertTrue(listed.toString(), listed.toString().contains("com.example.moved "));

		// all of them are installed, each from its store page, then the result shows
		android.view.View selectAll = Js3Phone.find(list.getWindow().getDecorView(), android.widget.CheckBox.class, null);
		if (!((android.widget.CheckBox) selectAll).isChecked()) {
			selectAll.performClick();
		}
		Js3Phone.find(list.getWindow().getDecorView(), android.widget.Button.class,
				list.getString(R.string.title_app_install)).performClick();
		phone.settle();
		StringBuilder opened = new StringBuilder();
		while (!(phone.current() instanceof ImportApkResultActivity)) {
			opened.append(phone.returnFromOutside().getDataString()).append(' ');
		}
		assertTrue(opened.toString(), opened.toString().contains("market://details?id=com.example.moved "));

		// no backup is scheduled: "Continue without backing up" hands 3 back through the list to the top screen,
		// which asks for the review as the import's result does
		phone.clickText(R.string.button_not_backup_continue);
		phone.waitFor(jp.co.milarix.backup.ui.activities.easy.RatingDialogActivity.class);
		phone.click(R.id.btn_do_review_for_next_time);
		phone.click(R.id.transfer_app);
		list = phone.waitFor(ImportApplicationListActivity.class);
		Js3Phone.find(list.getWindow().getDecorView(), android.widget.Button.class,
				list.getString(R.string.title_app_install)).performClick();
		phone.settle();
		while (!(phone.current() instanceof ImportApkResultActivity)) {
			phone.returnFromOutside();
		}
		// "Buy the continuation plan" hands the purchase (1) back through the list to the
		// top screen, which opens it; the purchase first asks an unpaid user for the paid-plan account
		Activity result = phone.current();
		Js3Phone.find(result.getWindow().getDecorView(), android.widget.Button.class,
				result.getString(R.string.button_buy_continuation_plan)).performClick();
		phone.waitFor(jp.co.milarix.backup.ui.activities.js3.ChargeAccountCreateTempDialogActivity.class);
	}
}
