/*
 * Supplies ColumnMappedCursor with a fixed table of 18 column pairs for a wrapped Cursor. Only the
 * ID pair passes true as a third ColumnPair argument, and getColumns returns that same static
 * array for every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.ShortcutColumns;
import jp.co.milarix.backup.process.media.columns.FavoritesColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * ShortcutColumns のカラムを FavoritesColumns のカラムに対応付ける
 *
 */
public class ExtendedMediaCursorMapping extends ColumnMappedCursor {
	/**
	 * Each ShortcutColumns constant pairs with the FavoritesColumns constant of the same name,
	 * except ID, which pairs with _ID. Adding a column means adding one pair here; the constructor
	 * and getColumns need no change.
	 */
	static final ColumnPair[] extendedMediaMappings =  {
		new ColumnPair(ShortcutColumns.ID, FavoritesColumns._ID, true),
		new ColumnPair(ShortcutColumns.TITLE, FavoritesColumns.TITLE),
		new ColumnPair(ShortcutColumns.INTENT, FavoritesColumns.INTENT),
		new ColumnPair(ShortcutColumns.CONTAINER, FavoritesColumns.CONTAINER),
		new ColumnPair(ShortcutColumns.SCREEN, FavoritesColumns.SCREEN),
		new ColumnPair(ShortcutColumns.CELL_X, FavoritesColumns.CELL_X),
		new ColumnPair(ShortcutColumns.CELL_Y, FavoritesColumns.CELL_Y),
		new ColumnPair(ShortcutColumns.SPAN_X, FavoritesColumns.SPAN_X),
		new ColumnPair(ShortcutColumns.SPAN_Y, FavoritesColumns.SPAN_Y),
		new ColumnPair(ShortcutColumns.ITEM_TYPE, FavoritesColumns.ITEM_TYPE),
		new ColumnPair(ShortcutColumns.APP_WIDGET_ID, FavoritesColumns.APP_WIDGET_ID),
		new ColumnPair(ShortcutColumns.IS_SHORTCUT, FavoritesColumns.IS_SHORTCUT),
		new ColumnPair(ShortcutColumns.ICON_TYPE, FavoritesColumns.ICON_TYPE),
		new ColumnPair(ShortcutColumns.ICON_PACKAGE, FavoritesColumns.ICON_PACKAGE),
		new ColumnPair(ShortcutColumns.ICON_RESOURCE, FavoritesColumns.ICON_RESOURCE),
		new ColumnPair(ShortcutColumns.ICON, FavoritesColumns.ICON),
		new ColumnPair(ShortcutColumns.URI, FavoritesColumns.URI),
		new ColumnPair(ShortcutColumns.DISPLAY_MODE, FavoritesColumns.DISPLAY_MODE),
	};
	
	/**
	 * The Cursor and int go to ColumnMappedCursor untouched. This class adds no state of its own,
	 * so instances differ only in the Cursor and int they were given.
	 */
	public ExtendedMediaCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	@Override
	public ColumnPair[] getColumns() {
		return extendedMediaMappings;
	}
}
