package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.data.schema.AlertsContract;
import jp.co.milarix.backup.process.data.schema.AttendeesContract;
import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.data.schema.CalendarsCursor;
import jp.co.milarix.backup.process.data.schema.EventsContract;
import jp.co.milarix.backup.process.data.schema.ExtendedPropertiesContract;
import jp.co.milarix.backup.process.data.schema.RemindersContract;
import jp.co.milarix.backup.process.data.schema.tempdb.AttendeesColumns;
import jp.co.milarix.backup.process.data.schema.tempdb.CalendarEventsColumns;
import jp.co.milarix.backup.process.data.schema.tempdb.CalendarsColumns;
import jp.co.milarix.backup.process.data.schema.tempdb.ExtendedPropertiesColumns;
import jp.co.milarix.backup.process.data.schema.tempdb.RemindersColumns;
import jp.co.milarix.backup.process.data.schema.mapping.AttendeesCursor;
import jp.co.milarix.backup.process.data.schema.mapping.EventsCursor2;
import jp.co.milarix.backup.process.data.schema.mapping.ExtendedPropertiesCursor;
import jp.co.milarix.backup.process.data.schema.mapping.RemindersCursor;
import jp.co.milarix.backup.process.restorer.CalendarResolver;
import jp.co.milarix.backup.process.restorer.Restorer;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.util.MediaQueryUtils;

/**
 * Restores a backup's calendars, events, reminders, attendees and extended properties from the
 * temporary database into the calendar provider. Calendars themselves are never inserted; each
 * backed-up calendar is mapped onto an existing owned calendar.
 */
public class CalendarsRestorer4 extends AbstractRestorer implements
		Restorer, CalendarResolver {
	protected static final Pattern urlPattern = Pattern
			.compile("http[s]?\\Q://www.google.com/calendar/feeds/\\E(.+?)/.*");

	/**
	 * Calendar lookup goes through this field so that another resolver can be plugged in;
	 * setCalendarResolver(null) points it back at this instance.
	 */
	protected CalendarResolver mCalendarResolver = this;

	public Uri getProviderCalendarsUri() {
		return CalendarsCursor.CONTENT_URI;
	}

	public Uri getProviderEventsUri() {
		return EventsContract.CONTENT_URI;
	}

	public Uri getProviderRemindersUri() {
		return RemindersContract.CONTENT_URI;
	}

	public Uri getProviderAlertsUri() {
		return AlertsContract.CONTENT_URI;
	}

	public Uri getProviderAttendeesUri() {
		return AttendeesContract.CONTENT_URI;
	}

	public Uri getProviderExtendedPropertiesUri() {
		return ExtendedPropertiesContract.CONTENT_URI;
	}

	/**
	 * Progress runs over every event row of the backup. Each event either advances it once when
	 * inserted or once when skipped, so the count reaches the total set here.
	 */
	@Override
	public void restore(RestoreContext session) {
		if (session.doesDeleteBeforeRestore()) {
			session.getProgressCallback().startedDeletionBeforeRestore();
			try {
				// The delete runs before counting and querying, and onDeleteFinished is reported
				// even if the delete throws.
				deleteBeforeRestore(session);
			} finally {
				session.getProgressCallback().deletedBeforeRestore();
			}
		}
		int eventRows = MediaQueryUtils.countRows(session.getTemporaryDatabase(),
				"calendar_events", CalendarEventsColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() });
		session.getProgressCallback().started(eventRows);

		Cursor backupedCalendars = session.getTemporaryDatabase().query(
				"calendars", null, CalendarsColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() }, null, null,
				CalendarsColumns.SORT_ORDER);
		try {
			CalendarsColumns calendarsColumns = new CalendarsColumns(
					backupedCalendars);
			ContentValues dstCalendar = new ContentValues();
			ContentValues srcCalendar = null;
			RestorePatternDto restorePatternDto = null;

			// Calendars are processed in backup sort order. Events are looked up by each
			// calendar's backed-up id.
			while (calendarsColumns.moveToNext()) {
				if (session.isCancelRequested()) {
					session.getProgressCallback().canceled();
					return;
				}

				dstCalendar.clear();
				calendarsColumns.putCurrentRecordIn(dstCalendar);

				// Restore patterns are only consulted below when sync data is not being restored.
				// A pattern applies when its dataType is 2 and its targetId equals the backed-up
				// calendar id.
				if (mRestorePatternList != null
						&& mRestorePatternList.patterns != null) {
					for (RestorePatternDto pattern : mRestorePatternList.patterns) {
						if (pattern.dataType == 2) {
							if (pattern.targetId.equals(dstCalendar
									.getAsString(CalendarsColumns.ID.name))) {
								restorePatternDto = pattern;
								break;
							}
						}
					}
				}

				dstCalendar.getAsInteger(CalendarsColumns.SYNC_STORAGE.name)
						.intValue();
				// Pattern 3 with confirm result 4, and pattern 4, skip the calendar. Patterns 2
				// and 3 with confirm result 2 move it to the pattern's account. Pattern 1 blanks
				// the account, so resolution falls to account-less rules.
				if (session.doesRestoreSyncData() != true
						&& restorePatternDto != null) {
					if (restorePatternDto.restorePattern == 3
							&& restorePatternDto.confirmResult == 4) {
						logInfo("this was sync data at backing up. ignored. user confirm result no restore.[%s]",dstCalendar.toString());
						srcCalendar = null;
					} else if (restorePatternDto.restorePattern == 4) {
						logInfo("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]",dstCalendar.toString());
						srcCalendar = null;
					} else {
						if (restorePatternDto.restorePattern == 3
								&& restorePatternDto.confirmResult == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsColumns.ACCOUNT_NAME.name, restorePatternDto.accountName);
							dstCalendar.put(CalendarsColumns.ACCOUNT_TYPE.name, restorePatternDto.accountType);
						}
						if (restorePatternDto.restorePattern == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsColumns.ACCOUNT_NAME.name, restorePatternDto.accountName);
							dstCalendar.put(CalendarsColumns.ACCOUNT_TYPE.name, restorePatternDto.accountType);
						}
						if (restorePatternDto.restorePattern == 1) {
							logInfo("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsColumns.ACCOUNT_NAME.name, (String)null);
							dstCalendar.put(CalendarsColumns.ACCOUNT_TYPE.name, (String)null);
						}
						srcCalendar = getDestinationCalendar(session,
								dstCalendar);
					}
				} else {
					srcCalendar = getDestinationCalendar(session, dstCalendar);
				}
				Long sBackupedId = dstCalendar
						.getAsLong(CalendarsColumns.ID.name);
				if (srcCalendar != null) {
					restoreEvents(session, sBackupedId, srcCalendar);
				} else {
					logInfo("cannot find the preferable calendar to restore. ignored.");

					// No target calendar, so every event of this calendar is reported as skipped
					// by title and still counted toward the total.
					Cursor events = queryEvents(session, sBackupedId);
					try {
						int summaryIndex = events
								.getColumnIndex(CalendarEventsColumns.TITLE.name);
						while (events.moveToNext()) {
							session.getProgressCallback().skipped(
									events.getString(summaryIndex));
							session.getProgressCallback().processed();

						}
					} finally {
						events.close();
					}
				}
			}
		} finally {
			backupedCalendars.close();
		}
		session.getProgressCallback().finished();
	}

	/**
	 * Inserts each backed-up event into dstCalendar and then copies its child rows. A
	 * RuntimeException is reported and rethrown, ending the whole restore. A null insert result is
	 * reported and the event's child rows are skipped.
	 */
	protected void restoreEvents(RestoreContext sSession, Long sBackupedId,
			ContentValues dstCalendar) {
		Cursor backupedEvents = queryEvents(sSession, sBackupedId);
		try {
			ColumnMappedCursor to_v2 = toEventsMappings(backupedEvents);

			ContentValues values = new ContentValues();
			// Compares the backup's device name; only "iPhone" or "iPad" in it triggers the
			// all-day adjustment below.
			boolean isFromIOS = sSession.getMetadata().getDeviceName().contains("iPhone")
					|| sSession.getMetadata().getDeviceName().contains("iPad");
			while (to_v2.moveToNext()) {
				if (sSession.isCancelRequested()) {
					return;
				}
				try {
					values.clear();
					to_v2.read(values);
					// Child rows in the temporary database are keyed by this source id, so it is
					// read before the values are prepared for insert. The new row's id comes back
					// as destinationId.
					Long id = values.getAsLong(EventsContract.ID.name);

					to_v2.prepareForInsert(values);

					// An explicitly null time zone is replaced by the device default; an absent
					// key is left absent.
					if (values.containsKey(EventsContract.EVENT_TIMEZONE.name)) {
						if (values.get(EventsContract.EVENT_TIMEZONE.name) == null) {
							values.put(EventsContract.EVENT_TIMEZONE.name, TimeZone
									.getDefault().getID());
						}
					}
					Long is_allday = (Long) values
							.getAsLong(EventsContract.ALL_DAY.name);
					// all-day events backed up on iOS are shifted by the backup's offset and stored in UTC
					if (is_allday == 1 && isFromIOS) {
						Long dstart = values
								.getAsLong(EventsContract.DTSTART.name);
						Long dend = values.getAsLong(EventsContract.DTEND.name);

						int offSet = sSession.getMetadata().getTimeOffset();

						if (dend != null) {
							// The end gains one minute plus the offset, in milliseconds. With
							// offset 0, an end of 86,340,000 becomes 86,400,000.
							Long tz = Long.valueOf(dend + 60 * 1000);
							tz = tz + offSet;
							values.put(EventsContract.DTEND.name, tz);
						}

						if (dstart != null) {
							Long tz = Long.valueOf(dstart + offSet);
							values.put(EventsContract.DTSTART.name, tz);
						}
						values.put(EventsContract.EVENT_TIMEZONE.name, "UTC");
					}

					assignToCalendar(dstCalendar, values);
					Uri result = sSession.getContentResolver()
							.insert(getProviderEventsUri(), values);
					logDebug(values);
					logDebug(result);

					if (result != null) {
						Long destinationId = Long
								.parseLong(result.getLastPathSegment());
						restoreRemiders(sSession, id,
								destinationId);
						restoreAttendees(sSession, id,
								destinationId);
						restoreExtendedProperties(sSession, id,
								destinationId);
					} else {
						sSession.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					sSession.getProgressCallback().errored(e);
					throw e;
				} finally {
					// Counted once per event whether it was inserted, failed or threw.
					sSession.getProgressCallback().processed();
				}
			}
		} finally {
			backupedEvents.close();
		}
	}

	/**
	 * Only the calendar id is set here; the destination calendar's id is taken from its provider
	 * row.
	 */
	protected void assignToCalendar(ContentValues lastDestCalendar,
			ContentValues values) {
		values.put(EventsContract.CALENDAR_ID.name,
				lastDestCalendar.getAsLong(CalendarsCursor.ID.name));
	}

	protected ColumnMappedCursor toEventsMappings(Cursor backupedEvents) {
		return new EventsCursor2(backupedEvents, 2);
	}

	protected Cursor queryEvents(RestoreContext sessionToRestore,
			Long calendarId) {
		return sessionToRestore.getTemporaryDatabase().query("calendar_events",
				null,
				CalendarEventsColumns.BACKUP_ID.name + " = ? AND " + CalendarEventsColumns.CALENDAR_ID.name + " = ?",
				new String[] {
						sessionToRestore.getBackupId().toString(),
						calendarId.toString() },
				null, null, CalendarEventsColumns.SORT_ORDER);
	}

	/**
	 * True only when account name and sync id are both non-empty and a provider event has both.
	 * Columns are qualified with the events table name.
	 */
	protected boolean queryExistingEvent(RestoreContext session,
			ContentValues item) {
		final String eventUid = item.getAsString(EventsContract.ACCOUNT_NAME.name);
		final String eventOriginalId2 = item
				.getAsString(EventsContract.SYNC_ID.name);
		if (!TextUtils.isEmpty(eventUid) && !TextUtils.isEmpty(eventOriginalId2)) {
			Cursor events = session.getContentResolver().query(
					getProviderEventsUri(),
					new String[] {EventsContract.ID.name},
					eventsTable() + "." + EventsContract.ACCOUNT_NAME.name + " = ? AND " + eventsTable() + "." + EventsContract.SYNC_ID.name + " = ?",
					new String[] { eventUid, eventOriginalId2 }, null);
			try {
				return events.moveToNext();
			} finally {
				events.close();
			}
		} else {
			return false;
		}
	}

	/**
	 * Each reminder is rewired to the newly inserted event. A failed insert is reported but does
	 * not stop the remaining reminders.
	 */
	protected void restoreRemiders(RestoreContext session, Long srcEventId,
			Long destinationId) {
		Cursor reminders = session.getTemporaryDatabase().query(
				"calendar_remiders",
				null,
				RemindersColumns.BACKUP_ID.name + " = ? AND " + RemindersColumns.EVENT_ID.name + " = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				RemindersColumns.SORT_ORDER);
		try {
			RemindersCursor reminderRows = new RemindersCursor(reminders, 2);
			ContentValues values = new ContentValues();
			while (reminderRows.moveToNext()) {
				values.clear();
				reminderRows.read(values);
				reminderRows.prepareForInsert(values);
				values.put(RemindersContract.EVENT_ID.name, destinationId);
				Uri result = session.getContentResolver().insert(
						getProviderRemindersUri(), values);
				logDebug(values);
				logDebug(result);
				if (result == null) {
					session.getProgressCallback().errored((Exception) null);
				}
			}
		} finally {
			reminders.close();
		}
	}

	/**
	 * An attendee is inserted only if the new event has no attendee with the same email, so
	 * duplicates in the backup collapse to one row.
	 */
	protected void restoreAttendees(RestoreContext session, Long srcEventId,
			Long destinationId) {
		Cursor attendees = session.getTemporaryDatabase().query(
				"calendar_attendees",
				null,
				AttendeesColumns.BACKUP_ID.name + " = ? AND " + AttendeesColumns.EVENT_ID.name + " = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				AttendeesColumns.SORT_ORDER);
		try {
			AttendeesCursor attendeeRows = new AttendeesCursor(attendees, 2);
			ContentValues values = new ContentValues();
			while (attendeeRows.moveToNext()) {
				values.clear();
				attendeeRows.read(values);
				String email = values.getAsString(AttendeesContract.ATTENDEE_EMAIL.name);
				if (!attendeeExists(session, destinationId, email)) {
					attendeeRows.prepareForInsert(values);
					values.put(AttendeesContract.EVENT_ID.name, destinationId);
					Uri result = session.getContentResolver().insert(
							getProviderAttendeesUri(), values);
					logDebug(values);
					logDebug(result);
					if (result == null) {
						session.getProgressCallback().errored((Exception) null);
					}
				}
			}
		} finally {
			attendees.close();
		}
	}

	protected boolean attendeeExists(RestoreContext session,
			long destinationId, String email) {
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		selection.append(AttendeesContract.EVENT_ID.name
						+ " = ? AND ");
		selectionArgs.add(String.valueOf(destinationId));
		// A null email needs IS NULL, because "= ?" never matches NULL in SQL.
		if (email == null) {
			selection.append(AttendeesContract.ATTENDEE_EMAIL.name
							+ " IS NULL");
		} else {
			selection.append(AttendeesContract.ATTENDEE_EMAIL.name
							+ " = ?");
			selectionArgs.add(email);
		}
		Cursor attendees = session.getContentResolver().query(
				getProviderAttendeesUri(),
				new String[] {AttendeesContract.ID.name},
				selection.toString(),
				selectionArgs.toArray(new String[0]), null);
		try {
			return attendees.moveToNext();
		} finally {
			attendees.close();
		}
	}

	protected void restoreExtendedProperties(RestoreContext session,
			Long srcEventId, Long destinationId) {
		Cursor extendedProperties = session.getTemporaryDatabase().query(
				"calendar_extended_properties",
				null,
				ExtendedPropertiesColumns.BACKUP_ID.name + " = ? AND " + ExtendedPropertiesColumns.EVENT_ID.name +" = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				ExtendedPropertiesColumns.SORT_ORDER);
		try {
			ExtendedPropertiesCursor extendedPropertyRows = new ExtendedPropertiesCursor(
					extendedProperties, 2);
			ContentValues values = new ContentValues();
			while (extendedPropertyRows.moveToNext()) {
				values.clear();
				extendedPropertyRows.read(values);
				extendedPropertyRows.prepareForInsert(values);
				values.put(ExtendedPropertiesContract.EVENT_ID.name, destinationId);
				Uri result = session.getContentResolver().insert(
						getProviderExtendedPropertiesUri(), values);
				logDebug(values);
				logDebug(result);
				if (result == null) {
					session.getProgressCallback().errored((Exception) null);
				}
			}
		} finally {
			extendedProperties.close();
		}
	}

	/**
	 * Extracts the feed id from the backed-up calendar URL when it has the Google feed form;
	 * otherwise feedId stays null and only the account and name rules apply.
	 */
	protected ContentValues getDestinationCalendar(RestoreContext session,
			ContentValues backupedCalendar) {
		String calendarUrl = backupedCalendar.getAsString(CalendarsColumns.URL.name);
		String feedId = null;
		if (calendarUrl != null) {
			Matcher m = urlPattern.matcher(calendarUrl);
			if (m.matches()) {
				feedId = Uri.decode(m.group(1));
			}
		}
		String accountName = backupedCalendar.getAsString(CalendarsColumns.ACCOUNT_NAME.name);
		String accountType = backupedCalendar
				.getAsString(CalendarsColumns.ACCOUNT_TYPE.name);
		String calendarDisplayName = backupedCalendar
				.getAsString(CalendarsColumns.DISPLAY_NAME.name);

		return mCalendarResolver.resolveCalendar(session, feedId, accountName,
				accountType, calendarDisplayName);
	}

	/**
	 * Only calendars with access level 700 are candidates. The same filter is used by
	 * queryOwnedCalendars.
	 */
	@Override
	public ContentValues resolveCalendar(RestoreContext session, String feedId,
			String accountName, String accountType, String calendarDisplayName) {
		if (session.doesRestoreSyncData()) {
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsCursor.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				ContentValues preferableCalendar = null;
				ContentValues sameNamedCalendar = null;
				ContentValues sameTypeCalendar = null;
				CalendarsCursor calendarRows = new CalendarsCursor(calendars);
				ContentValues calendar = new ContentValues();
				// A feed-id match wins at once. The other candidates are copied because the row
				// buffer is reused per row. Priority is same account and display name, then same
				// account name, then the first calendar of another account. Null is returned when
				// there are no rows.
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);
					String calendarUrl = calendar.getAsString(CalendarsCursor.URL.name);
					if (feedId != null && !TextUtils.isEmpty(calendarUrl)) {
						Matcher m = urlPattern.matcher(calendarUrl);
						if (m.matches()) {
							String existingFeedId = Uri.decode(m.group(1));
							if (feedId.equals(existingFeedId)) {
								return calendar;
							}
						}
					}
					if (sameNamedCalendar == null
							&& TextUtils.equals(
									accountName,
									calendar.getAsString(CalendarsCursor.ACCOUNT_NAME.name))
							&& TextUtils.equals(
									calendarDisplayName,
									calendar.getAsString(CalendarsCursor.DISPLAY_NAME.name))) {
						sameNamedCalendar = new ContentValues(calendar);
					}
					boolean isDefaultCalendar = TextUtils.equals(
							calendar.getAsString(CalendarsCursor.ACCOUNT_NAME.name),
							accountName);
					if (preferableCalendar == null && isDefaultCalendar) {
						preferableCalendar = new ContentValues(calendar);
					}

					if (sameTypeCalendar == null && !isDefaultCalendar) {
						sameTypeCalendar = new ContentValues(calendar);
					}
				}
				if (sameNamedCalendar != null) {
					return sameNamedCalendar;
				}
				if (preferableCalendar != null) {
					return preferableCalendar;
				}
				return sameTypeCalendar;
			} finally {
				calendars.close();
			}
		} else {
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsCursor.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				CalendarsCursor calendarRows = new CalendarsCursor(calendars);
				ContentValues calendar = new ContentValues();
				// Without sync data, the first owned calendar whose account name does not end in
				// "@gmail.com" is taken; an empty account name is accepted. Null is returned if
				// none remain.
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);

					final String accountName2 = calendar
							.getAsString(CalendarsCursor.ACCOUNT_NAME.name);
					if (TextUtils.isEmpty(accountName2) == false) {
						if (accountName2.endsWith("@gmail.com")) {
							continue;
						}
					}

					return calendar;
				}
			} finally {
				calendars.close();
			}
			return null;
		}
	}

	@Override
	public boolean isAvailable(RestoreContext session) {
		return MediaQueryUtils.isProviderAvailable(session, getProviderEventsUri());
	}

	protected String eventsTable() {
		return "events";
	}

	protected void deleteBeforeRestore(RestoreContext session) {
		Cursor backupedCalendars = session.getContentResolver().query(
				getProviderCalendarsUri(), null, null, null, null);
		try {
			CalendarsCursor calendarsCursor = new CalendarsCursor(backupedCalendars);
			ContentValues cv = new ContentValues();
			while (calendarsCursor.moveToNext()) {
				cv.clear();
				calendarsCursor.putCurrentRecordIn(cv);
				
				final String accountName = cv.getAsString(CalendarsCursor.ACCOUNT_NAME.name);
				if(TextUtils.isEmpty(accountName) == false) {
					if(accountName.endsWith("@gmail.com")) {
						continue;
					}
				}
				
				session.getContentResolver().delete(
						getProviderEventsUri(),
						EventsContract.CALENDAR_ID + " = ?",
						new String[] { cv.getAsString(CalendarsCursor.ID.name) });
			}
		} finally {
			backupedCalendars.close();
		}
	}

	@Override
	public CalendarColumns toCalendarColumns(Cursor backupedEvents) {
		return new CalendarsCursor(backupedEvents);
	}

	/**
	 * Null restores this instance as the resolver, so mCalendarResolver is never null after this
	 * call.
	 */
	@Override
	public void setCalendarResolver(CalendarResolver resolver) {
		if (resolver == null) {
			mCalendarResolver = this;
		} else {
			mCalendarResolver = resolver;
		}
	}

	@Override
	public Cursor queryOwnedCalendars(Context context) {
		return context.getContentResolver().query(
				getProviderCalendarsUri(),
				null,
				CalendarsCursor.ACCESS_LEVEL + " = ?",
				new String[] {String.valueOf(700)},
				null);
	}

	protected RestorePatternListDto mRestorePatternList;

	@Override
	public void setRestorePatternList(
			RestorePatternListDto restorePatternList) {
		mRestorePatternList = restorePatternList;
	}

	/**
	 * Same row count that restore uses as its progress total.
	 */
	@Override
	public int count(RestoreContext session) {
		return MediaQueryUtils.countRows(session.getTemporaryDatabase(),
				"calendar_events", CalendarEventsColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() });
	}

}
