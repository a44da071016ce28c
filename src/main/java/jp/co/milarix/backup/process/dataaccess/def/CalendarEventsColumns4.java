package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarEventsColumns4 extends ColumnDefinitions {

    /**
     * CalendarEventsColumns8 declares its own CONTENT_URI that hides this one. Static fields are
     * not chosen by runtime type, so the URI used depends on which class name the caller writes.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://calendar/events");
    
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    public static ColumnDefinition _SYNC_ACCOUNT = new ColumnDefinition("_sync_account", ColumnType.Text);
    public static ColumnDefinition _SYNC_DIRTY = new ColumnDefinition("_sync_dirty", ColumnType.Integer);
    public static ColumnDefinition _SYNC_ID = new ColumnDefinition("_sync_id", ColumnType.Text);
    public static ColumnDefinition _SYNC_LOCAL_ID = new ColumnDefinition("_sync_local_id", ColumnType.Long);
    public static ColumnDefinition _SYNC_TIME = new ColumnDefinition("_sync_time", ColumnType.Text);
    public static ColumnDefinition _SYNC_VERSION = new ColumnDefinition("_sync_version", ColumnType.Text);
    public static ColumnDefinition ALLDAY = new ColumnDefinition("allDay", ColumnType.Integer);
    public static ColumnDefinition CALENDAR_ID = new ColumnDefinition("calendar_id", ColumnType.Long);
    public static ColumnDefinition COMMENTSURI = new ColumnDefinition("commentsUri", ColumnType.Text);
    public static ColumnDefinition DELETED = new ColumnDefinition("deleted", ColumnType.Integer);
    public static ColumnDefinition DESCRIPTION = new ColumnDefinition("description", ColumnType.Text);
    public static ColumnDefinition DTEND = new ColumnDefinition("dtend", ColumnType.Long);
    public static ColumnDefinition DTSTART = new ColumnDefinition("dtstart", ColumnType.Long);
    public static ColumnDefinition DURATION = new ColumnDefinition("duration", ColumnType.Text);
    public static ColumnDefinition EVENTLOCATION = new ColumnDefinition("eventLocation", ColumnType.Text);
    public static ColumnDefinition EVENTSTATUS = new ColumnDefinition("eventStatus", ColumnType.Integer);
    public static ColumnDefinition EVENTTIMEZONE = new ColumnDefinition("eventTimezone", ColumnType.Text);
    public static ColumnDefinition EXDATE = new ColumnDefinition("exdate", ColumnType.Text);
    public static ColumnDefinition EXRULE = new ColumnDefinition("exrule", ColumnType.Text);
    public static ColumnDefinition HTMLURI = new ColumnDefinition("htmlUri", ColumnType.Text);
    public static ColumnDefinition LASTDATE = new ColumnDefinition("lastDate", ColumnType.Long);
    public static ColumnDefinition ORIGINALALLDAY = new ColumnDefinition("originalAllDay", ColumnType.Integer);
    /**
     * originalEvent is Text, where CalendarEventsColumns14 has original_id instead.
     */
    public static ColumnDefinition ORIGINALEVENT = new ColumnDefinition("originalEvent", ColumnType.Text);
    public static ColumnDefinition ORIGINALINSTANCETIME = new ColumnDefinition("originalInstanceTime", ColumnType.Long);
    public static ColumnDefinition RDATE = new ColumnDefinition("rdate", ColumnType.Text);
    public static ColumnDefinition RRULE = new ColumnDefinition("rrule", ColumnType.Text);
    public static ColumnDefinition SELFATTENDEESTATUS = new ColumnDefinition("selfAttendeeStatus", ColumnType.Integer);
    public static ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
    public static ColumnDefinition TRANSPARENCY = new ColumnDefinition("transparency", ColumnType.Integer);
    public static ColumnDefinition VISIBILITY = new ColumnDefinition("visibility", ColumnType.Integer);
    
    /**
     * This array is the first argument CalendarEventsColumns5 passes to merge, so changing it also
     * changes what the 5 and 8 variants build their lists from. The trailing comma adds no
     * element.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        _ID,
        _SYNC_ACCOUNT,
        _SYNC_DIRTY,
        _SYNC_ID,
        _SYNC_LOCAL_ID,
        _SYNC_TIME,
        _SYNC_VERSION,
        ALLDAY,
        CALENDAR_ID,
        COMMENTSURI,
        DELETED,
        DESCRIPTION,
        DTEND,
        DTSTART,
        DURATION,
        EVENTLOCATION,
        EVENTSTATUS,
        EVENTTIMEZONE,
        EXDATE,
        EXRULE,
        HTMLURI,
        LASTDATE,
        ORIGINALALLDAY,
        ORIGINALEVENT,
        ORIGINALINSTANCETIME,
        RDATE,
        RRULE,
        SELFATTENDEESTATUS,
        TITLE,
        TRANSPARENCY,
        VISIBILITY,
    };
    
    /**
     * Passes the cursor to ColumnDefinitions unchanged. The 5 and 8 subclasses reach the base
     * through this constructor.
     */
    public CalendarEventsColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * Overridden in CalendarEventsColumns5, so an instance of 5 or 8 returns the longer list
     * instead of this one, even though it is also a CalendarEventsColumns4.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
