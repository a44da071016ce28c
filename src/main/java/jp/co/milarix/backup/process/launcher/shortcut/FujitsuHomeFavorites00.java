/*
 * Like the plain favorites class of the same provider, but the URI path ends in favorites00 rather
 * than favorites.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class FujitsuHomeFavorites00 extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.fujitsu.mobile_phone.home.settings/favorites00");
	
	public FujitsuHomeFavorites00(Cursor cursor) {
		super(cursor);
	}
}
