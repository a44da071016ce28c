/*
 * Defines the fixed table of backup entries that the CSV packager works through, plus cleanup and
 * two readers used at restore time. Each entry maps a name to a PackagingTarget built from an
 * integer, that entry's column definitions and its sort-order string; several entries share one
 * integer, such as 9 for all calendar entries and 1 for all contact entries. deleteTemporary runs
 * the base cleanup and then empties one extra table. The two pattern methods open the raw_contacts
 * or calendar_events entry of a RestoreSource, find the needed columns by header name, and turn
 * every data row into a RestorePatternDto.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.milarix.backup.dto.RestorePatternDto;
import jp.co.milarix.backup.util.AbstractCsvPackager;
import jp.co.milarix.backup.util.RestoreSource;

public class AppDataPackager extends AbstractCsvPackager {
    private static final String TAG = AppDataPackager.class.getSimpleName();

	/**
	 * Built once in the static block and returned by every getPackagingTargets call. Keys must be
	 * distinct, because a second put with the same key silently replaces the first entry.
	 * Iteration order is whatever HashMap gives, so code must not rely on it.
	 */
	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static {
		Map<String, PackagingTarget> m = new HashMap<String, PackagingTarget>();
		m.put("alarms",
				new PackagingTarget(
						7,
						AlarmsBackupColumns.COLUMNS,
						AlarmsBackupColumns.UNIQUE_SORT_ORDER));
		m.put(BookmarksBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						4,
						BookmarksBackupColumns.COLUMNS,
						BookmarksBackupColumns.UNIQUE_SORT_ORDER));
		m.put(CalendarAlertsBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						9,
						CalendarAlertsBackupColumns.COLUMNS,
						CalendarAlertsBackupColumns.UNIQUE_SORT_ORDER));
		m.put(CalendarAttendeesBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						9,
						CalendarAttendeesBackupColumns.COLUMNS,
						CalendarAttendeesBackupColumns.UNIQUE_SORT_ORDER));
		m.put("calendar_events",
				new PackagingTarget(
						9,
						CalendarEventsBackupColumns.COLUMNS,
						CalendarEventsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("calendar_extended_properties",
				new PackagingTarget(
						9,
						CalendarExtendedPropertiesBackupColumns.COLUMNS,
						CalendarExtendedPropertiesBackupColumns.UNIQUE_SORT_ORDER));
		m.put("calendar_remiders",
				new PackagingTarget(
						9,
						CalendarRemidersBackupColumns.COLUMNS,
						CalendarRemidersBackupColumns.UNIQUE_SORT_ORDER));
		m.put("calendars",
				new PackagingTarget(
						9,
						CalendarsBackupColumns.COLUMNS,
						CalendarsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("calllog",
				new PackagingTarget(
						2,
						CallLogBackupColumns.COLUMNS,
						CallLogBackupColumns.UNIQUE_SORT_ORDER));
		m.put("contact_data",
				new PackagingTarget(
						1,
						ContactDataBackupColumns.COLUMNS,
						ContactDataBackupColumns.UNIQUE_SORT_ORDER));
		m.put("contact_groups",
				new PackagingTarget(
						1,
						ContactGroupsBackupColumns.COLUMNS,
						ContactGroupsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("contacts",
				new PackagingTarget(
						1,
						ContactsBackupColumns.COLUMNS,
						ContactsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("raw_contacts",
				new PackagingTarget(
						1,
						RawContactsBackupColumns.COLUMNS,
						RawContactsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("settings_secure",
				new PackagingTarget(
						5,
						SettingsSecureBackupColumns.COLUMNS,
						SettingsSecureBackupColumns.UNIQUE_SORT_ORDER));
		m.put("settings_system",
				new PackagingTarget(
						5,
						SettingsSystemBackupColumns.COLUMNS,
						SettingsSystemBackupColumns.UNIQUE_SORT_ORDER));
		m.put("sms",
				new PackagingTarget(
						3,
						SmsBackupColumns.COLUMNS,
						SmsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("mms",
				new PackagingTarget(
						11,
						MmsBackupColumns.COLUMNS,
						MmsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("mms_addr",
				new PackagingTarget(
						11,
						MmsAddrBackupColumns.COLUMNS,
						MmsAddrBackupColumns.UNIQUE_SORT_ORDER));
		m.put("mms_part",
				new PackagingTarget(
						11,
						MmsPartBackupColumns.COLUMNS,
						MmsPartBackupColumns.UNIQUE_SORT_ORDER));
		m.put("user_dictionary",
				new PackagingTarget(
						8,
						UserDictionaryBackupColumns.COLUMNS,
						UserDictionaryBackupColumns.UNIQUE_SORT_ORDER));
		m.put("home_shortcuts",
				new PackagingTarget(
						6,
						HomeShortcutsBackupColumns.COLUMNS,
						HomeShortcutsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("music_playlist_members",
				new PackagingTarget(
						10,
						MusicPlaylistMembersBackupColumns.COLUMNS,
						MusicPlaylistMembersBackupColumns.UNIQUE_SORT_ORDER));
		m.put("music_playlists",
				new PackagingTarget(
						10,
						MusicPlaylistsBackupColumns.COLUMNS,
						MusicPlaylistsBackupColumns.UNIQUE_SORT_ORDER));
		m.put("music_playlists_media_audios",
				new PackagingTarget(
						10,
						MusicPlaylistsMediaAudiosBackupColumns.COLUMNS,
						MusicPlaylistsMediaAudiosBackupColumns.UNIQUE_SORT_ORDER));
		m.put(ApplicationListBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						12,
						ApplicationListBackupColumns.COLUMNS,
						ApplicationListBackupColumns.UNIQUE_SORT_ORDER));
		
		// The unmodifiable wrapper makes put or remove on the shared map throw, so no caller can
		// change the table at run time.
		PACKAGING_TARGETS = Collections.unmodifiableMap(m);

	}

	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}

	@Override
	public void deleteTemporary(SQLiteDatabase db) {
		// The base cleanup runs first; the extra delete then covers a table the base class does
		// not clear.
		super.deleteTemporary(db);
		// A DELETE with no WHERE clause removes every row of media_data_map.
		db.execSQL("DELETE FROM media_data_map");
	}
	
	/**
	 * 主連絡先と端末情報のマッピングパターンの一覧を取得します。
	 */
	public List<RestorePatternDto> getContactsRestorePatternList(RestoreSource source) {
		List<RestorePatternDto> patternList = new ArrayList<RestorePatternDto>();
		
		Map<String, PackagingTarget> packagingTargets = getPackagingTargets();
		// Only the raw_contacts key is acted on. If that key were missing from the table, the
		// method would return an empty list.
		for (String target : packagingTargets.keySet()) {
			if ("raw_contacts".equals(target)) {
				try {
					// The stream and reader are opened before the inner try, so the finally block
					// closes both once they exist.
					InputStream in = source.openStreamFor(toEntryName(target));
					CSVReader r = createReaderFor(in);
					try {
					
					// ヘッダ行のインデックスを取得する
					String[] line = r.readNext();
					// Indexes start at -1 and are set only when a header cell matches a column
					// name. The entry must therefore have a header row naming all three columns. A
					// missing column leaves its index at -1, and reading line[-1] then throws
					// ArrayIndexOutOfBoundsException, which the IOException handler does not
					// catch.
					int _idIndex = -1;
					int accountNameIndex = -1;
					int accountTypeIndex = -1;
					// Matching by name means the CSV column order does not matter. For example, if
					// the _ID name is the fourth header cell, _idIndex becomes 3.
					for (int i = 0; i < line.length; i++) {
						if (RawContactsBackupColumns._ID.name.equals(line[i])) {
							_idIndex = i;
						} else if (RawContactsBackupColumns.ACCOUNT_NAME.name.equals(line[i])) {
							accountNameIndex = i;
						} else if (RawContactsBackupColumns.ACCOUNT_TYPE.name.equals(line[i])) {
							accountTypeIndex = i;
						}
					}
					
					// Each call to readNext returns the next data row, and the loop stops when it
					// returns null at end of input.
					while (true) {
						line = r.readNext();
						if (line == null) {
							break;
						}
						
						RestorePatternDto dto = new RestorePatternDto();
						// Type 1 marks a contact pattern; the calendar method uses 2 for the same
						// DTO class.
						dto.type = 1;
						dto.id = line[_idIndex];
						dto.accountType = line[accountTypeIndex];
						dto.accountName = line[accountNameIndex];
						
						patternList.add(dto);
					}
					
					} finally {
						r.close();
						in.close();
					}
				} catch (IOException e) {
					// The error is logged with an empty message and not rethrown, so the caller
					// gets any rows added before the failure, possibly none.
					Log.e(TAG, "", e);
				}
			}
		}
		
		return patternList;
	}
	
	/**
	 * カレンダーと端末情報のマッピングパターンの一覧を取得します。
	 */
	public List<RestorePatternDto> getCalendarRestorePatternList(RestoreSource source) {
		List<RestorePatternDto> patternList = new ArrayList<RestorePatternDto>();
		
		Map<String, PackagingTarget> packagingTargets = getPackagingTargets();
		for (String target : packagingTargets.keySet()) {
			// Same flow as the contacts method, but for the calendar_events entry and with one
			// more column.
			if ("calendar_events".equals(target)) {
				try {
					InputStream in = source.openStreamFor(toEntryName(target));
					CSVReader r = createReaderFor(in);
					try {
					
					// ヘッダ行のインデックスを取得する
					String[] line = r.readNext();
					int _idIndex = -1;
					int calendarIdIndex = -1;
					int accountNameIndex = -1;
					int accountTypeIndex = -1;
					for (int i = 0; i < line.length; i++) {
						if (CalendarEventsBackupColumns._ID.name.equals(line[i])) {
							_idIndex = i;
						} else if (CalendarEventsBackupColumns.CALENDAR_ID.name.equals(line[i])) {
							calendarIdIndex = i;
						} else if (CalendarEventsBackupColumns._SYNC_ACCOUNT.name.equals(line[i])) {
							// The account name comes from the _SYNC_ACCOUNT column and the account
							// type from _SYNC_ACCOUNT_TYPE. All four names must appear in the
							// header, for the same reason as in the contacts method.
							accountNameIndex = i;
						} else if (CalendarEventsBackupColumns._SYNC_ACCOUNT_TYPE.name.equals(line[i])) {
							accountTypeIndex = i;
						}
					}
					
					while (true) {
						line = r.readNext();
						if (line == null) {
							break;
						}
						
						RestorePatternDto dto = new RestorePatternDto();
						// Type 2 marks a calendar pattern. calendarId is filled only here, so
						// contact DTOs leave it unset.
						dto.type = 2;
						dto.id = line[_idIndex];
						dto.calendarId = line[calendarIdIndex];
						dto.accountType = line[accountTypeIndex];
						dto.accountName = line[accountNameIndex];
						
						patternList.add(dto);
					}
					
					} finally {
						r.close();
						in.close();
					}
				} catch (IOException e) {
					Log.e(TAG, "", e);
				}
			}
		}
		
		return patternList;
	}
}
