/*
 * Pairs the four extended-property columns of CalendarExtendedPropertiesColumns14 with their
 * CalendarExtendedPropertiesBackupColumns counterparts, with the same entries and flags as
 * CalendarExtendedPropertiesColumnMappings4.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarExtendedPropertiesColumns14;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarExtendedPropertiesBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class CalendarExtendedPropertiesColumnMappings14 extends ColumnMappings {
	/**
	 * _ID and EVENT_ID pass true as the third argument; NAME and VALUE use the two-argument form.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
			new ColumnMapping(CalendarExtendedPropertiesColumns14._ID, CalendarExtendedPropertiesBackupColumns._ID, true),
			new ColumnMapping(CalendarExtendedPropertiesColumns14.EVENT_ID, CalendarExtendedPropertiesBackupColumns.EVENT_ID, true),
			new ColumnMapping(CalendarExtendedPropertiesColumns14.NAME, CalendarExtendedPropertiesBackupColumns.NAME),
			new ColumnMapping(CalendarExtendedPropertiesColumns14.VALUE, CalendarExtendedPropertiesBackupColumns.VALUE), };

	/**
	 * Returns the shared static array itself, so every instance sees the same table.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Forwards source and dst unchanged to ColumnMappings.
	 */
	public CalendarExtendedPropertiesColumnMappings14(Cursor source, int dst) {
		super(source, dst);
	}
	
}
