/*
 * Keeps the CalendarExtendedPropertiesColumns4 column list unchanged. It only hides CONTENT_URI
 * with the com.android.calendar extended properties authority.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarExtendedPropertiesColumns8 extends CalendarExtendedPropertiesColumns4 {

    public static final Uri CONTENT_URI = Uri.parse("content://com.android.calendar/extendedproperties");
    
    public CalendarExtendedPropertiesColumns8(Cursor cursor) {
        super(cursor);
    }
    
}
