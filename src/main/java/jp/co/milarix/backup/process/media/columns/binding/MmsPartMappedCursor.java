/*
 * Maps MMS part columns named in MmsPartContract onto MmsPartTable for ColumnMappedCursor. It
 * forwards the cursor and flags untouched and serves one static binding table to every instance.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.MmsPartContract;
import jp.co.milarix.backup.process.media.columns.MmsPartTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class MmsPartMappedCursor extends ColumnMappedCursor {
	public MmsPartMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Fourteen pairs with the same name on both sides and no null side. Only ID passes true as the
	 * third argument. MSG_ID here uses the two-argument form, while MmsAddrMappedCursor passes
	 * true for its MSG_ID.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(MmsPartContract.ID,										MmsPartTable.ID							, true),
		new ColumnPair(MmsPartContract.MSG_ID,						MmsPartTable.MSG_ID),
		new ColumnPair(MmsPartContract.SEQ,								MmsPartTable.SEQ),
		new ColumnPair(MmsPartContract.CONTENT_TYPE,			MmsPartTable.CONTENT_TYPE),
		new ColumnPair(MmsPartContract.NAME,							MmsPartTable.NAME),
		new ColumnPair(MmsPartContract.CHARSET,						MmsPartTable.CHARSET),
		new ColumnPair(MmsPartContract.CONTENT_DISPOSITION,MmsPartTable.CONTENT_DISPOSITION),
		new ColumnPair(MmsPartContract.FILENAME,					MmsPartTable.FILENAME),
		new ColumnPair(MmsPartContract.CONTENT_ID,				MmsPartTable.CONTENT_ID),
		new ColumnPair(MmsPartContract.CONTENT_LOCATION,	MmsPartTable.CONTENT_LOCATION),
		new ColumnPair(MmsPartContract.CT_START,					MmsPartTable.CT_START),
		new ColumnPair(MmsPartContract.CT_TYPE,						MmsPartTable.CT_TYPE),
		new ColumnPair(MmsPartContract.TEXT,							MmsPartTable.TEXT),
		new ColumnPair(MmsPartContract.DATA,							MmsPartTable.DATA),
	};


	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
