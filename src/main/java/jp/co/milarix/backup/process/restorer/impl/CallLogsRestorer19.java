/*
 * Restores call log entries from the backup's temporary database into the system call log
 * provider, choosing between two backup tables. calllog_v2 is used when it has rows for the
 * current backup id; otherwise the older calllog table is read and each row is converted to the
 * newer form. Both paths run the same loop: clear and fill the values, drop transient columns,
 * default a missing number, skip types other than incoming, outgoing or missed, insert, and report
 * progress. count makes the same table choice, so its figure matches what restore processes.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.CallLog2;
import jp.co.milarix.backup.process.launcher.shortcut.CallLogExtended;
import jp.co.milarix.backup.process.columns.ExtendedNoteRowColumns;
import jp.co.milarix.backup.process.columns.NoteRowColumns;
import jp.co.milarix.backup.process.media.columns.CallLogBaseColumns;
import jp.co.milarix.backup.process.media.columns.CallLogColumns;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.common.CursorHelper;

@TargetApi(19)
public class CallLogsRestorer19 extends AbstractRestorer implements CallLogsRestorer {
	@Override
    public void restore(RestoreContext task) {
		// A null selection deletes every call log row. The finally makes deletedBeforeRestore fire
		// even if the delete throws.
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				task.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		// v2テーブルにデータが存在しない場合はv1テーブルから復元
		if (countV2(task) == 0) {
			restoreFromV1(task);
		} else {
			restoreFromV2(task);
		}
	}
	
	/**
	 * Reads v1 rows and passes each one through upgradeV1ToV2 before inserting it.
	 */
	private void restoreFromV1(RestoreContext task) {
		Cursor src = queryFromV1(task);
		try {
			task.getProgressCallback().started(src.getCount());
			NoteRowColumns s = new NoteRowColumns(src, 2);
			ContentValues values = new ContentValues();
			while (s.moveToNext()) {
				// Cancellation is checked before each row. Returning skips finished(), while the
				// cursor is still closed.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					s.fillValues(values);
					
					s.removeTransient(values);
					
					// A null number is filled with the -1 marker before the upgrade step below
					// runs.
					if (values.getAsString(CallLogExtended.NUMBER.name) == null) {
						values.put(CallLog2.NUMBER.name, "-1");
					}
					
					// The upgrade has to come after the number default and before the insert,
					// because it rewrites both the number and the presentation.
					upgradeV1ToV2(values);
					
					// TYPE is compared as a string and must be present. A null TYPE throws here,
					// and the catch below reports that exception and rethrows it.
					String type = values.getAsString(CallLog2.TYPE.name);
					if (!type.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.MISSED_TYPE))) {
						logDebug(values);
						logWarn(String.format("TYPE value is not usabled : [TYPE - %s]", type));
						// A skipped row is reported by its ID. The continue stays inside the try,
						// so processed() still fires.
						task.getProgressCallback().skipped(values.getAsString(CallLog2.ID.name));
						continue;
					}
					
					Uri result = task.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					logDebug(values);
					logDebug(result);
					// A null insert result counts as an error, but the loop goes on.
					if (result == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					// Rethrowing stops the whole restore. processed() still fires and the cursor
					// is closed, but finished() is skipped.
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
		} finally {
			src.close();
		}
		task.getProgressCallback().finished();
	}
	
	/**
	 * Works like restoreFromV1, but v2 rows need no upgrade, and a missing number becomes an empty
	 * string instead of -1.
	 */
	private void restoreFromV2(RestoreContext task) {
		Cursor src = queryFromV2(task);
		try {
			task.getProgressCallback().started(src.getCount());
			ExtendedNoteRowColumns s = new ExtendedNoteRowColumns(src, 2);
			ContentValues values = new ContentValues();
			while (s.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					s.fillValues(values);
					
					s.removeTransient(values);
					
					// Unlike the v1 path, no presentation value is derived here.
					if (values.getAsString(CallLogExtended.NUMBER.name) == null) {
						values.put(CallLogExtended.NUMBER.name, "");
					}
					
					String type = values.getAsString(CallLog2.TYPE.name);
					if (!type.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.MISSED_TYPE))) {
						logDebug(values);
						logWarn(String.format("TYPE value is not usabled : [TYPE - %s]", type));
						task.getProgressCallback().skipped(values.getAsString(CallLog2.ID.name));
						continue;
					}
					
					Uri result = task.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					logDebug(values);
					logDebug(result);
					if (result == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
		} finally {
			src.close();
		}
		task.getProgressCallback().finished();
	}
	
	/**
	 * Selects calllog rows for the current backup id, ordered by the key columns.
	 */
	private Cursor queryFromV1(RestoreContext task) {
		Cursor c = task.getTemporaryDatabase().query("calllog",
				null,
				CallLogBaseColumns.ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				CallLogBaseColumns.keyColumns);
		return c;
	}
	
	/**
	 * Selects calllog_v2 rows for the current backup id, ordered by the key columns.
	 */
	private Cursor queryFromV2(RestoreContext task) {
		Cursor c = task.getTemporaryDatabase().query("calllog_v2",
				null,
				CallLogColumns.ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				CallLogColumns.keyColumns);
		return c;
	}
	
	/**
	 * Maps v1 number markers to a presentation. For example, "-2" becomes "" with
	 * PRESENTATION_RESTRICTED, "-3" becomes "" with PRESENTATION_PAYPHONE, and "12345" stays as it
	 * is with PRESENTATION_ALLOWED. A null or empty number is left unchanged and gets
	 * PRESENTATION_UNKNOWN.
	 */
	private static void upgradeV1ToV2(ContentValues values) {
		// values参照渡し先で変更します
		final String number = values.getAsString(CallLogExtended.NUMBER.name);
		if (TextUtils.isEmpty(number)) {
			values.put(CallLogExtended.PRESENTATION.name, CallLog.Calls.PRESENTATION_UNKNOWN);
		} else if ("-2".equals(number)) {
			values.put(CallLogExtended.NUMBER.name, "");
			values.put(CallLogExtended.PRESENTATION.name, CallLog.Calls.PRESENTATION_RESTRICTED);
		} else if ("-1".equals(number)) {
			values.put(CallLogExtended.NUMBER.name, "");
			values.put(CallLogExtended.PRESENTATION.name, CallLog.Calls.PRESENTATION_UNKNOWN);
		} else if ("-3".equals(number)) {
			values.put(CallLogExtended.NUMBER.name, "");
			values.put(CallLogExtended.PRESENTATION.name, CallLog.Calls.PRESENTATION_PAYPHONE);
		} else {
			values.put(CallLogExtended.PRESENTATION.name, CallLog.Calls.PRESENTATION_ALLOWED);
		}
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, CallLog.Calls.CONTENT_URI);
	}

	/**
	 * Makes the same choice as restore. With 0 v2 rows and 5 v1 rows it returns 5; with 3 v2 rows
	 * it returns 3 whatever v1 holds.
	 */
	@Override
	public int count(RestoreContext task) {
		int countFromV2 = countV2(task);
		return countFromV2 == 0 ? countV1(task) : countFromV2;
	}
	
	private int countV1(RestoreContext task) {
		Cursor c = queryFromV1(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
	
	/**
	 * Runs the full v2 query only to count its rows. restore uses the result to pick a table.
	 */
	private int countV2(RestoreContext task) {
		Cursor c = queryFromV2(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
