/*
 * Extends the contacts table of ContactsColumnMappings5 with six more columns named in
 * ContactsColumns11. It keeps the inherited constructor path and swaps in the longer table through
 * getMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.process.dataaccess.def.ContactsColumns11;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactsBackupColumns;
import jp.co.milarix.util.ColumnMapping;

public class ContactsColumnMappings11 extends ContactsColumnMappings5 {
	static final ColumnMapping[] MAPPINGS;
	static {
		// Copies the parent's eleven entries into an ArrayList, because the list from
		// Arrays.asList is fixed-size and would reject add; the copy also leaves
		// ContactsColumnMappings5.MAPPINGS untouched. The parent class is initialised before this
		// static block runs, so its array is already filled.
		List<ColumnMapping> mappingList = new ArrayList<ColumnMapping>(Arrays.asList(ContactsColumnMappings5.MAPPINGS));
		mappingList.add(new ColumnMapping(ContactsColumns11.SORT_KEY, 
				ContactsBackupColumns.SORT_KEY));
		mappingList.add(new ColumnMapping(ContactsColumns11.SORT_KEY_ALT, 
				ContactsBackupColumns.SORT_KEY_ALT));
		mappingList.add(new ColumnMapping(ContactsColumns11.DISPLAY_NAME_SOURCE,
				ContactsBackupColumns.DISPLAY_NAME_SOURCE));
		mappingList.add(new ColumnMapping(ContactsColumns11.DISPLAY_NAME_ALT,
				ContactsBackupColumns.DISPLAY_NAME_ALT));
		mappingList.add(new ColumnMapping(ContactsColumns11.PHONETIC_NAME,
				ContactsBackupColumns.PHONETIC_NAME));
		mappingList.add(new ColumnMapping(ContactsColumns11.PHONETIC_NAME_STYLE,
				ContactsBackupColumns.PHONETIC_NAME_STYLE));
		// The result holds 17 entries: the 11 inherited ones first, in their original order, then
		// the sort key, display name and phonetic name columns in the order added.
		MAPPINGS = mappingList.toArray(new ColumnMapping[0]);
	}
	/**
	 * Overrides the parent's getMappings, so instances of this class report the 17-entry table
	 * instead of the eleven-entry one.
	 */
	@Override
	public ColumnMapping[] getMappings() {
		return MAPPINGS;
	}

	public ContactsColumnMappings11(Cursor cursor, int direction) {
		super(cursor, direction);
	}

}
