/*
 * Describes the alarm table of the IIDA clock provider: its content URI, one typed
 * ColumnDefinition per column and the weekday flags used in its repeat value. getDefinitions hands
 * the COLUMNS list to the ColumnDefinitions base, which receives the cursor through the
 * constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * IIDA時計アラーム
 */
public class AlarmsColumnsIidaClock extends ColumnDefinitions {

	public static final Uri CONTENT_URI =
			Uri.parse(
					"content://com.kddi.android.iida.iidaclock.IidaClockAlarmProvider/alarms/");
	
	public static final ColumnDefinition _ID =
			new ColumnDefinition("_id", ColumnType.Long);
	
	public static final ColumnDefinition LABEL =
			new ColumnDefinition("label", ColumnType.Text);
	
	public static final ColumnDefinition ENABLE =
			new ColumnDefinition("enable", ColumnType.Integer);

	public static final ColumnDefinition HOUR =
			new ColumnDefinition("hour", ColumnType.Integer);

	public static final ColumnDefinition MINUTE =
			new ColumnDefinition("minute", ColumnType.Integer);

	public static final ColumnDefinition REPEAT =
			new ColumnDefinition("repeat", ColumnType.Integer);

	public static final ColumnDefinition SNOOZ =
			new ColumnDefinition("snooz", ColumnType.Integer);

	public static final ColumnDefinition IS_SNOOZED =
			new ColumnDefinition("is_snoozed", ColumnType.Integer);

	public static final ColumnDefinition ALERT =
			new ColumnDefinition("alert", ColumnType.Integer);

	public static final ColumnDefinition VOLUME =
			new ColumnDefinition("volume", ColumnType.Integer);

	public static final ColumnDefinition VIBRATOR =
			new ColumnDefinition("vibrator", ColumnType.Integer);

	public static final ColumnDefinition WIDGET_ID =
			new ColumnDefinition("widget_id", ColumnType.Integer);

	public static final ColumnDefinition SORT_ID =
			new ColumnDefinition("sort_id", ColumnType.Integer);

	public static final ColumnDefinition TIMING_OF_SETTING =
			new ColumnDefinition("timing_of_setting", ColumnType.Long);

	/**
	 * Each weekday occupies its own hex digit rather than its own bit. Sunday is the top digit,
	 * then Monday through Saturday descend, and the lowest digit is unused. For example, Monday
	 * plus Friday gives 0x01000100.
	 */
	public static final int MONDAY =		0x01000000;
	public static final int TUESDAY =		0x00100000;
	public static final int WEDNESDAY =		0x00010000;
	public static final int THURSDAY =		0x00001000;
	public static final int FRIDAY =		0x00000100;
	public static final int SATURDAY =		0x00000010;
	public static final int SUNDAY =		0x10000000;
	
	/**
	 * Only columns listed here are reported by getDefinitions. This one static array is returned
	 * to every instance, so any change made through it is seen by all of them.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		LABEL,
		ENABLE,
		HOUR,
		MINUTE,
		REPEAT,
		SNOOZ,
		IS_SNOOZED,
		ALERT,
		VOLUME,
		VIBRATOR,
		WIDGET_ID,
		SORT_ID,
		TIMING_OF_SETTING,
	};

	public AlarmsColumnsIidaClock(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared COLUMNS array itself rather than a copy.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
