/*
 * Changes the inherited bookmark restore in two ways. Rows without a URL are not inserted and get
 * a fixed non-null URI back. Every other row has its null-valued keys removed before the inherited
 * insert runs.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import java.util.HashSet;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class BookmarksRestorerGalaxyS4 extends BookmarksRestorer4{
	@Override
	protected Uri doRestore(RestoreContext context, ContentValues values) {
		if (values.getAsString(BookmarksTable.URL.name) == null) {
			return Uri.parse("content://dummy/folder");
		}
		// Iterating over a copy of the key set lets keys be removed inside the loop without a
		// ConcurrentModificationException.
		for (String key : new HashSet<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		return super.doRestore(context, values);
	}

	@Override
	protected void deleteBeforeRestore(RestoreContext task) {
		// Deletes only rows flagged bookmark = 1, so history rows stay.
		task.getContentResolver().delete(Browser.BOOKMARKS_URI, "bookmark = 1", null);
	}
}
