/*
 * Inherits every column and getDefinitions of CalendarAlertsColumns4; its own CONTENT_URI hides
 * the parent's static field instead of overriding it.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarAlertsColumns8 extends CalendarAlertsColumns4 {

	/**
     * The content:// style URL for table "calendarAlerts"
     */
    public static final Uri CONTENT_URI =
    		Uri.parse("content://com.android.calendar/calendar_alerts");

    public CalendarAlertsColumns8(Cursor base) {
		super(base);
    }

}
