/*
 * Pairs contact data columns from ContactDataColumns5 with the local backup columns in
 * ContactDataBackupColumns. The pairing lives in one static table, MAPPINGS, which is built once
 * when the class loads and shared by every instance. getMappings supplies that table as its
 * override of ColumnMappings. The constructor only hands the cursor and direction to the base
 * class, so choosing the table is all this class adds.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.ContactDataColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactDataBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class ContactDataColumnMappings5 extends ColumnMappings {
	/**
	 * Twenty-five pairs, each linking a ContactDataColumns5 constant to the like-named backup
	 * constant. Seven entries pass true as a third argument, whose effect is decided by
	 * ColumnMapping: _ID, RAW_CONTACT_ID, DATA_VERSION and DATA_SYNC1 to DATA_SYNC4. The primary
	 * flags, the DATA1 to DATA15 slots and MIMETYPE use the two-argument form.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(ContactDataColumns5._ID, 
				ContactDataBackupColumns._ID,
				true),
		new ColumnMapping(ContactDataColumns5.RAW_CONTACT_ID, 
				ContactDataBackupColumns.RAW_CONTACT_ID,
				true),
		new ColumnMapping(ContactDataColumns5.IS_PRIMARY, 
				ContactDataBackupColumns.IS_PRIMARY),
		new ColumnMapping(ContactDataColumns5.IS_SUPER_PRIMARY, 
				ContactDataBackupColumns.IS_SUPER_PRIMARY),
		new ColumnMapping(ContactDataColumns5.DATA_VERSION, 
				ContactDataBackupColumns.DATA_VERSION,
				true),
		new ColumnMapping(ContactDataColumns5.DATA1, 
				ContactDataBackupColumns.DATA1),
		new ColumnMapping(ContactDataColumns5.DATA2, 
				ContactDataBackupColumns.DATA2),
		new ColumnMapping(ContactDataColumns5.DATA3, 
				ContactDataBackupColumns.DATA3),
		new ColumnMapping(ContactDataColumns5.DATA4, 
				ContactDataBackupColumns.DATA4),
		new ColumnMapping(ContactDataColumns5.DATA5, 
				ContactDataBackupColumns.DATA5),
		new ColumnMapping(ContactDataColumns5.DATA6, 
				ContactDataBackupColumns.DATA6),
		new ColumnMapping(ContactDataColumns5.DATA7, 
				ContactDataBackupColumns.DATA7),
		new ColumnMapping(ContactDataColumns5.DATA8, 
				ContactDataBackupColumns.DATA8),
		new ColumnMapping(ContactDataColumns5.DATA9, 
				ContactDataBackupColumns.DATA9),
		new ColumnMapping(ContactDataColumns5.DATA10, 
				ContactDataBackupColumns.DATA10),
		new ColumnMapping(ContactDataColumns5.DATA11, 
				ContactDataBackupColumns.DATA11),
		new ColumnMapping(ContactDataColumns5.DATA12, 
				ContactDataBackupColumns.DATA12),
		new ColumnMapping(ContactDataColumns5.DATA13, 
				ContactDataBackupColumns.DATA13),
		new ColumnMapping(ContactDataColumns5.DATA14, 
				ContactDataBackupColumns.DATA14),
		new ColumnMapping(ContactDataColumns5.DATA15, 
				ContactDataBackupColumns.DATA15),
		new ColumnMapping(ContactDataColumns5.DATA_SYNC1, 
				ContactDataBackupColumns.DATA_SYNC1,
				true),
		new ColumnMapping(ContactDataColumns5.DATA_SYNC2, 
				ContactDataBackupColumns.DATA_SYNC2,
				true),
		new ColumnMapping(ContactDataColumns5.DATA_SYNC3, 
				ContactDataBackupColumns.DATA_SYNC3,
				true),
		new ColumnMapping(ContactDataColumns5.DATA_SYNC4, 
				ContactDataBackupColumns.DATA_SYNC4,
				true),
		new ColumnMapping(ContactDataColumns5.MIMETYPE, 
				ContactDataBackupColumns.MIMETYPE),
	};
	/**
	 * Returns the shared static array itself rather than a copy, so a caller that writes into it
	 * changes the table for every instance and every later call.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Passes the cursor and direction unchanged to ColumnMappings and keeps no state of its own.
	 */
	public ContactDataColumnMappings5(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
