/*
 * Describes a calendar event table with 39 typed specs covering sync bookkeeping, timing,
 * recurrence, guest permissions, flags and descriptive text. All of them go through
 * withCommonColumns into allColumns, which getColumns returns. minimalColumns picks seven and
 * labelResIds holds seven matching string resource ids in the same order. The protected
 * constructor passes a null cursor to ColumnSet. keyColumns joins leadingColumn, calendarId and id
 * with commas, so events are keyed under their calendar id as well as their own.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;

public class EventColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec syncAccount = new ColumnSpec("_sync_account", Text);
    public static ColumnSpec syncAccountType = new ColumnSpec("_sync_account_type", Text);
    public static ColumnSpec syncDirty = new ColumnSpec("_sync_dirty", Integer);
    public static ColumnSpec syncId = new ColumnSpec("_sync_id", Text);
    public static ColumnSpec syncLocalId = new ColumnSpec("_sync_local_id", Long);
    public static ColumnSpec syncTime = new ColumnSpec("_sync_time", Text);
    public static ColumnSpec syncVersion = new ColumnSpec("_sync_version", Text);
    public static ColumnSpec allDay = new ColumnSpec("allDay", Integer);
    /**
     * Referenced by allColumns, minimalColumns and keyColumns, the only spec here used in all
     * three.
     */
    public static ColumnSpec calendarId = new ColumnSpec("calendar_id", Long);
    public static ColumnSpec commentsUri = new ColumnSpec("commentsUri", Text);
    public static ColumnSpec deleted = new ColumnSpec("deleted", Integer);
    public static ColumnSpec description = new ColumnSpec("description", Text);
    /**
     * dtend and dtstart are typed Long, while duration below is typed Text; a value read through
     * these specs keeps those types.
     */
    public static ColumnSpec dtEnd = new ColumnSpec("dtend", Long);
    public static ColumnSpec dtStart = new ColumnSpec("dtstart", Long);
    public static ColumnSpec duration = new ColumnSpec("duration", Text);
    public static ColumnSpec eventLocation = new ColumnSpec("eventLocation", Text);
    public static ColumnSpec eventStatus = new ColumnSpec("eventStatus", Integer);
    public static ColumnSpec eventTimezone = new ColumnSpec("eventTimezone", Text);
    /**
     * exdate, exrule, rdate and rrule are all Text specs, so recurrence data is described as
     * strings.
     */
    public static ColumnSpec exDate = new ColumnSpec("exdate", Text);
    public static ColumnSpec exRule = new ColumnSpec("exrule", Text);
    public static ColumnSpec guestsCanInviteOthers = new ColumnSpec("guestsCanInviteOthers", Integer);
    public static ColumnSpec guestsCanModify = new ColumnSpec("guestsCanModify", Integer);
    public static ColumnSpec guestsCanSeeGuests = new ColumnSpec("guestsCanSeeGuests", Integer);
    public static ColumnSpec hasAlarm = new ColumnSpec("hasAlarm", Integer);
    public static ColumnSpec hasAttendeeData = new ColumnSpec("hasAttendeeData", Integer);
    public static ColumnSpec hasExtendedProperties = new ColumnSpec("hasExtendedProperties", Integer);
    public static ColumnSpec htmlUri = new ColumnSpec("htmlUri", Text);
    public static ColumnSpec lastDate = new ColumnSpec("lastDate", Long);
    public static ColumnSpec organizer = new ColumnSpec("organizer", Text);
    public static ColumnSpec originalAllDay = new ColumnSpec("originalAllDay", Integer);
    public static ColumnSpec originalEvent = new ColumnSpec("originalEvent", Text);
    /**
     * Typed Long, like dtstart and dtend, unlike originalEvent just above, which is Text.
     */
    public static ColumnSpec originalInstanceTime = new ColumnSpec("originalInstanceTime", Long);
    public static ColumnSpec rDate = new ColumnSpec("rdate", Text);
    public static ColumnSpec rRule = new ColumnSpec("rrule", Text);
    public static ColumnSpec selfAttendeeStatus = new ColumnSpec("selfAttendeeStatus", Integer);
    public static ColumnSpec title = new ColumnSpec("title", Text);
    public static ColumnSpec transparency = new ColumnSpec("transparency", Integer);
    public static ColumnSpec visibility = new ColumnSpec("visibility", Integer);

    /**
     * Each of the 39 specs declared above appears exactly once, in declaration order, from id
     * through visibility.
     */
    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[]{
            id, syncAccount, syncAccountType, syncDirty, syncId,
            syncLocalId, syncTime, syncVersion, allDay,
            calendarId, commentsUri, deleted, description, dtEnd,
            dtStart, duration,
            eventLocation, eventStatus, eventTimezone, exDate,
            exRule, guestsCanInviteOthers, guestsCanModify, guestsCanSeeGuests,
            hasAlarm, hasAttendeeData, hasExtendedProperties, htmlUri,
            lastDate, organizer, originalAllDay,
            originalEvent, originalInstanceTime, rDate, rRule,
            selfAttendeeStatus,
            title, transparency, visibility
        });
    /**
     * Seven specs whose order matches labelResIds: calendarId, dtStart, dtEnd, allDay, title,
     * eventLocation, description.
     */
    public static final ColumnSpec[] minimalColumns = {
            calendarId, dtStart, dtEnd, allDay,
            title, eventLocation, description
    };
    /**
     * The first label refers to a calendar name resource even though its paired column,
     * calendarId, is a Long spec; the trailing comma adds no element.
     */
    public static final int[] labelResIds = {
            R.string.colname_calendar_calendar_name,
            R.string.colname_calendar_start,
            R.string.colname_calendar_end,
            R.string.colname_calendar_allday,
            R.string.colname_calendar_title,
            R.string.colname_calendar_location,
            R.string.colname_calendar_description,
    };

    /**
     * Returns the shared static array, so edits by a caller affect every user of the class.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    /**
     * Only subclasses or code in this package can create an instance; ColumnSet receives null.
     */
    protected EventColumns() {
        super(null);
    }

    /**
     * Three elements give two commas: leadingColumn, then calendarId, then id.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { leadingColumn, calendarId, id });
}
