/*
 * Writes device and schedule facts as name/value rows for the index log. The names are country,
 * language, model, API level, SIM operator, network type, the schedule setting, and an empty
 * backup_error. setTemporary must be called before extract to choose the temporary table instead
 * of the regular one. toScheduleSetting flattens the schedule start and recurrence rule into one
 * tab-separated string.
 */
package jp.co.milarix.backup.process.indexserver;

import android.content.Context;
import android.content.ContentValues;
import android.text.TextUtils;

import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

import java.io.IOException;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.columns.IndexLogColumns;

/**
 * APIレベル4対応のインデックス用ログデータextractor。
 */
public class IndexLogExtractor4 implements IndexLogExtractor {
	/**
	 * This is false by default, so extract writes to t_index_log unless setTemporary(true) was
	 * called beforehand.
	 */
	private boolean mTemporary;

	@Override
	public boolean isAvailable(Context context) {
		return true;
	}

	@Override
	public void extract(BackupContext context) throws IOException {
		String[][] entries = { { "country", context.getMetadata().getLocaleCountry() },
				{ "lang", context.getMetadata().getLocaleLanguage() },
				{ "device_model", context.getMetadata().getModel() },
				{ "firmware_version", String.valueOf(context.getMetadata().getApiLevel()) },
				{ "career", context.getMetadata().getSimOperator() },
				{ "bearer_type", context.getMetadata().getActiveNetworkType() },
				{
						"schedule_setting",
						toScheduleSetting(
								context.getMetadata().getScheduleDtStart(),
								context.getMetadata()
										.getScheduleRRule()) },
				{ "backup_error", "" }
		};

		final String tableName;
		if (mTemporary) {
			tableName = "t_tmp_index_log";
		} else {
			tableName = "t_index_log";
		}

		ContentValues record = new ContentValues();
		// The UID is put once outside the loop, and each pass overwrites only NAME and VALUE, so
		// every row carries the same UID.
		record.put(IndexLogColumns.UID.name, context.getMetadata().getUid());
		for (String[] entry : entries) {
			record.put(IndexLogColumns.NAME.name, entry[0]);
			record.put(IndexLogColumns.VALUE.name, entry[1]);

			context.getInternalDatabase().insertOrThrow(tableName, null, record);
		}
	}

	@Override
	public void setTemporary(boolean temporary) {
		mTemporary = temporary;
	}

	/**
	 * Builds "dtstart, tab, freq, tab, detail". A missing dtstart drops the leading value and its
	 * tab. An empty rule yields just the dtstart, or "" if both inputs are absent. For example,
	 * dtstart 1000 with a weekly rule gives "1000", a tab, the freq constant, a tab, then the OR
	 * of the by-day values.
	 */
	protected String toScheduleSetting(Long dtstart, String freq) {
		StringBuilder settings = new StringBuilder();
		if (dtstart != null) {
			settings.append(dtstart);
		}
		if (!TextUtils.isEmpty(freq)) {
			if (!TextUtils.isEmpty(settings)) {
				// separate with tab char
				settings.append("\t");
			}
			EventRecurrence recurrence = new EventRecurrence();
			recurrence.parse(freq);

			// 周波数
			settings.append(recurrence.freq).append("\t");

			// 実行日・曜日情報
			switch (recurrence.freq) {
			case EventRecurrence.WEEKLY:
				int byday = 0;
				for (int i = 0; i < recurrence.bydayCount; i++) {
					// Day entries are combined with bitwise OR into one integer, so their order in
					// the rule doesn't matter and repeated days collapse.
					byday |= recurrence.byday[i];
				}
				settings.append(byday);
				break;
			case EventRecurrence.MONTHLY:
				if (recurrence.bymonthdayCount > 0) {
					// Only the last listed month day is kept; earlier ones are dropped.
					int bymonthday = recurrence.bymonthday[recurrence.bymonthdayCount - 1];
					settings.append(bymonthday);
				}
				break;
			default:
				// NOP
				break;
			}
		}
		return settings.toString();
	}

}
