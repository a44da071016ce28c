/*
 * Declares a table of 18 named, typed columns: title, intent, container, screen cell and span,
 * item type, widget id, icon fields, uri and display mode. getDefinitions hands this fixed list to
 * the ColumnDefinitions base. The class is abstract with a protected constructor, so only a
 * subclass that supplies the Cursor can use it. It declares no content URI; URI is an ordinary
 * Text column named "uri".
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public abstract class BasicHomeShortcutsColumns extends ColumnDefinitions {
	/** <P>Type: INTEGER</P> */
    public static final ColumnDefinition _ID = new ColumnDefinition(
    		"_id", ColumnType.Long);

    /** <P>Type: TEXT</P> */
    public static final ColumnDefinition TITLE =
        new ColumnDefinition("title", ColumnType.Text);

    /** <P>Type: TEXT</P> */
    public static final ColumnDefinition INTENT =
        new ColumnDefinition("intent", ColumnType.Text);

    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition CONTAINER =
        new ColumnDefinition("container", ColumnType.Integer);

    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition SCREEN =
        new ColumnDefinition("screen", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition CELLX =
        new ColumnDefinition("cellX", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition CELLY =
        new ColumnDefinition("cellY", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition SPANX =
        new ColumnDefinition("spanX", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition SPANY =
        new ColumnDefinition("spanY", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition ITEMTYPE =
        new ColumnDefinition("itemType", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition APPWIDGETID =
        new ColumnDefinition("appWidgetId", ColumnType.Long);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition ISSHORTCUT =
        new ColumnDefinition("isShortcut", ColumnType.Integer);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition ICONTYPE =
        new ColumnDefinition("iconType", ColumnType.Integer);
    
    /** <P>Type: TEXT</P> */
    public static final ColumnDefinition ICONPACKAGE =
        new ColumnDefinition("iconPackage", ColumnType.Text);
    
    /** <P>Type: TEXT</P> */
    public static final ColumnDefinition ICONRESOURCE =
        new ColumnDefinition("iconResource", ColumnType.Text);
    
    /** <P>Type: BLOB</P> */
    public static final ColumnDefinition ICON =
        new ColumnDefinition("icon", ColumnType.Blob);
    
    /** <P>Type: TEXT</P> */
    public static final ColumnDefinition URI =
        new ColumnDefinition("uri", ColumnType.Text);
    
    /** <P>Type: INTEGER</P> */
    public static final ColumnDefinition DISPLAYMODE =
        new ColumnDefinition("displayMode", ColumnType.Integer);
    

    /**
     * These are plain values to match against the CONTAINER column, not columns themselves, so
     * they are not part of COLUMNS.
     */
    public static final int CONTAINER_DESKTOP = -100;

    public static final int CONTAINER_HOTSEAT = -101;
    
    /**
     * Matched against ITEMTYPE; 0 is the only item type value declared here.
     */
    public static final int ITEMTYPE_APP_SHORTCUT = 0;

    /**
     * Gives all 18 columns in the order getDefinitions reports them. _ID and APPWIDGETID are
     * recorded as Long although their doc comments say INTEGER, and ICON is the only Blob column.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, TITLE,
        INTENT, CONTAINER, SCREEN, CELLX, CELLY, SPANX, SPANY, ITEMTYPE,
        APPWIDGETID, ISSHORTCUT, ICONTYPE, ICONPACKAGE, ICONRESOURCE, ICON, URI, DISPLAYMODE};
	
	/**
	 * Passes the subclass's Cursor unchanged to the base.
	 */
	protected BasicHomeShortcutsColumns(Cursor base) {
		super(base);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the same static array on every call, so all subclasses share one column list
		// unless they override this method.
		return COLUMNS;
	}

}
