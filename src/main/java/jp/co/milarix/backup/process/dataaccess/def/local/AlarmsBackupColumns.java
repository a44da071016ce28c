/*
 * Column layout and helpers for the backed-up alarms table. COLUMNS is the full row layout with
 * backup_id prepended, and SUMMARY_COLUMNS, paired by position with SUMMARY_COLUMN_NAME_RES_ID,
 * picks the alarm time and name for the summary CSV. The static helpers read a repeattype bit mask
 * against the day constants and split an HHmm alarmtime string into hour and minutes.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class AlarmsBackupColumns extends AbstractBackupColumns {
	
	/**
	 * Each day has its own bit, so a repeattype can combine days: MONDAY | FRIDAY is 0x01000100.
	 */
	public static final int SUNDAY =		0x10000000;
	public static final int MONDAY =		0x01000000;
	public static final int TUESDAY =		0x00100000;
	public static final int WEDNESDAY =		0x00010000;
	public static final int THURSDAY =		0x00001000;
	public static final int FRIDAY =		0x00000100;
	public static final int SATURDAY =		0x00000010;
	
	/**
	 * doesRepeatEveryWeek matches WEEKDAY and EVERYDAY exactly, not by bit test. doesRepeatAtDay
	 * returns true for EVERYDAY whatever day is passed, and tests WEEKDAY's day bits like any other.
	 */
	public static final int WEEKDAY =		0x0FFFFF04;
	public static final int EVERYDAY =		0xFFFFFFF3;
	public static final int REPEAT_AT_ONCE =	0x00000001;
	public static final int REPEAT_EVERY_WEEK =	0x00000005;
	
	public static final int ALARMSOUND_MELODY =				0;
	public static final int ALARMSOUND_VIBRATION =				1;
	public static final int ALARMSOUND_MELODY_VIBRATION =		2;
	public static final int ALARMSOUND_SPEECH =					3;
	
	public static final String BACKUP_NAME = "alarms";
	public static final ColumnDefinition _ID =			new ColumnDefinition("_id", ColumnType.Long);
	public static final ColumnDefinition ACTIVE =			new ColumnDefinition("active", ColumnType.Integer);
	public static final ColumnDefinition CREATETIME =		new ColumnDefinition("createtime", ColumnType.Long);
	public static final ColumnDefinition ALERTTIME =		new ColumnDefinition("alerttime", ColumnType.Long);
	public static final ColumnDefinition ALARMTIME =		new ColumnDefinition("alarmtime", ColumnType.Integer);
	public static final ColumnDefinition REPEATTYPE =	new ColumnDefinition("repeattype", ColumnType.Integer);
	public static final ColumnDefinition NOTITYPE =		new ColumnDefinition("notitype", ColumnType.Integer);
	public static final ColumnDefinition SNZACTIVE =		new ColumnDefinition("snzactive", ColumnType.Integer);
	public static final ColumnDefinition SNZDURATION =	new ColumnDefinition("snzduration", ColumnType.Integer);
	public static final ColumnDefinition SNZREPEAT =		new ColumnDefinition("snzrepeat", ColumnType.Integer);
	public static final ColumnDefinition SNZCOUNT =			new ColumnDefinition("snzcount", ColumnType.Integer);
	public static final ColumnDefinition DAILYBRIEF =	new ColumnDefinition("dailybrief", ColumnType.Integer);
	public static final ColumnDefinition SBDACTIVE =		new ColumnDefinition("sbdactive", ColumnType.Integer);
	public static final ColumnDefinition SBDDURATION =	new ColumnDefinition("sbdduration", ColumnType.Integer);
	public static final ColumnDefinition SBDTONE =			new ColumnDefinition("sbdtone", ColumnType.Integer);
	public static final ColumnDefinition ALARMSOUND =	new ColumnDefinition("alarmsound", ColumnType.Integer);
	public static final ColumnDefinition ALARMTONE =	new ColumnDefinition("alarmtone", ColumnType.Integer);
	public static final ColumnDefinition VOLUME =			new ColumnDefinition("volume", ColumnType.Integer);
	public static final ColumnDefinition SBDURI =			new ColumnDefinition("sbduri", ColumnType.Integer);
	public static final ColumnDefinition ALARMURI =		new ColumnDefinition("alarmuri", ColumnType.Text);
	public static final ColumnDefinition NAME =			new ColumnDefinition("name", ColumnType.Text);

	/**
	 * After mergeCommons, backup_id sits at index 0 and each listed column moves up one place.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
		_ID,
		ACTIVE,
		CREATETIME,
		ALERTTIME,
		ALARMTIME,
		REPEATTYPE,
		NOTITYPE,
		SNZACTIVE,
		SNZDURATION,
		SNZREPEAT,
		SNZCOUNT,
		DAILYBRIEF,
		SBDACTIVE,
		SBDDURATION,
		SBDTONE,
		ALARMSOUND,
		ALARMTONE,
		VOLUME,
		SBDURI,
		ALARMURI,
		NAME //20
	});
	
	/**
	 * Summary column i is labelled by SUMMARY_COLUMN_NAME_RES_ID[i], so both arrays must keep the
	 * same length and order.
	 */
	public static final ColumnDefinition[] SUMMARY_COLUMNS = new ColumnDefinition[] {
		ALARMTIME,
		NAME,
	};
	
	public static final int[] SUMMARY_COLUMN_NAME_RES_ID = new int[] {
		R.string.colname_alarm_time,
		R.string.colname_alarm_message,
	};
	
	/**
	 * Each definition's string form is joined with commas, giving a sort over backup id, then row
	 * id.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[] {
		BACKUP_ID,
		_ID,
	});
	
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	
	public AlarmsBackupColumns(Cursor delegate) {
		super(delegate);
	}
	
	/**
	 * For values other than EVERYDAY, every bit of dayOfWeek must be set. With repeattype MONDAY |
	 * FRIDAY, FRIDAY gives 0x00000100 after masking, which is true, while SUNDAY gives 0, which is
	 * false.
	 */
	public static boolean doesRepeatAtDay(int repeattype, int dayOfWeek) {
		boolean result = false;
		switch (repeattype) {
		case EVERYDAY:
			result = true;
			break;
		default:
			if ((repeattype & dayOfWeek) == dayOfWeek) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	public static boolean doesRepeatEveryWeek(int repeattype) {
		boolean result = false;
		switch (repeattype) {
		case EVERYDAY:
		case WEEKDAY:
			result = true;
			break;
		default:
			// Both bits of REPEAT_EVERY_WEEK must be set: REPEAT_AT_ONCE, 1, masks to 1, not 5, so
			// it is false.
			if ((repeattype & REPEAT_EVERY_WEEK) == REPEAT_EVERY_WEEK) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * The hour is everything but the last two characters: "930" gives 9 and "1045" gives 10. Null
	 * or any other length gives null, and non-digits throw NumberFormatException.
	 */
	public static Integer getHour(String alarmtime) {
		Integer hour = null;
		if (alarmtime != null) {
			switch (alarmtime.length()) {
			case 3:
			case 4:
				hour = Integer.valueOf(alarmtime.substring(0, alarmtime.length() - 2));
				break;
			}
		}
		return hour;
	}
	
	/**
	 * The minutes are the last two characters: "930" gives 30. Null or a length other than 3 or 4
	 * gives null.
	 */
	public static Integer getMinutes(String alarmtime) {
		Integer minutes = null;
		if (alarmtime != null) {
			switch (alarmtime.length()) {
			case 3:
			case 4:
				minutes = Integer.valueOf(alarmtime.substring(alarmtime.length() - 2));
				break;
			}
		}
		return minutes;
	}
}
