/*
 * Restores one backed-up bookmark into the browser bookmarks provider, first looking for a
 * provider row with the same URL. If that row is already flagged as a bookmark, its URI is
 * returned and nothing is written. If the row is only history, it is deleted and the inherited
 * insert runs. With no match, the inherited insert runs directly. Deleting before restore removes
 * only rows flagged as bookmarks, so history rows stay.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.BrowserHistory;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;

public class BookmarksRestorerGalaxyNexus extends BookmarksRestorer4{
	@Override
	protected Uri doRestore(RestoreContext context, ContentValues values) {
		String url = values.getAsString(BookmarksTable.URL.name);
		String selection;
		String[] selectionArgs;
		// A null URL needs IS NULL, because "= ?" never matches a NULL column in SQL.
		if (url == null) {
			selection = BrowserHistory.URL.name + " IS NULL";
			selectionArgs = null;
		} else {
			selection = BrowserHistory.URL.name + " = ? ";
			selectionArgs = new String[] { url };
		}
		Cursor c = context.getContentResolver().query(Browser.BOOKMARKS_URI, 
				new String[] { BrowserHistory.ID.name, BrowserHistory.BOOKMARK.name },
				selection,
				selectionArgs,
				null);
		try {
			// Only the first matching row is looked at, even if several rows share the URL.
			if (c.moveToNext()) {
				Long id = c.getLong(0);
				boolean isAlreadyBookmark = c.getInt(1) == 1;
				Uri uri = Uri.withAppendedPath(Browser.BOOKMARKS_URI, id.toString());
				if (isAlreadyBookmark) {
					return uri;
				} else {
					// Removing the history row first means the inherited insert does not leave a
					// second row with the same URL beside it.
					context.getContentResolver().delete(Browser.BOOKMARKS_URI, "_id = " + id, null);
					return super.doRestore(context, values);
				}
			} else {
				return super.doRestore(context, values);
			}
		} finally {
			c.close();
		}
	}

	@Override
	protected void deleteBeforeRestore(RestoreContext task) {
		task.getContentResolver().delete(Browser.BOOKMARKS_URI, "bookmark = 1", null);
	}

	/**
	 * Returns a new ContentValues that holds only bookmark = 1 and ignores the values passed in.
	 */
	protected ContentValues createUpdatingValues(RestoreContext context,
			ContentValues values) {
		ContentValues newValues = new ContentValues();
		newValues.put(BrowserHistory.BOOKMARK.name, 1);
		return newValues;
	}
}
