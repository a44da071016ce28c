package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.dataaccess.contacts.GroupMembershipCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.GroupCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.ContactMethodCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.OrganizationCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.PeopleCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.PhoneCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.PhotoCursor;
import jp.co.milarix.backup.process.dataaccess.contacts.backup.ContactDataColumns;
import jp.co.milarix.backup.process.dataaccess.contacts.backup.ContactGroupColumns;
import jp.co.milarix.backup.process.dataaccess.contacts.backup.RawContactColumns;
import jp.co.milarix.backup.process.extractor.Extractor;

/**
 * 旧Contacts APIからの連絡先データ抽出処理。
 */
public class ContactsExtractor4 extends AbstractExtractor implements Extractor {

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
			handleError(e);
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
			GroupCursor gc = new GroupCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (gc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				gc.putCurrentRecordIn(cv);
				
				// The source group _ID is kept as the backup id. Membership rows refer to this
				// value through DATA1.
				bv.put(ContactGroupColumns.ID.name, 
						cv.getAsLong(GroupCursor.ID.name));
				bv.put(ContactGroupColumns.TITLE.name, 
						cv.getAsString(GroupCursor.NAME.name));
				bv.put(ContactGroupColumns.NOTES.name, 
						cv.getAsString(GroupCursor.NOTES.name));
				bv.put(ContactGroupColumns.SYSTEM_ID.name, 
						cv.getAsString(GroupCursor.SYSTEM_ID.name));
				// DELETED and GROUP_VISIBLE are fixed for every group and are not read from the
				// source row.
				bv.put(ContactGroupColumns.DELETED.name, 
						0);
				bv.put(ContactGroupColumns.GROUP_VISIBLE.name, 
						1);
				bv.put(ContactGroupColumns.SHOULD_SYNC.name, 
						cv.getAsInteger(GroupCursor.SHOULD_SYNC.name));
				bv.put(ContactGroupColumns.ACCOUNT_NAME.name, 
						cv.getAsString(GroupCursor.SYNC_ACCOUNT.name));
				// Only IS_GOOGLE_ACCOUNT carries account information. ACCOUNT_TYPE is always
				// stored as null.
				bv.putNull(ContactGroupColumns.ACCOUNT_TYPE.name);
				bv.put(ContactGroupColumns.SOURCE_ID.name, 
						cv.getAsString(GroupCursor.SYNC_ID.name));
				bv.put(ContactGroupColumns.VERSION.name, 
						cv.getAsInteger(GroupCursor.SYNC_VERSION.name));
				bv.put(ContactGroupColumns.DIRTY.name, 
						cv.getAsInteger(GroupCursor.SYNC_DIRTY.name));
				
				{
					String acc = cv.getAsString(GroupCursor.SYNC_ACCOUNT.name);
					if (!TextUtils.isEmpty(acc) &&
							acc.endsWith("@gmail.com")) {
						// GMailアカウント
						bv.put(ContactGroupColumns.IS_GOOGLE_ACCOUNT.name, 1);
					} else {
						bv.put(ContactGroupColumns.IS_GOOGLE_ACCOUNT.name, 0);
					}
				}
				
				// 共通
				bv.put(ContactGroupColumns.BACKUP_ID.name, context.getBackupId());

				context.getDatabase().insertOrThrow("contact_groups", null, bv);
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
			
			PeopleCursor pc = new PeopleCursor(c);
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
					long pid = cv.getAsLong(PeopleCursor.ID.name);
					
					bv.put(RawContactColumns.ID.name, pid);
					bv.put(RawContactColumns.DELETED.name, 0);
					bv.put(RawContactColumns.CUSTOM_RINGTONE.name, 
							cv.getAsString(PeopleCursor.CUSTOM_RINGTONE.name));
					bv.put(RawContactColumns.SEND_TO_VOICEMAIL.name, 
							cv.getAsInteger(PeopleCursor.SEND_TO_VOICEMAIL.name));
					bv.put(RawContactColumns.STARRED.name, 
							cv.getAsInteger(PeopleCursor.STARRED.name));
					bv.put(RawContactColumns.LAST_TIME_CONTACTED.name, 
							cv.getAsLong(PeopleCursor.LAST_TIME_CONTACTED.name));
					bv.put(RawContactColumns.TIMES_CONTACTED.name, 
							cv.getAsInteger(PeopleCursor.TIMES_CONTACTED.name));
					bv.put(RawContactColumns.DISPLAY_NAME.name, 
							cv.getAsString(PeopleCursor.NAME.name));
					// The old API row supplies no alternative name or sort key, so both are stored
					// as null.
					bv.putNull(RawContactColumns.DISPLAY_NAME_ALTERNATIVE.name);
					bv.putNull(RawContactColumns.SORT_KEY.name);
					bv.put(RawContactColumns.PHONETIC_NAME.name, 
							cv.getAsString(PeopleCursor.PHONETIC_NAME.name));
					bv.put(RawContactColumns.ACCOUNT_NAME.name,
							cv.getAsString(PeopleCursor.SYNC_ACCOUNT.name));
					bv.put(RawContactColumns.SOURCE_ID.name, 
							cv.getAsString(PeopleCursor.SYNC_ID.name));
					bv.put(RawContactColumns.VERSION.name, 
							cv.getAsInteger(PeopleCursor.SYNC_VERSION.name));
					bv.put(RawContactColumns.DIRTY.name, 
							cv.getAsInteger(PeopleCursor.SYNC_DIRTY.name));
					
					{
						String acc = cv.getAsString(PeopleCursor.SYNC_ACCOUNT.name);
						if (!TextUtils.isEmpty(acc) &&
								acc.endsWith("@gmail.com")) {
							// GMailアカウント
							bv.put(RawContactColumns.IS_GOOGLE_ACCOUNT.name, 1);
						} else {
							bv.put(RawContactColumns.IS_GOOGLE_ACCOUNT.name, 0);
						}
					}
					
					// 共通
					bv.put(RawContactColumns.BACKUP_ID.name, context.getBackupId());

					// The raw_contacts row is inserted before its data rows. If any insert below
					// throws, the rows already written for this person remain.
					context.getDatabase().insertOrThrow("raw_contacts", null, bv);
					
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
			GroupMembershipCursor gmc = new GroupMembershipCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (gmc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				gmc.putCurrentRecordIn(cv);
				
				// mSeq is shared by every contact_data insert in this class. Ids therefore never
				// repeat within one instance and start at 1. It is never reset in this class.
				bv.put(ContactDataColumns.ID.name, ++mSeq);
				bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataColumns.DATA1.name, 
						cv.getAsString(GroupMembershipCursor.GROUP_ID.name));
				bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/group_membership");
				
				// 共通
				bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

				context.getDatabase().insertOrThrow("contact_data", null, bv);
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
		bv.put(ContactDataColumns.ID.name, ++mSeq);
		bv.put(ContactDataColumns.RAW_CONTACT_ID.name, 
				cv.getAsLong(PeopleCursor.ID.name));
		bv.put(ContactDataColumns.DATA1.name, 
				cv.getAsString(PeopleCursor.NAME.name));
		bv.put(ContactDataColumns.DATA7.name, 
				cv.getAsString(PeopleCursor.PHONETIC_NAME.name));
		bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/name");
		
		// 共通
		bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

		context.getDatabase().insertOrThrow("contact_data", null, bv);
	}

	protected void extractNotes(BackupContext context, ContentValues cv) {
		String sn = cv.getAsString(PeopleCursor.NOTES.name);
		// A note row is written only for a non-empty note, so neither null nor "" produces a row.
		if (!TextUtils.isEmpty(sn)) {
			ContentValues bv = new ContentValues();
			bv.put(ContactDataColumns.ID.name, ++mSeq);
			bv.put(ContactDataColumns.RAW_CONTACT_ID.name, 
					cv.getAsLong(PeopleCursor.ID.name));
			bv.put(ContactDataColumns.DATA1.name, sn);
			bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/note");
			
			// 共通
			bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

			context.getDatabase().insertOrThrow("contact_data", null, bv);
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
			PhoneCursor pc = new PhoneCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (pc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				pc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataColumns.ID.name, ++mSeq);
				bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataColumns.IS_PRIMARY.name, 
						cv.getAsInteger(PhoneCursor.IS_PRIMARY.name));
				bv.put(ContactDataColumns.DATA1.name, 
						cv.getAsString(PhoneCursor.NUMBER.name));
				bv.put(ContactDataColumns.DATA2.name, 
						toBackupPhoneType(cv.getAsInteger(PhoneCursor.TYPE.name)));
				bv.put(ContactDataColumns.DATA3.name, 
						cv.getAsString(PhoneCursor.LABEL.name));
				bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/phone_v2");
				
				// 共通
				bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());

				context.getDatabase().insertOrThrow("contact_data", null, bv);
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
			ContactMethodCursor cmc = new ContactMethodCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (cmc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				cmc.putCurrentRecordIn(cv);
				
				// Only email, postal and IM kinds produce a row. Every case assigns its own id.
				switch (cv.getAsInteger(ContactMethodCursor.KIND.name)) {
				case Contacts.KIND_EMAIL:
					bv.put(ContactDataColumns.ID.name, ++mSeq);
					bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataColumns.IS_PRIMARY.name, 
							cv.getAsInteger(ContactMethodCursor.IS_PRIMARY.name));
					bv.put(ContactDataColumns.DATA1.name, 
							cv.getAsString(ContactMethodCursor.DATA.name));
					bv.put(ContactDataColumns.DATA2.name, 
							toBackupEmailType(cv.getAsInteger(ContactMethodCursor.TYPE.name)));
					bv.put(ContactDataColumns.DATA3.name, 
							cv.getAsString(ContactMethodCursor.LABEL.name));
					bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/email_v2");
					break;
				case Contacts.KIND_POSTAL:
					bv.put(ContactDataColumns.ID.name, ++mSeq);
					bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataColumns.IS_PRIMARY.name, 
							cv.getAsInteger(ContactMethodCursor.IS_PRIMARY.name));
					bv.put(ContactDataColumns.DATA1.name, 
							cv.getAsString(ContactMethodCursor.DATA.name));
					bv.put(ContactDataColumns.DATA2.name, 
							toBackupPostalType(cv.getAsInteger(ContactMethodCursor.TYPE.name)));
					bv.put(ContactDataColumns.DATA3.name, 
							cv.getAsString(ContactMethodCursor.LABEL.name));
					bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/postal-address_v2");
					break;
				case Contacts.KIND_IM:
					bv.put(ContactDataColumns.ID.name, ++mSeq);
					bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
					bv.put(ContactDataColumns.IS_PRIMARY.name, 
							cv.getAsInteger(ContactMethodCursor.IS_PRIMARY.name));
					bv.put(ContactDataColumns.DATA1.name, 
							cv.getAsString(ContactMethodCursor.DATA.name));
					bv.put(ContactDataColumns.DATA2.name, 
							toBackupImType(cv.getAsInteger(ContactMethodCursor.TYPE.name)));
					bv.put(ContactDataColumns.DATA3.name, 
							cv.getAsString(ContactMethodCursor.LABEL.name));
					// When AUX_DATA is empty, neither DATA5 nor DATA6 is set.
					String data = cv.getAsString(ContactMethodCursor.AUX_DATA.name);
					if (!TextUtils.isEmpty(data)) {
						Integer code = ContactMethodCursor.decodeProtocol(data);
						// A null code marks a custom protocol. In that case DATA5 gets -1, passed
						// through toBackupImProtocol, and DATA6 gets the custom protocol name.
						if (code == null) {
							// 独自プロトコル
							code = -1;
							bv.put(ContactDataColumns.DATA6.name, 
									ContactMethodCursor.decodeCustomProtocol(data));
						}
						bv.put(ContactDataColumns.DATA5.name, toBackupImProtocol(code));
					}
					bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/im");
					break;
				default:
					// Other kinds skip the insert without consuming a sequence number, so the ids
					// stay contiguous.
					continue;
				}
				
				// 共通
				bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getDatabase().insertOrThrow("contact_data", null, bv);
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
				Contacts.People.Organizations.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.People._ID);
		try {
			OrganizationCursor oc = new OrganizationCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (oc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				oc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataColumns.ID.name, ++mSeq);
				bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
				bv.put(ContactDataColumns.IS_PRIMARY.name, 
						cv.getAsInteger(OrganizationCursor.IS_PRIMARY.name));
				bv.put(ContactDataColumns.DATA1.name, 
						cv.getAsString(OrganizationCursor.COMPANY.name));
				bv.put(ContactDataColumns.DATA2.name, 
						toBackupOrganizationType(cv.getAsInteger(OrganizationCursor.TYPE.name)));
				bv.put(ContactDataColumns.DATA3.name, 
						cv.getAsString(OrganizationCursor.LABEL.name));
				bv.put(ContactDataColumns.DATA4.name, 
						cv.getAsString(OrganizationCursor.TITLE.name));
				bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/organization");
				
				// 共通
				bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getDatabase().insertOrThrow("contact_data", null, bv);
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
				Contacts.People.Photos.CONTENT_DIRECTORY);
		Cursor c = context.getContentResolver().query(
				u, null, null, null, Contacts.People._ID);
		try {
			PhotoCursor pc = new PhotoCursor(c);
			ContentValues cv = new ContentValues();
			ContentValues bv = new ContentValues();
			
			while (pc.moveToNext()) {
				cv.clear();
				bv.clear();
				
				pc.putCurrentRecordIn(cv);
				
				bv.put(ContactDataColumns.ID.name, ++mSeq);
				bv.put(ContactDataColumns.RAW_CONTACT_ID.name, pid);
				byte[] photoData = cv.getAsByteArray(PhotoCursor.DATA.name);
				// Null or zero-length photo bytes are stored as SQL NULL. The photo row is still
				// written.
				if (photoData != null && photoData.length > 0) {
					bv.put(ContactDataColumns.DATA15.name, photoData);
				} else {
					bv.putNull(ContactDataColumns.DATA15.name);
				}
				bv.put(ContactDataColumns.MIMETYPE.name, "vnd.android.cursor.item/photo");
				
				// 共通
				bv.put(ContactDataColumns.BACKUP_ID.name, context.getBackupId());
				
				context.getDatabase().insertOrThrow("contact_data", null, bv);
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
