/*
 * Pairs the NAME and VALUE columns of SecureSettingsContract with those of SecureSettingsTable for
 * a wrapped Cursor through ColumnMappedCursor. It has the same two-pair shape as
 * PairCursorMapping.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.external.tables.SecureSettingsContract;
import jp.co.milarix.backup.process.media.columns.SecureSettingsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class ShortPairCursorMapping extends ColumnMappedCursor {
	static final ColumnPair[] pairMappings = {
		new ColumnPair(SecureSettingsContract.NAME, SecureSettingsTable.nameColumn),
		new ColumnPair(SecureSettingsContract.VALUE, SecureSettingsTable.valueColumn),
	};

	public ShortPairCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns one shared static array, so it must not be written to.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return pairMappings;
	}

}
