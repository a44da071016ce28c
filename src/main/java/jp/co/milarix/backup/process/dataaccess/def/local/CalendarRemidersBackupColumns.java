/*
 * Describes the calendar reminders table for backup: each row links a minutes and method integer
 * pair to an event through event_id. COLUMNS, built by the inherited mergeCommons, is what
 * getDefinitions returns.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarRemidersBackupColumns extends AbstractBackupColumns {
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);
	public static ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Integer);
	public static ColumnDefinition METHOD = new ColumnDefinition("method", ColumnType.Integer);
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[] { _ID, EVENT_ID, MINUTES,
			METHOD });

	public CalendarRemidersBackupColumns(Cursor cursor) {
		super(cursor);
	}

	/**
	 * Groups reminders by BACKUP_ID, then by event, and orders each event's reminders by _ID.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",",
			new ColumnDefinition[] { BACKUP_ID, EVENT_ID, _ID });

	public static final String BACKUP_NAME = "calendar_remiders";

	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
