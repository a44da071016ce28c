package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

/**
 * Favorites table of the twlauncher settings provider in CONTENT_URI, read through the inherited
 * ShortcutColumns layout over a Cursor.
 */
public class SamsungTwLauncherFavorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.sec.android.app.twlauncher.settings/favorites");
	
	public SamsungTwLauncherFavorites(Cursor cursor) {
		super(cursor);
	}
}
