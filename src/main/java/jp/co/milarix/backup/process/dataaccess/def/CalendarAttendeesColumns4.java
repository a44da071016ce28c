package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarAttendeesColumns4 extends ColumnDefinitions  {
	/**
     * The content:// style URL for table "attendees"
     */
    public static final Uri CONTENT_URI =
    	Uri.parse("content://calendar/attendees");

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
  public static ColumnDefinition ATTENDEENAME = new ColumnDefinition("attendeeName", ColumnType.Text);

  /**
   * The attendee email
   */
  public static ColumnDefinition ATTENDEEEMAIL = new ColumnDefinition("attendeeEmail", ColumnType.Text);

  /**
   * The attendee status
   */
  public static ColumnDefinition ATTENDEESTATUS = new ColumnDefinition("attendeeStatus", ColumnType.Integer);

  /**
   * The attendee relationship
   */
  public static ColumnDefinition ATTENDEERELATIONSHIP = new ColumnDefinition("attendeeRelationship", ColumnType.Integer);

  /**
   * The attendee type
   */
  public static ColumnDefinition ATTENDEETYPE = new ColumnDefinition("attendeeType", ColumnType.Integer);

  /**
   * The attendee contact id column
   */
  public static ColumnDefinition ATTENDEE_CONTACT_ID = new ColumnDefinition("attendee_contact_id", ColumnType.Long);

  /**
   * The attendee phone number
   */
  public static ColumnDefinition ATTENDEEPHONENUMBER = new ColumnDefinition("attendeePhoneNumber", ColumnType.Text);

  /**
   * Holds the column objects assigned at class initialization, in the order getDefinitions reports
   * them. CalendarAttendeesColumns8 sees this same array, because it does not override
   * getDefinitions.
   */
  static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
    	_ID, EVENT_ID, ATTENDEENAME, ATTENDEEEMAIL, ATTENDEESTATUS, ATTENDEERELATIONSHIP,
    	ATTENDEETYPE, ATTENDEE_CONTACT_ID, ATTENDEEPHONENUMBER};

    /**
     * The subclass constructor forwards its Cursor here unchanged.
     */
    public CalendarAttendeesColumns4(Cursor base) {
		super(base);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array itself, not a copy, so any change to its elements is
		// seen by every instance and by the subclass.
		return COLUMNS;
	}

}
