package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

/**
 * Alarm table of the desk clock app's provider; rows are read through the AlarmColumns mapping.
 */
public class DeskclockColumns extends AlarmColumns {

	public static final Uri CONTENT_URI = Uri.parse("content://com.android.deskclock/alarm");

	public DeskclockColumns(Cursor cursor) {
		super(cursor);
	}
}
