/*
 * Builds on the BaseCursorMapping table by appending seven ContactExtraColumns columns, forming
 * one 25-entry table when the class is initialized. getColumns returns that table in place of the
 * base one.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.milarix.backup.process.external.tables.ContactExtraColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.common.ColumnPair;

public class ExtendedCursorMapping extends BaseCursorMapping {
	static final ColumnPair[] extendedMappings;
	static {
		// BaseCursorMapping is initialized before this subclass, so baseMappings is already filled
		// here. A new ArrayList is needed because the list from Arrays.asList is fixed-size and
		// rejects add. Its first 18 entries are the same ColumnPair objects as the base table,
		// followed by the seven added below, in order.
		ArrayList<ColumnPair> mappings = new ArrayList<ColumnPair>(
				Arrays.asList(baseMappings));
		mappings.add(new ColumnPair(ContactExtraColumns.DISPLAY_NAME, RawContactsColumns.displayName));
		mappings.add(new ColumnPair(ContactExtraColumns.DISPLAY_NAME_ALTERNATIVE, RawContactsColumns.displayNameAlternative));
		mappings.add(new ColumnPair(ContactExtraColumns.DISPLAY_NAME_SOURCE, RawContactsColumns.displayNameSource));
		mappings.add(new ColumnPair(ContactExtraColumns.PHONETIC_NAME, RawContactsColumns.phoneticName));
		mappings.add(new ColumnPair(ContactExtraColumns.PHONETIC_NAME_STYLE, RawContactsColumns.phoneticNameStyle));
		mappings.add(new ColumnPair(ContactExtraColumns.SORT_KEY, RawContactsColumns.sortKey));
		mappings.add(new ColumnPair(ContactExtraColumns.SORT_KEY_ALTERNATIVE, RawContactsColumns.sortKeyAlternative));
		extendedMappings = mappings.toArray(new ColumnPair[mappings.size()]);
	}

	public ExtendedCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	@Override
	public ColumnPair[] getColumns() {
		return extendedMappings;
	};
}
