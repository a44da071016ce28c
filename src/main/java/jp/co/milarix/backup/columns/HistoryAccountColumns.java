/*
 * Describes the t_history_account table holding uid, login_id and passwd text columns; COLUMNS
 * lists all four definitions and getDefinitions returns it.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class HistoryAccountColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_history_account";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	/**
	 * UID uses the same "uid" name as HistoryColumns.UID, the only column the two history tables
	 * share besides _id.
	 */
	public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);
	public static final ColumnDefinition LOGIN_ID = new ColumnDefinition("login_id", ColumnType.Text);
	public static final ColumnDefinition PASSWD = new ColumnDefinition("passwd", ColumnType.Text);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		UID,
		LOGIN_ID,
		PASSWD,
	};
	
	public HistoryAccountColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
	
}
