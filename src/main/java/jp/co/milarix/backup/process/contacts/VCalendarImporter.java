/*
 * Imports a vCalendar file into the backup's temporary SQLite database. importFile first inserts
 * one local calendar row in its own transaction, then streams the file through the RecordCollector
 * with progress reporting, and each finished VEVENT comes back to onComponent. onComponent inserts
 * the event and any AALARM reminders in one transaction per event. One lastId counter numbers the
 * calendar, events and reminders, and calendarValues must be set by importFile before any event
 * arrives.
 */
package jp.co.milarix.backup.process.contacts;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Collection;
import java.util.TimeZone;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.process.media.columns.CalendarColumns;
import jp.co.milarix.backup.process.media.columns.EventColumns;
import jp.co.milarix.backup.process.media.columns.EventReminderColumns;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ProgressInputStream;

public class VCalendarImporter extends ComponentParser2 implements ProgressCounter {

	private static final String TAG = "k";

	protected final BackupTask backupSession;
	protected final ProgressListener listener;
	/**
	 * Shared id counter for calendar, event and reminder rows; it is pre-incremented, so on a new
	 * importer the calendar gets 1, the first event 2, and no id repeats within one importer.
	 */
	protected long lastId;
	protected final RecordCollector dispatcher = new RecordCollector();
	/**
	 * Row of the calendar from importFile; insertEvent reads its id, so it must be set before
	 * parsing starts.
	 */
	protected ContentValues calendarValues;

	public VCalendarImporter(final BackupTask backupSession, final String backupId,
			ProgressListener listener) {
		super(backupId);
		this.backupSession = backupSession;
		this.listener = listener;
	}

	public void importFile(File f) throws IOException, VException {
		SQLiteDatabase db = backupSession.getTemporaryDatabase();
		// The calendar row is committed on its own, so it stays even if reading the file throws
		// later.
		db.beginTransaction();
		try {
			calendarValues = insertCalendar(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		InputStream is = new BufferedInputStream(
				new ProgressInputStream(new FileInputStream(f), listener, 5120L));
		try {
			dispatcher.parse(is, this);
		} finally {
			is.close();
		}
	}

	@Override
	protected void onComponent(VComponent component) {
		// An event without DTSTART has no place in a calendar: it is left out, and the file's
		// later events are still read.
		if (TextUtils.isEmpty(component.getValue("DTSTART"))) {
			return;
		}
		// One transaction per event keeps an event and its reminders together: if a reminder
		// insert throws, the event row is rolled back too and onItemProcessed is not called.
		SQLiteDatabase db = backupSession.getTemporaryDatabase();
		db.beginTransaction();
		try {
			// eventValues carries the new event id and dtstart on to insertReminders.
			ContentValues eventValues = insertEvent(db, calendarValues, component);
			if (component.properties.containsKey("AALARM")) {
				insertReminders(db, eventValues, component.properties.get("AALARM"));
			}
			db.setTransactionSuccessful();
			listener.onItemProcessed();
		} finally {
			db.endTransaction();
		}
	}

	protected ContentValues insertCalendar(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(CalendarColumns.id.name, ++lastId);
		values.put(CalendarColumns.syncAccount.name, "local");
		values.put(CalendarColumns.syncAccountType.name, "local");
		values.put(CalendarColumns.syncId.name, 1);
		values.put(CalendarColumns.accessLevel.name, 700);
		values.put(CalendarColumns.color.name, 0xFF04B5FF);
		values.put(CalendarColumns.displayName.name, "My calendar");
		values.put(CalendarColumns.hidden.name, 0);
		values.put(CalendarColumns.jsbackupIsSyncable.name, 0);
		values.put(CalendarColumns.name.name, "mycalendar");
		values.put(CalendarColumns.organizerCanRespond.name, 1);
		values.put(CalendarColumns.selected.name, 1);
		values.put(CalendarColumns.syncEvents.name, 0);
		values.put(CalendarColumns.backupId.columnName, backupSession.getBackupId());

		db.insertOrThrow("calendars", null, values);
		return values;
	}

	protected ContentValues insertEvent(SQLiteDatabase db, ContentValues calendarValues,
			VComponent component) {
		Long calendarId = calendarValues.getAsLong(CalendarColumns.id.name);

		ContentValues eventValues = new ContentValues();
		eventValues.put(EventColumns.id.name, ++lastId);
		eventValues.put(EventColumns.calendarId.name, calendarId);

		component.copyValue("SUMMARY", eventValues, EventColumns.title.name, true);

		// タイムゾーンの決定
		String tz = component.getValue("TZ");
		String timezone;
		// With no TZ property the offset +09:00 is assumed, so the zone is the default zone if it
		// has that offset, else the first ID listed for it.
		if (TextUtils.isEmpty(tz)) {
			timezone = toTimeZoneId("+09:00");
		} else {
			timezone = toTimeZoneId(tz);
		}
		eventValues.put(EventColumns.eventTimezone.name, timezone);

		// DTSTART must be parseable, because the Long result is unboxed into a long here;
		// onComponent leaves out an event without it.
		long dtStart = parseDateTime(component.getValue("DTSTART"));
		eventValues.put(EventColumns.dtstart.columnName, dtStart);

		component.copyValueOrDefault("X-DCM-ALLDAY", eventValues, EventColumns.allDay.name, "0");
		// allday is true only when the stored value is exactly "1"; buildDuration then writes
		// whole days.
		boolean allday = "1".equals(eventValues.getAsString(EventColumns.allDay.name));

		component.copyValue("LOCATION", eventValues,
				EventColumns.eventLocation.name, true);

		component.copyValue("DESCRIPTION", eventValues,
				EventColumns.description.name, true);

		boolean hasRRule = false;
		try {
			String rrule = component.getValue("RRULE");
			if (!TextUtils.isEmpty(rrule)) {
				com.google.a.c.l recur = new com.google.a.c.l("RRULE:" + rrule);
				// The "RRULE:" prefix is added for parsing and stripped from the result before
				// storing.
				eventValues.put(EventColumns.rrule.columnName, recur.d().replace("RRULE:", ""));

				hasRRule = true;
			}
		} catch (ParseException e) {
			// A rule that fails to parse is logged and the event is kept as a single event with a
			// dtend instead of a duration.
			Log.e(TAG, "failed to convert vCal rrule to iCal rrule.", e);
		}

		// DTEND may be missing and give null: a recurring event then gets "+P0S", a single event a
		// null dtend.
		Long dtEnd = parseDateTime(component.getValue("DTEND"));
		if (hasRRule) {
			// 繰り返しがある場合、duration項目にセットする。
			String durationString = buildDuration(dtStart, dtEnd, allday);
			eventValues.put(EventColumns.duration.name, durationString);
		} else {
			eventValues.put(EventColumns.dtend.columnName, dtEnd);
		}

		eventValues.put(EventColumns.selfAttendeeStatus.name, 0);
		eventValues.put(EventColumns.backupId.columnName, backupSession.getBackupId());

		db.insertOrThrow("calendar_events", null, eventValues);

		return eventValues;
	}

	protected void insertReminders(SQLiteDatabase db, ContentValues eventValues,
			Collection<VComponent.Alarm> alarms) {
		// Both values are unboxed, so eventValues must come from insertEvent with an id and
		// dtstart set.
		long eventid = eventValues.getAsLong(EventColumns.id.name);
		long dtStart = eventValues.getAsLong(EventColumns.dtstart.columnName);

		ContentValues reminderValues = new ContentValues();

		// Each AALARM entry yields at most one reminder, from its first value; an empty first
		// value yields none.
		for (VComponent.Alarm a : alarms) {
			for (String t : a.values) {
				// The same ContentValues is reused, so it is cleared before each row.
				reminderValues.clear();
				if (!TextUtils.isEmpty(t)) {
					long dtTrigger = parseDateTime(t);
					// Minutes before the start: a trigger 15 minutes early gives 900000 ms / 60000
					// = 15; a trigger after the start is skipped.
					long minute = (dtStart - dtTrigger) / 60000L;
					if (dtTrigger <= dtStart) {
						reminderValues.put(EventReminderColumns.id.name, ++lastId);
						reminderValues.put(EventReminderColumns.eventId.name, eventid);
						reminderValues.put(EventReminderColumns.minutes.name, minute);
						reminderValues.put(EventReminderColumns.method.name, 1);
						reminderValues.put(EventReminderColumns.backupId.columnName,
								backupSession.getBackupId());
						db.insertOrThrow("calendar_remiders", null,
								reminderValues);
					}
				}
				// Only the first AALARM value is the run time; snooze, repeat count and audio follow.
				break;
			}
		}
	}

	protected static Long parseDateTime(String string) {
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		Time t = new Time();
		// parse returns false for a local time, which is still a valid time.
		t.parse(string);
		// normalize(false) recomputes daylight time and returns UTC milliseconds; a value without
		// a trailing Z is read in the device's default zone, not in the event's TZ offset.
		return t.normalize(false);
	}

	/**
	 * Takes "+HH:MM", "+HHMM" or "+H"; non-numeric input throws. Example:
	 * "+09:00" gives 9*3600000 = 32400000 ms. The default zone is preferred if it has this offset,
	 * then the first match, then the default zone.
	 */
	protected static String toTimeZoneId(String offset) {
		int op = (offset.startsWith("-")) ? -1 : 1;
		String hm = offset.replaceFirst("^[+-]", "").replace(":", "");
		// "-0530" gives hm "0530", hour 5 and minute 30, so ioffset is -(18000000 + 1800000) =
		// -19800000.
		int ohour = Integer.valueOf(hm.length() > 2 ? hm.substring(0, hm.length() - 2) : hm);
		int ominute = hm.length() > 2 ? Integer.valueOf(hm.substring(hm.length() - 2)) : 0;
		int ioffset = op * (ohour * 60 * 60 * 1000 + ominute * 60 * 1000);

		// Zones are matched by raw offset; with none listed the default zone is returned.
		String[] ids = TimeZone.getAvailableIDs(ioffset);
		String defaultId = TimeZone.getDefault().getID();
		if (ids.length == 0) {
			return defaultId;
		}
		for (String id : ids) {
			if (id.equals(defaultId)) {
				return defaultId;
			}
		}
		return ids[0];
	}

	/**
	 * Builds the duration string for a recurring event; for example an end 86400000 ms after the
	 * start gives 86400 s, so "P1D" when all-day and "P86400S" otherwise.
	 */
	protected static String buildDuration(long dtStart, Long dtEnd, boolean allday) {
		if (dtEnd == null) {
			return "+P0S";
		}
		// Integer division drops any part of a second.
		long duration = (dtEnd - dtStart) / 1000;
		if (allday && (duration % (60 * 60 * 24) == 0)) {
			return "P" + (duration / (60 * 60 * 24)) + "D";
		} else {
			return "P" + duration + "S";
		}
	}

	public void finish() {
		dispatcher.terminate();
	}
}
