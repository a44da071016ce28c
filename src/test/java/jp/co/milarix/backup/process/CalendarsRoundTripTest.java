package jp.co.milarix.backup.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.CalendarContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;
import jp.co.milarix.backup.util.BackupDestination;

/**
 * Calendar events go from the calendar provider into the backup tables (the extractor chosen for
 * the device) and back into the provider (the restorer chosen for it), equal after the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarsRoundTripTest {

	private static final long BACKUP_ID = 1L;
	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppDatabases.setUp(app);
		Robolectric.setupContentProvider(TableProvider.class, CalendarContract.AUTHORITY);
		resolver = app.getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		AppDatabases.clear();
	}

	private static SQLiteDatabase temporaryDb() {
		return BackupDbOpenHelper.getBackupDatabase().getWritableDatabase();
	}

	private long insertCalendar() {
		ContentValues cal = new ContentValues();
		cal.put(CalendarContract.Calendars.ACCOUNT_NAME, "taro@example.com");
		cal.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		cal.put(CalendarContract.Calendars.NAME, "taro");
		cal.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Taro");
		cal.put(CalendarContract.Calendars.OWNER_ACCOUNT, "taro@example.com");
		cal.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
		cal.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
		cal.put(CalendarContract.Calendars.VISIBLE, 1);
		return Long.parseLong(resolver.insert(CalendarContract.Calendars.CONTENT_URI, cal).getLastPathSegment());
	}

	private long insertEvent(long calendarId, String title, long start) {
		ContentValues ev = new ContentValues();
		ev.put(CalendarContract.Events.CALENDAR_ID, calendarId);
		ev.put(CalendarContract.Events.TITLE, title);
		ev.put(CalendarContract.Events.DESCRIPTION, "memo " + title);
		ev.put(CalendarContract.Events.EVENT_LOCATION, "Tokyo");
		ev.put(CalendarContract.Events.DTSTART, start);
		ev.put(CalendarContract.Events.DTEND, start + 3600000L);
		ev.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Tokyo");
		ev.put(CalendarContract.Events.DELETED, 0);
		return Long.parseLong(resolver.insert(CalendarContract.Events.CONTENT_URI, ev).getLastPathSegment());
	}

	private String events() {
		Cursor c = resolver.query(CalendarContract.Events.CONTENT_URI, null, null, null, "dtstart");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex("title"))).append('|')
						.append(c.getString(c.getColumnIndex("description"))).append('|')
						.append(c.getString(c.getColumnIndex("eventLocation"))).append('|')
						.append(c.getLong(c.getColumnIndex("dtstart"))).append('|')
						.append(c.getLong(c.getColumnIndex("dtend"))).append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	@Test
	public void eventsComeBackEqualAfterBackupAndRestore() throws Exception {
		long calendarId = insertCalendar();
		long eventId = insertEvent(calendarId, "会議", 1700000000000L);
		insertEvent(calendarId, "Lunch", 1700100000000L);
		ContentValues reminder = new ContentValues();
		reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
		reminder.put(CalendarContract.Reminders.MINUTES, 15);
		reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
		resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
		String before = events();

		BackupContext backup = new TestBackupContext(app);
		CalendarsExtractor extractor = ExtractorManager.getExtractor(backup, CalendarsExtractor.class);
		assertNotNull(extractor);
		extractor.extract(backup);

		resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
		resolver.delete(CalendarContract.Reminders.CONTENT_URI, null, null);
		assertEquals("", events());

		RestoreContext restore = new TestRestoreContext(app);
		CalendarsRestorer restorer = RestorerManager.getRestorer(restore, CalendarsRestorer.class);
		assertNotNull(restorer);
		restorer.restore(restore);

		assertEquals(before, events());
		Cursor reminders = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
		try {
			assertTrue(reminders.moveToFirst());
			assertEquals(15, reminders.getInt(reminders.getColumnIndex("minutes")));
		} finally {
			reminders.close();
		}
	}

	/** A local backup into the backup tables, as the backup service runs one. */
	static class TestBackupContext extends BackupContext {
		private Long mmsPartSize;

		TestBackupContext(Context context) {
			super(context);
		}

		public BackupDestination getAppDestination() { return null; }
		public BackupDestination getMediaDestination() { return null; }
		public int getOperationType() { return 1; }
		public int getDestination() { return 1; }
		public Long getBackupMmsPartSize() { return mmsPartSize; }
		public void setBackupMmsPartSize(long size) { mmsPartSize = size; }
		public BackupMetadata getMetadata() { return null; }
		public Long getBackupId() { return BACKUP_ID; }
		public SQLiteDatabase getInternalDatabase() { return BackupDbOpenHelper.getDatabase(false).getWritableDatabase(); }
		public SQLiteDatabase getTemporaryDatabase() { return temporaryDb(); }
	}

	/** A restore from the backup tables. */
	static class TestRestoreContext extends RestoreContext {
		TestRestoreContext(Context context) {
			super(context);
		}

		public ZipArchiveAccess getAppSource() { return null; }
		public ZipArchiveAccess getMediaSource() { return null; }
		public BackupMetadata getMetadata() { return null; }
		public Long getBackupId() { return BACKUP_ID; }
		public SQLiteDatabase getInternalDatabase() { return BackupDbOpenHelper.getDatabase(false).getWritableDatabase(); }
		public SQLiteDatabase getTemporaryDatabase() { return temporaryDb(); }
	}
}
