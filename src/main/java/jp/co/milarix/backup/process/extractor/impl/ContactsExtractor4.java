package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.def.Contact4GroupMembershipsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4GroupsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4MethodsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4OrganizationsColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4PeopleColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4PhonesColumns;
import jp.co.milarix.backup.process.dataaccess.def.Contact4PhotosColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactDataBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactGroupsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;

/**
 * 旧Contacts APIからの連絡先データ抽出処理。
 */
public class ContactsExtractor4 extends AbstractExtractor implements ContactsExtractor {

	/** 一意キー */
	private long mSeq;
	
	/**
	 * Groups are written before people so that the group ids stored in membership rows already
	 * exist in contact_groups. Any RuntimeException, including the SQLException from
	 * insertOrThrow, is reported, handled and rethrown, so the caller still sees the failure.
	 */
	@Override
	public void extract(BackupContext context) {
		try {
			// グループデータ登録
			extractGroups(context);
			
			// 連絡先データ登録
			extractPeople(context);
			
			// This also runs after a cancel, because extractPeople returns normally after calling
			// onCancelled.
			context.getProgressCallback().finished();
		} catch (RuntimeException e) {
			context.getProgressCallback().errored(e);
			e(e);
			throw e;
		}
	}

	/**
	 * グループデータ登録
	 * @param context
	 */
	protected void extractGroups(BackupContext context) {
		// Groups are read in _ID order, so they are written in the same order on every run.
		Cursor c = context.getContentResolver().query(
				Contacts.Groups.CONTENT_URI, null, null, null, 
				Contacts.Groups._ID);
		try {
			Contact4GroupsColumns gc = new Contact4GroupsColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (gc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				gc.putCurrentRecordIn(cv);
				
				// The source group _ID is kept as the backup id. Membership rows refer to this
				// value through DATA1.
				bv.put(ContactGroupsBackupColumns._ID.name, 
						cv.getAsLong(Contact4GroupsColumns._ID.name));
				bv.put(ContactGroupsBackupColumns.TITLE.name, 
						cv.getAsString(Contact4GroupsColumns.NAME.name));
				bv.put(ContactGroupsBackupColumns.NOTES.name, 
						cv.getAsString(Contact4GroupsColumns.NOTES.name));
				bv.put(ContactGroupsBackupColumns.SYSTEM_ID.name, 
						cv.getAsString(Contact4GroupsColumns.SYSTEM_ID.name));
				// DELETED and GROUP_VISIBLE are fixed for every group and are not read from the
				// source row.
				bv.put(ContactGroupsBackupColumns.DELETED.name, 
						0);
				bv.put(ContactGroupsBackupColumns.GROUP_VISIBLE.name, 
						1);
				bv.put(ContactGroupsBackupColumns.SHOULD_SYNC.name, 
						cv.getAsInteger(Contact4GroupsColumns.SHOULD_SYNC.name));
				bv.put(ContactGroupsBackupColumns.ACCOUNT_NAME.name, 
						cv.getAsString(Contact4GroupsColumns._SYNC_ACCOUNT.name));
				// Only IS_GOOGLE_ACCOUNT carries account information. ACCOUNT_TYPE is always
				// stored as null.
				bv.putNull(ContactGroupsBackupColumns.ACCOUNT_TYPE.name);
				bv.put(ContactGroupsBackupColumns.SOURCEID.name, 
						cv.getAsString(Contact4GroupsColumns._SYNC_ID.name));
				bv.put(ContactGroupsBackupColumns.VERSION.name, 
						cv.getAsInteger(Contact4GroupsColumns._SYNC_VERSION.name));
				bv.put(ContactGroupsBackupColumns.DIRTY.name, 
						cv.getAsInteger(Contact4GroupsColumns._SYNC_DIRTY.name));
				
				{
					String acc = cv.getAsString(Contact4GroupsColumns._SYNC_ACCOUNT.name);
					if (!TextUtils.isEmpty(acc) &&
							acc.endsWith("@gmail.com")) {
						// GMailアカウント
						bv.put(ContactGroupsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 1);
					} else {
						bv.put(ContactGroupsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
					}
				}
				
				// 共通
				bv.put(ContactGroupsBackupColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow("contact_groups", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 連絡先を全件取得。
	 * 
	 * @param context
	 * @return
	 */
	protected Cursor queryPeople(Context context) {
		return context.getContentResolver().query(
				Contacts.People.CONTENT_URI, null, 
				null, 
				null, Contacts.People._ID);
	}
	
	/**
	 * 連絡先データ登録
	 * @param context
	 */
	protected void extractPeople(BackupContext context) {
		Cursor c = queryPeople(context);
		try {
			// The total reported here matches one onProgress call per person row.
			context.getProgressCallback().started(c.getCount());
			
			Contact4PeopleColumns pc = new Contact4PeopleColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (pc.moveToNext()) {
				// Cancellation is checked before each person. Rows already inserted stay in the
				// database.
				if (context.isCancelRequested()) {
					context.getProgressCallback().canceled();
					return;
				}
				try {
					cv.clear();
					bv.clear();
					
					pc.putCurrentRecordIn(cv);
					
					// The old People _ID becomes the raw contact id, and every data row for this
					// person is linked through it.
					long pid = cv.getAsLong(Contact4PeopleColumns._ID.name);
					
					bv.put(RawContactsBackupColumns._ID.name, pid);
					bv.put(RawContactsBackupColumns.DELETED.name, 0);
					bv.put(RawContactsBackupColumns.CUSTOM_RINGTONE.name, 
							cv.getAsString(Contact4PeopleColumns.CUSTOM_RINGTONE.name));
					bv.put(RawContactsBackupColumns.SEND_TO_VOICEMAIL.name, 
							cv.getAsInteger(Contact4PeopleColumns.SEND_TO_VOICEMAIL.name));
					bv.put(RawContactsBackupColumns.STARRED.name, 
							cv.getAsInteger(Contact4PeopleColumns.STARRED.name));
					bv.put(RawContactsBackupColumns.LAST_TIME_CONTACTED.name, 
							cv.getAsLong(Contact4PeopleColumns.LAST_TIME_CONTACTED.name));
					bv.put(RawContactsBackupColumns.TIMES_CONTACTED.name, 
							cv.getAsInteger(Contact4PeopleColumns.TIMES_CONTACTED.name));
					bv.put(RawContactsBackupColumns.DISPLAY_NAME.name, 
							cv.getAsString(Contact4PeopleColumns.NAME.name));
					// The old API row supplies no alternative name or sort key, so both are stored
					// as null.
					bv.putNull(RawContactsBackupColumns.DISPLAY_NAME_ALT.name);
					bv.putNull(RawContactsBackupColumns.SORT_KEY.name);
					bv.put(RawContactsBackupColumns.PHONETIC_NAME.name, 
							cv.getAsString(Contact4PeopleColumns.PHONETIC_NAME.name));
					bv.put(RawContactsBackupColumns.ACCOUNT_NAME.name,
							cv.getAsString(Contact4PeopleColumns._SYNC_ACCOUNT.name));
					bv.put(RawContactsBackupColumns.SOURCEID.name, 
							cv.getAsString(Contact4PeopleColumns._SYNC_ID.name));
					bv.put(RawContactsBackupColumns.VERSION.name, 
							cv.getAsInteger(Contact4PeopleColumns._SYNC_VERSION.name));
					bv.put(RawContactsBackupColumns.DIRTY.name, 
							cv.getAsInteger(Contact4PeopleColumns._SYNC_DIRTY.name));
					
					{
						String acc = cv.getAsString(Contact4PeopleColumns._SYNC_ACCOUNT.name);
						if (!TextUtils.isEmpty(acc) &&
								acc.endsWith("@gmail.com")) {
							// GMailアカウント
							bv.put(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 1);
						} else {
							bv.put(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
						}
					}
					
					// 共通
					bv.put(RawContactsBackupColumns.BACKUP_ID.name, context.getBackupId());

					// The raw_contacts row is inserted before its data rows. If any insert below
					// throws, the rows already written for this person remain.
					context.getTemporaryDatabase().insertOrThrow("raw_contacts", null, bv);
					
					// 共通
					// 自動転写データ
					extractNames(context, cv);
					extractNotes(context, cv);
					
					// 個別データ
					extractGroupMemberships(context, pid);
					extractPhones(context, pid);
					extractMethods(context, pid);
					extractOrganizations(context, pid);
					extractPhotos(context, pid);
					
					// その他
					extractExtensions(context, pid);
				} finally {
					// This runs in finally so that a person whose insert throws is still counted.
					// The exception then leaves the loop.
					context.getProgressCallback().processed();
				}
			}
		} finally {
			c.close();
		}
	}

	/**
	 * グループ所属データ登録
	 * 
	 * @param context
	 */
	protected void extractGroupMemberships(BackupContext context, long pid) {
		Cursor c = Contacts.People.queryGroups(context.getContentResolver(), pid);
		try {
			Contact4GroupMembershipsColumns gmc = new Contact4GroupMembershipsColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (gmc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				gmc.putCurrentRecordIn(cv);
				
				// mSeq is shared by every contact_data insert in this class. Ids therefore never
				// repeat within one instance and start at 1. It is never reset in this class.
				bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
				bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataBackupColumns.DATA1.name, 
						cv.getAsString(Contact4GroupMembershipsColumns.GROUP_ID.name));
				bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/group_membership");
				
				// 共通
				bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * A name row is always written, even when NAME is null. DATA1 holds the display name and DATA7
	 * holds the phonetic name.
	 */
	protected void extractNames(BackupContext context, ContentValues cv) {
		ContentValues bv = new ContentValues();
		bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
		bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, 
				cv.getAsLong(Contact4PeopleColumns._ID.name));
		bv.put(ContactDataBackupColumns.DATA1.name, 
				cv.getAsString(Contact4PeopleColumns.NAME.name));
		bv.put(ContactDataBackupColumns.DATA7.name, 
				cv.getAsString(Contact4PeopleColumns.PHONETIC_NAME.name));
		bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/name");
		
		// 共通
		bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());

		context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
	}

	protected void extractNotes(BackupContext context, ContentValues cv) {
		String sn = cv.getAsString(Contact4PeopleColumns.NOTES.name);
		// A note row is written only for a non-empty note, so neither null nor "" produces a row.
		if (!TextUtils.isEmpty(sn)) {
			ContentValues bv = new ContentValues();
			bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
			bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, 
					cv.getAsLong(Contact4PeopleColumns._ID.name));
			bv.put(ContactDataBackupColumns.DATA1.name, sn);
			bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/note");
			
			// 共通
			bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());

			context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
		}
	}

	/**
	 * 番号系データ登録
	 * 
	 * @param context
	 * @param pid
	 */
	protected void extractPhones(BackupContext context, long pid) {
		Uri u = Uri.withAppendedPath(
				Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(pid)), 
				Contacts.People.Phones.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.Phones._ID);
		try {
			Contact4PhonesColumns pc = new Contact4PhonesColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (pc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				pc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
				bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataBackupColumns.IS_PRIMARY.name, 
						cv.getAsInteger(Contact4PhonesColumns.ISPRIMARY.name));
				bv.put(ContactDataBackupColumns.DATA1.name, 
						cv.getAsString(Contact4PhonesColumns.NUMBER.name));
				bv.put(ContactDataBackupColumns.DATA2.name, 
						toBackupPhoneType(cv.getAsInteger(Contact4PhonesColumns.TYPE.name)));
				bv.put(ContactDataBackupColumns.DATA3.name, 
						cv.getAsString(Contact4PhonesColumns.LABEL.name));
				bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/phone_v2");
				
				// 共通
				bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());

				context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * The default keeps the source type code unchanged. The method is protected so a subclass can
	 * remap it.
	 */
	protected int toBackupPhoneType(int type) {
		return type;
	}

	/**
	 * 連絡方法データ登録（メール・住所・IM）
	 * 
	 * @param context
	 * @param pid
	 */
	protected void extractMethods(BackupContext context, long pid) {
		Uri u = Uri.withAppendedPath(
				Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(pid)), 
				Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.People._ID);
		try {
			Contact4MethodsColumns cmc = new Contact4MethodsColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (cmc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				cmc.putCurrentRecordIn(cv);
				
				// Only email, postal and IM kinds produce a row. Every case assigns its own id.
				switch (cv.getAsInteger(Contact4MethodsColumns.KIND.name)) {
				case Contacts.KIND_EMAIL:
					bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
					bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataBackupColumns.IS_PRIMARY.name, 
							cv.getAsInteger(Contact4MethodsColumns.ISPRIMARY.name));
					bv.put(ContactDataBackupColumns.DATA1.name, 
							cv.getAsString(Contact4MethodsColumns.DATA.name));
					bv.put(ContactDataBackupColumns.DATA2.name, 
							toBackupEmailType(cv.getAsInteger(Contact4MethodsColumns.TYPE.name)));
					bv.put(ContactDataBackupColumns.DATA3.name, 
							cv.getAsString(Contact4MethodsColumns.LABEL.name));
					bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/email_v2");
					break;
				case Contacts.KIND_POSTAL:
					bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
					bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataBackupColumns.IS_PRIMARY.name, 
							cv.getAsInteger(Contact4MethodsColumns.ISPRIMARY.name));
					bv.put(ContactDataBackupColumns.DATA1.name, 
							cv.getAsString(Contact4MethodsColumns.DATA.name));
					bv.put(ContactDataBackupColumns.DATA2.name, 
							toBackupPostalType(cv.getAsInteger(Contact4MethodsColumns.TYPE.name)));
					bv.put(ContactDataBackupColumns.DATA3.name, 
							cv.getAsString(Contact4MethodsColumns.LABEL.name));
					bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/postal-address_v2");
					break;
				case Contacts.KIND_IM:
					bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
					bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataBackupColumns.IS_PRIMARY.name, 
							cv.getAsInteger(Contact4MethodsColumns.ISPRIMARY.name));
					bv.put(ContactDataBackupColumns.DATA1.name, 
							cv.getAsString(Contact4MethodsColumns.DATA.name));
					bv.put(ContactDataBackupColumns.DATA2.name, 
							toBackupImType(cv.getAsInteger(Contact4MethodsColumns.TYPE.name)));
					bv.put(ContactDataBackupColumns.DATA3.name, 
							cv.getAsString(Contact4MethodsColumns.LABEL.name));
					// When AUX_DATA is empty, neither DATA5 nor DATA6 is set.
					String data = cv.getAsString(Contact4MethodsColumns.AUX_DATA.name);
					if (!TextUtils.isEmpty(data)) {
						Integer code = Contact4MethodsColumns.toImProtocol(data);
						// A null code marks a custom protocol. In that case DATA5 gets -1, passed
						// through toBackupImProtocol, and DATA6 gets the custom protocol name.
						if (code == null) {
							// 独自プロトコル
							code = -1;
							bv.put(ContactDataBackupColumns.DATA6.name, 
									Contact4MethodsColumns.toCustomProtocol(data));
						}
						bv.put(ContactDataBackupColumns.DATA5.name, toBackupImProtocol(code));
					}
					bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/im");
					break;
				default:
					// Other kinds skip the insert without consuming a sequence number, so the ids
					// stay contiguous.
					continue;
				}
				
				// 共通
				bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * The default keeps the source value unchanged. The method is protected so a subclass can
	 * remap it.
	 */
	protected int toBackupEmailType(int type) {
		return type;
	}

	/**
	 * The default keeps the source value unchanged. The method is protected so a subclass can
	 * remap it.
	 */
	protected int toBackupPostalType(int type) {
		return type;
	}

	/**
	 * The default keeps the source value unchanged. The method is protected so a subclass can
	 * remap it.
	 */
	protected int toBackupImType(int type) {
		return type;
	}
	
	/**
	 * This also receives -1 for custom protocols. The default passes it through unchanged.
	 */
	protected int toBackupImProtocol(int protocol) {
		return protocol;
	}

	/**
	 * 組織データ登録
	 * 
	 * @param context
	 * @param pid
	 */
	protected void extractOrganizations(BackupContext context, long pid) {
		Uri u = Uri.withAppendedPath(
				Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(pid)), 
				Contacts.Organizations.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.People._ID);
		try {
			Contact4OrganizationsColumns oc = new Contact4OrganizationsColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (oc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				oc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
				bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataBackupColumns.IS_PRIMARY.name, 
						cv.getAsInteger(Contact4OrganizationsColumns.ISPRIMARY.name));
				bv.put(ContactDataBackupColumns.DATA1.name, 
						cv.getAsString(Contact4OrganizationsColumns.COMPANY.name));
				bv.put(ContactDataBackupColumns.DATA2.name, 
						toBackupOrganizationType(cv.getAsInteger(Contact4OrganizationsColumns.TYPE.name)));
				bv.put(ContactDataBackupColumns.DATA3.name, 
						cv.getAsString(Contact4OrganizationsColumns.LABEL.name));
				bv.put(ContactDataBackupColumns.DATA4.name, 
						cv.getAsString(Contact4OrganizationsColumns.TITLE.name));
				bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/organization");
				
				// 共通
				bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * The default keeps the source value unchanged. The method is protected so a subclass can
	 * remap it.
	 */
	protected int toBackupOrganizationType(int type) {
		return type;
	}
	
	/**
	 * 写真データ登録
	 * 
	 * @param context
	 * @param pid
	 */
	protected void extractPhotos(BackupContext context, long pid) {
		Uri u = Uri.withAppendedPath(
				Uri.withAppendedPath(Contacts.People.CONTENT_URI, String.valueOf(pid)), 
				Contacts.Photos.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.People._ID);
		try {
			Contact4PhotosColumns pc = new Contact4PhotosColumns(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (pc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				pc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataBackupColumns._ID.name, ++mSeq);
				bv.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, pid);
				byte[] photoData = cv.getAsByteArray(Contact4PhotosColumns.DATA.name);
				// Null or zero-length photo bytes are stored as SQL NULL. The photo row is still
				// written.
				if (photoData != null && photoData.length > 0) {
					bv.put(ContactDataBackupColumns.DATA15.name, photoData);
				} else {
					bv.putNull(ContactDataBackupColumns.DATA15.name);
				}
				bv.put(ContactDataBackupColumns.MIMETYPE.name, "vnd.android.cursor.item/photo");
				
				// 共通
				bv.put(ContactDataBackupColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getTemporaryDatabase().insertOrThrow("contact_data", null, bv);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * その他のデータ登録
	 * 
	 * @param context
	 * @param pid
	 */
	protected void extractExtensions(BackupContext context, long pid) {
		// Do nothing as default.
	}

	@Override
	public int count(Context context) {
		// This runs the same full query as extraction and uses it only for its row count.
		Cursor c = queryPeople(context);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	@Override
	public boolean isAvailable(Context context) {
		// Any exception from the people query makes this extractor report itself as unavailable.
		try {
			count(context);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
