/*
 * Copies device contacts into a local SQLite database and then searches that copy for raw contacts
 * that look like duplicates, returning groups ready for display. extract() clears the mapped
 * tables and runs a ContactsExtractor against the database through a minimal BackupContext, so it
 * must run before findDuplicateGroups() has anything to read. findDuplicateGroups() narrows
 * candidates in stages: identical phone sets, then identical email sets, then identical names,
 * then only raw contacts that are alone in their aggregate contact. The nested row classes give
 * the value equality and ordering that let sorted lists of rows serve as hash map keys, and the
 * label helpers turn type codes into readable text for each group entry.
 */
package jp.co.milarix.backup.model.declutter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.process.extractor.ContactsExtractor;
import jp.co.milarix.backup.process.extractor.ExtractorFactory;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.backup.process.media.columns.ContentTableMapper;
import jp.co.milarix.backup.process.media.columns.RawContactsColumns;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.CrashReporter;
import jp.co.milarix.common.CursorUtils;
import jp.co.milarix.common.async.AsyncResult;

/**
 * Holds no mutable state beyond the two constructor arguments, so extraction and duplicate search
 * both work on whatever the given database currently contains.
 */
public class ExtractContactModel {
	/**
	 * Used only for resources: type labels and the fallback event strings.
	 */
	private final Context context;
	/**
	 * Serves both as the extraction target and as the source of every query in the duplicate
	 * search.
	 */
	private final SQLiteDatabase database;

	public ExtractContactModel(Context context, SQLiteDatabase database) {
		this.context = context;
		this.database = database;
	}

	/**
	 * Builds a context with backup id -1, clears the mapped tables so earlier rows cannot mix with
	 * this run, then extracts. Only RuntimeException is wrapped; the value returned is the same -1
	 * given to the context.
	 */
	public long extract() throws ExtractFailedException {
		final ContactsExtractor extractor;
		final BackupContext backupOperation;
		try {
			backupOperation = new ContactBackupContext(context, database, -1L);
			extractor = ExtractorFactory.create(context, ContactsExtractor.class);
			final ContentTableMapper contentTableMapper = new ContentTableMapper();
			contentTableMapper.clearTables(database);
			extractor.extract(backupOperation);
		} catch (RuntimeException e) {
			throw new ExtractFailedException("failed to extract", e);
		}

		return -1L;
	}

	/**
	 * Each stage regroups the survivors under a larger key and drops any group with fewer than two
	 * members, so later, costlier per-contact queries run only for raw contacts that still have a
	 * partner.
	 */
	public List<DeclutterSummary> findDuplicateGroups(long backupId) {
		// Because queryPhones uses a left outer join, a raw contact with no phone still yields one
		// row whose number, type and label are all null. Such contacts therefore group together
		// under a one-element list.
		final Map<RawContactKey, List<PhoneRow>> phoneKeyToValues = new HashMap<>();
		for (Pair<RawContactKey, PhoneRow> pair : queryPhones(database, backupId)) {
			final RawContactKey key = pair.first;
			final PhoneRow value = pair.second;
			if (phoneKeyToValues.containsKey(key)) {
				final List<PhoneRow> values = phoneKeyToValues.get(key);
				values.add(value);
			} else {
				final List<PhoneRow> values = new ArrayList<>();
				values.add(value);
				phoneKeyToValues.put(key, values);
			}
		}

		// List keys compare element by element in order, so each phone list is sorted first. After
		// sorting, two raw contacts match whatever order their numbers were stored in.
		final Map<List<PhoneRow>, List<RawContactKey>> phoneValuesToKeys = new HashMap<>();
		for (Map.Entry<RawContactKey, List<PhoneRow>> entry : phoneKeyToValues.entrySet()) {
			final RawContactKey key = entry.getKey();
			final List<PhoneRow> values = entry.getValue();
			// Sorting happens before the list is used as a key. Changing it afterwards would alter
			// its hash while it sits in the map.
			Collections.sort(values);
			final List<PhoneRow> uniqueValues = Collections.unmodifiableList(values);
			if (phoneValuesToKeys.containsKey(uniqueValues)) {
				final List<RawContactKey> duplicateKeys = phoneValuesToKeys.get(uniqueValues);
				duplicateKeys.add(key);
			} else {
				final List<RawContactKey> duplicateKeys = new ArrayList<>();
				duplicateKeys.add(key);
				phoneValuesToKeys.put(uniqueValues, duplicateKeys);
			}
		}

		// Drops phone sets held by only one raw contact, since a lone raw contact cannot be a
		// duplicate.
		for (Iterator<List<RawContactKey>> iterator = phoneValuesToKeys.values().iterator(); iterator
				.hasNext();) {
			if (iterator.next().size() < 2) {
				iterator.remove();
			}
		}

		// Splits each phone group by email set: a key is the shared phone list paired with the raw
		// contact's sorted email list, and android.util.Pair compares both halves by equals.
		final Map<Pair<List<PhoneRow>, List<EmailRow>>, List<RawContactKey>> phoneAliasToKeys = new HashMap<>();
		for (Map.Entry<List<PhoneRow>, List<RawContactKey>> entry : phoneValuesToKeys.entrySet()) {
			final List<PhoneRow> phones = entry.getKey();
			for (RawContactKey key: entry.getValue()) {
				// One query per surviving raw contact. A contact with no emails gets an empty
				// list, so two email-less contacts with the same phones still match.
				final List<EmailRow> emailsValue = queryEmails(database, backupId, key.rawContactId);
				Collections.sort(emailsValue);
				final List<EmailRow> emails = Collections.unmodifiableList(emailsValue);

				final Pair<List<PhoneRow>, List<EmailRow>> alias = new Pair<>(phones, emails);

				if (phoneAliasToKeys.containsKey(alias)) {
					final List<RawContactKey> duplicateKeys = phoneAliasToKeys.get(alias);
					duplicateKeys.add(key);
				} else {
					final List<RawContactKey> duplicateKeys = new ArrayList<>();
					duplicateKeys.add(key);
					phoneAliasToKeys.put(alias, duplicateKeys);
				}
			}
		}

		// Same singleton pruning as above, now on phone-and-email groups.
		for (Iterator<List<RawContactKey>> iterator = phoneAliasToKeys.values().iterator(); iterator
				.hasNext();) {
			if (iterator.next().size() < 2) {
				iterator.remove();
			}
		}
		
		// Final refinement adds the sorted name list as a third key part, so a group holds raw
		// contacts whose phones, emails and names all match.
		final Map<AsyncResult<List<PhoneRow>, List<EmailRow>, List<NameRow>>, List<RawContactKey>> phoneAliasNamesToKeys = new HashMap<>();
		for (Map.Entry<Pair<List<PhoneRow>, List<EmailRow>>, List<RawContactKey>> entry : phoneAliasToKeys.entrySet()) {
			final List<PhoneRow> phones = entry.getKey().first;
			final List<EmailRow> emails = entry.getKey().second;
			for (RawContactKey key: entry.getValue()) {
				final List<NameRow> namesValue = queryNames(database, backupId, key.rawContactId);
				Collections.sort(namesValue);
				final List<NameRow> names = Collections.unmodifiableList(namesValue);

				final AsyncResult<List<PhoneRow>, List<EmailRow>, List<NameRow>> alias = new AsyncResult<>(phones, emails, names);

				if (phoneAliasNamesToKeys.containsKey(alias)) {
					final List<RawContactKey> duplicateKeys = phoneAliasNamesToKeys.get(alias);
					duplicateKeys.add(key);
				} else {
					final List<RawContactKey> duplicateKeys = new ArrayList<>();
					duplicateKeys.add(key);
					phoneAliasNamesToKeys.put(alias, duplicateKeys);
				}
			}
		}

		for (Iterator<List<RawContactKey>> iterator = phoneAliasNamesToKeys.values().iterator(); iterator
				.hasNext();) {
			if (iterator.next().size() < 2) {
				iterator.remove();
			}
		}

		// remove keys whose contact has more than one raw_contacts.
		for (List<RawContactKey> groupKeys : phoneAliasNamesToKeys.values()) {
			for (Iterator<RawContactKey> iterator = groupKeys.iterator(); iterator
					.hasNext();) {
				final RawContactKey key = iterator.next();
				// A count above one means the raw contact is already merged with others into one
				// aggregate contact. It is removed here, which can shrink a group below two.
				if (1L < countRawContacts(database, backupId, key.rawContactId)) {
					iterator.remove();
				}
			}
		}

		// Pruning again is needed because the removal above can leave a group with a single raw
		// contact.
		for (Iterator<List<RawContactKey>> iterator = phoneAliasNamesToKeys.values().iterator(); iterator
				.hasNext();) {
			if (iterator.next().size() < 2) {
				iterator.remove();
			}
		}

		// to ui data
		final List<DeclutterSummary> result = new ArrayList<>();
		for (Map.Entry<AsyncResult<List<PhoneRow>, List<EmailRow>, List<NameRow>>, List<RawContactKey>> grouped: phoneAliasNamesToKeys.entrySet()) {
			final List<PhoneRow> phones = grouped.getKey().first;
			final List<EmailRow> emails = grouped.getKey().second;
			final List<NameRow> names = grouped.getKey().third;
			final List<RawContactKey> keys = grouped.getValue();
			
			// Orders the group so the preferred raw contact comes first. Index 0 after this sort
			// is the one passed to DeclutterEntry with a false final flag.
			Collections.sort(keys, new EntryComparator());
			
			// Names and emails are equal across the whole group by construction, so their display
			// strings are built once per group and shared by every entry.
			List<String> displays = new ArrayList<>(names.size());
			List<String> readings = new ArrayList<>(names.size());
			for (NameRow name: names) {
				displays.add(name.sortKey);
				readings.add(name.readingKey);
			}
			
			// Each email becomes "label:address", or just the address when the type has no
			// readable label.
			List<String> uiEmails = new ArrayList<>(emails.size());
			for (EmailRow email: emails) {
				uiEmails.add(joinLabel(getEmailLabel(context, email.type,
						email.label), email.address));
			}
			
			// Other detail kinds are not part of the match, so they are read again per raw contact
			// and may differ between entries of one group.
			final List<DeclutterEntry> entries = new ArrayList<>(keys.size());
			for (int i = 0; i < keys.size(); i++) {
				RawContactKey key = keys.get(i);
				
				final Long rawContactId = key.rawContactId;
				// Fetches every data row of this raw contact. Email and structured name rows fall
				// to the default branch and are only logged, since they were already gathered per
				// group.
				final List<ContactRow> details = queryContactData(database, backupId, rawContactId);
				List<String> restPhones = new ArrayList<>(phones.size());
				List<String> relations = new ArrayList<>();
				List<String> nicknames = new ArrayList<>();
				List<String> events = new ArrayList<>();
				List<String> organizations = new ArrayList<>();
				List<String> postals = new ArrayList<>();
				List<String> sips = new ArrayList<>();
				List<String> webs = new ArrayList<>();
				List<String> notes = new ArrayList<>();
				for (ContactRow detail: details) {
					// A row without a mime type cannot be classified and is skipped rather than
					// logged.
					if (detail.mimeType == null) {
						continue;
					}
					
					switch (detail.mimeType) {
					case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
						restPhones.add(joinLabel(getPhoneLabel(context, detail.data2,
								detail.data3), detail.data1));
						// Keeps the phone strings in sorted order after each insert; display
						// strings sort with their label prefix, not by the normalized number.
						Collections.sort(restPhones);
						break;
					case ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE:
						relations.add(joinLabel(getRelationLabel(context, detail.data2,
								detail.data3), detail.data1));
						break;
					case ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
						// An empty label makes joinLabel return just the non-empty details with no
						// colon prefix.
						nicknames.add(joinLabel("", detail.data1));
						break;
					case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
						events.add(joinLabel(getEventLabel(context, detail.data2,
								detail.data3), detail.data1));
						break;
					case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
						// Joins data1 and data4 with a space, skipping whichever is empty. For
						// example "Acme" and "Engineer" give "Acme Engineer".
						organizations.add(joinLabel("", detail.data1, detail.data4));
						break;
					case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
						postals.add(joinLabel(getPostalLabel(context, detail.data2,
								detail.data3), detail.data1));
						break;
					case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
						sips.add(joinLabel("", detail.data1));
						break;
					case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
						webs.add(joinLabel("", detail.data1));
						break;
					case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
						notes.add(joinLabel("", detail.data1));
						break;
					default:
						// Unhandled kinds, including email and name rows, are logged with their
						// mime type and left out of the entry.
						Log.d("ExtractContactModel", "mimeType=" + detail.mimeType);
						break;
					}
				}
				
				// The final argument is false only for the first raw contact in EntryComparator
				// order and true for all the rest.
				final DeclutterEntry entry = new DeclutterEntry(rawContactId, displays, readings,
						relations, nicknames, events, restPhones, organizations, postals, uiEmails,
						sips, webs, notes, i != 0);
				entries.add(entry);
			}

			result.add(new DeclutterSummary(entries));
		}

		return result;
	}

	/**
	 * Returns one pair per raw contact and phone row in the given backup, ordered by raw contact
	 * id.
	 */
	private static List<Pair<RawContactKey, PhoneRow>> queryPhones(SQLiteDatabase database, long backupId) {
		// The mime type test sits in the join condition, not the WHERE clause. That keeps raw
		// contacts without phones in the result with null data columns instead of dropping them.
		final Cursor cursor = database.rawQuery(
				"SELECT " + "raw_contacts." + RawContactsColumns.id.name + ", "
						+ "raw_contacts." + RawContactsColumns.accountName.name + ", "
						+ "raw_contacts." + RawContactsColumns.accountType.name + ", "
						+ "contact_data." + ContactDataColumns.data1.name + ", "
						+ "contact_data." + ContactDataColumns.data2.name + ", "
						+ "contact_data." + ContactDataColumns.data3.name + " "
				+ "FROM raw_contacts LEFT OUTER JOIN contact_data ON ("
						+ "raw_contacts." + RawContactsColumns.backupId.name + " = contact_data." + ContactDataColumns.backupId + " AND "
						+ "raw_contacts." + RawContactsColumns.id.name + " = contact_data." + ContactDataColumns.rawContactId + " AND "
						+ "contact_data." + ContactDataColumns.mimetype.name + " = ?"
				+ ") WHERE " + "raw_contacts." + RawContactsColumns.backupId.name + " = ? "
				+ "ORDER BY " + "raw_contacts." + RawContactsColumns.id.name,
				new String[] {
						Phone.CONTENT_ITEM_TYPE,
						Long.toString(backupId) });
		try {
			final List<Pair<RawContactKey, PhoneRow>> result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				// Column order follows the SELECT list: id, account name, account type, then
				// number, type and label.
				final RawContactKey key = new RawContactKey(CursorUtils.getLong(cursor, 0),
						cursor.getString(1), cursor.getString(2));
				PhoneRow value = new PhoneRow(cursor.getString(3),cursor.getString(4),cursor.getString(5));
				result.add(new Pair<RawContactKey, PhoneRow>(key, value));
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads data1, data2 and data3 of the raw contact's email rows as address, type and label,
	 * ordered by data row id. Zero rows give an empty list.
	 */
	private static List<EmailRow> queryEmails(SQLiteDatabase database,
			long backupId, Long rawContactId) {
		final Cursor cursor = database.query("contact_data",
				new String[] {
						ContactDataColumns.data1.name,
						ContactDataColumns.data2.name,
						ContactDataColumns.data3.name },
				ContactDataColumns.backupId.name + " = ? AND " + ContactDataColumns.rawContactId.name + " = ? AND " + ContactDataColumns.mimetype.name + " = ?",
				new String[] {
						Long.toString(backupId),
						Long.toString(rawContactId), 
						Email.CONTENT_ITEM_TYPE },
				null, null, ContactDataColumns.id.name);

		try {
			final List<EmailRow> result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new EmailRow(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
			}
			
			return result;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Reads the structured name columns in the order the NameRow constructor expects: given,
	 * family, middle, then the three phonetic parts. A raw contact may have several name rows, or
	 * none.
	 */
	private static List<NameRow> queryNames(SQLiteDatabase database,
			long backupId, Long rawContactId) {
		final Cursor cursor = database.query("contact_data",
				new String[] {
						ContactDataColumns.data2.name,
						ContactDataColumns.data3.name,
						ContactDataColumns.data5.name,
						ContactDataColumns.data7.name,
						ContactDataColumns.data8.name,
						ContactDataColumns.data9.name },
				ContactDataColumns.backupId.name + " = ? AND " + ContactDataColumns.rawContactId.name + " = ? AND " + ContactDataColumns.mimetype.name + " = ?",
				new String[] { Long.toString(backupId),
						Long.toString(rawContactId), 
						StructuredName.CONTENT_ITEM_TYPE },
				null, null, ContactDataColumns.id.name);

		try {
			final List<NameRow> result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new NameRow(cursor.getString(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5)));
			}
			return result;
		} finally {
			cursor.close();
		}
	}
	
	/**
	 * Fetches data1 through data14 plus the mime type for every data row of the raw contact, in
	 * data row id order; the mime type is column 14 of the cursor.
	 */
	private static List<ContactRow> queryContactData(SQLiteDatabase database, long backupId, Long rawContactId) {
		final Cursor cursor = database.query("contact_data",
				new String[] { ContactDataColumns.data1.name, ContactDataColumns.data2.name, ContactDataColumns.data3.name,
						ContactDataColumns.data4.name, ContactDataColumns.data5.name, ContactDataColumns.data6.name,
						ContactDataColumns.data7.name, ContactDataColumns.data8.name, ContactDataColumns.data9.name,
						ContactDataColumns.data10.name, ContactDataColumns.data11.name, ContactDataColumns.data12.name,
						ContactDataColumns.data13.name, ContactDataColumns.data14.name, ContactDataColumns.mimetype.name },
				ContactDataColumns.backupId.name + " = ? AND " + ContactDataColumns.rawContactId.name + " = ?",
				new String[] { Long.toString(backupId), Long.toString(rawContactId)}, null, null,
				ContactDataColumns.id.name);

		try {
			final List<ContactRow> result = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				result.add(new ContactRow(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
						cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
						cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11),
						cursor.getString(12), cursor.getString(13), cursor.getString(14)));
				
			}
			return result;
		} finally {
			cursor.close();
		}	
	}
	
	/**
	 * Counts raw contacts in the backup that share the aggregate contact id of the given raw
	 * contact, so the result includes that raw contact itself.
	 */
	private static long countRawContacts(SQLiteDatabase database,
			long backupId, Long rawContactId) {
		final Cursor cursor = database
				.rawQuery(
						"SELECT COUNT(1) FROM raw_contacts "
								+ "WHERE "
								+ RawContactsColumns.backupId + " = ? AND "
								+ RawContactsColumns.contactId.name
								+ " = "
								+ " (SELECT "
								+ RawContactsColumns.contactId.name
								+ "   FROM raw_contacts"
								+ "   WHERE "
								+ RawContactsColumns.backupId.name
								+ " = ? "
								+ "  AND "
								+ RawContactsColumns.id.name
								+ " = ? "
								+ " ) "
								+ "GROUP BY "
								+ RawContactsColumns.contactId.name,
						new String[] {
								Long.toString(backupId),
								Long.toString(backupId),
								Long.toString(rawContactId), });
		try {
			// With GROUP BY, a raw contact id missing from the backup yields no row instead of a
			// zero count, and that surfaces here as an exception.
			if (!cursor.moveToNext()) {
				throw new IllegalStateException("failed to moveToNext");
			}

			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * The type arrives as a string from the database. A null or non-numeric value makes parseInt
	 * throw; that is reported and turned into an empty label, so joinLabel then shows only the
	 * number.
	 */
	private static CharSequence getPhoneLabel(Context context, String type, String label) {
		final int typeInt;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			CrashReporter.recordException(e);
			return "";
		}
		return Phone.getTypeLabel(
				context.getResources(),
				typeInt,
				label);
	}

	/**
	 * Same parse-and-fallback as the phone label, using the email type labels.
	 */
	private static CharSequence getEmailLabel (Context context, String type, String label) {
		final int typeInt;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			CrashReporter.recordException(e);
			return "";
		}
		return Email.getTypeLabel(context.getResources(), typeInt, label);
	}
	
	/**
	 * Same parse-and-fallback as the phone label, using the relation type labels.
	 */
	private static CharSequence getRelationLabel(Context context, String type, String label) {
		final int typeInt;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			CrashReporter.recordException(e);
			return "";
		}
		return Relation.getTypeLabel(context.getResources(), typeInt, label);
	}
	
	/**
	 * Unlike the other label helpers, a type that fails to parse returns an empty label without
	 * being reported.
	 */
	private static CharSequence getEventLabel(Context context, String type, String label) {
		int typeInt;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return "";
		}
		// On API 21 and above the framework supplies the label. Below that, the branches that
		// follow rebuild it from app string resources.
		if (Build.VERSION.SDK_INT >= 21) {
			return Event.getTypeLabel(context.getResources(), typeInt, label);
		}

		// A custom type uses its own label only when that label is non-empty. Any unknown type
		// code falls through to the custom string.
		if (typeInt == Event.TYPE_CUSTOM && !TextUtils.isEmpty(label)) {
            return label;
        } else if (typeInt == Event.TYPE_BIRTHDAY) {
            return context.getText(R.string.word_event_type_birthday);
        } else if (typeInt == Event.TYPE_ANNIVERSARY) {
            return context.getText(R.string.word_event_type_anniversary);
        } else if (typeInt == Event.TYPE_OTHER) {
        	return context.getText(R.string.word_event_type_other);
        }
        return context.getText(R.string.word_event_type_custom);
	}
	
	/**
	 * Same parse-and-fallback as the phone label, using the postal address type labels.
	 */
	private static CharSequence getPostalLabel(Context context, String type, String label) {
		final int typeInt;
		try {
			typeInt = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			CrashReporter.recordException(e);
			return "";
		}
		return StructuredPostal.getTypeLabel(context.getResources(), typeInt, label);
	}
	
	/**
	 * Joins the non-empty details with single spaces, then prefixes the label and a colon. For
	 * example "Work" with "03-1234" gives "Work:03-1234", an empty label gives "03-1234", and
	 * all-empty details give just "Work".
	 */
	private static String joinLabel(CharSequence label, CharSequence... detail) {
		StringBuilder sb = new StringBuilder();
		
		if (detail != null) {
			for (CharSequence d: detail) {
				if (!TextUtils.isEmpty(d)) {
					if (sb.length() != 0) {
						sb.append(" ");
					}
					sb.append(d);
				}
			}
		}
		
		if (!TextUtils.isEmpty(label)) {
			if (sb.length() != 0) {
				// The colon goes in only when some detail text exists, so a label with no details
				// stands alone with no trailing colon.
				sb.insert(0, ":");
			}
			sb.insert(0, label);
		}
		
		return sb.toString();
	}
	
	/**
	 * Value type for one email row. equals, hashCode and compareTo use the same three fields, so
	 * sorted lists of these rows compare consistently as map keys.
	 */
	private static final class EmailRow implements Comparable<EmailRow> {
		private final String address;
		private final String type;
		private final String label;
		
		private EmailRow(String address, String type, String label) {
			super();
			this.address = address;
			this.type = type;
			this.label = label;
		}
		
		/**
		 * Orders by address, then type, then label, comparing strings lexically. Within each field
		 * a null sorts before any non-null value, and two nulls count as equal and move on to the
		 * next field.
		 */
		@Override
		public int compareTo(EmailRow another) {
			if (address != null && another.address != null) {
				final int addressCompareTo = address.compareTo(another.address);
				if (addressCompareTo != 0) {
					return addressCompareTo;
				}
			} else if (address == null && another.address != null) {
				return -1;
			} else if (address != null) {
				return 1;
			}
			
			if (type != null && another.type != null) {
				final int typeCompareTo = type.compareTo(another.type);
				if (typeCompareTo != 0) {
					return typeCompareTo;
				}
			} else if (type == null && another.type != null) {
				return -1;
			} else if (type != null) {
				return 1;
			}
			
			if (label != null && another.label != null) {
				final int labelCompareTo = label.compareTo(another.label);
				return labelCompareTo;
			} else if (label == null && another.label != null) {
				return -1;
			} else if (label != null) {
				return 1;
			}
			
			return 0;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof EmailRow)) return false;
			EmailRow emailRow = (EmailRow) o;
			if (address != null ? !address.equals(emailRow.address) : emailRow.address != null) return false;
			if (type != null ? !type.equals(emailRow.type) : emailRow.type != null) return false;

			return !(label != null ? !label.equals(emailRow.label) : emailRow.label != null);

		}

		@Override
		public int hashCode() {
			int result = address != null ? address.hashCode() : 0;
			result = 31 * result + (type != null ? type.hashCode() : 0);
			result = 31 * result + (label != null ? label.hashCode() : 0);
			return result;
		}
	}
	
	/**
	 * Reduces a name row to two whitespace-free keys, so names that differ only in spacing, or in
	 * how the parts were split, compare equal.
	 */
	private static final class NameRow implements Comparable<NameRow> {
		private final String sortKey;
		private final String readingKey;

		@Override
		public int compareTo(NameRow another) {
			return compareNames(another);
		}
		
		/**
		 * Keys are built family, middle, given. For example family "Yamada" and given "Taro" give
		 * sort key "YamadaTaro", and null parts add nothing.
		 */
		private NameRow(String given, String family, String middle, String phoneticGiven, 
				String phoneticMiddle, String phoneticFamily) {
			this.sortKey = joinStripped(family, middle, given);
			this.readingKey = joinStripped(phoneticFamily, phoneticMiddle, phoneticGiven);
		}
		
		/**
		 * Removes ASCII spaces and ideographic spaces from each part, skips nulls and concatenates
		 * the rest, so the result is never null.
		 */
		private static String joinStripped(String... name) {
			StringBuilder sb = new StringBuilder();
			for (String n: name) {
				if (n != null) {
					sb.append(n.replaceAll("[ 　]", ""));
				}
			}
			return sb.toString();
		}
		
		/**
		 * Orders by sort key, then reading key. Both keys are never null, so no null checks are
		 * needed here.
		 */
		public int compareNames(NameRow another) {
			int sortKeyCompareTo = sortKey.compareTo(another.sortKey);
			if (sortKeyCompareTo != 0) {
				return sortKeyCompareTo;
			}
			
			int readingKeyCompareTo = readingKey.compareTo(another.readingKey);
			return readingKeyCompareTo;
		}
		
		/**
		 * Equality uses exactly the two keys the ordering uses, matching compareTo.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof NameRow)) return false;

			NameRow nameRow = (NameRow) o;

			if (!sortKey.equals(nameRow.sortKey)) return false;
			return readingKey.equals(nameRow.readingKey);

		}

		@Override
		public int hashCode() {
			int result = sortKey.hashCode();
			result = 31 * result + readingKey.hashCode();
			return result;
		}
	}

	/**
	 * Carries one raw data row with its generic columns. Only data1 through data4 and the mime
	 * type are read in the entry-building loop.
	 */
	private static final class ContactRow {
		private final String data1;
		private final String data2;
		private final String data3;
		private final String data4;
		private final String data5;
		private final String data6;
		private final String data7;
		private final String data8;
		private final String data9;
		private final String data10;
		private final String data11;
		private final String data12;
		private final String data13;
		private final String data14;
		private final String mimeType;
		
		private ContactRow(String data1, String data2, String data3,
				String data4, String data5, String data6, String data7,
				String data8, String data9, String data10, String data11,
				String data12, String data13, String data14, String mimeType) {
			super();
			this.data1 = data1;
			this.data2 = data2;
			this.data3 = data3;
			this.data4 = data4;
			this.data5 = data5;
			this.data6 = data6;
			this.data7 = data7;
			this.data8 = data8;
			this.data9 = data9;
			this.data10 = data10;
			this.data11 = data11;
			this.data12 = data12;
			this.data13 = data13;
			this.data14 = data14;
			this.mimeType = mimeType;
		}
		
	}
	
	/**
	 * Value type for one phone row whose identity uses the number with dashes removed, so
	 * "090-1234-5678" and "09012345678" with the same type and label are equal and sort together.
	 */
	private static final class PhoneRow implements Comparable<PhoneRow> {
		private final String number;
		private final String type;
		private final String label;
		private final String normalizedNumber;

		@Override
		public int compareTo(PhoneRow another) {
			return compareNumbers(another);
		}

		/**
		 * The normalized number is computed once here and used by compareTo, equals and hashCode
		 * in place of the raw number.
		 */
		private PhoneRow(String number, String type, String label) {
			this.number = number;
			this.type = type;
			this.label = label;
			this.normalizedNumber = repplaceDash(number);
		}
		
		/**
		 * Replace every dash (It is not a minus sign "˗") "-" to "".
		 */
		private String repplaceDash(String number) {
			return number != null ? number.replace("-", "") : null;
		}
		
		/**
		 * Orders by normalized number, then type, then label, with nulls before non-null values in
		 * each field, mirroring the email ordering.
		 */
		public int compareNumbers(PhoneRow another) {
			if (normalizedNumber != null && another.normalizedNumber != null) {
				final int numberCompareTo = normalizedNumber.compareTo(another.normalizedNumber);
				if (numberCompareTo != 0) {
					return numberCompareTo;
				}
			} else if (normalizedNumber == null && another.normalizedNumber != null) {
				return -1;
			} else if (normalizedNumber != null) {
				return 1;
			}
			
			if (type != null && another.type != null) {
				final int typeCompareTo = type.compareTo(another.type);
				if (typeCompareTo != 0) {
					return typeCompareTo;
				}
			} else if (type == null && another.type != null) {
				return -1;
			} else if (type != null) {
				return 1;
			}
			
			if (label != null && another.label != null) {
				final int labelCompareTo = label.compareTo(another.label);
				return labelCompareTo;
			} else if (label == null && another.label != null) {
				return -1;
			} else if (label != null) {
				return 1;
			}
			
			return 0;
		}

		/**
		 * Equality ignores the raw number and uses the normalized one, so it agrees with
		 * compareNumbers and hashCode.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof PhoneRow)) return false;
			PhoneRow phoneRow = (PhoneRow) o;
			if (normalizedNumber != null ? !normalizedNumber.equals(phoneRow.normalizedNumber) : phoneRow.normalizedNumber != null)
				return false;
			if (type != null ? !type.equals(phoneRow.type) : phoneRow.type != null) return false;

			return !(label != null ? !label.equals(phoneRow.label) : phoneRow.label != null);

		}

		@Override
		public int hashCode() {
			int result = normalizedNumber != null ? normalizedNumber.hashCode() : 0;
			result = 31 * result + (type != null ? type.hashCode() : 0);
			result = 31 * result + (label != null ? label.hashCode() : 0);
			return result;
		}
	}
	
	/**
	 * Identifies a raw contact by id together with its account. Phone rows are grouped under these
	 * keys and they carry the data EntryComparator sorts by.
	 */
	private static final class RawContactKey {
		private final Long rawContactId;
		private final String accountName;
		private final String accountType;
		
		private RawContactKey(Long rawContactId, String accountName, String accountType) {
			this.rawContactId = rawContactId;
			this.accountName = accountName;
			this.accountType = accountType;
		}

		/**
		 * All three fields must match, with null equal only to null.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (!(o instanceof RawContactKey))
				return false;
			RawContactKey that = (RawContactKey) o;
			if (rawContactId != null ? !rawContactId.equals(that.rawContactId)
					: that.rawContactId != null)
				return false;
			if (accountName != null ? !accountName.equals(that.accountName)
					: that.accountName != null)
				return false;
			return !(accountType != null ? !accountType.equals(that.accountType)
					: that.accountType != null);

		}

		@Override
		public int hashCode() {
			int result = rawContactId != null ? rawContactId.hashCode() : 0;
			result = 31 * result
					+ (accountName != null ? accountName.hashCode() : 0);
			result = 31 * result
					+ (accountType != null ? accountType.hashCode() : 0);
			return result;
		}

	}

	/**
	 * Thrown only by extract(), wrapping the RuntimeException that stopped extraction as its
	 * cause.
	 */
	public static class ExtractFailedException extends Exception {
		private ExtractFailedException(String message, Throwable cause) {
			super(message, cause);
		}
	}
	
	// Google accounts first, then by account type, account name and raw contact id.
	private static class EntryComparator implements Comparator<RawContactKey> {

		/**
		 * A null account type or name sorts after any non-null one, while a null raw contact id
		 * sorts before any non-null id. Ids are compared numerically, not as strings.
		 */
		@Override
		public int compare(RawContactKey lhs, RawContactKey rhs) {
			if (lhs.accountType != null && rhs.accountType != null) {
				if ("com.google".equals(lhs.accountType)) {
					if (!"com.google".equals(rhs.accountType)) {
						return -1;
					}
				} else if ("com.google".equals(rhs.accountType)) {
					return 1;
				} else {
					final int cmpType = lhs.accountType.compareTo(rhs.accountType);
					if (cmpType != 0) {
						return cmpType;
					}
				}
			} else if (lhs.accountType == null && rhs.accountType != null) {
				return 1;
			} else if (lhs.accountType != null) {
				return -1;
			}

			if (lhs.accountName != null && rhs.accountName != null) {
				final int cmpName = lhs.accountName.compareTo(rhs.accountName);
				if (cmpName != 0) {
					return cmpName;
				}
			} else if (lhs.accountName == null && rhs.accountName != null) {
				return 1;
			} else if (lhs.accountName != null) {
				return -1;
			}

			if (lhs.rawContactId != null && rhs.rawContactId != null) {
				if (lhs.rawContactId < rhs.rawContactId) {
					return -1;
				} else if (lhs.rawContactId > rhs.rawContactId) {
					return 1;
				} else {
					return 0;
				}
			} else if (lhs.rawContactId == null && rhs.rawContactId != null) {
				return -1;
			} else if (lhs.rawContactId != null) {
				return 1;
			}

			return 0;
		}
	}

	/**
	 * Minimal BackupContext that hands the extractor the target database and a fixed backup id.
	 * Destination and operation type both report Integer.MIN_VALUE.
	 */
	private static class ContactBackupContext extends BackupContext {
		private final SQLiteDatabase temporaryDatabase;
		private final long backupId;
		
		private ContactBackupContext(Context context, SQLiteDatabase temporaryDatabase,
				long backupId) {
			super(context);
			this.temporaryDatabase = temporaryDatabase;
			this.backupId = backupId;
		}

		@Override
		public Long getBackupId() {
			return backupId;
		}

		@Override
		public int getDestination() {
			return Integer.MIN_VALUE;
		}

		@Override
		public SQLiteDatabase getTemporaryDatabase() {
			return temporaryDatabase;
		}

		/**
		 * Returns null, as getMetadata does, so any caller of these two must handle a missing
		 * value.
		 */
		@Override
		public SQLiteDatabase getInternalDatabase() {
			return null;
		}

		@Override
		public BackupMetadata getMetadata() {
			return null;
		}

		/**
		 * Any call for a media or app destination fails with UnsupportedOperationException.
		 */
		@Override
		public BackupDestination getMediaDestination() {
			throw new UnsupportedOperationException();
		}

		@Override
		public BackupDestination getAppDestination() {
			throw new UnsupportedOperationException();
		}

		@Override
		public int getOperationType() {
			return Integer.MIN_VALUE;
		}
	}
}
