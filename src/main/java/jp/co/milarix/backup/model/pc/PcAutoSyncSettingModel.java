/*
 * Reads and writes the auto-sync schedule stored in the t_backup_autosync_schedule table of an
 * internal SQLite database. Reading returns the row with the lowest _ID, or null when the table is
 * empty. Saving turns frequency, weekdays, month day and time of day into an RRULE string via
 * EventRecurrence and into a first-run time in milliseconds. It then updates the given id or
 * inserts a new row inside a transaction. The start time depends on the current clock and default
 * time zone when save runs.
 */
package jp.co.milarix.backup.model.pc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.milarix.backup.columns.BackupAutoSyncScheduleColumns;
import jp.co.milarix.backup.dto.BackupAutoSyncScheduleDto;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;
import jp.co.milarix.common.ArrayUtils;
import jp.co.milarix.common.CursorUtils;

public class PcAutoSyncSettingModel {

	private static final String TAG = "PcAutoSyncSettingModel";

	private final SQLiteDatabase mInternalDb;

	public PcAutoSyncSettingModel(SQLiteDatabase internalDb) {
		mInternalDb = internalDb;
	}

	public BackupAutoSyncScheduleDto queryBackupAutoSyncScheduleLimitOne() {
		// Ordering by _ID with a limit of 1 picks the oldest row when several exist, and the
		// column order here fixes the indexes read below.
		final Cursor c = mInternalDb.query("t_backup_autosync_schedule",
				new String[]{
						BackupAutoSyncScheduleColumns._ID.name,
						BackupAutoSyncScheduleColumns.SSID.name,
						BackupAutoSyncScheduleColumns.DTSTART.name,
						BackupAutoSyncScheduleColumns.RRULE.name,
						BackupAutoSyncScheduleColumns.TIMEAFTER.name,
						BackupAutoSyncScheduleColumns.SYNCPATH.name,
						BackupAutoSyncScheduleColumns.STORAGETYPE.name,
				},
				null, null, null, null,
				BackupAutoSyncScheduleColumns._ID.name, "1");
		try {
			// An empty table yields null, and the finally block closes the cursor on every path,
			// including this early return.
			if (!c.moveToFirst()) {
				return null;
			}
			final BackupAutoSyncScheduleDto dto = new BackupAutoSyncScheduleDto();
			dto.id = c.getLong(0);
			dto.ssid = c.getString(1);
			dto.dtstart = CursorUtils.getLong(c, 2);
			dto.rrule = c.getString(3);
			dto.timeAfter = CursorUtils.readInteger(c, 4);
			dto.syncpath = c.getString(5);
			dto.storagetype = CursorUtils.readInteger(c, 6);
			return dto;
		} finally {
			c.close();
		}
	}

	public void save(Long id, String ssid, int freq, int[] byday, int bymonthday, int hour,
	                 int minute,
	                 int timeAfter, String syncPath, int storageType) {
		// The values are built before the transaction opens, so an unsupported freq throws
		// IllegalStateException without touching the database.
		final ContentValues cv = getContentValues(ssid, freq, byday, bymonthday, hour, minute,
				timeAfter, syncPath, storageType);
		mInternalDb.beginTransaction();
		try {
			if (id != null) {
				// A non-null id updates that row; a null id inserts, which adds a further row even
				// if one already exists.
				final String where = BackupAutoSyncScheduleColumns._ID.name + "=" + id;
				mInternalDb.update("t_backup_autosync_schedule", cv, where, null);
			} else {
				mInternalDb.insert("t_backup_autosync_schedule", null, cv);
			}
			// Without this call, endTransaction rolls the write back.
			mInternalDb.setTransactionSuccessful();
		} finally {
			mInternalDb.endTransaction();
		}
	}

	private static ContentValues getContentValues(String ssid, int freq, int[] byday,
	                                              int monthDay, int hour, int minute,
	                                              int timeAfter,
	                                              String syncPath, int storageType) {
		final EventRecurrence recurrence = createRecurrence(freq, byday, monthDay);
		final String rrule = recurrence.toString();
		Log.d(TAG, "New rrule: " + rrule);
		final GregorianCalendar dtstart;
		if (freq == EventRecurrence.DAILY) {
			dtstart = new GregorianCalendar();
			// When hour plus timeAfter passes the day's last hour, the start moves back one day.
			// For example, hour 22 with timeAfter 3 gives 25, which exceeds 23, so the start
			// becomes yesterday at 22:00.
			if (dtstart.getActualMaximum(Calendar.HOUR_OF_DAY) < hour + timeAfter) {
				dtstart.add(Calendar.DAY_OF_MONTH, -1);
			}
			dtstart.set(Calendar.HOUR_OF_DAY, hour);
			dtstart.set(Calendar.MINUTE, minute);
			dtstart.set(Calendar.SECOND, 0);
			dtstart.set(Calendar.MILLISECOND, 0);
		} else if (freq == EventRecurrence.WEEKLY) {
			dtstart = new GregorianCalendar();
			if (dtstart.getActualMaximum(Calendar.HOUR_OF_DAY) < hour + timeAfter) {
				dtstart.add(Calendar.DAY_OF_MONTH, -1);
			}
			dtstart.set(Calendar.HOUR_OF_DAY, hour);
			dtstart.set(Calendar.MINUTE, minute);
			dtstart.set(Calendar.SECOND, 0);
			dtstart.set(Calendar.MILLISECOND, 0);
			// This steps forward day by day until the weekday is one of byday, so the start lands
			// on the first selected weekday from that date on.
			while (!ArrayUtils.containsInt(byday, EventRecurrence.calendarDay2Day(dtstart
					.get(Calendar.DAY_OF_WEEK)))) {
				dtstart.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else if (freq == EventRecurrence.MONTHLY) {
			dtstart = new GregorianCalendar();
			// This clamps the month day to this month's length, so 31 in a 30-day month becomes
			// the 30th. The result may fall earlier in the month than now.
			dtstart.set(Calendar.DAY_OF_MONTH,
					Math.min(monthDay, dtstart.getActualMaximum(Calendar.DAY_OF_MONTH)));
			dtstart.set(Calendar.HOUR_OF_DAY, hour);
			dtstart.set(Calendar.MINUTE, minute);
			dtstart.set(Calendar.SECOND, 0);
			dtstart.set(Calendar.MILLISECOND, 0);
		} else {
			throw new IllegalStateException("mFreq=" + freq);
		}
		final ContentValues cv = new ContentValues();
		cv.put(BackupAutoSyncScheduleColumns.DTSTART.name, dtstart.getTimeInMillis());
		cv.put(BackupAutoSyncScheduleColumns.RRULE.name, rrule);
		cv.put(BackupAutoSyncScheduleColumns.TIMEAFTER.name, timeAfter);
		cv.put(BackupAutoSyncScheduleColumns.SSID.name, ssid);
		cv.put(BackupAutoSyncScheduleColumns.STORAGETYPE.name, storageType);
		cv.put(BackupAutoSyncScheduleColumns.SYNCPATH.name, syncPath);
		Log.d(TAG, "dtstart: " + dtstart.getTime());
		return cv;
	}

	private static EventRecurrence createRecurrence(int freq, int[] byday, int monthDay) {
		final EventRecurrence recurrence = new EventRecurrence();
		switch (freq) {
			case EventRecurrence.DAILY:
				recurrence.freq = EventRecurrence.DAILY;
				recurrence.interval = 1;
				recurrence.bydayCount = 0;
				recurrence.byday = null;
				recurrence.bymonthdayCount = 0;
				recurrence.bymonthday = null;
				recurrence.bysetposCount = 0;
				recurrence.bysetpos = null;
				break;
			case EventRecurrence.WEEKLY:
				recurrence.freq = EventRecurrence.WEEKLY;
				recurrence.interval = 1;
				// This creates one zero entry per selected weekday, which keeps bydayNum the same
				// length as byday.
				int[] bydayNum = new int[byday.length];
				for (int i = 0; i < bydayNum.length; i++) {
					bydayNum[i] = 0;
				}
				recurrence.byday = byday;
				recurrence.bydayNum = bydayNum;
				recurrence.bydayCount = byday.length;
				recurrence.bymonthdayCount = 0;
				recurrence.bysetposCount = 0;
				break;
			case EventRecurrence.MONTHLY:
				recurrence.freq = EventRecurrence.MONTHLY;
				recurrence.bydayCount = 0;

				int monthDayCount;
				// Days below 28 map to that single day. Days of 28 and up become the range 28 to
				// monthDay, with bysetpos -1 picking the last matching day. For example, monthDay
				// 30 gives bymonthday [28,29,30] and bysetpos [-1], so a 28-day February still
				// fires on the 28th.
				if (monthDay < 28) {
					monthDayCount = 1;
				} else {
					monthDayCount = (monthDay - 28) + 1;
				}
				int monthSetPosCount = (monthDayCount == 1) ? 0 : 1;

				recurrence.bydayCount = 0;
				recurrence.bymonthdayCount = monthDayCount;
				recurrence.bysetposCount = monthSetPosCount;

				int[] bymonthday = new int[monthDayCount];
				int[] bysetpos = new int[monthSetPosCount];
				for (int i = 0; i < monthDayCount; i++) {
					bymonthday[i] = (monthDayCount == 1) ? monthDay :
							(i + 28);
				}
				if (monthSetPosCount > 0) {
					bysetpos[0] = -1;
				}
				recurrence.bymonthday = bymonthday;
				recurrence.bysetpos = bysetpos;
				break;
		}
		// The week start follows the default locale's first day of week.
		recurrence.wkst = EventRecurrence.calendarDay2Day(Calendar.getInstance()
				.getFirstDayOfWeek());
		return recurrence;
	}
}
