/*
 * Declares the columns of a favorites table as eighteen final ColumnSpec constants and gathers
 * them via buildColumns into allColumns, the array getColumns returns. Apart from allColumns, the
 * set provides only columnList, which joins BACKUP_ID, _ID and CONTAINER, and it carries no label
 * resources.
 */
package jp.co.milarix.backup.process.media.columns;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class FavoritesColumns extends ColumnSet {
    /**
     * These specs are final, unlike those in the audio, contacts, files and groups sets, so they
     * cannot be reassigned after class initialization.
     */
    public static final ColumnSpec _ID = new ColumnSpec("_id", ColumnType.Long);
    public static final ColumnSpec TITLE = new ColumnSpec("title", ColumnType.Text);
    public static final ColumnSpec INTENT = new ColumnSpec("intent", ColumnType.Text);
    public static final ColumnSpec CONTAINER = new ColumnSpec("container", ColumnType.Integer);
    public static final ColumnSpec SCREEN = new ColumnSpec("screen", ColumnType.Integer);
    /**
     * Several names here are camelCase strings (cellX, spanY, appWidgetId, iconPackage), unlike
     * the snake_case names in the other sets.
     */
    public static final ColumnSpec CELL_X = new ColumnSpec("cellX", ColumnType.Integer);
    public static final ColumnSpec CELL_Y = new ColumnSpec("cellY", ColumnType.Integer);
    public static final ColumnSpec SPAN_X = new ColumnSpec("spanX", ColumnType.Integer);
    public static final ColumnSpec SPAN_Y = new ColumnSpec("spanY", ColumnType.Integer);
    public static final ColumnSpec ITEM_TYPE = new ColumnSpec("itemType", ColumnType.Integer);
    public static final ColumnSpec APP_WIDGET_ID = new ColumnSpec("appWidgetId",  ColumnType.Long);
    public static final ColumnSpec IS_SHORTCUT = new ColumnSpec("isShortcut", ColumnType.Integer);
    public static final ColumnSpec ICON_TYPE = new ColumnSpec("iconType", ColumnType.Integer);
    public static final ColumnSpec ICON_PACKAGE = new ColumnSpec("iconPackage", ColumnType.Text);
    public static final ColumnSpec ICON_RESOURCE = new ColumnSpec("iconResource", ColumnType.Text);
    /**
     * ICON is the only Blob column in this set; every other column is Text, Integer or Long.
     */
    public static final ColumnSpec ICON = new ColumnSpec("icon", ColumnType.Blob);
    public static final ColumnSpec URI = new ColumnSpec("uri", ColumnType.Text);
    public static final ColumnSpec DISPLAY_MODE = new ColumnSpec("displayMode", ColumnType.Integer);

    /**
     * All eighteen specs, in the order buildColumns receives them.
     */
    public static final ColumnSpec[] allColumns = buildColumns(new ColumnSpec[]{_ID,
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
            DISPLAY_MODE});

    /**
     * Joins the toString of BACKUP_ID (inherited through ColumnSet), _ID and CONTAINER with
     * commas.
     */
    public static final String columnList = TextUtils.join(",", new ColumnSpec[]{BACKUP_ID, _ID, CONTAINER});


    /**
     * Passes null where ColumnSet takes a cursor; only subclasses and this package can call it.
     */
    protected FavoritesColumns() {
        super(null);
    }

    /**
     * Hands back the shared static array itself.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }
}
