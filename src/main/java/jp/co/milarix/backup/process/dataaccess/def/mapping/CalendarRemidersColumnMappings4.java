/*
 * Pairs the four reminder columns of CalendarRemidersColumns4 with CalendarRemidersBackupColumns
 * in one static table shared by all instances.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarRemidersColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarRemidersBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarRemidersColumnMappings4 extends ColumnMappings {
	/**
	 * Only _ID and EVENT_ID are flagged with true; the other two entries are plain pairings.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarRemidersColumns4._ID, CalendarRemidersBackupColumns._ID, true),
			new ColumnMapping(CalendarRemidersColumns4.EVENT_ID, CalendarRemidersBackupColumns.EVENT_ID, true),
			new ColumnMapping(CalendarRemidersColumns4.MINUTES, CalendarRemidersBackupColumns.MINUTES),
			new ColumnMapping(CalendarRemidersColumns4.METHOD, CalendarRemidersBackupColumns.METHOD), };

	/**
	 * Hands back the static array, not a copy.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarRemidersColumnMappings4(Cursor source, int dst) {
		super(source, dst);
	}
	
}
