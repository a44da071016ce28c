/*
 * Reads and writes one recurring sync schedule row in the t_backup_autosync_schedule table of the
 * database passed to the constructor. loadSchedule maps the row with the lowest row id into a
 * BackupAutoSyncScheduleDto, or returns null when the table is empty. saveSchedule turns a
 * frequency code (4, 5 or 6), selected weekdays, a day of month and a time into a recurrence rule
 * string and a start timestamp. It then updates the row with the given id, or inserts a new row,
 * inside a transaction. buildRecurrence supplies the rule, while the start date is worked out
 * separately from the current local calendar.
 */
package jp.co.milarix.backup.model.autosync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.backup.schema.WifiSchedule;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.ArrayUtils;
import jp.co.milarix.common.CursorUtils;

/**
 * WIFI同期スケジュールのデータストアです。
 *
 */
public class PcAutoSyncScheduleStore {
	private final SQLiteDatabase database;

	public PcAutoSyncScheduleStore(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * 現在のスケジュール設定を読み込みます。
	 * @return スケジュール設定
	 */
	public BackupAutoSyncScheduleDto loadSchedule() {
		// Sorted by row id with a limit of "1", so only the first row is read even when the table
		// holds several.
		Cursor cursor = database.query(
				"t_backup_autosync_schedule",
				new String[] {
						WifiSchedule.rowId.name,
						WifiSchedule.ssid.name,
						WifiSchedule.dtStart.name,
						WifiSchedule.rrule.name,
						WifiSchedule.timeAfter.name,
						WifiSchedule.syncPath.name,
						WifiSchedule.storageType.name,
				}, null, null, null, null,
				WifiSchedule.rowId.name, "1");
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			BackupAutoSyncScheduleDto calendarDto = new BackupAutoSyncScheduleDto();
			// Columns are read by position, so indexes 0 to 6 must stay in the same order as the
			// projection above.
			calendarDto.id = cursor.getLong(0);
			calendarDto.ssid = cursor.getString(1);
			calendarDto.dtstart = CursorUtils.readLong(cursor, 2);
			calendarDto.rrule = cursor.getString(3);
			calendarDto.timeAfter = CursorUtils.readInteger(cursor, 4);
			calendarDto.syncpath = cursor.getString(5);
			calendarDto.storagetype = CursorUtils.readInteger(cursor, 6);
			return calendarDto;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 現在のスケジュール設定を更新します。
	 * @param wifiScheduleId wifiScheduleId
	 * @param ssid ssid
	 * @param freq freq
	 * @param byDay byDay
	 * @param monthDay monthDay
	 * @param hour hour
	 * @param minute minute
	 * @param timeAfter timeAfter
	 * @param syncPath syncPath
	 * @param storageType storageType
	 */
	public void saveSchedule(Long wifiScheduleId,
			String ssid, int freq, int[] byDay,
			int monthDay, int hour, int minute, int timeAfter,
			String syncPath, int storageType) {
		// The rule is built and logged before the frequency check, so a code other than 4, 5 or 6
		// reaches the IllegalStateException below and nothing is written.
		String rrule = buildRecurrence(freq, byDay, monthDay).toString();
		Log.d("PcAutoSyncSettingModel", "New rrule: " + rrule);
		GregorianCalendar date;

		if (freq == 4) {
			date = new GregorianCalendar();
			// The maximum of HOUR_OF_DAY is 23, so the start moves back one day when the window
			// would pass midnight: hour 22 with timeAfter 3 gives 25, which is more than 23, so
			// dtstart becomes yesterday at 22:00.
			if (date.getActualMaximum(Calendar.HOUR_OF_DAY) < hour
					+ timeAfter) {
				date.add(Calendar.DATE, -1);
			}
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minute);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
		} else if (freq == 5) {
			date = new GregorianCalendar();
			if (date.getActualMaximum(Calendar.HOUR_OF_DAY) < hour
					+ timeAfter) {
				date.add(Calendar.DATE, -1);
			}
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minute);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);

			// byDay must hold at least one value in the form EventRecurrence.calendarDay2Day returns, or this
			// loop never ends.
			while (!ArrayUtils.containsInt(byDay, EventRecurrence
					.calendarDay2Day(date.get(Calendar.DAY_OF_WEEK)))) {
				// The date steps forward one day at a time from the computed start until its
				// weekday is in byDay, so dtstart falls on the first selected weekday.
				date.add(Calendar.DATE, 1);
			}
		} else if (freq == 6) {
			date = new GregorianCalendar();
			// The day is clamped to the current month's length, so monthDay 31 in a 30-day month
			// gives the 30th. The date stays in the current month even if that day has already
			// passed.
			date.set(Calendar.DATE, Math.min(monthDay, date
					.getActualMaximum(Calendar.DATE)));
			date.set(Calendar.HOUR_OF_DAY, hour);
			date.set(Calendar.MINUTE, minute);
			date.set(Calendar.SECOND, 0);
			date.set(Calendar.MILLISECOND, 0);
		} else {
			throw new IllegalStateException("mFreq=" + freq);
		}

		ContentValues cv = new ContentValues();
		cv.put(WifiSchedule.dtStart.name, date.getTimeInMillis());
		cv.put(WifiSchedule.rrule.name, rrule);
		cv.put(WifiSchedule.timeAfter.name, timeAfter);
		cv.put(WifiSchedule.ssid.name, ssid);
		cv.put(WifiSchedule.storageType.name, storageType);
		cv.put(WifiSchedule.syncPath.name, syncPath);

		Log.d("PcAutoSyncSettingModel", "dtstart: "
				+ date.getTime());

		// The update or insert runs in a transaction and is committed only when
		// setTransactionSuccessful is reached.
		database.beginTransaction();
		try {
			if (wifiScheduleId != null) {
				String whereClause = WifiSchedule.rowId.name + "="
						+ wifiScheduleId;
				database.update("t_backup_autosync_schedule", cv,
						whereClause, null);
			} else {
				// With no id, a new row is inserted, which loadSchedule will then return if it has
				// the lowest row id.
				database.insert("t_backup_autosync_schedule", null, cv);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 現在の各種設定から再発情報を構築します。
	 *
	 * @param freq 周期
	 * @param byDay 曜日
	 * @param dayOfMonth 日付
	 * @return 再発情報
	 */
	private static EventRecurrence buildRecurrence(int freq, int []byDay,
			int dayOfMonth) {
		EventRecurrence recur = new EventRecurrence();
		switch (freq) {
		case 4: {
			// All by-day, by-month-day and set-position lists are cleared, so the rule repeats
			// every interval with no filtering.
			recur.freq = 4;
			recur.interval = 1;
			recur.bydayCount = 0;
			recur.byday = null;
			recur.bymonthdayCount = 0;
			recur.bymonthday = null;
			recur.bysetposCount = 0;
			recur.bysetpos = null;
			break;
		}
		case 5: {
			recur.freq = 5;
			recur.interval = 1;
			int [] days = byDay;
			// bydayNum pairs each byday entry with a zero, so no weekday carries an ordinal
			// position.
			int [] num = new int[days.length];
			for (int i = 0; i < num.length; i++) {
				num[i] = 0;
			}
			recur.byday = days;
			recur.bydayNum = num;
			recur.bydayCount = days.length;

			recur.bymonthdayCount = 0;
			recur.bysetposCount = 0;
			break;
		}
		case 6: {
			recur.freq = 6;
			recur.bydayCount = 0;

			// 28日以降の指定は28日から指定日までの日付を列挙する
			int dayCount = (dayOfMonth < 28 ? 1 : dayOfMonth - 28 + 1);
			int setPosCount = (dayCount == 1 ? 0 : 1);

			recur.bymonthdayCount = dayCount;
			recur.bysetposCount = setPosCount;
			int [] monthDays = new int[dayCount];
			int [] setPos = new int[setPosCount];
			for (int i = 0; i < dayCount; i++) {
				monthDays[i] = (dayCount == 1 ? dayOfMonth : 28 + i);
			}
			if (setPosCount > 0) {
				setPos[0] = -1;
			}
			recur.bymonthday = monthDays;
			recur.bysetpos = setPos;
			break;
		}

		}

		// The week start comes from the default locale's first day of the week, converted with
		// calendarDay2Day.
		recur.wkst = EventRecurrence.calendarDay2Day(Calendar.getInstance().getFirstDayOfWeek());

		return recur;
	}
}
