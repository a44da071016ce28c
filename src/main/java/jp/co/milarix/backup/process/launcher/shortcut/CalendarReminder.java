/*
 * Describes the calendar reminders table as four column specs, with CONTENT_URI from
 * CalendarContract.Reminders, and returns _id, event_id, minutes and method in that order from
 * getColumns.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

@TargetApi(14)
public class CalendarReminder extends MappedCursor {
	public static final Uri CONTENT_URI = CalendarContract.Reminders.CONTENT_URI;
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
	 * 時間
	 */
	public static ColumnSpec MINUTES
		= new ColumnSpec("minutes", ColumnType.Integer);
	
	/**
	 * 方法
	 */
	public static ColumnSpec METHOD
		= new ColumnSpec("method", ColumnType.Integer);
	
	/**
	 * Minutes and method are Integer, while both identifiers are Long, matching the event_id type
	 * used in the other calendar classes.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		EVENT_ID,
		MINUTES,
		METHOD,
	};
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected CalendarReminder() {
		super(null);
	}
}
