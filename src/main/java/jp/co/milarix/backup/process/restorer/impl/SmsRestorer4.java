/*
 * Restores SMS rows from the backup's sms temporary table into SmsContract.CONTENT_URI, optionally
 * after deleting under that URI first. Rows of the current backup id are read in joinedIdColumns
 * order, filled through FullCursorMapping, stripped of transient values and inserted one by one.
 * The progress callback is told started with the row count, processed once per row, and finished
 * when the loop completes. count reuses the same query, so the totals agree.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.launcher.shortcut.SmsContract;
import jp.co.milarix.backup.process.columns.FullCursorMapping;
import jp.co.milarix.backup.process.media.columns.SmsTable;
import jp.co.milarix.backup.process.restorer.SmsRestorer;
import jp.co.milarix.common.CursorHelper;

public class SmsRestorer4 extends AbstractRestorer implements SmsRestorer {
	@Override
	public void restore(RestoreContext task) {
		if(task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				// No selection is passed, so nothing narrows the deletion. The finally reports
				// deletedBeforeRestore even if the delete throws.
				task.getContentResolver().delete(SmsContract.CONTENT_URI, null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
			
		}
		
		Cursor cur = query(task);
		try {
			task.getProgressCallback().started(cur.getCount());
			
			FullCursorMapping mapping = new FullCursorMapping(cur, 2);
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				// Checked before each row; on cancel, finished is skipped and the outer finally
				// closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					mapping.fillValues(values);
					mapping.removeTransient(values);
					
					Uri contentUri = task.getContentResolver().insert(SmsContract.CONTENT_URI, values);
					logDebug(values);
					logDebug(contentUri);
					// A null result is reported as an error without an exception, and the loop
					// continues with the next message.
					if (contentUri == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					// A runtime failure is reported and rethrown, stopping the restore. processed
					// still runs for that row, but finished is never called.
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					task.getProgressCallback().processed();
				}
			}
			
		} finally {
			cur.close();
		}
		
		task.getProgressCallback().finished();
	}

	private Cursor query(RestoreContext task) {
		Cursor cur = task.getTemporaryDatabase().query(
				"sms",
				null,
				SmsTable.backupIdColumn.name + " = ?",
				new String[] {
					task.getBackupId().toString()
				},
				null,
				null,
				SmsTable.joinedIdColumns);
		return cur;
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, SmsContract.CONTENT_URI);
	}
	
	@Override
	public int count(RestoreContext task) {
		Cursor cur = query(task);
		try {
			return cur.getCount();
		} finally {
			cur.close();
		}
	}
}
