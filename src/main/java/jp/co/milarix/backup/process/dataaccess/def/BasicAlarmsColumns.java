package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * Shared column layout for alarm tables whose time and flag columns are Integer. Subclasses supply
 * only the constructor and inherit getDefinitions.
 */
public abstract class BasicAlarmsColumns  extends ColumnDefinitions {
	/**
     * Bit encoding of days of week. This is a bit field for Alarm.
     *
     */
    public static final int MONDAY = 1;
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
    public static final ColumnDefinition HOUR = new ColumnDefinition("hour", ColumnType.Integer);
    public static final ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Integer);
    public static final ColumnDefinition DAYSOFWEEK = new ColumnDefinition("daysofweek", ColumnType.Integer);
    public static final ColumnDefinition ALARMTIME = new ColumnDefinition("alarmtime", ColumnType.Integer);
    public static final ColumnDefinition ENABLED = new ColumnDefinition("enabled", ColumnType.Integer);
    public static final ColumnDefinition VIBRATE = new ColumnDefinition("vibrate", ColumnType.Integer);
    public static final ColumnDefinition MESSAGE = new ColumnDefinition("message", ColumnType.Text);
    public static final ColumnDefinition ALERT = new ColumnDefinition("alert", ColumnType.Text);
    
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, HOUR, MINUTES,
            DAYSOFWEEK, ALARMTIME, ENABLED, VIBRATE, MESSAGE, ALERT };
    
	protected BasicAlarmsColumns(Cursor base) {
		super(base);
	}

	/**
     * Does the daysOfWeek value contain day.
     * @param daysOfWeek Days of week.
     * @param day A day to check.
     * @return true if day is set, false otherwise.
     */
	public static boolean doesDaysOfWeekContainDay(int daysOfWeek, int day) {
        // This is true only when every bit of day is set, so a combined mask needs all of its
        // days. With daysOfWeek 17, FRIDAY (16) gives true and TUESDAY (2) gives false. A day of 0
        // always gives true.
        return (daysOfWeek & day) == day;
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
