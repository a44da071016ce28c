/*
 * Describes the attendee table at CalendarContract.Attendees.CONTENT_URI as nine named, typed
 * columns. The Cursor goes to the ColumnDefinitions base, and COLUMNS reaches it through
 * getDefinitions. The column names match CalendarAttendeesColumns4; only the Java field names
 * (ATTENDEE_NAME rather than ATTENDEENAME) and the URI source differ.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarAttendeesColumns14 extends ColumnDefinitions  {
	/**
     * The content:// style URL for table "attendees"
     */
    public static final Uri CONTENT_URI =
    	CalendarContract.Attendees.CONTENT_URI;

    /**
    * The id column
    */
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

    /**
     * The Event id column
     */
    public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);

    /**
     * The attendee name
     */
    public static ColumnDefinition ATTENDEE_NAME = new ColumnDefinition("attendeeName", ColumnType.Text);

    /**
     * The attendee email
     */
    public static ColumnDefinition ATTENDEE_EMAIL = new ColumnDefinition("attendeeEmail", ColumnType.Text);

    /**
     * The attendee status
     */
    public static ColumnDefinition ATTENDEE_STATUS = new ColumnDefinition("attendeeStatus", ColumnType.Integer);

    /**
     * The attendee relationship
     */
    public static ColumnDefinition ATTENDEE_RELATIONSHIP = new ColumnDefinition("attendeeRelationship", ColumnType.Integer);

    /**
     * The attendee type
     */
    public static ColumnDefinition ATTENDEE_TYPE = new ColumnDefinition("attendeeType", ColumnType.Integer);

    /**
     * The attendee contact id column
     */
    public static ColumnDefinition ATTENDEE_CONTACT_ID = new ColumnDefinition("attendee_contact_id", ColumnType.Long);

    /**
     * The attendee phone number
     */
    public static ColumnDefinition ATTENDEEPHONENUMBER = new ColumnDefinition("attendeePhoneNumber", ColumnType.Text);

    /**
     * The column fields are static but not final, and this array captures the objects present at
     * class initialization. Reassigning a field afterwards does not change what getDefinitions
     * returns.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
    	_ID, EVENT_ID, ATTENDEE_NAME, ATTENDEE_EMAIL, ATTENDEE_STATUS, ATTENDEE_RELATIONSHIP,
    	ATTENDEE_TYPE, ATTENDEE_CONTACT_ID, ATTENDEEPHONENUMBER};

    /**
     * The Cursor is handed to the base unchanged.
     */
    public CalendarAttendeesColumns14(Cursor base) {
		super(base);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same static array on every call, not a copy.
		return COLUMNS;
	}

}
