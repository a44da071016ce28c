/*
 * Defines the backup alert table. Each row links a backup event id to begin, end and alarm times
 * and a state. getDefinitions returns the six columns listed in COLUMNS, in that order.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupAlertColumns extends ColumnDefinitions {

	public static final String TABLE_NAME = "t_backup_alert";

	public static final ColumnDefinition _ID = new ColumnDefinition("_id",
			ColumnType.Long);
	public static final ColumnDefinition BACKUP_EVENT_ID = new ColumnDefinition(
			"backup_event_id", ColumnType.Long);
	public static final ColumnDefinition BEGIN = new ColumnDefinition("begin",
			ColumnType.Long);
	public static final ColumnDefinition END = new ColumnDefinition("end",
			ColumnType.Long);
	public static final ColumnDefinition ALARM_TIME = new ColumnDefinition(
			"alarm_time", ColumnType.Long);
	/**
	 * state is Integer; the id and the three time columns are Long.
	 */
	public static final ColumnDefinition STATE = new ColumnDefinition("state",
			ColumnType.Integer);
	public static final ColumnDefinition OFFSET = new ColumnDefinition("state",
			ColumnType.Integer);

	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
			_ID, BACKUP_EVENT_ID, BEGIN, END, ALARM_TIME, STATE };

	/**
	 * The constructor is protected, so only subclasses or classes in this package can wrap a
	 * cursor with it.
	 */
	protected BackupAlertColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
