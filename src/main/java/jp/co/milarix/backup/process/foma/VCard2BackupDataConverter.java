/*
 * Turns vCard 2.1 files into backup rows in the temporary SQLite database that the operation
 * context supplies. convert streams a file through the parser, which calls back into the inherited
 * VCardEntryInterpreter. Each finished entry reaches entryInterpreted, which writes one
 * raw_contacts row, then contact_data rows for the supported properties, plus contact_groups rows
 * for group titles not yet stored, all inside one transaction per entry. Every row id is drawn
 * from the static mSeq counter, and every row is stamped with the context's backup id. Committed
 * entries are reported to the callback, and cancel stops the parser.
 */
package jp.co.milarix.backup.process.foma;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import jp.co.milarix.backup.OperationContext;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactDataBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.ContactGroupsBackupColumns;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.internal.android.pim.vcard.VCardParser_V21;
import jp.co.milarix.internal.android.pim.vcard.VCardUtils;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ListenableInputStream;

public class VCard2BackupDataConverter extends VCardEntryInterpreter implements
		V2BackupDataConverter {
	
	/**
	 * Supplies the temporary database that all rows go into and the backup id stamped on every
	 * row.
	 */
	protected final OperationContext mContext;
	/**
	 * Handed to the input stream wrapper on each convert, and told through entryProcessed once per
	 * committed entry.
	 */
	protected final ConverterCallback mCallback;
	/**
	 * One counter feeds raw contact, contact data and group ids, so ids are unique across all
	 * three tables, and across the converters made one per file (SoftBank files hold one contact
	 * each). Ids are never reused, even when an entry's transaction rolls back.
	 */
	private static long mSeq;
	
	/**
	 * One parser per converter: convert reuses it and cancel targets it.
	 */
	protected final VCardParser_V21 mParser = new VCardParser_V21(16777216);
	
	public VCard2BackupDataConverter(OperationContext context, String defaultCharset, ConverterCallback callback) {
		super(defaultCharset);
		
		mContext = context;
		mCallback = callback;
	}

	@Override
	public void convert(File vCardFile) throws IOException, VException {
		// The file stream is wrapped in a ListenableInputStream given the callback and 5 * 1024,
		// then buffered. Only the outer stream is kept, and BufferedInputStream.close closes the
		// stream it wraps.
		InputStream in = new BufferedInputStream(new ListenableInputStream(
				new FileInputStream(vCardFile), mCallback, 5 * 1024
		));
		try {
			// parse calls this object's interpreter methods as it reads, so each completed entry
			// is written by entryInterpreted before parse returns.
			mParser.parse(in, this);
		} finally {
			in.close();
		}
	}		

	@Override
	protected void entryInterpreted(VEntry entity) {
		SQLiteDatabase db = mContext.getTemporaryDatabase();
		// All rows of one entry share a transaction. If any insertOrThrow fails,
		// setTransactionSuccessful is skipped and endTransaction rolls back every row of this
		// entry, including any group created for it. The exception then leaves this method, so
		// entryProcessed is not called.
		db.beginTransaction();

		try {
			// With the counter at zero, the first entry's raw contact gets id 1 and its name row
			// gets id 2.
			long rawContactId = ++ this.mSeq;
			
			ContentValues rawContactBackup = insertRaw(db, rawContactId, entity);
			// insertNames must follow insertRaw, because it copies the id, display name and
			// phonetic name out of the values insertRaw returns. A name row is added even when the
			// entry has no N or SOUND; those columns are then null.
			insertNames(db, rawContactBackup);
			// Each property kind is written only when the entry has it. The list helpers walk the
			// properties of that name in the order they arrived.
			if (entity.properties.containsKey("ADR")) {
				insertAddresses(db, rawContactId, entity.properties.get("ADR"));
			}
			if (entity.properties.containsKey("TEL")) {
				insertPhones(db, rawContactId, entity.properties.get("TEL"));
			}
			if (entity.properties.containsKey("EMAIL")) {
				insertEMails(db, rawContactId, entity.properties.get("EMAIL"));
			}
			if (entity.properties.containsKey("URL")) {
				insertURLs(db, rawContactId, entity.properties.get("URL"));
			}
			// ORG and TITLE share a single organization row built from the first of each. A TITLE
			// with no ORG still yields a row, with company null.
			if (entity.properties.containsKey("ORG") || entity.properties.containsKey("TITLE")) {
				Collection<VEntry.VProperty> orgs = entity.properties.get("ORG");
				VEntry.VProperty company = (orgs != null && !orgs.isEmpty()) ? orgs.iterator().next() : null;
				Collection<VEntry.VProperty> titles = entity.properties.get("TITLE");
				VEntry.VProperty title = (titles != null && !titles.isEmpty()) ? titles.iterator().next() : null;
				insertOrganization(db, rawContactId, company, title);
			}
			if (entity.properties.containsKey("BDAY")) {
				insertBirthdays(db, rawContactId, entity.properties.get("BDAY"));
			}
			if (entity.properties.containsKey("PHOTO")) {
				insertPhotos(db, rawContactId, entity.properties.get("PHOTO"));
			}
			if (entity.properties.containsKey("NOTE")) {
				insertNotes(db, rawContactId, entity.properties.get("NOTE"));
			}
			if (entity.properties.containsKey("X-GN")) {
				insertGroup(db, rawContactId, entity.properties.get("X-GN"));
			}

			db.setTransactionSuccessful();
			mCallback.entryProcessed();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes the raw_contacts row with fixed zero flags and names taken from N and SOUND. It
	 * returns the values so insertNames can reuse them without reading the row back.
	 */
	protected ContentValues insertRaw(SQLiteDatabase db, long rawContactId, VEntry entity) {
		ContentValues backingup = new ContentValues();

		backingup.put(RawContactsBackupColumns._ID.name, rawContactId);
		backingup.put(RawContactsBackupColumns.DELETED.name, 0);
		backingup.put(RawContactsBackupColumns.SEND_TO_VOICEMAIL.name, 0);
		backingup.put(RawContactsBackupColumns.TIMES_CONTACTED.name, 0);
		backingup.put(RawContactsBackupColumns.STARRED.name, 0);

		// Only the first N property is read. Its non-empty values, joined by a space in the order
		// written (family name first), become DISPLAY_NAME; with no N the column is left unset.
		Collection<VEntry.VProperty> ns = entity.properties.get("N");
		if (ns != null && !ns.isEmpty()) {
			VEntry.VProperty n = ns.iterator().next();
			n.putJoinedStringValueInto(backingup, RawContactsBackupColumns.DISPLAY_NAME.name);
		}
		backingup.putNull(RawContactsBackupColumns.DISPLAY_NAME_ALT.name);
		backingup.putNull(RawContactsBackupColumns.DISPLAY_NAME_SOURCE.name);

		// Only the first SOUND property is read, as the phonetic name, its parts joined as N's.
		Collection<VEntry.VProperty> sounds = entity.properties.get("SOUND");
		if (sounds != null && !sounds.isEmpty()) {
			VEntry.VProperty sound = sounds.iterator().next();
			sound.putJoinedStringValueInto(backingup, RawContactsBackupColumns.PHONETIC_NAME.name);
		}

		backingup.put(RawContactsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
		backingup.put(RawContactsBackupColumns.BACKUP_ID.name, mContext.getBackupId());

		db.insertOrThrow("raw_contacts", null, backingup);

		return backingup;
	}
	
	/**
	 * Adds one photo row per PHOTO property and keeps only the first binary value, in DATA15. A
	 * missing or zero-length value still yields a row, with DATA15 null.
	 */
	protected void insertPhotos(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			// contentValue is reused across iterations; clear keeps the previous property's
			// columns out of this row.
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);
			
			byte[][] values = property.getValuesAsBinary();
			if(values != null && values.length > 0){
				if(values[0] != null && values[0].length > 0){
					contentValue.put(ContactDataBackupColumns.DATA15.name, values[0]);
				} else {
					contentValue.putNull(ContactDataBackupColumns.DATA15.name);
				}
			} else {
				contentValue.putNull(ContactDataBackupColumns.DATA15.name);
			}
			
			contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
					Photo.CONTENT_ITEM_TYPE);
			contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
			db.insertOrThrow("contact_data", null,
					contentValue);
		}
	}

	/**
	 * Builds the structured-name row from the raw contact values: DATA1 takes DISPLAY_NAME and
	 * DATA7 takes PHONETIC_NAME. Each is null when insertRaw left it unset.
	 */
	protected void insertNames(SQLiteDatabase db, ContentValues raw) {		// 名前は代表値のみ取得。
		ContentValues contentValue = new ContentValues();
		contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
		contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, raw.getAsLong(RawContactsBackupColumns._ID.name));

		contentValue.put(ContactDataBackupColumns.DATA1.name, raw.getAsString(RawContactsBackupColumns.DISPLAY_NAME.name));
		contentValue.put(ContactDataBackupColumns.DATA7.name, raw.getAsString(RawContactsBackupColumns.PHONETIC_NAME.name));

		contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
				StructuredName.CONTENT_ITEM_TYPE);
		contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
		
		db.insertOrThrow("contact_data", null, contentValue);
	}

	/**
	 * Adds one phone row per TEL whose head value tryPutHeadStringValueInto stores in DATA1. When
	 * that call returns false the property is skipped, though an id has already been taken from
	 * mSeq.
	 */
	protected void insertPhones(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);
			contentValue.put(ContactDataBackupColumns.IS_PRIMARY.name, property.containsParameter("TYPE", "PREF") ? 1 : 0);
			
			if(property.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false)){
				// VCardUtils picks the type from the TYPE set and the stored number. An Integer
				// result is a built-in Phone type with DATA3 null. Any other result becomes
				// TYPE_CUSTOM, with its text as the label.
				Object phoneType = VCardUtils.getPhoneTypeFromStrings(property.params.get("TYPE"), contentValue.getAsString(ContactDataBackupColumns.DATA1.name));

				int type = 0;
				String label = null;
				if(phoneType instanceof Integer){
					type = (Integer) phoneType;
				} else {
					type = Phone.TYPE_CUSTOM;
					label = phoneType.toString();
				}
				
				contentValue.put(ContactDataBackupColumns.DATA2.name, type);
				contentValue.put(ContactDataBackupColumns.DATA3.name, label);
				
				contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
						Phone.CONTENT_ITEM_TYPE);
				contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
				
				db.insertOrThrow("contact_data", null, contentValue);
			}
		}
	}

	/**
	 * Adds one email row per EMAIL whose head value is stored, skipping the others as insertPhones
	 * does.
	 */
	protected void insertEMails(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);

			if (property.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false)) {

				// type
				int type = -1;
				String label = null;
				boolean primary = false;
				Collection<String> types = property.params.get("TYPE");
				if(types != null){
					for(String value : types){
						value = value.toUpperCase();
						if(value.equals("PREF")){
							primary = true;
							continue;
						}
						if(value.equals("HOME")){
							type = Email.TYPE_HOME;
							continue;
						}						
						if(value.equals("WORK")){
							type = Email.TYPE_WORK;
							continue;
						}
						if(value.equals("CELL")){
							type = Email.TYPE_MOBILE;
							continue;
						}
						// An X- prefix is dropped only while no type has been set: {X-FOO} gives
						// label FOO, but {HOME, X-FOO} keeps label X-FOO.
						if(value.startsWith("X-") && type < 0){
							value = value.substring(2);
						}
						type = Email.TYPE_CUSTOM;
						label = value;
					}
				}
				if(type < 0){
					type = Email.TYPE_OTHER;
				}
							
				contentValue.put(ContactDataBackupColumns.IS_PRIMARY.name, primary ? 1 : 0);
				contentValue.put(ContactDataBackupColumns.DATA2.name, type);
				contentValue.put(ContactDataBackupColumns.DATA3.name, label);

				contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
						Email.CONTENT_ITEM_TYPE);
				contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());

				db.insertOrThrow("contact_data", null,
						contentValue);
			}
		}
	}

	/**
	 * Adds one postal row per ADR whose joined components are not blank. TYPE is read as in
	 * insertEMails, with these differences: COMPANY counts as WORK, PARCEL, DOM and INTL are
	 * ignored, and HOME or WORK reset the label to empty. With no recognised type the row is
	 * TYPE_HOME with an empty label.
	 */
	protected void insertAddresses(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);

			// type
			int type = -1;
			String label = "";
			boolean primary = false;
			Collection<String> types = property.params.get("TYPE");
			if(types != null){
				for(String value : types){
					value = value.toUpperCase();
					if(value.equals("PREF")){
						primary = true;
						continue;
					}
					if(value.equals("HOME")){
						type = StructuredPostal.TYPE_HOME;
						label = "";
						continue;
					}						
					if(value.equals("WORK") || value.equalsIgnoreCase("COMPANY")){
						type = StructuredPostal.TYPE_WORK;
						label = "";
						continue;
					}
					if(value.equals("PARCEL") || value.equals("DOM") || value.equals("INTL")){
						continue;
					}
					if(value.startsWith("X-") && type < 0){
						value = value.substring(2);
					}
					type = StructuredPostal.TYPE_CUSTOM;
					label = value;
				}
			}
			if(type < 0){
				type = StructuredPostal.TYPE_HOME;
			}
			contentValue.put(ContactDataBackupColumns.IS_PRIMARY.name, primary ? 1 : 0);
			
			// address
			String[] values = property.getValuesAsString();
			// DATA1 joins the components from last to first with no separator. In the standard ADR
			// order (post office box, extended address, street, locality, region, postal code,
			// country) this puts the country first. Example: components [a, null, c] give ca.
			StringBuilder address = new StringBuilder();
			for (int i = values.length - 1 ; i >= 0; i --) {
				address.append(null2blank(values[i]));
			}				
			
			String addressText = address.toString();
			// An all-blank address is skipped. Its id from mSeq is already used, and the values
			// put so far are cleared at the next iteration.
			if (addressText.trim().length() == 0) {
				continue;
			}

			// insert
			contentValue
					.put(ContactDataBackupColumns.DATA1.name, address.toString());
			contentValue.put(ContactDataBackupColumns.DATA2.name, type);
			contentValue.put(ContactDataBackupColumns.DATA3.name, label);
			
			// Components 0 to 6 go in order to DATA4 through DATA10. Components past the seventh
			// appear only in DATA1, and a shorter list leaves the later columns unset.
			for(int i = 0; i < values.length; i ++){
				switch (i) {
				case 0 : contentValue.put(ContactDataBackupColumns.DATA4.name, null2blank(values[i])); break;
				case 1 : contentValue.put(ContactDataBackupColumns.DATA5.name, null2blank(values[i])); break;
				case 2 : contentValue.put(ContactDataBackupColumns.DATA6.name, null2blank(values[i])); break;
				case 3 : contentValue.put(ContactDataBackupColumns.DATA7.name, null2blank(values[i])); break;
				case 4 : contentValue.put(ContactDataBackupColumns.DATA8.name, null2blank(values[i])); break;
				case 5 : contentValue.put(ContactDataBackupColumns.DATA9.name, null2blank(values[i])); break;
				case 6 : contentValue.put(ContactDataBackupColumns.DATA10.name, null2blank(values[i])); break;
				}
			}

			contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
					StructuredPostal.CONTENT_ITEM_TYPE);
			
			contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());

			db.insertOrThrow("contact_data", null,
					contentValue);
		}
	}

	/**
	 * Writes exactly one organization row of TYPE_WORK. DATA1 comes from the company's head value
	 * and DATA4 from the title's; IS_PRIMARY depends on PREF on the company only.
	 */
	protected void insertOrganization(SQLiteDatabase db, long rawContactId, VEntry.VProperty company, VEntry.VProperty title) {
		ContentValues contentValue = new ContentValues();
		contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
		contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);
		contentValue.put(ContactDataBackupColumns.IS_PRIMARY.name, company != null && company.containsParameter("TYPE", "PREF") ? 1 : 0);
		
		if(company != null){
			company.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false);
		}
		contentValue.put(ContactDataBackupColumns.DATA2.name, Organization.TYPE_WORK);
		if(title != null){
			title.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA4.name, false);
		}

		contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
				Organization.CONTENT_ITEM_TYPE);
		contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
		
		db.insertOrThrow("contact_data", null, contentValue);
	}

	/**
	 * Notes, URLs and birthdays each add one row per property even when no head value is stored,
	 * leaving DATA1 unset in that row.
	 */
	protected void insertNotes(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);

			property.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false);

			contentValue.put(ContactDataBackupColumns.MIMETYPE.name,
					Note.CONTENT_ITEM_TYPE);
			contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());

			db.insertOrThrow("contact_data", null,
					contentValue);
		}
	}

	protected void insertURLs(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);

			property.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false);
			contentValue.put(ContactDataBackupColumns.DATA2.name, Website.TYPE_HOMEPAGE);
			
			contentValue.put(ContactDataBackupColumns.MIMETYPE.name, Website.CONTENT_ITEM_TYPE);
			contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
			
			db.insertOrThrow("contact_data", null, contentValue);
		}
	}

	protected void insertBirthdays(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties) {
		ContentValues contentValue = new ContentValues();
		for (VEntry.VProperty property : properties) {
			contentValue.clear();
			contentValue.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
			contentValue.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);

			// The BDAY text is stored as written; no date parsing happens here.
			property.tryPutHeadStringValueInto(contentValue, ContactDataBackupColumns.DATA1.name, false);
			contentValue.put(ContactDataBackupColumns.DATA2.name, Event.TYPE_BIRTHDAY); 
			
			contentValue.put(ContactDataBackupColumns.MIMETYPE.name, Event.CONTENT_ITEM_TYPE);
			contentValue.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());

			db.insertOrThrow("contact_data", null, contentValue);
		}
	}
	
	/**
	 * Each non-empty value of each X-GN property names a group. A title already in contact_groups
	 * reuses that group's id; otherwise a group row with a new mSeq id is created. Either way, a
	 * membership row whose DATA1 is the group id links the contact. Lookups run inside the entry's
	 * transaction, so groups from committed entries and from earlier values of this entry are
	 * found again. A title repeated within one entry gives two membership rows.
	 */
	protected void insertGroup(SQLiteDatabase db, long rawContactId, Collection<VEntry.VProperty> properties){
		for (VEntry.VProperty property : properties) {
			String[] groups = property.getValuesAsString();
			for(String title : groups){
				if(TextUtils.isEmpty(title)){
					continue;
				}
				
				long groupId = -1;
				Cursor cursor = db.query("contact_groups", new String[]{ContactGroupsBackupColumns._ID.name}, 
						ContactGroupsBackupColumns.TITLE + " = ?", new String[]{title}, null, null, null);
				try {
					if(cursor.moveToFirst()){
						groupId = cursor.getLong(0);
					} else {
						groupId = ++ this.mSeq;
						
						ContentValues groupValue = new ContentValues();
						groupValue.put(ContactGroupsBackupColumns._ID.name, groupId);
						groupValue.put(ContactGroupsBackupColumns.DELETED.name, 0);
						groupValue.put(ContactGroupsBackupColumns.JSBACKUP_IS_SYNCABLE.name, 0);
						groupValue.put(ContactGroupsBackupColumns.TITLE.name, title);
						groupValue.put(ContactGroupsBackupColumns.BACKUP_ID.name, mContext.getBackupId());
						
						db.insertOrThrow("contact_groups", null, groupValue);
					}
				} finally {
					// The cursor is closed even when the group insert throws.
					cursor.close();
				}
				
				ContentValues groupMembership = new ContentValues();
				groupMembership.put(ContactDataBackupColumns._ID.name, ++ this.mSeq);
				groupMembership.put(ContactDataBackupColumns.RAW_CONTACT_ID.name, rawContactId);
				groupMembership.put(ContactDataBackupColumns.DATA1.name, groupId);
				groupMembership.put(ContactDataBackupColumns.MIMETYPE.name, GroupMembership.CONTENT_ITEM_TYPE);
				groupMembership.put(ContactDataBackupColumns.BACKUP_ID.name, mContext.getBackupId());
				
				db.insertOrThrow("contact_data", null, groupMembership);
			}
		}
	}

	/**
	 * Lets address code treat null components as empty strings, both in the joined text and in
	 * DATA4 to DATA10.
	 */
	static String null2blank(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Forwards to the parser; entries already committed by entryInterpreted stay in the database.
	 */
	@Override
	public void cancel() {
		mParser.cancel();
	}
}
