/*
 * Pairs nine CalendarAttendee columns with CalendarAttendeesTable columns for a wrapped Cursor
 * through ColumnMappedCursor, returning one static table for every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarAttendee;
import jp.co.milarix.backup.process.media.columns.CalendarAttendeesTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class DetailCursorMapping extends ColumnMappedCursor {
	/**
	 * Each pair is made from the constants it names, not from matching names:
	 * ATTENDEE_PHONE_NUMBER pairs with ATTENDEE_PHONE. The four pairs ID, EVENT_ID,
	 * ATTENDEE_CONTACT_ID and ATTENDEE_PHONE_NUMBER pass true as a third argument.
	 */
	static final ColumnPair[] detailMappings = {
		new ColumnPair(CalendarAttendee.ID,
				CalendarAttendeesTable.ID, true),
		new ColumnPair(CalendarAttendee.EVENT_ID,
				CalendarAttendeesTable.EVENT_ID, true),
		new ColumnPair(CalendarAttendee.ATTENDEE_NAME,
				CalendarAttendeesTable.ATTENDEE_NAME),
		new ColumnPair(CalendarAttendee.ATTENDEE_EMAIL,
				CalendarAttendeesTable.ATTENDEE_EMAIL),
		new ColumnPair(CalendarAttendee.ATTENDEE_STATUS,
				CalendarAttendeesTable.ATTENDEE_STATUS),
		new ColumnPair(CalendarAttendee.ATTENDEE_RELATIONSHIP,
				CalendarAttendeesTable.ATTENDEE_RELATIONSHIP),
		new ColumnPair(CalendarAttendee.ATTENDEE_TYPE,
				CalendarAttendeesTable.ATTENDEE_TYPE),
		new ColumnPair(CalendarAttendee.ATTENDEE_CONTACT_ID,
				CalendarAttendeesTable.ATTENDEE_CONTACT_ID, true),
		new ColumnPair(CalendarAttendee.ATTENDEE_PHONE_NUMBER,
				CalendarAttendeesTable.ATTENDEE_PHONE, true),
	};

	public DetailCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Hands back the shared array, not a copy.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return detailMappings;
	}

}
