/*
 * Inherits every column of CalendarAttendeesColumns4; its own CONTENT_URI hides the parent's
 * static URI field rather than overriding it.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarAttendeesColumns8 extends CalendarAttendeesColumns4 {
	/**
     * The content:// style URL for table "attendees"
     */
    public static final Uri CONTENT_URI =
    	Uri.parse("content://com.android.calendar/attendees");

    public CalendarAttendeesColumns8(Cursor base) {
		super(base);
	}

}
