/*
 * Pairs contact group columns from ContactGroupsColumns5 with ContactGroupsBackupColumns through
 * one static table built at class load. getMappings returns that table, and the constructor only
 * forwards the cursor and direction to ColumnMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.ContactGroupsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactGroupsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class ContactGroupsColumnMappings5 extends ColumnMappings {
	/**
	 * Sixteen pairs of like-named constants. Eight of them pass true as a third argument: _ID,
	 * SHOULD_SYNC, DIRTY, VERSION and SYNC1 to SYNC4. Title, notes, system id, the deleted and
	 * visibility flags, and the account and source ids use the two-argument form.
	 */
	static final ColumnMapping[] MAPPINGS = new ColumnMapping[] {
		new ColumnMapping(ContactGroupsColumns5._ID,
				ContactGroupsBackupColumns._ID,
				true),
		new ColumnMapping(ContactGroupsColumns5.TITLE,
				ContactGroupsBackupColumns.TITLE),
		new ColumnMapping(ContactGroupsColumns5.NOTES,
				ContactGroupsBackupColumns.NOTES),
		new ColumnMapping(ContactGroupsColumns5.SYSTEM_ID,
				ContactGroupsBackupColumns.SYSTEM_ID),
		new ColumnMapping(ContactGroupsColumns5.DELETED,
				ContactGroupsBackupColumns.DELETED),
		new ColumnMapping(ContactGroupsColumns5.GROUP_VISIBLE,
				ContactGroupsBackupColumns.GROUP_VISIBLE),
		new ColumnMapping(ContactGroupsColumns5.SHOULD_SYNC,
				ContactGroupsBackupColumns.SHOULD_SYNC,
				true),
		new ColumnMapping(ContactGroupsColumns5.ACCOUNT_NAME,
				ContactGroupsBackupColumns.ACCOUNT_NAME),
		new ColumnMapping(ContactGroupsColumns5.ACCOUNT_TYPE,
				ContactGroupsBackupColumns.ACCOUNT_TYPE),
		new ColumnMapping(ContactGroupsColumns5.SOURCEID,
				ContactGroupsBackupColumns.SOURCEID),
		new ColumnMapping(ContactGroupsColumns5.DIRTY,
				ContactGroupsBackupColumns.DIRTY,
				true),
		new ColumnMapping(ContactGroupsColumns5.VERSION,
				ContactGroupsBackupColumns.VERSION,
				true),
		new ColumnMapping(ContactGroupsColumns5.SYNC1,
				ContactGroupsBackupColumns.SYNC1,
				true),
		new ColumnMapping(ContactGroupsColumns5.SYNC2,
				ContactGroupsBackupColumns.SYNC2,
				true),
		new ColumnMapping(ContactGroupsColumns5.SYNC3,
				ContactGroupsBackupColumns.SYNC3,
				true),
		new ColumnMapping(ContactGroupsColumns5.SYNC4,
				ContactGroupsBackupColumns.SYNC4,
				true),
	};
	/**
	 * Hands back the shared array itself, so every instance sees the same entries in the declared
	 * order.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	/**
	 * Only forwards its arguments to the ColumnMappings constructor.
	 */
	public ContactGroupsColumnMappings5(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
