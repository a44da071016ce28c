/*
 * Names the columns of the alarm table at CONTENT_URI as ColumnSpec constants, with HOUR, MINUTES
 * and most settings typed Text, and gives fifteen of them in COLUMNS to MappedCursor through
 * getColumns. Four aliases (LABEL, HOLIDAY_TYPE, SNOOZE_COUNT, MYTONE_URI) are the same objects as
 * MESSAGE, RPT, SNOOZE_TIMES and ALERT, so either name reads the same column. The int arrays list
 * the values each setting takes. The protected constructor passes a null cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.net.Uri;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class TimerAppsColumns extends MappedCursor {

	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.sharp.android.timerapps.alarm/alarms/");

	/**
	 * Long
	 */
	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	/**
	 * Text
	 */
	public static final ColumnSpec HOUR = new ColumnSpec("hour", ColumnType.Text);

	/**
	 * Text
	 */
	public static final ColumnSpec MINUTES = new ColumnSpec("minutes", ColumnType.Text);

	/**
	 * int
	 */
	public static final ColumnSpec DAYS_OF_WEEK = new ColumnSpec("daysofweek", ColumnType.Integer);

	/**
	 * Text
	 */
	public static final ColumnSpec ALARM_TIME = new ColumnSpec("alarmtime", ColumnType.Text);

	/**
	 *   int
	 */
	public static final ColumnSpec ENABLED = new ColumnSpec("enabled", ColumnType.Integer);

	/**
	 * Text
	 */
	public static final ColumnSpec VIBRATE = new ColumnSpec("vibrate", ColumnType.Text);

	/**
	 * Text
	 */
	public static final ColumnSpec MESSAGE = new ColumnSpec("message", ColumnType.Text);

	/**
	 * Text
	 */
	public static final ColumnSpec ALERT = new ColumnSpec("alert", ColumnType.Text);


	/**
	 * Text
	 */
	public static final ColumnSpec DAY = new ColumnSpec("day", ColumnType.Text);


	/**
	 * Text
	 * 繰り返し回数
	 */
	public static final ColumnSpec RPT = new ColumnSpec("rpt", ColumnType.Text);

	/**
	 * Text
	 * アラーム音量
	 */
	public static final ColumnSpec VOLUME = new ColumnSpec("volume", ColumnType.Text);

	/**
	 * Text
	 * スヌーズの有効設定
	 */
	public static final ColumnSpec SNOOZE_ENABLE = new ColumnSpec("snoozeenable", ColumnType.Text);


	/**
	 * Text
	 */
	public static final ColumnSpec SNOOZE_INTERVAL = new ColumnSpec("snoozeinterval", ColumnType.Text);

	/**
	 * Text
	 */
	public static final ColumnSpec SNOOZE_TIMES = new ColumnSpec("snoozetimes", ColumnType.Text);


	/**
	 * ラベル (the alarm's message)
	 */
	public static final ColumnSpec LABEL = MESSAGE;

	/**
	 * 休日設定: 0 the days of daysofweek, 1 every weekday, 2 holidays
	 */
	public static final ColumnSpec HOLIDAY_TYPE = RPT;

	/**
	 * スヌーズ繰返し回数
	 */
	public static final ColumnSpec SNOOZE_COUNT = SNOOZE_TIMES;

	/**
	 * 着信音のURI
	 */
	public static final ColumnSpec MYTONE_URI = ALERT;

	/**
	 * 鳴動時間
	 */
	public static final ColumnSpec RING_LENGTH = new ColumnSpec("ringlength", ColumnType.Integer);

	/**
	 * フェードイン時間
	 */
	public static final ColumnSpec FADE_IN_TIME = new ColumnSpec("fadeintime", ColumnType.Integer);

	/**
	 * 着うた設定 (1: a ringtone with vibration)
	 */
	public static final ColumnSpec RINGTONE_TYPE = new ColumnSpec("ringtonetype", ColumnType.Integer);

	/**
	 * バイブレーションのパターン
	 */
	public static final ColumnSpec VIBRATION_PATTERN = new ColumnSpec("vibrationpattern", ColumnType.Integer);

	/**
	 * Holds only the fifteen base columns: the aliases add no entries, and RING_LENGTH,
	 * FADE_IN_TIME, RINGTONE_TYPE and VIBRATION_PATTERN are declared above but not listed, so
	 * getColumns does not return them. Static fields initialize in text order, so the aliases and
	 * this array must stay below the constants they name or they would be null.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID,
		HOUR,
		MINUTES,
		DAYS_OF_WEEK,
		ALARM_TIME,
		ENABLED,
		VIBRATE,
		MESSAGE,
		ALERT,
		DAY,
		RPT,
		VOLUME,
		SNOOZE_ENABLE,
		SNOOZE_INTERVAL,
		SNOOZE_TIMES
	};

	/**
	 * Ten values, each one more than its index: RPT_VALUES[0] is 1 and RPT_VALUES[9] is 10.
	 */
	public static final int[] RPT_VALUES = {
		1, 2, 3 ,4 ,5 ,6 ,7 ,8 ,9, 10
	};

	/**
	 * Six values that follow the same rule, so SNOOZE_TIMES_VALUES[i] is i + 1.
	 */
	public static final int[] SNOOZE_TIMES_VALUES = {
		1, 2, 3, 4, 5, 6
	};

	/**
	 * The volume levels the alarm takes, ascending.
	 */
	public static final int[] VOLUME_LEVELS = {
		1, 2, 3, 4, 5, 6, 7
	};

	/**
	 * The fade-in times (seconds) the alarm takes, ascending.
	 */
	public static final int[] FADE_IN_TIMES = {
		0, 5, 10, 15, 30, 60
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected TimerAppsColumns() {
		super(null);	
	}
}
