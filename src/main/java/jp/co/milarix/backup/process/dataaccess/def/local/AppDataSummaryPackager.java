/*
 * Maps a subset of the backup entry names to PackagingTargets that hold summary columns and the
 * string resource ids that label them, for use by the summary CSV packager. Each entry except
 * music_playlist_members uses the same integer as the same key in AppDataPackager. The map is
 * built once and returned by getPackagingTargets.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager.PackagingTarget;

public class AppDataSummaryPackager extends AbstractSummaryCsvPackager {

	/**
	 * Same shape as the full table in AppDataPackager, but each entry pairs SUMMARY_COLUMNS with
	 * SUMMARY_COLUMN_NAME_RES_ID instead of a sort order.
	 */
	public static final Map<String, PackagingTarget> PACKAGING_TARGETS;
	static {
		Map<String, PackagingTarget> m = new HashMap<String, PackagingTarget>();
		m.put("alarms",
				new PackagingTarget(
						7,
						AlarmsBackupColumns.SUMMARY_COLUMNS,
						AlarmsBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put(BookmarksBackupColumns.BACKUP_NAME,
				new PackagingTarget(
						4,
						BookmarksBackupColumns.SUMMARY_COLUMNS,
						BookmarksBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("calendar_events",
				new PackagingTarget(
						9,
						CalendarEventsBackupColumns.SUMMARY_COLUMNS,
						CalendarEventsBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("calllog",
				new PackagingTarget(
						2,
						CallLogBackupColumns.SUMMARY_COLUMNS,
						CallLogBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("contact_data",
				new PackagingTarget(
						1,
						ContactDataBackupColumns.SUMMARY_COLUMNS,
						ContactDataBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("settings_system",
				new PackagingTarget(
						5,
						SettingsSystemBackupColumns.SUMMARY_COLUMNS,
						SettingsSystemBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("sms",
				new PackagingTarget(
						3,
						SmsBackupColumns.SUMMARY_COLUMNS,
						SmsBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("mms",
				new PackagingTarget(
						11,
						MmsBackupColumns.SUMMARY_COLUMNS,
						MmsBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		m.put("user_dictionary",
				new PackagingTarget(
						8,
						UserDictionaryBackupColumns.SUMMARY_COLUMNS,
						UserDictionaryBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));
		// This entry uses the five-argument constructor, with an extra Integer.MIN_VALUE, and its
		// first integer is 2, where AppDataPackager uses 10 for the same key.
		m.put("music_playlist_members",
				new PackagingTarget(
						2,
						Integer.MIN_VALUE,
						MusicPlaylistMembersBackupColumns.SUMMARY_COLUMNS,
						MusicPlaylistMembersBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));

		PACKAGING_TARGETS = Collections.unmodifiableMap(m);
	}

	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}

}
