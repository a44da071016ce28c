/*
 * Favorites table of the speed-selector home settings provider in CONTENT_URI, read through the
 * inherited ShortcutColumns layout over a Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class PanasonicSpeedSelectorFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.panasonic.mobile.speedselectorhome.settings/favorites");
	
	public PanasonicSpeedSelectorFavorites(Cursor cursor) {
		super(cursor);
	}
}
