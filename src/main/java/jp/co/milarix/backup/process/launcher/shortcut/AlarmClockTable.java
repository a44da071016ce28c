/*
 * Alarm table URI of the alarm clock provider, paired with the AlarmColumns layout over a given
 * Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class AlarmClockTable extends AlarmColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.android.alarmclock/alarm");
	
	public AlarmClockTable(Cursor cursor) {
		super(cursor);
	}
}
