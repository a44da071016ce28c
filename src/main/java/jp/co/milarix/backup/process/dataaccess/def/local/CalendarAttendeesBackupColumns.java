/*
 * Declares the nine columns of the calendar_attendees backup entry, merged with the common columns
 * through mergeCommons. getDefinitions returns COLUMNS, and AppDataPackager pairs that array with
 * UNIQUE_SORT_ORDER for this entry. No summary arrays are defined, so attendees have no summary
 * entry.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarAttendeesBackupColumns extends AbstractBackupColumns {
	
	public static final String BACKUP_NAME = "calendar_attendees";
	
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

	public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);

	public static ColumnDefinition ATTENDEENAME = new ColumnDefinition("attendeeName", ColumnType.Text);

	public static ColumnDefinition ATTENDEEEMAIL = new ColumnDefinition("attendeeEmail", ColumnType.Text);

	public static ColumnDefinition ATTENDEESTATUS = new ColumnDefinition("attendeeStatus", ColumnType.Integer);

	public static ColumnDefinition ATTENDEERELATIONSHIP = new ColumnDefinition("attendeeRelationship", ColumnType.Integer);

	public static ColumnDefinition ATTENDEETYPE = new ColumnDefinition("attendeeType", ColumnType.Integer);

	/**
	 * Stored as a Long like event_id, unlike the Integer status, relationship and type columns.
	 */
	public static ColumnDefinition ATTENDEE_CONTACT_ID = new ColumnDefinition("attendee_contact_id", ColumnType.Long);
	
	public static ColumnDefinition ATTENDEEPHONENUMBER = new ColumnDefinition("attendeePhoneNumber", ColumnType.Text);

	/**
	 * The order of this array is the column order these definitions give; the packagers take it as
	 * this entry's column list.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[]{
			_ID,EVENT_ID,ATTENDEENAME,ATTENDEEEMAIL,ATTENDEESTATUS,
			ATTENDEERELATIONSHIP,ATTENDEETYPE,
			ATTENDEE_CONTACT_ID,ATTENDEEPHONENUMBER
			});

	public CalendarAttendeesBackupColumns(Cursor c) {
		super(c);
	}

	/**
	 * Built the same way as the calendar_alerts order: backup id, then event_id, then _id, so the
	 * attendees of one event sit together within each backup.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[]{BACKUP_ID, EVENT_ID, _ID});
	
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
