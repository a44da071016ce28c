/*
 * Pairs the 18 calendar columns of CalendarsColumns4 with CalendarsBackupColumns.
 * CalendarsColumnMappings5 both subclasses this class and builds its table from this array, so a
 * change here reaches it as well.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarsColumnMappings4 extends ColumnMappings {
	/**
	 * _ID, _SYNC_VERSION, _SYNC_TIME, _SYNC_DIRTY and _SYNC_MARK pass true as the third argument.
	 * _SYNC_ACCOUNT, _SYNC_ID, _SYNC_LOCAL_ID and the remaining ten columns use the two-argument
	 * form. The field is package-private so CalendarsColumnMappings5 can read it by its qualified
	 * name.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarsColumns4._ID,
					CalendarsBackupColumns._ID, true),
			new ColumnMapping(CalendarsColumns4._SYNC_ACCOUNT,
					CalendarsBackupColumns._SYNC_ACCOUNT),
			new ColumnMapping(CalendarsColumns4._SYNC_ID,
					CalendarsBackupColumns._SYNC_ID),
			new ColumnMapping(CalendarsColumns4._SYNC_VERSION,
					CalendarsBackupColumns._SYNC_VERSION, true),
			new ColumnMapping(CalendarsColumns4._SYNC_TIME,
					CalendarsBackupColumns._SYNC_TIME, true),
			new ColumnMapping(CalendarsColumns4._SYNC_LOCAL_ID,
					CalendarsBackupColumns._SYNC_LOCAL_ID),
			new ColumnMapping(CalendarsColumns4._SYNC_DIRTY,
					CalendarsBackupColumns._SYNC_DIRTY, true),
			new ColumnMapping(CalendarsColumns4._SYNC_MARK,
					CalendarsBackupColumns._SYNC_MARK, true),
			new ColumnMapping(CalendarsColumns4.URL, CalendarsBackupColumns.URL),
			new ColumnMapping(CalendarsColumns4.NAME,
					CalendarsBackupColumns.NAME),
			new ColumnMapping(CalendarsColumns4.DISPLAYNAME,
					CalendarsBackupColumns.DISPLAYNAME),
			new ColumnMapping(CalendarsColumns4.HIDDEN,
					CalendarsBackupColumns.HIDDEN),
			new ColumnMapping(CalendarsColumns4.COLOR,
					CalendarsBackupColumns.COLOR),
			new ColumnMapping(CalendarsColumns4.ACCESS_LEVEL,
					CalendarsBackupColumns.ACCESS_LEVEL),
			new ColumnMapping(CalendarsColumns4.SELECTED,
					CalendarsBackupColumns.SELECTED),
			new ColumnMapping(CalendarsColumns4.SYNC_EVENTS,
					CalendarsBackupColumns.SYNC_EVENTS),
			new ColumnMapping(CalendarsColumns4.LOCATION,
					CalendarsBackupColumns.LOCATION),
			new ColumnMapping(CalendarsColumns4.TIMEZONE,
					CalendarsBackupColumns.TIMEZONE),
	};

	/**
	 * Returns the static array directly. CalendarsColumnMappings5 overrides this, so an instance
	 * of that subclass reports its own merged table instead.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings; CalendarsColumnMappings5 also reaches
	 * ColumnMappings through this constructor.
	 */
	public CalendarsColumnMappings4(Cursor source, int dst) {
		super(source, dst);
	}
}
