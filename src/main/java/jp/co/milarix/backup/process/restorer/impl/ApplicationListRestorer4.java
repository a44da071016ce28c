/*
 * Copies the backed-up application list of one backup from the temporary database into the
 * internal database, with one BackupApplicationListDao.insert per row. Progress is reported as a
 * single unit however many rows there are, and count returns the same 0-or-1 figure so the two
 * stay consistent.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.database.Cursor;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.dao.BackupApplicationListDao;
import jp.co.milarix.backup.process.media.columns.ApplicationListTable;
import jp.co.milarix.backup.process.restorer.ApplicationListRestorer;

public class ApplicationListRestorer4 extends AbstractRestorer implements
		ApplicationListRestorer {

	@Override
	public void restore(RestoreContext task) {
		Cursor resultSet = query(task);
		try {
			// Any non-empty list counts as one step, so 40 rows still start with a total of 1, and
			// an empty list starts with 0.
			if(resultSet.getCount() >= 1) {
				task.getProgressCallback().started(1);
			} else {
				task.getProgressCallback().started(resultSet.getCount());
			}
			while (resultSet.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				try {
					// Columns are looked up by name on each row, so the cursor's column order does
					// not matter here.
					BackupApplicationListDao.insert(task.getInternalDatabase(),
							resultSet.getString(resultSet
									.getColumnIndex(ApplicationListTable.PACKAGE_NAME.name)),
							resultSet.getString(resultSet
									.getColumnIndex(ApplicationListTable.APP_ICON.name)),
							resultSet.getString(resultSet
									.getColumnIndex(ApplicationListTable.APP_NAME.name)),
							resultSet.getLong(resultSet
									.getColumnIndex(ApplicationListTable.LAST_UPDATE_DATE.name)));
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				}
			}
		} finally {
			resultSet.close();
			// processed runs once here, after the whole list, and it also runs when the loop ends
			// through cancel or an exception.
			task.getProgressCallback().processed();
		}
		task.getProgressCallback().finished();
	}
	
	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query("application_list", null,
	    		ApplicationListTable.BACKUP_ID.name + " = ?", new String[] { task.getBackupId().toString() },
	    		null, null, ApplicationListTable.SORT_ORDER);
	}
	
	@Override
	public int count(RestoreContext task) {
		Cursor resultSet = query(task);
		try {
			// Mirrors the total given to started in restore.
			if(resultSet.getCount() >= 1) {
				return 1;
			}
			return resultSet.getCount();
		} finally {
			resultSet.close();
		}
	}

	/**
	 * 取得のみとしてtrueを返す.
	 */
	@Override
	public boolean isAvailable(RestoreContext task) {
		return true;
	}
}
