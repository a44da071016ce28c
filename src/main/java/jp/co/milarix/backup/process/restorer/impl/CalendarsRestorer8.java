/*
 * Supplies the calendar restorer inherited from CalendarsRestorer5 with different values: provider
 * URIs taken from the level-8 column definitions, the "view_events" events name, the
 * "com.android.calendar" authority and the cursor-to-columns conversion. Each member overrides a
 * hook of that parent, so only the values returned change, and the class keeps no state of its
 * own.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.process.data.schema.CalendarColumns;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns8;
import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns8;

public class CalendarsRestorer8 extends CalendarsRestorer5 {

    @Override
    public Uri getProviderCalendarsUri() {
        return CalendarsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderEventsUri() {
        return CalendarEventsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderRemindersUri() {
        return CalendarRemidersColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderAlertsUri() {
        return CalendarAlertsColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderAttendeesUri() {
        return CalendarAttendeesColumns8.CONTENT_URI;
    }

    @Override
    public Uri getProviderExtendedPropertiesUri() {
        return CalendarExtendedPropertiesColumns8.CONTENT_URI;
    }

    @Override
    protected String eventsTable() {
        // The events name is a view rather than a plain table, so anything the parent builds from
        // this value points at that view.
        return "view_events";
    }

    @Override
    protected String getCalendarAuthority() {
        return "com.android.calendar";
    }

    @Override
    public CalendarColumns toCalendarColumns(Cursor cursor) {
        // Builds a new CalendarColumns from the cursor on every call, with no caching here.
        return new CalendarColumns(cursor);
    }

}
