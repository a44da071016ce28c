/*
 * Reuses the CalendarRemidersColumns4 columns unchanged. It only hides CONTENT_URI with the
 * com.android.calendar reminders authority.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarRemidersColumns8 extends CalendarRemidersColumns4 {

    public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/reminders");
    
    public CalendarRemidersColumns8(Cursor cursor) {
        super(cursor);
    }
    
}
