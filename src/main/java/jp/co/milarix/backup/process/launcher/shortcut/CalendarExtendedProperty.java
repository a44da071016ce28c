/*
 * Describes the calendar extended properties table as four column specs, _id, event_id, name and
 * value, with CONTENT_URI from CalendarContract.ExtendedProperties, and getColumns returns them in
 * that order.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.annotation.TargetApi;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

@TargetApi(14)
public class CalendarExtendedProperty extends MappedCursor {
	public static final Uri CONTENT_URI = CalendarContract.ExtendedProperties.CONTENT_URI;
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
	 * 名前
	 */
	public static ColumnSpec NAME
		= new ColumnSpec("name", ColumnType.Text);
	
	/**
	 * 値
	 */
	public static ColumnSpec VALUE
		= new ColumnSpec("value", ColumnType.Text);
	
	/**
	 * Name and value are both Text, so each property is a plain string pair stored alongside a
	 * Long event_id.
	 */
	static final ColumnSpec[] COLUMNS = new ColumnSpec[] {
		ID,
		EVENT_ID,
		NAME,
		VALUE,
	};
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected CalendarExtendedProperty() {
		super(null);
	}
}
