/*
 * Favorites table of the home-settings provider in CONTENT_URI, read through the inherited
 * ShortcutColumns layout over a Cursor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class FujitsuHomeFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.fujitsu.mobile_phone.home.settings/favorites");
	
	public FujitsuHomeFavorites(Cursor cursor) {
		super(cursor);
	}
}
