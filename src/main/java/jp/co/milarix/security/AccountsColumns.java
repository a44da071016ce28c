/*
 * Names and types each column of the t_accounts table. getDefinitions hands those definitions to
 * the ColumnDefinitions base, which wraps a Cursor over that table; AccountStore.getAsValues uses
 * it to copy rows.
 */
package jp.co.milarix.security;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class AccountsColumns extends ColumnDefinitions{
	public static final String TABLE_NAME = "t_accounts";
	public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static final ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition("account_type", ColumnType.Text);
	public static final ColumnDefinition LOGIN_ID = new ColumnDefinition("login_id", ColumnType.Text);
	public static final ColumnDefinition PASSWD = new ColumnDefinition("passwd", ColumnType.Text);
	public static final ColumnDefinition EMAIL = new ColumnDefinition("email", ColumnType.Text);
	public static final ColumnDefinition URL = new ColumnDefinition("url", ColumnType.Text);
	public static final ColumnDefinition TAG = new ColumnDefinition("tag", ColumnType.Text);
	
	/**
	 * Same order as the columns in AccountStore.createStore's CREATE TABLE statement.
	 */
	static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID, ACCOUNT_TYPE, LOGIN_ID, PASSWD, EMAIL, URL, TAG
	};
	public AccountsColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
