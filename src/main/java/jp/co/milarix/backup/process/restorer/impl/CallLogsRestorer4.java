/*
 * Restores call log entries from the backup's older calllog table into the system call log
 * provider, with no v2 table and no presentation conversion. restore can first clear the whole
 * call log. It then handles each row for the current backup id: fill the values, drop transient
 * columns, default a missing number to -1, skip types other than incoming, outgoing or missed, and
 * insert. Each step is reported to the progress callback. count runs the same query, so it matches
 * what restore loops over.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.CallLog2;
import jp.co.milarix.backup.process.columns.NoteRowColumns;
import jp.co.milarix.backup.process.media.columns.CallLogBaseColumns;
import jp.co.milarix.backup.process.restorer.CallLogsRestorer;
import jp.co.milarix.common.CursorHelper;

public class CallLogsRestorer4 extends AbstractRestorer implements CallLogsRestorer {
	@Override
    public void restore(RestoreContext task) {
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				// A null selection deletes every call log row. The finally makes
				// deletedBeforeRestore fire even on failure.
				task.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		Cursor src = query(task);
		try {
			task.getProgressCallback().started(src.getCount());
			NoteRowColumns s = new NoteRowColumns(src, 2);
			ContentValues values = new ContentValues();
			// Cancellation is checked before each row. Returning skips finished(), but the cursor
			// is still closed.
			while (s.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					s.fillValues(values);
					
					s.removeTransient(values);
					
					// Without an upgrade step, the -1 marker is stored in the provider as the
					// number itself.
					if (values.getAsString(CallLog2.NUMBER.name) == null) {
						values.put(CallLog2.NUMBER.name, "-1");
					}
					
					// TYPE must be present. A null TYPE throws, and the catch reports that
					// exception and rethrows it.
					String type = values.getAsString(CallLog2.TYPE.name);
					if (!type.equals(String.valueOf(CallLog.Calls.INCOMING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))
							&& !type.equals(String.valueOf(CallLog.Calls.MISSED_TYPE))) {
						logDebug(values);
						logWarn(String.format("TYPE value is not usabled : [TYPE - %s]", type));
						task.getProgressCallback().skipped(values.getAsString(CallLog2.ID.name));
						// The continue stays inside the try, so processed() still counts the
						// skipped row.
						continue;
					}
					
					Uri result = task.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
					logDebug(values);
					logDebug(result);
					// A null insert result counts as an error without stopping the loop.
					if (result == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					// Rethrowing stops the restore. processed() still runs and the cursor is
					// closed, but finished() is skipped.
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
	private Cursor query(RestoreContext task) {
		Cursor c = task.getTemporaryDatabase().query("calllog",
				null,
				CallLogBaseColumns.ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				CallLogBaseColumns.keyColumns);
		return c;
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, CallLog.Calls.CONTENT_URI);
	}

	/**
	 * Uses the same query as restore, so the count matches the rows restore will loop over.
	 */
	@Override
	public int count(RestoreContext task) {
		Cursor c = query(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
