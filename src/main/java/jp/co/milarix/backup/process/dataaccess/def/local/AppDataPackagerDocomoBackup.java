/*
 * Exports one backup, picked by its backup id, from SQLite staging tables into files on device
 * storage: user dictionary, bookmarks and call log become XML files under a "manual" folder, and
 * all contacts become one multi-card vCard 2.1 file under "SD_PIM". pack drives the export by
 * querying each packaging-target table for the id and dispatching on the table name. writeVcard
 * runs its own joined queries over contacts, raw_contacts, contact_data and contact_groups, fills
 * one Vcard holder per contact, then writes its property lines through VDataBuilder. The XML
 * writers serialize into a temporary file, and escapeFile turns the placeholder tokens that
 * getValueForXml put into text values into entity references. Both sides build those tokens from
 * mOperationDate, which setOperationDate must set before pack and which also names each XML
 * subfolder. The restore-pattern methods read a CSV entry back from a RestoreSource and return one
 * RestorePatternDto per data row.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.docomobackup.DataUtil;
import jp.co.milarix.backup.docomobackup.VDataBuilder;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.AppUtil;
import jp.co.milarix.backup.util.BackupDestination;
import jp.co.milarix.backup.util.RestoreSource;
import jp.co.milarix.internal.android.pim.vcard.VCardUtils;
import jp.co.milarix.util.Base64;
import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * ドコモのデータ保存アプリに準拠した形式でのアプリデータパッケージャ。
 * 
 */
public class AppDataPackagerDocomoBackup extends AppDataPackager {

	/** TAG */
	private static final String TAG = AppDataPackagerDocomoBackup.class.getSimpleName();
	
	/** アポストロフィーダミー */
	private static final String DUMMY_APOS = "DUMMY_APOS";
	
	/** クォーテーションダミー */
	private static final String DUMMY_QUOT = "DUMMY_QUOT";
	
	/** VCARDの最大件数 */
	private static final int VCARD_MAX = 65535;
	
	/**
	 * パッケージ対象。
	 */
	public static final Map<String, AbstractCsvPackager.PackagingTarget> PACKAGING_TARGETS;
	static {
		// Each staging table name maps to a PackagingTarget built from a number, the table's
		// column definitions and its unique sort order. pack and both restore-pattern methods
		// iterate over the keys returned by getPackagingTargets, so a table missing from that map
		// is never queried by them. The four contact tables all pass the number 1.
		Map<String, AbstractCsvPackager.PackagingTarget> packagingTargets = 
				new HashMap<String, AbstractCsvPackager.PackagingTarget>();
		packagingTargets.put(
				"bookmarks",
				new AbstractCsvPackager.PackagingTarget(
						0x0004,
						BookmarksBackupColumns.COLUMNS,
						BookmarksBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"calllog",
				new AbstractCsvPackager.PackagingTarget(
						0x0002,
						CallLogBackupColumns.COLUMNS,
						CallLogBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"contact_data",
				new AbstractCsvPackager.PackagingTarget(
						1,
						ContactDataBackupColumns.COLUMNS,
						ContactDataBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"contact_groups",
				new AbstractCsvPackager.PackagingTarget(
						1,
						ContactGroupsBackupColumns.COLUMNS,
						ContactGroupsBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"contacts",
				new AbstractCsvPackager.PackagingTarget(
						1,
						ContactsBackupColumns.COLUMNS,
						ContactsBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"raw_contacts",
				new AbstractCsvPackager.PackagingTarget(
						1,
						RawContactsBackupColumns.COLUMNS,
						RawContactsBackupColumns.UNIQUE_SORT_ORDER));
		packagingTargets.put(
				"user_dictionary",
				new AbstractCsvPackager.PackagingTarget(
						0x0008,
						UserDictionaryBackupColumns.COLUMNS,
						UserDictionaryBackupColumns.UNIQUE_SORT_ORDER));
		// The map is wrapped read-only, so code sharing this static field cannot add or remove
		// targets. Because it is a HashMap underneath, pack visits the tables in no fixed order.
		PACKAGING_TARGETS = Collections.unmodifiableMap(packagingTargets);
	}
	
	/** オペレーション日時 */
	private String mOperationDate;

	@Override
	public Map<String, AbstractCsvPackager.PackagingTarget> getPackagingTargets() {
		// The same static map is returned for every instance, so each instance exports the same
		// set of tables.
		return PACKAGING_TARGETS;
	}

	@Override
	public void deleteTemporary(SQLiteDatabase db) {
		super.deleteTemporary(db);
		
		// This runs after the base cleanup and has no WHERE clause, so it removes every row of
		// media_data_map, whatever backup the row belongs to.
		db.execSQL("DELETE FROM media_data_map");
	}
	
	@Override
	public List<RestorePatternDto> getContactsRestorePatternList(RestoreSource backup) {
		// One restore pattern is built per data row of the raw_contacts CSV entry. The loop over
		// target keys only checks that raw_contacts is one of them and stops after handling that
		// table. If an IOException occurs, it is logged, and the patterns collected up to that
		// point are returned.
		List<RestorePatternDto> ret = new ArrayList<RestorePatternDto>();
		
		Map<String, AbstractCsvPackager.PackagingTarget> targets = getPackagingTargets();
		
		for (String tableName : targets.keySet()) {
			if ("raw_contacts".equals(tableName)) {
				try {// エントリー取得。
					// The stream and the reader sit in nested finally blocks, reader inside, so
					// both get closed even when reading fails partway.
					InputStream is = backup.openStreamFor(toEntryName(tableName));
					try {
						CSVReader reader = createReaderFor(is);
						try {// ヘッダーを取得。
							// The first CSV record is the header. Column positions are found by
							// matching names, so the column order in the CSV may vary. Any name
							// that is not found leaves its index at -1.
							String[] header = reader.readNext();
							int indexOfId = -1, indexOfAccountName = -1, indexOfAccountType = -1;
							for (int i = 0; i < header.length; i++) {
								if (RawContactsBackupColumns._ID.name.equals(header[i])) {
									indexOfId = i;
								} else if (RawContactsBackupColumns.ACCOUNT_NAME.name.equals(header[i])) {
									indexOfAccountName = i;
								} else if (RawContactsBackupColumns.ACCOUNT_TYPE.name.equals(header[i])) {
									indexOfAccountType = i;
								}
							}
							
							String[] row;
							// Each later record becomes a pattern of type 1. For example, if the
							// _ID column is third in the header, row[2] becomes pat.id, and the
							// account columns are picked the same way.
							while ((row = reader.readNext()) != null) {
								RestorePatternDto pat = new RestorePatternDto();
								pat.type = 1;
								pat.id = row[indexOfId];
								pat.accountType = row[indexOfAccountType];
								pat.accountName = row[indexOfAccountName];
								ret.add(pat);
							}
						} finally {
							reader.close();
						}
					} finally {
						is.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
				// Only one key can equal raw_contacts, so the loop ends once that entry has been
				// read, whether or not reading succeeded.
				break;
			}
		}
		return ret;
	}
	@Override
	public List<RestorePatternDto> getCalendarRestorePatternList(RestoreSource backup) {
		// Mirrors the contacts variant for a calendar_events entry. Each row becomes a pattern of
		// type 2 that also carries calendarId, and the account comes from the _SYNC_ACCOUNT
		// columns. The entry is read only when getPackagingTargets returns a calendar_events key;
		// otherwise the list comes back empty.
		List<RestorePatternDto> ret = new ArrayList<RestorePatternDto>();
		
		Map<String, AbstractCsvPackager.PackagingTarget> targets = getPackagingTargets();
		
		for (String tableName : targets.keySet()) {
			if ("calendar_events".equals(tableName)) {
				try {// エントリー取得。
					InputStream is = backup.openStreamFor(toEntryName(tableName));
					try {
						CSVReader reader = createReaderFor(is);
						try {// ヘッダーを取得。
							String[] header = reader.readNext();
							// All four indexes start at -1 and are set from the header by column
							// name, the same way as in the contacts variant.
							int indexOfId = -1,indexOfCalendarId = -1, indexOfAccountName = -1, indexOfAccountType = -1;
							
							for (int i = 0; i < header.length; i++) {
								if (CalendarEventsBackupColumns._ID.name.equals(header[i])) {
									indexOfId = i;
								} else if(CalendarEventsBackupColumns.CALENDAR_ID.name.equals(header[i])){
									indexOfCalendarId = i;
								} else if (CalendarEventsBackupColumns._SYNC_ACCOUNT.name.equals(header[i])) {
									indexOfAccountName = i;
								} else if (CalendarEventsBackupColumns._SYNC_ACCOUNT_TYPE.name.equals(header[i])) {
									indexOfAccountType = i;
								}
							}
							
							String[] row;
							while ((row = reader.readNext()) != null) {
								RestorePatternDto pat = new RestorePatternDto();
								// Type 2 marks calendar patterns, as type 1 marks contact patterns
								// in getContactsRestorePatternList.
								pat.type = 2;
								pat.id = row[indexOfId];
								pat.calendarId = row[indexOfCalendarId];
								pat.accountType = row[indexOfAccountType];
								pat.accountName = row[indexOfAccountName];
								ret.add(pat);
							}
						} finally {
							reader.close();
						}
					} finally {
						is.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
				break;
			}
		}

		return ret;
	}
	
	public void setOperationDate(String targetDateString) {
		// Call this before pack. The value names the per-run subfolder of each XML output and is
		// part of the placeholder tokens that getValueForXml writes and escapeFile replaces. If it
		// changed between those two steps, the tokens in the file would no longer match and would
		// stay unreplaced.
		mOperationDate = targetDateString;
	}
	
	@Override
	public Map<Integer, Long> pack(
			SQLiteDatabase db, Long dataId, 
			BackupDestination destination,
			BackupMetadata metadata) throws IOException {
		// Metadata is stored before any table is read. The folder root/<fixed name>/manual is then
		// created with mkdirs when missing, and it is shared by all three XML writers.
		storeMetadata(destination, metadata);
		
		File dir = new File(AppUtil.getRootDirectoryOf(1), "com.ixvano.android.sdcardbackup");
		dir = new File(dir, "manual");
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		// Nothing in this method adds entries to this map, so callers receive an empty map.
		Map<Integer, Long> storedBlockSizeList = new HashMap<Integer, Long>();
		Map<String, AbstractCsvPackager.PackagingTarget> targets = getPackagingTargets();
		for (String tableName : targets.keySet()) {
			final AbstractCsvPackager.PackagingTarget target = targets.get(tableName);
			
			// Every column of the target table is fetched, limited to rows whose backup id equals
			// dataId and ordered by the target's sort order.
			Cursor c  = db.query(
					tableName, 
					null, 
					AbstractBackupColumns.BACKUP_ID.name + " = ?", 
					new String[] {dataId.toString()}, 
					null, 
					null, 
					target.sortOrders);
			try {
				// The cursor is wrapped so reads follow the target's column definitions. getValue
				// indexes this definitions array with the cursor's column index, so the
				// definitions must be in the same order as the table's columns.
				ColumnDefinitions d = new ColumnDefinitions(c) {
					@Override
					public ColumnDefinition[] getDefinitions() {
						return target.columns;
					}
				};
				
				// Three tables go to XML writers that share dir and mOperationDate. "contacts"
				// triggers writeVcard, which runs its own queries and does not use this cursor.
				// contact_data, contact_groups and raw_contacts have no branch here because
				// writeVcard reads them itself.
				if ("user_dictionary".equals(tableName)) {
					writeUserDictionary(d, dir, mOperationDate);
				}else if("bookmarks".equals(tableName)){
					writeBookmarks(d, dir, mOperationDate);
				}else if("calllog".equals(tableName)){
					writeCallLog(d, dir, mOperationDate);
				}else if("contacts".equals(tableName)){
					writeVcard(db,dataId);
				}
			} finally {
				// The cursor is closed for each table even when a writer throws. That exception
				// then ends the loop and leaves pack, so the remaining tables are not exported.
				c.close();
			}
		}
		return storedBlockSizeList;
	}
	
	/**
	 * Vcardを書き込む。
	 * @param db データベース
	 * @param dataId バックアップID
	 */
	private void writeVcard(SQLiteDatabase db,Long dataId) throws IOException {
		
		// ドコモフォルダ
		File dirDocomoRoot = new File(AppUtil.getRootDirectoryOf(1), "SD_PIM");
		// mkdir creates only the last folder level, so this succeeds only when the root directory
		// already exists.
		if (!dirDocomoRoot.exists()) {
			// なければ作成
			dirDocomoRoot.mkdir();
		}
		
		File file = null;
		// Candidate names run upward from PIM10000.VCF as five zero-padded digits, and the first
		// name not present on disk is used. For example, when PIM10000.VCF and PIM10001.VCF exist,
		// the cards go to PIM10002.VCF.
		int num = 10000;
		int chk = 1;
		
		// 未使用のファイル名を探す
		while (chk <= VCARD_MAX) {
			file = new File(dirDocomoRoot, String.format("PIM%1$05d.VCF", num));
			if (!file.exists()) {
				break;
			} else if (num == 65535) {
				// ファイル名作成不可エラー 
				throw new IOException("vcard already max count");
			}
			
			// chk counts attempts. num reaches 65535 on attempt 55536, so an existing PIM65535.VCF
			// raises the exception long before chk could pass VCARD_MAX.
			chk++;
			num++;
		}
		
		// out stays null until at least one contact exists, and the finally block closes it only
		// when it was opened.
		FileOutputStream out = null;
		try {
			// A fresh contacts PackagingTarget is built here instead of reading PACKAGING_TARGETS.
			// Only its columns and sort order are used in this method.
			AbstractCsvPackager.PackagingTarget contactsPT = new AbstractCsvPackager.PackagingTarget(
					1,
					ContactsBackupColumns.COLUMNS,
					ContactsBackupColumns.UNIQUE_SORT_ORDER);
			// Fetches every contact of this backup in the contacts unique sort order. Each row
			// later produces exactly one BEGIN:VCARD to END:VCARD block.
			Cursor contactsCursor = db.query(
					"contacts", 
					null, 
					AbstractBackupColumns.BACKUP_ID.name + " = ?", 
					new String[] {dataId.toString()}, 
					null, 
					null, 
					contactsPT.sortOrders);
			try {
				ColumnDefinitions contactsCD= new ColumnDefinitions(contactsCursor) {
					@Override
					public ColumnDefinition[] getDefinitions() {
						return contactsPT.columns;
					}
				};
				
				// With no contacts the method returns before the output stream is created, so no
				// .VCF file is written and the chosen name stays free. The outer finally still
				// runs, with out still null.
				if( contactsCursor.getCount() == 0 ){
					return;
				}
				
				// 出力ストリーム作成
				out = new FileOutputStream(file);
				
				// データビルダー作成
				VDataBuilder builder = new VDataBuilder(out, "windows-31j");
				// Counts the cards written so far. It is checked only so that the first card alone
				// gets the X-DCM-EXPORT:manual line.
				int exportCount= 0;
				
				// Each contacts row gets a new Vcard. The Vcard is filled from raw_contacts and
				// contact_data rows and then written in a fixed property order, and any list left
				// empty still produces one bare property line.
				while (contactsCD.moveToNext()) {
					Vcard vcard = new Vcard();
					// The version is fixed at 2.1 and later written as the VERSION line.
					vcard.version = ("2.1");

					// STARRED is read as text; getValue turns a null into "".
					vcard.xDcmStarred = (getValue(contactsCD, ContactsBackupColumns.STARRED.name));

					AbstractCsvPackager.PackagingTarget rawContactsPT = new AbstractCsvPackager.PackagingTarget(
							1,
							RawContactsBackupColumns.COLUMNS,
							RawContactsBackupColumns.UNIQUE_SORT_ORDER);

					// Selects the raw contacts of this contact within the same backup. The contact
					// _ID is passed as its getValue string form, and the rows are ordered by the
					// contacts target's sort order.
					Cursor rawContactsCursor = db.query(
							"raw_contacts",
							null,
							AbstractBackupColumns.BACKUP_ID.name + " = ? AND "+RawContactsBackupColumns.CONTACT_ID.name+" = ? ",
							new String[] { dataId.toString(),getValue(contactsCD, ContactsBackupColumns._ID.name) },
							null,
							null,
							contactsPT.sortOrders);
					try {
						ColumnDefinitions rawContactsCD = new ColumnDefinitions(rawContactsCursor) {
							@Override
							public ColumnDefinition[] getDefinitions() {
								return rawContactsPT.columns;
							}
						};

						// Single-valued fields such as accountType, the ringtone and the name
						// parts are overwritten on each pass, so the last raw contact or data row
						// wins. List fields keep collecting entries from every raw contact.
						while (rawContactsCD.moveToNext()) {

							// The account name and type are kept in locals for the
							// group-membership match further down, which compares them with each
							// group's account.
							String accountName = getValue(rawContactsCD,
									RawContactsBackupColumns.ACCOUNT_NAME.name);

							String accountType = getValue(rawContactsCD,
									RawContactsBackupColumns.ACCOUNT_TYPE.name);

							AbstractCsvPackager.PackagingTarget contactDataPT = new AbstractCsvPackager.PackagingTarget(
									1,
									ContactDataBackupColumns.COLUMNS,
									ContactDataBackupColumns.UNIQUE_SORT_ORDER);

							// Fetches the data rows of the current raw contact in this backup,
							// ordered by contact_data's unique sort order.
							Cursor contactDataCursor = db
									.query("contact_data",
											null,
											AbstractBackupColumns.BACKUP_ID.name + " = ? AND "+ContactDataBackupColumns.RAW_CONTACT_ID.name+" = ? ",
											new String[] { dataId.toString(),getValue(rawContactsCD,RawContactsBackupColumns._ID.name) },
											null,
											null,
											contactDataPT.sortOrders);
							try {
								ColumnDefinitions contactDataCD = new ColumnDefinitions(
										contactDataCursor) {
									@Override
									public ColumnDefinition[] getDefinitions() {
										return contactDataPT.columns;
									}
								};

								vcard.accountType = (getValue(rawContactsCD,
										RawContactsBackupColumns.ACCOUNT_TYPE.name));

								vcard.xDcmRingtone = (getValue(rawContactsCD,
										RawContactsBackupColumns.CUSTOM_RINGTONE.name));

								// Each data row is dispatched on its MIME type string. Rows whose
								// type matches none of the branches add nothing to the card.
								while (contactDataCD.moveToNext()) {

									String mimetype = getValue(
											contactDataCD,
											ContactDataBackupColumns.MIMETYPE.name);

									if ("vnd.android.cursor.item/name"
											.equals(mimetype)) {
										// The five name parts come from DATA3, DATA2, DATA5, DATA4
										// and DATA6, in the order N writes them later.
										vcard.name_sei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA3.name));
										vcard.name_mei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										vcard.name_middle = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA5.name));
										vcard.name_front = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA4.name));
										vcard.name_end = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA6.name));
										// The sound_ and xDcmSoundOriginal_ fields read the same
										// columns, DATA9, DATA7 and DATA8, so they hold equal
										// values. Only the write type used for them later differs:
										// 176 versus 48.
										vcard.sound_sei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA9.name));
										vcard.sound_mei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA7.name));
										vcard.sound_middle = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA8.name));
										vcard.xDcmSoundOriginal_sei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA9.name));
										vcard.xDcmSoundOriginal_mei = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA7.name));
										vcard.xDcmSoundOriginal_middle = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA8.name));
									} else if ("vnd.android.cursor.item/phone_v2"
											.equals(mimetype)) {
										// A phone row fills two parallel lists with identical
										// type, value and label: telList for TEL and
										// xDcmTelOriginalList for X-DCM-TEL-ORIGINAL. The DATA3
										// label is read only for type "0", which getTelType maps
										// to CUSTOM.
										ItemDetail detailTel = new ItemDetail();
										detailTel.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailTel.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailTel.type)) {
											detailTel.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}

										vcard.telList.add(detailTel);

										ItemDetail detailXDcmTel = new ItemDetail();
										detailXDcmTel.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailXDcmTel.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailXDcmTel.type)) {
											detailXDcmTel.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}

										vcard.xDcmTelOriginalList
												.add(detailXDcmTel);
									} else if ("vnd.android.cursor.item/email_v2"
											.equals(mimetype)) {
										// Email rows are handled like phone rows: one entry for
										// EMAIL and an identical one for X-DCM-EMAIL-ORIGINAL,
										// with a DATA3 label only for type "0".
										ItemDetail detailEmail = new ItemDetail();
										detailEmail.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailEmail.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailEmail.type)) {
											detailEmail.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.emailList.add(detailEmail);

										ItemDetail detailXDcmEmail = new ItemDetail();
										detailXDcmEmail.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailXDcmEmail.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailXDcmEmail.type)) {
											detailXDcmEmail.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.xDcmEmailOriginalList
												.add(detailXDcmEmail);
									} else if ("vnd.android.cursor.item/im"
											.equals(mimetype)) {
										// The IM protocol comes from DATA5. DATA6 supplies
										// customProtocolName only when the protocol is "-1", which
										// getEmailImProtocolType writes as CUSTOM.
										EmailImDetail detailIm = new EmailImDetail();
										detailIm.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailIm.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										detailIm.protocolType = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA5.name));
										if ("0".equals(detailIm.type)) {
											detailIm.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										if ("-1".equals(detailIm.protocolType)) {
											detailIm.customProtocolName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA6.name));
										}
										vcard.emailImList.add(detailIm);
									} else if ("vnd.android.cursor.item/postal-address_v2"
											.equals(mimetype)) {
										// Every address part is read with getValueAndHasLineBreak.
										// isQuated becomes true once any part contains CR or LF
										// and is never reset, so a single multi-line part switches
										// every part of that ADR line to the quoted write types.
										AdrDetail detail = new AdrDetail();
										detail.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));

										Pair<String, Boolean> wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA5.name);
										detail.shishobako = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA6.name);
										detail.kakutyo = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA4.name);
										detail.banchi = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA7.name);
										detail.shikutyo = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA8.name);
										detail.todouhuken = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA9.name);
										detail.yubin = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA10.name);
										detail.kunimei = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										// yubinOriginal reads DATA9 again, the same source as
										// yubin. It is written separately as
										// X-DCM-POSTALCODE-ORIGINAL with type 0.
										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA9.name);
										detail.yubinOriginal = (wrapStr.first);
										if (wrapStr.second) {
											detail.isQuated = (true);
										}

										// The custom label from DATA3 is read only for type "0",
										// which getAdrType maps to CUSTOM. It is later written
										// after both the ADR line and the postal-code line.
										if ("0".equals(detail.type)) {
											detail.custom = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.adrList.add(detail);
									} else if ("vnd.android.cursor.item/organization"
											.equals(mimetype)) {
										OrgDetail orgDetail = new OrgDetail();

										// Organization parts follow the same line-break flag rule
										// as addresses: one multi-line part marks the whole
										// OrgDetail for quoted output.
										Pair<String, Boolean> wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name);
										orgDetail.type = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name);
										orgDetail.cpName = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA5.name);
										orgDetail.bumon = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA4.name);
										orgDetail.yakushoku = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA6.name);
										orgDetail.setsumei = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA7.name);
										orgDetail.kigou = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										// hurigana is always set to an empty string, so that ORG
										// part is always written empty.
										orgDetail.hurigana = ("");

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA9.name);
										orgDetail.syozaichi = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA8.name);
										orgDetail.shozokuFurigana = (wrapStr.first);
										if (wrapStr.second) {
											orgDetail.isQuated = (true);
										}

										if ("0".equals(orgDetail.type)) {
											orgDetail.custom = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.orgList.add(orgDetail);
									} else if ("vnd.android.cursor.item/note"
											.equals(mimetype)) {
										// Each note keeps its line-break flag in the Pair, so the
										// NOTE output can choose quoted-printable separately for
										// each note.
										Pair<String, Boolean> wrapStr = getValueAndHasLineBreak(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name);
										vcard.noteList.add(wrapStr);
									} else if ("vnd.android.cursor.item/nickname"
											.equals(mimetype)) {
										ItemDetail detailNickName = new ItemDetail();
										detailNickName.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailNickName.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailNickName.type)) {
											detailNickName.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.nicknameList.add(detailNickName);
									} else if ("vnd.android.cursor.item/website"
											.equals(mimetype)) {
										// The website value goes into two lists, one for URL and
										// one for X-DCM-URL-ORIGINAL, which are written with
										// different types.
										vcard.urlList.add((getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name)));
										vcard.xDcmUrlOriginalList.add((getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name)));
									} else if ("vnd.android.cursor.item/photo"
											.equals(mimetype)) {

										// guessImageType inspects the raw blob bytes. When it
										// recognizes them, photo holds the Base64 text of the same
										// blob (getValue encodes Blob columns) and photoType holds
										// the type name. Otherwise photo becomes "" and an empty
										// PHOTO line is written. A later photo row replaces an
										// earlier one.
										String strType = VCardUtils
												.guessImageType(getBlobValue(
														contactDataCD,
														ContactDataBackupColumns.DATA15.name));

										if (strType != null) {
											vcard.photo =
											(getValue(contactDataCD,
													ContactDataBackupColumns.DATA15.name));
											vcard.photoType = (strType);
										} else {
											vcard.photo = ("");
										}
									} else if ("vnd.android.cursor.item/contact_event"
											.equals(mimetype)) {

										// Every event row goes into xDcmContactsEventList. Type
										// "1" is also copied to anniversaryList and type "3" to
										// bdayList with hyphens removed: "1990-04-01" becomes
										// "19900401", which fits the length limit of 8 used when
										// those lists are written.
										ItemDetail detailXDcmContactsEvent = new ItemDetail();
										detailXDcmContactsEvent.type = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA2.name));
										detailXDcmContactsEvent.value = (getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name));
										if ("0".equals(detailXDcmContactsEvent.type)) {
											detailXDcmContactsEvent.itemName = (getValue(
													contactDataCD,
													ContactDataBackupColumns.DATA3.name));
										}
										vcard.xDcmContactsEventList
												.add(detailXDcmContactsEvent);

										if ("1".equals(detailXDcmContactsEvent.type)) {
											ItemDetail detailAnniv = new ItemDetail();
											detailAnniv.value = (detailXDcmContactsEvent.value
													.replace("-", ""));
											vcard.anniversaryList
													.add(detailAnniv);
										}
										if ("3".equals(detailXDcmContactsEvent.type)) {
											ItemDetail detailBday = new ItemDetail();
											detailBday.value = (detailXDcmContactsEvent.value
													.replace("-", ""));
											vcard.bdayList.add(detailBday);
										}

									} else if ("vnd.android.cursor.item/group_membership"
											.equals(mimetype)) {

										// gId is the group id held in DATA1 of the membership row.
										// The group name and account stay "" unless a matching
										// contact_groups row is found.
										String gId = getValue(
												contactDataCD,
												ContactDataBackupColumns.DATA1.name);
										String groupName = "";

										String groupAccountName = "";
										String groupAccountType = "";

										AbstractCsvPackager.PackagingTarget contactGroupsPT = new AbstractCsvPackager.PackagingTarget(
												1,
												ContactGroupsBackupColumns.COLUMNS,
												ContactGroupsBackupColumns.UNIQUE_SORT_ORDER);

										// All contact_groups rows of the backup are read again for
										// every membership row and scanned for an _ID equal to
										// gId. The first match supplies the title and account.
										Cursor contactGroupsCursor = db
												.query("contact_groups",
														null,
														AbstractBackupColumns.BACKUP_ID.name + " = ? ",
														new String[] { dataId.toString() },
														null,
														null,
														contactGroupsPT.sortOrders);
										try {
											ColumnDefinitions contactGroupsCD = new ColumnDefinitions(
													contactGroupsCursor) {
												@Override
												public ColumnDefinition[] getDefinitions() {
													return contactGroupsPT.columns;
												}
											};

											while (contactGroupsCD.moveToNext()) {
												String groups_id = getValue(
														contactGroupsCD,
														ContactGroupsBackupColumns._ID.name);
												if (gId.equals(groups_id)) {
													groupName = getValue(
															contactGroupsCD,
															ContactGroupsBackupColumns.TITLE.name);
													groupAccountName = getValue(
															contactGroupsCD,
															ContactGroupsBackupColumns.ACCOUNT_NAME.name);

													groupAccountType = getValue(
															contactGroupsCD,
															ContactGroupsBackupColumns.ACCOUNT_TYPE.name);
													break;
												}
											}

										} finally {
											contactGroupsCursor.close();
										}

										// Only a group whose account name and type equal this raw
										// contact's is eligible, and among eligible groups the
										// smallest numeric id wins. For memberships 7 then 3 in
										// the same account, xGno becomes "7" and then "3". If no
										// group row matched, both account strings stay "", so a
										// raw contact with an empty account also counts as
										// matching.
										if (accountName.equals(groupAccountName)) {
											if (accountType
													.equals(groupAccountType)) {
												if (vcard.xGno == null
														|| vcard.xGno
																.length() == 0
														|| Long.parseLong(gId) < Long
																.parseLong(vcard.xGno)) {
													vcard.xGno =(gId);
													vcard.xGn =(groupName);
												}
											}
										}

										// Every membership, eligible or not, is recorded as a
										// numeric id with its title for X-DCM-GN-ORIGINAL. A
										// non-numeric gId makes parseLong throw, and the outer
										// catch rethrows that as an IOException.
										vcard.xDcmGnOriginal
												.add(new Pair<Long, String>(Long
														.parseLong(gId),
														groupName));
									}

								}

							} finally {
								contactDataCursor.close();
							}

						}

					} finally {
						rawContactsCursor.close();
					}

					// writeDirectln sends the text through the builder and then writes the newline
					// bytes straight to out. The file order therefore depends on the builder
					// passing its content to out before the newline is written.
					writeDirectln(builder, "BEGIN:VCARD", out);
					writeDirectln(builder, "VERSION:"+ vcard.version, out);

					if (exportCount == 0) {
						writeDirectln(builder,"X-DCM-EXPORT:manual", out);
					}

					// The account line chooses between two fixed strings by comparing the last raw
					// contact's account type with one literal. Any other value, including "",
					// gives ACCOUNT_NONE.
					if ("com.android.ixvano".equals(vcard.accountType)) {
						writeDirectln(builder,"X-DCM-ACCOUNT;DOCOMO:docomo;com.android.ixvano", out);
					} else {
						writeDirectln(builder,"X-DCM-ACCOUNT;ACCOUNT_NONE:", out);
					}

					// N has five parts joined by ";". The separators go through writeDirect (type
					// 0, limit -1), and each part goes through write with type 48 and limit 2048.
					writeDirect(builder,"N;CHARSET=SHIFT_JIS:");
					write(builder,vcard.name_sei ,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.name_mei,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.name_middle,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.name_front,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.name_end,48,2048);
					writeln(out);

					// SOUND writes the three sound parts with type 176. The X-DCM-SOUND-ORGINAL
					// line below writes the same values with type 48; its property name is spelled
					// that way in the output.
					writeDirect(builder,"SOUND;X-IRMC-N;CHARSET=SHIFT_JIS:");
					write(builder,vcard.sound_sei,176,2048);
					writeDirect(builder,";");
					write(builder,vcard.sound_mei,176,2048);
					writeDirect(builder,";");
					write(builder,vcard.sound_middle,176,2048);
					writeln(out);

					writeDirect(builder,"X-DCM-SOUND-ORGINAL;X-IRMC-N;CHARSET=SHIFT_JIS:");
					write(builder,vcard.xDcmSoundOriginal_sei,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.xDcmSoundOriginal_mei,48,2048);
					writeDirect(builder,";");
					write(builder,vcard.xDcmSoundOriginal_middle,48,2048);
					writeln(out);

					// An empty list still yields one bare line, "TEL;VOICE:". Otherwise each entry
					// gets its own line, for example type "2" gives "TEL;CELL:" plus the number,
					// and type "0" adds an X-DCM-LABEL line carrying itemName.
					if (vcard.telList == null || vcard.telList.size() == 0) {
						writeDirect(builder,"TEL;VOICE:");
						writeln(out);
					} else {
						for (ItemDetail item : vcard.telList) {
							writeDirect(builder,"TEL;" + (getTelType(item.type)) + ":");
							write(builder,item.value,320,2048);
							writeln(out);
							if ("0".equals(item.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,item.itemName,16,-1);
								writeln(out);
							}
						}
					}

					// The original-phone lines repeat the TEL entries, but the number is written
					// with type 0 instead of 320.
					if (vcard.xDcmTelOriginalList == null|| vcard.xDcmTelOriginalList.size() == 0) {
						writeDirect(builder,"X-DCM-TEL-ORIGINAL;VOICE:");
						writeln(out);
					} else {
						for (ItemDetail item : vcard.xDcmTelOriginalList) {
							writeDirect(builder,"X-DCM-TEL-ORIGINAL;" + (getTelType(item.type)) + ":");
							write(builder,item.value,0,2048);
							writeln(out);
							if ("0".equals(item.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,item.itemName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.emailList == null || vcard.emailList.size() == 0) {
						writeDirect(builder,"EMAIL:");
						writeln(out);
					} else {
						for (ItemDetail item : vcard.emailList) {
							// getEmailType returns "" for type "3" and for unknown codes, and then
							// the semicolon is dropped. Type "3" gives "EMAIL:", while type "1"
							// gives "EMAIL;HOME:".
							writeDirect(builder,"EMAIL"+(getEmailType(item.type).length() == 0 ? "" : ";") + (getEmailType(item.type)) + ":");
							write(builder,item.value,64,2048);
							writeln(out);
							if ("0".equals(item.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,item.itemName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.xDcmEmailOriginalList == null|| vcard.xDcmEmailOriginalList.size() == 0) {
						writeDirect(builder,"X-DCM-EMAIL-ORIGINAL:");
						writeln(out);
					} else {
						for (ItemDetail item : vcard.xDcmEmailOriginalList) {
							// Built like EMAIL, but the address is written with type 0 instead of
							// 64.
							writeDirect(builder,"X-DCM-EMAIL-ORIGINAL"+(getEmailType(item.type).length() == 0 ? "" : ";")+ (getEmailType(item.type)) + ":");
							write(builder,item.value,0,2048);
							writeln(out);
							if ("0".equals(item.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,item.itemName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.emailImList == null || vcard.emailImList.size() == 0) {
						writeDirect(builder,"EMAIL;IM:");
						writeln(out);
					} else {
						for (EmailImDetail emailImDetail : vcard.emailImList) {
							// The IM line is built in pieces. For type "1" and protocol "5" it
							// becomes "EMAIL;IM;HOME;X-DCM-PROTOCOL=GOOGLE_TALK", and then ":"
							// plus the value goes through write as one string with type 0.
							writeDirect(builder,"EMAIL;IM");
							if (getEmailImType(emailImDetail.type).length() != 0) {
								writeDirect(builder,";" + (getEmailImType(emailImDetail.type)));
							}
							writeDirect(builder,";X-DCM-PROTOCOL="+ (getEmailImProtocolType(emailImDetail.protocolType)));
							write(builder,":" + emailImDetail.value,0,2048);
							writeln(out);
							// For type "0" or "3" together with protocol "-1", two label lines are
							// written, both carrying customProtocolName. Here the property name is
							// part of the string passed to write rather than written with
							// writeDirect.
							if (("0".equals(emailImDetail.type) || "3".equals(emailImDetail.type)) && "-1".equals(emailImDetail.protocolType)) {
								write(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:"+ emailImDetail.customProtocolName, 16,-1);
								writeln(out);
							}
							if (("0".equals(emailImDetail.type) || "3".equals(emailImDetail.type)) && "-1".equals(emailImDetail.protocolType)) {
								write(builder,"X-DCM-IM-PROTOCOL-LABEL;CHARSET=SHIFT_JIS:"+ emailImDetail.customProtocolName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.adrList == null || vcard.adrList.size() == 0) {
						// The empty form holds six separators, one between each of the seven
						// address parts.
						writeDirect(builder,"ADR;CHARSET=SHIFT_JIS:;;;;;;");
						writeln(out);
					} else {
						for (AdrDetail detail : vcard.adrList) {
							writeDirect(builder,"ADR");
							if (getAdrType(detail.type).length() != 0) {
								writeDirect(builder,";"+ (getAdrType(detail.type)));
							}
							// The ENCODING parameter is added only when isQuated is set. Each part
							// then uses the write type one above its plain value: 49 instead of
							// 48, and 113 instead of 112 for yubin.
							if (detail.isQuated) {
								writeDirect(builder,";ENCODING=QUOTED-PRINTABLE");
							}
							writeDirect(builder,";CHARSET=SHIFT_JIS:");
							if (detail.isQuated) {
								write(builder,detail.shishobako,49,2048);
							} else {
								write(builder,detail.shishobako,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.kakutyo,49,2048);
							} else {
							write(builder,detail.kakutyo,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.banchi,49,2048);
							} else {
								write(builder,detail.banchi,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.shikutyo,49,2048);
							} else {
								write(builder,detail.shikutyo,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.todouhuken,49,2048);
							} else {
								write(builder,detail.todouhuken,48,2048);

							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								// yubin uses its own pair of write types, 112 plain and 113
								// quoted. The other six parts use 48 and 49.
								write(builder,detail.yubin,113,2048);
							} else {
								write(builder,detail.yubin,112,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.kunimei,49,2048);
							} else {
								write(builder,detail.kunimei,48,2048);
							}
							writeln(out);

							if ("0".equals(detail.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,detail.custom,16,-1);
								writeln(out);
							}
						}
					}

					// A second pass over the same addresses writes one X-DCM-POSTALCODE-ORIGINAL
					// line per address with type 0. It repeats the ADR type parameter and the
					// custom label line.
					if (vcard.adrList == null|| vcard.adrList.size() == 0) {
						writeDirect(builder,"X-DCM-POSTALCODE-ORIGINAL:");
						writeln(out);
					} else {
						for (AdrDetail detail : vcard.adrList) {
							writeDirect(builder,"X-DCM-POSTALCODE-ORIGINAL");
							if (getAdrType(detail.type).length() != 0) {
								writeDirect(builder,";"+ (getAdrType(detail.type))
								);
							}
							writeDirect(builder,":");
							write(builder,detail.yubinOriginal,0,2048);
							writeln(out);

							if ("0".equals(detail.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,detail.custom,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.orgList == null || vcard.orgList.size() == 0) {
						// The empty ORG line has six separators for seven parts, in the order
						// cpName, bumon, yakushoku, setsumei, kigou, hurigana, syozaichi.
						writeDirect(builder,"ORG;CHARSET=SHIFT_JIS:;;;;;;");
						writeln(out);
					} else {
						for (OrgDetail detail : vcard.orgList) {
							writeDirect(builder,"ORG");
							if (getOrgType(detail.type).length() != 0) {
								writeDirect(builder,";"+ (getOrgType(detail.type)));
							}
							// As with ADR, one multi-line part switches every part of this ORG
							// line to type 49 and adds the quoted-printable parameter.
							if (detail.isQuated) {
								writeDirect(builder,";ENCODING=QUOTED-PRINTABLE");
							}

							writeDirect(builder,";CHARSET=SHIFT_JIS:");

							if (detail.isQuated) {
								write(builder,detail.cpName,49,2048);
							} else {
								write(builder,detail.cpName,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.bumon,49,2048);
							} else {
								write(builder,detail.bumon,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.yakushoku,49,2048);
							} else {
								write(builder,detail.yakushoku,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.setsumei,49,2048);
							} else {
								write(builder,detail.setsumei,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.kigou,49,2048);
							} else {
								write(builder,detail.kigou,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.hurigana,49,2048);
							} else {
								write(builder,detail.hurigana,48,2048);
							}
							writeDirect(builder,";");

							if (detail.isQuated) {
								write(builder,detail.syozaichi,49,2048);
							} else {
								write(builder,detail.syozaichi,48,2048);
							}
							writeln(out);
							if ("0".equals(detail.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,detail.custom,16,-1);
								writeln(out);

							}
						}
					}

					// One X-YOMI-CPNYNAME line is written per organization, taken from
					// shozokuFurigana with type 16.
					if (vcard.orgList.size() == 0) {
						writeDirect(builder,"X-YOMI-CPNYNAME;CHARSET=SHIFT_JIS:");
						writeln(out);
					} else {
						for (OrgDetail detail : vcard.orgList) {
							writeDirect(builder,"X-YOMI-CPNYNAME;CHARSET=SHIFT_JIS:");
							write(builder,detail.shozokuFurigana,16,2048);
							writeln(out);
						}
					}

					// TITLE repeats yakushoku per organization, so that value appears both inside
					// ORG and here.
					if (vcard.orgList == null || vcard.orgList.size() == 0) {
						writeDirect(builder,"TITLE;CHARSET=SHIFT_JIS:");
						writeln(out);
					} else {
						for (OrgDetail detail : vcard.orgList) {
							writeDirect(builder,"TITLE;CHARSET=SHIFT_JIS:");
							write(builder,detail.yakushoku,16,2048);
							writeln(out);
						}
					}

					if (vcard.noteList == null|| vcard.noteList.size() == 0) {
						writeDirect(builder,"NOTE;CHARSET=SHIFT_JIS:");
						writeln(out);
					} else {
						for (Pair<String, Boolean> pair : vcard.noteList) {
							writeDirect(builder,"NOTE");
							// A note containing a line break gets the quoted-printable parameter
							// and type 17; any other note gets type 16. Both use the larger limit
							// of 16384.
							if (pair.second) {
								writeDirect(builder,";ENCODING=QUOTED-PRINTABLE;CHARSET=SHIFT_JIS:");
								write(builder,pair.first,17,16384);
							} else {
								writeDirect(builder,";CHARSET=SHIFT_JIS:");
								write(builder,pair.first,16,16384);
							}
							writeln(out);
						}
					}

					if (vcard.nicknameList == null|| vcard.nicknameList.size() == 0) {
						writeDirect(builder,"NICKNAME;CHARSET=SHIFT_JIS:");
						writeln(out);
					} else {
						for (ItemDetail detail : vcard.nicknameList) {
							writeDirect(builder,"NICKNAME");
							// getNickNameType returns "" for "2" and unknown codes, and then no
							// type parameter is written.
							if (getNickNameType(detail.type).length() != 0) {
								writeDirect(builder,";"+ (getNickNameType(detail.type)));
							}
							writeDirect(builder,";CHARSET=SHIFT_JIS:");
							write(builder,detail.value,16,2048);
							writeln(out);
							if ("0".equals(detail.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,detail.itemName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.urlList == null || vcard.urlList.size() == 0) {
						writeDirect(builder,"URL:");
						writeln(out);
					} else {
						// URL writes each value with type 64 and limit 2048. X-DCM-URL-ORIGINAL
						// below writes the same values with type 0.
						for (String detail : vcard.urlList) {
							writeDirect(builder,"URL:");
							write(builder,detail,64,2048);
							writeln(out);
						}
					}

					if (vcard.xDcmUrlOriginalList == null|| vcard.xDcmUrlOriginalList.size() == 0) {
						writeDirect(builder,"X-DCM-URL-ORIGINAL:");
						writeln(out);
					} else {
						for (String detail : vcard.xDcmUrlOriginalList) {
							writeDirect(builder,"X-DCM-URL-ORIGINAL:");
							write(builder,detail,0,2048);
							writeln(out);
						}
					}

					if (vcard.photo == null|| vcard.photo.length() == 0) {
						writeDirect(builder,"PHOTO:");
					} else {
						// The photo's Base64 text is folded by afterBase64, which ends in its own
						// CRLF, and passed to write with type 2 before the closing writeln.
						writeDirect(builder,"PHOTO;ENCODING=BASE64;TYPE="+ vcard.photoType + ":");
						write(builder,afterBase64(vcard.photo),2,-1);
					}
					writeln(out);

					writeDirect(builder,"X-DCM-STARRED:");
					// The starred value is written with a length limit of 1.
					write(builder,vcard.xDcmStarred,0,1);
					writeln(out);

					if (vcard.xDcmContactsEventList == null|| vcard.xDcmContactsEventList.size() == 0) {
						writeDirect(builder,"X-DCM-CONTACTS_EVENT:");
						writeln(out);
					} else {
						for (ItemDetail detail : vcard.xDcmContactsEventList) {
							writeDirect(builder,"X-DCM-CONTACTS_EVENT");
							// getEventType maps "1" to ANNIVERSARY and "3" to BIRTHDAY. Type "2"
							// and unknown codes add no parameter.
							if (getEventType(detail.type).length() != 0) {
								writeDirect(builder,";"+ (getEventType(detail.type)));
							}
							writeDirect(builder,":");
							write(builder,detail.value,32,2048);
							writeln(out);
							if ("0".equals(detail.type)) {
								writeDirect(builder,"X-DCM-LABEL;CHARSET=SHIFT_JIS:");
								write(builder,detail.itemName,16,-1);
								writeln(out);
							}
						}
					}

					if (vcard.anniversaryList == null|| vcard.anniversaryList.size() == 0) {
						writeDirect(builder,"ANNIVERSARY:");
						writeln(out);
					} else {
						for (ItemDetail detail : vcard.anniversaryList) {
							writeDirect(builder,"ANNIVERSARY:");
							// ANNIVERSARY and BDAY use the hyphen-free dates from the event
							// branch, limited to 8 characters.
							write(builder,detail.value,0,8);
							writeln(out);
						}
					}

					if (vcard.bdayList == null|| vcard.bdayList.size() == 0) {
						writeDirect(builder,"BDAY:");
						writeln(out);
					} else {
						for (ItemDetail detail : vcard.bdayList) {
							writeDirect(builder,"BDAY:");
							write(builder,detail.value,0,8);
							writeln(out);
						}
					}

					writeDirect(builder,"X-GNO:");
					// X-GNO is written as a flag: "1" when a primary group was chosen and "0"
					// otherwise. The group id itself is not written.
					if (vcard.xGno == null || vcard.xGno.length() == 0) {
						write(builder,"0",0,-1);
					} else {
						write(builder,"1",0,-1);
					}
					writeln(out);

					writeDirect(builder,"X-GN");
					// Without a group name the line is plain "X-GN:". With one, the CHARSET
					// parameter is added and the name is written with type 16 and limit 20.
					if (vcard.xGn == null || vcard.xGn.length() == 0) {
						writeDirect(builder,":");
						write(builder,"",0,-1);
					} else {
						writeDirect(builder,";CHARSET=SHIFT_JIS:");
						write(builder,vcard.xGn,16,20);
					}

					writeln(out);

					if (vcard.xDcmGnOriginal == null|| vcard.xDcmGnOriginal.size() == 0) {
						writeDirect(builder,"X-DCM-GN-ORIGINAL:");
						writeln(out);
					} else {
						// Entries are sorted by numeric group id before writing: ids 7 and 3 come
						// out as 3 then 7. Only the group names are written.
						Collections.sort(vcard.xDcmGnOriginal,
								new Comparator() {
									@Override
									public int compare(Object lhs,
											Object rhs) {
										Pair<Long, String> value1 = (Pair<Long, String>) lhs;
										Pair<Long, String> value2 = (Pair<Long, String>) rhs;
										return (int) (value1.first - value2.first);
									}
								});

						for (Pair<Long, String> value : vcard.xDcmGnOriginal) {
							writeDirect(builder,"X-DCM-GN-ORIGINAL;CHARSET=SHIFT_JIS:");
							write(builder,value.second,16,-1);
							writeln(out);
						}
					}

					writeDirect(builder,"X-DCM-RINGTONE:");
					// The ringtone value is written unchanged with type 0; it is "" when the
					// column was null.
					write(builder,vcard.xDcmRingtone,0,-1);
					writeln(out);

					// These five properties are always written with fixed empty values.
					writeDirect(builder,"X-DCM-ADR;CHARSET=SHIFT_JIS:;");
					writeln(out);

					writeDirect(builder,"X-DCM-URL:");
					writeln(out);

					writeDirect(builder,"X-DCM-NOTE;CHARSET=SHIFT_JIS:");
					writeln(out);

					writeDirect(builder,"X-DCM-MEISHI:");
					writeln(out);

					writeDirect(builder,"X-DCM-SNS-ACCOUNT;CHARSET=SHIFT_JIS:;;;");
					writeln(out);

					writeDirect(builder,"END:VCARD");
					writeln(out);

					// Incremented only after END:VCARD, so the export marker stays on the first
					// card only.
					exportCount++;
				}
				
				
			} finally {
				contactsCursor.close();
			}
		} catch (Exception e) {
			// Any failure, from a query, a parseLong or a write, is logged and rethrown as an
			// IOException carrying only the cause's text. The cause itself is not attached.
			Log.e(TAG, "", e);
			throw new IOException(e.toString());
		} finally {
			// Exceptions from close are caught and dropped here, so they never replace the
			// exception thrown above.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}

	}
	
	/**
	 * Base64文字列を行の長さで折り返す
	 * 
	 * 
	 * @return 変換後の文字列
	 */
	private static String afterBase64(String param) {
		
		// A null or empty input returns "" immediately, and no line breaks are added.
		if (param == null || param.length() == 0) {
			return "";
		}
		
		StringBuilder ret = new StringBuilder();
		
		int index = 0;
		// The first line holds 40 characters, and every later line holds 73. Each break is CRLF
		// followed by one space. A 100-character input gives 40 characters, "\r\n ", 60 characters
		// and "\r\n". An input of exactly 40 characters ends "\r\n \r\n".
		int max = 40;
		
		for (int i = 0; i < param.length(); i++) {
			// Characters are copied one UTF-16 unit at a time, which is enough for Base64 text
			// because it is plain ASCII.
			String temp = param.substring((i), (i + 1));
			ret.append(temp);
			index++;
			
			if (index == max) {
				ret.append("\r\n ");
				max = 73;
				index = 0;
			}
		}
		
		ret.append("\r\n");
		
		return ret.toString();
	}
	
	/**
	 * VBuilderへの書き込み（エスケープなし）
	 * 
	 * @param builder
	 * @param param
	 */
	private void writeDirect(VDataBuilder builder, String param) throws IOException {
		
		// Always passes type 0 and limit -1. write(builder, "0", 0, -1) elsewhere makes the same
		// call.
		builder.addContent(0, param, -1);
	}
	
	/**
	 * VBuilderへの書き込み（直接FileStreamに書き込むバージョン）
	 * 
	 * @param builder
	 * @param val ファイル出力する値
	 * @param out 出力ストリーム
	 * @throws IOException ストリーム出力失敗時
	 */
	private void writeDirectln(VDataBuilder builder, String val, FileOutputStream out) throws IOException {
		
		writeDirect(builder, val);
		// Writes the text through the builder and the newline straight to out, relying on the same
		// write ordering as writeln.
		out.write(DataUtil.BYTES_NEW_LINE);
	}
	
	/**
	 * VBuilderへの書き込み（エスケープ対象あり）
	 * 
	 * @param builder
	 * @param param
	 * @param type 書き込み種別
	 * @param maxlen 最大長
	 */
	private void write(VDataBuilder builder, String param, int type, int maxlen) throws IOException {
		
		// Passes type and maxlen to addContent unchanged. Every escaping or length decision is
		// made inside VDataBuilder.
		builder.addContent(type, param, maxlen);
	}
	
	/**
	 * 改行の書き込み
	 * 
	 * @param out 出力ストリーム
	 * @throws IOException ストリーム出力失敗時
	 */
	private void writeln(FileOutputStream out) throws IOException {
		
		// Writes only the newline bytes, directly to the file stream and bypassing the builder.
		out.write(DataUtil.BYTES_NEW_LINE);
	}
	
	
	
	/**
	 * 電話番号タイプ変換
	 * 
	 * @param dbValue
	 * @return 変換後の文字列
	 */
	private String getTelType(String dbValue) {
		
		// Maps numeric phone-type codes "0" to "20" to TEL parameter text. "4" gives "WORK;FAX",
		// which adds two parameters. Any other value, including null, gives "" and so the line
		// "TEL;:".
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "HOME" :
			   "2".equals(dbValue) ? "CELL" :
			   "3".equals(dbValue) ? "WORK" :
			   "4".equals(dbValue) ? "WORK;FAX" :
			   "5".equals(dbValue) ? "HOME;FAX" :
			   "6".equals(dbValue) ? "PAGER" :
			   "7".equals(dbValue) ? "VOICE" :
			   "8".equals(dbValue) ? "CALLBACK" :
			   "9".equals(dbValue) ? "CAR" :
			   "10".equals(dbValue) ? "COMPANY" :
			   "11".equals(dbValue) ? "ISDN" :
			   "12".equals(dbValue) ? "MAIN" :
			   "13".equals(dbValue) ? "FAX" :
			   "14".equals(dbValue) ? "RADIO" :
			   "15".equals(dbValue) ? "TELEX" :
			   "16".equals(dbValue) ? "TTY_TDD" :
			   "17".equals(dbValue) ? "WORK;CELL" :
			   "18".equals(dbValue) ? "WORK;PAGER" :
			   "19".equals(dbValue) ? "ASSISTANT" :
			   "20".equals(dbValue) ? "MMS" :
			   "";
	}
	
    /**
     * メールタイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getEmailType(String dbValue) {
		
		// Both "3" and unknown codes return "", which makes the caller drop the semicolon before
		// ":".
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "HOME" :
			   "2".equals(dbValue) ? "WORK" :
			   "3".equals(dbValue) ? "" :
			   "4".equals(dbValue) ? "CELL" :
			   "";
	}
	
	/**
     * イベントタイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getEventType(String dbValue) {
		
		// "2" and unknown codes return "", so the event line gets no type parameter.
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "ANNIVERSARY" :
			   "2".equals(dbValue) ? "" :
			   "3".equals(dbValue) ? "BIRTHDAY" :
			   "";
	}

	/**
     * ニックネームタイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getNickNameType(String dbValue) {
		
		// "2" and unknown codes return "". "1" maps to DEFAULT, and "3" to "5" map to MAIDEN,
		// SHORT and INITIALS.
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "DEFAULT" :
			   "2".equals(dbValue) ? "" :
			   "3".equals(dbValue) ? "MAIDEN" :
			   "4".equals(dbValue) ? "SHORT" :
			   "5".equals(dbValue) ? "INITIALS" :
			   "";
	}

	/**
     * メール（IMタイプ）タイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getEmailImType(String dbValue) {
		
		// Only "0", "1" and "2" produce a parameter. "3" and unknown codes give "", so only ";IM"
		// appears.
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "HOME" :
			   "2".equals(dbValue) ? "WORK" :
			   "3".equals(dbValue) ? "" :
			   "";
	}

	
    /**
     * メール（IMタイプ）プロトコルタイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getEmailImProtocolType(String dbValue) {
		
		// "-1" maps to CUSTOM, "0" to AIM and "1" to "8" to the names listed. An unknown code
		// gives "X-DCM-PROTOCOL=" with nothing after the equals sign.
		return "-1".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "MSN" :
			   "2".equals(dbValue) ? "YAHOO" :
			   "3".equals(dbValue) ? "SKYPE" :
			   "4".equals(dbValue) ? "QQ" :
			   "5".equals(dbValue) ? "GOOGLE_TALK" :
			   "6".equals(dbValue) ? "ICQ" :
			   "7".equals(dbValue) ? "JABBER" :
			   "8".equals(dbValue) ? "NETMEETING" :
			   "0".equals(dbValue) ? "AIM" :
			   "";
	}
	

    /**
     * 住所タイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getAdrType(String dbValue) {
		
		// "3" and unknown codes give "", and both ADR and X-DCM-POSTALCODE-ORIGINAL then omit the
		// type parameter.
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "HOME" :
			   "2".equals(dbValue) ? "WORK" :
			   "3".equals(dbValue) ? "" :
			   "";
	}
	
    /**
     * 組織タイプ変換
     * 
     * @param dbValue 変換前の文字列
     * @return 変換後の文字列
     */
	private String getOrgType(String dbValue) {
		
		// Only "0" and "1" produce a parameter. "2" and unknown codes give "".
		return "0".equals(dbValue) ? "CUSTOM" :
			   "1".equals(dbValue) ? "WORK" :
			   "2".equals(dbValue) ? "" :
			   "";
	}
	
	/**
	 * 改行付きでShift_JISのバイト列に変換
	 * 
	 * @param val 変換前の文字列
	 * @return 変換後のバイト列
	 */
	private byte[] getBytes(String val) throws UnsupportedEncodingException {
		// String.valueOf turns a null into the text "null", so null yields the Shift_JIS bytes of
		// "null\r\n". An unsupported charset surfaces as UnsupportedEncodingException.
		return (String.valueOf(val) + "\r\n").getBytes("shift-jis");
	}
	
	/**
     * ユーザ辞書データ書き出し
     * 
     * @param defs ColumnDefinitions
     * @param dest 保存先
     * @param opeDate 出力先ディレクトリ名となるオペレーション日時
     */
    private void writeUserDictionary(ColumnDefinitions defs,
    		File dest, String opeDate) throws IOException {
    	// All three XML writers follow the same steps: serialize into a .xmltmp file, close it,
    	// run escapeFile into the final .xml file, then delete the temporary file in finally.
    	FileWriter writer = null;
    	
    	File outTmpFile = null;
    	File outFile = null;
    	
		try {
    		// With no rows the method returns before any folder or file is made. finally then runs
    		// with both files null and deletes nothing.
    		if (defs.getCount() == 0) {
    			return;
    		}
    		// The output goes to dest/setting/<opeDate>/. A null opeDate makes the File
    		// constructor throw NullPointerException, which the catch below turns into an
    		// IOException.
    		File dir = new File(dest,"setting");
    		dir = new File(dir, opeDate);
    		if(!dir.exists()){
    			dir.mkdirs();
    		}
    		
    		outTmpFile = new File(dir, "settings.xmltmp");
    		outFile = new File(dir, "settings.xml");
    		
    		// Both files are created ahead of time. The final file is overwritten later by
    		// escapeFile's PrintWriter.
    		if (!outTmpFile.exists()) { outTmpFile.createNewFile();}
    		if (!outFile.exists()) { outFile.createNewFile();}
    		
    		// FileWriter here and FileReader in escapeFile both use the platform default charset,
    		// so the text reads back as it was written.
    		writer = new FileWriter(outTmpFile);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();

			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);
			// The indent feature puts each element on its own line; escapeFile works line by line
			// and replaces tokens within each line.
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startDocument("UTF-8", Boolean.valueOf(true));
			serializer.startTag("", "settings");
    		
			while (defs.moveToNext()) {
    			
				// One user_dictionary element per row, with four attributes. Values come from
				// getValueForXml, so nulls become "" and quotes become placeholder tokens.
				serializer.startTag("", "user_dictionary");
				serializer.attribute("", "appid",
						getValueForXml(defs, UserDictionaryBackupColumns.APPID.name));
				serializer.attribute("", "locale",
						getValueForXml(defs, UserDictionaryBackupColumns.LOCALE.name));
				serializer.attribute("", "word",
						getValueForXml(defs, UserDictionaryBackupColumns.WORD.name));

				serializer.attribute("", "frequency", getValueForXml(defs,
						UserDictionaryBackupColumns.FREQUENCY.name));

				serializer.endTag("", "user_dictionary");
				
    		}
    		
    		serializer.endTag("", "settings");
    		serializer.endDocument();
    		
    		// The writer is closed before escapeFile so all serialized text is on disk when it is
    		// read back. The second close in finally has no further effect on an already closed
    		// Writer.
    		if (writer != null) { writer.close(); }

			// Copies the temporary file into settings.xml, swapping the placeholder tokens for
			// &quot; and &apos;.
			escapeFile(outTmpFile, outFile);
			

    	} catch (Exception e) {
    		// On any failure both the temporary file and the partly written final file are
    		// deleted, and the error is rethrown as an IOException with the cause's text. finally
    		// then deletes the temporary file again, which has no further effect.
    		Log.e(TAG, "", e);
    		
    		/* 例外発生時には一時ファイルと出力途中のファイルを排除 */
			if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			
			if (outFile != null) {
				try {
					outFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			throw new IOException(e.toString());
    		
    	} finally {
			
			// The temporary file is deleted on every path, success included, so only the final
			// .xml file remains.
			if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					Log.e(TAG, "", ex);
				}
			}
    	}
    }
    
    
    /**
     * ブックマークデータ書き出し
     * 
     * @param defs ColumnDefinitions
     * @param dest 保存先
     * @param opeDate 出力先ディレクトリ名となるオペレーション日時
     */
    private void writeBookmarks(ColumnDefinitions defs,
    		File dest, String opeDate) throws IOException {
    	FileWriter writer = null;
        
    	File outTmpFile = null;
    	File outFile = null;
    	
    	try {
    		if (defs.getCount() == 0) {
    			return;
    		}
    		// Output goes to dest/bookmark/<opeDate>/bookmarks.xml. The rows, temporary file and
    		// error handling work as in writeUserDictionary.
    		File dir = new File(dest,"bookmark");
    		dir = new File(dir, opeDate);
    		if(!dir.exists()){
    			dir.mkdirs();
    		}
    		
    		outTmpFile = new File(dir, "bookmarks.xmltmp");
    		outFile = new File(dir, "bookmarks.xml");
    		
    		if (!outTmpFile.exists()) { outTmpFile.createNewFile();}
    		if (!outFile.exists()) { outFile.createNewFile();}
    		    		
            writer = new FileWriter(outTmpFile);
            XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
            XmlSerializer serializer = pullParserFactory.newSerializer();
            serializer.setOutput(writer);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag("", "bookmarks");
        	
            while (defs.moveToNext()) {
        	
            	// Each bookmark element always gets seven attributes, with "" wherever the column
            	// is null or cannot be read.
            	serializer.startTag("", "bookmark");
            	serializer.attribute("", "url",
    					getValueForXml(defs, BookmarksBackupColumns.URL.name));
            	serializer.attribute("", "visits",
    					getValueForXml(defs, BookmarksBackupColumns.VISITS.name));
            	serializer.attribute("", "date",
    					getValueForXml(defs, BookmarksBackupColumns.DATE.name));
            	serializer.attribute("", "bookmark",
    					getValueForXml(defs, BookmarksBackupColumns.BOOKMARK.name));
            	serializer.attribute("", "title",
    					getValueForXml(defs, BookmarksBackupColumns.TITLE.name));
            	serializer.attribute("", "created",
    					getValueForXml(defs, BookmarksBackupColumns.CREATED.name));
            	serializer.attribute("", "favicon",
    					getValueForXml(defs, BookmarksBackupColumns.FAVICON.name));
            	serializer.endTag("", "bookmark");
            
            }
    		
            serializer.endTag("", "bookmarks");
            serializer.endDocument();
            
            // Closing before escapeFile makes sure the temporary file is complete when it is read
            // back.
            if (writer != null) { writer.close(); }
            
            escapeFile(outTmpFile, outFile);
    		
    	} catch (Exception e) {
    		// Failure cleanup matches writeUserDictionary: log, delete both files, rethrow as
    		// IOException.
    		Log.e(TAG, "", e);
    	
    		/* 例外発生時には一時ファイルと出力途中のファイルを排除 */
			if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			
			if (outFile != null) {
				try {
					outFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			throw new IOException(e.toString());
    	} finally {
    		
    		// Always removes the temporary file, leaving only bookmarks.xml.
    		if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
    		if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					Log.e(TAG, "", ex);
				}
			}
    	}
    }
    
    /**
     * 通話履歴データ書き出し
     * 
     * @param defs ColumnDefinitions
     * @param dest 保存先
     * @param opeDate 出力先ディレクトリ名となるオペレーション日時
     */
    private void writeCallLog(ColumnDefinitions defs,
    		File dest, String opeDate) throws IOException {
    	FileWriter writer = null;
    	
    	File outTmpFile = null;
    	File outFile = null;
    	
		try {
			if (defs.getCount() == 0) {
				return;
			}
			// Output goes to dest/call/<opeDate>/calls.xml.
			File dir = new File(dest, "call");
			dir = new File(dir, opeDate);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			outTmpFile = new File(dir, "calls.xmltmp");
			outFile = new File(dir, "calls.xml");

			// Only the temporary file is created in advance. calls.xml is created when escapeFile
			// opens its PrintWriter.
			if (!outTmpFile.exists()) {
				outTmpFile.createNewFile();
			}

			writer = new FileWriter(outTmpFile);
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlSerializer serializer = pullParserFactory.newSerializer();
			serializer.setOutput(writer);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startDocument("UTF-8", Boolean.valueOf(true));
			serializer.startTag("", "calls");

			while (defs.moveToNext()) {
				serializer.startTag("", "call");
				// The three cached attributes are written only when their value is non-empty.
				// getValueForXml is called twice for each of them, once for the test and once for
				// the value.
				if (getValueForXml(defs, CallLogBackupColumns.NAME.name)
						.length() != 0) {
					serializer.attribute("", "cached_name", getValueForXml(defs,
							CallLogBackupColumns.NAME.name));
				}
				if (getValueForXml(defs, CallLogBackupColumns.NUMBERLABEL.name)
						.length() != 0) {
					serializer.attribute("", "cached_number_label",
							getValueForXml(defs,
									CallLogBackupColumns.NUMBERLABEL.name));
				}
				if (getValueForXml(defs, CallLogBackupColumns.NUMBERTYPE.name)
						.length() != 0) {
					serializer.attribute("", "cached_number_type",
							getValueForXml(defs,
									CallLogBackupColumns.NUMBERTYPE.name));
				}
				// Date, duration, New, number and Type are always written, with "" for null
				// columns. The attribute names keep the exact capitalization shown.
				serializer.attribute("", "Date",
						getValueForXml(defs, CallLogBackupColumns.DATE.name));
				serializer.attribute("", "duration",
						getValueForXml(defs, CallLogBackupColumns.DURATION.name));
				serializer.attribute("", "New",
						getValueForXml(defs, CallLogBackupColumns.NEW.name));
				serializer.attribute("", "number",
						getValueForXml(defs, CallLogBackupColumns.NUMBER.name));
				serializer.attribute("", "Type",
						getValueForXml(defs, CallLogBackupColumns.TYPE.name));

				serializer.endTag("", "call");
			}

			serializer.endTag("", "calls");
			serializer.endDocument();

			if (writer != null) {
				writer.close();
			}

			escapeFile(outTmpFile, outFile);

		} catch (Exception e) {
			// On failure both files are deleted and the error is rethrown as an IOException with
			// the cause's text.
			Log.e(TAG, "", e);

			/*
			 * 例外発生時には一時ファイルと出力途中のファイルを排除
			 */
			if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}

			if (outFile != null) {
				try {
					outFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			throw new IOException(e.toString());

		} finally {

			// Always removes calls.xmltmp, leaving only calls.xml on success.
			if (outTmpFile != null) {
				try {
					outTmpFile.delete();
				} catch (Exception ex) {
					Log.e(TAG, "", ex);
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
					Log.e(TAG, "", ex);
				}
			}
		}
    }
    
    /**
     * ファイルに対してエスケープ処理
     * 
     * @param src 吐き出し先一時ファイル
     * @param dest 吐き出し先ファイル
     * @throws IOException
     */
    private void escapeFile(File src, File dest) throws IOException {
    	
		// The reader is opened before the try. If the PrintWriter constructor throws, finally
		// still closes br and reader, and writer stays null.
		FileReader reader = new FileReader(src);
		BufferedReader br = new BufferedReader(reader);
		String tmpLine = null;
		
		PrintWriter writer = null;
		try {
		writer = new PrintWriter(dest);
		
		while ((tmpLine = br.readLine()) != null) {
			
			// Both tokens are rebuilt from mOperationDate and must equal what getValueForXml
			// inserted. With operation date D, a line holding DUMMY_APOS followed by D becomes
			// "&apos;".
			tmpLine = tmpLine.replace(DUMMY_QUOT + mOperationDate, "&quot;");
			tmpLine = tmpLine.replace(DUMMY_APOS + mOperationDate, "&apos;");
			
			// println ends each line with the platform line separator, so the final file's line
			// endings follow the platform, whatever the temporary file held.
			writer.println(tmpLine);
		}
		
		
		writer.flush();
		} finally {
		// Writer, BufferedReader and FileReader are closed in that order. Closing the FileReader
		// again after the BufferedReader has no further effect.
		if (writer != null) { writer.close();}
		if (br != null) { br.close(); }
		if (reader != null) { reader.close(); }
		}

    }
	
    /**
     * 値と改行を含むかどうかの取得
     * 
     * @param defs
     * @return 取得した値と改行を含むかどうか
     */
	private Pair<String, Boolean> getValueAndHasLineBreak(ColumnDefinitions defs,
			String colname) throws IOException {
		
		// Reads the value with getValue, so a null or unreadable column becomes "".
		String val = getValue(defs, colname);
		boolean isQuated = false;
		
		// The flag is true when either CR or LF appears: "a\nb" gives ("a\nb", true) and "ab"
		// gives ("ab", false).
		if (val.indexOf("\r") != -1 || val.indexOf("\n") != -1) {
			isQuated = true;
		}
		return new Pair<String, Boolean>(val, isQuated);
	}
	
	
	/**
     * 値取得
     * 
     * @param defs
     * @return 取得した値
     */
	private String getValue(ColumnDefinitions defs,
			String colname) {
		// Returns "" when defs is null, the column is null, or reading throws. The definition type
		// of the column, not the cursor, decides which getter is used.
		String ret = "";
		if (defs == null) {
			ret = "";
		} else {
			try {
				int column = defs.getColumnIndex(colname);
				if (defs.isNull(column)) {
					ret = "";
				} else {
					switch (defs.getDefinitions()[column].type) {
					case Integer:
						ret = String.valueOf(defs.getInt(column));
						break;
					case Long:
						ret = String.valueOf(defs.getLong(column));
						break;
					case Text:
						ret = defs.getString(column);
						break;
					case Double:
						ret = String.valueOf(defs.getDouble(column));
						break;
					case Blob:
						// Blob columns come back as Base64 text; the photo output relies on this
						// to put PHOTO data into the card.
						ret = Base64.encodeBytes(defs.getBlob(column));
						break;
					default:
						// Unknown definition types reach the catch below and return "".
						throw new Exception();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		return ret;
	}

	/**
     * Blob値取得
     * 
     * @param defs
     * @return 取得した値
     */
	private byte[] getBlobValue(ColumnDefinitions defs,
			String colname) {
		byte[] ret = null;
		if (defs != null) {
			try {
				int column = defs.getColumnIndex(colname);
				// getBlobValue returns null for a null value, for any non-Blob column and on
				// failure.
				if (defs.isNull(column)) {
					ret = null;
				} else {
					// Only a Blob definition yields bytes. The other known types leave ret as
					// null.
					switch (defs.getDefinitions()[column].type) {
					case Integer:
						break;
					case Long:
						break;
					case Text:
						break;
					case Double:
						break;
					case Blob:
						ret = defs.getBlob(column);
						break;
					default:
						throw new Exception();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		return ret;
	}

	/**
     * XML用値取得
     * 
     * @param defs
     * @return 取得した値
     */
	private String getValueForXml(ColumnDefinitions defs,
			String colname) {
		// Behaves like getValue except for Text columns, whose values are rewritten for XML output
		// and later restored by escapeFile.
		String ret = "";
		if (defs == null) {
			ret = "";
		} else {
			try {
				int column = defs.getColumnIndex(colname);
				if (defs.isNull(column)) {
					ret = "";
				} else {
					switch (defs.getDefinitions()[column].type) {
					case Integer:
						ret = String.valueOf(defs.getInt(column));
						break;
					case Long:
						ret = String.valueOf(defs.getLong(column));
						break;
					case Text:
						ret = defs.getString(column);
						if (ret != null) {
							// Backslashes are doubled first: a\b becomes a\\b. The quote swap that
							// follows then turns "It's" into "It", the DUMMY_APOS token with the
							// operation date, and "s", which escapeFile restores as "It&apos;s".
							ret = ret.replace("\\", "\\\\");
							// Quotes in text values are swapped for DUMMY_QUOT plus the operation
							// date, so the XML serializer leaves them alone. escapeFile later
							// turns that token into "&quot;". Both places build the token from
							// mOperationDate, so it must not change between serializing and
							// escapeFile.
							ret = ret.replace("\"", DUMMY_QUOT + mOperationDate);
							// Apostrophes get the same treatment with DUMMY_APOS, and escapeFile
							// later turns the token into "&apos;".
							ret = ret.replace("'", DUMMY_APOS + mOperationDate);
						}
						break;
					case Double:
						ret = String.valueOf(defs.getDouble(column));
						break;
					case Blob:
						ret = Base64.encodeBytes(defs.getBlob(column));
						break;
					default:
						throw new Exception();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}

		return ret;
	}

	/**
	 * 住所情報を格納する構造体
	 * 
	 */
	private class AdrDetail {

		/** タイプ */
		public String type;

		/** 私書箱 */
		public String shishobako;

		/** 拡張 */
		public String kakutyo;

		/** 番地 */
		public String banchi;

		/** 市区町村 */
		public String shikutyo;

		/** 都道府県 */
		public String todouhuken;

		/** 郵便番号 */
		public String yubin;

		/** 国名 */
		public String kunimei;

		/** 郵便番号独自項目 */
		public String yubinOriginal;

		/** タイプ: ユーザ定義 のカスタム名称 */
		public String custom;

		/** エンコードフラグ */
		public boolean isQuated = false;
	}

	/**
	 * 組織情報を格納する構造体
	 * 
	 */
	private class OrgDetail {

		/** タイプ */
		public String type;

		/** 会社名 */
		public String cpName;

		/** 部門 */
		public String bumon;

		/** 役職 */
		public String yakushoku;

		/** 補足説明 */
		public String setsumei;

		/** シンボルマーク */
		public String kigou;

		/** フリガナ */
		public String hurigana;

		/** 所在地 */
		public String syozaichi;

		/** 所属フリガナ */
		public String shozokuFurigana;

		/** タイプ: ユーザ定義 のカスタム名称 */
		public String custom;

		/** エンコードフラグ */
		public boolean isQuated = false;

	}

	/**
	 * メール（IM）のアイテム情報を格納する構造体
	 * 
	 */
	private class EmailImDetail {

		/** タイプ */
		public String type;

		/** 値 */
		public String value;

		/** プロトコルタイプ */
		public String protocolType;

		/** プロトコルタイプ: ユーザ定義 のカスタム名称 */
		public String customProtocolName;

		/** タイプ: ユーザ定義 のカスタム名称 */
		public String itemName;
	}

	/** メール（IM）を除くアイテム情報を格納する構造体 */
	private class ItemDetail {

		/** タイプ */
		public String type;

		/** 値 */
		public String value;

		/** タイプ: ユーザ定義 のカスタム名称 */
		public String itemName;
	}

	/**
	 * Holds one contact's values between reading the rows and writing the card. Every list starts
	 * empty, so the writer's empty checks produce placeholder property lines instead of failing on
	 * null.
	 */
	private class Vcard {
		/**
		 * Last of the five N parts, read from DATA6 of the name row.
		 */
		public String name_end;
		public String name_middle;
		public String name_mei;
		public String name_sei;
		public String name_front;
		/**
		 * Base64 text of the photo blob, or "" when guessImageType did not recognize it. null
		 * means no photo row, and both give a bare PHOTO line.
		 */
		public String photo;
		public String sound_mei;
		public String sound_middle;
		public String sound_sei;
		public String xDcmAccount;
		public String xDcmAdr;
		public String xDcmExport;
		public String xDcmGroupIcon;
		public String xDcmGroupIconcolor;
		public String xDcmMeishi;
		public String xDcmNote;
		/**
		 * CUSTOM_RINGTONE of the last raw contact, written as X-DCM-RINGTONE.
		 */
		public String xDcmRingtone;
		public String xDcmSnsAccount;
		public String xDcmSoundOriginal_mei;
		public String xDcmSoundOriginal_middle;
		public String xDcmSoundOriginal_sei;
		/**
		 * STARRED of the contacts row as text, written with a length limit of 1.
		 */
		public String xDcmStarred;
		public String xDcmUrl;
		/**
		 * Title of the group chosen for xGno; written on X-GN with a length limit of 20.
		 */
		public String xGn;
		/**
		 * Decimal id of the smallest eligible group. It is null until one is found, which is the
		 * case the comparison checks first.
		 */
		public String xGno;
		/**
		 * Account type of the last raw contact, compared with a fixed literal to pick the
		 * X-DCM-ACCOUNT line.
		 */
		public String accountType;
		/**
		 * Image type name from guessImageType, used in the PHOTO TYPE parameter.
		 */
		public String photoType;
		/**
		 * Always "2.1", set per contact before any rows are read.
		 */
		public String version;

		/** 電話情報 */
		public List<ItemDetail> telList = new ArrayList<ItemDetail>();

		/** 電話情報 独自項目 */
		public List<ItemDetail> xDcmTelOriginalList = new ArrayList<ItemDetail>();

		/** メール情報 */
		public List<ItemDetail> emailList = new ArrayList<ItemDetail>();

		/** メール情報 独自項目 */
		public List<ItemDetail> xDcmEmailOriginalList = new ArrayList<ItemDetail>();

		/** メール(IM)情報 */
		public List<EmailImDetail> emailImList = new ArrayList<EmailImDetail>();

		/** 住所情報 */
		public List<AdrDetail> adrList = new ArrayList<AdrDetail>();

		/** 組織情報 */
		public List<OrgDetail> orgList = new ArrayList<OrgDetail>();

		/** メモ */
		public List<Pair<String, Boolean>> noteList = new ArrayList<Pair<String, Boolean>>();

		/** ニックネーム情報 */
		public List<ItemDetail> nicknameList = new ArrayList<ItemDetail>();

		/** ウエブサイト情報 */
		public List<String> urlList = new ArrayList<String>();

		/** ウエブサイト情報 独自項目 */
		public List<String> xDcmUrlOriginalList = new ArrayList<String>();

		/** イベント情報 */
		public List<ItemDetail> xDcmContactsEventList = new ArrayList<ItemDetail>();

		/**
		 * Type "1" events with hyphens removed, written as ANNIVERSARY.
		 */
		public List<ItemDetail> anniversaryList = new ArrayList<ItemDetail>();
		/**
		 * Type "3" events with hyphens removed, written as BDAY.
		 */
		public List<ItemDetail> bdayList = new ArrayList<ItemDetail>();

		/**
		 * Every group membership as a (numeric id, title) pair, sorted by id before the
		 * X-DCM-GN-ORIGINAL lines are written.
		 */
		public List<Pair<Long, String>> xDcmGnOriginal = new ArrayList<Pair<Long, String>>();
	}

}
