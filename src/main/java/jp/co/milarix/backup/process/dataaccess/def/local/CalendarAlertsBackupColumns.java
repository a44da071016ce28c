/*
 * Declares the seven columns of the calendar_alerts backup entry, merged with the common columns
 * through mergeCommons. It defines no summary columns, so this entry does not appear in the
 * summary packagers.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarAlertsBackupColumns extends AbstractBackupColumns {
	
	public static final String BACKUP_NAME = "calendar_alerts";
	
	public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
	
	public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);
	
	public static ColumnDefinition BEGIN = new ColumnDefinition("begin", ColumnType.Long);

	public static ColumnDefinition END = new ColumnDefinition("end", ColumnType.Long);

	public static ColumnDefinition ALARMTIME = new ColumnDefinition("alarmTime", ColumnType.Long);

	public static ColumnDefinition STATE = new ColumnDefinition("state", ColumnType.Integer);
	
	public static ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Integer);
	
	/**
	 * getDefinitions returns this array, and AppDataPackager uses the same array as this entry's
	 * column list.
	 */
	public static final ColumnDefinition[] COLUMNS = mergeCommons(new ColumnDefinition[]{
			_ID,EVENT_ID,BEGIN,END,ALARMTIME,STATE,MINUTES
			});

	public CalendarAlertsBackupColumns(Cursor c) {
		super(c);
	}

	/**
	 * The sort is by backup id, then event_id, then _id, so the alerts of one event sit together
	 * within each backup.
	 */
	public static final String UNIQUE_SORT_ORDER = TextUtils.join(",", new ColumnDefinition[]{BACKUP_ID, EVENT_ID, _ID});
	
	@Override
	public ColumnDefinition[] getDefinitions() {
		return COLUMNS;
	}
}
