/*
 * Stores backup metadata as name and value rows in an index log table. Every row carries the
 * backup's uid, and temp chooses the temporary table instead of the main one. The schedule is
 * packed into one tab-separated string.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupMetadata;
import jp.co.milarix.backup.schema.KeyValueSettings;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public final class BackupIndexLogWriter {

	public static void writeIndexLog(
			SQLiteDatabase database,
			BackupMetadata metadata,
			boolean temp) {
		String table = temp ? "t_tmp_index_log" : "t_index_log";
		String[][] values = {
				{ "country", metadata.getLocaleCountry() },
				{ "lang", metadata.getLocaleLanguage() },
				{ "device_model", metadata.getModel() },
				{ "firmware_version", String.valueOf(metadata.getApiLevel()) },
				{ "career", metadata.getSimOperator() },
				{ "bearer_type", metadata.getActiveNetworkType() },
				{ "schedule_setting", buildScheduleSetting(metadata.getScheduleDtStart(), metadata.getScheduleRRule()) },
				{ "backup_error", "" },
		};
		// One ContentValues is reused: the uid stays set while each pass overwrites the name and
		// value. If an insert fails, insertOrThrow throws and the rows already inserted remain,
		// unless the caller wraps the calls in a transaction.
		ContentValues record = new ContentValues();
		record.put(KeyValueSettings.UID.name, metadata.getUid());
		for (String[] value : values) {
			record.put(KeyValueSettings.NAME.name, value[0]);
			record.put(KeyValueSettings.VALUE.name, value[1]);
			database.insertOrThrow(table, null, record);
		}
	}

	/**
	 * Builds the schedule as the id, then the frequency code, a tab and a detail. For example, id
	 * 42 with a weekly rule gives "42", a tab, the frequency, a tab and the OR of the byday
	 * values. With no rule the result is just the id, or "" if the id is also null. A rule with no
	 * id starts directly with the frequency. Frequencies other than weekly and monthly, and
	 * monthly rules with no day, end in a trailing tab.
	 */
	private static String buildScheduleSetting(Long scheduleId, String scheduleRecurrence) {
		StringBuilder builder = new StringBuilder();
		if (scheduleId != null) {
			builder.append(scheduleId);
		}
		if (!TextUtils.isEmpty(scheduleRecurrence)) {
			if (!TextUtils.isEmpty(builder)) {
				builder.append("\t");
			}
			EventRecurrence recurrence = new EventRecurrence();
			recurrence.parse(scheduleRecurrence);
			builder.append(recurrence.freq);
			builder.append("\t");
			switch (recurrence.freq) {
			case EventRecurrence.WEEKLY:
				// day-of-week flags combined into one mask
				int value = 0;
				for (int i=0;i<recurrence.bydayCount;i++) {
					value |= recurrence.byday[i];
				}
				builder.append(value);
				break;
			case EventRecurrence.MONTHLY:
				if (recurrence.bymonthdayCount > 0) {
					// Only the last month-day in the rule is kept.
					builder.append(recurrence.bymonthday[recurrence.bymonthdayCount - 1]);
				}
				break;
			default:
				break;
			}
		}
		return builder.toString();
	}
}
