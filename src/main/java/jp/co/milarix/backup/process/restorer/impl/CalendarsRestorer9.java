package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.dataaccess.def.temporary.AttendeesColumns;
import jp.co.milarix.backup.process.dataaccess.def.temporary.CalendarsColumns;
import jp.co.milarix.backup.process.dataaccess.def.temporary.EventsColumns;
import jp.co.milarix.backup.process.dataaccess.def.temporary.ExtendedPropertiesColumns;
import jp.co.milarix.backup.process.dataaccess.def.temporary.RemindersColumns;
import jp.co.milarix.backup.process.dataaccess.def.mapping.AttendeesCursor;
import jp.co.milarix.backup.process.dataaccess.def.mapping.EventsCursor;
import jp.co.milarix.backup.process.dataaccess.def.mapping.ExtendedPropertiesCursor;
import jp.co.milarix.backup.process.dataaccess.def.mapping.RemindersCursor;
import jp.co.milarix.backup.process.dataaccess.def.AlertsContract;
import jp.co.milarix.backup.process.dataaccess.def.AttendeesContract;
import jp.co.milarix.backup.process.dataaccess.def.EventsContract;
import jp.co.milarix.backup.process.dataaccess.def.ExtendedPropertiesContract;
import jp.co.milarix.backup.process.dataaccess.def.RemindersContract;
import jp.co.milarix.backup.process.dataaccess.def.CalendarColumns;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsContract;
import jp.co.milarix.backup.process.restorer.CalendarRestorer;
import jp.co.milarix.util.AccountUtil;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.util.MediaQueryUtils;

public class CalendarsRestorer9 extends AbstractRestorer implements
		CalendarRestorer, CalendarRestorer.CalendarResolver {

	protected static final Pattern urlPattern = Pattern
			.compile("http[s]?\\Q://www.google.com/calendar/feeds/\\E(.+?)/.*");

	/**
	 * Never null through setCalendarResolver, which restores this object when given null.
	 */
	protected CalendarRestorer.CalendarResolver mCalendarResolver = this;

	protected RestorePatternListDto mRestorePatternList;

	protected AccountUtil mAccountUtil;

	public Uri getProviderCalendarsUri() {
		return CalendarsContract.CONTENT_URI;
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

	@Override
	public void restore(RestoreContext context) {
		mAccountUtil = new AccountUtil(context);

		if (context.doesDeleteBeforeRestore()) {
			context.getProgressCallback().startedDeletionBeforeRestore();
			// endDeleting is reported even if the deletion throws.
			try {
				deleteBeforeRestore(context);
			} finally {
				context.getProgressCallback().deletedBeforeRestore();
			}
		}

		// 予定総数の表示
		int eventCount = MediaQueryUtils.countRows(
				context.getTemporaryDatabase(), "calendar_events",
				EventsColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() });
		// The total covers every event in the backup, including events of calendars that end up
		// skipped.
		context.getProgressCallback().started(eventCount);

		Cursor calendarsCursor = context.getTemporaryDatabase().query(
				"calendars", null,
				CalendarsColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() }, null, null,
				CalendarsColumns.DEFAULT_SORT_ORDER);
		try {
			CalendarsColumns calendarsCI = new CalendarsColumns(calendarsCursor);
			ContentValues row = new ContentValues();
			RestorePatternDto targetPattern = null;
			while (calendarsCI.moveToNext()) {
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					// This return skips finished(); the finally still closes the cursor.
					return;
				}
				// The row is reused, so it is cleared to keep keys from the previous calendar out
				// of it.
				row.clear();
				calendarsCI.readFromCursor(row);

				// The first pattern with matchType 2 whose calendarId equals the backed-up
				// calendar _ID is used.
				if (mRestorePatternList != null && mRestorePatternList.patterns != null) {
					for (RestorePatternDto pattern : mRestorePatternList.patterns) {
						if (pattern.type == 2
								&& pattern.calendarId.equals(row.getAsString(CalendarsColumns._ID.name))) {
							targetPattern = pattern;
							break;
						}
					}
				}

				row.getAsInteger(CalendarsColumns.SYNC_EVENTS.name).intValue();
				// 同期カレンダの場合にリストアせず、且つパターンありの場合にはカレンダユーザ選択に従う。
				ContentValues targetCalendar;
				// The pattern decides only when sync data is not restored and a pattern matched;
				// otherwise the calendar is resolved with its backed-up account.
				if (!context.doesRestoreSyncData() && targetPattern != null) {
					// 同期有効中の場合、以下のパターンではリストア対象にしない。
					if(targetPattern.restorePattern == 3
							&& targetPattern.userChoice == 4
							){
						i("this was sync data at backing up. ignored. user confirm result no restore.[%s]",row.toString());
						targetCalendar = null;
					}else if(targetPattern.restorePattern == 4){
						i("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]",row.toString());
						targetCalendar = null;
					}else{
						if(targetPattern.restorePattern == 3 && targetPattern.userChoice == 2){
							i("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",row.toString());
							// The account is overwritten before resolution so that the resolver
							// matches on the chosen account.
							row.put(CalendarsColumns.ACCOUNT_NAME.name, targetPattern.restoredAccountName);
							row.put(CalendarsColumns.ACCOUNT_TYPE.name, targetPattern.restoredAccountType);
						}
						if(targetPattern.restorePattern == 2){
							i("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",row.toString());
							row.put(CalendarsColumns.ACCOUNT_NAME.name, targetPattern.restoredAccountName);
							row.put(CalendarsColumns.ACCOUNT_TYPE.name, targetPattern.restoredAccountType);
						}
						// アカウントを空にする。
						if(targetPattern.restorePattern == 1){
							i("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]",row.toString());
							row.put(CalendarsColumns.ACCOUNT_NAME.name, (String)null);
							row.put(CalendarsColumns.ACCOUNT_TYPE.name, (String)null);
						}

						targetCalendar = getDestinationCalendar(context, row);
					}
				}else{
					targetCalendar = getDestinationCalendar(context, row);
				}

				Long calendarId = row.getAsLong(CalendarsColumns._ID.name);
				if (targetCalendar != null) {
					restoreEvents(context, calendarId, targetCalendar);
				} else {
					i("cannot find the preferable calendar to restore. ignored.");
					// Events of a skipped calendar are still walked so that progress advances once
					// per event and reaches the total set from the full event count.
					Cursor eventsCursor = queryEvents(context, calendarId);
					try {
						int colIndex = eventsCursor.getColumnIndex(EventsColumns.TITLE.name);
						while(eventsCursor.moveToNext()) {
							context.getProgressCallback().setMessage(eventsCursor.getString(colIndex));
							context.getProgressCallback().processed();
						}
					} finally {
						eventsCursor.close();
					}
				}
			}
		} finally {
			calendarsCursor.close();
		}
		context.getProgressCallback().finished();
	}

	/**
	 * Inserts each backed-up event of one calendar into targetCalendar, then its reminders,
	 * attendees and extended properties under the new event ID.
	 */
	protected void restoreEvents(RestoreContext context, Long calendarId,
			ContentValues targetCalendar) {
		Cursor eventsCursor = queryEvents(context, calendarId);
		try {
			ColumnMappedCursor eventsCI = toEventsMappings(eventsCursor);
			ContentValues eventRow = new ContentValues();
			// Set only for backups whose device model contains "iPhone" or "iPad".
			boolean d000000is0900 = false;
			if (context.getMetadata().getModel().contains("iPhone")
					|| context.getMetadata().getModel().contains("iPad")) {
				d000000is0900 = true;
			}
			while (eventsCI.moveToNext()) {
				if (context.isCancelRequested()) {
					// Leaves the remaining events of this calendar uncounted; the caller sees the
					// cancel on its next pass.
					break;
				}
				try {
					eventRow.clear();
					eventsCI.readFromCursor(eventRow);
					// Captured before prepareForInsert touches the row, because the reminders,
					// attendees and extended properties in the temporary database are keyed by the
					// backed-up event ID.
					final Long oldEventId = eventRow.getAsLong(EventsContract._ID.name);
					eventsCI.prepareForInsert(eventRow);
					// A timezone is filled in only when the key is present with a null value, and
					// it is the device's zone at restore time.
					if (eventRow.containsKey(EventsContract.EVENT_TIMEZONE.name)
							&& eventRow.get(EventsContract.EVENT_TIMEZONE.name) == null) {
						eventRow.put(EventsContract.EVENT_TIMEZONE.name, TimeZone
								.getDefault().getID());
					}
					// For all-day events from those devices, the start is shifted by the backup's
					// time zone offset, the end by the offset plus 60000 ms, and the zone is
					// forced to UTC, overriding the default set above. With an offset of 3600000,
					// DTSTART 0 becomes 3600000 and DTEND 86340000 becomes 86340000 + 60000 +
					// 3600000 = 90000000.
					if (eventRow.getAsLong(EventsContract.ALL_DAY.name) == 1
							&& d000000is0900) {
						Long startLong = eventRow
								.getAsLong(EventsContract.DTSTART.name);
						Long endLong = eventRow.getAsLong(EventsContract.DTEND.name);
						int offset = context.getMetadata().getTimeZoneOffset();
						if (endLong != null) {
							endLong = (endLong + 60000) + offset;
							eventRow.put(EventsContract.DTEND.name, endLong);
						}
						if (startLong != null) {
							startLong = startLong + offset;
							eventRow.put(EventsContract.DTSTART.name, startLong);
						}
						eventRow.put(EventsContract.EVENT_TIMEZONE.name, "UTC");
					}
					// Runs after all adjustments, overwriting the calendar ID and sync account
					// with the destination's values.
					assignToCalendar(targetCalendar, eventRow);

					Uri insertedEvent = context.getContentResolver().insert(
							getProviderEventsUri(), eventRow);

					d(eventRow);
					d(insertedEvent);
					if (insertedEvent != null) {
						// The new event ID is the last path segment of the returned URI.
						Long newEventId = Long.parseLong(insertedEvent
								.getLastPathSegment());
						restoreRemiders(context, oldEventId, newEventId);
						restoreAttendees(context, oldEventId, newEventId);
						restoreExtendedProperties(context, oldEventId,
								newEventId);
					} else {
						// A failed insert is reported with no exception and the loop goes on, but
						// that event's children are not restored.
						context.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					e(e);
					context.getProgressCallback().errored(e);
					// Rethrown after reporting, which ends the whole restore; the finally blocks
					// still count this event and close the cursor.
					throw e;
				} finally {
					context.getProgressCallback().processed();
				}
			}
		} finally {
			eventsCursor.close();
		}
	}

	protected void assignToCalendar(ContentValues targetCalendar,
			ContentValues eventRow) {
		eventRow.put(EventsContract.CALENDAR_ID.name,
				targetCalendar.getAsLong(CalendarsContract._ID.name));
		eventRow.put(EventsContract.SYNC_ACCOUNT.name,
				targetCalendar.getAsString(CalendarsContract.ACCOUNT_NAME.name));
		eventRow.put(EventsContract.SYNC_ACCOUNT_TYPE.name,
				targetCalendar.getAsString(CalendarsContract.ACCOUNT_TYPE.name));
	}

	protected ColumnMappedCursor toEventsMappings(Cursor cursor) {
		return new EventsCursor(cursor, 2);
	}

	/**
	 * Events of one calendar within the current backup; calendarId must not be null.
	 */
	protected Cursor queryEvents(BackupContext context, Long calendarId) {
		Cursor eventsCursor = context.getTemporaryDatabase().query(
				"calendar_events", null,
				EventsColumns.BACKUP_ID.name + " = ? AND "
						+ EventsColumns.CALENDAR_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						calendarId.toString() }, null, null,
				EventsColumns.DEFAULT_SORT_ORDER);
		return eventsCursor;
	}

	/**
	 * Every reminder is re-pointed at the new event; a failed insert is reported and the loop
	 * continues.
	 */
	protected void restoreRemiders(RestoreContext context, Long oldEventId,
			Long newEventId) {
		Cursor remidersCursor = context.getTemporaryDatabase().query(
				"calendar_remiders", null,
				RemindersColumns.BACKUP_ID.name + " = ? AND "
						+ RemindersColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				RemindersColumns.DEFAULT_SORT_ORDER);
		try {
			RemindersCursor remidersCI = new RemindersCursor(remidersCursor, 2);
			ContentValues remidersRow = new ContentValues();
			while (remidersCI.moveToNext()) {
				remidersRow.clear();
				remidersCI.readFromCursor(remidersRow);
				remidersCI.prepareForInsert(remidersRow);
				remidersRow.put(RemindersContract.EVENT_ID.name, newEventId);
				Uri insertedRemiders = context.getContentResolver().insert(
						getProviderRemindersUri(), remidersRow);

				d(remidersRow);
				d(insertedRemiders);
				if (insertedRemiders == null) {
					context.getProgressCallback().errored((Exception) null);
				}
			}
		} finally {
			remidersCursor.close();
		}

	}

	protected void restoreAttendees(RestoreContext context, Long oldEventId,
			Long newEventId) {
		Cursor attendeesCursor = context.getTemporaryDatabase().query(
				"calendar_attendees", null,
				AttendeesColumns.BACKUP_ID.name + " = ? AND "
						+ AttendeesColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				AttendeesColumns.DEFAULT_SORT_ORDER);
		try {
			AttendeesCursor attendeesCI = new AttendeesCursor(attendeesCursor, 2);
			ContentValues attendeesRow = new ContentValues();
			while (attendeesCI.moveToNext()) {
				attendeesRow.clear();
				attendeesCI.readFromCursor(attendeesRow);
				String attendeeEmail = attendeesRow
						.getAsString(AttendeesContract.ATTENDEE_EMAIL.name);
				// Skips an attendee whose email (or null email) is already on the new event, which
				// also collapses duplicates within the backup.
				if (!attendeeExists(context, newEventId, attendeeEmail)) {
					attendeesCI.prepareForInsert(attendeesRow);
					attendeesRow.put(AttendeesContract.EVENT_ID.name, newEventId);
					Uri insertedAttendees = context.getContentResolver()
							.insert(getProviderAttendeesUri(), attendeesRow);

					d(attendeesRow);
					d(insertedAttendees);
					if (insertedAttendees == null) {
						context.getProgressCallback().errored((Exception) null);
					}
				}
			}
		} finally {
			attendeesCursor.close();
		}

	}

	protected boolean attendeeExists(BackupContext context, long eventId,
			String email) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();

		where.append(AttendeesContract.EVENT_ID.name + " = ? AND ");
		whereArgs.add(String.valueOf(eventId));

		// A null email needs IS NULL, since "= ?" never matches NULL in SQL.
		if (email == null) {
			where.append(AttendeesContract.ATTENDEE_EMAIL.name + " IS NULL");
		} else {
			where.append(AttendeesContract.ATTENDEE_EMAIL.name + " = ?");
			whereArgs.add(email);
		}

		Cursor cursor = context.getContentResolver().query(
				getProviderAttendeesUri(),
				new String[] { AttendeesContract._ID.name }, where.toString(),
				whereArgs.toArray(new String[0]), null);
		try {
			// いずれか1件でもあればtrue、ひとつもなければfalse
			if (cursor.moveToNext()) {
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	protected void restoreExtendedProperties(RestoreContext context,
			Long oldEventId, Long newEventId) {
		Cursor extendedPropertiesCursor = context.getTemporaryDatabase().query(
				"calendar_extended_properties", null,
				ExtendedPropertiesColumns.BACKUP_ID.name + " = ? AND "
						+ ExtendedPropertiesColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				ExtendedPropertiesColumns.DEFAULT_SORT_ORDER);
		try {
			ExtendedPropertiesCursor extendedPropertiesCI = new ExtendedPropertiesCursor(
					extendedPropertiesCursor, 2);
			ContentValues extendedPropertiesRow = new ContentValues();
			while (extendedPropertiesCI.moveToNext()) {
				extendedPropertiesRow.clear();
				extendedPropertiesCI.readFromCursor(extendedPropertiesRow);
				extendedPropertiesCI
						.prepareForInsert(extendedPropertiesRow);
				extendedPropertiesRow.put(
						ExtendedPropertiesContract.EVENT_ID.name, newEventId);
				Uri insertedExtendedProperties = context.getContentResolver()
						.insert(getProviderExtendedPropertiesUri(),
								extendedPropertiesRow);

				d(extendedPropertiesRow);
				d(insertedExtendedProperties);
				if (insertedExtendedProperties == null) {
					context.getProgressCallback().errored((Exception) null);
				}
			}
		} finally {
			extendedPropertiesCursor.close();
		}

	}

	/**
	 * The id is null when the backed-up URL is missing or does not match, which turns off URL
	 * matching in the default resolver.
	 */
	protected ContentValues getDestinationCalendar(RestoreContext context,
			ContentValues row) {
		String id = null;
		String calendarUrl = row.getAsString(CalendarsColumns.CALENDAR_URL.name);
		if (calendarUrl != null) {
			Matcher matcher = urlPattern.matcher(calendarUrl);
			if (matcher.matches()) {
				id = Uri.decode(matcher.group(1));
			}
		}
		String accountName = row.getAsString(CalendarsColumns.ACCOUNT_NAME.name);
		String accountType = row.getAsString(CalendarsColumns.ACCOUNT_TYPE.name);
		String ownerName = row.getAsString(CalendarsColumns.OWNER_ACCOUNT.name);
		return mCalendarResolver.resolveCalendar(context, id, accountName,
				accountType, ownerName);
	}

	/**
	 * Default resolver. With sync data restored, the order is: a calendar whose feed URL yields
	 * the same id (returned at once), then the first with the same account name, type and owner,
	 * then the first whose account name equals its display name, then the first that does not.
	 * Without sync data, the first calendar with the same sync account name and type is used.
	 * Failing that, when name and type are both empty, the first calendar of account type
	 * "com.google" is used. Only calendars whose access level equals 700 are considered, and null
	 * means no destination.
	 */
	@Override
	public ContentValues resolveCalendar(RestoreContext context, String id,
			String name, String type, String ownerName) {
		ContentValues answer = null;
		if (context.doesRestoreSyncData()) {
			// 復元の場合――編集可のうち、アカウントが同じものにする
			Cursor cursor = context.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsContract.CALENDAR_ACCESS_LEVEL.name + " = ?",
					new String[] { String.valueOf(700) }, null);
			ContentValues sameAccountCal = null;
			ContentValues sameOwnerCal = null;
			try {
				CalendarsContract calendarsCI = new CalendarsContract(cursor);
				ContentValues row = new ContentValues();
				while (calendarsCI.moveToNext()) {
					row.clear();
					calendarsCI.readFromCursor(row);
					String tId = null;
					String tUrl = row
							.getAsString(CalendarsContract.CALENDAR_URL.name);
					if (id != null && !TextUtils.isEmpty(tUrl)) {
						Matcher matcher = urlPattern.matcher(tUrl);
						if (matcher.matches()) {
							tId = Uri.decode(matcher.group(1));
							if (id.equals(tId)) {
								return row;
							}
						}
					}
					// 同一アカウントのほうを優先。
					if (sameAccountCal == null
							&& TextUtils.equals(
									name,
									row.getAsString(CalendarsContract.ACCOUNT_NAME.name))
							&& TextUtils
									.equals(type,
											row.getAsString(CalendarsContract.ACCOUNT_TYPE.name))
							&& TextUtils
									.equals(ownerName,
											row.getAsString(CalendarsContract.OWNER_ACCOUNT.name))) {
						// Copied because row is cleared and refilled on every pass of the loop.
						sameAccountCal = new ContentValues(row);
					}
					// 次にアカウント名と表示名が同じものを優先。
					boolean sameOwner = TextUtils.equals(
							row.getAsString(CalendarsContract.ACCOUNT_NAME.name),
							row.getAsString(CalendarsContract.DISPLAY_NAME.name));
					if (sameOwnerCal == null && sameOwner) {
						sameOwnerCal = new ContentValues(row);
					}

					if (answer == null && !sameOwner) {
						answer = new ContentValues(row);
					}
				}
			} finally {
				cursor.close();
			}
			if (sameAccountCal != null) {
				answer = sameAccountCal;
			} else if (sameOwnerCal != null) {
				answer = sameOwnerCal;
			}
		} else {
			// リストア――idがないので、同じアカウントのもの、という指定にする
			Cursor cursor = context.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsContract.CALENDAR_ACCESS_LEVEL.name + " = ?",
					new String[] { String.valueOf(700) }, null);
			try {
				CalendarsContract calendarsCI = new CalendarsContract(cursor);
				// answer doubles as the read buffer, so it is reset to null after a scan with no
				// match; otherwise the last row read would be returned.
				answer = new ContentValues();
				while (calendarsCI.moveToNext()) {
					answer.clear();
					calendarsCI.readFromCursor(answer);
					answer.getAsString(CalendarsContract.ACCOUNT_TYPE.name);
					if (answer.getAsString(EventsContract.SYNC_ACCOUNT.name).equals(name)
							&& answer.getAsString(EventsContract.SYNC_ACCOUNT_TYPE.name).equals(type)) {
						return answer;
					}
				}
				answer = null;
			} finally {
				cursor.close();
			}
			
			// Only when both are empty; a calendar with just one of them set gets no destination,
			// and its events are skipped.
			if ( TextUtils.isEmpty(name)&& TextUtils.isEmpty(type) ) {
				cursor = context.getContentResolver().query( getProviderCalendarsUri(), null,
						CalendarsContract.CALENDAR_ACCESS_LEVEL.name + " = ?",
						new String[] { String.valueOf( 700 ) }, null );
				try {
					CalendarsContract calendarsCI = new CalendarsContract(cursor);
					answer = new ContentValues();
					while (calendarsCI.moveToNext()) {
						answer.clear();
						calendarsCI.readFromCursor(answer);
						if ( answer.getAsString(EventsContract.SYNC_ACCOUNT_TYPE.name).equals("com.google") ) {
							return answer;
						}
					}
					answer = null;
				} finally {
					cursor.close();
				}
			}
		}
		return answer;
	}

	@Override
	public boolean isAvailable(RestoreContext context) {
		return MediaQueryUtils.isProviderAvailable(context, getProviderEventsUri());
	}

	protected String eventsTable() {
		return "view_events";
	}

	protected String getCalendarAuthority() {
		return "com.android.calendar";
	}

	/**
	 * Deletes the events of every provider calendar whose account type does not have sync enabled
	 * for the calendar authority. The calendars themselves are kept, as are events of synced
	 * accounts.
	 */
	protected void deleteBeforeRestore(RestoreContext context) {
		Cursor calendarsCursor = context.getContentResolver().query(
				getProviderCalendarsUri(), null, null, null, null);
		try {
			CalendarsContract calendarsCI = new CalendarsContract(
					calendarsCursor);
			ContentValues calendarsRow = new ContentValues();
			while (calendarsCI.moveToNext()) {
				calendarsRow.clear();
				calendarsCI.readFromCursor(calendarsRow);
				String accountType = calendarsRow
						.getAsString(CalendarsContract.ACCOUNT_TYPE.name);
				if (!mAccountUtil.isSyncEnabled(getCalendarAuthority(),
						accountType)) {
					context.getContentResolver().delete(
							getProviderEventsUri(),
							EventsContract.CALENDAR_ID
									+ " = ?",
							new String[] { calendarsRow
									.getAsString(CalendarsContract._ID.name) });
				}
				
			}
		} finally {
			calendarsCursor.close();
		}
	}

	@Override
	public CalendarColumns toCalendarColumns(Cursor cursor) {
		return new CalendarsContract(cursor);
	}

	@Override
	public void setCalendarResolver(CalendarResolver resolver) {
		if (resolver == null) {
			mCalendarResolver = this;
		} else {
			mCalendarResolver = resolver;
		}
	}

	/**
	 * The same access-level filter as resolveCalendar; the caller must close the cursor.
	 */
	@Override
	public Cursor queryOwnedCalendars(Context context) {
		Cursor cursor = context.getContentResolver()
				.query(getProviderCalendarsUri(),
						null,
						CalendarsContract.CALENDAR_ACCESS_LEVEL
								+ " = ?",
						new String[] { String.valueOf(700) },
						null);
		return cursor;
	}

	@Override
	public void setRestorePatternList(RestorePatternListDto patternList) {
		mRestorePatternList = patternList;
	}

	/**
	 * Matches the total that restore sets for progress.
	 */
	@Override
	public int count(RestoreContext context) {
		// 予定総数の表示
		int eventCount = MediaQueryUtils.countRows(
				context.getTemporaryDatabase(), "calendar_events",
				EventsColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() });
		return eventCount;
	}
}
