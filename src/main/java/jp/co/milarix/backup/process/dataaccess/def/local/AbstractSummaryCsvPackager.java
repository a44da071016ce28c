/*
 * Turns backed-up SQLite tables into summary CSV entries written to a BackupDestination. For each
 * target from getPackagingTargets, pack queries the rows of one backup id and wraps the cursor in
 * a ColumnDefinitions that exposes the target's columns. It then passes them to writeRecords,
 * which writes a header of resource strings and then rows. writeRecords has three paths: one
 * merges contact data rows per raw_contact_id, one combines MMS rows with their mms_addr and
 * mms_part rows, and one writes each column with type and date or size formatting. ContactSummary
 * and MmsSummary collect values that are joined with " / ".
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.util.Base64;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/**
 * サマリCSVパッケージャ
 *
 */
public abstract class AbstractSummaryCsvPackager extends AbstractCsvPackager {
	/**
	 * サマリCSVを生成する。
	 * 
	 * @param context
	 * @param database
	 * @param backupId
	 * @param destination
	 * @return カテゴリと格納サイズのマップ
	 * @throws IOException
	 */
	public Map<Integer,Long> pack(
			Context context,
			SQLiteDatabase database,
			Long backupId,
			BackupDestination destination)
	throws IOException {
		// Sizes are summed per appDataType, so targets that share a type add up: two entries
		// storing 100 and 250 bytes give 350 for that type.
		HashMap<Integer,Long> results = new HashMap<Integer,Long>();
		
		Map<String,PackagingTarget> targets = getPackagingTargets();
		for (String backupName : targets.keySet()) {
			final PackagingTarget target = targets.get(backupName);
			// Null columns selects every column; the query keeps only rows whose backup_id equals
			// backupId.
			Cursor cursor = database.query(backupName, null,
					AbstractBackupColumns.BACKUP_ID.name + " = ?",
					new String[] { backupId.toString() }, null, null, null);
			try {
				// The anonymous subclass reports the target's column list as its definitions, so
				// writeRecords reads and orders columns by that list rather than by the cursor.
				ColumnDefinitions records = new ColumnDefinitions(cursor) {
					@Override
					public ColumnDefinition[] getDefinitions() {
						return target.columns;
					}
				};
				
				// 書き出し
				long storedSize = writeRecords(context, database, backupId, target.dataGroupType, target.appDataType, destination,
						toEntryName(backupName), records, target.columnNames);
				// 格納サイズ
				Long storedSizeCategory = results.get(target.appDataType);
				if (storedSizeCategory == null) {
					storedSizeCategory = storedSize;
				} else {
					storedSizeCategory += storedSize;
				}
				results.put(target.appDataType, storedSizeCategory);
				
			} finally {
				// The cursor is closed in finally, so it is released even when writing throws.
				cursor.close();
			}
		}
		
		return results;
	}
	
	/**
	 * @param records
	 * @param entryName
	 * @param columnNames
	 * @throws IOException
	 * @return ファイルサイズ
	 */
	public static long writeRecords(Context context, SQLiteDatabase database,
			Long backupId, int dataGroupType, int dataType, BackupDestination destination, String entryName,
			ColumnDefinitions records, int[] columnNames) throws IOException {

		// An empty result returns 0 before any stream is opened, so no CSV entry is created for
		// that table.
		if (records.getCount() == 0) {
			return 0;
		}
		
		final ColumnDefinition[] columns = records.getDefinitions();
		// accessors[i] holds the cursor index of columns[i]; it is looked up once here instead of
		// once per row.
		final int[] accessors = new int[columns.length];
		
		String[] rowStrings = new String[columnNames.length];
		for (int i = 0; i < columns.length; i++) {
			accessors[i] = records.getColumnIndex(columns[i].name);
		}
		for (int i = 0; i < columnNames.length; i++) {
			// Header labels are string resource ids resolved against the context, so the header
			// follows the app's locale.
			rowStrings[i] = context.getString(columnNames[i]);
		}

		BackupDestination.DestinationStream stream =
			destination.openStreamFor(entryName);
		// The writer is closed in finally before getStoredSize is read, so the size is taken after
		// all rows are written out.
		CSVWriter writer = createWriterFor(stream);
		try {
			// ヘッダを書き出し
			writer.writeNext(rowStrings);
			
			// 連絡先
			if (dataType == 1) {
				// Each contact has several data rows, one per value; keying by raw_contact_id
				// merges them into one CSV line. Output order follows HashMap iteration, not
				// cursor order.
				HashMap<String, ContactSummary> contacts = new HashMap<String, ContactSummary>();
				while (records.moveToNext()) {
					
					String rawContactsId = records.getString(records.getColumnIndex("raw_contact_id"));
					String mimeType = records.getString(records.getColumnIndex("mimetype"));
					String name = records.getString(records.getColumnIndex("data1"));
					// Rows with an empty or null id, mimetype or data1 are skipped entirely.
					if (rawContactsId != null && rawContactsId.length() > 0 &&
							mimeType != null && mimeType.length() > 0 &&
							name != null && name.length() > 0) {
						
						// The summary is created before the mimetype is checked, so a contact
						// whose rows have only other mimetypes still yields a line of four empty
						// fields.
						ContactSummary contactSummary;
						if (contacts.containsKey(rawContactsId)) {
							contactSummary = contacts.get(rawContactsId);
						} else {
							contactSummary = new ContactSummary(rawContactsId);
							contacts.put(rawContactsId, contactSummary);
						}
						if (mimeType.equals("vnd.android.cursor.item/name")) {
							contactSummary.putName(name);
						} else if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
							contactSummary.putPhone(name);
						} else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
							contactSummary.putEmail(name);
						} else if (mimeType.equals("vnd.android.cursor.item/postal-address_v2")) {
							contactSummary.putAddr(name);
						}
					}
				}
				
				// The record is filled by fixed indices 0 to 3, so columnNames needs at least four
				// entries; the array is reused for every contact.
				String[] record = new String[columnNames.length];
				for (ContactSummary contactSummary : contacts.values()) {
					record[0] = contactSummary.getNames();
					record[1] = contactSummary.getPhones();
					record[2] = contactSummary.getEmails();
					record[3] = contactSummary.getAddrs();
					writer.writeNext(record);
				}

			// MMS
			} else if (dataType == 11) {
				// A list keeps the MMS rows in cursor order.
				List<MmsSummary> messages = new ArrayList<MmsSummary>();
				while (records.moveToNext()) {
					
					String mmsId = records.getString(records.getColumnIndex(MmsBackupColumns._ID.name));
					String backupId2 = records.getString(records.getColumnIndex(MmsBackupColumns.BACKUP_ID.name));
					String subject = records.getString(records.getColumnIndex(MmsBackupColumns.SUB.name));
					// The date column is multiplied by 1000 before storage, so a stored 5 becomes
					// "5000" and is later formatted as milliseconds.
					String dateMillis = String.valueOf(records.getLong(records.getColumnIndex(MmsBackupColumns.DATE.name)) * 1000l);
					// Only rows with both an id and a backup id are summarised, because both are
					// needed to find the address and part rows.
					if (mmsId != null && mmsId.length() > 0 &&
							backupId2 != null && backupId2.length() > 0) {
						
						MmsSummary mmsSummary = new MmsSummary(mmsId);
						mmsSummary.putTitle(subject);
						mmsSummary.putDate(dateMillis);
						// Address rows belong to this message when both their backup id and
						// message id match.
						Cursor cursorAddr = database.query("mms_addr", null,
								MmsAddrBackupColumns.BACKUP_ID.name + " = ?" + " AND " + MmsAddrBackupColumns.MSG_ID.name + " = ?",
								new String[] { backupId2, mmsId }, null, null, null);
						try {
							ColumnDefinitions addrRecords = new ColumnDefinitions(cursorAddr) {
								@Override
								public ColumnDefinition[] getDefinitions() {
									return MmsAddrBackupColumns.COLUMNS;
								}
							};
							while  (addrRecords.moveToNext()) {
								String addr = addrRecords.getString(addrRecords.getColumnIndex(MmsAddrBackupColumns.ADDRESS.name));
								// Address rows with this token are left out of the address list.
								if (addr.equals("insert-address-token")) {
									continue;
								}
								mmsSummary.putAddr(addr);
							}
						} finally {
							cursorAddr.close();
						}
						// Part rows are matched by backup id and mid; only text/plain parts are
						// used, and each later one replaces the text of the one before.
						Cursor cursorPart = database.query("mms_part", null,
								MmsPartBackupColumns.BACKUP_ID.name + " = ?" + " AND " + MmsPartBackupColumns.MID.name + " = ?",
								new String[] { backupId2, mmsId }, null, null, null);
						try {
							ColumnDefinitions partRecords = new ColumnDefinitions(cursorPart) {
								@Override
								public ColumnDefinition[] getDefinitions() {
									return MmsPartBackupColumns.COLUMNS;
								}
							};
							while  (partRecords.moveToNext()) {
								String type = partRecords.getString(partRecords.getColumnIndex(MmsPartBackupColumns.CT.name));
								String text = partRecords.getString(partRecords.getColumnIndex(MmsPartBackupColumns.TEXT.name));
								if (type.equals("text/plain")) {
									mmsSummary.putText(text);
								}
							}
						} finally {
							cursorPart.close();
						}
						
						messages.add(mmsSummary);
					}
				}
				
				// Columns are addresses, formatted date, subject and text, in that order.
				String[] record = new String[columnNames.length];
				for (int i = 0; i < messages.size(); i++) {
					MmsSummary mmsSummary = messages.get(i);
					record[0] = mmsSummary.getAddrs();
					record[1] = mmsSummary.getDate(context);
					record[2] = mmsSummary.getTitle();
					record[3] = mmsSummary.getText();
					writer.writeNext(record);
				}
				
			} else {
				// レコードを書き出し
				String[] record = new String[columns.length];
				while (records.moveToNext()) {
					for (int i = 0; i < columns.length; ++i) {
						if (records.isNull(accessors[i])) {
							record[i] = "";
						} else {
							String strData = getData(records, columns, accessors, i);
							
							// A null from convData means no rule applies, and the raw string from
							// getData is kept.
							String convData = convData(context, dataGroupType, dataType, columns[i].name, strData);
							if (convData != null) {
								strData = convData;
							}
							
							record[i] = strData;
						}
					}
					writer.writeNext(record);
				}
			}
		} finally {
			writer.close();
		}
		return stream.getStoredSize();
	}
	
	/**
	 * Reads cell i as text by its declared ColumnType: numbers through String.valueOf, blobs as
	 * Base64 text. A type outside the five cases throws Error.
	 */
	private static String getData(ColumnDefinitions records, final ColumnDefinition[] columns,
			final int[] accessors, int i) {
		String strData = null;
		switch (columns[i].type) {
			case Integer:
				strData = String.valueOf(records.getInt(accessors[i]));
				break;
			case Long:
				strData = String.valueOf(records.getLong(accessors[i]));
				break;
			case Text:
				strData = records.getString(accessors[i]);
				break;
			case Double:
				strData = String.valueOf(records.getDouble(accessors[i]));
				break;
			case Blob:
				strData = Base64.encodeBytes(records.getBlob(accessors[i]));
				break;
			default:
				throw new Error();
		}
		return strData;
	}
	
	/**
	 * Picks a formatting rule by dataGroupType, then by dataType or column name; null means "leave
	 * unchanged". Any integer-to-date or size rule parses strData, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private static String convData(Context context, int dataGroupType, int dataType, String colName, String strData) {
		String convData = null;
		if (dataGroupType == 2) {
			switch (dataType) {
			case 2:
				if (colName.equals("date")) {
					convData = convDate(context, strData);
				}
				break;
			case 3:
				if (colName.equals("date")) {
					convData = convDate(context, strData);
				}
				break;
			case 7:
				if (colName.equals("alarmtime")) {
					if (strData != null && strData.length() > 0) {
						// HHmm 形式の整数を時刻に変換
						Integer alarmtime = Integer.parseInt(strData);
						// alarmtime is HHmm as an integer: 730 gives hour 7 and minute 30, and
						// 1945 gives 19 and 45.
						int hour = alarmtime / 100;
						int minute = alarmtime % 100;
						
						Time time = new Time();
						// Seconds are set to 0. Only the hour and minute reach the output, because
						// getTimeString shows the time alone.
						time.set(0, minute, hour, time.monthDay, time.month, time.year);
						convData = getTimeString(context, time.toMillis(false));
					}
				}
				break;
			case 9:
				if (colName.equals("dtstart")) {
					convData = convDate(context, strData);
					
				} else if (colName.equals("dtend")) {
					convData = convDate(context, strData);
				}
				break;
			}
			
		} else {
			// Groups 8, 32 and 128 share one rule: datetaken is read as milliseconds,
			// date_modified as seconds, and _size as a byte count for AppUtil.formatFileSize.
			switch (dataGroupType) {
			case 8:
			case 32:
			case 128:
				String colDateTaken = "datetaken";
				String colDateModified = MediaDocumentsBackupColumns.DATE_MODIFIED.name;
				String colSize = MediaDocumentsBackupColumns._SIZE.name;
				if (colName.equals(colDateTaken)) {
					convData = convDate(context, strData);
				} else if (colName.equals(colDateModified)) {
					convData = convDate(context, strData, true);
				} else if (colName.equals(colSize)) {
					convData = AppUtil.formatFileSize(Long.valueOf(strData));
				}
				break;
			}
		}
		return convData;
	}
	
	/**
	 * Formats a millisecond string as an abbreviated weekday, date and year followed by the time
	 * of day; null or empty input returns null.
	 */
	private static String convDate(Context context, String strData) {
		String result = null;
		if (strData != null && strData.length() > 0) {
			Time time = new Time();
			time.set(Long.parseLong(strData));
			int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
			result = DateUtils.formatDateTime(context, time.toMillis(false), flags) + " " + getTimeString(context, time.toMillis(false));
		}
		return result;
	}
	
	/**
	 * Same as the two-argument form, but when sec is true the value is in seconds: "90" becomes
	 * 90000 ms.
	 */
	private static String convDate(Context context, String strData, boolean sec) {
		String result = null;
		if (strData != null && strData.length() > 0) {
			Time time = new Time();
			long timeMillis = Long.parseLong(strData);
			if (sec) {
				timeMillis *= 1000l;
			}
			time.set(timeMillis);
			int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
			result = DateUtils.formatDateTime(context, time.toMillis(false), flags) + " " + getTimeString(context, time.toMillis(false));
		}
		return result;
	}
	
	/**
	 * Shows only the time; the 24-hour flag follows the device's 24-hour setting.
	 */
	public static String getTimeString(Context context, long time) {
		int flags = DateUtils.FORMAT_SHOW_TIME;
		if (DateFormat.is24HourFormat(context)) {
			flags = flags | DateUtils.FORMAT_24HOUR;
		}
		
		return DateUtils.formatDateTime(context, time, flags);
	}
	
	/**
	 * サマリCSVのエントリ名を生成する。
	 * 
	 * @param baseName バックアップ名
	 * @return エントリ名
	 */
	@Override
	protected String toEntryName(String baseName) {
		// For example "alarms" becomes "summary/alarms_summary.csv".
		return "summary" + "/" + baseName + "_summary.csv";
	}
	
	/**
	 * Collects one contact's names, phones, emails and addresses as separate lists in the order
	 * they were added.
	 */
	public static class ContactSummary {
		private String rowId;
		private List<String> nameList = new ArrayList<String>();
		private List<String> phoneList = new ArrayList<String>();
		private List<String> addrList = new ArrayList<String>();
		private List<String> emailList = new ArrayList<String>();
		
		public ContactSummary(String rowId) {
			this.rowId = rowId;
		}

		public String getNames() {
			return getValues(nameList);
		}
		
		public String getPhones() {
			return getValues(phoneList);
		}
		
		public String getAddrs() {
			return getValues(addrList);
		}
		
		public String getEmails() {
			return getValues(emailList);
		}

		public void putName(String name) {
			nameList.add(name);
		}
		
		public void putPhone(String phone) {
			phoneList.add(phone);
		}
		
		public void putAddr(String addr) {
			addrList.add(addr);
		}
		
		public void putEmail(String email) {
			emailList.add(email);
		}
		
		/**
		 * Joins list items with " / ": ["a", "b"] gives "a / b", and an empty list gives "". The
		 * separator is added only once text has been written, so ["", "b"] gives "b".
		 */
		public String getValues(List<String> list) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				String data = iterator.next();
				if (sb.length() > 0) {
					sb.append(" / ");
				}
				sb.append(data);
			}
			return sb.toString();
		}
	}
	
	/**
	 * Holds one MMS message: its addresses in order, plus one date, subject and text, where each
	 * put replaces the value before it.
	 */
	public static class MmsSummary {
		private String rowId;
		private List<String> addrList = new ArrayList<String>();
		/**
		 * Fields start as empty strings, so a message with no text part writes an empty cell; an
		 * empty date makes getDate return null.
		 */
		private String dateMillis = "";
		private String title = "";
		private String text = "";
		
		public MmsSummary(String rowId) {
			this.rowId = rowId;
		}
		
		public String getDate(Context context) {
			return convDate(context, dateMillis);
		}
		
		public String getAddrs() {
			return getValues(addrList);
		}
		
		public String getTitle() {
			return title;
		}
		
		public String getText() {
			return text;
		}
		
		public void putDate(String dateMillis) {
			this.dateMillis = dateMillis;
		}
		
		public void putAddr(String addr) {
			addrList.add(addr);
		}
		
		public void putTitle(String title) {
			this.title = title;
		}
		
		public void putText(String text) {
			this.text = text;
		}
		
		public String getValues(List<String> list) {
			StringBuffer sb = new StringBuffer();
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				String data = iterator.next();
				if (sb.length() > 0) {
					sb.append(" / ");
				}
				sb.append(data);
			}
			return sb.toString();
		}
	}

}
