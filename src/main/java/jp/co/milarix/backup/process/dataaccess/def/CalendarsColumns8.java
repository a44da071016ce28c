/*
 * Keeps the columns and lookups of CalendarsColumns5 but names the com.android.calendar authority.
 * Its AUTHORITY and CONTENT_URI hide the parent's, and getDefinitions is inherited unchanged.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class CalendarsColumns8 extends CalendarsColumns5 {

	public static final String AUTHORITY = "com.android.calendar";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/calendars");

	public CalendarsColumns8(Cursor c) {
		super(c);
	}
}
