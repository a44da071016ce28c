package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

/**
 * Favorites table of the home settings provider named in CONTENT_URI, read through ShortcutColumns
 * over a Cursor.
 */
public class SharpHomeFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://jp.co.sharp.android.home.settings/favorites");
	
	public SharpHomeFavorites(Cursor cursor) {
		super(cursor);
	}
}
