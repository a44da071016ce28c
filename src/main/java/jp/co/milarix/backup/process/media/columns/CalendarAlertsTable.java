/*
 * Lists the seven calendar alert columns, which link to events through event_id.
 * ContentTableMapper registers COLUMNS and JOINED_COLUMNS under category 9, alongside the other
 * calendar tables.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * カレンダーアラート復旧用
 *
 */
public class CalendarAlertsTable extends ColumnSet {
	/** _ID */
	public static ColumnSpec ID = new ColumnSpec(
			"_id", ColumnType.Long);
	/** EVENT_ID */
	public static ColumnSpec EVENT_ID = new ColumnSpec(
			"event_id", ColumnType.Long);
	/** BEGIN */
	public static ColumnSpec BEGIN = new ColumnSpec(
			"begin", ColumnType.Long);
	/** END */
	public static ColumnSpec END = new ColumnSpec(
			"end", ColumnType.Long);
	/** ALARM_TIME */
	public static ColumnSpec ALARM_TIME = new ColumnSpec(
			"alarmTime", ColumnType.Long);
	/** STATE */
	public static ColumnSpec STATE = new ColumnSpec(
			"state", ColumnType.Integer);
	/** MINUTES */
	public static ColumnSpec MINUTES = new ColumnSpec(
			"minutes", ColumnType.Integer);
	
	/**
	 * The column order here is the order getColumns reports for this table.
	 */
	public static final ColumnSpec[] COLUMNS = columnsOf(new ColumnSpec[] {
		ID, 
		EVENT_ID,
		BEGIN,
		END,
		ALARM_TIME,
		STATE,
		MINUTES
	});
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	protected CalendarAlertsTable() {
		super(null);
	}
	
	/**
	 * keyColumn, EVENT_ID and ID, joined with commas at class load. ContentTableMapper uses this
	 * as this table's selection when packing.
	 */
	public static final String JOINED_COLUMNS = TextUtils.join(",", new ColumnSpec[] {
		keyColumn,
		EVENT_ID,
		ID
	});
}
