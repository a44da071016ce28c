/*
 * Pairs the four reminder columns of CalendarRemidersColumns14 with CalendarRemidersBackupColumns,
 * with the same entries and flags as CalendarRemidersColumnMappings4.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarRemidersColumnMappings14 extends ColumnMappings {
	/**
	 * _ID and EVENT_ID pass true; MINUTES and METHOD use the two-argument form.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarRemidersColumns14._ID, CalendarRemidersBackupColumns._ID, true),
			new ColumnMapping(CalendarRemidersColumns14.EVENT_ID, CalendarRemidersBackupColumns.EVENT_ID, true),
			new ColumnMapping(CalendarRemidersColumns14.MINUTES, CalendarRemidersBackupColumns.MINUTES),
			new ColumnMapping(CalendarRemidersColumns14.METHOD, CalendarRemidersBackupColumns.METHOD), };

	/**
	 * Returns the shared static array itself.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarRemidersColumnMappings14(Cursor source, int dst) {
		super(source, dst);
	}
	
}
