/*
 * Maps thirty-two calendar event columns onto their backup-side event specs. These cover identity
 * and sync fields, timing and recurrence rules, original-instance links, guest permissions, flags
 * and the organizer. The whole mapping is one static array that getColumns returns unchanged.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarEvent;
import jp.co.milarix.backup.process.media.columns.EventColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class EventRowColumns extends ColumnMappedCursor {
    public EventRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Six pairs pass true as the third argument: id, account name, sync id, calendar id, deleted
     * and account type. ACCOUNT_TYPE sits after VISIBLE rather than beside ACCOUNT_NAME, and the
     * array keeps that order. Several names differ between the two sides. ORIGINAL_ID maps to
     * originalEvent, VISIBLE maps to visibility, and ACCOUNT_NAME maps to syncAccount. Both DTEND
     * and DURATION are mapped, as are RRULE, RDATE, EXRULE and EXDATE. If you add or remove an
     * entry, the mapping changes for every instance, since the array is static.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
            new ColumnPair(CalendarEvent.ID, EventColumns.id, true),
            new ColumnPair(CalendarEvent.ACCOUNT_NAME, EventColumns.syncAccount, true),
            new ColumnPair(CalendarEvent.SYNC_ID, EventColumns.syncId, true),
            new ColumnPair(CalendarEvent.ALL_DAY, EventColumns.allDay),
            new ColumnPair(CalendarEvent.CALENDAR_ID, EventColumns.calendarId, true),
            new ColumnPair(CalendarEvent.DELETED, EventColumns.deleted, true),
            new ColumnPair(CalendarEvent.DESCRIPTION, EventColumns.description),
            new ColumnPair(CalendarEvent.DTEND, EventColumns.dtEnd),
            new ColumnPair(CalendarEvent.DTSTART, EventColumns.dtStart),
            new ColumnPair(CalendarEvent.DURATION, EventColumns.duration),
            new ColumnPair(CalendarEvent.EVENT_LOCATION, EventColumns.eventLocation),
            new ColumnPair(CalendarEvent.EVENT_STATUS, EventColumns.eventStatus),
            new ColumnPair(CalendarEvent.EVENT_TIMEZONE, EventColumns.eventTimezone),
            new ColumnPair(CalendarEvent.EXDATE, EventColumns.exDate),
            new ColumnPair(CalendarEvent.EXRULE, EventColumns.exRule),
            new ColumnPair(CalendarEvent.LAST_DATE, EventColumns.lastDate),
            new ColumnPair(CalendarEvent.ORIGINAL_ALL_DAY, EventColumns.originalAllDay),
            new ColumnPair(CalendarEvent.ORIGINAL_ID, EventColumns.originalEvent),
            new ColumnPair(CalendarEvent.ORIGINAL_INSTANCE_TIME, EventColumns.originalInstanceTime),
            new ColumnPair(CalendarEvent.RDATE, EventColumns.rDate),
            new ColumnPair(CalendarEvent.RRULE, EventColumns.rRule),
            new ColumnPair(CalendarEvent.SELF_ATTENDEE_STATUS, EventColumns.selfAttendeeStatus),
            new ColumnPair(CalendarEvent.TITLE, EventColumns.title),
            new ColumnPair(CalendarEvent.VISIBLE, EventColumns.visibility),
            new ColumnPair(CalendarEvent.ACCOUNT_TYPE, EventColumns.syncAccountType, true),
            new ColumnPair(CalendarEvent.GUESTS_CAN_INVITE_OTHERS, EventColumns.guestsCanInviteOthers),
            new ColumnPair(CalendarEvent.GUESTS_CAN_MODIFY, EventColumns.guestsCanModify),
            new ColumnPair(CalendarEvent.GUESTS_CAN_SEE_GUESTS, EventColumns.guestsCanSeeGuests),
            new ColumnPair(CalendarEvent.HAS_ATTENDEE_DATA, EventColumns.hasAttendeeData),
            new ColumnPair(CalendarEvent.HAS_ALARM, EventColumns.hasAlarm),
            new ColumnPair(CalendarEvent.HAS_EXTENDED_PROPERTIES, EventColumns.hasExtendedProperties),
            new ColumnPair(CalendarEvent.ORGANIZER, EventColumns.organizer),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Returns the shared static array itself, not a copy.
        return COLUMNS;
    }
}
