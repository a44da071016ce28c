/*
 * Pairs the NAME and VALUE columns of SystemSettingsContract with those of SettingsSystemColumns
 * for a wrapped Cursor, through ColumnMappedCursor. Neither pair passes the third ColumnPair
 * argument.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.external.tables.SystemSettingsContract;
import jp.co.milarix.backup.process.media.columns.SettingsSystemColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class PairCursorMapping extends ColumnMappedCursor {
	static final ColumnPair[] altPairMappings = {
		new ColumnPair(SystemSettingsContract.NAME, SettingsSystemColumns.nameColumn),
		new ColumnPair(SystemSettingsContract.VALUE, SettingsSystemColumns.valueColumn),
	};

	public PairCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Every instance gets this same two-entry array.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return altPairMappings;
	}
}
