/*
 * Adds three columns to the older calendar column set and keeps its URI and the name and account
 * lookups done by the parent constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarsColumns5 extends CalendarsColumns4 {
	public static ColumnDefinition _SYNC_ACCOUNT_TYPE = new ColumnDefinition(
			"_sync_account_type", ColumnType.Text);
	public static ColumnDefinition OWNERACCOUNT = new ColumnDefinition(
			"ownerAccount", ColumnType.Text);
	public static ColumnDefinition ORGANIZERCANRESPOND = new ColumnDefinition(
			"organizerCanRespond", ColumnType.Integer);

	/**
	 * The parent's eighteen columns and these three are passed to merge, and the result is shared
	 * by all instances.
	 */
	static final ColumnDefinition[] COLUMNS = merge(CalendarsColumns4.COLUMNS,
			new ColumnDefinition[] { _SYNC_ACCOUNT_TYPE, OWNERACCOUNT,
					ORGANIZERCANRESPOND });

	public CalendarsColumns5(Cursor c) {
		super(c);
	}

	/**
	 * Without this override the inherited method would return CalendarsColumns4.COLUMNS, which
	 * lacks the three added columns.
	 */
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
