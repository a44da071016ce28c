/*
 * Binds MMS message columns from MmsContract to MmsTable so ColumnMappedCursor can read them by
 * pair. The constructor forwards the cursor and flags, and getColumns hands out the single static
 * table, so all instances share its thirty-two pairs in the listed order.
 */
package jp.co.milarix.backup.process.media.columns.binding;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.MmsContract;
import jp.co.milarix.backup.process.media.columns.MmsTable;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class MmsMappedCursor extends ColumnMappedCursor {
	public MmsMappedCursor(Cursor cursor, int flags) {
		super(cursor, flags);
	}

	/**
	 * Thirty-two pairs, none with a null side, each joining constants with the same name on both
	 * sides, for example MmsContract.SUB_ID with MmsTable.SUB_ID. Four pass true as the third
	 * argument: ID and THREAD_ID at the head, FLAGS and EXTRA at the tail. The other twenty-eight
	 * use the two-argument form.
	 */
	static final ColumnPair[] bindings = new ColumnPair[] {
		new ColumnPair(MmsContract.ID,										MmsTable.ID										, true),
		new ColumnPair(MmsContract.THREAD_ID,							MmsTable.THREAD_ID								, true),
		new ColumnPair(MmsContract.DATE,									MmsTable.DATE),
		new ColumnPair(MmsContract.DATE_SENT,							MmsTable.DATE_SENT),
		new ColumnPair(MmsContract.MESSAGE_BOX,						MmsTable.MESSAGE_BOX),
		new ColumnPair(MmsContract.READ,									MmsTable.READ),
		new ColumnPair(MmsContract.SEEN,									MmsTable.SEEN),
		new ColumnPair(MmsContract.MESSAGE_ID,						MmsTable.MESSAGE_ID),
		new ColumnPair(MmsContract.SUBJECT,								MmsTable.SUBJECT),
		new ColumnPair(MmsContract.SUBJECT_CHARSET,				MmsTable.SUBJECT_CHARSET),
		new ColumnPair(MmsContract.CONTENT_TYPE,					MmsTable.CONTENT_TYPE),
		new ColumnPair(MmsContract.CONTENT_LOCATION,			MmsTable.CONTENT_LOCATION),
		new ColumnPair(MmsContract.EXPIRY,								MmsTable.EXPIRY),
		new ColumnPair(MmsContract.MESSAGE_CLASS,					MmsTable.MESSAGE_CLASS),
		new ColumnPair(MmsContract.MESSAGE_TYPE,					MmsTable.MESSAGE_TYPE),
		new ColumnPair(MmsContract.MMS_VERSION,						MmsTable.MMS_VERSION),
		new ColumnPair(MmsContract.MESSAGE_SIZE,					MmsTable.MESSAGE_SIZE),
		new ColumnPair(MmsContract.PRIORITY,							MmsTable.PRIORITY),
		new ColumnPair(MmsContract.DELIVERY_REPORT,				MmsTable.DELIVERY_REPORT),
		new ColumnPair(MmsContract.READ_REPORT,						MmsTable.READ_REPORT),
		new ColumnPair(MmsContract.RETRIEVE_STATUS,				MmsTable.RETRIEVE_STATUS),
		new ColumnPair(MmsContract.RETRIEVE_TEXT,					MmsTable.RETRIEVE_TEXT),
		new ColumnPair(MmsContract.RETRIEVE_TEXT_CHARSET,	MmsTable.RETRIEVE_TEXT_CHARSET),
		new ColumnPair(MmsContract.CREATOR,								MmsTable.CREATOR),
		new ColumnPair(MmsContract.STATUS,								MmsTable.STATUS),
		new ColumnPair(MmsContract.TRANSACTION_ID,				MmsTable.TRANSACTION_ID),
		new ColumnPair(MmsContract.LOCKED,								MmsTable.LOCKED),
		new ColumnPair(MmsContract.SUB_ID,								MmsTable.SUB_ID),
		new ColumnPair(MmsContract.SUB_CHARSET,						MmsTable.SUB_CHARSET),
		new ColumnPair(MmsContract.RESERVED,							MmsTable.RESERVED),
		new ColumnPair(MmsContract.FLAGS,									MmsTable.FLAGS								, true),
		new ColumnPair(MmsContract.EXTRA,									MmsTable.EXTRA								, true),
	};


	/**
	 * Returns the static array itself, so every MmsMappedCursor sees the same pairs and the same
	 * flagged entries.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return bindings;
	}
}
