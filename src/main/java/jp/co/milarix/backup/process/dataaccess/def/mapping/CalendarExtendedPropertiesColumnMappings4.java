/*
 * Pairs the four extended-property columns of CalendarExtendedPropertiesColumns4 with
 * CalendarExtendedPropertiesBackupColumns in one static table shared by all instances.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarExtendedPropertiesBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarExtendedPropertiesColumnMappings4 extends ColumnMappings {
	/**
	 * Only the two key columns, _ID and EVENT_ID, are flagged with true; NAME and VALUE are plain
	 * two-argument pairings.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarExtendedPropertiesColumns4._ID, CalendarExtendedPropertiesBackupColumns._ID, true),
			new ColumnMapping(CalendarExtendedPropertiesColumns4.EVENT_ID, CalendarExtendedPropertiesBackupColumns.EVENT_ID, true),
			new ColumnMapping(CalendarExtendedPropertiesColumns4.NAME, CalendarExtendedPropertiesBackupColumns.NAME),
			new ColumnMapping(CalendarExtendedPropertiesColumns4.VALUE, CalendarExtendedPropertiesBackupColumns.VALUE), };

	/**
	 * Hands back the static array, not a copy, on every call.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarExtendedPropertiesColumnMappings4(Cursor source, int dst) {
		super(source, dst);
	}
	
}
