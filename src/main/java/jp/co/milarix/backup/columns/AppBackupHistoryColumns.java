/*
 * Describes the app backup history table. Each row ties an account and uid to a package, with its
 * version code and name, size and backup date. The static definitions name each column with its
 * storage type, and COLUMNS fixes their order. getDefinitions hands that array to the
 * ColumnDefinitions base, whose constructor receives the cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class AppBackupHistoryColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_app_backup_history";
	public static final String ENTRY_NAME = "backup_history";

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition ACCOUNT = new ColumnDefinition(
			"account", ColumnType.Text);
	public static final ColumnDefinition UID = new ColumnDefinition("uid",
			ColumnType.Text);
	public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition(
			"package_name", ColumnType.Text);
	/**
	 * version_code is stored as Integer, while size, backup_date and _id use Long.
	 */
	public static final ColumnDefinition VERSION_CODE = new ColumnDefinition(
			"version_code", ColumnType.Integer);
	public static final ColumnDefinition VERSION_NAME = new ColumnDefinition(
			"version_name", ColumnType.Text);
	public static final ColumnDefinition SIZE = new ColumnDefinition("size",
			ColumnType.Long);
	public static final ColumnDefinition BACKUP_DATE = new ColumnDefinition(
			"backup_date", ColumnType.Long);

	/**
	 * Order here is the order getDefinitions reports; a column constant not listed here is left
	 * out of the set.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, ACCOUNT, UID, PACKAGE_NAME, VERSION_CODE, VERSION_NAME, SIZE,
			BACKUP_DATE };

	public AppBackupHistoryColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
