/*
 * A restore-only summary packager that keeps the parent's summary table but never writes anything.
 * Its static map has the same ten entries and arguments as AppDataSummaryPackager's.
 * getPackagingTargets is overridden to return this class's own copy. pack is overridden to do no
 * work and report an empty result.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.milarix.backup.util.AbstractCsvPackager.PackagingTarget;
import jp.co.milarix.backup.util.BackupDestination;

/**
 * 復元専用のサマリーパッケージャ。
 */
public class AppDataSummaryPackagerDocomoBackup extends AppDataSummaryPackager {

	/**
	 * This static field hides the parent's field of the same name. Code that names
	 * AppDataSummaryPackager.PACKAGING_TARGETS directly still gets the parent's map.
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
		m.put("music_playlist_members",
				new PackagingTarget(
						2,
						Integer.MIN_VALUE,
						MusicPlaylistMembersBackupColumns.SUMMARY_COLUMNS,
						MusicPlaylistMembersBackupColumns.SUMMARY_COLUMN_NAME_RES_ID));

		PACKAGING_TARGETS = Collections.unmodifiableMap(m);
	}

	/**
	 * The override is needed because a hidden static field does not change what the parent's
	 * getPackagingTargets returns.
	 */
	@Override
	public Map<String, PackagingTarget> getPackagingTargets() {
		return PACKAGING_TARGETS;
	}

	/**
	 * All arguments are ignored and nothing is read or written. A new, empty, mutable HashMap is
	 * returned on each call, so callers see zero packed entries. Although the method declares
	 * IOException, it never throws it.
	 */
	@Override
	public Map<Integer, Long> pack(Context context, SQLiteDatabase db,
			Long backupId, BackupDestination destination) throws IOException {
		/*
		 * do nothing because this object can only be used to restore.
		 */
		return new HashMap<Integer, Long>();
	}
}
