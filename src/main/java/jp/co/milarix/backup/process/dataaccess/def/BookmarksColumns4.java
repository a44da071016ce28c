/*
 * Declares the eight columns of a bookmarks table: Text title and url, Integer visits, Long date
 * and created, an Integer bookmark column and a Blob favicon. The Cursor goes to the
 * ColumnDefinitions base.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BookmarksColumns4 extends ColumnDefinitions {

    public static final ColumnDefinition _ID =
    		new ColumnDefinition("_id", ColumnType.Long);

    public static final ColumnDefinition TITLE =
    		new ColumnDefinition("title", ColumnType.Text);

    public static final ColumnDefinition URL =
    		new ColumnDefinition("url", ColumnType.Text);

    public static final ColumnDefinition VISITS =
    		new ColumnDefinition("visits", ColumnType.Integer);

    public static final ColumnDefinition DATE =
    		new ColumnDefinition("date", ColumnType.Long);

    public static final ColumnDefinition CREATED =
    		new ColumnDefinition("created", ColumnType.Long);

    public static final ColumnDefinition BOOKMARK =
    		new ColumnDefinition("bookmark", ColumnType.Integer);

    public static final ColumnDefinition FAVICON =
    		new ColumnDefinition("favicon", ColumnType.Blob);
    
    /**
     * getDefinitions returns this array itself, in this order. No content URI is declared here, so
     * the caller supplies the Cursor.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{_ID, TITLE, URL,
    	VISITS, DATE, CREATED, BOOKMARK, FAVICON};
    public BookmarksColumns4(Cursor base) {
		super(base);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}

}
