/*
 * Runs the galapagos restore end to end under Robolectric. Each test writes exported files into a
 * temporary folder and loads them into an OnMemoryGalapagosRestoreInfo. restore() then drives the
 * menu through its account and calendar answers and runs the progress screen until it finishes.
 * The tests then read back the contacts, calendar and browser rows, or the copied mail files,
 * along with the ResultItem counts handed to the result screen. The progress screen reads its
 * input only from the intent the menu starts it with, so each test goes through restore() and
 * never builds that intent by hand.
 */
package jp.co.milarix.backup.ui.activities.galapagos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.milarix.backup.process.TableProvider;
import jp.co.milarix.backup.util.OnMemoryGalapagosRestoreInfo;

/**
 * A feature phone's exported files go through the progress screen as the galapagos restore menu
 * starts it, into the phone's providers; the result screen gets the counts.
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreGalapagosDataProgressActivityTest {

	/**
	 * Each test gets a fresh folder for its exported files, and the folder is deleted afterwards,
	 * so file names such as contacts.vcf can be reused across tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The Robolectric application whose content resolver receives both the restore's writes and
	 * the tests' queries.
	 */
	private Application app;
	/** The progress screen is turned (recreated) right after it starts. */
	private boolean turned;

	/**
	 * Runs before every test, so the permissions and the contacts provider are always in place.
	 * The calendar and browser providers are added only by the tests that need them.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The restore writes contacts and calendars and reads the exported files, so all of these
		// permissions are granted at once.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CALENDAR,
				Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Registers no sync adapter types, so the code under test finds none whatever an earlier
		// test set.
		org.robolectric.shadows.ShadowContentResolver.setSyncAdapterTypes(new android.content.SyncAdapterType[0]);
		// Registers TableProvider under the contacts authority, so the restore's inserts can be
		// queried back through ContactsContract URIs in rows().
		Robolectric.setupContentProvider(TableProvider.class, ContactsContract.AUTHORITY);
	}

	/** The phone's one calendar, taro's, and its id. */
	/** The one calendar of the phone, picked by the select screen the menu opens. */
	private ContentValues pickedCalendar() {
		// setup() drives the select screen through its start. It must have picked and returned a
		// calendar by then, so insertCalendar has to run first.
		RestoreGalapagosDataSelectCalendarActivity select =
				Robolectric.buildActivity(RestoreGalapagosDataSelectCalendarActivity.class).setup().get();
		return shadowOf(select).getResultIntent().getParcelableExtra("EXTRA_CALENDAR");
	}

	/**
	 * Inserts one owner-access calendar and returns its id, parsed from the last path segment of
	 * the inserted URI; a URI ending in /1 gives 1.
	 */
	private long insertCalendar() {
		ContentValues cal = new ContentValues();
		cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "taro@example.com");
		cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		cal.put(CalendarContract.Calendars.NAME, "taro");
		cal.put(CalendarContract.Calendars.OWNER_ACCOUNT, "taro@example.com");
		cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		return Long.parseLong(app.getContentResolver()
				.insert(CalendarContract.Calendars.CONTENT_URI, cal).getLastPathSegment());
	}

	/**
	 * Writes text the way the exported files are checked to be read: CRLF line endings and
	 * Shift_JIS bytes, so non-ASCII names such as 山田 arrive encoded.
	 */
	private File file(String name, String text) throws Exception {
		File file = folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The newlines are replaced before encoding, so "END:VCARD\n" is written as
			// "END:VCARD\r\n".
			out.write(text.replace("\n", "\r\n").getBytes("Shift_JIS"));
		} finally {
			out.close();
		}
		return file;
	}

	/**
	 * The menu holding the files it found: the confirm dialog, the account screen and the calendar
	 * screen answer, and the progress screen runs with the intent the menu sends.
	 */
	private Intent restore(OnMemoryGalapagosRestoreInfo info, ContentValues calendar) throws Exception {
		return restore(info, null, calendar);
	}

	/**
	 * The menu hands out one started intent after each answer, so each getNextStartedActivity call
	 * picks up the screen the menu opened next. Any screen the branches below skip must not have
	 * been opened.
	 */
	private Intent restore(OnMemoryGalapagosRestoreInfo info, android.accounts.Account account, ContentValues calendar)
			throws Exception {
		RestoreGalapagosDataMenuActivity menu = Robolectric.buildActivity(RestoreGalapagosDataMenuActivity.class).setup().get();
		// Feeds the menu the info under its extra as if a picker had returned it, then answers the
		// next request with an empty OK.
		menu.onActivityResult(9, Activity.RESULT_OK, new Intent()
				.putExtra(RestoreGalapagosDataMenuActivity.EXTRA_ON_MEMORY_GALAPAGOS_RESTORE_INFO, info));
		menu.onActivityResult(1, Activity.RESULT_OK, new Intent());
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The account screen is expected only when getContentVisibility() returns 0. Its answer
		// carries the account, and null is allowed.
		if (info.getContentVisibility() == 0) {
			assertEquals(RestoreGalapagosDataSelectContactAccountActivity.class.getName(), intent.getComponent().getClassName());
			menu.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ACCOUNT", account));
			intent = shadowOf(menu).getNextStartedActivity();
		}
		// Likewise, the calendar screen is expected only when getPhotoVisibility() returns 0.
		if (info.getPhotoVisibility() == 0) {
			assertEquals(RestoreGalapagosDataSelectCalendarActivity.class.getName(), intent.getComponent().getClassName());
			menu.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("EXTRA_CALENDAR", calendar));
			intent = shadowOf(menu).getNextStartedActivity();
		}
		assertEquals(RestoreGalapagosDataProgressActivity.class.getName(), intent.getComponent().getClassName());
		// setup() creates, starts and resumes the progress screen, which begins the restore from
		// the intent.
		ActivityController<RestoreGalapagosDataProgressActivity> controller =
				Robolectric.buildActivity(RestoreGalapagosDataProgressActivity.class, intent).setup();
		if (turned) {
			// After recreate(), controller.get() returns the new instance, so the loop below waits
			// on the turned screen.
			controller.recreate();
		}
		RestoreGalapagosDataProgressActivity activity = controller.get();
		// Gives up after 60 seconds: each pass runs the main looper's posted work, then sleeps 20
		// ms so background work can advance.
		long until = System.currentTimeMillis() + 60000L;
		while (!activity.isFinishing()) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < until);
			Thread.sleep(20);
		}
		// The progress screen must finish with RESULT_OK and start the result screen. Its intent
		// carries the counts the tests inspect.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(RestoreGalapagosDataResultActivity.class.getName(), result.getComponent().getClassName());
		return result;
	}

	/**
	 * Joins every row's columns as strings, each followed by '|', with one line per row. Columns a
	 * and b with values 1 and x give "1|x|\n", and no rows give "". A null order leaves the
	 * provider's own order, and a missing column throws.
	 */
	private String rows(Uri uri, String order, String... columns) {
		Cursor c = app.getContentResolver().query(uri, columns, null, null, order);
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

	/**
	 * EXTRA_RESULT holds the list of ResultItem the progress screen built, and the cast trusts
	 * that type.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<RestoreGalapagosDataResultActivity.ResultItem> items(Intent result) {
		return (ArrayList<RestoreGalapagosDataResultActivity.ResultItem>) result.getSerializableExtra("EXTRA_RESULT");
	}

	private static String text(android.view.View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void docomoVCardContactsGoIntoTheContactsProvider() throws Exception {
		// Two cards in one file: the first has a Shift_JIS name and two phones, the second only an
		// email.
		File vcf = file("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nN;CHARSET=SHIFT_JIS:山田;太郎;;;\n"
				+ "TEL;CELL:09011112222\nTEL;HOME:0312345678\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Hanako;;;;\nEMAIL;INTERNET:hanako@example.com\nEND:VCARD\n");
		// Both arrays of setFiles are read in the order contacts, schedule, bookmark, mail, as the
		// tests below fill them.
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(new File[] { vcf }, null, null, null);

		Intent result = restore(info, new android.accounts.Account("taro@example.com", "com.google"), null);

		// every contact goes to the account picked on the account screen
		assertEquals("taro@example.com|com.google|\ntaro@example.com|com.google|\n",
				rows(ContactsContract.RawContacts.CONTENT_URI, "_id", "account_name", "account_type"));
		// the name row holds the whole N, family name first
		assertEquals("vnd.android.cursor.item/name|山田 太郎|\n"
				+ "vnd.android.cursor.item/phone_v2|09011112222|\n"
				+ "vnd.android.cursor.item/phone_v2|0312345678|\n"
				+ "vnd.android.cursor.item/email_v2|hanako@example.com|\n"
				+ "vnd.android.cursor.item/name|Hanako|\n",
				rows(ContactsContract.Data.CONTENT_URI, "raw_contact_id, mimetype", "mimetype", "data1"));
		// the result screen shows the item with its counts (failures: successes)
		RestoreGalapagosDataResultActivity screen =
				Robolectric.buildActivity(RestoreGalapagosDataResultActivity.class, result).setup().get();
		// The table has a header row and one row per restored item, here only contacts.
		assertTrue(screen.isSuccess());
		android.view.ViewGroup table = screen.findViewById(jp.co.milarix.backup.R.id.layout_result_detail);
		// under the header that names the counts' order
		assertEquals(2, table.getChildCount());
		assertEquals("Failed: restored", ((android.widget.TextView) table.getChildAt(0)).getText().toString());
		assertEquals("FOMA contacts", text(table.getChildAt(1), jp.co.milarix.backup.R.id.txt_item));
		// Zero failures and two contacts restored, in the header's order.
		assertEquals("0: 2", text(table.getChildAt(1), jp.co.milarix.backup.R.id.txt_count));
	}

	@Test
	public void scheduleGoesIntoThePickedCalendarAndBookmarkIntoTheBrowser() throws Exception {
		// The schedule and bookmark writes need their own authorities, so this test registers
		// calendar and browser providers.
		Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
		Robolectric.setupContentProvider(TableProvider.class, "browser");
		// The calendar must exist before pickedCalendar(), because the select screen picks from
		// the calendars it finds.
		long calendarId = insertCalendar();
		ContentValues picked = pickedCalendar();

		File vcs = file("schedule.vcs", "BEGIN:VCALENDAR\nVERSION:1.0\nBEGIN:VEVENT\nTZ:+09:00\n"
				+ "SUMMARY;CHARSET=SHIFT_JIS:会議\nDTSTART:20261220T010000Z\nDTEND:20261220T020000Z\n"
				+ "AALARM:20261220T004500Z\nEND:VEVENT\n"
				// an event without TZ
				+ "BEGIN:VEVENT\nSUMMARY:Lunch\nDTSTART:20261221T030000Z\nDTEND:20261221T040000Z\nEND:VEVENT\n"
				+ "END:VCALENDAR\n");
		File vbm = file("bookmark.vbm", "BEGIN:VBKM\nVERSION:1.0\nTITLE;CHARSET=SHIFT_JIS:天気\n"
				+ "URL:http://example.com/weather\nEND:VBKM\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(null, new File[] { vcs }, new File[] { vbm }, null);

		Intent result = restore(info, picked);

		// Times are stored as UTC milliseconds whether or not TZ is present. 20261220T010000Z is
		// 1797728400000, and one hour later gives 1797732000000.
		assertEquals(calendarId + "|会議|1797728400000|1797732000000|\n"
				+ calendarId + "|Lunch|1797822000000|1797825600000|\n",
				rows(CalendarContract.Events.CONTENT_URI, "dtstart", "calendar_id", "title", "dtstart", "dtend"));
		// The alarm at 00:45Z against a start at 01:00Z becomes a reminder of 15 minutes.
		assertEquals("15|\n", rows(CalendarContract.Reminders.CONTENT_URI, null, "minutes"));
		assertEquals("天気|http://example.com/weather|1|\n",
				rows(Uri.parse("content://browser/bookmarks"), null, "title", "url", "bookmark"));
		assertTrue(result.getBooleanExtra("EXTRA_IS_SUCCESS", false));
		ArrayList<RestoreGalapagosDataResultActivity.ResultItem> items = items(result);
		// One item per restored kind, schedule first with its two events, then bookmarks with one.
		assertEquals(2, items.size());
		assertEquals(2, items.get(0).getSuccessCount());
		assertEquals(1, items.get(1).getSuccessCount());
	}

	/** An event with no start is left out; the events after it in the file still come in. */
	@Test
	public void scheduleEventWithoutStartLeavesTheNextEvents() throws Exception {
		// Only the calendar authority is registered, because this test restores a schedule alone.
		Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
		insertCalendar();
		ContentValues picked = pickedCalendar();
		File vcs = file("schedule.vcs", "BEGIN:VCALENDAR\nVERSION:1.0\n"
				+ "BEGIN:VEVENT\nSUMMARY:Someday\nEND:VEVENT\n"
				+ "BEGIN:VEVENT\nSUMMARY:Lunch\nDTSTART:20261221T030000Z\nDTEND:20261221T040000Z\nEND:VEVENT\n"
				+ "END:VCALENDAR\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(null, new File[] { vcs }, null, null);

		Intent result = restore(info, picked);

		// Only Lunch is written; the event with no DTSTART adds no row and no success.
		assertEquals("Lunch|1797822000000|\n", rows(CalendarContract.Events.CONTENT_URI, null, "title", "dtstart"));
		assertEquals(1, items(result).get(0).getSuccessCount());
	}

	@Test
	public void damagedFilesKeepWhatWasReadBeforeTheDamage() throws Exception {
		// The second card stops mid-name with no END, so only Taro's card is complete.
		File cut = file("cut.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Taro;;;;\nTEL;CELL:09011112222\nEND:VCARD\n"
				+ "BEGIN:VCARD\nVERSION:2.1\nN:Hana");
		File junk = folder.newFile("junk.vcf");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[] { 0, (byte) 0xff, 0x13, ':', 0x0a, (byte) 0x81 });
		out.close();
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		// The unreadable file comes first and the third file is never created, so the readable
		// file in between must still be restored.
		info.setFiles(new File[] { junk, cut, new File(folder.getRoot(), "gone.vcf") }, null, null, null);

		Intent result = restore(info, null);

		// Only the complete card's rows are written; the cut card adds none.
		assertEquals("vnd.android.cursor.item/name|Taro|\nvnd.android.cursor.item/phone_v2|09011112222|\n",
				rows(ContactsContract.Data.CONTENT_URI, "raw_contact_id, mimetype", "mimetype", "data1"));
		ArrayList<RestoreGalapagosDataResultActivity.ResultItem> items = items(result);
		assertEquals(1, items.get(0).getSuccessCount());
	}

	/** A model with no contacts restorer, and no browser provider (as on newer phones). */
	@Test
	public void itemsThisPhoneCannotRestoreAreShownAsNotSupported() throws Exception {
		// With this model set, contacts are reported as not supported. The browser authority is
		// not registered here, so bookmarks are too.
		org.robolectric.shadows.ShadowBuild.setModel("SH-12C");
		File vcf = file("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Taro;;;;\nEND:VCARD\n");
		File vbm = file("bookmark.vbm", "BEGIN:VBKM\nVERSION:1.0\nTITLE:Weather\nURL:http://example.com/\nEND:VBKM\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(new File[] { vcf }, null, new File[] { vbm }, null);

		Intent result = restore(info, null);

		// Nothing reaches the contacts provider.
		assertEquals("", rows(ContactsContract.Data.CONTENT_URI, null, "data1"));
		RestoreGalapagosDataResultActivity screen =
				Robolectric.buildActivity(RestoreGalapagosDataResultActivity.class, result).setup().get();
		android.view.ViewGroup table = screen.findViewById(jp.co.milarix.backup.R.id.layout_result_detail);
		// A header row plus the contacts and bookmark rows, each showing the unsupported text in
		// place of counts.
		assertEquals(3, table.getChildCount());
		assertEquals("Uncorrespondence.", text(table.getChildAt(1), jp.co.milarix.backup.R.id.txt_count));
		assertEquals("Uncorrespondence.", text(table.getChildAt(2), jp.co.milarix.backup.R.id.txt_count));
	}

	/** SoftBank phones write one file per contact: each file is its own contact. */
	@Test
	public void softbankFilesOfOneContactEachStayApart() throws Exception {
		File a = file("a.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Taro;;;;\nTEL;CELL:09011112222\nEND:VCARD\n");
		File b = file("b.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Hanako;;;;\nTEL;CELL:08033334444\nEND:VCARD\n");
		// Built with 4 rather than 2; each file then becomes its own raw contact.
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(4);
		info.setFiles(new File[] { a, b }, null, null, null);

		Intent result = restore(info, null);

		// raw_contact_id 1 holds Taro's rows and 2 holds Hanako's, so no rows of the two files
		// merge.
		assertEquals("1|vnd.android.cursor.item/name|Taro|\n1|vnd.android.cursor.item/phone_v2|09011112222|\n"
				+ "2|vnd.android.cursor.item/name|Hanako|\n2|vnd.android.cursor.item/phone_v2|08033334444|\n",
				rows(ContactsContract.Data.CONTENT_URI, "raw_contact_id, mimetype", "raw_contact_id", "mimetype", "data1"));
		ArrayList<RestoreGalapagosDataResultActivity.ResultItem> items = items(result);
		assertEquals(2, items.get(0).getSuccessCount());
	}

	/** Turning the screen while it restores: the contact comes in once, and the turned screen shows the result. */
	@Test
	public void turnedScreenRestoresOnceAndGetsTheResult() throws Exception {
		File vcf = file("contacts.vcf", "BEGIN:VCARD\nVERSION:2.1\nN:Taro;;;;\nEND:VCARD\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		info.setFiles(new File[] { vcf }, null, null, null);
		// Makes restore() recreate the progress screen right after setup.
		turned = true;

		Intent result = restore(info, null);

		// A single name row shows the restore ran once across the recreation.
		assertEquals("vnd.android.cursor.item/name|Taro|\n", rows(ContactsContract.Data.CONTENT_URI, null, "mimetype", "data1"));
		assertEquals(1, items(result).get(0).getSuccessCount());
	}

	/** Mails are copied where the phone's carrier mail app takes them in, and counted. */
	@Test
	public void mailsAreCopiedForTheCarrierMailApp() throws Exception {
		File a = file("0001.vmg", "BEGIN:VMSG\nVERSION:1.1\nEND:VMSG\n");
		File b = file("0002.vmg", "BEGIN:VMSG\nVERSION:1.1\nEND:VMSG\n");
		OnMemoryGalapagosRestoreInfo info = new OnMemoryGalapagosRestoreInfo(2);
		// Only the mail array is filled, so no account or calendar screen opens.
		info.setFiles(null, null, null, new File[] { a, b });

		Intent result = restore(info, null);

		// The copies are compared with the exported files by length, under the mail directory of
		// external storage.
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "private/docomo/mail");
		assertEquals(a.length(), new File(dir, "0001.vmg").length());
		assertEquals(b.length(), new File(dir, "0002.vmg").length());
		// The result intent flags a mail restore besides the two counted copies.
		assertTrue(result.getBooleanExtra("EXTRA_IS_RESTORE_MAIL", false));
		ArrayList<RestoreGalapagosDataResultActivity.ResultItem> items = items(result);
		assertEquals(2, items.get(0).getSuccessCount());
	}
}
