/*
 * Supplies the shared shortcut-column base with another launcher's favorites content URI and
 * forwards the constructor's cursor to it.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class HomeShortcutsColumnsSecTwLauncher extends BasicHomeShortcutsColumns {
	public final static Uri CONTENT_URI = Uri.parse("content://com.sec.android.app.twlauncher.settings/favorites");
	public HomeShortcutsColumnsSecTwLauncher(Cursor cursor) {
		super(cursor);
	}

}
