/*
 * Favorites table of the launcher2 settings provider under the lge authority, read through
 * ShortcutColumns over a Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class LgLauncher2Favorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.lge.launcher2.settings/favorites");
	
	public LgLauncher2Favorites(Cursor cursor) {
		super(cursor);
	}
}
