/*
 * Finds when the next scheduled backup should run and arms an AlarmManager alarm that delivers it
 * to ScheduleReceiver. Each start command queues a scheduling message on a background
 * HandlerThread. The handler reads the schedule rows from both the regular and the
 * easy-auto-backup database and keeps the earliest upcoming occurrence. It arms the alarm at that
 * time, or one day from now if the occurrence is more than a day away. A delayed quit message
 * stops the service after five seconds without messages.
 */
package jp.co.milarix.backup.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import jp.co.milarix.backup.BackupDbOpenHelper;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.receiver.ScheduleReceiver;
import jp.co.milarix.backup.schedule.ScheduleQuery;
import jp.co.milarix.backup.ui.activities.CommonNotificationSelectionActivity;
import jp.co.milarix.backup.util.BackupUtils;
import jp.co.milarix.backup.util.PreferenceCommitFailedException;
import jp.co.milarix.common.ContextUtils;
import jp.co.milarix.recurrence.RecurrenceIterator;

public class ScheduleService extends ForegroundService {

	private Looper looper;
	private ScheduleHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		// Database and recurrence work run on this background-priority thread rather than the main
		// thread; onDestroy quits its looper.
		HandlerThread thread = new HandlerThread("ScheduleThread", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		looper = thread.getLooper();
		handler = new ScheduleHandler(looper);
		// Armed at creation, so the service still stops if no scheduling message arrives within
		// five seconds.
		handler.sendEmptyMessageDelayed(MSG_QUIT, QUIT_TIMEOUT_MILLI_SECONDS);
	}

	private final static int QUIT_TIMEOUT_MILLI_SECONDS = 1000 * 5;

	private static final int NOTIFICATION_ID_ERROR_BROKEN_DB = 20000003;
	private static final int NOTIFICATION_ID_ERROR_DIF_DBOX = 20000004;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// ZIPのエンコーディングをUTF-8にする
		SharedPreferences sharedPreferences = ContextUtils.getDefaultPrefs(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("zip_encoding", "UTF-8");

		// commit is synchronous and returns false on failure. The exception then leaves
		// onStartCommand before any scheduling message is queued.
		if (!editor.commit())
			throw new PreferenceCommitFailedException();

		handler.sendEmptyMessage(MSG_SCHEDULE);

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the HandlerThread; messages still queued, including a pending
		// quit, are dropped.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static final int MSG_SCHEDULE = 1;
	private static final int MSG_QUIT = 99;

	public class ScheduleHandler extends Handler {

		private ScheduleHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			final int messageType = msg.what;

			removeMessages(MSG_QUIT);

			switch (messageType) {
			case MSG_SCHEDULE:
				scheduleNextBackup();
				break;
			case MSG_QUIT:
				// Returns without requeueing a quit, since the service is already stopping.
				stopSelf();
				return;
			}

			sendEmptyMessageDelayed(MSG_QUIT, QUIT_TIMEOUT_MILLI_SECONDS);
		}
	}

	private void scheduleNextBackup() {
		long now = System.currentTimeMillis();

		ScheduleEntry nextBackupEntry = getNextAutoBackup(now, false);
		ScheduleEntry nextEasyBackupEntry = getNextAutoBackup(now, true);
		// With no occurrence in either database, any armed schedule alarm is cancelled.
		if (nextBackupEntry == null && nextEasyBackupEntry == null) {
			Log.e(TAG, "No schedule");
			cancelAlarm();
		} else {
			if (nextBackupEntry == null) {
				nextBackupEntry = nextEasyBackupEntry;
			} else if (nextEasyBackupEntry != null) {
				// On a tie the easy entry wins. For example, regular and easy both at 10:00 gives
				// the easy entry.
				if (nextBackupEntry.time >= nextEasyBackupEntry.time) {
					nextBackupEntry = nextEasyBackupEntry;
				}
			}
			// Example: now 08:00 Monday and next occurrence 09:00 Wednesday is 49 hours away, over
			// 24, so an alarm is set for 08:00 Tuesday instead.
			if (nextBackupEntry.time - now > DateUtils.DAY_IN_MILLIS) {
				Log.d(TAG, "Next schedule time is over one day: " + new Date(nextBackupEntry.time));
				setAlarmAt(now + DateUtils.DAY_IN_MILLIS);
			} else {
				setAlarmForSchedule(nextBackupEntry);
			}
		}
	}

	/**
	 * Holds the chosen row's backup id, its trigger time in epoch milliseconds, and which database
	 * it came from; setAlarmForSchedule puts the id and flag into the alarm intent.
	 */
	private static class ScheduleEntry {
		private final long backupId;
		private final long time;
		private final boolean easyAutoBackup;

		private ScheduleEntry(long backupId, long time, boolean easyAutoBackup) {
			super();
			this.backupId = backupId;
			this.time = time;
			this.easyAutoBackup = easyAutoBackup;
		}
	}

	/**
	 * Returns the earliest occurrence at or after from across this database's schedule rows.
	 * Returns null when there are none or when the database cannot be opened.
	 */
	private ScheduleEntry getNextAutoBackup(long from, boolean easyAutoBackup) {
		Log.d(TAG, "getNextAutoBackup(isEasyAutoBackup=" + easyAutoBackup +")");
		ScheduleEntry entry = null;
		SQLiteDatabase db = null;
		try {
			db = BackupDbOpenHelper.getDatabase(easyAutoBackup).getReadableDatabase();
		} catch (SQLiteDiskIOException e) {
			Context context = getApplicationContext();
			Intent intent = new Intent(context, CommonNotificationSelectionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Passes 1 here and 2 in the broken-database branch to the activity the notification
			// opens.
			intent.putExtra("extra_notification_id", 1);
			PendingIntent pending = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			BackupUtils.showDefaultNotification(getApplicationContext(),
					NOTIFICATION_ID_ERROR_DIF_DBOX,
					getString(R.string.message_dbox_error_common),
					getString(R.string.message_dbox_error_common),
					pending);
			// With null, scheduleNextBackup treats this database as having no schedule and uses
			// the other one, or cancels the alarm.
			return null;
		} catch (SQLiteException e) {
			Context context = getApplicationContext();
			Intent intent = new Intent(context, CommonNotificationSelectionActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("extra_notification_id", 2);
			PendingIntent pending = PendingIntent.getActivity(
					getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			BackupUtils.showDefaultNotification(getApplicationContext(),
					NOTIFICATION_ID_ERROR_BROKEN_DB,
					getString(R.string.message_broken_db),
					getString(R.string.message_broken_db),
					pending);
			return null;
		}
		ScheduleQuery query = new ScheduleQuery();
		Cursor cursor = query.query(db, 0, 0);
		try {
			while (cursor.moveToNext()) {
				long _id = query.getId(cursor);
				long backupId = query.getBackupId(cursor);
				long start = query.getStart(cursor);
				try
				{
					RecurrenceIterator i = query.createIterator(cursor, start, 0L);
					// 基準時刻以降の最初の実行時刻を探す
					long time = Long.MAX_VALUE;
					// Walks occurrences until the first at or after from. If all are earlier, time
					// holds the last one, and the row is skipped below.
					while (i.hasNext()) {
						time = i.next();
						if (time >= from)
							break;
					}
					if (time < from)
						continue;
					Log.d(TAG, "Generate new schedule time: " + new Date(time));
					// Using <= means that among equal times the later row wins.
					if (entry == null || time <= entry.time)
						entry = new ScheduleEntry(backupId, time, easyAutoBackup);
				} catch (ParseException e) {
					// A row whose recurrence rule fails to parse is logged and skipped; the
					// remaining rows are still considered.
					Log.e(TAG, "Invalid rrule id:" + _id, e);
				}
			}
		} finally {
			cursor.close();
		}
		return entry;
	}

	private void setAlarmAt(long time) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(this,
				ScheduleReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);

		// Intents match on action and component but not extras. This one has no action, so it is a
		// different PendingIntent from the SCHEDULE_V13 one used below.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);

	}

	private void cancelAlarm() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(this, ScheduleReceiver.class);
		i.setAction("jp.co.milarix.backup.SCHEDULE_V13");

		// FLAG_NO_CREATE returns null when no matching PendingIntent exists, and then nothing is
		// cancelled. Extras are ignored in matching, so any backup id matches.
		PendingIntent pi = PendingIntent.getBroadcast(
				this, 0, i, PendingIntent.FLAG_NO_CREATE);

		if (pi != null) {
			am.cancel(pi);
		}
	}


	private void setAlarmForSchedule(ScheduleEntry entry) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, ScheduleReceiver.class);
		intent.setAction("jp.co.milarix.backup.SCHEDULE_V13");
		intent.putExtra("backup_id", entry.backupId);
		intent.putExtra("jp.co.milarix.backup.EXTRA_IS_EASY_AUTO_BACKUP", entry.easyAutoBackup);

		PendingIntent pi = PendingIntent.getBroadcast(
				this, 0, intent, PendingIntent.FLAG_NO_CREATE);

		if (pi != null) {
			am.cancel(pi);
		}

		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the new backup
		// id and easy flag reach the receiver.
		pi = PendingIntent.getBroadcast(
				this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC_WAKEUP takes wall-clock time and wakes the device when the alarm fires.
		am.set(AlarmManager.RTC_WAKEUP, entry.time, pi);

		Log.d(TAG, "Set alarm at " + new Date(entry.time));
	}

	private static final String TAG = "ScheduleService";

}
