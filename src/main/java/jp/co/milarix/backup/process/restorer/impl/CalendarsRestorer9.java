/*
 * Restores backed-up calendar events from the temporary backup database into the device calendar
 * provider. restore optionally clears events first, then walks the backed-up calendars. For each
 * one it applies any matching restore pattern and picks a destination calendar through
 * mCalendarResolver, which is this object unless another resolver was set. restoreEvents then
 * inserts each event and copies its reminders, attendees and extended properties, linking each
 * child from the backed-up event ID to the provider's new ID. setRestorePatternList must be called
 * before restore for patterns to apply, and restore itself creates the account helper that
 * deleteBeforeRestore reads.
 */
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

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAttendeesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarExtendedPropertiesBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarAttendeesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarEventsColumnMappings5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarExtendedPropertiesColumnMappings4;
import jp.co.milarix.backup.process.dataaccess.def.mapping.CalendarRemidersColumnMappings4;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.util.ColumnMappings;
import jp.co.milarix.util.MediaQueryUtils;

public class CalendarsRestorer9 extends AbstractRestorer implements
		CalendarsRestorer, CalendarsRestorer.CalendarResolver {

	/**
	 * Accepts http or https feed URLs and captures, non-greedily, the path segment after the feeds
	 * prefix up to the next slash; the decoded group is the calendar identity compared in
	 * getDestinationCalendar and resolveCalendar. For example, ".../feeds/a%40b/private/full"
	 * captures "a%40b", which Uri.decode turns into "a@b".
	 */
	protected static final Pattern urlPattern = Pattern
			.compile("http[s]?\\Q://www.google.com/calendar/feeds/\\E(.+?)/.*");

	/**
	 * Never null: setCalendarResolver falls back to this when given null.
	 */
	protected CalendarsRestorer.CalendarResolver mCalendarResolver = this;

	/**
	 * When null or without patterns, every calendar goes straight to getDestinationCalendar with
	 * its backed-up account unchanged.
	 */
	protected RestorePatternListDto mRestorePatternList;

	/**
	 * Reassigned on every restore call; deleteBeforeRestore reads it, so it only works after
	 * restore has set this field.
	 */
	protected SyncAccountHelper mAccountUtil;

	/**
	 * All provider access in this class goes through these URI getters, so overriding them
	 * redirects every query, insert and delete.
	 */
	public Uri getProviderCalendarsUri() {
		return CalendarsColumns8.CONTENT_URI;
	}

	public Uri getProviderEventsUri() {
		return CalendarEventsColumns8.CONTENT_URI;
	}

	public Uri getProviderRemindersUri() {
		return CalendarRemidersColumns8.CONTENT_URI;
	}

	public Uri getProviderAlertsUri() {
		return CalendarAlertsColumns8.CONTENT_URI;
	}

	public Uri getProviderAttendeesUri() {
		return CalendarAttendeesColumns8.CONTENT_URI;
	}

	public Uri getProviderExtendedPropertiesUri() {
		return CalendarExtendedPropertiesColumns8.CONTENT_URI;
	}

	@Override
	public void restore(RestoreContext context) {
		// Must come before deleteBeforeRestore, which uses the helper.
		mAccountUtil = new SyncAccountHelper(context);

		// The finally block sends the end-of-deletion callback even when deletion throws.
		if (context.doesDeleteBeforeRestore()) {
			context.getProgressCallback().startedDeletionBeforeRestore();
			try {
				deleteBeforeRestore(context);
			} finally {
				context.getProgressCallback().deletedBeforeRestore();
			}
		}

		// 予定総数の表示
		int eventCount = MediaQueryUtils.countRows(
				context.getTemporaryDatabase(), "calendar_events",
				CalendarEventsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() });
		// The total includes events that will be skipped later; both the restore path and the skip
		// path call processed once per event, so progress reaches this total.
		context.getProgressCallback().started(eventCount);

		// Only calendars of the current backup are read, in UNIQUE_SORT_ORDER; the reused row is
		// cleared each pass so no values leak between calendars.
		Cursor calendarsCursor = context.getTemporaryDatabase().query(
				"calendars", null,
				CalendarsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() }, null, null,
				CalendarsBackupColumns.UNIQUE_SORT_ORDER);
		try {
			CalendarsBackupColumns calendarsCI = new CalendarsBackupColumns(calendarsCursor);
			ContentValues row = new ContentValues();
			RestorePatternDto targetPattern = null;
			while (calendarsCI.moveToNext()) {
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}
				row.clear();
				calendarsCI.putCurrentRecordIn(row);
				targetPattern = null;

				// The first pattern of type 2 whose calendarId string equals the backed-up
				// calendar _ID is used; later duplicates are ignored.
				if (mRestorePatternList != null && mRestorePatternList.patterns != null) {
					for (RestorePatternDto pattern : mRestorePatternList.patterns) {
						if (pattern.type == 2
								&& pattern.calendarId.equals(row.getAsString(CalendarsBackupColumns._ID.name))) {
							targetPattern = pattern;
							break;
						}
					}
				}

				row.getAsInteger(CalendarsBackupColumns.SYNC_EVENTS.name).intValue();
				// 同期カレンダの場合にリストアせず、且つパターンありの場合にはカレンダユーザ選択に従う。
				ContentValues targetCalendar;
				// Patterns apply only when sync data is not being restored. restorePattern 3 with
				// confirm result 4, or restorePattern 4, skips the calendar. restorePattern 3 with
				// confirm result 2, or restorePattern 2, replaces the account name and type with
				// the pattern's. restorePattern 1 clears both. Any other combination keeps the
				// backed-up account before the destination is resolved.
				if (!context.doesRestoreSyncData() && targetPattern != null) {
					// 同期有効中の場合、以下のパターンではリストア対象にしない。
					if(targetPattern.restorePattern == 3
							&& targetPattern.restorePatternUserConfirmResult == 4
							){
						i("this was sync data at backing up. ignored. user confirm result no restore.[%s]",row.toString());
						targetCalendar = null;
					}else if(targetPattern.restorePattern == 4){
						i("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]",row.toString());
						targetCalendar = null;
					}else{
						if(targetPattern.restorePattern == 3 && targetPattern.restorePatternUserConfirmResult == 2){
							i("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",row.toString());
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, targetPattern.accountName);
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, targetPattern.accountType);
						}
						if(targetPattern.restorePattern == 2){
							i("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]",row.toString());
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, targetPattern.accountName);
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, targetPattern.accountType);
						}
						// アカウントを空にする。
						if(targetPattern.restorePattern == 1){
							i("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]",row.toString());
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT.name, (String)null);
							row.put(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name, (String)null);
						}

						targetCalendar = getDestinationCalendar(context, row);
					}
				}else{
					targetCalendar = getDestinationCalendar(context, row);
				}

				// This is the backed-up calendar ID, used only to find this calendar's events in
				// the temporary database.
				Long calendarId = row.getAsLong(CalendarsBackupColumns._ID.name);
				if (targetCalendar != null) {
					restoreEvents(context, calendarId, targetCalendar);
				} else {
					i("cannot find the preferable calendar to restore. ignored.");
					// When no destination is found, every event is still reported as skipped by
					// title and counted as processed, which keeps the progress total consistent.
					Cursor eventsCursor = queryEvents(context, calendarId);
					try {
						int colIndex = eventsCursor.getColumnIndex(CalendarEventsBackupColumns.TITLE.name);
						while(eventsCursor.moveToNext()) {
							context.getProgressCallback().skipped(eventsCursor.getString(colIndex));
							context.getProgressCallback().processed();
						}
					} finally {
						eventsCursor.close();
					}
				}
			}
			// restoreEvents only breaks out on cancellation, so this check reports it; returning
			// here also keeps finished from being sent after a cancel.
			if (context.isCancelRequested()) {
				context.getProgressCallback().canceled();
				return;
			}
		} finally {
			calendarsCursor.close();
		}
		context.getProgressCallback().finished();
	}

	protected void restoreEvents(RestoreContext context, Long calendarId,
			ContentValues targetCalendar) {
		Cursor eventsCursor = queryEvents(context, calendarId);
		try {
			ColumnMappings eventsCI = toEventsMappings(eventsCursor);
			ContentValues eventRow = new ContentValues();
			// Set when the backup device's model contains "iPhone" or "iPad"; for such backups the
			// all-day event times are shifted further down.
			boolean d000000is0900 = false;
			if (context.getMetadata().getModel().contains("iPhone")
					|| context.getMetadata().getModel().contains("iPad")) {
				d000000is0900 = true;
			}
			while (eventsCI.moveToNext()) {
				if (context.isCancelRequested()) {
					// Remaining events are left unprocessed; the caller's loop sees the same flag
					// and reports the cancellation.
					break;
				}
				try {
					eventRow.clear();
					eventsCI.putCurrentRecordIn(eventRow);
					// Captured before removeRemovables touches the row, because the reminders,
					// attendees and extended properties in the temporary database are keyed by the
					// backed-up event ID.
					final Long oldEventId = eventRow.getAsLong(CalendarEventsColumns8._ID.name);
					// Drops the columns the mapping marks as removable, so the insert uses only
					// columns the provider accepts; the old ID has already been captured.
					eventsCI.removeRemovables(eventRow);
					// Only a key that is present with a null value is filled with the device's
					// default zone ID; a missing key stays missing.
					if (eventRow.containsKey(CalendarEventsColumns8.EVENTTIMEZONE.name)
							&& eventRow.get(CalendarEventsColumns8.EVENTTIMEZONE.name) == null) {
						eventRow.put(CalendarEventsColumns8.EVENTTIMEZONE.name, TimeZone
								.getDefault().getID());
					}
					// With offset 32400000 and DTEND 86340000, DTEND becomes 86340000 + 60000 +
					// 32400000 = 118800000, and DTSTART only gets the offset added. The event's
					// zone is then forced to UTC. Null start or end values are left as they are.
					if (eventRow.getAsLong(CalendarEventsColumns8.ALLDAY.name) == 1
							&& d000000is0900) {
						Long startLong = eventRow
								.getAsLong(CalendarEventsColumns8.DTSTART.name);
						Long endLong = eventRow.getAsLong(CalendarEventsColumns8.DTEND.name);
						int offset = context.getMetadata().getTimezoneOffset();
						if (endLong != null) {
							endLong = (endLong + 60000) + offset;
							eventRow.put(CalendarEventsColumns8.DTEND.name, endLong);
						}
						if (startLong != null) {
							startLong = startLong + offset;
							eventRow.put(CalendarEventsColumns8.DTSTART.name, startLong);
						}
						eventRow.put(CalendarEventsColumns8.EVENTTIMEZONE.name, "UTC");
					}
					// The destination calendar's ID and account replace the backed-up ones, so the
					// event belongs to the chosen calendar.
					assignToCalendar(targetCalendar, eventRow);

					Uri insertedEvent = context.getContentResolver().insert(
							getProviderEventsUri(), eventRow);

					d(eventRow);
					d(insertedEvent);
					if (insertedEvent != null) {
						// The last path segment of the returned URI is the new event ID; the child
						// rows are reinserted under it.
						Long newEventId = Long.parseLong(insertedEvent
								.getLastPathSegment());
						restoreRemiders(context, oldEventId, newEventId);
						restoreAttendees(context, oldEventId, newEventId);
						restoreExtendedProperties(context, oldEventId,
								newEventId);
					} else {
						// A null insert is reported as an error with no exception, and the loop
						// moves on to the next event.
						context.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					// The exception is logged and reported, then rethrown, which ends the whole
					// restore; the finally block still counts this event as processed.
					e(e);
					context.getProgressCallback().errored(e);
					throw e;
				} finally {
					context.getProgressCallback().processed();
				}
			}
		} finally {
			eventsCursor.close();
		}
	}

	/**
	 * Copies the target's _ID, account name and account type into the event row, overwriting any
	 * earlier values.
	 */
	protected void assignToCalendar(ContentValues targetCalendar,
			ContentValues eventRow) {
		eventRow.put(CalendarEventsColumns8.CALENDAR_ID.name,
				targetCalendar.getAsLong(CalendarsColumns8._ID.name));
		eventRow.put(CalendarEventsColumns8._SYNC_ACCOUNT.name,
				targetCalendar.getAsString(CalendarsColumns8._SYNC_ACCOUNT.name));
		eventRow.put(CalendarEventsColumns8._SYNC_ACCOUNT_TYPE.name,
				targetCalendar.getAsString(CalendarsColumns8._SYNC_ACCOUNT_TYPE.name));
	}

	/**
	 * Builds the event column mapping used by restoreEvents; overriding it changes which columns
	 * are copied and which are removed.
	 */
	protected ColumnMappings toEventsMappings(Cursor cursor) {
		return new CalendarEventsColumnMappings5(cursor, 2);
	}

	/**
	 * Returns one calendar's events within one backup, in UNIQUE_SORT_ORDER; the caller must close
	 * the cursor.
	 */
	protected Cursor queryEvents(RestoreContext context, Long calendarId) {
		Cursor eventsCursor = context.getTemporaryDatabase().query(
				"calendar_events", null,
				CalendarEventsBackupColumns.BACKUP_ID.name + " = ? AND "
						+ CalendarEventsBackupColumns.CALENDAR_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						calendarId.toString() }, null, null,
				CalendarEventsBackupColumns.UNIQUE_SORT_ORDER);
		return eventsCursor;
	}

	/**
	 * Reads the reminders stored under the old event ID and inserts each with EVENT_ID rewritten
	 * to the new ID. A failed insert is reported and the remaining reminders are still tried.
	 */
	protected void restoreRemiders(RestoreContext context, Long oldEventId,
			Long newEventId) {
		Cursor remidersCursor = context.getTemporaryDatabase().query(
				"calendar_remiders", null,
				CalendarRemidersBackupColumns.BACKUP_ID.name + " = ? AND "
						+ CalendarRemidersBackupColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				CalendarRemidersBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings remidersCI = new CalendarRemidersColumnMappings4(remidersCursor, 2);
			ContentValues remidersRow = new ContentValues();
			while (remidersCI.moveToNext()) {
				remidersRow.clear();
				remidersCI.putCurrentRecordIn(remidersRow);
				remidersCI.removeRemovables(remidersRow);
				remidersRow.put(CalendarRemidersColumns8.EVENT_ID.name, newEventId);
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

	/**
	 * Attendees are copied the same way as reminders, except that an attendee whose email is
	 * already on the new event is skipped. The email is read before removeRemovables, so the
	 * lookup uses the backed-up value.
	 */
	protected void restoreAttendees(RestoreContext context, Long oldEventId,
			Long newEventId) {
		Cursor attendeesCursor = context.getTemporaryDatabase().query(
				"calendar_attendees", null,
				CalendarAttendeesBackupColumns.BACKUP_ID.name + " = ? AND "
						+ CalendarAttendeesBackupColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				CalendarAttendeesBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings attendeesCI = new CalendarAttendeesColumnMappings4(attendeesCursor, 2);
			ContentValues attendeesRow = new ContentValues();
			while (attendeesCI.moveToNext()) {
				attendeesRow.clear();
				attendeesCI.putCurrentRecordIn(attendeesRow);
				String attendeeEmail = attendeesRow
						.getAsString(CalendarAttendeesColumns8.ATTENDEEEMAIL.name);
				if (!attendeeExists(context, newEventId, attendeeEmail)) {
					attendeesCI.removeRemovables(attendeesRow);
					attendeesRow.put(CalendarAttendeesColumns8.EVENT_ID.name, newEventId);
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

	/**
	 * A null email is matched with IS NULL because "= ?" never matches NULL in SQL. The query
	 * returns true as soon as it finds one row with the event ID and email.
	 */
	protected boolean attendeeExists(RestoreContext context, long eventId,
			String email) {
		StringBuilder where = new StringBuilder();
		ArrayList<String> whereArgs = new ArrayList<String>();

		where.append(CalendarAttendeesColumns8.EVENT_ID.name + " = ? AND ");
		whereArgs.add(String.valueOf(eventId));

		if (email == null) {
			where.append(CalendarAttendeesColumns8.ATTENDEEEMAIL.name + " IS NULL");
		} else {
			where.append(CalendarAttendeesColumns8.ATTENDEEEMAIL.name + " = ?");
			whereArgs.add(email);
		}

		Cursor cursor = context.getContentResolver().query(
				getProviderAttendeesUri(),
				new String[] { CalendarAttendeesColumns8._ID.name }, where.toString(),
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

	/**
	 * Extended properties follow the reminders pattern: rows are looked up by old event ID,
	 * EVENT_ID is rewritten to the new ID, and failed inserts are reported without stopping the
	 * loop.
	 */
	protected void restoreExtendedProperties(RestoreContext context,
			Long oldEventId, Long newEventId) {
		Cursor extendedPropertiesCursor = context.getTemporaryDatabase().query(
				"calendar_extended_properties", null,
				CalendarExtendedPropertiesBackupColumns.BACKUP_ID.name + " = ? AND "
						+ CalendarExtendedPropertiesBackupColumns.EVENT_ID.name + " = ?",
				new String[] { context.getBackupId().toString(),
						oldEventId.toString() }, null, null,
				CalendarExtendedPropertiesBackupColumns.UNIQUE_SORT_ORDER);
		try {
			ColumnMappings extendedPropertiesCI = new CalendarExtendedPropertiesColumnMappings4(
					extendedPropertiesCursor, 2);
			ContentValues extendedPropertiesRow = new ContentValues();
			while (extendedPropertiesCI.moveToNext()) {
				extendedPropertiesRow.clear();
				extendedPropertiesCI.putCurrentRecordIn(extendedPropertiesRow);
				extendedPropertiesCI
						.removeRemovables(extendedPropertiesRow);
				extendedPropertiesRow.put(
						CalendarExtendedPropertiesColumns8.EVENT_ID.name, newEventId);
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
	 * The feed identity comes from the backed-up URL only when the URL matches urlPattern;
	 * otherwise the ID stays null and the resolver relies on account name, type and owner alone.
	 */
	protected ContentValues getDestinationCalendar(RestoreContext context,
			ContentValues row) {
		String id = null;
		String calendarUrl = row.getAsString(CalendarsBackupColumns.URL.name);
		if (calendarUrl != null) {
			Matcher matcher = urlPattern.matcher(calendarUrl);
			if (matcher.matches()) {
				id = Uri.decode(matcher.group(1));
			}
		}
		String accountName = row.getAsString(CalendarsBackupColumns._SYNC_ACCOUNT.name);
		String accountType = row.getAsString(CalendarsBackupColumns._SYNC_ACCOUNT_TYPE.name);
		String ownerName = row.getAsString(CalendarsBackupColumns.OWNERACCOUNT.name);
		return mCalendarResolver.resolveCalendar(context, id, accountName,
				accountType, ownerName);
	}

	/**
	 * Both modes scan provider calendars whose access level equals 700. The returned ContentValues
	 * is a copy or a reused holder filled from the provider; null means no destination was found.
	 */
	@Override
	public ContentValues resolveCalendar(RestoreContext context, String id,
			String name, String type, String ownerName) {
		ContentValues answer = null;
		// Order of preference: first, a calendar whose decoded feed ID equals id, which is
		// returned at once. Next, the first calendar with the same account name, type and owner.
		// Next, the first whose account name equals its display name. Last, the first calendar
		// where those two differ.
		if (context.doesRestoreSyncData()) {
			// 復元の場合――編集可のうち、アカウントが同じものにする
			Cursor cursor = context.getContentResolver().query(
					getProviderCalendarsUri(),
					null,
					CalendarsColumns8.ACCESS_LEVEL.name + " = ?",
					new String[] { String.valueOf(700) }, null);
			ContentValues sameAccountCal = null;
			ContentValues sameOwnerCal = null;
			try {
				CalendarsColumns8 calendarsCI = new CalendarsColumns8(cursor);
				ContentValues row = new ContentValues();
				while (calendarsCI.moveToNext()) {
					row.clear();
					calendarsCI.putCurrentRecordIn(row);
					String tId = null;
					String tUrl = row
							.getAsString(CalendarsColumns8.URL.name);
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
									row.getAsString(CalendarsColumns8._SYNC_ACCOUNT.name))
							&& TextUtils
									.equals(type,
											row.getAsString(CalendarsColumns8._SYNC_ACCOUNT_TYPE.name))
							&& TextUtils
									.equals(ownerName,
											row.getAsString(CalendarsColumns8.OWNERACCOUNT.name))) {
						// Copied because the loop's row object is cleared and refilled on the next
						// pass.
						sameAccountCal = new ContentValues(row);
					}
					// 次にアカウント名と表示名が同じものを優先。
					boolean sameOwner = TextUtils.equals(
							row.getAsString(CalendarsColumns8._SYNC_ACCOUNT.name),
							row.getAsString(CalendarsColumns8.DISPLAYNAME.name));
					if (sameOwnerCal == null && sameOwner) {
						sameOwnerCal = new ContentValues(row);
					}

					// The last-resort answer only ever comes from calendars whose account name
					// differs from their display name.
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
					CalendarsColumns8.ACCESS_LEVEL.name + " = ?",
					new String[] { String.valueOf(700) }, null);
			try {
				CalendarsColumns8 calendarsCI = new CalendarsColumns8(cursor);
				answer = new ContentValues();
				// Returns the first calendar whose account name and type equal the given ones;
				// TextUtils.equals treats two nulls as equal, so a backup with no account matches
				// a local calendar with no account.
				while (calendarsCI.moveToNext()) {
					answer.clear();
					calendarsCI.putCurrentRecordIn(answer);
					answer.getAsString(CalendarsColumns8._SYNC_ACCOUNT_TYPE.name);
					if (TextUtils.equals(answer.getAsString(CalendarEventsColumns8._SYNC_ACCOUNT.name), name)
							&& TextUtils.equals(answer.getAsString(CalendarEventsColumns8._SYNC_ACCOUNT_TYPE.name), type)) {
						return answer;
					}
				}
				// Reset so that a scan with no match does not return the last row read.
				answer = null;
			} finally {
				cursor.close();
			}
			
			// The fallback applies only when both name and type are null or empty. It then picks
			// the first calendar whose account type is "com.google", or returns null if none
			// exists.
			if ( TextUtils.isEmpty(name)&& TextUtils.isEmpty(type) ) {
				cursor = context.getContentResolver().query( getProviderCalendarsUri(), null,
						CalendarsColumns8.ACCESS_LEVEL.name + " = ?",
						new String[] { String.valueOf( 700 ) }, null );
				try {
					CalendarsColumns8 calendarsCI = new CalendarsColumns8(cursor);
					answer = new ContentValues();
					while (calendarsCI.moveToNext()) {
						answer.clear();
						calendarsCI.putCurrentRecordIn(answer);
						if ( "com.google".equals(answer.getAsString(CalendarEventsColumns8._SYNC_ACCOUNT_TYPE.name)) ) {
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

	/**
	 * Checks availability through the events provider URI only.
	 */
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
	 * Scans every provider calendar and deletes all events in each calendar whose account type is
	 * not syncable for the calendar authority. The calendars themselves are not deleted.
	 */
	protected void deleteBeforeRestore(RestoreContext context) {
		Cursor calendarsCursor = context.getContentResolver().query(
				getProviderCalendarsUri(), null, null, null, null);
		try {
			CalendarsColumns8 calendarsCI = new CalendarsColumns8(
					calendarsCursor);
			ContentValues calendarsRow = new ContentValues();
			while (calendarsCI.moveToNext()) {
				calendarsRow.clear();
				calendarsCI.putCurrentRecordIn(calendarsRow);
				String accountType = calendarsRow
						.getAsString(CalendarsColumns8._SYNC_ACCOUNT_TYPE.name);
				if (!mAccountUtil.isSyncable(getCalendarAuthority(),
						accountType)) {
					context.getContentResolver().delete(
							getProviderEventsUri(),
							CalendarEventsColumns8.CALENDAR_ID
									+ " = ?",
							new String[] { calendarsRow
									.getAsString(CalendarsColumns8._ID.name) });
				}
				
			}
		} finally {
			calendarsCursor.close();
		}
	}

	@Override
	public CalendarColumns toCalendarColumns(Cursor cursor) {
		return new CalendarColumns(cursor);
	}

	/**
	 * A null resolver restores the default, so mCalendarResolver is never null.
	 */
	@Override
	public void setCalendarResolver(CalendarResolver resolver) {
		if (resolver == null) {
			mCalendarResolver = this;
		} else {
			mCalendarResolver = resolver;
		}
	}

	/**
	 * Returns calendars with access level 700 from the provider; the caller owns the cursor and
	 * must close it.
	 */
	@Override
	public Cursor queryOwnedCalendars(Context context) {
		Cursor cursor = context.getContentResolver()
				.query(getProviderCalendarsUri(),
						null,
						CalendarsColumns8.ACCESS_LEVEL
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
	 * Runs the same count that restore passes to the started callback: all events of the current
	 * backup, including ones that may later be skipped.
	 */
	@Override
	public int count(RestoreContext context) {
		// 予定総数の表示
		int eventCount = MediaQueryUtils.countRows(
				context.getTemporaryDatabase(), "calendar_events",
				CalendarEventsBackupColumns.BACKUP_ID.name + " = ?",
				new String[] { context.getBackupId().toString() });
		return eventCount;
	}
}
