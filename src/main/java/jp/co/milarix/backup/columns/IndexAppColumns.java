/*
 * Defines the three text columns of t_index_app and returns them from getDefinitions, while the
 * constructor forwards a Cursor to the ColumnDefinitions base type.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class IndexAppColumns extends ColumnDefinitions {
	/**
	 * Named TABLE here, where the history classes use TABLE_NAME.
	 */
	public static final String TABLE = "t_index_app";
	/**
	 * Plain string ending in .csv, kept beside the table name.
	 */
	public static final String ENTRY_NAME = "app_index.csv";
	
	public static final ColumnDefinition UID
		= new ColumnDefinition("uid", ColumnType.Text);
	public static final ColumnDefinition PACKAGE_NAME
		= new ColumnDefinition("package_name", ColumnType.Text);
	public static final ColumnDefinition APP_NAME
		= new ColumnDefinition("app_name", ColumnType.Text);
	
	/**
	 * Three columns and no _id column, unlike the history tables.
	 */
	public static final ColumnDefinition[] COLUMNS = { 
			UID, PACKAGE_NAME, APP_NAME 
		};
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	public IndexAppColumns(Cursor cursor) {
		super(cursor);
	}
}
