/*
 * Describes the calendars table of the platform's CalendarContract provider: thirteen columns with
 * their names and storage types, the content URI, and reads of two columns from a cursor. The
 * constructor passes the cursor to the base class and then looks up where the name and
 * account_name columns sit, once. getName and getAccountName then read by those stored positions
 * instead of searching the cursor on each call.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarsColumns14 extends CalendarsColumns {
	public static final String AUTHORITY = "com.android.calendar";

	/**
	 * Taken from the platform constant rather than built from AUTHORITY, so it follows whatever
	 * URI CalendarContract defines.
	 */
	public static final Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;

	public static ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);

	public static ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition(
			"account_type", ColumnType.Text);

	public static ColumnDefinition ACCOUNT_NAME = new ColumnDefinition(
			"account_name", ColumnType.Text);

	public static ColumnDefinition _SYNC_ID = new ColumnDefinition("_sync_id",
			ColumnType.Text);

	public static ColumnDefinition NAME = new ColumnDefinition("name",
			ColumnType.Text);

	public static ColumnDefinition CALENDAR_DISPLAY_NAME = new ColumnDefinition(
			"calendar_displayName", ColumnType.Text);

	public static ColumnDefinition CALENDAR_COLOR = new ColumnDefinition(
			"calendar_color", ColumnType.Integer);

	public static ColumnDefinition CALENDAR_ACCESS_LEVEL = new ColumnDefinition(
			"calendar_access_level", ColumnType.Integer);

	public static ColumnDefinition SYNC_EVENTS = new ColumnDefinition(
			"sync_events", ColumnType.Integer);

	public static ColumnDefinition CALENDAR_LOCATION = new ColumnDefinition(
			"calendar_location", ColumnType.Text);

	public static ColumnDefinition CALENDAR_TIME_ZONE = new ColumnDefinition(
			"calendar_timezone", ColumnType.Text);

	public static ColumnDefinition OWNER_ACCOUNT = new ColumnDefinition(
			"ownerAccount", ColumnType.Text);

	public static ColumnDefinition CAN_ORGANIZER_RESPOND = new ColumnDefinition(
			"canOrganizerRespond", ColumnType.Integer);

	/**
	 * getDefinitions hands out this single array, so every instance reports the same thirteen
	 * columns in this order.
	 */
	static final ColumnDefinition[] COLUMNS = { _ID, ACCOUNT_TYPE,
			ACCOUNT_NAME, _SYNC_ID, NAME, CALENDAR_DISPLAY_NAME, CALENDAR_COLOR,
			CALENDAR_ACCESS_LEVEL, SYNC_EVENTS, CALENDAR_LOCATION,
			CALENDAR_TIME_ZONE, OWNER_ACCOUNT, CAN_ORGANIZER_RESPOND };

	public CalendarsColumns14(Cursor c) {
		super(c);
		// Cursor.getColumnIndex returns -1 when the cursor has no such column, so a projection
		// that leaves out name or account_name leaves that index at -1.
		INDEX_NAME = c.getColumnIndex(NAME.name);
		INDEX_ACCOUNT_NAME = c.getColumnIndex(ACCOUNT_NAME.name);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

	/**
	 * A blank final field, so every constructor must assign it; Java allows the declaration to
	 * come after the constructor.
	 */
	private final int INDEX_NAME;

	@Override
	public String getName() {
		return getString(INDEX_NAME);
	}

	private final int INDEX_ACCOUNT_NAME;

	@Override
	public String getAccountName() {
		return getString(INDEX_ACCOUNT_NAME);
	}
}
