/*
 * Restores saved user dictionary words into the system user dictionary. Rows for the current
 * backup id are read from the temporary database, optionally after the system dictionary is wiped,
 * and each row is inserted through the content resolver. The progress callback is told of the
 * start, each processed row, errors, cancellation and the finish. count runs the same query, so
 * its number matches the rows that restore walks.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.UserDictionary;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.media.columns.DictionaryTable;
import jp.co.milarix.backup.process.columns.CompactCursorMapping;
import jp.co.milarix.backup.process.restorer.UserDictionaryRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * Restores user dictionary words from the temporary database.
 */
public class UserDictionaryRestorer4 extends AbstractRestorer implements UserDictionaryRestorer {

	@Override
	public void restore(RestoreContext task) {
		// Deletion runs before the read so restored words are not mixed with existing ones, and
		// the finally keeps the callback's start and end pair balanced even if delete throws.
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				task.getContentResolver().delete(UserDictionary.Words.CONTENT_URI, null, null);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}

		Cursor c = query(task);
		try {
			task.getProgressCallback().started(c.getCount());

			CompactCursorMapping m = new CompactCursorMapping(c, 2);
			ContentValues values = new ContentValues();
			while (m.moveToNext()) {
				// On cancel, finished is never reported, but the outer finally still closes the
				// cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}

				try {
					// One ContentValues is reused for every row, so clearing it stops columns from
					// the previous row leaking into this insert.
					values.clear();

					m.fillValues(values);
					m.removeTransient(values);

					Uri uri = task.getContentResolver().insert(UserDictionary.Words.CONTENT_URI, values);
					logDebug(values);
					logDebug(uri);

					// A null Uri means the provider refused the row; it is reported and the loop
					// goes on, whereas a RuntimeException is rethrown and ends the restore.
					if (uri == null) task.getProgressCallback().errored((Exception) null);
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					throw e;
				} finally {
					// processed fires for every row attempted, including failed ones.
					task.getProgressCallback().processed();
				}
			}
		} finally {
			c.close();
		}

		task.getProgressCallback().finished();
	}

	private Cursor query(RestoreContext task) {
		SQLiteDatabase db = task.getTemporaryDatabase();
		// Rows are ordered by DictionaryTable.joinedIdColumns, so inserts happen in that order.
		return db.query(
				"user_dictionary",
				null,
				DictionaryTable.BACKUP_ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null, null,
				DictionaryTable.joinedIdColumns);
	}

	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, UserDictionary.Words.CONTENT_URI);
	}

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
