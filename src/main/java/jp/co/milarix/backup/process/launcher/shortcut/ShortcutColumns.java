/*
 * Names eighteen columns of an item table that places each entry on a grid (container, screen,
 * cell and span) and stores its title, intent, type, widget id and icon data, then gives them in
 * COLUMNS order to MappedCursor through getColumns. The lowercase aliases are the same ColumnSpec
 * objects as the uppercase constants and are not listed again in COLUMNS. The class is abstract; a
 * subclass supplies the cursor through the constructor.
 */
package jp.co.milarix.backup.process.launcher.shortcut;

import android.database.Cursor;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public abstract class ShortcutColumns extends MappedCursor {

	public static final ColumnSpec ID = new ColumnSpec("_id", ColumnType.Long);

	public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);

	public static final ColumnSpec INTENT = new ColumnSpec("intent", ColumnType.Text);

	public static final ColumnSpec CONTAINER = new ColumnSpec("container", ColumnType.Integer);

	public static final ColumnSpec SCREEN = new ColumnSpec("screen", ColumnType.Integer);

	public static final ColumnSpec CELL_X = new ColumnSpec("cellX", ColumnType.Integer);

	public static final ColumnSpec CELL_Y = new ColumnSpec("cellY", ColumnType.Integer);

	public static final ColumnSpec SPAN_X = new ColumnSpec("spanX", ColumnType.Integer);

	public static final ColumnSpec SPAN_Y = new ColumnSpec("spanY", ColumnType.Integer);

	public static final ColumnSpec ITEM_TYPE = new ColumnSpec("itemType", ColumnType.Integer);

	public static final ColumnSpec APP_WIDGET_ID = new ColumnSpec("appWidgetId", ColumnType.Long);

	public static final ColumnSpec IS_SHORTCUT = new ColumnSpec("isShortcut", ColumnType.Integer);

	public static final ColumnSpec ICON_TYPE = new ColumnSpec("iconType", ColumnType.Integer);

	public static final ColumnSpec ICON_PACKAGE = new ColumnSpec("iconPackage", ColumnType.Text);

	public static final ColumnSpec ICON_RESOURCE = new ColumnSpec("iconResource", ColumnType.Text);

	/**
	 * The only Blob column, so the icon is read as bytes while ICON_PACKAGE and ICON_RESOURCE hold
	 * text.
	 */
	public static final ColumnSpec ICON = new ColumnSpec("icon", ColumnType.Blob);

	public static final ColumnSpec URI = new ColumnSpec("uri", ColumnType.Text);

	public static final ColumnSpec DISPLAY_MODE = new ColumnSpec("displayMode", ColumnType.Integer);

	/** The same columns under the names the launcher extractors and restorers read. */
	public static final ColumnSpec id = ID, title = TITLE, intent = INTENT, container = CONTAINER, screen = SCREEN,
			cellX = CELL_X, cellY = CELL_Y, spanX = SPAN_X, spanY = SPAN_Y, itemType = ITEM_TYPE;

	/**
	 * Static fields initialize in text order, so this array and the aliases above must stay below
	 * the constants they name, or they would hold null.
	 */
	static final ColumnSpec[] COLUMNS = {
		ID,
		TITLE,
		INTENT,
		CONTAINER,
		SCREEN,
		CELL_X,
		CELL_Y,
		SPAN_X,
		SPAN_Y,
		ITEM_TYPE,
		APP_WIDGET_ID,
		IS_SHORTCUT,
		ICON_TYPE,
		ICON_PACKAGE,
		ICON_RESOURCE,
		ICON,
		URI,
		DISPLAY_MODE
	};

	@Override
	public ColumnSpec[] getColumns() {
		return COLUMNS;
	}

	protected ShortcutColumns(Cursor cursor) {
		super(cursor);
	}
}
