/*
 * Supplies ColumnMappings with a fixed table of 32 pairs, each linking a CalendarEventsColumns14
 * constant to a CalendarEventsBackupColumns constant. Many pairs change the spelling between the
 * two sides, so the table is the only place that records which source column feeds which backup
 * column. The constructor only forwards its Cursor and writeNumberType. getMappings returns the
 * static table that all instances share.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarEventsColumnMappings14 extends ColumnMappings {

	/**
	 * Six pairs carry the true flag: _ID, ACCOUNT_NAME, _SYNC_ID, CALENDAR_ID, DELETED and
	 * ACCOUNT_TYPE. The others use the two-argument form. Some pairs are renamed rather than just
	 * joined: ACCOUNT_NAME goes to _SYNC_ACCOUNT, ACCOUNT_TYPE to _SYNC_ACCOUNT_TYPE, STATUS to
	 * EVENTSTATUS, ORIGINAL_ID to ORIGINALEVENT, and VISIBLE to VISIBILITY. Most of the rest drop
	 * underscores, for example ALL_DAY to ALLDAY and EVENT_TIMEZONE to EVENTTIMEZONE. To change a
	 * column, edit the constant on the side that differs, and keep the flag unless its meaning in
	 * ColumnMappings calls for a change.
	 */
	static final ColumnMapping[] MAPPINGS = {
		new ColumnMapping(CalendarEventsColumns14._ID,CalendarEventsBackupColumns._ID,true),	
		new ColumnMapping(CalendarEventsColumns14.ACCOUNT_NAME, CalendarEventsBackupColumns._SYNC_ACCOUNT, true),
		new ColumnMapping(CalendarEventsColumns14._SYNC_ID, CalendarEventsBackupColumns._SYNC_ID, true),
		new ColumnMapping(CalendarEventsColumns14.ALL_DAY, CalendarEventsBackupColumns.ALLDAY),
		new ColumnMapping(CalendarEventsColumns14.CALENDAR_ID, CalendarEventsBackupColumns.CALENDAR_ID, true),
		new ColumnMapping(CalendarEventsColumns14.DELETED, CalendarEventsBackupColumns.DELETED, true),
		new ColumnMapping(CalendarEventsColumns14.DESCRIPTION, CalendarEventsBackupColumns.DESCRIPTION),
		new ColumnMapping(CalendarEventsColumns14.DTEND, CalendarEventsBackupColumns.DTEND),
		new ColumnMapping(CalendarEventsColumns14.DTSTART, CalendarEventsBackupColumns.DTSTART),
		new ColumnMapping(CalendarEventsColumns14.DURATION, CalendarEventsBackupColumns.DURATION),
		new ColumnMapping(CalendarEventsColumns14.EVENT_LOCATION, CalendarEventsBackupColumns.EVENTLOCATION),
		new ColumnMapping(CalendarEventsColumns14.STATUS, CalendarEventsBackupColumns.EVENTSTATUS),
		new ColumnMapping(CalendarEventsColumns14.EVENT_TIMEZONE, CalendarEventsBackupColumns.EVENTTIMEZONE),
		new ColumnMapping(CalendarEventsColumns14.EXDATE, CalendarEventsBackupColumns.EXDATE),
		new ColumnMapping(CalendarEventsColumns14.EXRULE, CalendarEventsBackupColumns.EXRULE),
		new ColumnMapping(CalendarEventsColumns14.LAST_DATE, CalendarEventsBackupColumns.LASTDATE),
		new ColumnMapping(CalendarEventsColumns14.ORIGINAL_ALL_DAY, CalendarEventsBackupColumns.ORIGINALALLDAY),
		new ColumnMapping(CalendarEventsColumns14.ORIGINAL_ID, CalendarEventsBackupColumns.ORIGINALEVENT),
		new ColumnMapping(CalendarEventsColumns14.ORIGINAL_INSTANCE_TIME, CalendarEventsBackupColumns.ORIGINALINSTANCETIME),
		new ColumnMapping(CalendarEventsColumns14.RDATE, CalendarEventsBackupColumns.RDATE),
		new ColumnMapping(CalendarEventsColumns14.RRULE, CalendarEventsBackupColumns.RRULE),
		new ColumnMapping(CalendarEventsColumns14.SELF_ATTENDEE_STATUS, CalendarEventsBackupColumns.SELFATTENDEESTATUS),
		new ColumnMapping(CalendarEventsColumns14.TITLE, CalendarEventsBackupColumns.TITLE),
		new ColumnMapping(CalendarEventsColumns14.VISIBLE, CalendarEventsBackupColumns.VISIBILITY),
		new ColumnMapping(CalendarEventsColumns14.ACCOUNT_TYPE, CalendarEventsBackupColumns._SYNC_ACCOUNT_TYPE, true),
		new ColumnMapping(CalendarEventsColumns14.GUESTS_CAN_INVITE_OTHERS, CalendarEventsBackupColumns.GUESTSCANINVITEOTHERS),
		new ColumnMapping(CalendarEventsColumns14.GUESTS_CAN_MODIFY, CalendarEventsBackupColumns.GUESTSCANMODIFY),
		new ColumnMapping(CalendarEventsColumns14.GUESTS_CAN_SEE_GUESTS, CalendarEventsBackupColumns.GUESTSCANSEEGUESTS),
		new ColumnMapping(CalendarEventsColumns14.HAS_ATTENDEE_DATA, CalendarEventsBackupColumns.HASATTENDEEDATA),
		new ColumnMapping(CalendarEventsColumns14.HAS_ALARM, CalendarEventsBackupColumns.HASALARM),
		new ColumnMapping(CalendarEventsColumns14.HAS_EXTENDED_PROPERTIES, CalendarEventsBackupColumns.HASEXTENDEDPROPERTIES),
		new ColumnMapping(CalendarEventsColumns14.ORGANIZER, CalendarEventsBackupColumns.ORGANIZER),
	};


	/**
	 * Keeps no fields; the cursor and writeNumberType go unchanged to the ColumnMappings
	 * constructor.
	 */
	public CalendarEventsColumnMappings14(Cursor cursor, int writeNumberType) {
		super(cursor, writeNumberType);
	}

	/**
	 * Returns the shared static array, not a copy, so a caller that writes into the result changes
	 * the 32-entry table for every instance and every later call.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

}
