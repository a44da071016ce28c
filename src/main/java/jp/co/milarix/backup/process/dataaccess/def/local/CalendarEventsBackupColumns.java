/*
 * Describes the calendar events table for backup as typed column definitions, each pairing a
 * column name with a ColumnType. COLUMNS passes every event column, in one fixed order, through
 * the inherited mergeCommons, and getDefinitions returns that merged array. SUMMARY_COLUMNS and
 * SUMMARY_COLUMN_NAME_RES_ID are parallel arrays that give a short view of an event, with a string
 * resource label for each of its columns. UNIQUE_SORT_ORDER is a comma-joined key for ordering
 * rows, and BACKUP_NAME is the fixed name of this data set.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

/**
 * Each instance wraps a cursor through the base class, and all column metadata here is static, so
 * every instance shares it.
 */
public class CalendarEventsBackupColumns extends AbstractBackupColumns {
	/**
	 * Each definition pairs a column name with the type for its values: times such as dtstart,
	 * dtend and lastDate use Long, and flags such as allDay and deleted use Integer.
	 */
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static ColumnDefinition _SYNC_ACCOUNT = new ColumnDefinition("_sync_account", ColumnType.Text);
	public static ColumnDefinition _SYNC_ACCOUNT_TYPE = new ColumnDefinition("_sync_account_type", ColumnType.Text);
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
	public static ColumnDefinition GUESTSCANINVITEOTHERS = new ColumnDefinition("guestsCanInviteOthers", ColumnType.Integer);
	public static ColumnDefinition GUESTSCANMODIFY = new ColumnDefinition("guestsCanModify", ColumnType.Integer);
	public static ColumnDefinition GUESTSCANSEEGUESTS = new ColumnDefinition("guestsCanSeeGuests", ColumnType.Integer);
	public static ColumnDefinition HASALARM = new ColumnDefinition("hasAlarm", ColumnType.Integer);
	public static ColumnDefinition HASATTENDEEDATA = new ColumnDefinition("hasAttendeeData", ColumnType.Integer);
	public static ColumnDefinition HASEXTENDEDPROPERTIES = new ColumnDefinition("hasExtendedProperties", ColumnType.Integer);
	public static ColumnDefinition HTMLURI = new ColumnDefinition("htmlUri", ColumnType.Text);
	public static ColumnDefinition LASTDATE = new ColumnDefinition("lastDate", ColumnType.Long);
	public static ColumnDefinition ORGANIZER = new ColumnDefinition("organizer", ColumnType.Text);
	public static ColumnDefinition ORIGINALALLDAY = new ColumnDefinition("originalAllDay", ColumnType.Integer);
	public static ColumnDefinition ORIGINALEVENT = new ColumnDefinition("originalEvent", ColumnType.Text);
	public static ColumnDefinition ORIGINALINSTANCETIME = new ColumnDefinition("originalInstanceTime", ColumnType.Long);
	public static ColumnDefinition RDATE = new ColumnDefinition("rdate", ColumnType.Text);
	public static ColumnDefinition RRULE = new ColumnDefinition("rrule", ColumnType.Text);
	public static ColumnDefinition SELFATTENDEESTATUS = new ColumnDefinition("selfAttendeeStatus", ColumnType.Integer);
	public static ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);
	public static ColumnDefinition TRANSPARENCY = new ColumnDefinition("transparency", ColumnType.Integer);
	public static ColumnDefinition VISIBILITY = new ColumnDefinition("visibility", ColumnType.Integer);
	/**
	 * Static fields initialise in source order, so this array must stay below every field it lists
	 * or it would pick up nulls. A new column needs both a field and an entry here, or
	 * getDefinitions will not report it.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] { _ID, _SYNC_ACCOUNT,
			_SYNC_ACCOUNT_TYPE, _SYNC_DIRTY, _SYNC_ID, _SYNC_LOCAL_ID, _SYNC_TIME, _SYNC_VERSION, ALLDAY, CALENDAR_ID,
			COMMENTSURI, DELETED, DESCRIPTION, DTEND, DTSTART, DURATION, EVENTLOCATION, EVENTSTATUS, EVENTTIMEZONE,
			EXDATE, EXRULE, GUESTSCANINVITEOTHERS, GUESTSCANMODIFY, GUESTSCANSEEGUESTS, HASALARM, HASATTENDEEDATA,
			HASEXTENDEDPROPERTIES, HTMLURI, LASTDATE, ORGANIZER, ORIGINALALLDAY, ORIGINALEVENT, ORIGINALINSTANCETIME,
			RDATE, RRULE, SELFATTENDEESTATUS, TITLE, TRANSPARENCY, VISIBILITY });

	/**
	 * Passes the cursor straight to the base class and adds no per-instance state.
	 */
	public CalendarEventsBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Parallel to SUMMARY_COLUMN_NAME_RES_ID: entry i here is labelled by entry i there. Both
	 * arrays hold seven items and must be edited together; for example, index 0 pairs CALENDAR_ID
	 * with the calendar name label.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] { CALENDAR_ID, DTSTART, DTEND,
			ALLDAY, TITLE, EVENTLOCATION, DESCRIPTION };
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] { R.string.colname_calendar_calendar_name,
			R.string.colname_calendar_start, R.string.colname_calendar_end, R.string.colname_calendar_allday,
			R.string.colname_calendar_title, R.string.colname_calendar_location, R.string.colname_calendar_description };

	/**
	 * TextUtils.join writes the string form of each definition separated by commas, giving keys in
	 * priority order. Rows sort by BACKUP_ID first, then by calendar, then by event _ID, so two
	 * rows compare on _ID only when the first two keys tie.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, CALENDAR_ID, _ID });

	public static final String BACKUP_NAME = "calendar_events";

	/**
	 * Returns the merged COLUMNS array itself, not a copy, so a change a caller makes to it is
	 * seen by every instance.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
