/*
 * Supplies ColumnMappings with nine pairs from CalendarAttendeesColumns4 into the same
 * CalendarAttendeesBackupColumns target as the 14 variant. The constructor forwards its arguments.
 * getMappings returns a static table shared by all instances.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarAttendeesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAttendeesBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarAttendeesColumnMappings4 extends ColumnMappings {

	/**
	 * The same four pairs as in the 14 table carry the true flag: _ID, EVENT_ID,
	 * ATTENDEE_CONTACT_ID and ATTENDEEPHONENUMBER. Here the source names are already joined, for
	 * example ATTENDEENAME, so each pair links identical names.
	 */
	static final ColumnMapping[] MAPPINGS = {
		new ColumnMapping(CalendarAttendeesColumns4._ID,CalendarAttendeesBackupColumns._ID,true),	
		new ColumnMapping(CalendarAttendeesColumns4.EVENT_ID, CalendarAttendeesBackupColumns.EVENT_ID, true),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEENAME, CalendarAttendeesBackupColumns.ATTENDEENAME),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEEEMAIL, CalendarAttendeesBackupColumns.ATTENDEEEMAIL),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEESTATUS, CalendarAttendeesBackupColumns.ATTENDEESTATUS),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEERELATIONSHIP, CalendarAttendeesBackupColumns.ATTENDEERELATIONSHIP),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEETYPE, CalendarAttendeesBackupColumns.ATTENDEETYPE),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEE_CONTACT_ID, CalendarAttendeesBackupColumns.ATTENDEE_CONTACT_ID,true),
		new ColumnMapping(CalendarAttendeesColumns4.ATTENDEEPHONENUMBER, CalendarAttendeesBackupColumns.ATTENDEEPHONENUMBER,true),
	};


	/**
	 * Stores nothing and forwards the cursor and writeNumberType unchanged to ColumnMappings.
	 */
	public CalendarAttendeesColumnMappings4(Cursor cursor, int writeNumberType) {
		super(cursor, writeNumberType);
	}

	/**
	 * Hands back the single static array itself; because it is not copied, any change to it would
	 * be seen by all callers.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

}
