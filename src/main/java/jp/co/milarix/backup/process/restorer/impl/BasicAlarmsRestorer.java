/*
 * Restores the backed-up alarms of one backup by inserting one converted row per alarm into the
 * content URI that a subclass supplies through getContentUri. restore can first clear that URI,
 * then reads rows through AlarmsTable and has convert map each one onto the target provider's
 * columns. toDaysOfWeek turns repeat bits into day flags, and convertAlarmUri decides whether the
 * alert sound is kept. count and isAvailable use the same query and URI as restore.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.AlarmColumns;
import jp.co.milarix.backup.process.media.columns.AlarmsTable;
import jp.co.milarix.backup.process.restorer.AlarmsRestorer;
import jp.co.milarix.common.CursorHelper;

public abstract class BasicAlarmsRestorer extends AbstractRestorer implements
		AlarmsRestorer {

	@Override
	public void restore(RestoreContext task) {
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				// A null selection deletes every row under the URI; deletedBeforeRestore is sent
				// even if the delete throws.
				task.getContentResolver().delete(getContentUri(), null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		Cursor cursor = query(task);
		try {
			task.getProgressCallback().started(cursor.getCount());
			AlarmsTable table = new AlarmsTable(cursor);
			ContentValues row = new ContentValues();
			ContentValues values = new ContentValues();
			while (table.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					row.clear();
					// row and values are reused on each pass and cleared first, so no column
					// carries over from the previous alarm.
					table.fillValues(row);
					values.clear();
					convert(task, row, values);
					Uri result = task.getContentResolver()
							.insert(getContentUri(), values);
					logDebug(values);
					logDebug(result);
					// A null insert result is reported as an error without an exception, and the
					// loop moves on to the next alarm.
					if (result == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					// Rethrowing ends the restore without sending finished, though the finally
					// blocks still count this row and close the cursor.
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
		} finally {
			cursor.close();
		}
		task.getProgressCallback().finished();
	}

	protected abstract Uri getContentUri();

	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query("alarms", null,
				AlarmsTable.BACKUP_ID.name + " = ?",
				new String[] { task.getBackupId().toString() }, null, null,
				AlarmsTable.SELECT_COLUMNS);
	}

	protected void convert(RestoreContext task, ContentValues src, ContentValues dst) {
		dst.put(AlarmColumns.ENABLED.name, src.getAsString(AlarmsTable.ACTIVE.name));
		// The same ALARM_TIME string feeds both parseHour and parseMinute.
		String mRepeatType = src.getAsString(AlarmsTable.ALARM_TIME.name);
		dst.put(AlarmColumns.HOUR.name, AlarmsTable.parseHour(mRepeatType));
		dst.put(AlarmColumns.MINUTES.name, AlarmsTable.parseMinute(mRepeatType));
		dst.put(AlarmColumns.DAYS_OF_WEEK.name,
				toDaysOfWeek(src.getAsInteger(AlarmsTable.REPEAT_TYPE.name)));
		// Sound types 1 and 2 turn vibration on, and every other value turns it off.
		switch (src.getAsInteger(AlarmsTable.ALARM_SOUND.name)) {
		case 1:
		case 2:
			dst.put(AlarmColumns.VIBRATE.name, 1);
			break;
		default:
			dst.put(AlarmColumns.VIBRATE.name, 0);
			break;
		}
		dst.put(AlarmColumns.MESSAGE.name, src.getAsString(AlarmsTable.NAME.name));
		String alarmUri = src.getAsString(AlarmsTable.ALARM_URI.name);
		if (alarmUri != null) {
			try {
				// The stored URI is URL-decoded as UTF-8 first; every Java platform must support
				// UTF-8, so the wrapped exception is not expected in practice.
				alarmUri = URLDecoder.decode(alarmUri, "utf-8");
				alarmUri = convertAlarmUri(task, alarmUri);
				dst.put(AlarmColumns.ALERT.name, alarmUri);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected String convertAlarmUri(RestoreContext task, String alarmUri) {
		// The alert URI is kept only when the backup metadata marks it as coming from the current
		// device; otherwise ALERT is stored as null.
		if (task.getMetadata().isCurrentDevice()) {
			return alarmUri;
		} else {
			return null;
		}
	}

	/**
	 * Each pair is {day flag, source bit}; for example, bits 0x1000 and 0x10000000 give 8|64 = 72.
	 */
	final static int[][] sDayMaps = new int[][] { { 1, 0x1000000 },
			{ 2, 0x100000 },
			{ 4, 0x10000 },
			{ 8, 0x1000 },
			{ 16, 0x100 },
			{ 32, 0x10 },
			{ 64, 0x10000000 },
	};

	/**
	 * Transform Alarm.mRepeatType flags into DayOfWeek flags.
	 */
	protected int toDaysOfWeek(Integer daysOfWeek) {
		// Null and 0 both mean no repeat days.
		if (daysOfWeek == null || daysOfWeek == 0) {
			return 0;
		}
		if (!AlarmsTable.isEnabled(daysOfWeek)) {
			return 0;
		}
		int result = 0;
		for (int[] dayMap : sDayMaps) {
			if (AlarmsTable.hasFlag(daysOfWeek, dayMap[1])) {
				result |= dayMap[0];
			}
		}
		return result;
	}

	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, getContentUri());
	}

	@Override
	public int count(RestoreContext task) {
		Cursor resultSet = query(task);
		try {
			return resultSet.getCount();
		} finally {
			resultSet.close();
		}
	}

}
