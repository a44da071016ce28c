/*
 * Pairs a launcher favorites content URI with the shared shortcut-column base; beyond that
 * constant, the class only passes the cursor it is built with upward.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class HomeShortcutsColumnsSecPanaSpeedLauncher extends BasicHomeShortcutsColumns {

	public final static Uri CONTENT_URI = Uri.parse("content://com.panasonic.mobile.speedselectorhome.settings/favorites");
	public HomeShortcutsColumnsSecPanaSpeedLauncher(Cursor cursor) {
		super(cursor);
	}

}
