/*
 * Wraps a cursor over the calendars table. Thirteen column specs describe its columns, and the
 * constructor looks up where the name and account_name columns sit in the given cursor. getName
 * and getAccountName then pass those cached positions to getString. If either column is missing
 * from the cursor's projection, Cursor.getColumnIndex gives -1, and that -1 is what gets passed
 * on.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

@TargetApi(14)
public class CalendarTable extends CalendarRowBase {
	/**
	 * Position of the name column in the wrapped cursor, fixed at construction, or -1 when the
	 * cursor has no such column.
	 */
	private final int nameIndex;
	private final int accountNameIndex;
	public static final Uri CONTENT_URI = CalendarContract.Calendars.CONTENT_URI;
	/**
	 * ID
	 */
	public static ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);
	
	/**
	 * アカウント種別
	 */
	public static ColumnSpec ACCOUNT_TYPE
		= new ColumnSpec("account_type", ColumnType.Text);
	
	/**
	 * アカウント名
	 */
	public static ColumnSpec ACCOUNT_NAME
		= new ColumnSpec("account_name", ColumnType.Text);
	
	/**
	 * Sync ID
	 */
	public static ColumnSpec SYNC_ID
		= new ColumnSpec("_sync_id", ColumnType.Text);
	
	/**
	 * 名前
	 */
	public static ColumnSpec NAME
		= new ColumnSpec("name", ColumnType.Text);
	
	/**
	 * カレンダー表示名
	 */
	public static ColumnSpec CALENDAR_DISPLAY_NAME
		= new ColumnSpec("calendar_displayName", ColumnType.Text);
	
	/**
	 * カレンダー色
	 */
	public static ColumnSpec CALENDAR_COLOR
		= new ColumnSpec("calendar_color", ColumnType.Integer);
	
	/**
	 * カレンダーアクセスレベル
	 */
	public static ColumnSpec CALENDAR_ACCESS_LEVEL
		= new ColumnSpec("calendar_access_level", ColumnType.Integer);
	
	/**
	 * イベントを同期する
	 */
	public static ColumnSpec SYNC_EVENTS
		= new ColumnSpec("sync_events", ColumnType.Integer);
	
	/**
	 * カレンダー場所
	 */
	public static ColumnSpec CALENDAR_LOCATION
		= new ColumnSpec("calendar_location", ColumnType.Text);
	
	/**
	 * カレンダータイムゾーン
	 */
	public static ColumnSpec CALENDAR_TIMEZONE
		= new ColumnSpec("calendar_timezone", ColumnType.Text);
	
	/**
	 * オーナーアカウント
	 */
	public static ColumnSpec OWNER_ACCOUNT
		= new ColumnSpec("ownerAccount", ColumnType.Text);
	
	/**
	 * 主催者が応答できる
	 */
	public static ColumnSpec CAN_ORGANIZER_RESPOND
		= new ColumnSpec("canOrganizerRespond", ColumnType.Integer);
	
	/**
	 * NAME and ACCOUNT_NAME from this list supply, through their name field, the column names the
	 * constructor looks up.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		ACCOUNT_TYPE,
		ACCOUNT_NAME,
		SYNC_ID,
		NAME,
		CALENDAR_DISPLAY_NAME,
		CALENDAR_COLOR,
		CALENDAR_ACCESS_LEVEL,
		SYNC_EVENTS,
		CALENDAR_LOCATION,
		CALENDAR_TIMEZONE,
		OWNER_ACCOUNT,
		CAN_ORGANIZER_RESPOND,
	};
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	public CalendarTable(Cursor cursor) {
		super(cursor);
		// Runs after super(cursor) because Java requires the super call first. A null cursor would
		// make this lookup throw NullPointerException.
		nameIndex = cursor.getColumnIndex(NAME.name);
		accountNameIndex = cursor.getColumnIndex(ACCOUNT_NAME.name);
	}

	@Override
	public String getName() {
		return getString(nameIndex);
	}

	/**
	 * Uses the index resolved once in the constructor rather than looking the column up on each
	 * call.
	 */
	@Override
	public String getAccountName() {
		return getString(accountNameIndex);
	}
}
