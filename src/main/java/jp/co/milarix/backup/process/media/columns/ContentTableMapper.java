/*
 * Packs a fixed set of tables into CSV entries of a backup archive, restores them into a database,
 * clears them, and reads account details back from the packed contacts and calendar event entries.
 * The static TABLES map drives every method: each entry gives a table's category number, columns
 * and selection string. The actual work happens in the writeMetadata, packTable, unpackTable,
 * deleteTable, encodeName and createCsvReader calls. countTables writes the metadata before any
 * table. restoreTables and the two read methods look up entries under the same table names that
 * packing used.
 */
package jp.co.milarix.backup.process.media.columns;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.util.ArchiveWriter2;
import jp.co.milarix.backup.util.ZipArchiveAccess;
import jp.co.milarix.common.ColumnSpec;

import lib.text.csv.io.TableReader;

import net.lingala.zip4j.exception.ZipException;

/**
 * テーブルのデータをCSVとしてパッケージングし、復旧する
 * 
 */
public class ContentTableMapper extends AbstractDataCsvPackager {
	
	/**
	 * Log tag used by the error logging in both read methods.
	 */
	private static final String TAG = "e";

	/**
	 * Per-table settings whose three fields are final and set once in the constructor. selection
	 * goes to packTable unchanged and may be a joined-column string or a sort string from the
	 * table classes.
	 */
	private static class TableInfo {
		
		/** カテゴリ */
		public final int category;
		
		/** カラム */
		public final ColumnSpec[] columns;
		
		/** 選択項目 */
		public final String selection;

		/**
		 * コンストラクタ
		 * @param category カテゴリ
		 * @param columns カラム
		 * @param selection 選択項目
		 */
		public TableInfo(int category, ColumnSpec[] columns, String selection) {
			this.category = category;
			this.columns = columns;
			this.selection = selection;
		}
	}
	
	/** 詳細設定対象テーブル設定 */
	private static final Map<String, TableInfo> TABLES;
	static {
		// The key is the table name. packTable and unpackTable use it both as the table and as the
		// archive entry name. Several tables share one category number, and countTables adds their
		// rows together. A HashMap gives no fixed table order.
		Map<String, TableInfo> tables = new HashMap<String, TableInfo>();
		tables.put("alarms", new TableInfo(7, 
				AlarmsTable.COLUMNS, AlarmsTable.SELECT_COLUMNS));
		tables.put("bookmarks", new TableInfo(4, 
				BookmarksTable.COLUMNS, BookmarksTable.JOINED_COLUMNS));
		tables.put("calendar_alerts", new TableInfo(9, 
				CalendarAlertsTable.COLUMNS, CalendarAlertsTable.JOINED_COLUMNS));
		tables.put("calendar_attendees", new TableInfo(9, 
				CalendarAttendeesTable.COLUMNS, CalendarAttendeesTable.JOINED_COLUMNS));
		tables.put("calendar_events", new TableInfo(9, 
				EventColumns.allColumns, EventColumns.keyColumns));
		tables.put("calendar_extended_properties", new TableInfo(9, 
				EventExtendedPropertyColumns.allColumns, EventExtendedPropertyColumns.keyColumns));
		tables.put("calendar_remiders", new TableInfo(9, 
				EventReminderColumns.allColumns, EventReminderColumns.keyColumns));
		tables.put("calendars", new TableInfo(9, 
				CalendarColumns.allColumns, CalendarColumns.keyColumns));
		tables.put("calllog", new TableInfo(2, 
				CallLogBaseColumns.allColumns, CallLogBaseColumns.keyColumns));
		tables.put("calllog_v2", new TableInfo(2, 
				CallLogColumns.allColumns, CallLogColumns.keyColumns));
		tables.put("contact_data", new TableInfo(1, 
				ContactDataColumns.allColumns, ContactDataColumns.keyColumns));
		// contact_groups passes columnList, contacts passes sortColumns and application_list
		// passes SORT_ORDER, where most tables pass keyColumns. Whatever string is given reaches
		// packTable as its selection.
		tables.put("contact_groups", new TableInfo(1, 
				GroupsColumns.allColumns, GroupsColumns.columnList));
		tables.put("contacts", new TableInfo(1, 
				ContactsColumns.allColumns, ContactsColumns.sortColumns));
		tables.put("raw_contacts", new TableInfo(1, 
				RawContactsColumns.allColumns, RawContactsColumns.keyColumns));
		tables.put("settings_secure", new TableInfo(5, 
				SecureSettingsTable.allColumns, SecureSettingsTable.keyColumns));
		tables.put("settings_system", new TableInfo(5, 
				SettingsSystemColumns.allColumns, SettingsSystemColumns.keyColumns));
		tables.put("sms", new TableInfo(3, 
				SmsTable.allColumns, SmsTable.joinedIdColumns));
		// MMS
		tables.put("mms", new TableInfo(11, 
				MmsTable.allColumns, MmsTable.keyColumns));
		tables.put("mms_addr", new TableInfo(11, 
				MmsAddrTable.allColumns, MmsAddrTable.keyColumns));
		tables.put("mms_part", new TableInfo(11, 
				MmsPartTable.allColumns, MmsPartTable.keyColumns));
		// ユーザー辞書
		tables.put("user_dictionary", new TableInfo(8, 
				DictionaryTable.allColumns, DictionaryTable.joinedIdColumns));

		// ホーム画面
		tables.put("home_shortcuts", new TableInfo(6,
				FavoritesColumns.allColumns, FavoritesColumns.columnList));
		
		// 音楽プレイリスト
		tables.put("music_playlist_members", new TableInfo(10, 
				MusicPlaylistMembersTable.allColumns, MusicPlaylistMembersTable.keyColumns));
		tables.put("music_playlists", new TableInfo(10, 
				MusicPlaylistsTable.allColumns, MusicPlaylistsTable.keyColumns));
		tables.put("music_playlists_media_audios", new TableInfo(10, 
				MusicPlaylistsMediaAudiosTable.allColumns, MusicPlaylistsMediaAudiosTable.keyColumns));

		// アプリリスト
		tables.put("application_list", new TableInfo(12,
				ApplicationListTable.COLUMNS, ApplicationListTable.SORT_ORDER));
		
		// Wrapped read-only, so no caller can add or remove tables after class load. The TableInfo
		// values themselves are shared.
		TABLES = Collections.unmodifiableMap(tables);
	}
	
	/**
	 * 全てのテーブルの件数を数え、カテゴリ別件数を設定する
	 * @param db
	 * @param blobId
	 * @param writer
	 * @param metadata
	 * @return カテゴリ別件数情報
	 * @throws IOException
	 */
	public Map<Integer, Long> countTables(SQLiteDatabase db, Long blobId, ArchiveWriter2 writer, BackupMetadata metadata) throws IOException {
		// メタデータ出力
		writeMetadata(writer, metadata);

		// Category totals start empty. When a category is first seen, its count is null, which the
		// next step treats as 0.
		Map<Integer, Long> categoryCount = new HashMap<Integer, Long>();
		for(Entry<String, TableInfo> table : TABLES.entrySet()) {
			String tableName = table.getKey();
			
			TableInfo tableInfo = table.getValue();
			Long count = categoryCount.get(tableInfo.category);
			// The row count from packTable is added to the category's running total. For example,
			// if calllog packs 5 rows and calllog_v2 packs 3, category 2 ends at 8 whichever comes
			// first.
			count = packTable(db, tableName, blobId
					, tableInfo.selection, writer, tableName, tableInfo.columns) + (count == null ? 0 : count);
			categoryCount.put(tableInfo.category, count);
		}
		// Only the categories of registered tables appear, and a category whose tables pack no
		// rows still maps to 0.
		return categoryCount;
	}

	/**
	 * 全てのテーブルのデータをCSVから復旧用DBに復旧する
	 * @param db
	 * @param blobId
	 * @param zipArchive
	 * @throws IOException
	 * @throws ZipException 
	 */
	public void restoreTables(SQLiteDatabase db, Long blobId, ZipArchiveAccess zipArchive) throws IOException, ZipException {
		// Nothing is caught here, so an IOException or ZipException from one table leaves the
		// later tables in the loop unrestored.
		for(Entry<String, TableInfo> table : TABLES.entrySet()) {
			String tableName = table.getKey();
			TableInfo tableInfo = table.getValue();

			unpackTable(zipArchive, tableName, db, blobId, tableName, tableInfo.columns);
		}
	}
	
	/**
	 * 対象テーブルのデータを全て削除する
	 * @param db
	 */
	public void clearTables(SQLiteDatabase db) {
		for(String tableName : TABLES.keySet()) {
			deleteTable(db, tableName);
		}
		// media_data_map is not a TABLES key, so it is cleared by name after the registered
		// tables.
		deleteTable(db, "media_data_map");
	}
	
	/**
	 * 連絡先情報から連絡先復元情報をロードする
	 * @param zipArchive
	 * @return 連絡先復元情報
	 */
	public List<RestorePatternDto> readRawContactPatterns(ZipArchiveAccess zipArchive) {
		List<RestorePatternDto> patterns = new ArrayList<RestorePatternDto>();
		// The loop walks every key, but only raw_contacts passes the check, so at most one entry
		// is read.
		for (String tableName : TABLES.keySet()) {
			if (!"raw_contacts".equals(tableName)) {
				continue;
			}
			
			InputStream is = null;
			TableReader tableReader = null;
			try {
				is = zipArchive.getLocalSource(encodeName(tableName));
				tableReader = createCsvReader(is);
				
				// The first CSV row is the header. Column positions are looked up by name, so the
				// column order in the archive does not matter. An index stays -1 when its header
				// is absent.
				String[] columns = tableReader.readRow();
				int idIndex = -1;
				int accountNameIndex = -1;
				int accountTypeIndex = -1;
				for(int i = 0; i < columns.length; i++) {
					if(RawContactsColumns.id.name.equals(columns[i])) {
						idIndex = i;
					} else if(RawContactsColumns.accountName.name.equals(columns[i])) {
						accountNameIndex = i;
					} else if(RawContactsColumns.accountType.name.equals(columns[i])) {
						accountTypeIndex = i;
					}
				}
				
				String[] row;
				while((row = tableReader.readRow()) != null) {
					// type 1 marks a contact pattern, while readCalendarEventPatterns uses 2. The
					// fields hold the raw CSV strings with no conversion.
					RestorePatternDto pattern = new RestorePatternDto();
					pattern.type = 1;
					pattern.id = row[idIndex];
					pattern.accountType = row[accountTypeIndex];
					pattern.accountName = row[accountNameIndex];
					patterns.add(pattern);
				}
				// The reader is closed before the stream it reads from. On the success path,
				// nothing else closes them.
				tableReader.close();
				is.close();
				
			} catch (IOException e) {
				Log.e(TAG, "", e);
				if(tableReader != null) {
					try {
						tableReader.close();
					} catch (IOException e1) {
					}
				}
				if(is != null) {
					try {
						is.close();
					} catch (IOException e1) {
					}
				}
			} catch (ZipException e) {
				// 無視する
				Log.e(TAG, "", e);
			}
		}
		// The list is empty when the entry could not be opened or had no data rows, and it is
		// never null.
		return patterns;
	}
	
	/**
	 * カレンダー情報からカレンダー復元情報をロードする
	 * @param zipArchive
	 * @return カレンダー復元情報
	 */
	public List<RestorePatternDto> readCalendarEventPatterns(ZipArchiveAccess zipArchive) {
		List<RestorePatternDto> patterns = new ArrayList<RestorePatternDto>();
		// The same single-table scan as readRawContactPatterns, here for calendar_events.
		for (String tableName : TABLES.keySet()) {
			if (!"calendar_events".equals(tableName)) {
				continue;
			}
			
			InputStream is = null;
			TableReader tableReader = null;
			try {
				is = zipArchive.getLocalSource(encodeName(tableName));
				tableReader = createCsvReader(is);
				
				// The header lookup finds the event id and calendar id, and maps syncAccount to
				// accountName and syncAccountType to accountType.
				String[] columns = tableReader.readRow();
				int idIndex = -1;
				int calendarIdIndex = -1;
				int accountIndex = -1;
				int accountTypeIndex = -1;
				for (int i = 0; i < columns.length; i++) {
					if (EventColumns.id.name.equals(columns[i])) {
						idIndex = i;
					} else if (EventColumns.calendarId.name.equals(columns[i])) {
						calendarIdIndex = i;
					} else if (EventColumns.syncAccount.name.equals(columns[i])) {
						accountIndex = i;
					} else if (EventColumns.syncAccountType.name.equals(columns[i])) {
						accountTypeIndex = i;
					}
				}
				
				String[] row;
				while((row = tableReader.readRow()) != null) {
					RestorePatternDto pattern = new RestorePatternDto();
					// type 2 marks a calendar event pattern. calendarId is filled only in this
					// method.
					pattern.type = 2;
					pattern.id = row[idIndex];
					pattern.calendarId = row[calendarIdIndex];
					pattern.accountType = row[accountTypeIndex];
					pattern.accountName = row[accountIndex];
					patterns.add(pattern);
				}
				tableReader.close();
				is.close();
				
			} catch (IOException e) {
				// Failure handling matches readRawContactPatterns: log the error, close without
				// rethrowing, and keep the rows already collected.
				Log.e(TAG, "", e);
				if(tableReader != null) {
					try {
						tableReader.close();
					} catch (IOException e1) {
					}
				}
				if(is != null) {
					try {
						is.close();
					} catch (IOException e1) {
					}
				}
			} catch (ZipException e) {
				// 無視する
				Log.e(TAG, "", e);
			}
		}
		// On IO or zip errors, callers get a possibly partial list rather than an exception.
		return patterns;
	}
}
