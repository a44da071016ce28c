/*
 * Supplies ColumnMappings with seven pairs from CalendarAlertsColumns14 to
 * CalendarAlertsBackupColumns. The constructor forwards its arguments, and getMappings returns the
 * shared static table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAlertsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarAlertsColumnMappings14 extends ColumnMappings {

    /**
     * _ID and EVENT_ID carry the true flag. ALARM_TIME is written with an underscore here but
     * pairs with the backup constant ALARMTIME; the other names match.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(CalendarAlertsColumns14._ID, CalendarAlertsBackupColumns._ID, true),
            new ColumnMapping(CalendarAlertsColumns14.EVENT_ID, CalendarAlertsBackupColumns.EVENT_ID, true),
            new ColumnMapping(CalendarAlertsColumns14.BEGIN, CalendarAlertsBackupColumns.BEGIN),
            new ColumnMapping(CalendarAlertsColumns14.END, CalendarAlertsBackupColumns.END),
            new ColumnMapping(CalendarAlertsColumns14.ALARM_TIME, CalendarAlertsBackupColumns.ALARMTIME),
            new ColumnMapping(CalendarAlertsColumns14.STATE, CalendarAlertsBackupColumns.STATE),
            new ColumnMapping(CalendarAlertsColumns14.MINUTES, CalendarAlertsBackupColumns.MINUTES),
};


	/**
	 * Forwards both arguments unchanged and keeps no fields.
	 */
	public CalendarAlertsColumnMappings14(Cursor cursor, int writeNumberType) {
		super(cursor, writeNumberType);
	}

	/**
	 * Returns the shared static array itself, so a change to it would reach every instance.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

}
