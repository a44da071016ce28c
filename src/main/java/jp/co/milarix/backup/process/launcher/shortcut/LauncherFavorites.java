/*
 * Favorites table of the launcher settings provider, read through the inherited ShortcutColumns
 * layout over a Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class LauncherFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.android.launcher.settings/favorites");
	
	public LauncherFavorites(Cursor cursor) {
		super(cursor);
	}
}
