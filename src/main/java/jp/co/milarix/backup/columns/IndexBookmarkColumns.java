/*
 * Defines the four columns of t_index_bookmark, one Integer and three Text, and returns them from
 * getDefinitions, while the constructor forwards a Cursor to the ColumnDefinitions base type.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class IndexBookmarkColumns extends ColumnDefinitions {
	public static final String TABLE = "t_index_bookmark";
	public static final String ENTRY_NAME = "bookmark_index.csv";
	
	public static final ColumnDefinition UID
		= new ColumnDefinition("uid", ColumnType.Text);
	/**
	 * The only non-text column of this table.
	 */
	public static final ColumnDefinition SEQ
	 	= new ColumnDefinition("seq", ColumnType.Integer);
	public static final ColumnDefinition TITLE
		= new ColumnDefinition("title", ColumnType.Text);
	public static final ColumnDefinition URL
	 	= new ColumnDefinition("url", ColumnType.Text);
	
	/**
	 * Order here is uid, seq, title, url, matching declaration order; no _id column is listed.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
			UID, SEQ, TITLE, URL 
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array, not a copy.
		return COLUMNS;
	}
	public IndexBookmarkColumns(Cursor cursor) {
		super(cursor);
	}
	
	
}
