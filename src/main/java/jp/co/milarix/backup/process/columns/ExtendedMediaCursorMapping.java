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
	 * Eighteen pairs in ShortcutColumns order, from ID to DISPLAY_MODE. Only the ID pair carries
	 * the extra true argument.
	 */
	static final ColumnPair[] extendedMediaMappings =  {
		new ColumnPair(ShortcutColumns.ID, FavoritesColumns.id, true),
		new ColumnPair(ShortcutColumns.TITLE, FavoritesColumns.title),
		new ColumnPair(ShortcutColumns.INTENT, FavoritesColumns.intent),
		new ColumnPair(ShortcutColumns.CONTAINER, FavoritesColumns.container),
		new ColumnPair(ShortcutColumns.SCREEN, FavoritesColumns.screen),
		new ColumnPair(ShortcutColumns.CELL_X, FavoritesColumns.cellX),
		new ColumnPair(ShortcutColumns.CELL_Y, FavoritesColumns.cellY),
		new ColumnPair(ShortcutColumns.SPAN_X, FavoritesColumns.spanX),
		new ColumnPair(ShortcutColumns.SPAN_Y, FavoritesColumns.spanY),
		new ColumnPair(ShortcutColumns.ITEM_TYPE, FavoritesColumns.itemType),
		new ColumnPair(ShortcutColumns.APP_WIDGET_ID, FavoritesColumns.appWidgetId),
		new ColumnPair(ShortcutColumns.IS_SHORTCUT, FavoritesColumns.isShortcut),
		new ColumnPair(ShortcutColumns.ICON_TYPE, FavoritesColumns.iconType),
		new ColumnPair(ShortcutColumns.ICON_PACKAGE, FavoritesColumns.iconPackage),
		new ColumnPair(ShortcutColumns.ICON_RESOURCE, FavoritesColumns.iconResource),
		new ColumnPair(ShortcutColumns.ICON, FavoritesColumns.icon),
		new ColumnPair(ShortcutColumns.URI, FavoritesColumns.uri),
		new ColumnPair(ShortcutColumns.DISPLAY_MODE, FavoritesColumns.displayMode),
	};
	
	/**
	 * Both arguments go unchanged to ColumnMappedCursor.
	 */
	public ExtendedMediaCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns this shared static array itself on every call, so a caller writing into it alters
	 * the mapping for all instances.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return extendedMediaMappings;
	}
}
