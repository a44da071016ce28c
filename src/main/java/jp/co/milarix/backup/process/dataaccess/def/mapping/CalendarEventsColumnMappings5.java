/*
 * Extends the events table of CalendarEventsColumnMappings4 with eight more pairings for columns
 * listed in CalendarEventsColumns5, again targeting CalendarEventsBackupColumns.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarEventsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarEventsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarEventsColumnMappings5 extends ColumnMappings {
	/**
	 * Built at class initialization by passing the version 4 array and the extra entries to the
	 * inherited merge helper. Java initializes CalendarEventsColumnMappings4 before reading its
	 * field, so that array is ready here. Among the additions, only _SYNC_ACCOUNT_TYPE carries the
	 * true flag.
	 */
	static final ColumnMapping[] MAPPINGS = merge(CalendarEventsColumnMappings4.MAPPINGS, new ColumnMapping[] {
			new ColumnMapping(CalendarEventsColumns5._SYNC_ACCOUNT_TYPE,
					CalendarEventsBackupColumns._SYNC_ACCOUNT_TYPE, true),
			new ColumnMapping(CalendarEventsColumns5.GUESTSCANINVITEOTHERS,
					CalendarEventsBackupColumns.GUESTSCANINVITEOTHERS),
			new ColumnMapping(CalendarEventsColumns5.GUESTSCANMODIFY,
					CalendarEventsBackupColumns.GUESTSCANMODIFY),
			new ColumnMapping(CalendarEventsColumns5.GUESTSCANSEEGUESTS,
					CalendarEventsBackupColumns.GUESTSCANSEEGUESTS),
			new ColumnMapping(CalendarEventsColumns5.HASATTENDEEDATA,
					CalendarEventsBackupColumns.HASATTENDEEDATA),
			new ColumnMapping(CalendarEventsColumns5.HASALARM,
					CalendarEventsBackupColumns.HASALARM),
			new ColumnMapping(CalendarEventsColumns5.HASEXTENDEDPROPERTIES,
					CalendarEventsBackupColumns.HASEXTENDEDPROPERTIES),
			new ColumnMapping(CalendarEventsColumns5.ORGANIZER,
					CalendarEventsBackupColumns.ORGANIZER), });

	/**
	 * Overridden so this class reports its merged array rather than the version 4 one.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarEventsColumnMappings5(Cursor source, int dst) {
		super(source, dst);
	}

}
