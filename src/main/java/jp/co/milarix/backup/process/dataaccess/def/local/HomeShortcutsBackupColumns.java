/*
 * Describes the columns backed up for each home-screen item row, covering its title, intent, grid
 * placement, icon data and display mode. Unlike the contact and media sets, every definition here
 * is static final. The definitions are merged through mergeCommons into COLUMNS, which each
 * Cursor-backed instance returns from getDefinitions. UNIQUE_SORT_ORDER adds CONTAINER as a third
 * ordering key.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class HomeShortcutsBackupColumns extends AbstractBackupColumns{
	
	public static final String BACKUP_NAME = "home_shortcuts";

	/**
	 * An int constant, 0, kept alongside the column definitions.
	 */
	public static final int ITEMTYPE_APP_SHORTCUT = 0;
	
	/************************************************
	 * Definitions
	 ************************************************/

	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

	public static final ColumnDefinition TITLE = new ColumnDefinition("title", ColumnType.Text);

	public static final ColumnDefinition INTENT = new ColumnDefinition("intent", ColumnType.Text);

	public static final ColumnDefinition CONTAINER = new ColumnDefinition("container", ColumnType.Integer);

	public static final ColumnDefinition SCREEN = new ColumnDefinition("screen", ColumnType.Integer);

	/**
	 * The column names from here through DISPLAYMODE use mixed case, such as cellX and
	 * appWidgetId. They must be used exactly as spelled.
	 */
	public static final ColumnDefinition CELLX = new ColumnDefinition("cellX", ColumnType.Integer);

	public static final ColumnDefinition CELLY = new ColumnDefinition("cellY", ColumnType.Integer);

	public static final ColumnDefinition SPANX = new ColumnDefinition("spanX", ColumnType.Integer);

	public static final ColumnDefinition SPANY = new ColumnDefinition("spanY", ColumnType.Integer);

	public static final ColumnDefinition ITEMTYPE = new ColumnDefinition("itemType", ColumnType.Integer);

	public static final ColumnDefinition APPWIDGETID = new ColumnDefinition("appWidgetId", ColumnType.Long);

	public static final ColumnDefinition ISSHORTCUT = new ColumnDefinition("isShortcut", ColumnType.Integer);

	public static final ColumnDefinition ICONTYPE = new ColumnDefinition("iconType", ColumnType.Integer);

	public static final ColumnDefinition ICONPACKAGE = new ColumnDefinition("iconPackage", ColumnType.Text);

	public static final ColumnDefinition ICONRESOURCE = new ColumnDefinition("iconResource", ColumnType.Text);

	/**
	 * ICON is the only Blob column in this set. The icon-related fields around it are Integer or
	 * Text.
	 */
	public static final ColumnDefinition ICON = new ColumnDefinition("icon", ColumnType.Blob);

	public static final ColumnDefinition URI = new ColumnDefinition("uri", ColumnType.Text);

	public static final ColumnDefinition DISPLAYMODE = new ColumnDefinition("displayMode", ColumnType.Integer);

	/**
	 * Built in declaration order at class initialisation, so every field it lists must be declared
	 * above it.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] {
		_ID,
		
		TITLE,

		INTENT,

		CONTAINER,

		SCREEN,

		CELLX,

		CELLY,

		SPANX,

		SPANY,

		ITEMTYPE,

		APPWIDGETID,

		ISSHORTCUT,

		ICONTYPE,

		ICONPACKAGE,

		ICONRESOURCE,

		ICON,

		URI,

		DISPLAYMODE, 
	});

	/**
	 * Key order is BACKUP_ID, then _ID, then CONTAINER. As an ORDER BY list, CONTAINER only
	 * separates rows that already share both BACKUP_ID and _ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils
			.join(",", new ColumnDefinition[] { BACKUP_ID, _ID , CONTAINER });

	/**
	 * Hands the cursor to the superclass and stores nothing itself.
	 */
	public HomeShortcutsBackupColumns(Cursor cursor) {
		super(cursor);
	}
	
	/**
	 * Returns the shared static COLUMNS array on every call.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
