/*
 * Describes a send-header table. Each row records, for an account and uid, the device model and
 * device ID, a datetime and a sent value. COLUMNS lists all seven definitions in order, and
 * getDefinitions returns it to the ColumnDefinitions base, whose constructor receives the cursor.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class AppBackupSendHeaderColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_app_backup_send_header";
	public static final String ENTRY_NAME = "send_header";

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition ACCOUNT = new ColumnDefinition(
			"account", ColumnType.Text);
	public static final ColumnDefinition UID = new ColumnDefinition("uid",
			ColumnType.Text);
	public static final ColumnDefinition DEVICE_MODEL = new ColumnDefinition(
			"device_model", ColumnType.Text);
	public static final ColumnDefinition DEVICE_ID = new ColumnDefinition(
			"device_id", ColumnType.Text);
	public static final ColumnDefinition DATETIME = new ColumnDefinition(
			"datetime", ColumnType.Long);
	/**
	 * sent is typed Long like datetime and _id; every other column is Text.
	 */
	public static final ColumnDefinition SENT = new ColumnDefinition("sent",
			ColumnType.Long);

	/**
	 * getDefinitions returns exactly this array, so the order here is the order the base sees.
	 */
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, ACCOUNT, UID, DEVICE_MODEL, DEVICE_ID, DATETIME, SENT };

	public AppBackupSendHeaderColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
