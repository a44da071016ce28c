/*
 * Pairs each of 18 ContactColumns columns with a RawContactsColumns column for a wrapped Cursor,
 * through the ColumnMappedCursor superclass. The table is one static array shared by every
 * instance, and ExtendedCursorMapping copies it as the first part of its own table.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.ContactColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class BaseCursorMapping extends ColumnMappedCursor {
	/**
	 * Package-private so ExtendedCursorMapping, in the same package, can read it; that class keeps
	 * this entry order, so reordering here reorders both tables. Thirteen pairs pass true as a
	 * third argument, while the five from CUSTOM_RINGTONE to STARRED use the two-argument form.
	 */
	static final ColumnPair[] baseMappings = {
		new ColumnPair(ContactColumns.ID, RawContactsColumns.id, true),
		new ColumnPair(ContactColumns.DELETED, RawContactsColumns.deleted, true),
		new ColumnPair(ContactColumns.CONTACT_ID, RawContactsColumns.contactId, true),
		new ColumnPair(ContactColumns.AGGREGATION_MODE, RawContactsColumns.aggregationMode, true),
		new ColumnPair(ContactColumns.CUSTOM_RINGTONE, RawContactsColumns.customRingtone),
		new ColumnPair(ContactColumns.SEND_TO_VOICEMAIL, RawContactsColumns.sendToVoicemail),
		new ColumnPair(ContactColumns.TIMES_CONTACTED, RawContactsColumns.timesContacted),
		new ColumnPair(ContactColumns.LAST_TIME_CONTACTED, RawContactsColumns.lastTimeContacted),
		new ColumnPair(ContactColumns.STARRED, RawContactsColumns.starred),
		new ColumnPair(ContactColumns.ACCOUNT_NAME, RawContactsColumns.accountName, true),
		new ColumnPair(ContactColumns.ACCOUNT_TYPE, RawContactsColumns.accountType, true),
		new ColumnPair(ContactColumns.SOURCE_ID, RawContactsColumns.sourceId, true),
		new ColumnPair(ContactColumns.DIRTY, RawContactsColumns.dirty, true),
		new ColumnPair(ContactColumns.VERSION, RawContactsColumns.version, true),
		new ColumnPair(ContactColumns.SYNC1, RawContactsColumns.sync1, true),
		new ColumnPair(ContactColumns.SYNC2, RawContactsColumns.sync2, true),
		new ColumnPair(ContactColumns.SYNC3, RawContactsColumns.sync3, true),
		new ColumnPair(ContactColumns.SYNC4, RawContactsColumns.sync4, true),
	};

	public BaseCursorMapping(Cursor baseCursor, int columnIds) {
		super(baseCursor, columnIds);
	}

	/**
	 * Returns the shared static array itself rather than a copy, so a caller writing into it would
	 * change the mapping for every instance of this class.
	 */
	@Override
	public ColumnPair[] getColumns() {
		return baseMappings;
	}
}
