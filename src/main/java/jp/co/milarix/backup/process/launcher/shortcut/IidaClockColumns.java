/*
 * Names the fourteen columns of the alarm table at CONTENT_URI as ColumnSpec constants and gives
 * them, in COLUMNS order, to MappedCursor through getColumns. The protected constructor passes a
 * null cursor, so an instance can be made only from this package or a subclass.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class IidaClockColumns extends MappedCursor {

	public static final Uri CONTENT_URI = Uri.parse("content://com.kddi.android.iida.iidaclock.IidaClockAlarmProvider/alarms/");

	/**
	 * Long
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	/**
	 * Text
	 */
	public static final ColumnSpec LABEL = new ColumnSpec("label", ColumnType.Text);

	/**
	 * int
	 */
	public static final ColumnSpec ENABLE = new ColumnSpec("enable", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec HOUR = new ColumnSpec("hour", ColumnType.Integer);

	/**
	 * int
	 * 
	 */
	public static final ColumnSpec MINUTE = new ColumnSpec("minute", ColumnType.Integer);

	/**
	 * int
	 * 
	 */
	public static final ColumnSpec REPEAT = new ColumnSpec("repeat", ColumnType.Integer);

	/**
	 * int
	 * 
	 */
	public static final ColumnSpec SNOOZE = new ColumnSpec("snooz", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec IS_SNOOZED = new ColumnSpec("is_snoozed", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec ALERT = new ColumnSpec("alert", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec VOLUME = new ColumnSpec("volume", ColumnType.Integer);

	/**
	 * boolean in int
	 * バイブオプション
	 */
	public static final ColumnSpec VIBRATOR = new ColumnSpec("vibrator", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec WIDGET_ID = new ColumnSpec("widget_id", ColumnType.Integer);

	/**
	 * int
	 */
	public static final ColumnSpec SORT_ID = new ColumnSpec("sort_id", ColumnType.Integer);

	/**
	 * Typed Long like ID; every other column here is Integer or Text.
	 */
	public static final ColumnSpec TIMING_OF_SETTING = new ColumnSpec("timing_of_setting", ColumnType.Long);


	/**
	 * Static fields initialize in text order, so this array must stay below the constants it lists
	 * or it would hold nulls; the SNOOZE entry reads the column spelled snooz, and the comma after
	 * the last entry is legal and adds no element.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID,
		LABEL,
		ENABLE,
		HOUR,
		MINUTE,
		REPEAT,
		SNOOZE,
		IS_SNOOZED,
		ALERT,
		VOLUME, 
		VIBRATOR,
		WIDGET_ID,
		SORT_ID,
		TIMING_OF_SETTING,
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected IidaClockColumns() {
		super(null);	
	}
}
