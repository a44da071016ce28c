/*
 * Uses the CalendarEventsColumns5 column list unchanged, but points to the com.android.calendar
 * events authority instead.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarEventsColumns8 extends CalendarEventsColumns5 {

    public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/events");
    
    public CalendarEventsColumns8(Cursor cursor) {
        super(cursor);
    }

}
