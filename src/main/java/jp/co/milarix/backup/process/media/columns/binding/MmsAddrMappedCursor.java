/*
 * Binds the rows of an MMS address query, named in ShortcutMmsAddrColumns, to MmsAddrTable columns
 * through ColumnMappedCursor. The cursor and flags pass to the superclass unchanged.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.media.columns.ShortcutMmsAddrColumns;
import jp.co.milarix.backup.process.media.columns.MmsAddrTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class MmsAddrMappedCursor extends ColumnMappedCursor {
	public MmsAddrMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Six pairs in the listed order. Only MSG_ID passes true as the third ColumnPair argument, and
	 * no pair has a null side.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(ShortcutMmsAddrColumns.MSG_ID,	MmsAddrTable.MSG_ID, true),
		new ColumnPair(ShortcutMmsAddrColumns.ADDRESS,				MmsAddrTable.ADDRESS),
		new ColumnPair(ShortcutMmsAddrColumns.TYPE,						MmsAddrTable.TYPE),
		new ColumnPair(ShortcutMmsAddrColumns.CHARSET,				MmsAddrTable.CHARSET),
		new ColumnPair(ShortcutMmsAddrColumns.ADDRESS_CHARSET,MmsAddrTable.ADDRESS_CHARSET),
		new ColumnPair(ShortcutMmsAddrColumns.EXTRA,					MmsAddrTable.EXTRA),
	};


	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
