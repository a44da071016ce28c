/*
 * Reads a vCalendar file of VEVENT entries into the backup's temporary SQLite database as
 * calendar, event and reminder rows. convert first inserts one placeholder calendar, then streams
 * the file through VParser, which reports each finished VEVENT back to entryInterpreted through
 * the VCalendarInterpreter base. Each event is stored with its times as milliseconds, its TZ
 * offset as a time zone ID and any RRULE in iCalendar form, and the first time of each AALARM
 * becomes a reminder. All rows take their IDs from one mSeq counter, and mCalendar must be set
 * before parsing starts because every event points at it.
 */
package jp.co.milarix.backup.process.foma;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.google.ical.values.RRule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collection;
import java.util.TimeZone;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

public class VCalendar2BackupDataConverter extends VCalendarInterpreter
		implements V2BackupDataConverter {
	private static final String tag = VCalendar2BackupDataConverter.class
			.getSimpleName();

	/**
	 * Kept as a field so that cancel can reach the parse running inside convert.
	 */
	protected final VParser mParser = new VParser();

	protected final OperationContext mContext;
	protected final ConverterCallback mCallback;

	/**
	 * Last ID handed out, incremented before each calendar, event and reminder row, so IDs never
	 * repeat within one converter: calendar 1, first event 2, its reminder 3, next event 4.
	 */
	protected long mSeq;
	/**
	 * Placeholder calendar row set by convert; every event takes its ID as CALENDAR_ID.
	 */
	protected ContentValues mCalendar;

	public VCalendar2BackupDataConverter(
			OperationContext context, String defaultCharset, ConverterCallback callback) {
		super(defaultCharset);
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void convert(File vFile) throws IOException, VException {
		// The calendar is committed in its own transaction before parsing, so every event read
		// later has a calendar row to point at.
		SQLiteDatabase db = mContext.getTemporaryDatabase();
		db.beginTransaction();
		try {
			mCalendar = insertDummyCalendar(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		InputStream in =
				new BufferedInputStream(
						new ListenableInputStream(new FileInputStream(vFile), mCallback, 5120L));
		try {
			// The parser calls back into this object, reaching entryInterpreted for each VEVENT;
			// the stream is closed even when parsing throws.
			mParser.parse(in, this);
		} finally {
			in.close();
		}
	}

	@Override
	protected void entryInterpreted(VEntry entry) {
		// An event without DTSTART has no place in a calendar: it is left out, and the file's
		// later events are still read.
		if (TextUtils.isEmpty(entry.getHeadStringValue("DTSTART"))) {
			return;
		}
		// An event and its reminders share one transaction: if any insert throws, none of them
		// stays, and entryProcessed is not called.
		SQLiteDatabase db = mContext.getTemporaryDatabase();
		db.beginTransaction();
		try {
			ContentValues event = insertEvent(db, mCalendar, entry);
			if (entry.properties.containsKey("AALARM")) {
				insertReminders(db, event, entry.properties.get("AALARM"));
			}
			db.setTransactionSuccessful();
			mCallback.entryProcessed();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes the next ID from mSeq, which is 1 on a fresh converter; every other column is fixed
	 * except the current backup ID.
	 */
	protected ContentValues insertDummyCalendar(SQLiteDatabase db) {
		ContentValues calendar = new ContentValues();
		Long id = Long.valueOf(++mSeq);
		calendar.put(CalendarsBackupColumns._ID.name, id);
		calendar.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, "local");
		calendar.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, "local");
		calendar.put(CalendarsBackupColumns._SYNC_ID.name, 1);
		calendar.put(CalendarsBackupColumns.ACCESS_LEVEL.name, 700);
		calendar.put(CalendarsBackupColumns.COLOR.name, 0xFF04B5FF);
		calendar.put(CalendarsBackupColumns.DISPLAYNAME.name, "My calendar");
		calendar.put(CalendarsBackupColumns.HIDDEN.name, 0);
		calendar.put(CalendarsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
		calendar.put(CalendarsBackupColumns.NAME.name, "mycalendar");
		calendar.put(CalendarsBackupColumns.ORGANIZERCANRESPOND.name, 1);
		calendar.put(CalendarsBackupColumns.SELECTED.name, 1);
		calendar.put(CalendarsBackupColumns.SYNC_EVENTS.name, 0);
		calendar.put(CalendarsBackupColumns.BACKUP_ID.name, mContext.getBackupId());
		db.insertOrThrow("calendars", null, calendar);

		return calendar;
	}

	/**
	 * Returns the inserted row so that insertReminders can read its ID and DTSTART.
	 */
	protected ContentValues insertEvent(
			SQLiteDatabase db, ContentValues calendar, VEntry entry) {
		Long calendarId = calendar.getAsLong(CalendarsBackupColumns._ID.name);
		ContentValues event = new ContentValues();
		event.put(CalendarEventsBackupColumns._ID.name, ++mSeq);
		event.put(CalendarEventsBackupColumns.CALENDAR_ID.name, calendarId);
		entry.tryPutHeadStringValueInto(
				"SUMMARY", event, CalendarEventsBackupColumns.TITLE.name, true);
		// TZ is read as ±HH:MM, ±HHMM or ±HH, for example "+09:00"; an event without TZ is taken as "+09:00".
		String tz = entry.getHeadStringValue("TZ");
        String tzid = toTimezone(TextUtils.isEmpty(tz) ? "+09:00" : tz);
		event.put(CalendarEventsBackupColumns.EVENTTIMEZONE.name, tzid);
		long dtstart = iso8601ToMillis(entry.getHeadStringValue("DTSTART"));
		event.put(CalendarEventsBackupColumns.DTSTART.name, dtstart);
		// X-DCM-ALLDAY is stored as given, with "0" when absent; only "1" marks the event all-day,
		// which lets DURATION be written in days.
		entry.putHeadStringValueInto("X-DCM-ALLDAY", event, CalendarEventsBackupColumns.ALLDAY.name, "0");
		boolean allDay =
				"1".equals(event.getAsString(CalendarEventsBackupColumns.ALLDAY.name));
		entry.tryPutHeadStringValueInto(
				"LOCATION", event, CalendarEventsBackupColumns.EVENTLOCATION.name, true);
		entry.tryPutHeadStringValueInto(
				"DESCRIPTION", event, CalendarEventsBackupColumns.DESCRIPTION.name, true);
		// RRULE text is read as an iCalendar rule: prefixed with "RRULE:", parsed, and written
		// back without the prefix; if parsing fails the error is logged and the event is stored as
		// non-recurring.
		boolean recurrernce = false;
		try {
			String vCalRRule = entry.getHeadStringValue("RRULE");
			if (!TextUtils.isEmpty(vCalRRule)) {
				RRule iCalRRule = new RRule("RRULE:" + vCalRRule);
				event.put(CalendarEventsBackupColumns.RRULE.name,
						iCalRRule.toIcal().replace("RRULE:", ""));
				recurrernce = true;
			}
		} catch (ParseException e) {
			Log.e(tag, "failed to convert vCal rrule to iCal rrule.", e);
		}
		Long dtend = iso8601ToMillis(entry.getHeadStringValue("DTEND"));
		// A recurring event stores the length of one occurrence as DURATION instead of DTEND; a
		// single event keeps DTEND, which is null when DTEND is missing.
		if (recurrernce) {
			String duration = computeDuration(dtstart, dtend, allDay);
			event.put(CalendarEventsBackupColumns.DURATION.name, duration);
		} else {
			event.put(CalendarEventsBackupColumns.DTEND.name, dtend);
		}
		event.put(CalendarEventsBackupColumns.SELFATTENDEESTATUS.name, 0);
		event.put(CalendarEventsBackupColumns.BACKUP_ID.name, mContext.getBackupId());
		db.insertOrThrow("calendar_events", null, event);

		return event;
	}

	protected void insertReminders(
			SQLiteDatabase db, ContentValues event, Collection<VEntry.VProperty> properties) {
		// DTSTART is always present here, since entryInterpreted drops entries whose DTSTART is
		// empty.
		long eventId = event.getAsLong(CalendarEventsBackupColumns._ID.name);
		long dtstart = event.getAsLong(CalendarEventsBackupColumns.DTSTART.name);
		ContentValues reminder = new ContentValues();
		for (VEntry.VProperty property : properties) {
			// Only the first value of each AALARM property is read: the break below ends this
			// inner loop after one value, empty or not, and the outer loop moves on to the next
			// AALARM.
			for (String datetime : property.values) {
				reminder.clear();
				if (!TextUtils.isEmpty(datetime)) {
					// The first AALARM value is the run time, an absolute time turned into minutes
					// before DTSTART; a 09:45 alarm for a 10:00 start gives 15.
					long millis = iso8601ToMillis(datetime);
					long minutes = (dtstart - millis) / 60000L;
					// An alarm set later than DTSTART gives a negative count and adds no row; an
					// alarm exactly at DTSTART gives 0 and is kept.
					if (0 <= minutes) {
						reminder.put(CalendarRemidersBackupColumns._ID.name, ++mSeq);
						reminder.put(CalendarRemidersBackupColumns.EVENT_ID.name, eventId);
						reminder.put(CalendarRemidersBackupColumns.MINUTES.name, minutes);
						reminder.put(CalendarRemidersBackupColumns.METHOD.name, 1);
						reminder.put(CalendarRemidersBackupColumns.BACKUP_ID.name, mContext.getBackupId());
						db.insertOrThrow("calendar_remiders", null, reminder);
					}
				}
				// The later values are snooze time, repeat count and audio content.
				break;
			}
		}
	}

	/**
	 * Returns null for empty text.
	 */
	protected static Long iso8601ToMillis(String iso8601) {
		Long result = null;
		if (!TextUtils.isEmpty(iso8601)) {
			Time t = new Time();
			t.parse(iso8601);
			result = t.normalize(false);
		}
		return result;
	}

	/**
	 * Turns an offset into an ID known to TimeZone: "+0930" splits into hour 9 and minute 30,
	 * giving 34200000 ms, and "-5" gives -18000000. The device's default zone wins when it has
	 * that offset, otherwise the first ID listed for it is used; if no ID has that offset, the
	 * default is returned.
	 */
	protected static String toTimezone(String tz) {
		int sign = tz.startsWith("-") ? -1 : 1;
		String body = tz.replaceFirst("^[+-]", "");
		int colon = body.indexOf(':');
		int hour;
		int minute = 0;
		if (colon >= 0) {
			hour = Integer.valueOf(body.substring(0, colon));
			minute = Integer.valueOf(body.substring(colon + 1));
		} else if (body.length() > 2) {
			hour = Integer.valueOf(body.substring(0, body.length() - 2));
			minute = Integer.valueOf(body.substring(body.length() - 2));
		} else {
			hour = Integer.valueOf(body);
		}
		int offsetMillis = sign * (hour * 60 * 60 * 1000 + minute * 60 * 1000);
		String[] availables = TimeZone.getAvailableIDs(offsetMillis);
		String defaultId = TimeZone.getDefault().getID();
		if (availables.length == 0) {
			return defaultId;
		}
		for (String available : availables) {
			if (available.equals(defaultId)) {
				return defaultId;
			}
		}
		return availables[0];
	}

	/**
	 * All-day spans of whole days are written in days, so 172800 s gives "P2D"; anything else is
	 * written in seconds, so 90 minutes gives "P5400S"; a missing end gives "+P0S".
	 */
	protected static String computeDuration(long dtStart, Long dtEnd, boolean allDay) {
		String s;
		if (dtEnd == null) {
			s = "+P0S";
		} else {
			long durationSeconds = (dtEnd - dtStart) / 1000;
			if (allDay && durationSeconds % 86400 == 0) {
				s = "P" + (durationSeconds / 86400) + "D";
			} else {
				s = "P" + durationSeconds + "S";
			}
		}
		return s;
	}

	@Override
	public void cancel() {
		// Passes cancellation on to the parser that convert drives.
		mParser.cancel();
	}
}
