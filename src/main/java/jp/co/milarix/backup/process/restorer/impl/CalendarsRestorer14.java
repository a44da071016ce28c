/*
 * Restores backed-up calendar events from a temporary SQLite database into the Android calendar
 * provider. restore reads the backed-up calendars for the current backup id and applies an
 * optional per-calendar restore pattern. It then asks the calendar resolver (this object unless
 * replaced) for a writable destination calendar, inserts that calendar's events, and attaches each
 * event's reminders and attendees to the new event id. When no destination is found, the
 * calendar's events are reported as skipped. restore creates the sync-account helper before the
 * optional delete pass, which relies on it, and it raises processed once for each event it
 * handles, so progress adds up to the count given to started.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarAlert;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarAttendee;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarEvent;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarExtendedProperty;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarReminder;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarRowBase;
import jp.co.milarix.backup.process.launcher.shortcut.CalendarTable;
import jp.co.milarix.backup.process.columns.AccountRowColumns;
import jp.co.milarix.backup.process.columns.CalendarRowColumns;
import jp.co.milarix.backup.process.columns.DetailCursorMapping;
import jp.co.milarix.backup.process.columns.EventRowColumns;
import jp.co.milarix.backup.process.media.columns.CalendarAttendeesTable;
import jp.co.milarix.backup.process.media.columns.CalendarColumns;
import jp.co.milarix.backup.process.media.columns.EventColumns;
import jp.co.milarix.backup.process.media.columns.EventExtendedPropertyColumns;
import jp.co.milarix.backup.process.media.columns.EventReminderColumns;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer;
import jp.co.milarix.backup.process.restorer.CalendarsRestorer.CalendarResolver;
import jp.co.milarix.backup.service.QuatefenSdkManageService;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.CursorHelper;
import jp.co.milarix.common.SyncAccountHelper;

/**
 * ContentProviderのカレンダーにバックアップデータを復元するクラスです.
 */
@TargetApi(14)
public class CalendarsRestorer14 extends AbstractRestorer implements
        CalendarsRestorer, CalendarResolver {
    /**
     * カレンダーフィードURLのパターン.
     */
    protected static final Pattern urlPattern = Pattern
            .compile("http[s]?\\Q://www.google.com/calendar/feeds/\\E(.+?)/.*");

    /**
     * Resolver that getDestinationCalendar uses to pick the destination calendar. It defaults to
     * this object, and setCalendarResolver resets it to this object when given null, so it is
     * never null.
     */
    protected CalendarResolver mCalendarResolver = this;

    /**
     * ContentProviderのカレンダーに対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダーに対応するURI
     */
    public Uri getProviderCalendarsUri() {
        // Subclasses can override these URI getters. Each provider query, insert and delete in
        // this class goes through them rather than through fixed URIs.
        return CalendarTable.CONTENT_URI;
    }
    
    /**
     * ContentProviderのカレンダーイベントに対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダーイベントに対応するURI
     */
    public Uri getProviderEventsUri() {
        return CalendarEvent.CONTENT_URI;
    }
    
    /**
     * ContentProviderのカレンダー通知セットに対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダー通知セットに対応するURI
     */
    public Uri getProviderRemindersUri() {
        return CalendarReminder.CONTENT_URI;
    }
    
    /**
     * ContentProviderのカレンダーアラートに対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダーアラートに対応するURI
     */
    public Uri getProviderAlertsUri() {
        return CalendarAlert.CONTENT_URI;
    }
    
    /**
     * ContentProviderのカレンダー参加者に対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダー参加者に対応するURI
     */
    public Uri getProviderAttendeesUri() {
        return CalendarAttendee.CONTENT_URI;
    }
    
    /**
     * ContentProviderのカレンダー拡張フィールドに対応するProvider URIを返します.
     * 
     * @return コンテントProvider上のカレンダー拡張フィールドに対応するURI
     */
    public Uri getProviderExtendedPropertiesUri() {
        return CalendarExtendedProperty.CONTENT_URI;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restore(RestoreContext task) {
        // Created first because deleteBeforeRestore consults it to decide which calendars are
        // synced.
        mAccountUtil = new SyncAccountHelper(task);
        
        if (task.doesDeleteBeforeRestore()) {
            task.getProgressCallback().startedDeletionBeforeRestore();
            // The finally block reports deletedBeforeRestore even if the deletion throws, so a
            // started deletion is always paired with its end notification.
            try {
                deleteBeforeRestore(task);
            } finally {
                task.getProgressCallback().deletedBeforeRestore();
            }
        }
        
        // データベースを復元する.
        int eventCount = CursorHelper.countRows(task.getTemporaryDatabase(),
                "calendar_events", EventColumns.BACKUP_ID.name + " = ?",
                new String[] {
                    task.getBackupId().toString()
                });
        // The total counts every backed-up event of this backup id across all calendars. Each
        // event later raises processed once, whether it was restored, failed or skipped, unless a
        // cancel stops the run first.
        task.getProgressCallback().started(eventCount);

        // Backed-up calendars of this backup id, ordered by the key columns. Each row leads either
        // to restoring its events or to skipping them.
        Cursor c = task.getTemporaryDatabase().query(
                "calendars",
                null,
                CalendarColumns.BACKUP_ID.name + " = ?",
                new String[] {
                    task.getBackupId().toString()
                },
                null,
                null,
                CalendarColumns.keyColumns);
        try {
            CalendarColumns mappings = new CalendarColumns(c);
            // One ContentValues is reused for every calendar row and cleared before it is filled,
            // so nothing from the previous calendar carries into the next.
            ContentValues values = new ContentValues();
            while (mappings.moveToNext()) {
                // Cancellation is checked once per calendar here and again after the calendar's
                // events, because restoreEvents stops without reporting when cancelled.
                if (task.isCancelRequested()) {
                    task.getProgressCallback().canceled();
                    return;
                }
                
                values.clear();
                mappings.fillValues(values);
                
                RestorePatternDto restorePattern = null;
                // Only patterns with type 2 are considered, and they match when calendarId
                // equals the backed-up calendar id as a string. The first match wins. With no
                // match, the calendar is resolved from its own backed-up values.
                if ( mRestorePatternList != null && mRestorePatternList.patterns != null ) {
                    for ( RestorePatternDto pat : mRestorePatternList.patterns ) {
                        if ( pat.type == 2 ) {
                            if ( pat.calendarId.equals(values.getAsString(CalendarColumns.id.name)) ) {
                                restorePattern = pat;
                                break;
                            }
                        }
                    }
                }
                
                values.getAsInteger(CalendarColumns.jsbackupIsSyncable.name).intValue();
                ContentValues destCalendar;
                // Restore patterns apply only when sync data is not being restored. A calendar
                // with restorePattern 4, or restorePattern 3 with user confirm result 4, is skipped and its
                // events are reported as skipped.
                if ( !task.doesRestoreSyncData() && restorePattern != null ) {
                	if ( restorePattern.restorePattern == 3 && 
                			restorePattern.restorePatternUserConfirmResult == 4 ) {
                		// 同期データはリストアしないパターン
                		logInfo("this was sync data at backing up. ignored. user confirm result no restore.[%s]", values.toString());
                		destCalendar = null;
                		
                	} else if ( restorePattern.restorePattern == 4 ) {
                		// Googleカレンダーの通常データ
                		logInfo("this was sync data at backing up. ignored. not google account or google account synchronizing.[%s]", values.toString());
                		destCalendar = null;
                		
                	} else {
                		// Only the account columns change in this branch; the rest of the
                		// backed-up calendar values still go to getDestinationCalendar. Pattern 3
                		// with a confirm result other than 2 or 4, or any other pattern value,
                		// reaches getDestinationCalendar with the backed-up account unchanged.
                		if ( restorePattern.restorePattern == 3 && 
                				restorePattern.restorePatternUserConfirmResult == 2 ) {
                			// 同期データ通常復元
                			logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]", values.toString());
                			values.put(CalendarColumns.syncAccount.name, restorePattern.accountName);
                			values.put(CalendarColumns.syncAccountType.name, restorePattern.accountType);
                		}
                		if ( restorePattern.restorePattern == 2 ) {
                			// Google カレンダーの通常データ
                			logInfo("this data RESTORE_PATTERN_RESTORE_NORMAL[%s]", values.toString());
                			values.put(CalendarColumns.syncAccount.name, restorePattern.accountName);
                			values.put(CalendarColumns.syncAccountType.name, restorePattern.accountType);
                		}
                		
                		// Traced with the default resolver while sync data is not restored: the
                		// blanked account name and type match no calendar by account. The resolver
                		// then falls back to the first owner-level calendar of type com.google, if
                		// one exists.
                		if ( restorePattern.restorePattern == 1 ) {
                			// アカウントを空にして復元する
                			logInfo("this data RESTORE_PATTERN_RESTORE_ACCOUNT_BLANK[%s]", values.toString());
                			values.put(CalendarColumns.syncAccount.name, (String)null);
                			values.put(CalendarColumns.syncAccountType.name, (String)null);
                		}
                		destCalendar = getDestinationCalendar(task, values);
                	}
                } else {
                	// When sync data is restored, or when no pattern matched, the calendar is
                	// resolved from the backed-up account and feed URL as they are.
                	destCalendar = getDestinationCalendar(task, values);
                }
                // The backed-up calendar id selects this calendar's events in the temporary
                // database, in both the restore path and the skip path.
                Long calendarId = values.getAsLong(CalendarColumns.id.name);
                
                if (destCalendar != null) {
                    restoreEvents(task, calendarId, destCalendar);
                    if (task.isCancelRequested()) {
                        task.getProgressCallback().canceled();
                        return;
                    }
                } else {
                    // スキップする.
                    logInfo("cannot find the preferable calendar to restore. ignored.");
                    
                    // Each event of a skipped calendar is reported by title and counted as
                    // processed, so the total given to started still adds up.
                    Cursor eventsCursor = queryEvents(task, calendarId);
                    try {
                        int titleIndex = eventsCursor.getColumnIndex(EventColumns.title.name);
                        while (eventsCursor.moveToNext()) {
                            task.getProgressCallback().skipped(eventsCursor.getString(titleIndex));
                            task.getProgressCallback().processed();
                        }
                    } finally {
                        eventsCursor.close();
                    }
                }
            }
        } finally {
            c.close();
        }
        task.getProgressCallback().finished();
    }

    /**
     * カレンダーイベントを復元します.
     * 
     * @param task 前提条件
     * @param calendarId カレンダーID(元)
     * @param destCalendar カレンダー(先)
     */
    protected void restoreEvents(RestoreContext task, Long calendarId,
            ContentValues destCalendar) {
        // The destination calendar id as a string, passed with each event to the schedule log.
        String calendarIdDest = destCalendar.getAsString(CalendarTable.ID.name);
        ArrayList<String> tags = new ArrayList<String>();
        tags.add("JSB");
        Cursor eventsCursor = queryEvents(task, calendarId);
        try {
            // Rows are read through a column mapping, so each row can be filled into ContentValues
            // and have its transient columns dropped before insert.
            ColumnMappedCursor mappings = toEventsMappings(eventsCursor);
            
            ContentValues eventValues = new ContentValues();
            // The backup's device model decides the all-day adjustment below: a model containing
            // iPhone or iPad counts as iOS.
            boolean iphone = task.getMetadata().getModel().contains("iPhone");
            boolean ios = iphone ||
                    task.getMetadata().getModel().contains("iPad");
            
            // On cancel this returns without calling onCancel; restore reports it as soon as this
            // returns.
            while (mappings.moveToNext()) {
                if (task.isCancelRequested()) {
                    return;
                }
                
                try {
                    // eventValues is reused across rows, so clearing it first keeps columns from
                    // the previous event out of this insert.
                    eventValues.clear();
                    mappings.fillValues(eventValues);
                    
                    // The original event id is read before removeTransient alters the values,
                    // because reminders and attendees in the temporary database are keyed by it.
                    Long origEventId = eventValues.getAsLong(CalendarEvent.ID.name);
                    mappings.removeTransient(eventValues);
                    
                    // assignToCalendar sets the destination calendar id plus its account name and
                    // type. The next lines remove the account columns again, so of these only
                    // CALENDAR_ID reaches the insert.
                    assignToCalendar(destCalendar, eventValues);
                    
                    // Account and visibility columns are removed so the event insert does not
                    // write them.
                    eventValues.remove(CalendarEvent.ACCOUNT_TYPE.name);
                    eventValues.remove(CalendarEvent.ACCOUNT_NAME.name);
                    eventValues.remove(CalendarEvent.VISIBLE.name);
                    // A timezone column that is present but null is replaced with the device's
                    // default zone id. A column that is absent stays absent.
                    if (eventValues.containsKey(CalendarEvent.EVENT_TIMEZONE.name)) {
                        if (eventValues.get(CalendarEvent.EVENT_TIMEZONE.name) == null) {
                            eventValues.put(CalendarEvent.EVENT_TIMEZONE.name,
                                    TimeZone.getDefault().getID());
                        }
                    }
                    
                    // iPhone/iPad向けの全日イベントの調整を行う.
                    if (eventValues.getAsLong(CalendarEvent.ALL_DAY.name) == 1L && ios) {
                        // For all-day events from iOS, the end gains one minute, both times are
                        // shifted by the backup's timezone offset, and the zone becomes UTC.
                        // Example with an offset of 3600000: start 0 becomes 3600000, and end
                        // 86340000 becomes 86340000 + 60000 + 3600000 = 90000000, exactly one day
                        // after the new start.
                        Long dtstart = eventValues.getAsLong(CalendarEvent.DTSTART.name);
                        Long dtend = eventValues.getAsLong(CalendarEvent.DTEND.name);
                        int tz = task.getMetadata().getTimezoneOffset();
                        if (dtend != null) {
                            dtend += 60000L;
                            dtend += tz;
                            eventValues.put(CalendarEvent.DTEND.name, dtend);
                        }
                        if (dtstart != null) {
                            dtstart += tz;
                            eventValues.put(CalendarEvent.DTSTART.name, dtstart);
                        }
                        eventValues.put(CalendarEvent.EVENT_TIMEZONE.name, "UTC");
                    }
                    
                    // When a duration is present, the end time is dropped so that the event
                    // carries the duration rather than both.
                    if (!TextUtils.isEmpty(eventValues.getAsString(
                            CalendarEvent.DURATION.name))) {
                        eventValues.remove(CalendarEvent.DTEND.name);
                    }
                    
                    // Entries with null values are removed through the iterator, so those columns
                    // are left out of the insert rather than written as null.
                    for (Iterator<Map.Entry<String, Object>> iterator = eventValues
                            .valueSet()
                            .iterator();
                            iterator.hasNext();) {
                        if (iterator.next().getValue() == null) {
                            iterator.remove();
                        }
                    }
                    
                    // The event is inserted through the overridable events URI; a null result
                    // counts as a failed insert.
                    Uri result = task.getContentResolver().insert(
                            getProviderEventsUri(), eventValues);
                    logDebug(eventValues);
                    logDebug(result);
                    
                    // A failed insert is reported with a null exception and the event's reminders
                    // and attendees are not restored. The schedule log below is still submitted.
                    if (result == null) {
                        task.getProgressCallback().errored((Exception) null);
                    } else {
                        // The provider returns the new row's URI, and its last path segment is the
                        // new event id that reminders and attendees are attached to.
                        Long newEventId = Long.parseLong(result.getLastPathSegment());
                        
                        restoreRemiders(task, origEventId, newEventId);
                        restoreAttendees(task, origEventId, newEventId);
                    }
                    
                    // The log uses the values as inserted, including any iOS shift. A missing end
                    // time falls back to the start time, and the original backed-up event id is
                    // logged, not the new one.
                    long starttime = eventValues.getAsLong(CalendarEvent.DTSTART.name);
                    Long endtime = eventValues.getAsLong(CalendarEvent.DTEND.name);
                    String eventId = origEventId.toString();
                    String title = eventValues.getAsString(CalendarEvent.TITLE.name);
                    QuatefenSdkManageService.submitScheduleLog(task, calendarIdDest, eventId, title, starttime,
                            endtime == null ? starttime : endtime, eventValues.getAsString(CalendarEvent.EVENT_LOCATION.name),
                            eventValues.getAsString(CalendarEvent.EVENT_TIMEZONE.name), true, tags);
                } catch (RuntimeException e) {
                    // A runtime failure is logged, reported and rethrown, which ends the whole
                    // restore. The finally block still counts this event as processed.
                    logError(e);
                    task.getProgressCallback().errored(e);
                    throw e;
                } finally {
                    task.getProgressCallback().processed();
                }
            }
        } finally {
            eventsCursor.close();
        }
    }

    /**
     * イベント挿入の前に呼び出されます.
     * 
     * @param destCalendar 復元先のカレンダー
     * @param values イベント
     */
    protected void assignToCalendar(ContentValues destCalendar, ContentValues values) {
        // Called for each event just before insert, and subclasses can override it to attach other
        // calendar columns. The calendar id comes from the destination row's ID column.
        values.put(CalendarEvent.CALENDAR_ID.name,
                destCalendar.getAsLong(CalendarTable.ID.name));
        values.put(CalendarEvent.ACCOUNT_NAME.name,
                destCalendar.getAsString(CalendarTable.ACCOUNT_NAME.name));
        values.put(CalendarEvent.ACCOUNT_TYPE.name,
                destCalendar.getAsString(CalendarTable.ACCOUNT_TYPE.name));
    }

    /**
     * イベント列を返します.
     * 
     * @param c カーソル
     * @return イベント列
     */
    protected ColumnMappedCursor toEventsMappings(Cursor c) {
        // Subclasses can override this to read events through a different column mapping.
        return new EventRowColumns(c, 2);
    }

    /**
     * イベントを検索します.
     * 
     * @param task 前提条件
     * @param calendarId カレンダーID
     * @return カーソル
     */
    protected Cursor queryEvents(RestoreContext task, Long calendarId) {
        // Events of one backed-up calendar in the current backup, ordered by the event key
        // columns. Used both to restore events and to report skipped ones.
        return task.getTemporaryDatabase().query(
                "calendar_events",
                null,
                EventColumns.BACKUP_ID.name + " = ? AND " + EventColumns.calendarId.name + " = ?",
                new String[] {
                        task.getBackupId().toString(),
                        calendarId.toString()
                },
                null,
                null,
                EventColumns.keyColumns);
    }
    
    /**
     * イベントが存在するかどうか調べます.
     * 
     * @param task 前提条件
     * @param values イベント
     * @return 存在する場合はtrue、しない場合はfalse 
     */
    protected boolean queryExistingEvent(RestoreContext task, ContentValues values) {
        String accountName = values.getAsString(CalendarEvent.ACCOUNT_NAME.name);
        String accountType = values.getAsString(CalendarEvent.ACCOUNT_TYPE.name);
        String syncId = values.getAsString(CalendarEvent.SYNC_ID.name);
        
        // Without all three keys there is nothing to match on, so a null or empty value in any of
        // them returns false without a query.
        if (TextUtils.isEmpty(accountName)
                || TextUtils.isEmpty(accountType)
                || TextUtils.isEmpty(syncId)) {
            return false;
        }
        
        // Column names are prefixed with the events table name from eventsTable(). Only the id
        // column is requested, since only existence matters.
        Cursor c = task.getContentResolver().query(
                getProviderEventsUri(),
                new String[]{CalendarEvent.ID.name},
                eventsTable() + "." + CalendarEvent.ACCOUNT_NAME.name
                + " = ? AND " + eventsTable() + "." + CalendarEvent.ACCOUNT_TYPE.name
                + " = ? AND " + eventsTable() + "." + CalendarEvent.SYNC_ID.name
                + " = ?",
                new String[]{accountName, accountType, syncId},
                null);
        
        try {
            // True when at least one row matches; the cursor is closed either way.
            return c.moveToNext();
        } finally {
            c.close();
        }
    }

    /**
     * 通知セットを復元します.
     * 
     * @param task 前提条件
     * @param eventId 元イベントのID
     * @param newEventId 新イベントのID
     */
    protected void restoreRemiders(RestoreContext task, Long eventId, Long newEventId) {
        // Reminders of the original event in this backup, read from the temporary table named as
        // it stands.
        Cursor c = task.getTemporaryDatabase().query(
                "calendar_remiders",
                null,
                EventReminderColumns.BACKUP_ID.name + " = ? AND " + EventReminderColumns.eventId.name + " = ?",
                new String[] {
                        task.getBackupId().toString(),
                        eventId.toString()
                },
                null,
                null,
                EventReminderColumns.keyColumns);
        try {
            CalendarRowColumns mappings = new CalendarRowColumns(c, 2);
            
            ContentValues reminderValues = new ContentValues();
            while (mappings.moveToNext()) {
                reminderValues.clear();
                // カラムを一括操作できるように加工をかける
                mappings.fillValues(reminderValues);
                mappings.removeTransient(reminderValues);
                
                // Each reminder is moved from the original event id to the new one before insert.
                reminderValues.put(CalendarReminder.EVENT_ID.name, newEventId);
                Uri reminderResult = task.getContentResolver().insert(
                        getProviderRemindersUri(), reminderValues);
                logDebug(reminderValues);
                logDebug(reminderResult);
                
                // A failed reminder insert is reported but does not stop the remaining reminders
                // or the event.
                if (reminderResult == null) {
                    task.getProgressCallback().errored((Exception) null);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * 参加者を復元します.
     * 
     * @param task 前提条件
     * @param eventId 元イベントのID
     * @param newEventId 新イベントのID
     */
    protected void restoreAttendees(RestoreContext task, Long eventId, Long newEventId) {
        // Attendees of the original event in this backup, read with the joined attendee columns.
        Cursor c = task.getTemporaryDatabase().query(
                "calendar_attendees",
                null,
                CalendarAttendeesTable.BACKUP_ID.name + " = ? AND "
                    + CalendarAttendeesTable.EVENT_ID.name + " = ?",
                new String[] {
                        task.getBackupId().toString(),
                        eventId.toString()
                },
                null,
                null,
                CalendarAttendeesTable.JOINED_COLUMNS);
        try {
            DetailCursorMapping mappings = new DetailCursorMapping(c, 2);
            ContentValues attendeeValues = new ContentValues();
            while (mappings.moveToNext()) {
                attendeeValues.clear();
                mappings.fillValues(attendeeValues);
                
                String email = attendeeValues.getAsString(CalendarAttendee.ATTENDEE_EMAIL.name);
                // An attendee whose email is already on the new event is skipped, so duplicate
                // emails in the backup produce one row. For example, with two backup rows for the
                // same email, the first is inserted and the second then finds it.
                if (!attendeeExists(task, newEventId, email)) {
                    // Transient columns are removed only for rows that are actually inserted,
                    // after the email has already been read.
                    mappings.removeTransient(attendeeValues);
                    
                    attendeeValues.put(CalendarAttendee.EVENT_ID.name, newEventId);
                    Uri attendeeResult = task.getContentResolver().insert(
                            getProviderAttendeesUri(), attendeeValues);
                    logDebug(attendeeValues);
                    logDebug(attendeeResult);
                    
                    if (attendeeResult == null) {
                        task.getProgressCallback().errored((Exception) null);                        
                    }
                }
            }
        } finally {
            c.close();
        }
    }
    
    /**
     * 指定のメールアドレスが対象イベントの参加者として登録されているか調べます.
     * 
     * @param task 前提条件
     * @param eventId 対象イベントID
     * @param email メールアドレス
     * @return 登録されている場合はtrue、そうでない場合はfalse
     */
    protected boolean attendeeExists(RestoreContext task, long eventId, String email) {
        StringBuilder buf = new StringBuilder();
        ArrayList<String> params = new ArrayList<String>();
        
        // The selection and its arguments are built together so that each ? lines up with one
        // parameter.
        buf.append(CalendarAttendee.EVENT_ID.name + " = ? AND ");
        params.add(String.valueOf(eventId));
        
        // SQL equality never matches NULL, so a null email is tested with IS NULL and adds no
        // argument. Otherwise the email is bound as the second argument.
        if (email == null) {
            buf.append(CalendarAttendee.ATTENDEE_EMAIL.name + " IS NULL");
        } else {
            buf.append(CalendarAttendee.ATTENDEE_EMAIL.name + " = ?");
            params.add(email);
        }
        
        Cursor c = task.getContentResolver().query(getProviderAttendeesUri(),
                new String[]{CalendarAttendee.ID.name},
                buf.toString(),
                params.toArray(new String[params.size()]),
                null);
        try {
            return c.moveToNext();
        } finally {
            c.close();
        }
    }
    
    /**
     * 拡張フィールドを復元します.
     * 
     * @param task 前提条件
     * @param eventId 元イベントのID
     * @param newEventId 新イベントのID
     */
    protected void restoreExtendedProperties(RestoreContext task, Long eventId, Long newEventId) {
        // Extended properties of the original event in this backup. They are inserted under the
        // new event id in the same way as reminders, and a failed insert is reported without
        // stopping the loop.
        Cursor c = task.getTemporaryDatabase()
                .query("calendar_extended_properties",
                        null,
                        EventExtendedPropertyColumns.BACKUP_ID.name + " = ? AND "
                            + EventExtendedPropertyColumns.eventId.name + " = ?",
                        new String[] {
                                task.getBackupId().toString(),
                                eventId.toString()
                        },
                        null,
                        null,
                        EventExtendedPropertyColumns.keyColumns);
        try {
            AccountRowColumns mappings = new AccountRowColumns(c, 2);
            
            ContentValues propertyValues = new ContentValues();
            while (mappings.moveToNext()) {
                propertyValues.clear();
                // カラムを一括操作できるように加工をかける
                mappings.fillValues(propertyValues);
                mappings.removeTransient(propertyValues);
                
                propertyValues.put(CalendarExtendedProperty.EVENT_ID.name,
                                newEventId);
                Uri propertyResult = task.getContentResolver()
                                .insert(getProviderExtendedPropertiesUri(), propertyValues);
                logDebug(propertyValues);
                logDebug(propertyResult);
                
                if (propertyResult == null) {
                    task.getProgressCallback().errored((Exception) null);
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * リストア先のカレンダーを取得します.
     * 
     * @param task 前提条件
     * @param values リストアするカレンダー
     * @return リストア先のカレンダー
     */
    protected ContentValues getDestinationCalendar(RestoreContext task,
            ContentValues values) {
        // The calendar id is taken from the backed-up feed URL: the first path segment after
        // feeds/, URL-decoded. For example, a segment my%20cal followed by /private/full gives my
        // cal. A missing or non-matching URL leaves the id null.
        String calendarUrl = values.getAsString(CalendarColumns.url.name);
        String calendarId = null;
        if (calendarUrl != null) {
            Matcher m = urlPattern.matcher(calendarUrl);
            if (m.matches()) {
                calendarId = Uri.decode(m.group(1));
            }
        }

        // Account name, type and sync id go to the resolver as they stand in the values, including
        // any account rewrite made by the restore pattern.
        String accountName = values.getAsString(CalendarColumns.syncAccount.name);
        String accountType = values.getAsString(CalendarColumns.syncAccountType.name);
        String syncId = values.getAsString(CalendarColumns.syncId.name);
        
        ContentValues dest = mCalendarResolver.resolveCalendar(task, calendarId,
                accountName, accountType, syncId);

        return dest;
    }
    
    @Override
    public ContentValues resolveCalendar(RestoreContext task, String calendarId,
            String accountName, String accountType, String syncId) {
        // The resolver has two strategies: when sync data is restored it ranks candidate
        // calendars, and otherwise the first calendar with the same account wins. Both strategies
        // consider only calendars whose access level is at least owner.
        boolean restoreSyncData = task.doesRestoreSyncData();
        
        if (restoreSyncData) {
            Cursor c = task.getContentResolver().query(
                    getProviderCalendarsUri(),
                    null,
                    CalendarTable.CALENDAR_ACCESS_LEVEL.name + " >= ?",
                    new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER) },
                    null);

            try {
                ContentValues destCalendar = null;
                ContentValues fallback1 = null;
                ContentValues fallback2 = null;
                
                CalendarTable mappings = new CalendarTable(c);
                
                ContentValues values = new ContentValues();
                while (mappings.moveToNext()) {
                    values.clear();
                    mappings.fillContentValues(values);
                    
                    // A calendar whose cal_sync1 URL yields the same feed id is returned at once,
                    // ahead of every other candidate, even if an account match was found on an
                    // earlier row.
                    String cal_sync1 = getCurrentCalendarUrl(mappings);
                    if (calendarId != null && !TextUtils.isEmpty(cal_sync1)) {
                        Matcher nm = urlPattern.matcher(cal_sync1);
                        if (nm.matches()) {
                            String currentCalendarId = Uri.decode(nm.group(1));
                            if (calendarId.equals(currentCalendarId)) {
                                // 見つかった.
                                return values;
                            }
                        }
                    }
                    
                    // Once an account match is found, no more fallbacks are collected, but the
                    // loop keeps running in case a later row matches by feed id.
                    if (destCalendar == null) {
                        // TextUtils.equals treats two nulls as equal, so a backup with no account
                        // and no sync id matches a provider calendar where all three are null.
                        if (TextUtils.equals(accountName,
                                values.getAsString(CalendarTable.ACCOUNT_NAME.name))
                                && TextUtils.equals(accountType,
                                        values.getAsString(CalendarTable.ACCOUNT_TYPE.name))
                                && TextUtils.equals(syncId,
                                        values.getAsString(CalendarTable.SYNC_ID.name))) {
                            // Copies are taken because values is cleared and refilled on the next
                            // row.
                            destCalendar = new ContentValues(values);
                        }
                        
                        // Fallback 1 is the first calendar whose account name equals its owner
                        // account, and fallback 2 is the first calendar where they differ.
                        boolean ownerAccount = TextUtils.equals(
                                values.getAsString(CalendarTable.ACCOUNT_NAME.name),
                                values.getAsString(CalendarTable.OWNER_ACCOUNT.name));
                        if (fallback1 == null && ownerAccount) {
                            fallback1 = new ContentValues(values);
                        }
                        if (fallback2 == null && !ownerAccount) {
                            fallback2 = new ContentValues(values);
                        }
                    }
                }
                
                // The order of preference is a feed id match, then an exact account and sync id
                // match, then fallback 1, then fallback 2. With no owner-level calendars at all,
                // the result is null.
                if (destCalendar == null) {
                    if (fallback1 != null) {
                        destCalendar = fallback1;
                    } else {
                        destCalendar = fallback2;
                    }
                }
                
                return destCalendar;
            } finally {
                c.close();
            }
        } else {
            Cursor c = task
                    .getContentResolver()
                    .query(getProviderCalendarsUri(),
                            null,
                            CalendarTable.CALENDAR_ACCESS_LEVEL.name
                                    + " >= ?",
                            new String[] { String
                                    .valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER) }, null);
            ContentValues destCalendar = null;
            try {
                CalendarTable mappings = new CalendarTable(c);
                ContentValues values = new ContentValues();
                
                while (mappings.moveToNext()) {
                    values.clear();
                    mappings.fillContentValues(values);
                    // Only account name and type are compared here, and the first calendar that
                    // matches is taken.
                    if (values.getAsString(
                            CalendarEvent.ACCOUNT_NAME.name)
                            .equals(accountName)
                            &&
                            values.getAsString(
                                    CalendarEvent.ACCOUNT_TYPE.name)
                                    .equals(accountType)) {
                        
                        // Returning values directly works because the loop breaks before the next
                        // row could clear it.
                        destCalendar = values;
                        break;
                    }
                }
            } finally {
                c.close();
            }
                
            // アカウント未指定で見つからない場合、Googleアカウントのカレンダーを使用する。
            //
            if ((TextUtils.isEmpty(accountName) && TextUtils.isEmpty(accountType))
                    && destCalendar == null) {
                // When the backup has no account and nothing matched, the first owner-level
                // calendar of type com.google is used. Otherwise the result stays null and restore
                // skips the calendar's events.
                c = task.getContentResolver().query(getProviderCalendarsUri(),
                        null,
                        CalendarTable.CALENDAR_ACCESS_LEVEL.name
                                + " >= ?",
                        new String[] { String
                                .valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER) }, null);
                try {
                    CalendarTable mappings = new CalendarTable(c);
                    ContentValues values = new ContentValues();
                    while (mappings.moveToNext()) {
                        values.clear();
                        mappings.fillContentValues(values);
                        if (values.getAsString(CalendarTable.ACCOUNT_TYPE.name).equals("com.google")) {
                            destCalendar = values;
                            break;
                        }
                    }
                } finally {
                    c.close();
                }
            }
            return destCalendar;
        }
    }
    
    protected String getCurrentCalendarUrl(Cursor c) {
        // Reads the provider's cal_sync1 column, which resolveCalendar matches against the feed
        // URL pattern.
        return c.getString(c.getColumnIndex("cal_sync1"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable(RestoreContext task) {
        // Restore counts as available only when the events URI can be queried.
        return CursorHelper.isQueryable(task, getProviderEventsUri());
    }
    
    protected String eventsTable() {
        // The events table name is the last path segment of the platform events URI and is used to
        // qualify column names in selections.
        return CalendarContract.Events.CONTENT_URI.getLastPathSegment();
    }

    /**
     * Set at the start of each restore and used by deleteBeforeRestore; it stays null until
     * restore runs.
     */
    protected SyncAccountHelper mAccountUtil;

    /**
     * 復元前にリストア先を全削除します.<br>
     * ただし、同期データは除きます.<br>
     * 
     * @param task 前提条件
     */
    protected void deleteBeforeRestore(RestoreContext task) {
        // All calendars are scanned here, whatever their access level.
        Cursor c = task.getContentResolver().query(getProviderCalendarsUri(),
                null, null, null, null);
        try {
            CalendarTable mappings = new CalendarTable(c);

            ContentValues values = new ContentValues();
            while (mappings.moveToNext()) {
                values.clear();
                mappings.fillContentValues(values);

                String accountType = values
                        .getAsString(CalendarTable.ACCOUNT_TYPE.name);
                
                // 同期設定されたカレンダー配下のイベントは除く
                if (!mAccountUtil.isSyncable(getCalendarAuthority(), accountType)) {
                    // Events are deleted only from calendars whose account type is not syncable
                    // for the calendar authority, so synced calendars keep their events. Each
                    // delete removes all events of one calendar, matched by its id.
                    task.getContentResolver().delete(
                            getProviderEventsUri(),
                            CalendarEvent.CALENDAR_ID + " = ?",
                            new String[] { values
                                    .getAsString(CalendarTable.ID.name) });
                }
            }
        } finally {
            c.close();
        }
    }

    protected String getCalendarAuthority() {
        // The calendar provider authority that is checked for syncability.
        return CalendarContract.AUTHORITY;
    }

    @Override
    public CalendarRowBase toCalendarColumns(Cursor cursor) {
        // Wraps the cursor in the calendar table column mapping.
        return new CalendarTable(cursor);
    }

    @Override
    public int count(RestoreContext task) {
        // The same count that restore passes to started: all backed-up events of this backup id.
        return CursorHelper.countRows(task.getTemporaryDatabase(), "calendar_events", EventColumns.BACKUP_ID.name + " = ?", new String[] { task.getBackupId().toString() });
    }

    @Override
    public void setCalendarResolver(CalendarResolver calendarResolver) {
        // Null resets the resolver to this object, which keeps mCalendarResolver non-null.
        if (calendarResolver == null) {
            mCalendarResolver = this;
        } else {
            mCalendarResolver = calendarResolver;
        }
    }
    
    /**
     * 編集可能なカレンダーのカーソルを取得します.
     * 
     * @param context コンテキスト
     * @return カーソル
     */
    @Override
    public Cursor queryOwnedCalendars(Context context) {
        // Selects calendars whose access level equals owner, through the overridable calendars
        // URI.
        return context.getContentResolver().query(getProviderCalendarsUri(),
                null,
                CalendarTable.CALENDAR_ACCESS_LEVEL + " = ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_OWNER)},
                null);
    }
		
    /**
     * Per-calendar restore patterns. When the list or its patterns are null, restore resolves
     * every calendar from its own backed-up values.
     */
    protected RestorePatternListDto mRestorePatternList;

	@Override
	public void setRestorePatternList(RestorePatternListDto patterns) {
		// Stored as given and read during restore, so it must be set before restore runs to take
		// effect.
		mRestorePatternList = patterns;
	}
}
