package jp.co.milarix.backup.process.extractor.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarAlert;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarAttendee;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarEvent;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarExtendedProperty;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarReminder;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarTable;
import jp.co.milarix.backup.process.columns.AccountRowColumns;
import jp.co.milarix.backup.process.columns.CalendarRowColumns;
import jp.co.milarix.backup.process.columns.ContactRowColumns;
import jp.co.milarix.backup.process.columns.DetailCursorMapping;
import jp.co.milarix.backup.process.columns.EventRowColumns;
import jp.co.milarix.backup.process.columns.SmallCursorMapping;
import jp.co.milarix.backup.process.media.columns.CalendarAlertsTable;
import jp.co.milarix.backup.process.media.columns.CalendarAttendeesTable;
import jp.co.milarix.backup.process.media.columns.CalendarColumns;
import jp.co.milarix.backup.process.media.columns.EventColumns;
import jp.co.milarix.backup.process.media.columns.EventExtendedPropertyColumns;
import jp.co.milarix.backup.process.media.columns.EventReminderColumns;
import jp.co.milarix.backup.process.extractor.CalendarsExtractor;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * For API 14 and later. Copies calendars at or above the access threshold into the temporary
 * database, each followed by its events and their reminders, attendees, extended properties and
 * alerts, all tagged with the backup id.
 */
@TargetApi(14)
public class CalendarsExtractor14 extends AbstractExtractor implements CalendarsExtractor {
	public Uri getProviderCalendarsUri() {
		return CalendarTable.CONTENT_URI;
	}
	
	public Uri getProviderEventsUri() {
		return CalendarEvent.CONTENT_URI;
	}
	
	public Uri getProviderRemindersUri() {
		return CalendarReminder.CONTENT_URI;
	}
	
	public Uri getProviderAlertsUri() {
		return CalendarAlert.CONTENT_URI;
	}
	
	public Uri getProviderAttendeesUri() {
		return CalendarAttendee.CONTENT_URI;
	}
	
	public Uri getProviderExtendedPropertiesUri() {
		return CalendarExtendedProperty.CONTENT_URI;
	}
	
	@Override
	public void extract(BackupContext operation) {
		// The progress total is the event count from count(), so progress advances once per event,
		// not per calendar. A runtime failure reports onError and is rethrown, so onFinish is
		// skipped. A cancel returns normally and is reported here instead of onFinish.
		operation.getProgressCallback().started(count(operation));
		try {
			extractCalendars(operation);
		} catch (RuntimeException e) {
			operation.getProgressCallback().errored(e);
			logError(e);
			throw e;
		}
		if (operation.isCancelRequested()) {
			operation.getProgressCallback().canceled();
		} else {
			operation.getProgressCallback().finished();
		}
	}
	
	protected void extractCalendars(BackupContext operation) {
		Cursor c = queryCalendars(operation);
		try {
			ColumnMappedCursor mc = toCalendarsMapping(c);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				if (operation.isCancelRequested()) {
					return;
				}
				cv.clear();
				mc.fillValues(cv);
				// jsbackupIsSyncable is stored as 1 or 0 from whether the calendar's account type
				// is syncable for the calendar authority.
				if (isSyncableCalendar(operation, mc)) {
					cv.put(CalendarColumns.jsbackupIsSyncable.name, 1);
				} else {
					cv.put(CalendarColumns.jsbackupIsSyncable.name, 0);
				}
				// The id is read before backupId is added. It keys the event query, so a row
				// without an id cannot go on to extractEvents.
				Long calendarId = cv.getAsLong(CalendarColumns.id.name);
				cv.put(CalendarColumns.BACKUP_ID.name, operation.getBackupId());
				operation.getTemporaryDatabase().insertOrThrow("calendars", null, cv);
				
				// Events are extracted right after their calendar row is stored, inside the same
				// cursor loop.
				extractEvents(operation, calendarId);
			}
		} finally {
			c.close();
		}
	}
	
	protected ColumnMappedCursor toCalendarsMapping(Cursor c) {
		return new ContactRowColumns(c, 1);
	}
	
	protected void extractEvents(BackupContext operation, Long calendarId) {
		String calendarId_s = calendarId.toString();
		// Every schedule log for this calendar is submitted with the single category "JSB".
		ArrayList<String> categoryKeys = new ArrayList<String>();
		categoryKeys.add("JSB");
		Cursor c = queryEvents(operation, calendarId);
		try {
			ColumnMappedCursor mc = toEventsMappings(c);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				// Returns without onCancel. extract reports the cancel once extraction returns.
				if (operation.isCancelRequested()) {
					return;
				}
				try {
					cv.clear();
					mc.fillValues(cv);
					String syncAccount = cv.getAsString(EventColumns.syncAccount.name);
					String syncAccountType = cv.getAsString(EventColumns.syncAccountType.name);

					// For destination 3, a Google-type account without calendar sync enabled has
					// its sync account and type nulled before the row is stored.
					if (operation.getDestination() == 3) {
						// 事前にgoogle端末追加かつ、com.android.calendar同期のないアカウントの場合、同期系カラムを削除しておく
						if (SyncAccountHelper.isGoogleAccountType(syncAccountType) && !SyncAccountHelper.isSyncEnabled("com.android.calendar", syncAccount, syncAccountType)) {
							cv.put(EventColumns.syncAccountType.name, (String) null);
							cv.put(EventColumns.syncAccount.name, (String) null);
						}
					}

					Long eventId = cv.getAsLong(EventColumns.id.name);
					cv.put(EventColumns.BACKUP_ID.name, operation.getBackupId());
					operation.getTemporaryDatabase().insertOrThrow("calendar_events", null, cv);
					
					// Failures in reminders, attendees or extended properties abort the whole
					// extraction. Alert failures are only logged, so the event is kept without
					// alerts.
					extractRemiders(operation, eventId);
					extractAttendees(operation, eventId);
					extractExtendedProperties(operation, eventId);
					try {
						extractAlerts(operation, eventId);
					} catch (Exception e) {
						logWarn("cannot extract event alerts.", e);
					}
					// ログをイベント保存後に行う
					long dtstart = cv.getAsLong(EventColumns.dtStart.name);
					Long dtend = cv.getAsLong(EventColumns.dtEnd.name);
					String event_key = eventId.toString();
					String title = cv.getAsString(EventColumns.title.name);
					// An event with no dtEnd is logged as zero-length, e.g. dtstart 5000 gives end
					// 5000.
					long end = dtend == null ? dtstart : dtend;
					String location = cv.getAsString(EventColumns.eventLocation.name);
					String timeZone = cv.getAsString(EventColumns.eventTimezone.name);
					QuatefenSdkManageService.submitScheduleLog(operation, calendarId_s, event_key, title, dtstart, end, location, timeZone, true, categoryKeys);
				} finally {
					// Runs once per event even when the row fails, so progress stays in step with
					// count().
					operation.getProgressCallback().processed();
				}
			}
		} finally {
			c.close();
		}
	}
	
	protected ColumnMappedCursor toEventsMappings(Cursor c) {
		return new EventRowColumns(c, 1);
	}
	
	protected void extractRemiders(BackupContext operation, Long eventId) {
		Cursor c = operation.getContentResolver().query(
				getProviderRemindersUri(),
				null,
				CalendarReminder.EVENT_ID.name + " = ?", 
				new String[] {eventId.toString()},
				CalendarReminder.ID.name);
		try {
			CalendarRowColumns mc = new CalendarRowColumns(c, 1);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				cv.clear();
				mc.fillValues(cv);
				cv.put(EventReminderColumns.BACKUP_ID.name, operation.getBackupId());
				operation.getTemporaryDatabase().insertOrThrow("calendar_remiders", null, cv);
			}
		} finally {
			c.close();
		}
	}
	
	protected void extractAlerts(BackupContext operation, Long eventId) {
		Cursor c = operation.getContentResolver().query(
				getProviderAlertsUri(),
				null,
				CalendarAlert.EVENT_ID.name + " = ?", 
				new String[] {eventId.toString()},
				CalendarAlert.ID.name);
		try {
			SmallCursorMapping mc = new SmallCursorMapping(c, 1);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				cv.clear();
				mc.fillValues(cv);
				cv.put(CalendarAlertsTable.BACKUP_ID.name, operation.getBackupId());
				operation.getTemporaryDatabase().insertOrThrow("calendar_alerts", null, cv);
			}
		} finally {
			c.close();
		}
	}
	
	protected void extractAttendees(BackupContext operation, Long eventId) {
		Cursor c = operation.getContentResolver().query(
				getProviderAttendeesUri(),
				null,
				CalendarAttendee.EVENT_ID.name + " = ?", 
				new String[] {eventId.toString()},
				CalendarAttendee.ID.name);
		try {
			DetailCursorMapping mc = new DetailCursorMapping(c, 1);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				cv.clear();
				mc.fillValues(cv);
				cv.put(CalendarAttendeesTable.BACKUP_ID.name, operation.getBackupId());
				operation.getTemporaryDatabase().insertOrThrow("calendar_attendees", null, cv);
			}
		} finally {
			c.close();
		}
	}
	
	protected void extractExtendedProperties(BackupContext operation, Long eventId) {
		Cursor c = operation.getContentResolver().query(
				getProviderExtendedPropertiesUri(),
				null,
				CalendarExtendedProperty.EVENT_ID.name + " = ?", 
				new String[] {eventId.toString()},
				CalendarExtendedProperty.ID.name);
		try {
			AccountRowColumns mc = new AccountRowColumns(c, 1);
			ContentValues cv = new ContentValues();
			while (mc.moveToNext()) {
				cv.clear();
				mc.fillValues(cv);
				cv.put(EventExtendedPropertyColumns.BACKUP_ID.name, operation.getBackupId());
				operation.getTemporaryDatabase().insertOrThrow("calendar_extended_properties", null, cv);
			}
		} finally {
			c.close();
		}
	}
	
	/**
	 * count() and extraction both use this filter and order, so the totals agree.
	 */
	protected Cursor queryCalendars(Context context) {
		return context.getContentResolver().query(
				getProviderCalendarsUri(),
				null,
				CalendarTable.CALENDAR_ACCESS_LEVEL.name + " >= ?",
				new String[] {String.valueOf(700)},
				CalendarTable.ID.name);
	}
	
	/**
	 * Both branches drop the placeholder event by its title and its fixed start and end values.
	 * The IS NULL arms keep rows with NULL in those columns, which a bare <> test would drop.
	 * Where a deleted column exists, only rows with deleted = 0 are read.
	 */
	protected Cursor queryEvents(Context context, long calendarId) {
		if (hasDeletedColumn(context)) {
			/*
			 * 削除済みデータとFake eventを除外する
			 */
			return context.getContentResolver().query(
					getProviderEventsUri(),
					null,
					CalendarEvent.CALENDAR_ID.name + " = ? AND "
					+ CalendarEvent.DELETED.name + " = ? AND "
					+ "(" + CalendarEvent.TITLE.name + " IS NULL OR " + CalendarEvent.TITLE.name + " <> ?) AND "
					+ "(" + CalendarEvent.DTSTART.name + " IS NULL OR " + CalendarEvent.DTSTART.name + " <> ?) AND "
					+ "(" + CalendarEvent.DTEND.name + " IS NULL OR " + CalendarEvent.DTEND.name + " <> ?) ",
					new String[] {String.valueOf(calendarId), "0", "Fake event to work around a calendar issue.", "157820400000", "157824000000"},
					CalendarEvent.ID.name);
		}
		return context.getContentResolver().query(
				getProviderEventsUri(),
				null,
				CalendarEvent.CALENDAR_ID.name + " = ? AND "
						+ "(" + CalendarEvent.TITLE.name + " IS NULL OR " + CalendarEvent.TITLE.name + " <> ?) AND "
						+ "(" + CalendarEvent.DTSTART.name + " IS NULL OR " + CalendarEvent.DTSTART.name + " <> ?) AND "
						+ "(" + CalendarEvent.DTEND.name + " IS NULL OR " + CalendarEvent.DTEND.name + " <> ?) ",
				new String[] {String.valueOf(calendarId), "Fake event to work around a calendar issue.", "157820400000", "157824000000"},
				CalendarEvent.ID.name);
	}
	
	@Override
	public int count(Context context) {
		// Sums the event rows that extraction will visit, using the same calendar and event
		// queries. A null calendar cursor counts as 0.
		Cursor cc = queryCalendars(context);
		try {
			if (cc == null) return 0;
			
			int ic = cc.getColumnIndexOrThrow(CalendarTable.ID.name);
			int ret = 0;
			while (cc.moveToNext()) {
				long calendarId = cc.getLong(ic);
				Cursor ce = queryEvents(context, calendarId);
				try {
					if (ce != null) ret += ce.getCount();
				} finally {
					if (ce != null) ce.close();
				}
			}
			return ret;
		} finally {
			if (cc != null) cc.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
		// Available only when the calendar query returns a cursor and a full count runs without
		// throwing. Any exception means unavailable.
		try {
			Cursor cr = queryCalendars(context);
			try {
				if (cr != null) {
					count(context);
					return true;
				} else {
					return false;
				}
			} finally {
				if (cr != null) cr.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Probed once per process from the events cursor's column list, then shared by all instances.
	 */
	private static Boolean hasDeleted;
	public boolean hasDeletedColumn(Context context) {
		if (hasDeleted == null) {
			Cursor c = context.getContentResolver().query(getProviderEventsUri(), null, null, null, null);
			try {
				hasDeleted = c.getColumnIndex(CalendarEvent.DELETED.name) >= 0;
			} finally {
				c.close();
			}
		}
		return hasDeleted;
	}

	/**
	 * 同期可能なアカウントのカレンダーかどうかを返す。
	 */
	protected boolean isSyncableCalendar(BackupContext operation, Cursor cr) {
		// Created on the first calendar row and reused for the rest.
		if (mAccountUtil == null) {
			mAccountUtil = new SyncAccountHelper(operation);
		}
		String accountType = cr.getString(cr.getColumnIndex(CalendarTable.ACCOUNT_TYPE.name));
		return mAccountUtil.isSyncable(CalendarContract.AUTHORITY, accountType);
	}
	protected SyncAccountHelper mAccountUtil;
}
