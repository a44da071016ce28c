/*
 * Manages the single automatic backup schedule and the checks that run before a scheduled backup
 * starts. saveSchedule pauses auto upload by broadcast. In one transaction it replaces the
 * t_backup_schedule row and prunes other type-1 backups. It then writes the password, upload and
 * compression preferences, broadcasts a restart and starts ScheduleService. resetSchedule removes
 * the schedule the same way but sends no restart. buildScheduleValues turns a frequency, weekdays
 * or month day and a time into a first start time and an RRULE string, which loadSchedule later
 * parses back. The three AsyncTask subclasses do menu saving, pre-backup validation and the
 * account check off the main thread, and pass a code to abstract hooks on the main thread.
 */
package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.api.jscloud.AuthPreference;
import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.dao.BackupAudioDao;
import jp.co.milarix.backup.dao.BackupDao;
import jp.co.milarix.backup.dao.BackupGroupStateDao;
import jp.co.milarix.backup.dao.DocumentDao;
import jp.co.milarix.backup.dao.ImageDao;
import jp.co.milarix.backup.dao.StandardAppDataDao;
import jp.co.milarix.backup.dao.UserAppDataDao;
import jp.co.milarix.backup.dao.UserApplicationDao;
import jp.co.milarix.backup.dao.VideoDao;
import jp.co.milarix.backup.dto.BackupDto;
import jp.co.milarix.backup.receiver.AutoUploadStarterReceiver;
import jp.co.milarix.backup.schema.CalendarSchedule;
import jp.co.milarix.backup.service.ScheduleService;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.common.StringUtils;
import jp.co.milarix.com.android.calendarcommon.EventRecurrence;

public class AutoBackupScheduleUtil {

	/**
	 * Returns the lowest rowId in t_backup_schedule, or null when the table is empty; ordering by
	 * rowId with limit 1 keeps the pick stable if more than one row exists.
	 */
	public static Long findScheduleId(SQLiteDatabase schedule) {
		Cursor c = schedule.query("t_backup_schedule",
				new String[] { CalendarSchedule.rowId.name }, null, null, null,
				null, CalendarSchedule.rowId.name, "1");
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			} else {
				return null;
			}
		} finally {
			// Closing in finally releases the cursor even when getLong throws.
			c.close();
		}
	}

	/**
	 * Reads one schedule row into a ScheduleRecurrence. A null scheduleId or a missing row gives
	 * null backupId and dtstart with an empty EventRecurrence, so callers check those fields
	 * rather than the returned object for null.
	 */
	public static AutoBackupUtil.ScheduleRecurrence loadSchedule(SQLiteDatabase schedule,
			Long scheduleId) {
		Long backupId = null;
		Long dtstart = null;
		EventRecurrence rrule = new EventRecurrence();
		if (scheduleId != null) {
			Cursor c = schedule.query("t_backup_schedule", new String[] {
					CalendarSchedule.rowId.name, CalendarSchedule.backupId.name,
					CalendarSchedule.dtStart.name, CalendarSchedule.rrule.name },
					CalendarSchedule.rowId + "=" + scheduleId, null, null,
					null, null);
			try {
				if (c.moveToFirst()) {
					backupId = c.getLong(1);
					dtstart = c.getLong(2);
					String rruleStr = c.getString(3);
					// A null rrule column leaves the recurrence at its defaults instead of passing
					// null to parse.
					if (rruleStr != null) {
						rrule.parse(rruleStr);
					}
				}
			} finally {
				c.close();
			}
		}
		return new AutoBackupUtil.ScheduleRecurrence(backupId, dtstart, rrule);
	}

	/**
	 * Removes every type-1 backup that findByType returns, except the one whose id equals
	 * backupId; a null backupId removes all of them. For each backup, the child rows go first,
	 * then the BackupDao row, then the group states. Any exception is logged and swallowed, so
	 * rows deleted before the failure stay deleted unless the caller rolls back.
	 */
	public static void deleteBackupDataExcept(SQLiteDatabase backup,
			Long backupId) {
		try {
			List<BackupDto> backupList = BackupDao.findByType(backup, 1);
			for (BackupDto backupDto : backupList) {
				long existingBackupId = backupDto._id;
				// The null check must come first, because existingBackupId != backupId unboxes
				// backupId.
				if (backupId == null || existingBackupId != backupId) {
					StandardAppDataDao.deleteByBackupId(backup,
							existingBackupId);
					UserApplicationDao.deleteById(backup, existingBackupId);
					UserAppDataDao.deleteByBackupId(backup, existingBackupId);
					ImageDao.deleteByBackupId(backup, existingBackupId);
					VideoDao.deleteByBackupId(backup, existingBackupId);
					BackupAudioDao.deleteByParent(backup, existingBackupId);
					DocumentDao.deleteByBackupId(backup, existingBackupId);
					BackupDao.deleteById(backup, existingBackupId);
					BackupGroupStateDao.deleteByGroupId(backup,
							existingBackupId);
				}
			}
		} catch (Exception e) {
			Log.e("AutoBackupUtil2", "", e);
		}
	}

	/**
	 * Opens no transaction of its own; BackupStartTask calls it inside one so the deletes and the
	 * rewritten rows commit together.
	 */
	public static void deleteScheduleData(Context context,
			SQLiteDatabase backup, Long scheduleBackupId) {
		// Clears media and document rows, writes them again from MediaListCache and rebuilds the
		// group states. App data rows are kept.
		ImageDao.deleteByBackupId(backup, scheduleBackupId);
		BackupAudioDao.deleteByParent(backup, scheduleBackupId);
		VideoDao.deleteByBackupId(backup, scheduleBackupId);
		DocumentDao.deleteByBackupId(backup, scheduleBackupId);
		BackupMenuUtil2.saveImageRecords(backup, scheduleBackupId);
		BackupMenuUtil2.saveVideoRecords(backup, scheduleBackupId);
		BackupMenuUtil2.saveAudioRecords(backup, scheduleBackupId);
		BackupMenuUtil2.saveDocumentRecords(backup, scheduleBackupId);
		BackupMenuUtil2.rebuildGroupStates(context, backup, scheduleBackupId);
	}

	/**
	 * Replaces the schedule and applies all related settings. Order matters: auto upload is
	 * pointed at backup id -1 and paused before any table changes, and it is restarted only after
	 * every preference is written. If the preference commit fails, the exception skips the restart
	 * broadcast and the service start.
	 */
	public static void saveSchedule(Context context, SQLiteDatabase schedule,
			Long scheduleId, Long scheduleBackupId, String password,
			AutoUploadUtil2.AutoUploadConfig uploadStatus, int freq,
			int[] byday, int bymonthDay, int hour, int minute,
			AutoBackupUtil.UploadSettings uploadSettings) {

		AutoUploadUtil.setAutoUploadBackupId(context, -1);

		Intent pauseIntent = new Intent(context,
				AutoUploadStarterReceiver.class);
		// This broadcast to AutoUploadStarterReceiver carries no action; the restart later in this
		// method uses the same receiver with an explicit action.
		context.sendBroadcast(pauseIntent);

		// Deleting the old rows, pruning other backups and inserting the new row share one
		// transaction on this handle, so an exception before setTransactionSuccessful rolls back
		// all three.
		schedule.beginTransaction();
		try {
			if (scheduleId != null) {
				// Removes all rows of the table, not only the one with scheduleId.
				schedule.delete("t_backup_schedule", null, null);
			}
			deleteBackupDataExcept(schedule, scheduleBackupId);
			ContentValues scheduleValues = buildScheduleValues(
					scheduleBackupId, freq, byday, bymonthDay, hour, minute);
			schedule.insert("t_backup_schedule", null, scheduleValues);
			schedule.setTransactionSuccessful();
		} finally {
			schedule.endTransaction();
		}

		// An empty password clears the stored one rather than saving an empty value.
		if (StringUtils.isEmpty(password)) {
			BackupUtils.clearSchedulePassword(context);
		} else {
			BackupUtils.setSchedulePassword(context, password);
		}

		// Boolean.TRUE.equals turns a null flag into false, so unset config fields disable that
		// upload category.
		AutoUploadUtil.setAutoUploadPrefs(context,
				Boolean.TRUE.equals(uploadStatus.getAutoUpload()),
				Boolean.TRUE.equals(uploadStatus.getAutoUploadImage()),
				Boolean.TRUE.equals(uploadStatus.getAutoUploadAudio()),
				Boolean.TRUE.equals(uploadStatus.getAutoUploadVideo()),
				Boolean.TRUE.equals(uploadStatus.getAutoUploadDocument()));

		SharedPreferences prefs = ContextUtils.getDefaultPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("pref_enable_upload_only_wifi",
				Boolean.TRUE.equals(uploadSettings.uploadOnlyWifi));
		editor.putBoolean("pref_enable_upload_only_charging",
				Boolean.TRUE.equals(uploadSettings.uploadOnlyCharging));
		editor.putBoolean("pref_enable_upload_also_roaming",
				Boolean.TRUE.equals(uploadSettings.uploadAlsoRoaming));
		editor.putString("save_limit",
				String.valueOf(uploadSettings.saveLimit));
		// Unlike apply, commit writes synchronously and reports failure; a failure is raised as
		// PreferenceCommitFailedException.
		if (!editor.commit()) {
			throw new PreferenceCommitFailedException();
		}

		ImageCompressUtil.setCompressionEnabled(context,
				uploadSettings.autoUploadEnabled);

		Intent resumeIntent = new Intent(context,
				AutoUploadStarterReceiver.class);
		resumeIntent
				.setAction("jp.co.milarix.backup.receiver.AutoUploadStarterReceiver.ACTION_RESTART_AUTO_UPLOAD_SETTING");
		context.sendBroadcast(resumeIntent);

		// ContextCompat falls back to startService on platforms that lack startForegroundService.
		ContextCompat.startForegroundService(context, new Intent(context, ScheduleService.class));
	}

	/**
	 * Computes the first run time and the RRULE for a new schedule row. dtstart starts from now
	 * with seconds zeroed. freq 4 keeps today's date, freq 5 moves forward a day at a time until
	 * the weekday is in byday, and freq 6 moves to bymonthDay in the current month; any other freq
	 * throws IllegalStateException. Example: freq 5 run on a Monday with byday holding only
	 * Wednesday's code advances twice and lands on Wednesday at hour:minute.
	 */
	public static ContentValues buildScheduleValues(Long scheduleBackupId,
			int freq, int[] byday, int bymonthDay, int hour, int minute) {

		Time dtstart = new Time();
		dtstart.setToNow();
		dtstart.second = 0;

		String rruleStr = buildRecurrenceRule(freq, byday, bymonthDay);
		Log.d("AutoBackupUtil2", "New rrule: " + rruleStr);

		// 最初の発動日時を決定
		if (freq == 4) {
			dtstart.hour = hour;
			dtstart.minute = minute;
		} else if (freq == 5) {
			dtstart.hour = hour;
			dtstart.minute = minute;
			while (true) {
				if (containsDay(EventRecurrence.timeDay2Day(dtstart.weekDay), byday)) {
					break;
				}
				dtstart.monthDay += 1;
				// normalize carries an overflowing monthDay into the next month and recomputes
				// weekDay, which the loop test reads on its next pass.
				dtstart.normalize(true);
			}
		} else if (freq == 6) {
			// Clamps to the length of the current month. For example, bymonthDay 31 in a 30-day
			// month gives 30, so normalization does not push the first run into the next month.
			int maxDateOfMonth = Calendar.getInstance().getActualMaximum(
					Calendar.DATE);
			dtstart.monthDay = bymonthDay <= maxDateOfMonth ? bymonthDay
					: maxDateOfMonth;
			dtstart.hour = hour;
			dtstart.minute = minute;
		} else {
			throw new IllegalStateException("freq=" + freq);
		}

		ContentValues scheduleValues = new ContentValues();
		scheduleValues.put(CalendarSchedule.backupId.name, scheduleBackupId);
		scheduleValues.put(CalendarSchedule.dtStart.name,
				dtstart.toMillis(false));
		scheduleValues.put(CalendarSchedule.rrule.name, rruleStr);
		Log.d("AutoBackupUtil2",
				"dtstart: " + new Date(dtstart.toMillis(false)));
		return scheduleValues;
	}

	/**
	 * Builds the RRULE text through EventRecurrence, with wkst set from the default locale's first
	 * day of the week.
	 */
	private static String buildRecurrenceRule(int freq, int[] byday,
			int bymonthDay) {
		EventRecurrence recur = new EventRecurrence();
		switch (freq) {
		case EventRecurrence.DAILY:
			recur.freq = EventRecurrence.DAILY;
			recur.interval = 1;
			recur.bydayCount = 0;
			recur.byday = null;
			recur.bymonthdayCount = 0;
			recur.bymonthday = null;
			recur.bysetposCount = 0;
			recur.bysetpos = null;
			break;
		case EventRecurrence.WEEKLY:
			recur.freq = EventRecurrence.WEEKLY;
			recur.interval = 1;
			// bydayNum entries of 0 mean every occurrence of that weekday rather than the nth one
			// in the month.
			int[] weekNum = new int[byday.length];
			for (int i = 0; i < weekNum.length; i++) {
				weekNum[i] = 0;
			}
			recur.byday = byday;
			recur.bydayNum = weekNum;
			recur.bydayCount = byday.length;
			recur.bymonthdayCount = 0;
			recur.bysetposCount = 0;
			break;
		case EventRecurrence.MONTHLY:
			recur.freq = EventRecurrence.MONTHLY;
			recur.bydayCount = 0;
			// 28日以降は28日～指定日を並べ、月末(-1)で絞り込む
			int monCount = bymonthDay < 28 ? 1 : bymonthDay - 28 + 1;
			int minusOneCount = monCount == 1 ? 0 : 1;
			recur.bydayCount = 0;
			recur.bymonthdayCount = monCount;
			recur.bysetposCount = minusOneCount;
			int[] monDays = new int[monCount];
			int[] monDaysMinusOne = new int[minusOneCount];
			for (int i = 0; i < monCount; i++) {
				monDays[i] = monCount == 1 ? bymonthDay : 28 + i;
			}
			if (minusOneCount > 0) {
				monDaysMinusOne[0] = -1;
			}
			recur.bymonthday = monDays;
			recur.bysetpos = monDaysMinusOne;
			break;
		}

		// Calendar's day constant is converted with calendarDay2Day before it is stored as wkst.
		int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
		recur.wkst = EventRecurrence.calendarDay2Day(firstDayOfWeek);

		return recur.toString();
	}

	/**
	 * Linear search that returns false for an empty array.
	 */
	private static boolean containsDay(int day, int[] days) {
		for (int d : days) {
			if (d == day) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the schedule rows and the password, resets the auto upload config, pauses the
	 * receiver, then starts ScheduleService. Unlike saveSchedule, it sends no restart broadcast
	 * and leaves backup rows in place.
	 */
	public static void resetSchedule(Context context,
			SQLiteDatabase scheduleDb, Long scheduleId) {

		if (scheduleId != null) {
			scheduleDb.delete("t_backup_schedule", null, null);
		}

		BackupUtils.clearSchedulePassword(context);
		AutoUploadUtil2.resetAutoUpload(context);

		Intent pauseIntent = new Intent(context,
				AutoUploadStarterReceiver.class);
		context.sendBroadcast(pauseIntent);

		ContextCompat.startForegroundService(context, new Intent(context, ScheduleService.class));
	}

	/**
	 * Opens the database through BackupDbOpenHelper itself, so callers need no handle; the result
	 * is true when t_backup_schedule has any row.
	 */
	public static boolean hasSchedule() {
		SQLiteDatabase scheduleDb = BackupDbOpenHelper.getDatabase(false)
				.getWritableDatabase();
		Long scheduleId = findScheduleId(scheduleDb);
		return scheduleId != null;
	}

	/**
	 * Saves the selections held in info to the backup database off the main thread, then hands 1
	 * (saved) or 2 (RuntimeException, reported to CrashReporter) to onSaveResult on the main
	 * thread.
	 */
	public static abstract class MenuSaveTask extends
			AsyncTask<Void, Void, Integer> {

		protected final OnMemoryAutoBackupInfo info;
		protected final SQLiteDatabase backup;
		private final Context context;

		protected MenuSaveTask(Context context, SQLiteDatabase backup,
				OnMemoryAutoBackupInfo info) {
			this.context = context;
			this.backup = backup;
			this.info = info;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			long backupId = info.getBackupId();
			Long startTime = info.getStartTime();
			// The transaction opened here stays open until the finally block, which ends it on
			// both the success and the failure path.
			backup.beginTransaction();
			try {
				BackupDataSelectState newAppState = BackupMenuUtil2
						.applyStandardAppState(context, backup, backupId, startTime, info
								.getState1());
				BackupDataSelectState userAppData = BackupMenuUtil2.applyUserAppState(context,
						backup, backupId, startTime, info.getState6());
				backup.setTransactionSuccessful();
				// A null result from an apply call leaves the state already in info unchanged.
				if (newAppState != null) {
					info.setState1(newAppState);
				}
				if (userAppData != null) {
					info.setState6(userAppData);
				}
				BackupDataSelectState imageState = BackupMenuUtil2.applyImageState(context,
						backup, startTime, info.getState2());
				if (imageState != null) {
					info.setState2(imageState);
				}
				BackupDataSelectState videoState = BackupMenuUtil2.applyVideoState(context,
						backup, startTime, info.getState3());
				if (videoState != null) {
					info.setState3(videoState);
				}
				BackupDataSelectState voiceState = BackupMenuUtil2.applyAudioState(context,
						backup, startTime, info.getState4());
				if (voiceState != null) {
					info.setState4(voiceState);
				}
				BackupDataSelectState docState = BackupMenuUtil2.applyDocumentState(context,
						backup, startTime, info.getState5());
				if (docState != null) {
					info.setState5(docState);
				}
				// Runs after all six states are updated, so the client upload config is derived
				// from the final selections.
				info.setClientState(AutoUploadUtil2.AutoUploadConfig.synchronizeConfig(info));
				return 1;
			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return 2;
			} finally {
				backup.endTransaction();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSaveResult(result);
		}

		protected abstract void onSaveResult(Integer result);

	}

	/**
	 * Prepares the backup named by info and reports a code: 1 ready, 2 nothing to back up, 3 over
	 * 4 GiB, 4 no free space, 5 not enough free space, 6 auto upload on with no category chosen, 7
	 * storage sizes unavailable, 8 RuntimeException.
	 */
	public static abstract class BackupStartTask extends
			AsyncTask<Void, Void, Integer> {

		protected final OnMemoryAutoBackupInfo info;
		protected final SQLiteDatabase backup;
		private final Context context;

		protected BackupStartTask(Context context, SQLiteDatabase backup,
				OnMemoryAutoBackupInfo info) {
			this.context = context;
			this.backup = backup;
			this.info = info;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				long scheduleBackupId = info.getBackupId();

				int mode = info.getMode();
				// Mode 1 keeps the name from info; every other mode uses the localized schedule
				// backup label.
				String scheduleBackupName = mode == 1 ? info
						.getName() : context
						.getString(R.string.word_schedule_backup);
				// Status, name and the rebuilt media rows commit together before the size
				// calculation, so the total is read from the new rows.
				backup.beginTransaction();
				try {
					BackupDao.updateStatus(backup, scheduleBackupId,
							mode);
					BackupDao.updateName(backup, scheduleBackupId,
							scheduleBackupName);
					deleteScheduleData(context, backup, scheduleBackupId);
					backup.setTransactionSuccessful();
				} finally {
					backup.endTransaction();
				}

				BackupSizeCalculator calculator = new BackupSizeCalculator(
						context, backup);
				long backupSize = calculator.totalSize(
						2,
						scheduleBackupId);
				if (backupSize == 0) {
					return 2;
				}
				// Mode 14 skips the size and storage checks; its result depends only on the client
				// upload flags.
				if (mode == 14) {
					AutoUploadUtil2.AutoUploadConfig status = info.getClientState();

					if (Boolean.TRUE.equals(status.getAutoUpload())) {

						if (Boolean.TRUE.equals(status.getAutoUploadImage())
								|| Boolean.TRUE.equals(status.getAutoUploadVideo())
								|| Boolean.TRUE.equals(status.getAutoUploadAudio())
								|| Boolean.TRUE.equals(status.getAutoUploadDocument())) {
							return 1;
						} else {
							return 6;
						}
					} else {
						return 1;
					}
				} else {
					// 4GiB超は不可
					if (backupSize > 4294967296L) {
						// 4294967296 is 2^32 bytes, so a size of exactly 4 GiB passes and one byte
						// more returns 3.
						return 3;
					}
					// Checking remained size of storage
					File storage = BackupUtils.getStorageDir(mode);
					Pair<Long, Long> storedAmount = StorageUtil
							.getStorageSizes(storage);
					// When both parts are -1 the sizes could not be read; otherwise the second
					// part is taken as free space.
					if (storedAmount.first == -1 && storedAmount.second == -1) {
						return 7;
					}
					long remainedAmount = storedAmount.second;
					if (remainedAmount == 0) {
						return 4;
					}
					// The test uses >=, so a backup exactly as large as the free space is refused:
					// 100 bytes against 100 free returns 5.
					if (backupSize >= remainedAmount) {
						return 5;
					}
					return 1;
				}

			} catch (RuntimeException e) {
				CrashReporter.recordException(e);
				return 8;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			onBackupResult(result);
		}

		protected abstract void onBackupResult(Integer result);

	}

	/**
	 * Checks off the main thread whether any stored cloud account has a service id, and passes the
	 * answer to onCheckResult.
	 */
	public static abstract class AuthCheckTask extends
			AsyncTask<Void, Void, Boolean> {

		protected final OnMemoryAutoBackupInfo info;
		protected final SQLiteDatabase backup;
		private final Context context;

		protected AuthCheckTask(Context context, SQLiteDatabase backup,
				OnMemoryAutoBackupInfo info) {
			this.context = context;
			this.backup = backup;
			this.info = info;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return hasAuthService();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onCheckResult(result);
		}

		protected abstract void onCheckResult(Boolean result);

		/**
		 * 有効なアカウントがあるか
		 * @return TRUEの場合、有効なアカウントあり
		 */
		private boolean hasAuthService() {
			// Any exception from fetchAuthPreferences or the loop is logged and counted as no
			// account.
			try {
				List<AuthPreference> prefs = MultiCloudUtil2.fetchAuthPreferences(
						context, true);
				for (AuthPreference pref : prefs) {
					if (pref.serviceId != null) {
						return true;
					}
				}
			} catch (Exception e) {
				Log.e("AutoBackupUtil2", "", e);
			}
			return false;
		}

	}
}
