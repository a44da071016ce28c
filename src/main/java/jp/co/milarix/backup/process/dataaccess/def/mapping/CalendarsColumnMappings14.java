/*
 * Pairs columns of CalendarsColumns14 with CalendarsBackupColumns. Calendar rows read through this
 * layout land in the same backup columns that CalendarsColumnMappings4 and
 * CalendarsColumnMappings5 fill. Unlike the version 5 class, this one does not build on another
 * array and extends ColumnMappings directly.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarsColumnMappings14 extends ColumnMappings {
	/**
	 * Several source names differ from their targets. ACCOUNT_NAME goes to _SYNC_ACCOUNT,
	 * ACCOUNT_TYPE to _SYNC_ACCOUNT_TYPE, CALENDAR_DISPLAY_NAME to DISPLAYNAME, CALENDAR_COLOR to
	 * COLOR, OWNER_ACCOUNT to OWNERACCOUNT and CAN_ORGANIZER_RESPOND to ORGANIZERCANRESPOND. Only
	 * _ID passes true. Backup columns such as URL, HIDDEN and SELECTED have no entry here.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarsColumns14._ID,
					CalendarsBackupColumns._ID, true),
			new ColumnMapping(CalendarsColumns14.ACCOUNT_NAME,
					CalendarsBackupColumns._SYNC_ACCOUNT),
			new ColumnMapping(CalendarsColumns14._SYNC_ID,
					CalendarsBackupColumns._SYNC_ID),
			new ColumnMapping(CalendarsColumns14.NAME,
					CalendarsBackupColumns.NAME),
			new ColumnMapping(CalendarsColumns14.CALENDAR_DISPLAY_NAME,
					CalendarsBackupColumns.DISPLAYNAME),
			new ColumnMapping(CalendarsColumns14.CALENDAR_COLOR,
					CalendarsBackupColumns.COLOR),
			new ColumnMapping(CalendarsColumns14.CALENDAR_ACCESS_LEVEL,
					CalendarsBackupColumns.ACCESS_LEVEL),
			new ColumnMapping(CalendarsColumns14.SYNC_EVENTS,
					CalendarsBackupColumns.SYNC_EVENTS),
			new ColumnMapping(CalendarsColumns14.CALENDAR_LOCATION,
					CalendarsBackupColumns.LOCATION),
			new ColumnMapping(CalendarsColumns14.CALENDAR_TIME_ZONE,
					CalendarsBackupColumns.TIMEZONE),
			new ColumnMapping(CalendarsColumns14.ACCOUNT_TYPE,
					CalendarsBackupColumns._SYNC_ACCOUNT_TYPE),
			new ColumnMapping(CalendarsColumns14.OWNER_ACCOUNT,
					CalendarsBackupColumns.OWNERACCOUNT),
			new ColumnMapping(CalendarsColumns14.CAN_ORGANIZER_RESPOND,
					CalendarsBackupColumns.ORGANIZERCANRESPOND),
	};

	/**
	 * Returns the shared static array itself on every call.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarsColumnMappings14(Cursor source, int dst) {
		super(source, dst);
	}
}
