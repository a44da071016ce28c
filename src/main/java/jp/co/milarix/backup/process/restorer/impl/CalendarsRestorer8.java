package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.process.columns.calendar.AlertColumns;
import jp.co.milarix.backup.process.columns.calendar.AttendeeColumns;
import jp.co.milarix.backup.process.columns.calendar.CalendarColumns;
import jp.co.milarix.backup.process.columns.calendar.CalendarsColumns;
import jp.co.milarix.backup.process.columns.calendar.EventColumns;
import jp.co.milarix.backup.process.columns.calendar.ExtendedPropertyColumns;
import jp.co.milarix.backup.process.columns.calendar.ReminderColumns;

/**
 * Points the inherited restore logic at the CONTENT_URI of each Columns class and at the
 * com.android.calendar authority.
 */
public class CalendarsRestorer8 extends CalendarsRestorer5 {

    @Override
    public Uri getProviderCalendarsUri() {
        return CalendarsColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderEventsUri() {
        return EventColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderRemindersUri() {
        return ReminderColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderAlertsUri() {
        return AlertColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderAttendeesUri() {
        return AttendeeColumns.CONTENT_URI;
    }

    @Override
    public Uri getProviderExtendedPropertiesUri() {
        return ExtendedPropertyColumns.CONTENT_URI;
    }

    @Override
    protected String eventsTable() {
        // Events are addressed through the view_events name, not a plain table name.
        return "view_events";
    }

    @Override
    protected String getCalendarAuthority() {
        return "com.android.calendar";
    }

    @Override
    public CalendarColumns toCalendarColumns(Cursor cursor) {
        // Rows are wrapped as CalendarsColumns, the same class whose CONTENT_URI
        // getProviderCalendarsUri returns.
        return new CalendarsColumns(cursor);
    }

}
