/*
 * Pairs 17 SmsContract columns with SmsTable columns for a wrapped Cursor through
 * ColumnMappedCursor. The table is one static array that getColumns returns for every instance.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.SmsContract;
import jp.co.milarix.backup.process.media.columns.SmsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class FullCursorMapping extends ColumnMappedCursor {
	/**
	 * Six pairs pass true as a third argument: ID, THREAD_ID, LOCKED, ERROR_CODE, SEEN and
	 * DELETABLE. The other eleven, from ADDRESS to SERVICE_CENTER, use the two-argument form.
	 */
	static final ColumnPair[] fullMappings = {
		new ColumnPair(SmsContract.ID, SmsTable.idColumn, true),
		new ColumnPair(SmsContract.THREAD_ID, SmsTable.threadIdColumn, true),
		new ColumnPair(SmsContract.ADDRESS, SmsTable.addressColumn),
		new ColumnPair(SmsContract.PERSON, SmsTable.personColumn),
		new ColumnPair(SmsContract.DATE, SmsTable.dateColumn),
		new ColumnPair(SmsContract.PROTOCOL, SmsTable.protocolColumn),
		new ColumnPair(SmsContract.READ, SmsTable.readColumn),
		new ColumnPair(SmsContract.STATUS, SmsTable.statusColumn),
		new ColumnPair(SmsContract.TYPE, SmsTable.typeColumn),
		new ColumnPair(SmsContract.REPLY_PATH_PRESENT, SmsTable.replyPathPresentColumn),
		new ColumnPair(SmsContract.SUBJECT, SmsTable.subjectColumn),
		new ColumnPair(SmsContract.BODY, SmsTable.bodyColumn),
		new ColumnPair(SmsContract.SERVICE_CENTER, SmsTable.serviceCenterColumn),
		new ColumnPair(SmsContract.LOCKED, SmsTable.lockedColumn, true),
		new ColumnPair(SmsContract.ERROR_CODE, SmsTable.errorCodeColumn, true),
		new ColumnPair(SmsContract.SEEN, SmsTable.seenColumn, true),
		new ColumnPair(SmsContract.DELETABLE, SmsTable.deletableColumn, true),
	};

	public FullCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the shared array itself, so callers must treat it as read-only to keep other
	 * instances' mappings intact.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return fullMappings;
	}
}
