/*
 * Lists the nine calendar attendee columns: name, email, phone, status, relationship, type and
 * contact id, tied to events through event_id. ContentTableMapper registers the table under
 * category 9 with the other calendar tables. It packs and restores the fields in COLUMNS and uses
 * JOINED_COLUMNS as the selection.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * カレンダー参加者復旧用
 *
 */
public class CalendarAttendeesTable extends ColumnSet {
	/** _ID */
	public static ColumnSpec ID = new ColumnSpec(
			"_id", ColumnType.Long);
	/** EVENT_ID */
	public static ColumnSpec EVENT_ID = new ColumnSpec(
			"event_id", ColumnType.Long);
	/** ATTENDEE_NAME */
	public static ColumnSpec ATTENDEE_NAME = new ColumnSpec(
			"attendeeName", ColumnType.Text);
	/** ATTENDEE_EMAIL */
	public static ColumnSpec ATTENDEE_EMAIL = new ColumnSpec(
			"attendeeEmail", ColumnType.Text);
	/** ATTENDEE_STATUS */
	public static ColumnSpec ATTENDEE_STATUS = new ColumnSpec(
			"attendeeStatus", ColumnType.Integer);
	/** ATTENDEE_RELATIONSHIP */
	public static ColumnSpec ATTENDEE_RELATIONSHIP = new ColumnSpec(
			"attendeeRelationship", ColumnType.Integer);
	/** ATTENDEE_TYPE */
	public static ColumnSpec ATTENDEE_TYPE = new ColumnSpec(
			"attendeeType", ColumnType.Integer);
	/** ATTENDEE_CONTACT_ID */
	public static ColumnSpec ATTENDEE_CONTACT_ID = new ColumnSpec(
			"attendee_contact_id", ColumnType.Long);
	/** ATTENDEE_PHONE */
	public static ColumnSpec ATTENDEE_PHONE = new ColumnSpec(
			"attendeePhoneNumber", ColumnType.Text);
	
	/**
	 * The full set returned by getColumns, with each of the nine specs listed once.
	 */
	public static final ColumnSpec[] COLUMNS = columnsOf(new ColumnSpec[] {
		ID, 
		EVENT_ID,
		ATTENDEE_NAME,
		ATTENDEE_EMAIL,
		ATTENDEE_STATUS,
		ATTENDEE_RELATIONSHIP,
		ATTENDEE_TYPE,
		ATTENDEE_CONTACT_ID,
		ATTENDEE_PHONE
	});
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	/**
	 * Protected, with a null cursor, in the same way as BookmarksTable and CalendarAlertsTable.
	 */
	protected CalendarAttendeesTable() {
		super(null);
	}
	
	/**
	 * keyColumn comes from ColumnSet. Joining it with EVENT_ID and ID at class load fixes this
	 * string for the life of the process.
	 */
	public static final String JOINED_COLUMNS = TextUtils.join(",", new ColumnSpec[] {
		keyColumn,
		EVENT_ID,
		ID
	});
}
