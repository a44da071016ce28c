/*
 * Restores the backed-up bookmarks of one backup into Browser.BOOKMARKS_URI. restore can first
 * delete existing bookmarks, then reads rows through ThumbCursorMapping, strips transient and
 * readonly columns, skips rows without a URL and inserts the rest through doRestore.
 * deleteBeforeRestore and doRestore are the overridable points that touch the provider, and
 * insertBookmark also goes through doRestore, so overriding it changes both paths.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.columns.ThumbCursorMapping;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * Restores bookmarks into the provider at Browser.BOOKMARKS_URI, skipping entries without a URL.
 */
public class BookmarksRestorer4 extends AbstractRestorer implements
		BookmarksRestorer {

	@Override
	public void restore(RestoreContext task) {
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				// Only rows flagged bookmark = 1 are deleted, so other rows at the same URI
				// remain.
				deleteBeforeRestore(task);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		Cursor cursor = query(task);
		try {
			task.getProgressCallback().started(cursor.getCount());
			ThumbCursorMapping mapping = new ThumbCursorMapping(cursor, 2);
			ContentValues values = new ContentValues();
			while (mapping.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				// a failed insert is reported without advancing the progress
				boolean failed = false;
				try {
					values.clear();
					mapping.fillValues(values);
					mapping.removeTransient(values);
					// readonly is dropped before the insert, so it never reaches the provider.
					if (values.containsKey("readonly")) {
						values.remove("readonly");
					}
					// Rows without a URL are reported as skipped by title; continue still runs the
					// finally with failed false, so they count as processed.
					if (values.getAsString(BookmarksTable.URL.name) == null) {
						task.getProgressCallback().skipped(
								values.getAsString(BookmarksTable.TITLE.name));
						continue;
					}
					Uri result = doRestore(task, values);
					logDebug(values);
					logDebug(result);
					if (result == null) {
						task.getProgressCallback().errored(
								values.getAsString(BookmarksTable.TITLE.name),
								(Exception) null);
						failed = true;
					}
				} catch (RuntimeException e) {
					// Unlike a null insert result, an exception leaves failed false, so this row
					// is still counted as processed before the rethrow ends the restore.
					logError(e);
					task.getProgressCallback().errored(
							values.getAsString(BookmarksTable.TITLE.name),
							(Exception) null);
					throw e;
				} finally {
					if (!failed) {
						task.getProgressCallback().processed();
					}
				}
			}
		} finally {
			cursor.close();
		}
		task.getProgressCallback().finished();
	}

	private Cursor query(RestoreContext task) {
		return task.getTemporaryDatabase().query("bookmarks", null,
				BookmarksTable.BACKUP_ID.name + " = ?",
				new String[] { task.getBackupId().toString() }, null, null,
				BookmarksTable.JOINED_COLUMNS);
	}

	protected void deleteBeforeRestore(RestoreContext task) {
		task.getContentResolver().delete(Browser.BOOKMARKS_URI, "bookmark = ?",
				new String[] { "1" });
	}

	/**
	 * The single insert point, used by both restore and insertBookmark.
	 */
	protected Uri doRestore(RestoreContext task, ContentValues values) {
		return task.getContentResolver().insert(Browser.BOOKMARKS_URI, values);
	}

	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, Browser.BOOKMARKS_URI);
	}

	/**
	 * Builds a new bookmark from scratch, with a visit count of 0, the date and creation time both
	 * set to the current clock, and no favicon.
	 */
	public Uri insertBookmark(RestoreContext task, String title, String url) {
		ContentValues values = new ContentValues();
		values.put(BookmarksTable.TITLE.name, title);
		values.put(BookmarksTable.URL.name, url);
		values.put(BookmarksTable.BOOKMARK.name, 1);
		values.put(BookmarksTable.VISITS.name, 0);
		values.put(BookmarksTable.DATE.name, System.currentTimeMillis());
		values.put(BookmarksTable.CREATED.name, System.currentTimeMillis());
		values.putNull(BookmarksTable.FAVICON.name);
		return doRestore(task, values);
	}

	@Override
	public int count(RestoreContext task) {
		// Counts every backup row, including those that restore will skip for lacking a URL.
		Cursor resultSet = query(task);
		try {
			return resultSet.getCount();
		} finally {
			resultSet.close();
		}
	}
}
