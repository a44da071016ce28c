/*
 * Defines the backup account table's four columns: a Long _id plus backup ID, login ID and
 * password, all Text. getDefinitions returns them in that order.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupAccountColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_account";

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(
			"backup_id", ColumnType.Text);
	public static final ColumnDefinition LOGIN_ID = new ColumnDefinition(
			"login_id", ColumnType.Text);
	public static final ColumnDefinition PASSWD = new ColumnDefinition(
			"passwd", ColumnType.Text);

	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, BACKUP_ID, LOGIN_ID, PASSWD };

	/**
	 * The constructor is protected, so only subclasses or classes in this package can wrap a
	 * cursor with it.
	 */
	protected BackupAccountColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
