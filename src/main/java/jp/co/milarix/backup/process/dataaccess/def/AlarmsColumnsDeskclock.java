/*
 * Points the shared alarm column layout of BasicAlarmsColumns at the com.android.deskclock alarm
 * provider.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

/**
 * 標準アラームアプリ
 */
public class AlarmsColumnsDeskclock extends BasicAlarmsColumns {

	public static final Uri CONTENT_URI =
			Uri.parse("content://com.android.deskclock/alarm");
	
	public AlarmsColumnsDeskclock(Cursor cursor) {
		super(cursor);
	}
}
