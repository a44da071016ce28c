/*
 * Describes the calendar alerts table as ten column specs, with CONTENT_URI taken from
 * CalendarContract.CalendarAlerts, and returns them in a fixed order from getColumns. The spec
 * fields are not final, but COLUMNS takes their values once at class initialization, so
 * reassigning a field later leaves the reported columns unchanged.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

/**
 * CalendarContract exists from API level 14, so the annotation marks this class as needing at
 * least that level.
 */
@TargetApi(14)
public class CalendarAlert extends MappedCursor {
	public static final Uri CONTENT_URI = CalendarContract.CalendarAlerts.CONTENT_URI;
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
	 * 開始
	 */
	public static ColumnSpec BEGIN
		= new ColumnSpec("begin", ColumnType.Long);
	
	/**
	 * 終了
	 */
	public static ColumnSpec END
		= new ColumnSpec("end", ColumnType.Long);
	
	/**
	 * アラーム時刻
	 */
	public static ColumnSpec ALARM_TIME
		= new ColumnSpec("alarmTime", ColumnType.Long);
	
	/**
	 * 状態
	 */
	public static ColumnSpec STATE
		= new ColumnSpec("state", ColumnType.Integer);
	
	/**
	 * 時間
	 */
	public static ColumnSpec MINUTES
		= new ColumnSpec("minutes", ColumnType.Integer);
	
	/**
	 * 作成時刻
	 */
	public static ColumnSpec CREATION_TIME
		= new ColumnSpec("creationTime", ColumnType.Long);
	
	/**
	 * 受信時刻
	 */
	public static ColumnSpec RECEIVED_TIME
		= new ColumnSpec("receivedTime", ColumnType.Long);
	
	/**
	 * 通知時刻
	 */
	public static ColumnSpec NOTIFY_TIME
		= new ColumnSpec("notifyTime", ColumnType.Long);
	
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		EVENT_ID,
		BEGIN,
		END,
		ALARM_TIME,
		STATE,
		MINUTES,
		CREATION_TIME,
		RECEIVED_TIME,
		NOTIFY_TIME,
	};
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	/**
	 * Passes null as the cursor. Being protected, only subclasses and classes in this package can
	 * create instances, while the specs and COLUMNS are static and need none.
	 */
	protected CalendarAlert() {
		super(null);
	}
}
