/*
 * Describes the alarm table at CONTENT_URI as a fixed list of named, typed columns. The list is
 * passed with a Cursor to the ColumnDefinitions base and reported by getDefinitions. It also holds
 * day-of-week bits for daysofweek and two stateless static helpers. These map a snooze interval or
 * snooze count to an index through the shared suitableIndexOf search.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class AlarmsColumnsTimerapps extends ColumnDefinitions {
	 /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI =
        Uri.parse("content://jp.co.sharp.android.timerapps.alarm/alarms/");

    /**
     * Bit encoding of days of week.
     *
     */
    public static final int MONDAY = 1;
    /**
     * With MONDAY these are distinct powers of two, so one daysofweek integer can hold any set of
     * days: Monday and Friday give 1 + 16 = 17.
     */
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 8;
    public static final int FRIDAY = 16;
    public static final int SATURDAY = 32;
    public static final int SUNDAY = 64;
    
    /**
     * The columns we select when querying for an alarm
     */
    public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    /**
     * Only _ID (Long), DAYSOFWEEK and ENABLED (Integer) are numeric here; hour, minutes, alarmtime
     * and vibrate are Text, unlike in BasicAlarmsColumns.
     */
    public static final ColumnDefinition HOUR = new ColumnDefinition("hour", ColumnType.Text);
    public static final ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Text);
    public static final ColumnDefinition DAYSOFWEEK = new ColumnDefinition("daysofweek", ColumnType.Integer);
    public static final ColumnDefinition ALARMTIME = new ColumnDefinition("alarmtime", ColumnType.Text);
    public static final ColumnDefinition ENABLED = new ColumnDefinition("enabled", ColumnType.Integer);
    public static final ColumnDefinition VIBRATE = new ColumnDefinition("vibrate", ColumnType.Text);
    public static final ColumnDefinition MESSAGE = new ColumnDefinition("message", ColumnType.Text);
    public static final ColumnDefinition ALERT = new ColumnDefinition("alert", ColumnType.Text);
    public static final ColumnDefinition DAY = new ColumnDefinition("day", ColumnType.Text);
    public static final ColumnDefinition RPT = new ColumnDefinition("rpt", ColumnType.Text);
    public static final ColumnDefinition VOLUME = new ColumnDefinition("volume", ColumnType.Text);
    public static final ColumnDefinition SNOOZEENABLE = new ColumnDefinition("snoozeenable", ColumnType.Text);
    public static final ColumnDefinition SNOOZEINTERVAL = new ColumnDefinition("snoozeinterval", ColumnType.Text);
    public static final ColumnDefinition SNOOZETIMES = new ColumnDefinition("snoozetimes", ColumnType.Text);
    
    /**
     * Lists all 15 column constants once, in the order getDefinitions reports them.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{_ID, HOUR, MINUTES, DAYSOFWEEK, ALARMTIME,
		ENABLED, VIBRATE, MESSAGE, ALERT, DAY, RPT, VOLUME, SNOOZEENABLE, SNOOZEINTERVAL, SNOOZETIMES};

    public AlarmsColumnsTimerapps(Cursor base) {
		super(base);
    }

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same static array on every call rather than a copy.
		return COLUMNS;
	}
    
	/**
	 * Returns i at the first element equal to num + 1; otherwise it returns the index of the
	 * closest element plus one, or -1 for an empty list. With {1..10} and num 3, it meets 4 at
	 * index 3 and returns 3.
	 */
	private static int suitableIndexOf(int[] list, int num) {
        // 最も近い値のインデックスに1を加えた値を返す
        int bestIndex = -1;
        // Holds the signed difference of the best match so far; starting at Integer.MAX_VALUE
        // means the first element is always taken.
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < list.length; i++) {
            int diff = list[i] - num;
            if (diff == 1) {
                return i;
            }
            // The strict comparison keeps the earlier element on a tie: {1, 5} with num 3 keeps
            // index 0 and returns 1.
            if (Math.abs(diff) < Math.abs(distance)) {
                distance = diff;
                bestIndex = i + 1;
            }
        }
        return bestIndex;
	}
	
	/**
	 * スヌーズ時間値
	 */
	public static final int[] SNZDURATIONS = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
	
	/**
	 * スヌーズ時間値からインデックスへ変換する
	 */
	public static int toSuitableSnzDurationIndex(int dur) {
        // Examples: 3 gives 3, 0 gives 0 (1 sits at index 0), and 10 gives 10.
        return suitableIndexOf(SNZDURATIONS, dur);
	}
	
	/**
	 * スヌーズ回数
	 */
	public static final int[] SNZREPEATS = { 1, 2, 3, 4, 5, 6 };
	
	/**
	 * スヌーズ回数からインデックスへ変換する
	 */
	public static int toSuitableSnzRepeatIndex(int rep) {
        // Past the end of the list the last element wins: 9 returns 5 + 1 = 6.
        return suitableIndexOf(SNZREPEATS, rep);
	}
}
