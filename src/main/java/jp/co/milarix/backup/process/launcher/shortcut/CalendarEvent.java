/*
 * Describes the calendar events table as thirty-two column specs, with CONTENT_URI from
 * CalendarContract.Events, and getColumns reports them in the order COLUMNS fixes. A spec carries
 * only a column name and a value type. Adding a column therefore takes both a new field and an
 * entry in COLUMNS, placed after that field's declaration. As in the other calendar classes, the
 * fields are not final, and COLUMNS holds the values they had when the class was initialized.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

@TargetApi(14)
public class CalendarEvent extends MappedCursor {
	/**
	 * The provider address for events, from CalendarContract, which is only present from API level
	 * 14 as the annotation above declares.
	 */
	public static final Uri CONTENT_URI = CalendarContract.Events.CONTENT_URI;
	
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
	 * 終日フラグ
	 */
	public static ColumnSpec ALL_DAY
		= new ColumnSpec("allDay", ColumnType.Integer);
	
	/**
	 * カレンダーID
	 */
	public static ColumnSpec CALENDAR_ID
		= new ColumnSpec("calendar_id", ColumnType.Long);
	
	/**
	 * 削除済み
	 */
	public static ColumnSpec DELETED
		= new ColumnSpec("deleted", ColumnType.Integer);
	
	/**
	 * 説明
	 */
	public static ColumnSpec DESCRIPTION
		= new ColumnSpec("description", ColumnType.Text);
	
	/**
	 * 終了時刻
	 */
	public static ColumnSpec DTEND
		= new ColumnSpec("dtend", ColumnType.Long);
	
	/**
	 * 開始時刻
	 */
	public static ColumnSpec DTSTART
		= new ColumnSpec("dtstart", ColumnType.Long);
	
	/**
	 * 期間
	 */
	public static ColumnSpec DURATION
		= new ColumnSpec("duration", ColumnType.Text);
	
	/**
	 * 場所
	 */
	public static ColumnSpec EVENT_LOCATION
		= new ColumnSpec("eventLocation", ColumnType.Text);
	
	/**
	 * ステータス
	 */
	public static ColumnSpec EVENT_STATUS
		= new ColumnSpec("eventStatus", ColumnType.Integer);
	
	/**
	 * タイムゾーン
	 */
	public static ColumnSpec EVENT_TIMEZONE
		= new ColumnSpec("eventTimezone", ColumnType.Text);
	
	/**
	 * 除外日
	 */
	public static ColumnSpec EXDATE
		= new ColumnSpec("exdate", ColumnType.Text);
	
	/**
	 * 除外ルール
	 */
	public static ColumnSpec EXRULE
		= new ColumnSpec("exrule", ColumnType.Text);
	
	/**
	 * 最終日
	 */
	public static ColumnSpec LAST_DATE
		= new ColumnSpec("lastDate", ColumnType.Long);
	
	/**
	 * オリジナル終日フラグ
	 */
	public static ColumnSpec ORIGINAL_ALL_DAY
		= new ColumnSpec("originalAllDay", ColumnType.Integer);
	
	/**
	 * オリジナルID
	 */
	public static ColumnSpec ORIGINAL_ID
		= new ColumnSpec("original_id", ColumnType.Text);
	
	/**
	 * オリジナルインスタンス時刻
	 */
	public static ColumnSpec ORIGINAL_INSTANCE_TIME
		= new ColumnSpec("originalInstanceTime", ColumnType.Long);
	
	/**
	 * 繰り返し日
	 */
	public static ColumnSpec RDATE
		= new ColumnSpec("rdate", ColumnType.Text);
	
	/**
	 * 繰り返しルール
	 */
	public static ColumnSpec RRULE
		= new ColumnSpec("rrule", ColumnType.Text);
	
	/**
	 * 出欠ステータス
	 */
	public static ColumnSpec SELF_ATTENDEE_STATUS
		= new ColumnSpec("selfAttendeeStatus", ColumnType.Integer);
	
	/**
	 * タイトル
	 */
	public static ColumnSpec TITLE
		= new ColumnSpec("title", ColumnType.Text);
	
	/**
	 * 表示可能
	 */
	public static ColumnSpec VISIBLE
		= new ColumnSpec("visible", ColumnType.Integer);
	
	/**
	 * ゲストは招待できる
	 */
	public static ColumnSpec GUESTS_CAN_INVITE_OTHERS
		= new ColumnSpec("guestsCanInviteOthers", ColumnType.Integer);
	
	/**
	 * ゲストは変更できる
	 */
	public static ColumnSpec GUESTS_CAN_MODIFY
		= new ColumnSpec("guestsCanModify", ColumnType.Integer);
	
	/**
	 * ゲストは他の参加者を見ることができる
	 */
	public static ColumnSpec GUESTS_CAN_SEE_GUESTS
		= new ColumnSpec("guestsCanSeeGuests", ColumnType.Integer);
	
	/**
	 * アラームあり
	 */
	public static ColumnSpec HAS_ALARM
		= new ColumnSpec("hasAlarm", ColumnType.Integer);
	
	/**
	 * 参加者あり
	 */
	public static ColumnSpec HAS_ATTENDEE_DATA
		= new ColumnSpec("hasAttendeeData", ColumnType.Integer);
	
	/**
	 * 拡張項目あり
	 */
	public static ColumnSpec HAS_EXTENDED_PROPERTIES
		= new ColumnSpec("hasExtendedProperties", ColumnType.Integer);
	
	/**
	 * 主催者
	 */
	public static ColumnSpec ORGANIZER
		= new ColumnSpec("organizer", ColumnType.Text);
	
	/**
	 * The order mirrors the field declarations, and calendar_id is typed Long, matching the Long
	 * _id spec in CalendarTable. Flag-like entries such as allDay, deleted, visible, hasAlarm and
	 * the guestsCan columns are Integer. The recurrence entries rrule, rdate, exrule and exdate,
	 * and duration, are Text. The times dtstart, dtend, lastDate and originalInstanceTime are
	 * Long.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		ACCOUNT_TYPE,
		ACCOUNT_NAME,
		SYNC_ID,
		ALL_DAY,
		CALENDAR_ID,
		DELETED,
		DESCRIPTION,
		DTEND,
		DTSTART,
		DURATION,
		EVENT_LOCATION,
		EVENT_STATUS,
		EVENT_TIMEZONE,
		EXDATE,
		EXRULE,
		LAST_DATE,
		ORIGINAL_ALL_DAY,
		ORIGINAL_ID,
		ORIGINAL_INSTANCE_TIME,
		RDATE,
		RRULE,
		SELF_ATTENDEE_STATUS,
		TITLE,
		VISIBLE,
		GUESTS_CAN_INVITE_OTHERS,
		GUESTS_CAN_MODIFY,
		GUESTS_CAN_SEE_GUESTS,
		HAS_ALARM,
		HAS_ATTENDEE_DATA,
		HAS_EXTENDED_PROPERTIES,
		ORGANIZER,
	};
	/**
	 * Returns the shared static array, not a copy, so the same thirty-two specs come back in the
	 * same order for every instance.
	 */
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	/**
	 * Null goes to the MappedCursor constructor as the cursor. The constructor is protected, and
	 * no method here reads a cursor, so the class is used through its static specs alone.
	 */
	protected CalendarEvent() {
		super(null);
	}
}
