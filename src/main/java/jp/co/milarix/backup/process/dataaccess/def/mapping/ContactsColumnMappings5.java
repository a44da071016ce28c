/*
 * Pairs the contact summary columns of ContactsColumns5 with ContactsBackupColumns in one static
 * table built at class load. getMappings returns the table, and the constructor forwards the
 * cursor and direction to ColumnMappings. ContactsColumnMappings11 reads MAPPINGS directly to
 * build its longer table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.ContactsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class ContactsColumnMappings5 extends ColumnMappings {
	/**
	 * Eleven pairs, all in the two-argument form, _ID included. ContactsColumnMappings11 copies
	 * them in this order, so reordering or removing an entry here also changes that table.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(ContactsColumns5._ID,
				ContactsBackupColumns._ID),
		new ColumnMapping(ContactsColumns5.IN_VISIBLE_GROUP,
				ContactsBackupColumns.IN_VISIBLE_GROUP),
		new ColumnMapping(ContactsColumns5.CUSTOM_RINGTONE,
				ContactsBackupColumns.CUSTOM_RINGTONE),
		new ColumnMapping(ContactsColumns5.LAST_TIME_CONTACTED,
				ContactsBackupColumns.LAST_TIME_CONTACTED),
		new ColumnMapping(ContactsColumns5.PHOTO_ID,
				ContactsBackupColumns.PHOTO_ID),
		new ColumnMapping(ContactsColumns5.STARRED,
				ContactsBackupColumns.STARRED),
		new ColumnMapping(ContactsColumns5.HAS_PHONE_NUMBER,
				ContactsBackupColumns.HAS_PHONE_NUMBER),
		new ColumnMapping(ContactsColumns5.DISPLAY_NAME,
				ContactsBackupColumns.DISPLAY_NAME),
		new ColumnMapping(ContactsColumns5.SEND_TO_VOICEMAIL,
				ContactsBackupColumns.SEND_TO_VOICEMAIL),
		new ColumnMapping(ContactsColumns5.LOOKUP,
				ContactsBackupColumns.LOOKUP),
		new ColumnMapping(ContactsColumns5.TIMES_CONTACTED,
				ContactsBackupColumns.TIMES_CONTACTED),
	};
	/**
	 * Returns the shared array; the subclass overrides this to return its own extended one.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	public ContactsColumnMappings5(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
