/*
 * Records the settings of one backup as name/value rows in an index log table, one row per
 * setting, all sharing the backup's UID. The schedule is first flattened into a tab-separated
 * string by toScheduleSetting.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.columns.IndexLogColumns;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public final class IndexLogUtil {

	private IndexLogUtil() {}

	public static void insertBackupMetadataToIndexLog(SQLiteDatabase db,
			BackupMetadata metaData, boolean temporary) {
		String[][] values = {
				{ "country", metaData.getLocaleCountry() },
				{ "lang", metaData.getLocaleLanguage() },
				{ "device_model", metaData.getModel() },
				{ "firmware_version", String.valueOf(metaData.getApiLevel()) },
				{ "career", metaData.getSimOperator() },
				{ "bearer_type", metaData.getActiveNetworkType() },
				{ "schedule_setting", toScheduleSetting(
						metaData.getScheduleDtStart(),
						metaData.getScheduleRRule()) },
				{ "backup_error", "" }
		};
		String tableName;
		if (temporary) {
			tableName = "t_tmp_index_log";
		} else {
			tableName = "t_index_log";
		}
		ContentValues cv = new ContentValues();
		cv.put(IndexLogColumns.UID.name, metaData.getUid());
		// The same ContentValues is reused: UID stays, and NAME and VALUE are overwritten on each
		// pass, so eight rows are inserted. insertOrThrow throws at the first row that fails.
		for (String[] val : values) {
	        cv.put(IndexLogColumns.NAME.name, val[0]);
	        cv.put(IndexLogColumns.VALUE.name, val[1]);
	        db.insertOrThrow(tableName, null, cv);
		}
	}

	/**
	 * Builds "start TAB freq TAB detail", leaving out the start and its tab when dtStart is null,
	 * and returning "" when both inputs are empty. Weekly rules OR the BYDAY masks into one
	 * number, and monthly rules take the last BYMONTHDAY value. For example, dtStart 1000 with a
	 * monthly BYMONTHDAY=15 gives 1000, the MONTHLY constant and 15.
	 */
	private static String toScheduleSetting(Long dtStart, String rRule) {
		StringBuilder sb = new StringBuilder();
		if (dtStart != null) {
			sb.append(dtStart);
		}
		if (!TextUtils.isEmpty(rRule)) {
			if (!TextUtils.isEmpty(sb)) {
				sb.append("\t");
			}
			final EventRecurrence er = new EventRecurrence();
			er.parse(rRule);
			sb.append(er.freq);
			sb.append("\t");
			switch (er.freq) {
			case EventRecurrence.WEEKLY:
				int bit = 0;
				for(int i = 0; i < er.bydayCount; i++) {
					bit |= er.byday[i];
				}
				sb.append(bit);
				break;
			case EventRecurrence.MONTHLY:
				sb.append(er.bymonthday[er.bymonthdayCount - 1]);
				break;
			// These frequencies carry no detail, so the string ends with the tab after the
			// frequency.
			case EventRecurrence.DAILY:
			case EventRecurrence.YEARLY:
			case EventRecurrence.HOURLY:
			case EventRecurrence.MINUTELY:
			case EventRecurrence.SECONDLY:
				break;
			}
		}
		return sb.toString();
	}
}
