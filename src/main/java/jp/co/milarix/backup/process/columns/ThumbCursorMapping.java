/*
 * Supplies ColumnMappedCursor with eight fixed column pairs for a wrapped Cursor; getColumns
 * returns that one static array for every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.BrowserHistory;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * BrowserHistory のカラムを BookmarksTable のカラムに対応付ける
 *
 */
public class ThumbCursorMapping extends ColumnMappedCursor {
	/**
	 * Each BrowserHistory constant pairs with the same-named BookmarksTable constant, and ID alone
	 * passes true as a third argument.
	 */
	static final ColumnPair[] thumbMappings = {
		new ColumnPair(BrowserHistory.ID, BookmarksTable.ID, true),
		new ColumnPair(BrowserHistory.TITLE, BookmarksTable.TITLE),
		new ColumnPair(BrowserHistory.URL, BookmarksTable.URL),
		new ColumnPair(BrowserHistory.VISITS, BookmarksTable.VISITS),
		new ColumnPair(BrowserHistory.DATE, BookmarksTable.DATE),
		new ColumnPair(BrowserHistory.CREATED, BookmarksTable.CREATED),
		new ColumnPair(BrowserHistory.BOOKMARK, BookmarksTable.BOOKMARK),
		new ColumnPair(BrowserHistory.FAVICON, BookmarksTable.FAVICON),
	};
	
	/**
	 * Adds no state; the Cursor and int pass straight to ColumnMappedCursor.
	 */
	public ThumbCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	@Override
	public ColumnPair[] getColumns() {
		return thumbMappings;
	}

}
