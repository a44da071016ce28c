package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * CONTENT_URI comes from CalendarContract, which the platform provides only from API level 14.
 * Loading this class on an older platform fails, so use the 4 or 8 variant there.
 */
public class CalendarAlertsColumns14 extends ColumnDefinitions {
	/**
     * The content:// style URL for table "calendarAlerts"
     */
    public static final Uri CONTENT_URI =
    	CalendarContract.CalendarAlerts.CONTENT_URI;

  /**
    * The id column
    */
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

    /**
     * The Event id column
     */
    public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);

    /**
     * The Event begin time column
     */
    public static ColumnDefinition BEGIN = new ColumnDefinition("begin", ColumnType.Long);

    /**
     * The Event end time column
     */
    public static ColumnDefinition END = new ColumnDefinition("end", ColumnType.Long);

    /**
     * The Event alarm time column
     */
    public static ColumnDefinition ALARM_TIME = new ColumnDefinition("alarmTime", ColumnType.Long);

    /**
     * The schedule alarm state
     */
    public static ColumnDefinition STATE = new ColumnDefinition("state", ColumnType.Integer);

    /**
     * The schedule minutes
     */
    public static ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Integer);

    /**
     * The Event creation time column
     */
    public static ColumnDefinition CREATION_TIME = new ColumnDefinition("creationTime", ColumnType.Long);

    /**
     * The Event received time column
     */
    public static ColumnDefinition RECEIVED_TIME = new ColumnDefinition("receivedTime", ColumnType.Long);

    /**
     * The Event notify time column
     */
    public static ColumnDefinition NOTIFY_TIME = new ColumnDefinition("notifyTime", ColumnType.Long);

    /**
     * The same columns in the same order as CalendarAlertsColumns4, with ALARM_TIME naming the
     * same "alarmTime" column. Rows read through either class therefore line up.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{
    	_ID, EVENT_ID, BEGIN, END, ALARM_TIME, STATE, MINUTES, CREATION_TIME, RECEIVED_TIME, NOTIFY_TIME};

    public CalendarAlertsColumns14(Cursor base) {
		super(base);
    }

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
