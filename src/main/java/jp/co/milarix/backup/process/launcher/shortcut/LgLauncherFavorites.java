/*
 * Favorites table of the launcher settings provider under the lge authority, read through
 * ShortcutColumns over a Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class LgLauncherFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.lge.launcher.settings/favorites");
	
	public LgLauncherFavorites(Cursor cursor) {
		super(cursor);
	}
}
