/*
 * Defines the five columns of t_index_music, one Integer and four Text, and returns them from
 * getDefinitions, while the constructor forwards a Cursor to the ColumnDefinitions base type.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class IndexMusicColumns extends ColumnDefinitions {
	public static final String TABLE = "t_index_music";
	public static final String ENTRY_NAME = "music_index.csv";
	
	public static final ColumnDefinition UID
		= new ColumnDefinition("uid", ColumnType.Text);
	/**
	 * Integer column; every other column of this table is Text.
	 */
	public static final ColumnDefinition SEQ
	 	= new ColumnDefinition("seq", ColumnType.Integer);
	public static final ColumnDefinition TITLE
		= new ColumnDefinition("title", ColumnType.Text);
	public static final ColumnDefinition ALBUM
	 	= new ColumnDefinition("album", ColumnType.Text);
	public static final ColumnDefinition ARTIST
		= new ColumnDefinition("artist", ColumnType.Text);
	
	/**
	 * uid, seq, title, album, artist in declaration order; no _id column is listed.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
			UID, SEQ, TITLE, ALBUM, ARTIST 
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		// Returns the shared static array itself, so writes to it reach every instance.
		return COLUMNS;
	}
	public IndexMusicColumns(Cursor cursor) {
		super(cursor);
	}
	
	
}
