/*
 * Describes the alarms table for alarm backup and restore by listing each column's name and type
 * and returning them through getColumns. Static helpers split a stored alarm time string into hour
 * and minute and test bits of the active value. DISPLAY_COLUMNS and LABEL_RES_IDS hold two entries
 * each, in matching order: alarm time, then name. SELECT_COLUMNS joins the inherited keyColumn
 * with ID. ContentTableMapper and TableRegistryImpl in this package read these static arrays and
 * strings.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

/**
 * アラーム設定復旧用
 *
 */
public class AlarmsTable extends ColumnSet {
	/** _ID */
	public static final ColumnSpec ID = new ColumnSpec(
			"_id", ColumnType.Long);
	/** ACTIVE */
	public static final ColumnSpec ACTIVE = new ColumnSpec(
			"active", ColumnType.Integer);
	/** CREATE_TIME */
	public static final ColumnSpec CREATE_TIME = new ColumnSpec(
			"createtime", ColumnType.Long);
	/** ALERT_TIME */
	public static final ColumnSpec ALERT_TIME = new ColumnSpec(
			"alerttime", ColumnType.Long);
	/** ALARM_TIME */
	public static final ColumnSpec ALARM_TIME = new ColumnSpec(
			"alarmtime", ColumnType.Integer);
	/** REPEAT_TYPE */
	public static final ColumnSpec REPEAT_TYPE = new ColumnSpec(
			"repeattype", ColumnType.Integer);
	/** NOTI_TYPE */
	public static final ColumnSpec NOTI_TYPE = new ColumnSpec(
			"notitype", ColumnType.Integer);
	/** SNOOZE_ACTIVE */
	public static final ColumnSpec SNOOZE_ACTIVE = new ColumnSpec(
			"snzactive", ColumnType.Integer);
	/** SNOOZE_DURATION */
	public static final ColumnSpec SNOOZE_DURATION = new ColumnSpec(
			"snzduration", ColumnType.Integer);
	/** SNOOZE_REPEAT */
	public static final ColumnSpec SNOOZE_REPEAT = new ColumnSpec(
			"snzrepeat", ColumnType.Integer);
	/** SNOOZE_COUNT */
	public static final ColumnSpec SNOOZE_COUNT = new ColumnSpec(
			"snzcount", ColumnType.Integer);
	/** DAILY_BRIEF */
	public static final ColumnSpec DAILY_BRIEF = new ColumnSpec(
			"dailybrief", ColumnType.Integer);
	/** SBD_ACTIVE */
	public static final ColumnSpec SBD_ACTIVE = new ColumnSpec(
			"sbdactive", ColumnType.Integer);
	/** SBD_DURATION */
	public static final ColumnSpec SBD_DURATION = new ColumnSpec(
			"sbdduration", ColumnType.Integer);
	/** SBD_TONE */
	public static final ColumnSpec SBD_TONE = new ColumnSpec(
			"sbdtone", ColumnType.Integer);
	/** ALARM_SOUND */
	public static final ColumnSpec ALARM_SOUND = new ColumnSpec(
			"alarmsound", ColumnType.Integer);
	/** ALARM_TONE */
	public static final ColumnSpec ALARM_TONE = new ColumnSpec(
			"alarmtone", ColumnType.Integer);
	/** VOLUME */
	public static final ColumnSpec VOLUME = new ColumnSpec(
			"volume", ColumnType.Integer);
	/** SBD_URI */
	public static final ColumnSpec SBD_URI = new ColumnSpec(
			"sbduri", ColumnType.Integer);
	/** ALARM_URI */
	public static final ColumnSpec ALARM_URI = new ColumnSpec(
			"alarmuri", ColumnType.Text);
	/** NAME */
	public static final ColumnSpec NAME = new ColumnSpec(
			"name", ColumnType.Text);
	
	/**
	 * Every column of the table in declaration order. getColumns returns this same array, so all
	 * callers share one instance.
	 */
	public static final ColumnSpec[] COLUMNS = columnsOf(new ColumnSpec[] {
		ID, 
		ACTIVE,
		CREATE_TIME,
		ALERT_TIME,
		ALARM_TIME,
		REPEAT_TYPE,
		NOTI_TYPE,
		SNOOZE_ACTIVE,
		SNOOZE_DURATION,
		SNOOZE_REPEAT,
		SNOOZE_COUNT,
		DAILY_BRIEF,
		SBD_ACTIVE,
		SBD_DURATION,
		SBD_TONE,
		ALARM_SOUND,
		ALARM_TONE,
		VOLUME,
		SBD_URI,
		ALARM_URI,
		NAME
	});
	
	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}
	
	/**
	 * The cursor goes straight to ColumnSet. Unlike the other table classes here, this one is
	 * built from a cursor and has a public constructor.
	 */
	public AlarmsTable(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * アラーム時刻(時)をパースする
	 * @param time
	 * @return
	 */
	public static Integer parseHour(String time) {
		if(time == null) {
			return null;
		}
		// Only 3- or 4-character strings are split, and the hour is everything before the last two
		// characters: "730" gives 7 and "1245" gives 12. Other lengths, including the empty
		// string, return null. Non-digit text makes Integer.valueOf throw NumberFormatException.
		switch(time.length()) {
		case 3: case 4: {
			return Integer.valueOf(time.substring(0, time.length() - 2));
		}
		}
		return null;
	}
	
	/**
	 * アラーム時刻(分)をパースする
	 * @param time
	 * @return
	 */
	public static Integer parseMinute(String time) {
		if(time == null) {
			return null;
		}
		// Uses the same length rule as parseHour, but the minute is the last two characters, so
		// "730" gives 30 and "1205" gives 5.
		switch(time.length()) {
		case 3: case 4: {
			return Integer.valueOf(time.substring(time.length() - 2));
		}
		}
		return null;
	}

	/**
	 * アラームの有効/無効フラグを取得
	 * @param active
	 * @return
	 */
	public static boolean isEnabled(int active) {
		// 特定の値は常に有効とみなす
		if(active == -13 ||
				active == 268435204) {
			return true;
		}
		// Both the 1 bit and the 4 bit must be set. Active 7 gives 7 & 5 = 5, which is true;
		// active 4 gives 4, which is false.
		if((active & 5) == 5) {
			return true;
		}
		return false;
	}

	/**
	 * アラーム設定フラグの所持チェック
	 * @param active
	 * @param flag
	 * @return
	 */
	public static boolean hasFlag(int active, int flag) {
		// 特定の値は常に有効とみなす
		if(active == -13 ||
				active == 268435204) {
			return true;
		}
		// Every bit of flag must also be set in active, so a flag of 0 always passes. For example,
		// active 6 with flag 2 is true, but with flag 3 it is false because 6 & 3 = 2.
		if((active & flag) == flag) {
			return true;
		}
		return false;
	}
	
	/** 表示項目 */
	public static final ColumnSpec[] DISPLAY_COLUMNS = new ColumnSpec[] {
		ALARM_TIME,
		NAME,
	};
	/** 表示項目名 */
	public static final int[] LABEL_RES_IDS = new int[] {
		R.string.colname_alarm_time,
		R.string.colname_alarm_message,
	};
	
	/**
	 * TextUtils.join calls toString on each element, so the result depends on how ColumnSpec
	 * renders itself. ContentTableMapper passes this string as the alarms table's selection.
	 */
	public static final String SELECT_COLUMNS = TextUtils.join(",", new ColumnSpec[] {
		keyColumn,
		ID
	});
}
