package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.ContactColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

/**
 * Maps ContactColumns columns onto RawContactsColumns columns.
 */
public class BaseCursorMapping extends ColumnMappedCursor {
	/**
	 * The tenth through sixteenth columns are left out here and appended by ExtendedCursorMapping,
	 * which copies this array first, so edits here also change that class. The first four pairs
	 * and the seventeenth through twenty-fifth carry the extra true argument; the fifth through
	 * ninth do not.
	 */
	static final ColumnPair[] baseMappings = {
		new ColumnPair(ContactColumns.ID, RawContactsColumns.idColumn, true),
		new ColumnPair(ContactColumns.SECOND_COLUMN, RawContactsColumns.secondColumn, true),
		new ColumnPair(ContactColumns.THIRD_COLUMN, RawContactsColumns.thirdColumn, true),
		new ColumnPair(ContactColumns.FOURTH_COLUMN, RawContactsColumns.fourthColumn, true),
		new ColumnPair(ContactColumns.FIFTH_COLUMN, RawContactsColumns.fifthColumn),
		new ColumnPair(ContactColumns.SIXTH_COLUMN, RawContactsColumns.sixthColumn),
		new ColumnPair(ContactColumns.SEVENTH_COLUMN, RawContactsColumns.seventhColumn),
		new ColumnPair(ContactColumns.EIGHTH_COLUMN, RawContactsColumns.eighthColumn),
		new ColumnPair(ContactColumns.NINTH_COLUMN, RawContactsColumns.ninthColumn),
		new ColumnPair(ContactColumns.SEVENTEENTH_COLUMN, RawContactsColumns.seventeenthColumn, true),
		new ColumnPair(ContactColumns.EIGHTEENTH_COLUMN, RawContactsColumns.eighteenthColumn, true),
		new ColumnPair(ContactColumns.NINETEENTH_COLUMN, RawContactsColumns.nineteenthColumn, true),
		new ColumnPair(ContactColumns.TWENTIETH_COLUMN, RawContactsColumns.twentiethColumn, true),
		new ColumnPair(ContactColumns.TWENTY_FIRST_COLUMN, RawContactsColumns.twentyFirstColumn, true),
		new ColumnPair(ContactColumns.TWENTY_SECOND_COLUMN, RawContactsColumns.twentySecondColumn, true),
		new ColumnPair(ContactColumns.TWENTY_THIRD_COLUMN, RawContactsColumns.twentyThirdColumn, true),
		new ColumnPair(ContactColumns.TWENTY_FOURTH_COLUMN, RawContactsColumns.twentyFourthColumn, true),
		new ColumnPair(ContactColumns.TWENTY_FIFTH_COLUMN, RawContactsColumns.twentyFifthColumn, true),
	};

	public BaseCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the shared array itself, not a copy.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return baseMappings;
	}
}
