/*
 * Restores a bookmark by first looking for a provider row with the same URL. A row already flagged
 * as a bookmark is reused as it is. A history-only row is turned into a bookmark by an update, and
 * only when no row matches does the inherited insert run. Subclasses change what the update writes
 * by overriding createUpdatingValues, and its result is all that the update sends.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.BrowserHistory;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;

/**
 * 履歴の影響を受けるブックマークリストア
 *
 */
public class BookmarksRestorerHistoryInfluential extends BookmarksRestorer4{
	
	/**
	 * 同様のURLで登録されている履歴を取得し、
	 * それがBOOKMARKSでない場合はBOOKMARKにUPDATEする
	 */
	@Override
	protected Uri doRestore(RestoreContext context, ContentValues values) {
		Cursor c = context.getContentResolver().query(Browser.BOOKMARKS_URI, 
				new String[] { BrowserHistory.ID.name, BrowserHistory.BOOKMARK.name },
				BrowserHistory.URL.name + " = ? ",
				new String[] { values.getAsString(BookmarksTable.URL.name) },
				null);
		try {
			// Only the first matching row is looked at.
			if (c.moveToNext()) {
				Long id = c.getLong(0);
				boolean isAlreadyBookmark = c.getInt(1) == 1;
				Uri uri = Uri.withAppendedPath(Browser.BOOKMARKS_URI, id.toString());
				if (isAlreadyBookmark) {
					return uri;
				} else {
					ContentValues newValues = createUpdatingValues(context, values);
					// The row's URI is returned only when exactly one row was updated; any other
					// count gives null.
					return context.getContentResolver().update(uri, newValues, BrowserHistory.ID.name + " = ?", new String[] { id.toString() })
							== 1 ? uri : null;
				}
			} else {
				return super.doRestore(context, values);
			}
		} finally {
			c.close();
		}
	}
	
	/**
	 * Hook for subclasses. The default writes only the bookmark flag, so the history row keeps its
	 * title and its other columns.
	 */
	protected ContentValues createUpdatingValues(RestoreContext context, ContentValues values) {
		ContentValues newValues = new ContentValues();
		newValues.put(BrowserHistory.BOOKMARK.name, 1);
		return newValues;
	}
	
}
