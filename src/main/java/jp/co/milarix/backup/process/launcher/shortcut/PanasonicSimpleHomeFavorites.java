/*
 * Favorites table of the simple-home settings provider named in CONTENT_URI, read through the
 * inherited ShortcutColumns layout.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class PanasonicSimpleHomeFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.panasonic.mobile.simplehome.settings/favorites");
	
	public PanasonicSimpleHomeFavorites(Cursor cursor) {
		super(cursor);
	}
}
