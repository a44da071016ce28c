/*
 * Describes the calendar attendees table as nine column specs, with CONTENT_URI from
 * CalendarContract.Attendees, and getColumns returns them in the order fixed by COLUMNS. Each row
 * carries an event_id typed Long, like its own _id.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

@TargetApi(14)
public class CalendarAttendee extends MappedCursor {
	public static final Uri CONTENT_URI = CalendarContract.Attendees.CONTENT_URI;
	/**
	 * ID
	 */
	public static ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	/**
	 * イベントID
	 */
	public static ColumnSpec EVENT_ID
		= new ColumnSpec("event_id", ColumnType.Long);
	
	/**
	 * 参加者名
	 */
	public static ColumnSpec ATTENDEE_NAME
		= new ColumnSpec("attendeeName", ColumnType.Text);
	
	/**
	 * メールアドレス
	 */
	public static ColumnSpec ATTENDEE_EMAIL
		= new ColumnSpec("attendeeEmail", ColumnType.Text);
	
	/**
	 * ステータス
	 */
	public static ColumnSpec ATTENDEE_STATUS
		= new ColumnSpec("attendeeStatus", ColumnType.Integer);
	
	/**
	 * 関係
	 */
	public static ColumnSpec ATTENDEE_RELATIONSHIP
		= new ColumnSpec("attendeeRelationship", ColumnType.Integer);
	
	/**
	 * タイプ
	 */
	public static ColumnSpec ATTENDEE_TYPE
		= new ColumnSpec("attendeeType", ColumnType.Integer);
	
	/**
	 * 連絡先ID
	 */
	public static ColumnSpec ATTENDEE_CONTACT_ID
		= new ColumnSpec("attendee_contact_id", ColumnType.Long);
	
	/**
	 * 電話番号
	 */
	public static ColumnSpec ATTENDEE_PHONE_NUMBER
		= new ColumnSpec("attendeePhoneNumber", ColumnType.Text);
	
	/**
	 * Built once from the field values present when the class initializes. The fields are not
	 * final, so changes made to them afterwards do not reach this array.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		EVENT_ID,
		ATTENDEE_NAME,
		ATTENDEE_EMAIL,
		ATTENDEE_STATUS,
		ATTENDEE_RELATIONSHIP,
		ATTENDEE_TYPE,
		ATTENDEE_CONTACT_ID,
		ATTENDEE_PHONE_NUMBER,
	};
	/**
	 * Returns this same array on each call rather than a copy, so every instance shares one order.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected CalendarAttendee() {
		super(null);
	}
}
