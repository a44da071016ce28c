/*
 * Runs the contact declutter flow end to end on a contacts provider served by TableProvider. A
 * boot broadcast with low storage posts a notification, and its tap intent opens the top screen
 * and then the declutter screen. Duplicates are then found and merged, and the last tidy-up is
 * restored. setUp grants permissions, records both agreements, registers the provider under the
 * contacts authority and makes async tasks run inline, so work started by a click is done when the
 * click returns. The helpers insert a contact as a raw contact plus name and phone rows, read back
 * the sorted display names, and follow each started screen in turn. The second test checks that an
 * archive in the work folder that cannot be read makes the restore fail without touching contacts.
 * The third routes the declutter screen's results from the top screen to the backup and restore
 * menus.
 */
package jp.co.milarix.backup.ui.activities.declutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.milarix.backup.AgreementManager;
import jp.co.milarix.backup.AgreementVersion;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.broadcast.SendBroadCast;
import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.ui.activities.custom.TopActivity;

/**
 * The storage notification opens the declutter screen from the top screen; duplicated contacts
 * are found, the duplicate is removed, and the contacts as before are restored.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclutterContactsTest {

	private Application app;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// Every permission the app asks for is granted up front, so the screens under test find
		// none missing.
		shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
				Manifest.permission.WRITE_SMS, Manifest.permission.CAMERA,
				Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CALL_LOG,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Consent and the agreement are recorded so the top screen's agreement checks pass when
		// the tapped intent opens it.
		AgreementVersion.CONSENT.saveVersion(app);
		AgreementManager.JSBACKUP.agree(app);
		// Clears the sync adapter types the shadow resolver reports, so any lookup of them finds
		// none.
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		// TableProvider answers the contacts authority, so this test's inserts and reads and the
		// app's own contact access all go through the same tables.
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
		// Async tasks run on the calling thread, so a scan, merge or restore started by a click
		// has finished when performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Builds one contact in the form the provider stores it: a raw contact row, then a name row
	 * and a mobile phone row linked by the raw contact's id. The id is taken from the last path
	 * segment of the returned URI, so a URI ending in /3 gives 3.
	 */
	private void insertContact(String given, String family, String phone) {
		ContentValues raw = new ContentValues();
		// DELETED is set to 0 so the raw contact counts as a live one.
		raw.put(ContactsContract.RawContacts.DELETED, 0);
		long rawId = Long.parseLong(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
		ContentValues name = new ContentValues();
		name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		// The display name is the given and family names joined by a space, which is what names()
		// reads back.
		name.put(StructuredName.DISPLAY_NAME, given + " " + family);
		name.put(StructuredName.GIVEN_NAME, given);
		name.put(StructuredName.FAMILY_NAME, family);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues number = new ContentValues();
		number.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		number.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		number.put(Phone.NUMBER, phone);
		number.put(Phone.TYPE, Phone.TYPE_MOBILE);
		resolver.insert(ContactsContract.Data.CONTENT_URI, number);
	}

	/** The display names of the phone's raw contacts, sorted. */
	private String names() {
		// Only name rows whose raw contact still exists are counted, so data rows left behind by a
		// removed raw contact do not show. Ordering by display name puts identical contacts side
		// by side, and each name is followed by ';', so three contacts give three ';'.
		Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { StructuredName.DISPLAY_NAME },
				ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.RAW_CONTACT_ID
						+ " IN (SELECT _id FROM raw_contacts)",
				new String[] { StructuredName.CONTENT_ITEM_TYPE }, StructuredName.DISPLAY_NAME);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(0)).append(';');
		}
		c.close();
		return sb.toString();
	}

	/**
	 * Takes the next start from the application's queue, checks that it is the expected screen and
	 * builds it through setup. It then idles the main looper so work the screen posts, such as
	 * starting its own next screen, runs before returning. Starts are consumed in order, so calls
	 * must follow the order in which the screens open.
	 */
	private <T extends Activity> T next(Class<T> cls) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void fromTheStorageNotificationDuplicatedContactsAreFoundMergedAndRestored() {
		// Two identical contacts and one other. The sorted string keeps the pair next to each
		// other, and it is the exact state the restore must bring back.
		insertContact("Taro", "Yamada", "09011112222");
		insertContact("Hanako", "Sato", "0312345678");
		insertContact("Taro", "Yamada", "09011112222");
		String before = names();
		assertEquals("Hanako Sato;Taro Yamada;Taro Yamada;", before);

		// a boot with the storage 90 % used posts the notification
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		// The receiver is called directly instead of sending a broadcast, so the notification is
		// already posted when the next line looks it up by its id.
		new SendBroadCast().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(20000006);
		// The pending intent's saved intent is what a tap would deliver, and building TopActivity
		// with it plays the tap.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

		Robolectric.buildActivity(TopActivity.class, tapped).setup();
		// The screen TopActivity started is taken from the queue and built as the declutter
		// screen.
		ActivityController<DeclutterDataTopActivity> top = Robolectric.buildActivity(DeclutterDataTopActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// Nothing has been tidied yet, so there is nothing to restore and the button is disabled.
		assertFalse(top.get().findViewById(R.id.btn_restore_contact_decluttered_last_time).isEnabled());

		top.get().findViewById(R.id.btn_declutter_contact).performClick();
		ContactsDuplicatedListActivity list = next(ContactsDuplicatedListActivity.class);
		// One duplicate group is expected, shown both as the count in the summary and as the
		// list's single row.
		assertEquals(app.getString(R.string.message_find_duplicated_contacts_count, 1),
				((TextView) list.findViewById(R.id.txt_summary)).getText().toString());
		assertEquals(1, ((ListView) list.findViewById(R.id.list_duplicated)).getAdapter().getCount());

		// Start opens the progress screen, and that screen opens the result screen, so both are
		// followed with next in that order.
		list.findViewById(R.id.btn_start).performClick();
		next(DeclutterContactProgressActivity.class);
		DeclutterContactResultActivity result = next(DeclutterContactResultActivity.class);
		assertEquals(app.getString(R.string.title_declutter_contact_result_success, 1),
				((TextView) result.findViewById(R.id.txt_title)).getText().toString());
		// Only one of the two identical contacts is left.
		assertEquals("Hanako Sato;Taro Yamada;", names());

		// back on the declutter screen, the contacts as before the tidy-up can be restored
		top.pause().resume();
		// Only after the pause and resume is the restore button expected to be enabled.
		assertTrue(top.get().findViewById(R.id.btn_restore_contact_decluttered_last_time).isEnabled());
		top.get().findViewById(R.id.btn_restore_contact_decluttered_last_time).performClick();
		next(RestoreDeclutteredContactProgressActivity.class);
		RestoreDeclutteredContactResultActivity restored = next(RestoreDeclutteredContactResultActivity.class);
		assertEquals(app.getString(R.string.title_restore_decluttered_contact_result_success),
				((TextView) restored.findViewById(R.id.txt_title)).getText().toString());
		// The restore brings back exactly the names from before, the duplicate included.
		assertEquals(before, names());
	}

	@Test
	public void aTidyUpArchiveThatCannotBeReadLeavesTheContactsInPlace() throws Exception {
		insertContact("Taro", "Yamada", "09011112222");
		insertContact("Hanako", "Sato", "0312345678");
		String before = names();
		// a tidy-up that was cut off left only the start of its archive in the work folder
		File workFolder = new File(app.getExternalFilesDir("temp"), ".data_wipe");
		// mkdirs returns false if the folder already exists or cannot be made, so a true here
		// means the folder starts out empty.
		assertTrue(workFolder.mkdirs());
		FileOutputStream out = new FileOutputStream(new File(workFolder, "contacts.zip"));
		out.write(new byte[] { 'P', 'K', 3, 4, 20, 0 });
		out.close();

		// Built without an intent, so the test goes straight to the declutter screen and clicks
		// restore without first checking that the button is enabled.
		ActivityController<DeclutterDataTopActivity> top = Robolectric.buildActivity(DeclutterDataTopActivity.class).setup();
		top.get().findViewById(R.id.btn_restore_contact_decluttered_last_time).performClick();
		next(RestoreDeclutteredContactProgressActivity.class);
		RestoreDeclutteredContactResultActivity restored = next(RestoreDeclutteredContactResultActivity.class);
		// The archive that cannot be read gives the failure title, and the contacts stay exactly
		// as they were inserted.
		assertEquals(app.getString(R.string.title_restore_decluttered_contact_result_failure),
				((TextView) restored.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(before, names());
	}

	@Test
	public void theImageResultsOfTheDeclutterScreenLeadToTheBackupAndRestoreMenus() {
		// With this extra set, TopActivity is expected to start the declutter screen at once.
		Intent fromNotification = new Intent(app, TopActivity.class).putExtra("extra_from_compression_notification", true);
		TopActivity top = Robolectric.buildActivity(TopActivity.class, fromNotification).setup().get();
		Intent declutter = shadowOf(app).getNextStartedActivity();
		assertEquals(DeclutterDataTopActivity.class.getName(), declutter.getComponent().getClassName());

		// compression turned on (CompressionActivity's 1): the backup menu, with the extras it reads
		shadowOf(top).receiveResult(declutter, 1, new Intent().putExtra("extra_compression_confirm", true));
		// The backup menu receives the extra_compression_confirm flag from the result, still set
		// to true.
		Intent backup = shadowOf(app).getNextStartedActivity();
		assertEquals(jp.co.milarix.backup.ui.activities.BackupMenuActivity.class.getName(), backup.getComponent().getClassName());
		assertTrue(backup.getBooleanExtra("extra_compression_confirm", false));

		// images to restore (ConfirmRestoreImageDialogActivity's 1, passed up as 3): the restore menu
		shadowOf(top).receiveResult(declutter, 3, new Intent().putExtra("extra_from_restore_image", true));
		Intent restore = shadowOf(app).getNextStartedActivity();
		assertEquals(jp.co.milarix.backup.ui.activities.RestoreMenuActivity.class.getName(), restore.getComponent().getClassName());
		assertTrue(restore.getBooleanExtra("extra_from_restore_image", false));

		// a cancel leaves the top screen as it is
		shadowOf(top).receiveResult(declutter, Activity.RESULT_CANCELED, null);
		// A cancel starts nothing, so the queue of started screens is empty.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
