/*
 * Restores contacts from a vCard file into the backup task's temporary SQLite database. parseFile
 * streams the file through the parser with this object as the handler. For each finished entry,
 * handleEntry writes one raw_contacts row, then contact_data rows for name, addresses, phones,
 * emails, websites, organization, birthdays, photos, notes and group memberships, all inside one
 * transaction. Each newly inserted row takes its id from the single counter lastRowId, and every
 * row carries the task's backup id.
 */
package jp.co.milarix.backup.process.contacts;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.backup.process.media.columns.GroupsColumns;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.internal.android.pim.vcard.VCardParser;
import jp.co.milarix.internal.android.pim.vcard.VCardUtils;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ProgressInputStream;

public class VCardRestorer extends AbstractVCardHandler
		implements ProgressCounter {
	protected final BackupTask context;
	protected final VCardParser parser = new VCardParser(16777216); // 16MB
	protected final ProgressListener progress;
	/**
	 * Last id handed out for any inserted row, whether raw contact, data row or group. It is
	 * incremented before each use, so ids start at 1. It is never rolled back or cleared by reset,
	 * so ids drawn for rows that are skipped or rolled back are simply left unused.
	 */
	private long lastRowId;

	public VCardRestorer(BackupTask context, String name,
			ProgressListener progress) {
		super(name);
		this.context = context;
		this.progress = progress;
	}

	public void parseFile(File vcf) throws IOException,
			VException {
		// Progress is reported as bytes are read from the file, beneath the buffer; the 5 * 1024L
		// argument goes to ProgressInputStream. Closing the outer stream in finally closes the
		// whole chain even when parsing throws.
		InputStream in = new BufferedInputStream(new ProgressInputStream(
				new FileInputStream(vcf), progress, 5 * 1024L));
		try {
			// The parser drives the AbstractVCardHandler callbacks, so handleEntry runs once for
			// each entry it completes.
			parser.parse(in, this);
		} finally {
			in.close();
		}
	}

	@Override
	protected void handleEntry(VComponent entry) {
		final SQLiteDatabase db = context.getTemporaryDatabase();
		// All rows for one entry commit together. If any insert throws, endTransaction runs
		// without setTransactionSuccessful, which rolls back that entry's rows, and the exception
		// leaves parse.
		db.beginTransaction();
		try {
			// The raw contact's id is drawn first, so every data row for this entry gets a larger
			// id.
			long rawContactId = ++lastRowId;
			ContentValues rawContact = insertRawContact(db, rawContactId, entry);
			// A name row is always written, even for an entry with no N property; its data1 is
			// then null.
			insertName(db, rawContact);

			if (entry.properties.containsKey("ADR")) {
				Collection<VComponent.Property> addresses = entry.properties.get("ADR");

				insertAddresses(db, rawContactId, addresses);
			}
			if (entry.properties.containsKey("TEL")) {
				Collection<VComponent.Property> phones = entry.properties.get("TEL");

				insertPhones(db, rawContactId, phones);
			}
			if (entry.properties.containsKey("EMAIL")) {
				Collection<VComponent.Property> emails = entry.properties.get("EMAIL");

				insertEmails(db, rawContactId, emails);
			}
			if (entry.properties.containsKey("URL")) {
				Collection<VComponent.Property> websites = entry.properties.get("URL");

				insertWebsites(db, rawContactId, websites);
			}

			// ORG and TITLE are merged into one organization row, and only the first of each is
			// used. Either one may be null here when only the other is present.
			if (entry.properties.containsKey("ORG")
					|| entry.properties.containsKey("TITLE")) {
				Collection<VComponent.Property> organizations = entry.properties.get("ORG");
				VComponent.Property organization = organizations != null
						&& !organizations.isEmpty() ? organizations
						.iterator().next() : null;

				Collection<VComponent.Property> titles = entry.properties.get("TITLE");
				VComponent.Property title = titles != null
						&& !titles.isEmpty() ? titles.iterator()
						.next() : null;

				insertOrganization(db, rawContactId, organization, title);
			}
			if (entry.properties.containsKey("BDAY")) {
				Collection<VComponent.Property> bDays = entry.properties.get("BDAY");

				insertEvents(db, rawContactId, bDays);
			}
			if (entry.properties.containsKey("PHOTO")) {
				Collection<VComponent.Property> photos = entry.properties.get("PHOTO");

				insertPhotos(db, rawContactId, photos);
			}
			if (entry.properties.containsKey("NOTE")) {
				Collection<VComponent.Property> notes = entry.properties.get("NOTE");

				insertNotes(db, rawContactId, notes);
			}
			if (entry.properties.containsKey("X-GN")) {
				Collection<VComponent.Property> groups = entry.properties.get("X-GN");

				insertGroupMemberships(db, rawContactId, groups);
			}

			db.setTransactionSuccessful();
			// Progress counts an entry only after it has been marked successful.
			progress.increment();
		} finally {
			db.endTransaction();
		}
	}

	static String emptyIfNull(String s) {
		return s != null ? s : "";
	}

	/**
	 * Fills the fixed zero columns, takes the display name from the first N property and the
	 * phonetic name from the first SOUND property, then inserts the row. The returned values are
	 * what insertName reads the id and both names from.
	 */
	protected ContentValues insertRawContact(SQLiteDatabase db, long id, VComponent entry) {
		ContentValues rawContact = new ContentValues();
		rawContact.put(RawContactsColumns.id.name, id);
		rawContact.put(RawContactsColumns.contactId.name, 0);
		rawContact.put(RawContactsColumns.lastTimeContacted.name, 0);
		rawContact.put(RawContactsColumns.starred.name, 0);
		rawContact.put(RawContactsColumns.sendToVoicemail.name,
				0);

		Collection<VComponent.Property> names = entry.properties.get("N");
		if (names != null && !names.isEmpty()) {
			VComponent.Property name = names.iterator().next();
			name.putValue(rawContact, RawContactsColumns.displayName.name,
					true);
		}
		rawContact.putNull(RawContactsColumns.displayNameAlternative.name);
		rawContact.putNull(RawContactsColumns.displayNameSource.name);

		Collection<VComponent.Property> sounds = entry.properties.get("SOUND");
		if (sounds != null
				&& !sounds.isEmpty()) {
			VComponent.Property name = sounds.iterator().next();
			name.putValue(rawContact,
					RawContactsColumns.phoneticName.name, true);
		} else {
			// SORT-STRING is checked only when there is no SOUND property or its list is empty; a
			// SOUND present in the entry always wins.
			sounds = entry.properties.get("SORT-STRING");
			if (sounds != null && !sounds.isEmpty()) {
				VComponent.Property name = sounds.iterator().next();
				name.putValue(
						rawContact,
						RawContactsColumns.phoneticName.name, true);
			}
		}

		rawContact
				.put(RawContactsColumns.dirty.name, 0);
		rawContact.put(RawContactsColumns.backupId.name,
				context.getBackupId());
		db.insertOrThrow("raw_contacts", null,
				rawContact);
		return rawContact;
	}

	protected void insertPhotos(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> photos) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property photo : photos) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			// Only the first binary value goes into data15. A missing or empty one still produces
			// a photo row, with data15 null.
			byte[][] bytes = photo.getBinaryValues();
			if (bytes != null && bytes.length > 0 && bytes[0] != null
					&& bytes[0].length > 0) {
				contactData.put(ContactDataColumns.data15.name,
						bytes[0]);
			} else {
				contactData.putNull(ContactDataColumns.data15.name);
			}
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/photo");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	/**
	 * Copies the display name into data1 and the phonetic name into data7. Neither has to be set:
	 * getAsString yields null for a key that insertRawContact never put.
	 */
	protected void insertName(SQLiteDatabase db, ContentValues rawContact) {
		ContentValues contactData = new ContentValues();
		contactData.put(ContactDataColumns.id.name, ++lastRowId);
		contactData.put(ContactDataColumns.rawContactId.name,
				rawContact.getAsLong(RawContactsColumns.id.name));
		contactData.put(ContactDataColumns.data1.name,
				rawContact
						.getAsString(RawContactsColumns.displayName.name));
		contactData.put(ContactDataColumns.data7.name,
				rawContact
						.getAsString(RawContactsColumns.phoneticName.name));
		contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/name");
		contactData.put(ContactDataColumns.backupId.name,
				context.getBackupId());
		db.insertOrThrow("contact_data", null, contactData);
	}

	protected void insertPhones(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> phones) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property phone : phones) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			contactData.put(ContactDataColumns.isPrimary.name,
					phone.hasParamValue("TYPE", "PREF") ? 1 : 0);
			// When putValue reports false, the phone is skipped with no row written, and the id
			// already drawn for it stays unused.
			if (!phone.putValue(contactData, ContactDataColumns.data1.name, false)) {
				continue;
			}

			// The phone type is worked out from the TYPE values together with the number. An
			// Integer result goes to data2 with data3 null; any other result goes to data3 as
			// text, with data2 set to 0.
			Object type = VCardUtils.getPhoneTypeFromStrings(
					phone.params.get("TYPE"),
					contactData
							.getAsString(ContactDataColumns.data1.name));
			int typeInt = 0;
			String typeStr = null;
			if (type instanceof Integer) {
				typeInt = (Integer)type;
			} else {
				typeStr = type.toString();
			}
			contactData.put(ContactDataColumns.data2.name,
					typeInt);
			contactData.put(ContactDataColumns.data3.name,
					typeStr);
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/phone_v2");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	protected void insertEmails(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> emails) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property email : emails) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			if (!email.putValue(contactData, ContactDataColumns.data1.name, false)) {
				continue;
			}
			// metaType starts at -1, meaning not yet set. TYPE values are read in the set's
			// iteration order (sorted, for sets built by addParamValue), and later matches
			// overwrite earlier ones. For example, {HOME, PREF} gives metaType 1 and pref true,
			// and {X-NEC-FOO} gives metaType 0 and typeStr FOO.
			int metaType = -1;
			boolean pref = false;
			String typeStr = null;
			Collection<String> metaTypes = email.params.get("TYPE");
			if (metaTypes != null) {
				for (String metaType2 : metaTypes) {
					String metaTypeUc = metaType2.toUpperCase();
					if (metaTypeUc.equals("PREF")) {
						pref = true;
					} else if (metaTypeUc.equals("HOME")) {
						metaType = 1;
					} else if (metaTypeUc.equals("WORK")) {
						metaType = 2;
					} else if (metaTypeUc.equals("CELL")) {
						metaType = 4;
					} else if (metaTypeUc.startsWith("X-") && metaType < 0) {
						typeStr = metaTypeUc.substring(2);
						if (typeStr.startsWith("NEC-") && metaType < 0) {
							typeStr = typeStr.substring(4);
						}
						metaType = 0;
					} else {
						metaType = 0;
						typeStr = metaTypeUc;
					}
				}
			}
			// With no TYPE, or with PREF only, the email gets type 3.
			if (metaType < 0) {
				metaType = 3;
			}
			contactData.put(ContactDataColumns.isPrimary.name,
					pref ? 1 : 0);
			contactData.put(ContactDataColumns.data2.name,
					metaType);
			contactData.put(ContactDataColumns.data3.name,
					typeStr);
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/email_v2");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	protected void insertAddresses(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> addresses) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property address : addresses) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			// The same TYPE scan as for emails, with these differences: PARCEL, DOM and INTL are
			// ignored, WORK and COMPANY both give 2, the label defaults to "" rather than null,
			// and the fallback type is 1.
			int addrType = -1;
			boolean pref = false;
			String label = "";
			Collection<String> metaTypes = address.params.get("TYPE");
			if (metaTypes != null) {
				for (String metaType : metaTypes) {
					String metaTypeUc = metaType.toUpperCase();
					if (metaTypeUc.equals("PREF")) {
						pref = true;
					} else if (metaTypeUc.equals("HOME")) {
						addrType = 1;
						label = "";
					} else if (metaTypeUc.equals("WORK")
							|| metaTypeUc.equalsIgnoreCase("COMPANY")) {
						addrType = 2;
						label = "";
					} else if (metaTypeUc.equals("PARCEL")
							|| metaTypeUc.equals("DOM")
							|| metaTypeUc.equals("INTL")) {
						continue;
					} else if (metaTypeUc.startsWith("X-") && addrType < 0) {
						addrType = 0;
						label = metaTypeUc.substring(2);
					} else {
						addrType = 0;
						label = metaTypeUc;
					}
				}
			}
			if (addrType < 0) {
				addrType = 1;
				label = "";
			}
			contactData.put(ContactDataColumns.isPrimary.name,
					pref ? 1 : 0);
			String[] addressStr = address.getValueArray();

			StringBuilder builder = new StringBuilder();
			// data1 joins the components in reverse order with no separators. For example, values
			// [a, b, c] become "cba"; null components add nothing.
			for (int i = addressStr.length - 1; i >= 0; --i) {
				builder.append(emptyIfNull(addressStr[i]));
			}
			String addressStrFormatted = builder.toString();
			// An address whose components are all null or blank is skipped, and its drawn id stays
			// unused.
			if (addressStrFormatted.trim().length() == 0) {
				continue;
			}
			contactData.put(ContactDataColumns.data1.name,
					builder.toString());
			contactData.put(ContactDataColumns.data2.name,
					addrType);
			contactData.put(ContactDataColumns.data3.name,
					label);

			// Components 0 to 6 are stored in data4 through data10 in order, with nulls turned
			// into "". Any component past the seventh appears only in the joined data1.
			for (int i = 0; i < addressStr.length; ++i) {
				switch (i) {
				case 0:
					contactData.put(ContactDataColumns.data4.name,
							emptyIfNull(addressStr[i]));
					break;
				case 1:
					contactData.put(ContactDataColumns.data5.name,
							emptyIfNull(addressStr[i]));
					break;
				case 2:
					contactData.put(ContactDataColumns.data6.name,
							emptyIfNull(addressStr[i]));
					break;
				case 3:
					contactData.put(ContactDataColumns.data7.name,
							emptyIfNull(addressStr[i]));
					break;
				case 4:
					contactData.put(ContactDataColumns.data8.name,
							emptyIfNull(addressStr[i]));
					break;
				case 5:
					contactData.put(ContactDataColumns.data9.name,
							emptyIfNull(addressStr[i]));
					break;
				case 6:
					contactData.put(ContactDataColumns.data10.name,
							emptyIfNull(addressStr[i]));
					break;
				default:
					break;
				}
			}
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/postal-address_v2");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	/**
	 * Writes a single row whatever the inputs: the ORG value goes to data1, the TITLE value to
	 * data4, data2 is fixed at 1, and isPrimary is set when ORG carries TYPE=PREF.
	 */
	protected void insertOrganization(SQLiteDatabase db, long rawContactId,
			VComponent.Property org, VComponent.Property title) {
		ContentValues contactData = new ContentValues();
		contactData.put(ContactDataColumns.id.name, ++lastRowId);
		contactData.put(ContactDataColumns.rawContactId.name,
				rawContactId);
		contactData.put(ContactDataColumns.isPrimary.name,
				org != null && org.hasParamValue("TYPE", "PREF") ? 1 : 0);
		if (org != null)
			org.putValue(contactData,
					ContactDataColumns.data1.name,
					false);
		contactData.put(ContactDataColumns.data2.name,
				1);
		if (title != null)
			title.putValue(contactData,
					ContactDataColumns.data4.name,
					false);
		contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/organization");
		contactData.put(ContactDataColumns.backupId.name,
				context.getBackupId());
		db.insertOrThrow("contact_data", null, contactData);
	}

	protected void insertNotes(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> notes) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property note : notes) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			// The result of putValue is ignored here, so a row is written for every NOTE. The same
			// holds for websites and events below.
			note.putValue(contactData, ContactDataColumns.data1.name,
					false);
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/note");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	protected void insertWebsites(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> websites) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property website : websites) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			website.putValue(contactData,
					ContactDataColumns.data1.name,
					false);
			// Every website row gets the fixed type 1.
			contactData.put(ContactDataColumns.data2.name, 1);
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/website");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	protected void insertEvents(SQLiteDatabase db, long rawContactId,
			Collection<VComponent.Property> events) {
		ContentValues contactData = new ContentValues();
		for (VComponent.Property event : events) {
			contactData.clear();
			contactData.put(ContactDataColumns.id.name, ++lastRowId);
			contactData.put(ContactDataColumns.rawContactId.name,
					rawContactId);
			event.putValue(contactData, ContactDataColumns.data1.name,
					false);
			// Every BDAY row gets the fixed type 3.
			contactData.put(ContactDataColumns.data2.name, 3);
			contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/contact_event");
			contactData.put(ContactDataColumns.backupId.name,
					context.getBackupId());
			db.insertOrThrow("contact_data", null,
					contactData);
		}
	}

	protected void insertGroupMemberships(SQLiteDatabase db,
			long rawContactId, Collection<VComponent.Property> alltitles) {
		for (VComponent.Property xgn : alltitles) {
			// Each non-empty value of an X-GN property names one group, so a single property can
			// add several memberships.
			for (String title : xgn.getValueArray()) {
				if (TextUtils.isEmpty(title))
					continue;
				long groupId;
				Cursor groupsCursor = db.query(
						"contact_groups", new String[] {
								GroupsColumns.id.name, },
						GroupsColumns.title
								+ " = ?",
						new String[] { title }, null, null,
						null);
				try {
					// The lookup runs on the same database and transaction, so a group created for
					// an earlier value or entry is found again and reused rather than duplicated.
					// If several groups share a title, the first row returned is used.
					if (groupsCursor.moveToFirst()) {
						groupId = groupsCursor.getLong(0);
					} else {
						groupId = ++lastRowId;
						ContentValues group = new ContentValues();
						group.put(GroupsColumns.id.name,
								groupId);
						group.put(GroupsColumns.deleted.name,
								0);
						group.put(GroupsColumns.isSyncable.name, 0);
						group.put(GroupsColumns.title.name,
								title);
						group.put(GroupsColumns.backupId.name,
								context.getBackupId());
						db.insertOrThrow(
								"contact_groups",
								null, group);
					}
				} finally {
					groupsCursor.close();
				}

				ContentValues contactData = new ContentValues();
				contactData.put(ContactDataColumns.id.name, ++lastRowId);
				contactData.put(ContactDataColumns.rawContactId.name,
						rawContactId);
				// The membership row points at the group through its id in data1.
				contactData.put(ContactDataColumns.data1.name,
						groupId);
				contactData.put(ContactDataColumns.mimetype.name, "vnd.android.cursor.item/group_membership");
				contactData.put(ContactDataColumns.backupId.name,
						context.getBackupId());
				db.insertOrThrow("contact_data", null,
						contactData);
			}
		}
	}

	@Override
	public void finish() {
		// Asks the parser to stop, which it is handed through parseFile.
		parser.cancel();
	}

}
