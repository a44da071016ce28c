/*
 * Pairs five DefaultRecommendation columns with DictionaryTable columns for a wrapped Cursor
 * through ColumnMappedCursor; only the ID pair passes true as the third ColumnPair argument.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.external.tables.DefaultRecommendation;
import jp.co.milarix.backup.process.media.columns.DictionaryTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class CompactCursorMapping extends ColumnMappedCursor {
	static final ColumnPair[] compactMappings = {
		new ColumnPair(DefaultRecommendation.ID, DictionaryTable.idColumn, true),
		new ColumnPair(DefaultRecommendation.LOCALE, DictionaryTable.localeColumn),
		new ColumnPair(DefaultRecommendation.WORD, DictionaryTable.wordColumn),
		new ColumnPair(DefaultRecommendation.APP_ID, DictionaryTable.appIdColumn),
		new ColumnPair(DefaultRecommendation.FREQUENCY, DictionaryTable.frequencyColumn),
	};

	public CompactCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the one static array shared by all instances, so writing into it changes every
	 * instance's mapping.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return compactMappings;
	}

}
