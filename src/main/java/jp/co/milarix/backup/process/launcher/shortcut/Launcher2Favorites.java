/*
 * Favorites of the launcher2 settings provider over ShortcutColumns; the fixed URI string carries
 * a notify=false query parameter.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import android.net.Uri;

public class Launcher2Favorites extends ShortcutColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.android.launcher2.settings/favorites?notify=false");
	
	public Launcher2Favorites(Cursor cursor) {
		super(cursor);
	}
}
