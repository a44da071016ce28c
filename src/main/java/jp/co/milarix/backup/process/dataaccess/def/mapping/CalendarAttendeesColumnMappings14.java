/*
 * Supplies ColumnMappings with nine pairs from CalendarAttendeesColumns14 to
 * CalendarAttendeesBackupColumns. The constructor only forwards its Cursor and writeNumberType.
 * getMappings returns one static table shared by all instances.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAttendeesBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarAttendeesColumnMappings14 extends ColumnMappings {

	/**
	 * Four pairs carry the true flag: _ID, EVENT_ID, ATTENDEE_CONTACT_ID and ATTENDEEPHONENUMBER.
	 * Source names with underscores, such as ATTENDEE_NAME, pair with joined backup names such as
	 * ATTENDEENAME. ATTENDEE_CONTACT_ID and ATTENDEEPHONENUMBER keep the same spelling on both
	 * sides.
	 */
	static final ColumnMapping[] MAPPINGS = {
		new ColumnMapping(CalendarAttendeesColumns14._ID,CalendarAttendeesBackupColumns._ID,true),	
		new ColumnMapping(CalendarAttendeesColumns14.EVENT_ID, CalendarAttendeesBackupColumns.EVENT_ID, true),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_NAME, CalendarAttendeesBackupColumns.ATTENDEENAME),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_EMAIL, CalendarAttendeesBackupColumns.ATTENDEEEMAIL),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_STATUS, CalendarAttendeesBackupColumns.ATTENDEESTATUS),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_RELATIONSHIP, CalendarAttendeesBackupColumns.ATTENDEERELATIONSHIP),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_TYPE, CalendarAttendeesBackupColumns.ATTENDEETYPE),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEE_CONTACT_ID, CalendarAttendeesBackupColumns.ATTENDEE_CONTACT_ID,true),
		new ColumnMapping(CalendarAttendeesColumns14.ATTENDEEPHONENUMBER, CalendarAttendeesBackupColumns.ATTENDEEPHONENUMBER,true),
	};


	/**
	 * Keeps no fields; both arguments go unchanged to the superclass constructor.
	 */
	public CalendarAttendeesColumnMappings14(Cursor cursor, int writeNumberType) {
		super(cursor, writeNumberType);
	}

	/**
	 * Returns the shared static array rather than a copy, so writing into it would change the
	 * table for every instance.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

}
