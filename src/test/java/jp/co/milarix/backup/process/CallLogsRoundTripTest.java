package jp.co.milarix.backup.process;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.milarix.backup.AppDatabases;
import jp.co.milarix.backup.process.extractor.CallLogsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorManager;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.backup.process.restorer.RestorerManager;

/**
 * The call log goes into the backup tables and back into the call log provider; a call of a type
 * the restorer does not know is left out.
 */
@RunWith(RobolectricTestRunner.class)
public class CallLogsRoundTripTest {

	private Context app;
	private ContentResolver resolver;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppDatabases.setUp(app);
		Robolectric.setupContentProvider(TableProvider.class, CallLog.AUTHORITY);
		resolver = app.getContentResolver();
	}

	@After
	public void tearDown() throws Exception {
		AppDatabases.clear();
	}

	private void insertCall(String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.NEW, 0);
		resolver.insert(CallLog.Calls.CONTENT_URI, v);
	}

	private String calls() {
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date");
		StringBuilder sb = new StringBuilder();
		try {
			while (c.moveToNext()) {
				sb.append(c.getString(c.getColumnIndex("number"))).append('|')
						.append(c.getInt(c.getColumnIndex("type"))).append('|')
						.append(c.getLong(c.getColumnIndex("date"))).append('|')
						.append(c.getLong(c.getColumnIndex("duration"))).append('\n');
			}
		} finally {
			c.close();
		}
		return sb.toString();
	}

	@Test
	public void callsComeBackEqualAfterBackupAndRestore() throws Exception {
		insertCall("0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		insertCall("09011112222", CallLog.Calls.OUTGOING_TYPE, 1700000100000L, 125);
		insertCall("0120000000", CallLog.Calls.MISSED_TYPE, 1700000200000L, 0);
		String before = calls();

		CalendarsRoundTripTest.TestBackupContext backup = new CalendarsRoundTripTest.TestBackupContext(app);
		ExtractorManager.getExtractor(backup, CallLogsExtractor.class).extract(backup);
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

		CalendarsRoundTripTest.TestRestoreContext restore = new CalendarsRoundTripTest.TestRestoreContext(app);
		RestorerManager.getRestorer(restore, CallLogsRestorer.class).restore(restore);

		assertEquals(before, calls());
	}

	@Test
	public void aCallOfAnUnknownTypeIsNotRestored() throws Exception {
		insertCall("0312345678", CallLog.Calls.INCOMING_TYPE, 1700000000000L, 60);
		insertCall("0399999999", 99, 1700000300000L, 10);

		CalendarsRoundTripTest.TestBackupContext backup = new CalendarsRoundTripTest.TestBackupContext(app);
		ExtractorManager.getExtractor(backup, CallLogsExtractor.class).extract(backup);
		resolver.delete(CallLog.Calls.CONTENT_URI, null, null);

		CalendarsRoundTripTest.TestRestoreContext restore = new CalendarsRoundTripTest.TestRestoreContext(app);
		RestorerManager.getRestorer(restore, CallLogsRestorer.class).restore(restore);

		assertEquals("0312345678|1|1700000000000|60\n", calls());
	}
}
