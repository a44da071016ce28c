/*
 * Supplies ColumnMappings with seven pairs from CalendarAlertsColumns4 into the same
 * CalendarAlertsBackupColumns target that CalendarAlertsColumnMappings14 uses. The constructor
 * forwards its arguments, and getMappings returns the shared static table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarAlertsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarAlertsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarAlertsColumnMappings4 extends ColumnMappings {

	/**
	 * The flags match the 14 table: true on _ID and EVENT_ID only. Here the source constant is
	 * ALARMTIME, so every pair links identical names.
	 */
	static final ColumnMapping[] MAPPINGS = {
		new ColumnMapping(CalendarAlertsColumns4._ID,CalendarAlertsBackupColumns._ID,true),	
		new ColumnMapping(CalendarAlertsColumns4.EVENT_ID, CalendarAlertsBackupColumns.EVENT_ID, true),
		new ColumnMapping(CalendarAlertsColumns4.BEGIN, CalendarAlertsBackupColumns.BEGIN),
		new ColumnMapping(CalendarAlertsColumns4.END, CalendarAlertsBackupColumns.END),
		new ColumnMapping(CalendarAlertsColumns4.ALARMTIME, CalendarAlertsBackupColumns.ALARMTIME),
		new ColumnMapping(CalendarAlertsColumns4.STATE, CalendarAlertsBackupColumns.STATE),
		new ColumnMapping(CalendarAlertsColumns4.MINUTES, CalendarAlertsBackupColumns.MINUTES),
	};


	/**
	 * Forwards the cursor and writeNumberType to ColumnMappings and keeps no fields.
	 */
	public CalendarAlertsColumnMappings4(Cursor cursor, int writeNumberType) {
		super(cursor, writeNumberType);
	}

	/**
	 * Hands back the single static array, not a copy.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

}
