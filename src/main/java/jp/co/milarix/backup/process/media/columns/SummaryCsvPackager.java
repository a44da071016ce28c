/*
 * Writes readable summary CSVs of backed-up rows into an archive, one entry per table from
 * getTables. packSummaries selects each table's rows whose row-id column equals the given id,
 * wraps the cursor with the TableSpec's columns and passes it to packTable. packTable writes a
 * header of localized titles, then rows by one of three paths. Type 1 merges contact data rows per
 * raw_contact_id, type 11 assembles MMS messages from mms_addr and mms_part lookups, and any other
 * type copies each column, with formatValue rendering dates, times and file sizes by kind and
 * type.
 */
package jp.co.milarix.backup.process.media.columns;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.common.BlobEncoder;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.MappedCursor;

import lib.text.csv.io.TableWriter;

public abstract class SummaryCsvPackager extends CsvBackupUtils {

	public void packSummaries(Context context,
			SQLiteDatabase readDatabase, Long id, ArchiveWriter2 csvWriter)
			throws IOException {

		Map<String, TableSpec> tables = getTables();

		// Tables are visited in the key order of the map getTables returns. Each table gets its
		// own cursor, which is closed in finally even if packing throws.
		for (String tableName : tables.keySet()) {

			final TableSpec spec = tables.get(tableName);

			Cursor cursor = readDatabase.query(tableName, null,
					ColumnSet.rowIdColumn.name + " = ?",
					new String[] { id.toString() }, null, null, null);
			try {
				MappedCursor mappedCursor = new MappedCursor(cursor) {
					@Override
					public ColumnSpec[] getColumns() {
						return spec.columns;
					}
				};

				packTable(context, readDatabase, id, spec.kind, spec.type,
						csvWriter, getSummaryPath(tableName), mappedCursor,
						spec.titleIds);
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Returns the bytes written to the entry, or 0 without opening any entry when the cursor has
	 * no rows. The header has one title per titleResIds entry, while the generic path writes one
	 * value per column, so the header width and the row width come from different arrays.
	 */
	private static long packTable(Context context, SQLiteDatabase readDatabase,
			Long id, int kind, int type, ArchiveWriter2 csvWriter,
			String entryPath, MappedCursor cursor, int[] titleResIds)
			throws IOException {

		long size = 0;
		int count = cursor.getCount();
		if (count == 0) {
			return size;
		}

		ColumnSpec[] columns = cursor.getColumns();

		int[] columnIndexes = new int[columns.length];
		String[] titles = new String[titleResIds.length];

		for (int i = 0; i < columns.length; i++) {
			columnIndexes[i] = cursor.getColumnIndex(columns[i].name);
		}
		for (int i = 0; i < titleResIds.length; i++) {
			titles[i] = context.getString(titleResIds[i]);
		}

		ArchiveWriter2.ArchiveEntry archiveEntry = csvWriter.openEntry(entryPath);
		TableWriter csvOut = createCsvWriter(archiveEntry);
		try {

			csvOut.writeRow(titles); // header.

			// Contact rows are read by fixed column names and skipped when raw_contact_id,
			// mimetype or data1 is null or empty. The entry is created before the mimetype is
			// checked, so an id with only unrecognized mimetypes still yields a row of four empty
			// strings.
			if (type == 1) { // contacts
				HashMap<String, ContactEntry> contactEntries = new HashMap<String, ContactEntry>();
				while (cursor.moveToNext()) {
					String raw_contact_id = cursor.getString(cursor
							.getColumnIndex("raw_contact_id"));
					String mimetype = cursor.getString(cursor
							.getColumnIndex("mimetype"));
					String data1 = cursor.getString(cursor
							.getColumnIndex("data1"));

					if (raw_contact_id != null && raw_contact_id.length() > 0
							&& mimetype != null && mimetype.length() > 0
							&& data1 != null && data1.length() > 0) {
						ContactEntry contactEntry;
						if (contactEntries.containsKey(raw_contact_id)) {
							contactEntry = contactEntries.get(raw_contact_id);
						} else {
							contactEntry = new ContactEntry(raw_contact_id);
							contactEntries.put(raw_contact_id, contactEntry);
						}

						// Each recognized mimetype appends data1 to one list, so two name rows A
						// and B for the same id produce the cell "A / B".
						if (mimetype.equals("vnd.android.cursor.item/name")) {
							contactEntry.addName(data1);
						} else if (mimetype
								.equals("vnd.android.cursor.item/phone_v2")) {
							contactEntry.addPhone(data1);
						} else if (mimetype
								.equals("vnd.android.cursor.item/email_v2")) {
							contactEntry.addEmail(data1);
						} else if (mimetype
								.equals("vnd.android.cursor.item/postal-address_v2")) {
							contactEntry.addPostalAddress(data1);
						}
					}
				}

				// Rows come out in HashMap order, not cursor order. Slots 0 to 3 hold names,
				// phones, emails and postal addresses, so this path needs at least four titles.
				for (ContactEntry contactEntry : contactEntries.values()) {
					String[] values = new String[titleResIds.length];
					values[0] = contactEntry.getNames();
					values[1] = contactEntry.getPhones();
					values[2] = contactEntry.getEmails();
					values[3] = contactEntry.getPostalAddresses();

					csvOut.writeRow(values);
				}
			} else if (type == 11) { // MMS

				List<MmsMessage> mmsMessages = new ArrayList<MmsMessage>();

				while (cursor.moveToNext()) {

					String thread_id = cursor.getString(cursor
							.getColumnIndex(MmsTable.threadIdColumn.name));
					String _id = cursor.getString(cursor
							.getColumnIndex(MmsTable.rowIdColumn.name));

					String subject = cursor.getString(cursor
							.getColumnIndex(MmsTable.subjectColumn.name));
					// Scaled by 1000 because formatDate parses its input as milliseconds; for
					// example 5 becomes 5000. The string is never empty, so every message gets a
					// formatted date.
					String date = String.valueOf(cursor.getLong(cursor
							.getColumnIndex(MmsTable.dateColumn.name)) * 1000);

					// thread_id and _id are the keys of both lookups below, so a message lacking
					// either is skipped entirely.
					if (thread_id == null || thread_id.length() <= 0
							|| _id == null || _id.length() <= 0) {
						continue;
					}

					MmsMessage mmsMessage = new MmsMessage(thread_id);
					mmsMessage.setSubject(subject);
					mmsMessage.setDate(date);

					// Addresses come from mms_addr rows that match both this message's row id and
					// its thread id.
					Cursor cursorAddr = readDatabase.query("mms_addr", null,
							MmsAddrTable.rowIdColumn.name + " = ? AND "
									+ MmsAddrTable.threadIdColumn.name
									+ " = ?", new String[] { _id, thread_id },
							null, null, null);

					try {
						MappedCursor cursorAddrMapped = new MappedCursor(
								cursorAddr) {
							@Override
							public ColumnSpec[] getColumns() {
								return MmsAddrTable.addressColumns;
							}

						};

						while (cursorAddrMapped.moveToNext()) {
							String address = cursorAddrMapped
									.getString(cursorAddrMapped
											.getColumnIndex(MmsAddrTable.addressColumn.name));
							// Entries equal to insert-address-token are left out. The rest keep
							// cursor order and are later joined with " / ".
							if (!address.equals("insert-address-token")) {
								mmsMessage.addAddress(address);
							}
						}
					} finally {
						cursorAddr.close();
					}

					Cursor cursorPart = readDatabase.query("mms_part", null,
							MmsPartTable.rowIdColumn.name + " = ? AND "
									+ MmsPartTable.threadIdColumn.name
									+ " = ?", new String[] { _id, thread_id },
							null, null, null);

					try {
						MappedCursor cursorPartMapped = new MappedCursor(
								cursorPart) {
							@Override
							public ColumnSpec[] getColumns() {
								return MmsPartTable.textColumns;
							}

						};
						while (cursorPartMapped.moveToNext()) {
							String contentType = cursorPartMapped
									.getString(cursorPartMapped
											.getColumnIndex(MmsPartTable.contentTypeColumn.name));
							String text = cursorPartMapped
									.getString(cursorPartMapped
											.getColumnIndex(MmsPartTable.textColumn.name));

							// Only text/plain parts set the body, and each one overwrites the one
							// before, so with several text parts the last one read wins.
							if (contentType.equals("text/plain")) {
								mmsMessage.setBody(text);
							}

						}
					} finally {
						cursorPart.close();
					}

					mmsMessages.add(mmsMessage);
				}

				// Output keeps cursor order. The slots are addresses, formatted date, subject and
				// body, which is a different order from the contact path, and this path also needs
				// at least four titles.
				for (int i = 0; i < mmsMessages.size(); i++) {
					MmsMessage mmsMessage = mmsMessages.get(i);

					String[] values = new String[titleResIds.length];
					values[0] = mmsMessage.getAddresses();
					values[1] = mmsMessage.getFormattedDate(context);
					values[2] = mmsMessage.getSubject();
					values[3] = mmsMessage.getBody();

					csvOut.writeRow(values);
				}
			} else {
				// One array is reused for every row, but every slot is rewritten per row, so no
				// value carries over. SQL NULL becomes an empty cell without reaching formatValue,
				// and a null from formatValue keeps the raw text.
				String[] values = new String[columns.length];
				while (cursor.moveToNext()) {
					for (int i = 0; i < columns.length; i++) {
						if (cursor.isNull(columnIndexes[i])) {
							values[i] = "";
						} else {
							values[i] = readValue(cursor, columns, columnIndexes, i);

							String decorated = formatValue(context, kind,
									type, columns[i].name, values[i]);
							if (decorated != null) {
								values[i] = decorated;
							}
						}
					}
					csvOut.writeRow(values);
				}
			}

		} finally {
			csvOut.close();
		}

		size = archiveEntry.getBytesWritten();
		return size;
	}

	/**
	 * Converts the cell at ix[i] to text according to the spec's ColumnType. Blobs go through
	 * BlobEncoder, and any other type throws Error. It is only called for non-null cells.
	 */
	private static String readValue(MappedCursor cursor,
			ColumnSpec[] columns, int[] ix, int i) {

		String value = null;

		switch (columns[i].type) {
		case Text:
			value = cursor.getString(ix[i]);
			break;
		case Integer:
			value = String.valueOf(cursor.getInt(ix[i]));
			break;
		case Long:
			value = String.valueOf(cursor.getLong(ix[i]));
			break;
		case Double:
			value = String.valueOf(cursor.getDouble(ix[i]));
			break;
		case Blob:
			value = BlobEncoder.encode(cursor.getBlob(ix[i]));
			break;
		default:
			throw new Error();
		}
		return value;
	}

	/**
	 * Parses the text as epoch milliseconds and renders an abbreviated weekday, the date with
	 * abbreviated month and year, a space, then the time from formatDateTime. Null or empty input
	 * gives null, and non-numeric text throws NumberFormatException.
	 */
	private static String formatDate(Context context, String timestamp) {
		if (timestamp == null || timestamp.length() <= 0) {
			return null;
		}

		Time time = new Time();
		time.set(Long.parseLong(timestamp));

		return DateUtils.formatDateTime(context, time.toMillis(false),
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_WEEKDAY
						| DateUtils.FORMAT_ABBREV_MONTH)
				+ " " + formatDateTime(context, time.toMillis(false));
	}

	/**
	 * Gives the same output as formatDate, but when isMillis is true the parsed value is
	 * multiplied by 1000 first, so 5 becomes 5000 ms; when false the value is used unchanged.
	 */
	private static String formatTimestamp(Context context, String timestamp,
			boolean isMillis) {
		if (timestamp == null || timestamp.length() <= 0) {
			return null;
		}

		Time time = new Time();
		long timestampValue = Long.parseLong(timestamp);
		time.set(isMillis ? timestampValue * 1000 : timestampValue);

		return DateUtils.formatDateTime(context, time.toMillis(false),
				DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_WEEKDAY
						| DateUtils.FORMAT_ABBREV_MONTH)
				+ " " + formatDateTime(context, time.toMillis(false));
	}
	
	/**
	 * Shows the time of day only, and adds FORMAT_24HOUR when the device uses 24-hour time.
	 */
	private static String formatDateTime(Context context, long millis) {
		return DateUtils.formatDateTime(context, millis,
				DateFormat.is24HourFormat(context) ? DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_SHOW_TIME);
	}

	/**
	 * Returns display text for a cell, or null to keep the raw value. Kind 2 applies per-type
	 * rules for date columns and the alarm time; kinds 8, 32 and 128 handle datetaken, the
	 * modified timestamp and the size column.
	 */
	private static String formatValue(Context context, int kind, int type,
			String columnName, String value) {
		if (kind == 2) {
			switch (type) {
			case 7:
				if (columnName.equals("alarmtime")) {
					if (value != null && value.length() > 0) {
						// stored as hhmm
						Integer intValue = Integer.parseInt(value);
						// The hhmm value is split so that 730 gives hour 7 and minute 30. Day,
						// month and year come from a fresh Time, which does not affect the result
						// because only the time of day is printed.
						int hour = (intValue / 100);
						int min = (intValue % 100);
						Time time = new Time();
						time.set(0, min, hour, time.monthDay, time.month,
								time.year);

						return formatDateTime(context, time.toMillis(false));
					} else {
						return null;
					}
				}
				break;
			case 9:
				if (columnName.equals("dtstart")) {
					return formatDate(context, value);
				} else if (columnName.equals("dtend")) {
					return formatDate(context, value);
				}
				break;
			case 2:
				if (columnName.equals("date")) {
					return formatDate(context, value);
				}
				break;
			case 3:
				if (columnName.equals("date")) {
					return formatDate(context, value);
				}
				break;
			}
		} else if (kind == 8 || kind == 32 || kind == 128) {
			if (columnName.equals("datetaken")) {
				return formatDate(context, value);
			}
			if (columnName.equals(FilesColumns.dateModified.name)) {
				return formatTimestamp(context, value, true);
			}

			if (columnName.equals(FilesColumns.size.name)) {
				// Empty or non-numeric text throws NumberFormatException here.
				return BackupUtils
						.formatFileSize(Long.valueOf(value).longValue());
			}
		}
		return null;
	}

	protected String getSummaryPath(String tableName) {
		// For example, table sms gives summary/sms_summary.csv.
		return "summary/" + tableName + "_summary.csv";
	}

	public abstract Map<String, TableSpec> getTables();

	/**
	 * type picks the packTable path and the formatValue branch, and kind picks formatValue's
	 * family of rules. columns are what the cursor reports, and titleIds head the CSV.
	 */
	protected static class TableSpec {
		public final int type;
		public final int kind;
		public final ColumnSpec[] columns;
		public final int[] titleIds;

		/**
		 * When no kind is given it defaults to 2, the kind whose per-type date and alarm rules
		 * formatValue applies.
		 */
		public TableSpec(int type, ColumnSpec[] columns, int[] titleIds) {
			this.type = type;
			this.columns = columns;
			this.titleIds = titleIds;
			this.kind = 2;
		}

		public TableSpec(int kind, int type, ColumnSpec[] columns,
				int[] titleIds) {
			this.type = type;
			this.columns = columns;
			this.titleIds = titleIds;
			this.kind = kind;
		}
	}

	/**
	 * Collects one contact's values per category in arrival order. Each getter joins its list with
	 * " / " and returns an empty string when nothing was added.
	 */
	public static class ContactEntry {
		private List<String> names = new ArrayList<String>();
		private List<String> phones = new ArrayList<String>();
		private List<String> postalAddresses = new ArrayList<String>();
		private List<String> emails = new ArrayList<String>();

		private String rawContactId;

		public ContactEntry(String raw_contact_id) {
			this.rawContactId = raw_contact_id;
		}

		public String getNames() {
			return join(names);
		}

		public String getPhones() {
			return join(phones);
		}

		public String getPostalAddresses() {
			return join(postalAddresses);
		}

		public String getEmails() {
			return join(emails);
		}

		public void addName(String name) {
			this.names.add(name);
		}

		public void addPhone(String phone) {
			this.phones.add(phone);
		}

		public void addPostalAddress(String postalAddress) {
			this.postalAddresses.add(postalAddress);
		}

		public void addEmail(String email) {
			this.emails.add(email);
		}

		public String join(List<String> list) {
			StringBuffer buffer = new StringBuffer();

			for (String item : list) {
				if (buffer.length() > 0) {
					buffer.append(" / ");
				}
				buffer.append(item);
			}
			return buffer.toString();
		}
	}

	/**
	 * Holds one MMS message while packTable assembles it. Date, subject and body start empty, so a
	 * message without a text part still writes cells; setSubject can replace the subject with
	 * null.
	 */
	public static class MmsMessage {

		private List<String> addresses = new ArrayList<String>();
		private String date = "";
		private String subject = "";
		private String body = "";

		private String threadId;

		public MmsMessage(String threadId) {
			this.threadId = threadId;
		}

		public String getFormattedDate(Context context) {
			return formatDate(context, date);
		}

		public String getAddresses() {
			return join(addresses);
		}

		public String getSubject() {
			return subject;
		}

		public String getBody() {
			return body;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public void addAddress(String name) {
			this.addresses.add(name);
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public String join(List<String> list) {
			StringBuffer buffer = new StringBuffer();

			for (String item : list) {
				if (buffer.length() > 0) {
					buffer.append(" / ");
				}
				buffer.append(item);
			}
			return buffer.toString();
		}
	}
}
