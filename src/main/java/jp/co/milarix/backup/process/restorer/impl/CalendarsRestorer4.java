/*
 * Restores calendar events from a backup's temporary database into the device calendar provider.
 * restore walks the backed-up calendars and picks a device calendar for each through
 * getDestinationCalendar and the replaceable CalendarResolver. restoreEvents then inserts that
 * calendar's events and, for each inserted event, copies its reminders, attendees and extended
 * properties onto the new event id. Restore patterns set through setRestorePatternList can rewrite
 * or clear a calendar's sync account, or skip the calendar, when sync data is not restored.
 * Progress is counted per event, so each event reached is reported as processed once, whether it
 * is inserted, skipped or fails.
 */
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
import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns4;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAttendeesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarExtendedPropertiesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarAttendeesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarEventsColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarExtendedPropertiesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarRemidersColumnMappings4;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer.CalendarResolver;
import jp.co.milarix.util.ColumnMappings;
import jp.co.milarix.util.MediaQueryUtils;

/**
 * Acts as its own CalendarResolver by default, and exposes the provider URIs through overridable
 * getters so the queries and inserts below follow whatever URIs a subclass returns.
 */
public class CalendarsRestorer4 extends AbstractRestorer implements
		CalendarsRestorer, CalendarResolver {
	/**
	 * Group 1 captures the part of a feed URL between the fixed prefix and the next slash; the
	 * reluctant (.+?) stops at the first slash that still lets "/.*" match. For a URL ending in
	 * "feeds/abc%40x/private/full", group 1 is "abc%40x", and after Uri.decode the feed id
	 * compared between backup and device is "abc@x".
	 */
	protected static final Pattern urlPattern = Pattern
			.compile("http[s]?\\Q://www.google.com/calendar/feeds/\\E(.+?)/.*");

	/**
	 * Resolver that getDestinationCalendar delegates to; it starts as this instance and
	 * setCalendarResolver resets it to this when given null.
	 */
	protected CalendarResolver mCalendarResolver = this;

	public Uri getProviderCalendarsUri() {
		return CalendarsColumns4.CONTENT_URI;
	}

	public Uri getProviderEventsUri() {
		return CalendarEventsColumns4.CONTENT_URI;
	}

	public Uri getProviderRemindersUri() {
		return CalendarRemidersColumns4.CONTENT_URI;
	}

	public Uri getProviderAlertsUri() {
		return CalendarAlertsColumns4.CONTENT_URI;
	}

	public Uri getProviderAttendeesUri() {
		return CalendarAttendeesColumns4.CONTENT_URI;
	}

	public Uri getProviderExtendedPropertiesUri() {
		return CalendarExtendedPropertiesColumns4.CONTENT_URI;
	}

	@Override
	public void restore(RestoreContext session) {
		// Deletion happens before anything is counted or inserted, and the finally makes sure
		// deletedBeforeRestore follows startedDeletionBeforeRestore even when deleting throws.
		if (session.doesDeleteBeforeRestore()) {
			session.getProgressCallback().startedDeletionBeforeRestore();
			try {
				deleteBeforeRestore(session);
			} finally {
				session.getProgressCallback().deletedBeforeRestore();
			}
		}
		// The progress total is the number of backed-up events for this backup, not calendars,
		// because both the restore path and the skip path below report one processed call per
		// event.
		int eventRows = MediaQueryUtils.countRows(session.getTemporaryDatabase(),
				"calendar_events", CalendarEventsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() });
		session.getProgressCallback().started(eventRows);

		Cursor backupedCalendars = session.getTemporaryDatabase().query(
				"calendars", null, CalendarsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() }, null, null,
				CalendarsBackupColumns.UNIQUE_SORT_ORDER);
		try {
			CalendarsBackupColumns calendarsColumns = new CalendarsBackupColumns(
					backupedCalendars);
			// One ContentValues is reused for every calendar row and cleared on each pass, so no
			// column from the previous calendar carries over.
			ContentValues dstCalendar = new ContentValues();
			ContentValues srcCalendar = null;
			RestorePatternDto restorePatternDto = null;

			while (calendarsColumns.moveToNext()) {
				// Cancellation is checked once per calendar; returning here still closes the
				// cursor through the finally but never reports finished.
				if (session.isCancelRequested()) {
					session.getProgressCallback().canceled();
					return;
				}

				dstCalendar.clear();
				calendarsColumns.putCurrentRecordIn(dstCalendar);
				restorePatternDto = null;

				// Takes the first type-2 pattern whose calendarId equals this row's _ID as a
				// string. A null list, null patterns or no match leaves restorePatternDto null,
				// and the calendar is then resolved unchanged.
				if (mRestorePatternList != null
						&& mRestorePatternList.patterns != null) {
					for (RestorePatternDto pattern : mRestorePatternList.patterns) {
						if (pattern.type == 2) {
							if (pattern.calendarId.equals(dstCalendar
									.getAsString(CalendarsBackupColumns._ID.name))) {
								restorePatternDto = pattern;
								break;
							}
						}
					}
				}

				dstCalendar.getAsInteger(CalendarsBackupColumns.JSBACKUP_IS_SYNCABLE.name)
						.intValue();
				// Patterns apply only when sync data is not restored. Traced case by case:
				// restorePattern 3 with confirm result 4, and restorePattern 4, skip the calendar.
				// Pattern 3 with confirm result 2, and pattern 2, replace the sync account name
				// and type with the pattern's values. Pattern 1 sets both to null. Any other
				// combination keeps the backed-up account, and the adjusted row goes to
				// getDestinationCalendar.
				if (session.doesRestoreSyncData() != true
						&& restorePatternDto != null) {
					if (restorePatternDto.restorePattern == 3
							&& restorePatternDto.restorePatternUserConfirmResult == 4) {
						logInfo("this was sync data at backing up. ignored. user confirm result no restore.[%s]",dstCalendar.toString());
						srcCalendar = null;
					} else if (restorePatternDto.restorePattern == 4) {
						logInfo("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]",dstCalendar.toString());
						srcCalendar = null;
					} else {
						if (restorePatternDto.restorePattern == 3
								&& restorePatternDto.restorePatternUserConfirmResult == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, restorePatternDto.accountName);
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, restorePatternDto.accountType);
						}
						if (restorePatternDto.restorePattern == 2) {
							logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, restorePatternDto.accountName);
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, restorePatternDto.accountType);
						}
						if (restorePatternDto.restorePattern == 1) {
							logInfo("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]",dstCalendar.toString());
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, (String)null);
							dstCalendar.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, (String)null);
						}
						srcCalendar = getDestinationCalendar(session,
								dstCalendar);
					}
				} else {
					srcCalendar = getDestinationCalendar(session, dstCalendar);
				}
				// The backed-up calendar _ID is what calendar_events rows refer to, so it selects
				// this calendar's events in both branches below.
				Long sBackupedId = dstCalendar
						.getAsLong(CalendarsBackupColumns._ID.name);
				// Despite its name, srcCalendar holds the device calendar chosen as target; null
				// means the calendar was skipped by a pattern or no target was found.
				if (srcCalendar != null) {
					restoreEvents(session, sBackupedId, srcCalendar);
				} else {
					logInfo("cannot find the preferable calendar to restore. ignored.");

					// With no target, every event of this calendar is still reported as skipped
					// and processed, so the running count still reaches the total given to
					// started.
					Cursor events = queryEvents(session, sBackupedId);
					try {
						int summaryIndex = events
								.getColumnIndex(CalendarEventsBackupColumns.TITLE.name);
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
			// restoreEvents returns silently on cancel, so cancellation is checked again here to
			// report canceled instead of finished.
			if (session.isCancelRequested()) {
				session.getProgressCallback().canceled();
				return;
			}
		} finally {
			backupedCalendars.close();
		}
		// Reached only when every calendar was handled without cancellation; it runs after the
		// finally has closed the calendars cursor.
		session.getProgressCallback().finished();
	}

	/**
	 * Inserts each backed-up event of one calendar under dstCalendar, then copies the event's
	 * child rows to the new event id. A RuntimeException from one event is logged, reported and
	 * rethrown, which ends the whole restore. A null insert result is only reported, and the loop
	 * goes on.
	 */
	protected void restoreEvents(RestoreContext sSession, Long sBackupedId,
			ContentValues dstCalendar) {
		Cursor backupedEvents = queryEvents(sSession, sBackupedId);
		try {
			ColumnMappings mappings = toEventsMappings(backupedEvents);

			ContentValues values = new ContentValues();
			// The backup's device model decides whether the iOS all-day correction below applies;
			// it is computed once for all events of the calendar.
			boolean isFromIOS = sSession.getMetadata().getModel().contains("iPhone")
					|| sSession.getMetadata().getModel().contains("iPad");
			while (mappings.moveToNext()) {
				if (sSession.isCancelRequested()) {
					// Returns without notifying the callback; restore checks the flag after its
					// loop and reports the cancellation.
					return;
				}
				try {
					values.clear();
					mappings.putCurrentRecordIn(values);
					// The backup event id is read before removeRemovables, so it is still
					// available for the reminder, attendee and extended-property lookups even if
					// that step drops the column.
					Long id = values.getAsLong(CalendarEventsColumns4._ID.name);

					mappings.removeRemovables(values);

					// A time zone key that is present but null is replaced with the device's
					// default zone id; when the key is absent, the values are left as they are.
					if (values.containsKey(CalendarEventsColumns4.EVENTTIMEZONE.name)) {
						if (values.get(CalendarEventsColumns4.EVENTTIMEZONE.name) == null) {
							values.put(CalendarEventsColumns4.EVENTTIMEZONE.name, TimeZone
									.getDefault().getID());
						}
					}
					Long is_allday = values
							.getAsLong(CalendarEventsColumns4.ALLDAY.name);
					// all-day events backed up on iOS are shifted by the backup's offset and stored in UTC
					if (is_allday == 1 && isFromIOS) {
						Long dstart = values
								.getAsLong(CalendarEventsColumns4.DTSTART.name);
						Long dend = values.getAsLong(CalendarEventsColumns4.DTEND.name);

						int offSet = sSession.getMetadata().getTimezoneOffset();

						// The end is moved forward one minute (60,000) and then by the backup's
						// offset, while the start is moved by the offset only. With DTEND
						// 86,340,000, DTSTART 0 and offset 32,400,000, the stored end is
						// 118,800,000 and the start 32,400,000. The zone is then forced to UTC,
						// replacing any default set above.
						if (dend != null) {
							Long shiftedEnd = Long.valueOf(dend + 60 * 1000);
							shiftedEnd = shiftedEnd + offSet;
							values.put(CalendarEventsColumns4.DTEND.name, shiftedEnd);
						}

						if (dstart != null) {
							Long shiftedStart = Long.valueOf(dstart + offSet);
							values.put(CalendarEventsColumns4.DTSTART.name, shiftedStart);
						}
						values.put(CalendarEventsColumns4.EVENTTIMEZONE.name, "UTC");
					}

					// Sets the target calendar's id on the event before the insert; subclasses may
					// add more columns here.
					assignToCalendar(dstCalendar, values);
					Uri result = sSession.getContentResolver()
							.insert(getProviderEventsUri(), values);
					logDebug(values);
					logDebug(result);

					// The insert returns the new row's URI. Its last path segment is parsed as the
					// new event id, and a non-numeric segment throws NumberFormatException into
					// the catch below.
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
						// A rejected insert counts as an error, but the event is still counted as
						// processed, and its child rows are not copied.
						sSession.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					sSession.getProgressCallback().errored(e);
					throw e;
				} finally {
					// Counts the event even when it failed or threw, keeping the progress count
					// aligned with the total passed to started.
					sSession.getProgressCallback().processed();
				}
			}
		} finally {
			backupedEvents.close();
		}
	}

	/**
	 * Links the event to the target calendar by copying the calendar's _ID into the event's
	 * CALENDAR_ID.
	 */
	protected void assignToCalendar(ContentValues lastDestCalendar,
			ContentValues values) {
		values.put(CalendarEventsColumns4.CALENDAR_ID.name,
				lastDestCalendar.getAsLong(CalendarsColumns4._ID.name));
	}

	/**
	 * Column mapping for backed-up event rows; restoreEvents reads and strips event values through
	 * it, and subclasses override it for their own event columns.
	 */
	protected ColumnMappings toEventsMappings(Cursor backupedEvents) {
		return new CalendarEventsColumnMappings4(backupedEvents, 2);
	}

	/**
	 * Selects one backed-up calendar's events within the current backup. Both restoreEvents and
	 * the skip path in restore use it, so they see the same rows in the same order.
	 */
	protected Cursor queryEvents(RestoreContext sessionToRestore,
			Long calendarId) {
		return sessionToRestore.getTemporaryDatabase().query("calendar_events",
				null,
				CalendarEventsBackupColumns.BACKUP_ID.name + " = ? AND " + CalendarEventsBackupColumns.CALENDAR_ID.name + " = ?",
				new String[] {
						sessionToRestore.getBackupId().toString(),
						calendarId.toString() },
				null, null, CalendarEventsBackupColumns.UNIQUE_SORT_ORDER);
	}

	/**
	 * Answers whether the provider already has an event with the same sync account and sync id. If
	 * either is empty, it returns false without querying. The column names in the selection are
	 * prefixed with the table name from eventsTable().
	 */
	protected boolean queryExistingEvent(RestoreContext session,
			ContentValues item) {
		final String syncAccount = item.getAsString(CalendarEventsColumns4._SYNC_ACCOUNT.name);
		final String syncId = item
				.getAsString(CalendarEventsColumns4._SYNC_ID.name);
		if (!TextUtils.isEmpty(syncAccount) && !TextUtils.isEmpty(syncId)) {
			Cursor events = session.getContentResolver().query(
					getProviderEventsUri(),
					new String[] {CalendarEventsColumns4._ID.name},
					eventsTable() + "." + CalendarEventsColumns4._SYNC_ACCOUNT.name + " = ? AND " + eventsTable() + "." + CalendarEventsColumns4._SYNC_ID.name + " = ?",
					new String[] { syncAccount, syncId }, null);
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
	 * Copies the reminders of backed-up event srcEventId onto the inserted event destinationId,
	 * overwriting EVENT_ID so each row points at the new event. A null insert result is only
	 * reported, and it stops neither this loop nor the event restore.
	 */
	protected void restoreRemiders(RestoreContext session, Long srcEventId,
			Long destinationId) {
		Cursor reminders = session.getTemporaryDatabase().query(
				"calendar_remiders",
				null,
				CalendarRemidersBackupColumns.BACKUP_ID.name + " = ? AND " + CalendarRemidersBackupColumns.EVENT_ID.name + " = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				CalendarRemidersBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings reminderRows = new CalendarRemidersColumnMappings4(reminders, 2);
			ContentValues values = new ContentValues();
			while (reminderRows.moveToNext()) {
				values.clear();
				reminderRows.putCurrentRecordIn(values);
				reminderRows.removeRemovables(values);
				values.put(CalendarRemidersColumns4.EVENT_ID.name, destinationId);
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
	 * Works like restoreRemiders, except that a row is skipped when the new event already has an
	 * attendee with the same email, so an attendee present on the new event is not added twice.
	 */
	protected void restoreAttendees(RestoreContext session, Long srcEventId,
			Long destinationId) {
		Cursor attendees = session.getTemporaryDatabase().query(
				"calendar_attendees",
				null,
				CalendarAttendeesBackupColumns.BACKUP_ID.name + " = ? AND " + CalendarAttendeesBackupColumns.EVENT_ID.name + " = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				CalendarAttendeesBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings attendeeRows = new CalendarAttendeesColumnMappings4(attendees, 2);
			ContentValues values = new ContentValues();
			while (attendeeRows.moveToNext()) {
				values.clear();
				attendeeRows.putCurrentRecordIn(values);
				// The email is read before removeRemovables, so the duplicate check uses the
				// backed-up value even if that step removes the column.
				String email = values.getAsString(CalendarAttendeesColumns4.ATTENDEEEMAIL.name);
				if (!attendeeExists(session, destinationId, email)) {
					attendeeRows.removeRemovables(values);
					values.put(CalendarAttendeesColumns4.EVENT_ID.name, destinationId);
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

	/**
	 * A null email is matched with IS NULL, because in SQL "= ?" never matches NULL. A non-null
	 * email is bound as a second argument. Example: event 42 with no email yields the EVENT_ID = ?
	 * AND ATTENDEEEMAIL IS NULL selection with the single argument "42".
	 */
	protected boolean attendeeExists(RestoreContext session,
			long destinationId, String email) {
		StringBuilder selection = new StringBuilder();
		List<String> selectionArgs = new ArrayList<String>();
		selection.append(CalendarAttendeesColumns4.EVENT_ID.name
						+ " = ? AND ");
		selectionArgs.add(String.valueOf(destinationId));
		if (email == null) {
			selection.append(CalendarAttendeesColumns4.ATTENDEEEMAIL.name
							+ " IS NULL");
		} else {
			selection.append(CalendarAttendeesColumns4.ATTENDEEEMAIL.name
							+ " = ?");
			selectionArgs.add(email);
		}
		Cursor attendees = session.getContentResolver().query(
				getProviderAttendeesUri(),
				new String[] {CalendarAttendeesColumns4._ID.name},
				selection.toString(),
				selectionArgs.toArray(new String[0]), null);
		try {
			return attendees.moveToNext();
		} finally {
			attendees.close();
		}
	}

	/**
	 * Copies the extended properties the same way as reminders, without any duplicate check,
	 * re-pointing EVENT_ID at the new event.
	 */
	protected void restoreExtendedProperties(RestoreContext session,
			Long srcEventId, Long destinationId) {
		Cursor extendedProperties = session.getTemporaryDatabase().query(
				"calendar_extended_properties",
				null,
				CalendarExtendedPropertiesBackupColumns.BACKUP_ID.name + " = ? AND " + CalendarExtendedPropertiesBackupColumns.EVENT_ID.name +" = ?",
				new String[] { session.getBackupId().toString(),
						srcEventId.toString() }, null, null,
				CalendarExtendedPropertiesBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings extendedPropertyRows = new CalendarExtendedPropertiesColumnMappings4(
					extendedProperties, 2);
			ContentValues values = new ContentValues();
			while (extendedPropertyRows.moveToNext()) {
				values.clear();
				extendedPropertyRows.putCurrentRecordIn(values);
				extendedPropertyRows.removeRemovables(values);
				values.put(CalendarExtendedPropertiesColumns4.EVENT_ID.name, destinationId);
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
	 * Collects the matching keys from a backed-up calendar row: the decoded feed id when URL fits
	 * urlPattern (otherwise null), the sync account name and type, and the display name. It then
	 * hands them to the current resolver, which may be an outside implementation.
	 */
	protected ContentValues getDestinationCalendar(RestoreContext session,
			ContentValues backupedCalendar) {
		String calendarUrl = backupedCalendar.getAsString(CalendarsBackupColumns.URL.name);
		String feedId = null;
		if (calendarUrl != null) {
			Matcher m = urlPattern.matcher(calendarUrl);
			if (m.matches()) {
				feedId = Uri.decode(m.group(1));
			}
		}
		String accountName = backupedCalendar.getAsString(CalendarsBackupColumns._SYNC_ACCOUNT.name);
		String accountType = backupedCalendar
				.getAsString(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name);
		String calendarDisplayName = backupedCalendar
				.getAsString(CalendarsBackupColumns.DISPLAYNAME.name);

		return mCalendarResolver.resolveCalendar(session, feedId, accountName,
				accountType, calendarDisplayName);
	}

	/**
	 * With sync data restored, scans the calendars with ACCESS_LEVEL 700 and returns at once the
	 * first whose URL yields the same feed id. Otherwise the order of preference is the first
	 * calendar with the same account name and display name, then the first with the same account
	 * name, then the first with a different account name. It returns null when no calendar is
	 * found. accountType plays no part in this class.
	 */
	@Override
	public ContentValues resolveCalendar(RestoreContext session, String feedId,
			String accountName, String accountType, String calendarDisplayName) {
		if (session.doesRestoreSyncData()) {
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsColumns4.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				ContentValues preferableCalendar = null;
				ContentValues sameNamedCalendar = null;
				ContentValues sameTypeCalendar = null;
				CalendarsColumns4 calendarRows = new CalendarsColumns4(calendars);
				ContentValues calendar = new ContentValues();
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);
					String calendarUrl = calendar.getAsString(CalendarsColumns4.URL.name);
					// The feed comparison needs both a feed id from the backup and a non-empty URL
					// on the device calendar; the shared calendar object can be returned directly
					// because the scan stops here.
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
									calendar.getAsString(CalendarsColumns4._SYNC_ACCOUNT.name))
							&& TextUtils.equals(
									calendarDisplayName,
									calendar.getAsString(CalendarsColumns4.DISPLAYNAME.name))) {
						// The candidates are copied because calendar is cleared and refilled on
						// the next row, which would otherwise change the remembered values.
						sameNamedCalendar = new ContentValues(calendar);
					}
					boolean isDefaultCalendar = TextUtils.equals(
							calendar.getAsString(CalendarsColumns4._SYNC_ACCOUNT.name),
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
			// Without sync data, returns the first ACCESS_LEVEL 700 calendar whose account name is
			// empty or lacks the suffix checked below, or null when every calendar has that
			// suffix.
			Cursor calendars = session.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsColumns4.ACCESS_LEVEL.name + " = ?",
					new String[] { String
							.valueOf(700) },
					null);
			try {
				CalendarsColumns4 calendarRows = new CalendarsColumns4(calendars);
				ContentValues calendar = new ContentValues();
				while (calendarRows.moveToNext()) {
					calendar.clear();
					calendarRows.putCurrentRecordIn(calendar);

					final String calendarAccountName = calendar
							.getAsString(CalendarsColumns4._SYNC_ACCOUNT.name);
					if (TextUtils.isEmpty(calendarAccountName) == false) {
						if (calendarAccountName.endsWith("@gmail.com")) {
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

	/**
	 * Deletes the events of every device calendar, of any access level, except calendars whose
	 * account name ends in the checked suffix; the calendars themselves are kept.
	 */
	protected void deleteBeforeRestore(RestoreContext session) {
		Cursor backupedCalendars = session.getContentResolver().query(
				getProviderCalendarsUri(), null, null, null, null);
		try {
			CalendarsColumns4 calendarsCursor = new CalendarsColumns4(backupedCalendars);
			ContentValues cv = new ContentValues();
			while (calendarsCursor.moveToNext()) {
				cv.clear();
				calendarsCursor.putCurrentRecordIn(cv);
				
				final String accountName = cv.getAsString(CalendarsColumns4._SYNC_ACCOUNT.name);
				if(TextUtils.isEmpty(accountName) == false) {
					if(accountName.endsWith("@gmail.com")) {
						continue;
					}
				}
				
				session.getContentResolver().delete(
						getProviderEventsUri(),
						CalendarEventsColumns4.CALENDAR_ID + " = ?",
						new String[] { cv.getAsString(CalendarsColumns4._ID.name) });
			}
		} finally {
			backupedCalendars.close();
		}
	}

	@Override
	public CalendarColumns toCalendarColumns(Cursor backupedEvents) {
		return new CalendarColumns(backupedEvents);
	}

	@Override
	public void setCalendarResolver(CalendarResolver resolver) {
		// Null restores this instance as the resolver, so mCalendarResolver is never left null.
		if (resolver == null) {
			mCalendarResolver = this;
		} else {
			mCalendarResolver = resolver;
		}
	}

	/**
	 * Lists the calendars with ACCESS_LEVEL 700, the same filter that resolveCalendar scans.
	 */
	@Override
	public Cursor queryOwnedCalendars(Context context) {
		return context.getContentResolver().query(
				getProviderCalendarsUri(),
				null,
				CalendarsColumns4.ACCESS_LEVEL + " = ?",
				new String[] {String.valueOf(700)},
				null);
	}

	/**
	 * Patterns consulted by restore for each calendar row; while this is null, no pattern applies.
	 */
	protected RestorePatternListDto mRestorePatternList;

	@Override
	public void setRestorePatternList(
			RestorePatternListDto restorePatternList) {
		mRestorePatternList = restorePatternList;
	}

	/**
	 * Uses the same event count that restore passes to started, so callers see the same total as
	 * the progress reporting.
	 */
	@Override
	public int count(RestoreContext session) {
		return MediaQueryUtils.countRows(session.getTemporaryDatabase(),
				"calendar_events", CalendarEventsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { session.getBackupId().toString() });
	}

}
