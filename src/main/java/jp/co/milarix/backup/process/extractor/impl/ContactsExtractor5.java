package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.model.schema.columns.ContactDataColumns;
import jp.co.milarix.backup.process.model.schema.columns.ContactsColumns;
import jp.co.milarix.backup.process.model.schema.columns.GroupsColumns;
import jp.co.milarix.backup.process.model.schema.columns.RawContactsColumns;
import jp.co.milarix.backup.process.model.schema.mappings.ContactDataMapping;
import jp.co.milarix.backup.process.model.schema.mappings.ContactsMapping;
import jp.co.milarix.backup.process.model.schema.mappings.GroupsMapping;
import jp.co.milarix.backup.process.model.schema.mappings.RawContactsMapping;
import jp.co.milarix.backup.process.model.schema.DataColumns;
import jp.co.milarix.backup.process.extractor.Extractor;
import jp.co.milarix.common.AccountUtil;
import jp.co.milarix.common.ColumnMappedCursor;

/**
 * 連絡先データの抜き出しクラスです。
 * 
 */
public class ContactsExtractor5 extends AbstractExtractor implements Extractor {
	/** アカウント情報ユーティリティ */
	protected AccountUtil mAccountUtil;

	@Override
	public void extract(final BackupContext context) {
		mAccountUtil = new AccountUtil(context);

		// The total counts only non-deleted raw contacts, which matches the rows extractRaw
		// increments for; groups and contacts add no progress.
		context.getProgressCallback().started(count(context));
		try {
			// The order is groups, then contacts, then raw contacts with their data rows.
			extractGroups(context);
			extractContacts(context);
			extractRaw(context);
		} catch (RuntimeException e) {
			// Any failure, including an insertOrThrow error, is reported and rethrown, so finish
			// is never called after a failure.
			context.getProgressCallback().errored(e);
			logError(e);
			throw e;
		}
		// This is also reached after a cancel, because extractRaw calls cancelled and then returns
		// normally.
		context.getProgressCallback().finished();
	}
	protected void extractGroups(final BackupContext context) {
		Cursor cursor = context.getContentResolver()
				.query(Groups.CONTENT_URI, null, null, null, Groups._ID);
		try {
			ColumnMappedCursor cursorMapping = toGroupsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				// The same ContentValues is reused for every row. Clearing it keeps the previous
				// row's columns out of this insert.
				values.clear();

				cursorMapping.fillValues(values);

				String accountName = values.getAsString(GroupsColumns.ACCOUNT_NAME.name);
				String accountType = values.getAsString(GroupsColumns.ACCOUNT_TYPE.name);
				// 外部データ かつ 本体が端末で、端末に連絡先アカウントがないならアカウント名をクリアする
				if (context.getDestination() == 3
						&& AccountUtil.isLocal(accountName)
						&& !AccountUtil.isAccountAvailable(
								"com.android.contacts", accountType, accountName)) {
					values.put(GroupsColumns.ACCOUNT_NAME.name, (String) null);
					values.put(GroupsColumns.ACCOUNT_TYPE.name, (String) null);
					// Clearing this keeps the visibility check below consistent with the cleared
					// account columns.
					accountName = null;
				}
				// アカウントが存在するなら表示されるようにする
				if (mAccountUtil.isAccountAvailable("com.android.contacts",
						accountName)) {
					values.put(GroupsColumns.GROUP_VISIBLE.name, 1);
				} else {
					values.put(GroupsColumns.GROUP_VISIBLE.name, 0);
				}

				// Every row is tagged with this run's backup id.
				values.put(GroupsColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow(
							"contact_groups", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappedCursor toGroupsMapping(Cursor cursor) {
		return new GroupsMapping(cursor, 1);
	}

	protected void extractContacts(final BackupContext context) {
		Cursor cursor = context.getContentResolver()
				.query(Contacts.CONTENT_URI, null, null, null, Contacts._ID);
		try {
			ColumnMappedCursor cursorMapping = toContactsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				values.clear();

				cursorMapping.fillValues(values);

				values.put(ContactsColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow(
							"contacts", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappedCursor toContactsMapping(Cursor cursor) {
		return new ContactsMapping(cursor, 1);
	}

	protected void extractRaw(final BackupContext context) {
		Cursor cursor = queryRawContacts(context);
		try {
			ColumnMappedCursor cursorMapping = toRawContactsMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				// Cancellation is checked once per raw contact, before that contact's data rows
				// are copied.
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}

				try {
					values.clear();
	
					cursorMapping.fillValues(values);
					
					String accountName = values.getAsString(RawContactsColumns.ACCOUNT_NAME.name);
					String accountType = values.getAsString(RawContactsColumns.ACCOUNT_TYPE.name);
					// 外部データ かつ 本体が端末で、端末に連絡先アカウントがないならアカウント名をクリアする
					if (context.getDestination() == 3
							&& AccountUtil.isLocal(accountName)
							&& !AccountUtil.isAccountAvailable(
									"com.android.contacts", accountType, accountName)) {
						values.put(RawContactsColumns.ACCOUNT_NAME.name, (String) null);
						values.put(RawContactsColumns.ACCOUNT_TYPE.name, (String) null);
					}
					// アカウントが存在するなら表示されるようにする
					if (mAccountUtil.isAccountAvailable("com.android.contacts",
							accountName)) {
						values.put(RawContactsColumns.IS_VISIBLE.name, 1);
					} else {
						values.put(RawContactsColumns.IS_VISIBLE.name, 0);
					}
					
					// This is read before the insert. extractData calls toString on it, so the
					// mapping must supply a non-null id.
					Long rawContactId = values.getAsLong(RawContactsColumns.RAW_CONTACT_ID.name);

					values.put(RawContactsColumns.BACKUP_ID.name, context.getBackupId());

					context.getTemporaryDatabase().insertOrThrow(
							"raw_contacts", null, values);

					extractData(context, rawContactId);
				} finally {
					// Progress advances even when this row fails, so the count stays in step with
					// the cursor position.
					context.getProgressCallback().processed();
				}
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappedCursor toRawContactsMapping(Cursor cursor) {
		return new RawContactsMapping(cursor, 1);
	}

	protected void extractData(final BackupContext context, Long rawContactId) {
		// This runs one query per raw contact and returns its data rows in _ID order.
		Cursor cursor = context.getContentResolver()
				.query(Data.CONTENT_URI, null, DataColumns.RAW_CONTACT_ID.name + " = ?",
						new String[]{ rawContactId.toString() }, Data._ID);
		try {
			ColumnMappedCursor cursorMapping = toContactDataMapping(cursor);
			ContentValues values = new ContentValues();

			for (; cursorMapping.moveToNext();) {
				values.clear();

				cursorMapping.fillValues(values);
				
				values.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow(
							"contact_data", null, values);
			}
		} finally {
			cursor.close();
		}
	}

	protected ColumnMappedCursor toContactDataMapping(Cursor cursor) {
		return new ContactDataMapping(cursor, 1);
	}

	protected Cursor queryRawContacts(final Context context) {
		return context.getContentResolver()
				.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " = ?", new String[] { "0" },
							RawContacts._ID);
	}

	@Override
	public int count(final Context context) {
		Cursor cursor = queryRawContacts(context);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
		try {
			Cursor cursor = queryRawContacts(context);
			// A null cursor or any exception means raw contacts cannot be read, so the extractor
			// reports itself unavailable.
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
