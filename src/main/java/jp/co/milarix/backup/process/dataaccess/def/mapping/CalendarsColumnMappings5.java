/*
 * Adds three calendar columns from CalendarsColumns5 to the CalendarsColumnMappings4 table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.CalendarsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.CalendarsBackupColumns;
import jp.co.milarix.util.ColumnMapping;

public class CalendarsColumnMappings5 extends CalendarsColumnMappings4 {
	/**
	 * Hides the parent's MAPPINGS field. The parent array must be named with its class, because a
	 * bare MAPPINGS here would refer to this field during its own initialization.
	 */
	static final ColumnMapping[] MAPPINGS = merge(CalendarsColumnMappings4.MAPPINGS, new ColumnMapping[] { 
			new ColumnMapping(CalendarsColumns5._SYNC_ACCOUNT_TYPE,
					CalendarsBackupColumns._SYNC_ACCOUNT_TYPE),
			new ColumnMapping(CalendarsColumns5.OWNERACCOUNT,
					CalendarsBackupColumns.OWNERACCOUNT),
			new ColumnMapping(CalendarsColumns5.ORGANIZERCANRESPOND,
					CalendarsBackupColumns.ORGANIZERCANRESPOND),
	});

	/**
	 * Overridden so instances return the merged array, not the inherited one.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Goes through CalendarsColumnMappings4's constructor on to ColumnMappings.
	 */
	public CalendarsColumnMappings5(Cursor source, int dst) {
		super(source, dst);
	}
}
