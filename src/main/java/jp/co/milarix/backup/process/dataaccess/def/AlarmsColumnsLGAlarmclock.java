/*
 * Describes the alarm table of the LG clock provider: its content URI, typed column definitions,
 * weekday bit flags and a table of snooze values. getDefinitions supplies COLUMNS to the
 * ColumnDefinitions base, which is built from the given cursor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * LG 標準アラームアプリ
 */
public class AlarmsColumnsLGAlarmclock extends ColumnDefinitions {

	public static final Uri CONTENT_URI =
			Uri.parse("content://com.lge.clock.alarmclock.ALProvider/alarms");
	
	public static final ColumnDefinition WIDGET_YN = 
			new ColumnDefinition("widget_yn", ColumnType.Text);
	
	public static final ColumnDefinition PUZZLE = 
			new ColumnDefinition("puzzle", ColumnType.Text);
	
	public static final ColumnDefinition ENABLED = 
			new ColumnDefinition("enabled", ColumnType.Integer);
	
	public static final ColumnDefinition VIB = 
			new ColumnDefinition("vib", ColumnType.Text);
	
	public static final ColumnDefinition TONE = 
			new ColumnDefinition("tone", ColumnType.Text);
	
	public static final ColumnDefinition MINUTES = 
			new ColumnDefinition("minutes", ColumnType.Integer);
	
	public static final ColumnDefinition MEMO = 
			new ColumnDefinition("memo", ColumnType.Text);
	
	public static final ColumnDefinition _ID = 
			new ColumnDefinition("_id", ColumnType.Long);
	
	public static final ColumnDefinition DAYSOFWEEK = 
			new ColumnDefinition("daysofweek", ColumnType.Integer);
	
	public static final ColumnDefinition HOUR = 
			new ColumnDefinition("hour", ColumnType.Integer);
	
	public static final ColumnDefinition SNOOZE = 
			new ColumnDefinition("snooze", ColumnType.Integer);
	
	/**
	 * Lists every column declared above, in declaration order. A column left out of this array is
	 * not reported by getDefinitions.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		WIDGET_YN,
		PUZZLE,
		ENABLED,
		VIB,
		TONE,
		MINUTES,
		MEMO,
		_ID,
		DAYSOFWEEK,
		HOUR,
		SNOOZE,
	};

	/**
	 * Each weekday is a single bit, with Monday as the lowest, so days combine by OR. For example,
	 * Monday plus Sunday gives 0x041.
	 */
	public static final int MONDAY =	0x001;
	public static final int TUESDAY =	0x002;
	public static final int WEDNESDAY =	0x004;
	public static final int THURSDAY =	0x008;
	public static final int FRIDAY =	0x010;
	public static final int SATURDAY =	0x020;
	public static final int SUNDAY =	0x040;
	
	/**
	 * Eight fixed values starting at 0. This class has no helper that maps an arbitrary number to
	 * an entry of this table.
	 */
	public static final int[] SNZDURATIONS = new int[] {
		0, 5, 10, 15, 20, 25, 30, 60
	};
	
	public AlarmsColumnsLGAlarmclock(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Returns the shared static array, so every instance reports the same definitions.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
