/*
 * Describes the t_backup_schedule table, linking a backup_id to a Long dtstart value and an rrule
 * string; COLUMNS lists all four for getDefinitions.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class BackupScheduleColumns extends ColumnDefinitions {
	public static final String TABLE_NAME = "t_backup_schedule";
	
	public static final ColumnDefinition _ID = new ColumnDefinition(ColumnNames._ID, ColumnType.Long);
	public static final ColumnDefinition BACKUP_ID = new ColumnDefinition(ColumnNames.BACKUP_ID, ColumnType.Long);
	public static final ColumnDefinition DTSTART = new ColumnDefinition("dtstart", ColumnType.Long);
	public static final ColumnDefinition RRULE = new ColumnDefinition("rrule", ColumnType.Text);
	
	public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
		_ID,
		BACKUP_ID,
		DTSTART,
		RRULE,
	};
	
	/**
	 * Protected, unlike the constructors of the other column classes here, so only subclasses or
	 * code in this package can wrap a Cursor with it.
	 */
	protected BackupScheduleColumns(Cursor c) {
		super(c);
	}

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
