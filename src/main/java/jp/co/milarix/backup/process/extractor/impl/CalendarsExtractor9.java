/*
 * Copies the device's calendars and their events into tables of the backup's temporary database,
 * along with each event's reminders, attendees, extended properties and alerts, tagging every row
 * with the backup id. The data is read through the content provider URIs returned by the
 * getProvider methods. extract drives the walk: it reports a total from count, then goes through
 * each calendar, each calendar's events, and each event's four child tables. Calendar and event
 * rows come from the same queryCalendars and queryEvents used by count, so the total covers the
 * same event rows that later each call processed. Cancellation is checked before each calendar and
 * each event row. The loops then return quietly, and extract reports the cancel.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.backup.process.schema.calendar.AlertsContract;
import jp.co.milarix.backup.process.schema.calendar.AttendeesContract;
import jp.co.milarix.backup.process.schema.calendar.CalendarsContract;
import jp.co.milarix.backup.process.schema.calendar.EventsContract;
import jp.co.milarix.backup.process.schema.calendar.ExtendedPropertiesContract;
import jp.co.milarix.backup.process.schema.calendar.RemindersContract;
import jp.co.milarix.backup.process.schema.calendar.columns.AlertsColumns;
import jp.co.milarix.backup.process.schema.calendar.columns.AttendeesColumns;
import jp.co.milarix.backup.process.schema.calendar.columns.CalendarsColumns;
import jp.co.milarix.backup.process.schema.calendar.columns.EventsColumns;
import jp.co.milarix.backup.process.schema.calendar.columns.ExtendedPropertiesColumns;
import jp.co.milarix.backup.process.schema.calendar.columns.RemindersColumns;
import jp.co.milarix.backup.process.schema.calendar.mapping.AlertsCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.AttendeesCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.CalendarsCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.EventsCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.ExtendedPropertiesCursor;
import jp.co.milarix.backup.process.schema.calendar.mapping.RemindersCursor;
import jp.co.milarix.common.AccountUtil;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * カレンダーの抽出処理.
 *
 */
public class CalendarsExtractor9 extends AbstractExtractor implements Extractor {

    /**
     * Created on the first isSyncableCalendar call and reused for every later calendar row.
     */
    protected AccountUtil mAccountUtil;

    /**
     * Null means the events provider has not been probed yet. Being static, the first probe's
     * answer holds for every instance in the process.
     */
    private static Boolean hasDeleted = null;

    /**
     * Every query in this class goes through these public, overridable URI getters, so a subclass
     * can point extraction at different provider tables.
     */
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

    /**
     * Before any row is copied, started receives the total from count, which runs the full
     * calendar and event queries once. A RuntimeException is reported as errored, logged and
     * rethrown, so neither finished nor canceled is sent in that case.
     */
    @Override
    public void extract(BackupContext context) {
        context.getProgressCallback().started(count(context));

        try {
            extractCalendars(context);
        } catch (RuntimeException e) {
            context.getProgressCallback().errored(e);
            e(e);
            throw e;
        }

        // Cancel is checked here because the inner loops return silently on a cancel request.
        if (context.isCancelRequested()) {
            context.getProgressCallback().canceled();
        } else {
            context.getProgressCallback().finished();
        }
    }

    /**
     * For each calendar row, this fills its values, sets SYNCABLE to 1 or 0 and adds the backup
     * id. It then inserts the row into "calendars" and copies that calendar's events before moving
     * on to the next calendar.
     */
    protected void extractCalendars(BackupContext context) {
        Cursor cur = queryCalendars(context);

        try {
            ColumnMappedCursor cm = toCalendarsMapping(cur);
            ContentValues cv = new ContentValues();

            while (cm.moveToNext()) {
                if (context.isCancelRequested()) {
                    return;
                }

                // One ContentValues is reused for all rows, so it is cleared to keep a previous
                // calendar's values out of this row.
                cv.clear();
                cm.fillValues(cv);

                if (isSyncableCalendar(context, cm)) {
                    cv.put(CalendarsColumns.SYNCABLE.name,
                            Integer.valueOf(1));
                } else {
                    cv.put(CalendarsColumns.SYNCABLE.name,
                            Integer.valueOf(0));
                }

                // This is the provider's own calendar id, used to select its events; the row id of
                // the temporary insert is not kept.
                Long id = cv.getAsLong(CalendarsColumns.ID.name);

                cv.put(CalendarsColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow(
                        "calendars", null, cv);

                extractEvents(context, id);
            }
        } finally {
            cur.close();
        }
    }

    protected ColumnMappedCursor toCalendarsMapping(Cursor cur) {
        return new CalendarsCursor(cur, 1);
    }

    /**
     * Returns quietly on cancel. extract reports it once extraction returns.
     */
    protected void extractEvents(final BackupContext context,
                                 final Long calendarId) {
        // The same filters count used are applied here, so each event row fetched here was already
        // in the reported total.
        Cursor cur = queryEvents(context, calendarId);

        try {
            ColumnMappedCursor cm = toEventsMappings(cur);

            ContentValues cv = new ContentValues();
            while (cm.moveToNext()) {
                if (context.isCancelRequested()) {
                    return;
                }

                // The finally makes processed fire once for every event row whose copy starts,
                // even when an insert or child extraction throws. A cancel returns before this
                // try, so no processed call is made for that row.
                try {
                    cv.clear();
                    cm.fillValues(cv);

                    String account = cv.getAsString(EventsColumns.ACCOUNT.name);
                    String owner = cv.getAsString(EventsColumns.OWNER.name);
                    if (context.getDestination() == 3
                            && AccountUtil.isAccountName(owner)
                            && !AccountUtil.isOwnerAccount("com.android.calendar", account, owner)) {
                        // アカウントがオーナーでない場合は、アカウント系の項目をNULLにする
                        cv.put(EventsColumns.OWNER.name, (String) null);
                        cv.put(EventsColumns.ACCOUNT.name, (String) null);
                    }

                    // The provider's event id is what links the four child queries to this event.
                    Long id = cv.getAsLong(EventsColumns.ID.name);

                    cv.put(EventsColumns.BACKUP_ID.name, context.getBackupId());
                    context.getTemporaryDatabase().insertOrThrow(
                            "calendar_events", null, cv);

                    // Children are copied after their event row. Failures in reminders, attendees
                    // or extended properties propagate and end the whole extraction.
                    extractRemiders(context, id);

                    extractAttendees(context, id);

                    extractExtendedProperties(context, id);

                    // Only alerts are guarded: any Exception here is logged with w, and the event
                    // still counts as processed.
                    try {
                        extractAlerts(context, id);
                    } catch (Exception e) {
                        w("cannot extract event alerts.", e);
                    }
                } finally {
                    context.getProgressCallback().processed();
                }

            }
        } finally {
            cur.close();
        }
    }

    protected ColumnMappedCursor toEventsMappings(Cursor cur) {
        return new EventsCursor(cur, 1);
    }

    /**
     * Copies every reminder of one event, in id order, into "calendar_remiders" with the backup
     * id. There is no cancel check, so a started event's children are always copied in full. The
     * other three child methods follow the same shape.
     */
    protected void extractRemiders(BackupContext context, Long eventId) {
        Cursor cur = context.getContentResolver().query(
                getProviderRemindersUri(),
                null,
                RemindersContract.EVENT_ID.name + " = ?",
                new String[]{eventId.toString()},
                RemindersContract.ID.name);
        try {
            ColumnMappedCursor cm = new RemindersCursor(cur, 1);
            ContentValues cv = new ContentValues();
            while (cm.moveToNext()) {
                cv.clear();
                cm.fillValues(cv);
                cv.put(RemindersColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow(
                        "calendar_remiders", null, cv);
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Same shape as reminders, writing to "calendar_alerts". Its failures are caught by the
     * caller.
     */
    protected void extractAlerts(BackupContext context, Long eventId) {
        Cursor cur = context.getContentResolver().query(
                getProviderAlertsUri(),
                null,
                AlertsContract.EVENT_ID.name + " = ?",
                new String[]{eventId.toString()},
                AlertsContract.ID.name);
        try {
            ColumnMappedCursor cm = new AlertsCursor(cur, 1);
            ContentValues cv = new ContentValues();
            while (cm.moveToNext()) {
                cv.clear();
                cm.fillValues(cv);
                cv.put(AlertsColumns.BACKUP_ID.name, context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow(
                        "calendar_alerts", null, cv);
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Same shape as reminders, writing the event's attendees to "calendar_attendees".
     */
    protected void extractAttendees(BackupContext context, Long eventId) {
        Cursor cur = context.getContentResolver().query(
                getProviderAttendeesUri(),
                null,
                AttendeesContract.EVENT_ID.name + " = ?",
                new String[]{eventId.toString()},
                AttendeesContract.ID.name);
        try {
            ColumnMappedCursor cm = new AttendeesCursor(cur, 1);
            ContentValues cv = new ContentValues();
            while (cm.moveToNext()) {
                cv.clear();
                cm.fillValues(cv);
                cv.put(AttendeesColumns.BACKUP_ID.name,
                        context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow(
                        "calendar_attendees", null, cv);
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Same shape as reminders, writing to "calendar_extended_properties".
     */
    protected void extractExtendedProperties(BackupContext context,
                                             Long eventId) {
        Cursor cur = context.getContentResolver().query(
                getProviderExtendedPropertiesUri(),
                null,
                ExtendedPropertiesContract.EVENT_ID.name + " = ?",
                new String[]{eventId.toString()},
                ExtendedPropertiesContract.ID.name);
        try {
            ColumnMappedCursor cm = new ExtendedPropertiesCursor(cur, 1);

            ContentValues cv = new ContentValues();

            while (cm.moveToNext()) {
                cv.clear();
                cm.fillValues(cv);
                cv.put(ExtendedPropertiesColumns.BACKUP_ID.name,
                        context.getBackupId());
                context.getTemporaryDatabase().insertOrThrow(
                        "calendar_extended_properties", null, cv);
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Only calendars whose access level equals 700 are selected, ordered by id. It takes a plain
     * Context so count and isAvailable can call it without a backup context.
     */
    protected Cursor queryCalendars(Context context) {
        Cursor cur = context.getContentResolver().query(
                getProviderCalendarsUri(),
                null,
                CalendarsContract.ACCESS_LEVEL.name + " = ?",
                new String[]{
                        String.valueOf(700)
                },
                CalendarsContract.ID.name);

        return cur;
    }

    /**
     * Selects one calendar's events ordered by id. When the provider has a DELETED column, only
     * rows with DELETED = 0 are kept.
     */
    protected Cursor queryEvents(Context context, long calendarId) {
        // A row is dropped if its title equals the given string, or its DTSTART or DTEND equals
        // the given values. The IS NULL branches keep rows with null fields, because a NULL
        // compared with <> is not true and would otherwise drop them.
        Cursor eventCur = hasDeletedColumn(context) ?
                context.getContentResolver().query(
                        getProviderEventsUri(),
                        null,
                        EventsContract.CALENDAR_ID.name + " = ? AND "
                                + EventsContract.DELETED.name + " = ? AND "
                                + "(" + EventsContract.TITLE.name + " IS NULL OR " + EventsContract.TITLE.name + " <> ?) AND "
                                + "(" + EventsContract.DTSTART.name + " IS NULL OR " + EventsContract.DTSTART.name + " <> ?) AND "
                                + "(" + EventsContract.DTEND.name + " IS NULL OR " + EventsContract.DTEND.name + " <> ?) ",
                        new String[]{
                                String.valueOf(calendarId),
                                "0",
                                "Fake event to work around a calendar issue.",
                                "157820400000",
                                "157824000000",
                        },
                        EventsContract.ID.name)
                :
                context.getContentResolver().query(
                        getProviderEventsUri(),
                        null,
                        EventsContract.CALENDAR_ID.name + " = ? AND "
                                + "(" + EventsContract.TITLE.name + " IS NULL OR " + EventsContract.TITLE.name + " <> ?) AND "
                                + "(" + EventsContract.DTSTART.name + " IS NULL OR " + EventsContract.DTSTART.name + " <> ?) AND "
                                + "(" + EventsContract.DTEND.name + " IS NULL OR " + EventsContract.DTEND.name + " <> ?) ",
                        new String[]{
                                String.valueOf(calendarId),
                                "Fake event to work around a calendar issue.",
                                "157820400000",
                                "157824000000",
                        },
                        EventsContract.ID.name);

        return eventCur;
    }

    /**
     * Sums the event counts over every selected calendar, closing each events cursor before the
     * next query. During a full extract, every events query therefore runs twice.
     */
    @Override
    public int count(Context context) {
        int count = 0;
        Cursor calCur = queryCalendars(context);
        try {
            // getColumnIndexOrThrow throws when the ID column is missing. isAvailable turns that
            // into false.
            int calIdIndex = calCur.getColumnIndexOrThrow(CalendarsContract.ID.name);
            while (calCur.moveToNext()) {
                long calId = calCur.getLong(calIdIndex);
                Cursor eventCur = queryEvents(context, calId);
                try {
                    count += eventCur.getCount();
                } finally {
                    eventCur.close();
                }
            }
        } finally {
            calCur.close();
        }

        return count;
    }

    /**
     * Returns false when the calendar query yields null or when anything in the probe throws.
     * Otherwise it runs a complete count as the availability test and discards the result.
     */
    @Override
    public boolean isAvailable(Context context) {
        try {
            Cursor cur = queryCalendars(context);
            if (cur == null) {
                return false;
            }
            try {
                count(context);
                return true;
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Probes the events URI once with no projection or selection and caches whether the DELETED
     * column exists.
     */
    public boolean hasDeletedColumn(Context context) {
        if (hasDeleted == null) {
            Cursor cur = context.getContentResolver()
                    .query(getProviderEventsUri(), null, null, null, null);
            try {
                // getColumnIndex returns -1 for a missing column, hence the >= 0 test.
                hasDeleted = cur.getColumnIndex(EventsContract.DELETED.name) >= 0;
            } finally {
                cur.close();
            }
        }
        return hasDeleted;
    }

    /**
     * 復元可能なカレンダーを判定する.
     *
     * @param cursor
     * @return true:同期可能
     */
    protected boolean isSyncableCalendar(BackupContext context, Cursor cursor) {
        // 復元可能なアカウントのみSyncable=Trueとする
        // AccountUtilのインスタンスを作成
        if (null == mAccountUtil) {
            mAccountUtil = new AccountUtil(context);
        }

        // Reads the account name from the row the cursor is on now, so this must be called while
        // the caller's loop is still positioned on that calendar.
        String accountName = cursor.getString(cursor
                .getColumnIndex(CalendarsContract.ACCOUNT_NAME.name));

        // The result becomes SYNCABLE 1 or 0 on the stored calendar row.
        boolean isSyncable = mAccountUtil.isRestorableAccount(
                "com.android.calendar", accountName);
        return isSyncable;
    }

}
