/*
 * Restores system settings from the backup's settings_system temporary table by inserting each row
 * into Settings.System.CONTENT_URI. restore and count share query, so the total given to started
 * is the number of rows iterated. Each row is filled through PairCursorMapping, stripped of
 * transient values and then inserted. A null insert result is reported as an error and the loop
 * goes on. A RuntimeException is reported and rethrown, which ends the restore without finished.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.columns.PairCursorMapping;
import jp.co.milarix.backup.process.media.columns.SettingsSystemColumns;
import jp.co.milarix.backup.process.restorer.SettingsSystemRestorer;
import jp.co.milarix.common.CursorHelper;

public class SettingsSystemRestorer4 extends AbstractRestorer implements SettingsSystemRestorer {
	@Override
	public void restore(RestoreContext task) {
		Cursor cur = query(task);
		try {
			task.getProgressCallback().started(cur.getCount());
			
			PairCursorMapping mapping = new PairCursorMapping(cur, 2);
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				// Cancellation is checked before each row; returning skips finished, and the outer
				// finally still closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					mapping.fillValues(values);
					mapping.removeTransient(values);
					
					Uri contentUri = task.getContentResolver().insert(Settings.System.CONTENT_URI, values);
					logDebug(values);
					logDebug(contentUri);
					// The provider returning no URI counts as an error with no exception, but the
					// next row is still tried.
					if (contentUri == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					// processed runs once per row, matching the count given to started.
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
				"settings_system",
				null,
				SettingsSystemColumns.backupIdColumn.name + " = ?",
				new String[] {
					task.getBackupId().toString()
				},
				null,
				null,
				SettingsSystemColumns.sortOrder);
		return cur;
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		// Availability only means that the system settings URI can be queried through
		// CursorHelper.
		return CursorHelper.isQueryable(task, Settings.System.CONTENT_URI);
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
