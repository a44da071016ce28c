/*
 * Attaches one more launcher's favorites content URI to the shared shortcut-column base, whose
 * constructor receives the given cursor unchanged.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

public class HomeShortcutsColumnsSecSharpLauncher extends BasicHomeShortcutsColumns {
	public final static Uri CONTENT_URI = Uri.parse("content://jp.co.sharp.android.home.settings/favorites");

	public HomeShortcutsColumnsSecSharpLauncher(Cursor cursor) {
		super(cursor);
	}
}
