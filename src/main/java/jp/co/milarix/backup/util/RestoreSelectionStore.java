package jp.co.milarix.backup.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.HistoryColumns;
import jp.co.milarix.backup.schema.CalendarRestoreTable;
import jp.co.milarix.backup.ui.activities.custom.data.CsRestoreMenuActivity.BackupSource;

/**
 * What the v3 restore menu starts from: the newest backup in the history, and the user's answer on
 * how to restore the sync accounts' data.
 */
public final class RestoreSelectionStore {

	private RestoreSelectionStore() {
	}

	/** The newest backup kept on the phone's storage (type 1), or null when the history has none. */
	public static BackupSource loadSelectedBackup(SQLiteDatabase db) {
		Cursor cursor = db.query("t_history", new String[] { HistoryColumns.UID.name, HistoryColumns.FILE_NAME.name },
				HistoryColumns.STORAGE_TYPE.name + " = ?", new String[] { "1" }, null, null,
				HistoryColumns.START_DATETIME.name + " DESC", "1");
		try {
			if (!cursor.moveToFirst() || cursor.getString(1) == null) {
				return null;
			}
			BackupSource source = new BackupSource();
			source.uid = cursor.getString(0);
			source.storageType = 1;
			source.file = AppUtil.getLocalAppFile(1, cursor.getString(1).split(":")[0]);
			return source;
		} finally {
			cursor.close();
		}
	}

	/** The storage of the newest backup in the history, or null when there is none. */
	public static Integer loadLastStorageType(SQLiteDatabase db) {
		Cursor cursor = db.query("t_history", new String[] { HistoryColumns.STORAGE_TYPE.name }, null, null, null, null,
				HistoryColumns.START_DATETIME.name + " DESC", "1");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Keeps the user's answer for the sync accounts' data on every restore pattern. */
	public static void saveRestorePattern(int answer, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(CalendarRestoreTable.restorePatternUserConfirmResult.name, answer);
		db.update("t_restore_pattern", values, null, null);
	}
}
