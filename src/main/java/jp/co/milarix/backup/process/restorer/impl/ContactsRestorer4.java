/*
 * Restores contacts from a temporary backup database into the People provider. restore first
 * optionally deletes existing people, then restorePeople walks this backup's raw_contacts rows.
 * For each row not skipped it inserts a People row and passes the new id to restoreData, which
 * copies the contact's contact_data rows into phones, contact_methods, organizations, photo and
 * group membership. Account mapping goes through the mAccountResolver field. Progress reaches the
 * context's callback as started, then processed once per handled row, then finished, canceled or
 * errored.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;
import android.text.TextUtils;


import java.io.IOException;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dto.RestorePatternListDto;
import jp.co.milarix.backup.process.dataaccess.def.Contact4MethodsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4OrganizationsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4PeopleColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4PhonesColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactDataBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactGroupsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.backup.process.restorer.ContactsRestorer;
import jp.co.milarix.backup.process.restorer.ContactsRestorer.AccountResolver;
import jp.co.milarix.util.MediaQueryUtils;

/**
 * バックアップされた連絡先レコードを、API4の連絡先としてリストアします。
 */
public class ContactsRestorer4 extends AbstractRestorer implements ContactsRestorer, AccountResolver{

	/**
	 * Starts as this object, whose resolveAccount is used until setAccountResolver installs
	 * another resolver.
	 */
	private AccountResolver mAccountResolver = this;
	@Override
	public void restore(RestoreContext processContext) {
		
		// The deletion phase is bracketed by the two callbacks. The finally makes
		// deletedBeforeRestore fire even when deletion throws; the exception still propagates and
		// no restore happens.
		if (processContext.doesDeleteBeforeRestore()) {
			processContext.getProgressCallback().startedDeletionBeforeRestore();
			try {
				deleteBeforeRestore(processContext);
			} finally {
				processContext.getProgressCallback().deletedBeforeRestore();
			}
		}
		
		restorePeople(processContext);
	}

	/**
	 * Inserts one People row per backed-up raw contact, in UNIQUE_SORT_ORDER. Returning on cancel
	 * skips finished(), but the outer finally still closes the cursor. A RuntimeException is
	 * reported through errored and rethrown, so the remaining rows are not restored and finished()
	 * is not called.
	 */
	protected void restorePeople(RestoreContext processContext) {
		final Cursor cursor = query(processContext);
		try {
			// The total passed to started equals what count() returns, because both use query().
			processContext.getProgressCallback().started(cursor.getCount());
			final RawContactsBackupColumns readCursor 
				= new RawContactsBackupColumns(cursor);
			// Both ContentValues are reused for every row and cleared at the top of each
			// iteration, so no field carries over from the previous contact.
			final ContentValues readValues = new ContentValues();
			final ContentValues restoreValues = new ContentValues();
			while (readCursor.moveToNext()) {
				
				// キャンセルされた場合はリストアを中断する
				if(processContext.isCancelRequested()){
					processContext.getProgressCallback().canceled();
					return;
				}
				
				// processed() in the finally runs for every row that gets past the cancel check.
				// That includes skipped rows, because continue also leaves through the finally.
				try {
					// 保存済み値を得る
					readValues.clear();
					restoreValues.clear();
					// The ID and JSBACKUP_IS_SYNCABLE values below are unboxed, so a null in either column
					// throws and aborts the restore.
					readCursor.putCurrentRecordIn(readValues);
					
					/* リストア対象フィールドを読み取り値から抽出 */
					final long lServiceId = readValues.getAsLong(RawContactsBackupColumns._ID.name);
					// 旧連絡帳同期の場合
					final int lSyncOnOldAddressBook = readValues.getAsInteger(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name);
					// Example: when doesRestoreSyncData is false, a row whose JSBACKUP_IS_SYNCABLE
					// is 1 is skipped. A row with 0 is restored, and so is every row when sync
					// data is restored.
					if (!processContext.doesRestoreSyncData() && lSyncOnOldAddressBook == 1)  {
						i("this was sync data at backing up. ignored. [%s]", readValues.toString());
						// The backed-up contact's id is passed to identify the skipped row.
						processContext.getProgressCallback().skipped(
								readValues.getAsString(RawContactsBackupColumns._ID.name));
						
						continue;
					}
					
					// Copies the person-level fields, taking NAME from DISPLAY_NAME. NAME and
					// PHONETIC_NAME may be overwritten below by the backed-up name data row.
					restoreValues.put(Contact4PeopleColumns.CUSTOM_RINGTONE.name, readValues.getAsString(RawContactsBackupColumns.CUSTOM_RINGTONE.name));
					restoreValues.put(Contact4PeopleColumns.SEND_TO_VOICEMAIL.name, readValues.getAsInteger(RawContactsBackupColumns.SEND_TO_VOICEMAIL.name));
					restoreValues.put(Contact4PeopleColumns.TIMES_CONTACTED.name, readValues.getAsInteger(RawContactsBackupColumns.TIMES_CONTACTED.name));
					restoreValues.put(Contact4PeopleColumns.LAST_TIME_CONTACTED.name, readValues.getAsLong(RawContactsBackupColumns.LAST_TIME_CONTACTED.name));
					restoreValues.put(Contact4PeopleColumns.STARRED.name, readValues.getAsInteger(RawContactsBackupColumns.STARRED.name));
					restoreValues.put(Contact4PeopleColumns.NAME.name, readValues.getAsString(RawContactsBackupColumns.DISPLAY_NAME.name));
					restoreValues.put(Contact4PeopleColumns.PHONETIC_NAME.name, readValues.getAsString(RawContactsBackupColumns.PHONETIC_NAME.name));
					
					// 新規レコードのアカウントを決定
					final com.google.android.accounts.Account oldAccount = new com.google.android.accounts.Account(
							readValues.getAsString(RawContactsBackupColumns.ACCOUNT_NAME.name), "com.google");
					// The backed-up account name is wrapped with the fixed type "com.google"
					// before the resolver is asked. A null result stores _SYNC_ACCOUNT as null.
					final com.google.android.accounts.Account newAccount = mAccountResolver.resolveAccount(processContext, oldAccount);
					
					// Google アカウントか、アカウント名無し(=端末内)か
					if (newAccount == null) {
						restoreValues.putNull(Contact4PeopleColumns._SYNC_ACCOUNT.name);
					} else {
						restoreValues.put(Contact4PeopleColumns._SYNC_ACCOUNT.name, newAccount.name);
					}
					
					// This column is put here but removed again before the insert, so the People
					// row receives only the account name.
					restoreValues.put(Contact4PeopleColumns._SYNC_ACCOUNT_TYPE.name, readValues.getAsString(RawContactsBackupColumns.ACCOUNT_TYPE.name));
					
					// バックアップされた名前・メモを取得
					ContentValues backuped = queryBackedupNameData(processContext,
							lServiceId);
					// When a name data row exists, its DATA1 and DATA7 replace the values taken
					// from DISPLAY_NAME and PHONETIC_NAME, even when they are null.
					if (backuped!=null) {
						restoreValues.put(Contact4PeopleColumns.NAME.name,
								backuped.getAsString(ContactDataBackupColumns.DATA1.name));
						restoreValues.put(Contact4PeopleColumns.PHONETIC_NAME.name,
								backuped.getAsString(ContactDataBackupColumns.DATA7.name));

					}
					backuped = queryBackedupNoteData(processContext,
							lServiceId);
					// NOTES is set only when a note data row exists; otherwise the column is left
					// out of the insert.
					if (backuped!=null) {
						restoreValues.put(Contact4PeopleColumns.NOTES.name,
								backuped.getAsString(ContactDataBackupColumns.DATA1.name));
					}

					// 登録しないカラムを除く
					restoreValues.remove(Contact4PeopleColumns._SYNC_ACCOUNT_TYPE.name);
					
					// リストア
					final Uri restoredPerson = processContext.getContentResolver().insert(
							People.CONTENT_URI, restoreValues);
					// A null Uri from insert is only logged. The row still counts as processed,
					// and its data rows are not restored.
					if (restoredPerson != null)  {
						i("restored. [%s]", restoreValues);
						i("restored. [%s]", restoredPerson);
						// The new person id is the last path segment of the returned Uri. Data
						// rows are looked up by the backed-up id lServiceId and written under the
						// new id.
						restoreData(processContext, lServiceId, 
								Long.parseLong(restoredPerson.getLastPathSegment()));
					} else {
						w("NOT restored. [%s]", restoreValues);
					}
					
				} catch (RuntimeException e) {
					e(e);
					processContext.getProgressCallback().errored(e);
					throw e;
				} finally {
					processContext.getProgressCallback().processed();
				}
			}
		} finally {
			cursor.close();
		}
		processContext.getProgressCallback().finished();
	}
	/**
	 * Selects all columns of raw_contacts for the current backup id, ordered by UNIQUE_SORT_ORDER.
	 * The caller must close the returned cursor.
	 */
	private Cursor query(RestoreContext restoreContext) {
		final String selection
			= RawContactsBackupColumns.BACKUP_ID.name + " = ?";
		final String[] selectionArgs = {
			restoreContext.getBackupId().toString()
		};
		final Cursor cursor = restoreContext.getTemporaryDatabase().query(
				"raw_contacts", null, selection, selectionArgs, null, null,
				RawContactsBackupColumns.UNIQUE_SORT_ORDER);
		return cursor;
	}

	/**
	 * Returns the first name data row of the given backed-up raw contact in this backup, or null
	 * if there is none. The cursor is closed before returning.
	 */
	protected ContentValues queryBackedupNameData(RestoreContext processContext,
			long rawId) {
		final Cursor cursor = processContext.getTemporaryDatabase().query(
				"contact_data", null, 
				ContactDataBackupColumns.BACKUP_ID.name + " = ? AND " + ContactDataBackupColumns.RAW_CONTACT_ID.name + " = ? AND "
						+ ContactDataBackupColumns.MIMETYPE.name + " = ?",
				new String[] {processContext.getBackupId().toString(),
						String.valueOf(rawId), 
						"vnd.android.cursor.item/name"}, 
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				final ContactDataBackupColumns contactsCursor = new ContactDataBackupColumns(cursor);
				return contactsCursor.getCurrentRecord();
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}
	/**
	 * Same lookup as queryBackedupNameData, but for the note MIME type.
	 */
	protected ContentValues queryBackedupNoteData(RestoreContext processContext,
			long rawId) {
		final Cursor cursor = processContext.getTemporaryDatabase().query(
				"contact_data", null, 
				ContactDataBackupColumns.BACKUP_ID.name + " = ? AND " + ContactDataBackupColumns.RAW_CONTACT_ID.name + " = ? AND "
						+ ContactDataBackupColumns.MIMETYPE.name + " = ?",
				new String[] {processContext.getBackupId().toString(),
						String.valueOf(rawId), 
						"vnd.android.cursor.item/note"}, 
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				final ContactDataBackupColumns contactsCursor = new ContactDataBackupColumns(cursor);
				return contactsCursor.getCurrentRecord();
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Returns the first People row whose sync account name and type both match. An empty name or
	 * type gives null without querying the provider.
	 */
	protected ContentValues queryExistingPeople(RestoreContext processContext, String accountName,  String accountType) {
		if (TextUtils.isEmpty(accountName) || TextUtils.isEmpty(accountType)) {
			return null;
		}
		
		/*  既存レコードのチェック */
		
		final Cursor cursor = processContext.getContentResolver().query(
				People.CONTENT_URI, null, Contact4PeopleColumns._SYNC_ACCOUNT.name + " = ? AND " + Contact4PeopleColumns._SYNC_ACCOUNT_TYPE.name
					+ " = ?", new String[] {accountName, accountType}, null);
		try {
			if (cursor.moveToNext()) {
				return new Contact4PeopleColumns(cursor).getCurrentRecord();
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Walks every contact_data row of one backed-up raw contact in UNIQUE_SORT_ORDER and
	 * dispatches on MIMETYPE to the matching writer, which attaches the data to restoredPersonId.
	 * Name and note rows are ignored because restorePeople already put them on the People row.
	 * Unknown types are only logged.
	 */
	protected void restoreData(RestoreContext processContext, long rawContactId,
			long restoredPersonId) {
		final Cursor cursor = processContext.getTemporaryDatabase().query(
				"contact_data", null,
				ContactDataBackupColumns.BACKUP_ID.name
				+ " = ? AND " + ContactDataBackupColumns.RAW_CONTACT_ID.name + " = ?",
				new String[] {processContext.getBackupId().toString(), String.valueOf(rawContactId)},
				null, null, ContactDataBackupColumns.UNIQUE_SORT_ORDER);
		try {
			final ContactDataBackupColumns contactsCursor = new ContactDataBackupColumns(cursor);
			final ContentValues values = new ContentValues();
			while (contactsCursor.moveToNext()) {
				values.clear();
				contactsCursor.putCurrentRecordIn(values);
				final String mimeType = values.getAsString(ContactDataBackupColumns.MIMETYPE.name);
				if ("vnd.android.cursor.item/phone_v2".equals(mimeType)) {
					restorePhone(processContext, values, restoredPersonId);
				} else if ("vnd.android.cursor.item/email_v2".equals(mimeType)) {
					restoreEmail(processContext, values, restoredPersonId);
				} else if ("vnd.android.cursor.item/postal-address_v2".equals(mimeType)) {
					restorePostal(processContext, values, restoredPersonId);
				} else if ("vnd.android.cursor.item/im".equals(mimeType)) {
					restoreIm(processContext, values, restoredPersonId);
				} else if ("vnd.android.cursor.item/organization".equals(mimeType)) {
					restoreOrganization(processContext, values, restoredPersonId);
				} else if ("vnd.android.cursor.item/photo".equals(mimeType)) {
					// Only an IOException is caught here; a RuntimeException from restorePhoto
					// propagates up to restorePeople and aborts the restore.
					try {
						// IOException の捕捉を成立させるための記述
						if (false) {
							throw (IOException) null;
						}
						restorePhoto(processContext, values,
								restoredPersonId);
					} catch (IOException e) {
						e("failed to restore contact's photo data.", e);
					}
				} else if ("vnd.android.cursor.item/group_membership".equals(mimeType)) {
					restoreGroupMembership(processContext, values, restoredPersonId);
				
					// 以下は既に登録済みのため無視
				} else if ("vnd.android.cursor.item/name".equals(mimeType) 
						|| "vnd.android.cursor.item/note".equals(mimeType)) {
				} else {
					w("contact data cannot be handled in API4 - mime-type=%s", mimeType);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Maps the backed-up group id in DATA1 to that group's TITLE in this backup's contact_groups,
	 * then adds the person to the group of that name through People.addToGroup. A missing group,
	 * or any exception from addToGroup, is logged and gives null.
	 */
	protected Uri restoreGroupMembership(RestoreContext processContext,
			ContentValues values, Long restoredPersonId) {
		final long groupId = values.getAsLong(ContactDataBackupColumns.DATA1.name);
		final Cursor cursor = processContext.getTemporaryDatabase().query(
				"contact_groups", new String[]{ContactGroupsBackupColumns.TITLE.name}, 
				ContactGroupsBackupColumns.BACKUP_ID.name + " = ? AND " + ContactGroupsBackupColumns._ID.name 
					+ " = ?",
				new String[] {processContext.getBackupId().toString(), String.valueOf(groupId)},
				null, null, null);
		try {
			if (cursor.moveToNext()) {
				try {
					return People.addToGroup(
							processContext.getContentResolver(), 
							restoredPersonId, cursor.getString(0));
				} catch (Exception e) {
					w("cannot resolve group membership.", e);
					return null;
				}
			} else {
				// グループが削除されている
				w("cannot resolve group membership. group is missing.");
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Writes IS_PRIMARY, DATA1 as the number, DATA2 mapped by toRestorePhoneType as the type, and
	 * DATA3 as the label. They go under the phones path of the person's Uri.
	 */
	protected Uri restorePhone(RestoreContext processContext, ContentValues values,
			Long restoredPersonId) {
		final ContentValues newValues = new ContentValues();
		
		newValues.put(Contact4PhonesColumns.ISPRIMARY.name,
				values.getAsInteger(ContactDataBackupColumns.IS_PRIMARY.name));
		newValues.put(Contact4PhonesColumns.NUMBER.name,
				values.getAsString(ContactDataBackupColumns.DATA1.name));
		newValues.put(Contact4PhonesColumns.TYPE.name,
				toRestorePhoneType(values.getAsInteger(ContactDataBackupColumns.DATA2.name)));
		newValues.put(Contact4PhonesColumns.LABEL.name,
				values.getAsString(ContactDataBackupColumns.DATA3.name));
		
		final Uri phoneUri = Uri.withAppendedPath(
				Uri.withAppendedPath(People.CONTENT_URI, 
						restoredPersonId.toString()), 
					"phones");
		return processContext.getContentResolver().insert(phoneUri, newValues);
	}

	/**
	 * Email, postal and IM rows all go to the person's contact_methods path. The kind column
	 * separates them: 1 here, 2 for postal and 3 for IM.
	 */
	protected Uri restoreEmail(RestoreContext processContext, ContentValues values,
			Long restoredPersonId) {
		final ContentValues newValues = new ContentValues();
	
		newValues.put("kind",
				1);
		newValues.put(Contact4MethodsColumns.ISPRIMARY.name,
				values.getAsInteger(ContactDataBackupColumns.IS_PRIMARY.name));
		newValues.put(Contact4MethodsColumns.DATA.name,
				values.getAsString(ContactDataBackupColumns.DATA1.name));
		newValues.put(Contact4MethodsColumns.TYPE.name,
				toRestoreEmailType(values.getAsInteger(ContactDataBackupColumns.DATA2.name)));
		newValues.put(Contact4MethodsColumns.LABEL.name,
				values.getAsString(ContactDataBackupColumns.DATA3.name));
		
		final Uri uri = Uri.withAppendedPath(
				Uri.withAppendedPath(People.CONTENT_URI,
						restoredPersonId.toString()), 
					"contact_methods");
		return processContext.getContentResolver().insert(uri, newValues);
	}

	/**
	 * Same layout as restoreEmail, with kind 2 and the type mapped by toRestorePostalType.
	 */
	protected Uri restorePostal(RestoreContext processContext, ContentValues values,
			Long restoredPersonId) {
		final ContentValues newValues = new ContentValues();
	
		newValues.put("kind",
				2);
		newValues.put(Contact4MethodsColumns.ISPRIMARY.name,
				values.getAsInteger(ContactDataBackupColumns.IS_PRIMARY.name));
		newValues.put(Contact4MethodsColumns.DATA.name,
				values.getAsString(ContactDataBackupColumns.DATA1.name));
		newValues.put(Contact4MethodsColumns.TYPE.name,
				toRestorePostalType(values.getAsInteger(ContactDataBackupColumns.DATA2.name)));
		newValues.put(Contact4MethodsColumns.LABEL.name,
				values.getAsString(ContactDataBackupColumns.DATA3.name));
		
		final Uri uri = Uri.withAppendedPath(
				Uri.withAppendedPath(People.CONTENT_URI,
						restoredPersonId.toString()), 
					"contact_methods");
		return processContext.getContentResolver().insert(uri, newValues);
	}

	/**
	 * IM rows also need a protocol: DATA5 is mapped by toRestoreImProtocol and encoded into
	 * AUX_DATA through Contact4MethodsColumns.toAuxData. A null or unmapped protocol means the row
	 * is not inserted and null is returned.
	 */
	protected Uri restoreIm(RestoreContext processContext, ContentValues values,
			Long restoredPersonId) {
		final ContentValues newValues = new ContentValues();
		
		newValues.put("kind",
				3);
		newValues.put(Contact4MethodsColumns.ISPRIMARY.name,
				values.getAsInteger(ContactDataBackupColumns.IS_PRIMARY.name));
		newValues.put(Contact4MethodsColumns.DATA.name,
				values.getAsString(ContactDataBackupColumns.DATA1.name));
		newValues.put(Contact4MethodsColumns.TYPE.name,
				toRestoreImType(values.getAsInteger(ContactDataBackupColumns.DATA2.name)));
		newValues.put(Contact4MethodsColumns.LABEL.name,
				values.getAsString(ContactDataBackupColumns.DATA3.name));
		
		final Integer protocol = toRestoreImProtocol(values.getAsInteger(ContactDataBackupColumns.DATA5.name));
		if (protocol == null) {
			// XXX : 基本項目以外は扱えないので無視
			w("IGNORE instant message data of custom protocol because google's contact editor dose not support them though you can see. [%s]",  newValues);
			return null;
		}
		newValues.put(Contact4MethodsColumns.AUX_DATA.name,
				Contact4MethodsColumns.toAuxData(protocol));
		
		final Uri uri = Uri.withAppendedPath(
				Uri.withAppendedPath(People.CONTENT_URI,
						restoredPersonId.toString()), 
					"contact_methods");
		return processContext.getContentResolver().insert(uri, newValues);
	}

	/**
	 * Writes DATA1 as the company, DATA3 as the title and DATA4 as the department under the
	 * organizations path of the person's Uri.
	 */
	protected Uri restoreOrganization(RestoreContext processContext, ContentValues values,
			Long restoredPersonId) {
		final ContentValues newValues = new ContentValues();
		
		newValues.put(Contact4OrganizationsColumns.ISPRIMARY.name,
				values.getAsInteger(ContactDataBackupColumns.IS_PRIMARY.name));
		newValues.put(Contact4OrganizationsColumns.COMPANY.name,
				values.getAsString(ContactDataBackupColumns.DATA1.name));
		// toRestoreOrganizationType keeps backed-up 1 and 2 as they are and stores anything else
		// as 0.
		newValues.put(Contact4OrganizationsColumns.TYPE.name,
				toRestoreOrganizationType(values.getAsInteger(ContactDataBackupColumns.DATA2.name)));
		newValues.put(Contact4OrganizationsColumns.TITLE.name,
				values.getAsString(ContactDataBackupColumns.DATA3.name));
		newValues.put(Contact4OrganizationsColumns.DEPARTMENT.name,
				values.getAsString(ContactDataBackupColumns.DATA4.name));
		
		final Uri orgUri = Uri.withAppendedPath(
				Uri.withAppendedPath(People.CONTENT_URI, 
						restoredPersonId.toString()), 
					"organizations");
		return processContext.getContentResolver().insert(orgUri, newValues);
	}

	/**
	 * Only a non-null, non-empty DATA15 byte array is written. An absent or empty photo leaves the
	 * person without a photo, and no provider call is made.
	 */
	protected void restorePhoto(RestoreContext processContext,
			ContentValues values,
			Long restoredPersonId) {
		final byte[] photoData = 
			values.getAsByteArray(
					ContactDataBackupColumns.DATA15.name);
		if (photoData != null && photoData.length > 0) {
			//写真データを登録
			final Uri personUri = Uri.withAppendedPath(
					People.CONTENT_URI, 
					restoredPersonId.toString());
			People.setPhotoData(processContext.getContentResolver(), 
					personUri, photoData);
		}
	}

	protected Uri restoreExtension(RestoreContext processContext,
			ContentValues values,
			Long restoredPersonId) {
		// 独自項目はリストアしない
		return null;
	}

	/**
	 * Values 1 to 7 pass through unchanged and anything else becomes 0; for example, 12 becomes 0.
	 */
	protected int toRestorePhoneType(int typeInt) {
		switch (typeInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		default:
			return 0;
		}
	}
	/**
	 * Values 1 to 3 pass through unchanged; any other value, for example 4, becomes 0.
	 */
	protected int toRestoreEmailType(int typeInt) {
		switch (typeInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 0;
		}
	}
	/**
	 * Same rule as toRestoreEmailType: 1 to 3 are kept and anything else becomes 0.
	 */
	protected int toRestorePostalType(int typeInt) {
		switch (typeInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 0;
		}
	}
	/**
	 * Same rule again: 1 to 3 are kept and anything else becomes 0.
	 */
	protected int toRestoreImType(int imTypeInt) {
		switch (imTypeInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		default:
			return 0;
		}
	}
	/**
	 * Unlike the other mappers, this returns an Integer. A null input, or any value outside 0 to
	 * 7, gives null, which makes restoreIm drop the row; 0 to 7 pass through.
	 */
	protected Integer toRestoreImProtocol(Integer imProtocolInt) {
		
		if (imProtocolInt == null) {
			return null;
		}
		switch (imProtocolInt) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		case 5:
			return 5;
		case 6:
			return 6;
		case 7:
			return 7;
		default:
			return null;
		}
	}
	/**
	 * Types 1 and 2 are kept as they are. Every other value becomes 0.
	 */
	protected int toRestoreOrganizationType(int typeInt) {
		switch (typeInt) {
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Availability is decided by MediaQueryUtils against People.CONTENT_URI.
	 */
	@Override
	public boolean isAvailable(RestoreContext restoreContext) {
		return MediaQueryUtils.isAvailable(restoreContext, People.CONTENT_URI);
	}
	protected void deleteBeforeRestore(RestoreContext restoreContext) {
		final Cursor cursor = restoreContext.getContentResolver().query(
				People.CONTENT_URI, null, null, null, null);
		try {
			final Contact4PeopleColumns peopleRows = new Contact4PeopleColumns(
					cursor);
			final ContentValues values = new ContentValues();
			while (peopleRows.moveToNext()) {
				values.clear();
				peopleRows.putCurrentRecordIn(values);
				// XXX : Google  アカウントは削除しない
				final String accountName = values.getAsString(Contact4PeopleColumns._SYNC_ACCOUNT.name);
				if (!TextUtils.isEmpty(accountName) 
						&& accountName.endsWith("@gmail.com")) {
					continue;
				}
				final Uri uri = Uri.withAppendedPath(
						People.CONTENT_URI,  
						values.getAsString(Contact4PeopleColumns._ID.name)
				);
				restoreContext.getContentResolver().delete(
						uri, null, null);
			}
		} finally {
			cursor.close();
		}
	}
	@Override
	public void setRestorePatternList(RestorePatternListDto restorePatternList) {
		// XXX This restorer has no (internal) pattern. dummy.
	}

	/**
	 * The default resolver always returns null, so restored people get a null _SYNC_ACCOUNT unless
	 * another resolver is set.
	 */
	@Override
	public com.google.android.accounts.Account resolveAccount(RestoreContext processContext,
						com.google.android.accounts.Account oldAccount) {
		
		return null;
	}
	@Override
	public void setAccountResolver(AccountResolver resolver) {
		// Passing null restores the default of this object rather than leaving the field null, so
		// restorePeople can always call it.
		if (resolver == null) {
			mAccountResolver = this;
		} else {
			mAccountResolver = resolver;
		}
	}
	/**
	 * Counts the same rows that restorePeople iterates, including rows that will later be skipped
	 * as sync data.
	 */
	@Override
	public int count(RestoreContext restoreContext) {
		final Cursor cursor = query(restoreContext);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
