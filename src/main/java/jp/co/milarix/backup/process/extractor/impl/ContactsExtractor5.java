/*
 * Copies the device's contacts into the temporary backup database in a fixed order: groups, then
 * aggregated contacts, then non-deleted raw contacts, with each raw contact followed at once by
 * its data rows. Every provider row is turned into ContentValues through a ColumnMappings, tagged
 * with the backup id and inserted with insertOrThrow. Progress is measured against the raw-contact
 * count from count(), and only the raw-contact loop reports processed() or checks for
 * cancellation. The account helper field is created at the start of extract and is used by the
 * group and raw-contact loops to set the syncable flag.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.def.ContactDataColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactDataBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactGroupsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.mapping.ContactDataColumnMappings5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.ContactGroupsColumnMappings5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.ContactsColumnMappings5;
import jp.co.milarix.backup.process.dataaccess.def.mapping.RawContactsColumnMappings5;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.common.SyncAccountHelper;
import jp.co.milarix.util.ColumnMappings;

/**
 * 連絡先データの抜き出しクラスです。
 * 
 */
public class ContactsExtractor5 extends AbstractExtractor implements ContactsExtractor {
	/** アカウント情報ユーティリティ */
	protected SyncAccountHelper mAccountUtil;

	/**
	 * started() gets the raw-contact total because only extractRaw calls processed(). A
	 * RuntimeException is reported, logged and rethrown, so finished() is skipped. A cancel makes
	 * extractRaw return normally, so finished() still follows canceled().
	 */
	@Override
	public void extract(final BackupContext context) {
		// Must be created before extractGroups and extractRaw, which call isSyncable on it.
		mAccountUtil = new SyncAccountHelper(context);

		context.getProgressCallback().started(count(context));
		try {
			extractGroups(context);
			extractContacts(context);
			extractRaw(context);
		} catch (RuntimeException e) {
			context.getProgressCallback().errored(e);
			logError(e);
			throw e;
		}
		context.getProgressCallback().finished();
	}
	protected void extractGroups(final BackupContext context) {
		Cursor cursor = context.getContentResolver()
				.query(Groups.CONTENT_URI, null, null, null, Groups._ID);
		try {
			ColumnMappings cursorMapping = toGroupsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				// The same ContentValues is reused for every row, so it is cleared to keep columns
				// from the previous row out of this insert.
				values.clear();

				cursorMapping.putCurrentRecordIn(values);

				String accountName = values.getAsString(ContactGroupsBackupColumns.ACCOUNT_NAME.name);
				String accountType = values.getAsString(ContactGroupsBackupColumns.ACCOUNT_TYPE.name);
				// 外部データ かつ 本体が端末で、端末に連絡先アカウントがないならアカウント名をクリアする
				if (context.getDestination() == 3
						&& SyncAccountHelper.isGoogleAccountType(accountType)
						&& !SyncAccountHelper.isSyncEnabled("com.android.contacts", accountName, accountType)) {
					values.put(ContactGroupsBackupColumns.ACCOUNT_NAME.name, (String) null);
					values.put(ContactGroupsBackupColumns.ACCOUNT_TYPE.name, (String) null);
					accountName = null;
				}
				// アカウントが存在するなら表示されるようにする
				if (mAccountUtil.isSyncable("com.android.contacts", accountType)) {
					values.put(ContactGroupsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 1);
				} else {
					values.put(ContactGroupsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
				}

				values.put(ContactGroupsBackupColumns.BACKUP_ID.name, context.getBackupId());

				// insertOrThrow raises an SQLException, a RuntimeException, on failure, which ends
				// the whole extraction through the handler in extract.
				context.getTemporaryDatabase().insertOrThrow(
							"contact_groups", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Protected so a subclass can give the same loop a different column mapping; the group,
	 * contact, raw-contact and data loops each have such a hook.
	 */
	protected ColumnMappings toGroupsMapping(Cursor cursor) {
		return new ContactGroupsColumnMappings5(cursor, 1);
	}

	/**
	 * Follows the same pattern as the group loop but with no account handling and no cancellation
	 * check.
	 */
	protected void extractContacts(final BackupContext context) {
		Cursor cursor = context.getContentResolver()
				.query(Contacts.CONTENT_URI, null, null, null, Contacts._ID);
		try {
			ColumnMappings cursorMapping = toContactsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				values.clear();

				cursorMapping.putCurrentRecordIn(values);

				values.put(ContactsBackupColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow(
							"contacts", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappings toContactsMapping(Cursor cursor) {
		return new ContactsColumnMappings5(cursor, 1);
	}

	protected void extractRaw(final BackupContext context) {
		Cursor cursor = queryRawContacts(context);
		try {
			ColumnMappings cursorMapping = toRawContactsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				// Checked before each raw contact. Returning here still closes the cursor through
				// the outer finally, and rows already inserted stay in the temporary database.
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}

				// The inner finally makes processed() fire once per raw contact even when its
				// insert or its data extraction throws, so the progress count advances before the
				// exception reaches extract.
				try {
					values.clear();
	
					cursorMapping.putCurrentRecordIn(values);
					
					String accountName = values.getAsString(RawContactsBackupColumns.ACCOUNT_NAME.name);
					String accountType = values.getAsString(RawContactsBackupColumns.ACCOUNT_TYPE.name);
					// 外部データ かつ 本体が端末で、端末に連絡先アカウントがないならアカウント名をクリアする
					if (context.getDestination() == 3
							&& SyncAccountHelper.isGoogleAccountType(accountType)
							&& !SyncAccountHelper.isSyncEnabled("com.android.contacts", accountName, accountType)) {
						values.put(RawContactsBackupColumns.ACCOUNT_NAME.name, (String) null);
						values.put(RawContactsBackupColumns.ACCOUNT_TYPE.name, (String) null);
					}
					// アカウントが存在するなら表示されるようにする
					if (mAccountUtil.isSyncable("com.android.contacts", accountType)) {
						values.put(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 1);
					} else {
						values.put(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
					}
					
					// Read before BACKUP_ID is added. It must be non-null, since extractData calls
					// toString on it to build the query argument.
					Long rawContactId = values.getAsLong(RawContactsBackupColumns._ID.name);

					values.put(RawContactsBackupColumns.BACKUP_ID.name, context.getBackupId());

					context.getTemporaryDatabase().insertOrThrow(
							"raw_contacts", null, values);

					// Data rows are copied right after their raw contact, so each raw contact is
					// followed by its own data rows.
					extractData(context, rawContactId);
				} finally {
					context.getProgressCallback().processed();
				}
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappings toRawContactsMapping(Cursor cursor) {
		return new RawContactsColumnMappings5(cursor, 1);
	}

	/**
	 * Runs one provider query per raw contact, binding the id as a string selection argument and
	 * ordering the rows by Data._ID.
	 */
	protected void extractData(final BackupContext context, Long rawContactId) {
		Cursor cursor = context.getContentResolver()
				.query(Data.CONTENT_URI, null, ContactDataColumns5.RAW_CONTACT_ID.name + " = ?",
						new String[]{ rawContactId.toString() }, Data._ID);
		try {
			ColumnMappings cursorMapping = toContactDataMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				values.clear();

				cursorMapping.putCurrentRecordIn(values);
				
				values.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow(
							"contact_data", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappings toContactDataMapping(Cursor cursor) {
		return new ContactDataColumnMappings5(cursor, 1);
	}

	/**
	 * Only rows whose DELETED column is "0" are returned, in _ID order. extractRaw, count and
	 * isAvailable all share this query, so the progress total and the loop use the same filter.
	 */
	protected Cursor queryRawContacts(final Context context) {
		return context.getContentResolver()
				.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " = ?", new String[] { "0" },
							RawContacts._ID);
	}

	/**
	 * The total comes from a separate query, so it equals the number of rows the loop visits only
	 * if the provider does not change between the two queries.
	 */
	@Override
	public int count(final Context context) {
		Cursor cursor = queryRawContacts(context);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns false when the query gives a null cursor or throws any exception. Unlike count and
	 * extractRaw, this method tolerates a null cursor.
	 */
	@Override
	public boolean isAvailable(Context context) {
		try {
			Cursor cursor = queryRawContacts(context);
			if (cursor == null) {
				return false;
			} else {
				cursor.close();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
}
