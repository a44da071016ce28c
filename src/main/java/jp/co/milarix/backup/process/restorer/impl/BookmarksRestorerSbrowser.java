/*
 * Restores backed-up bookmarks into a fixed content URI of a separate browser provider. restore
 * can first wipe existing bookmark rows, then reads the rows for the current backup id from the
 * temporary database. For each row it strips transient columns and readonly, date and visits,
 * skips rows with no URL, and inserts the rest. Each step is reported to the progress callback.
 * count and isAvailable use the same query and URI, and insertBookmark adds a single bookmark
 * through the same insert without any progress reporting.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.RestoreContext;
import jp.co.milarix.backup.process.columns.ThumbCursorMapping;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.common.CursorHelper;

public class BookmarksRestorerSbrowser extends AbstractRestorer implements BookmarksRestorer{
	final Uri uri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
	
	@Override
	public void restore(RestoreContext task) {
		// The finally makes deletedBeforeRestore fire even if the delete throws.
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().startedDeletionBeforeRestore();
			try {
				deleteBeforeRestore(task);
			} finally {
				task.getProgressCallback().deletedBeforeRestore();
			}
		}
		Cursor src = query(task);
		try {
			task.getProgressCallback().started(src.getCount());
			ThumbCursorMapping s = new ThumbCursorMapping(src, 2);
			// One ContentValues is reused for all rows and cleared at the start of each.
			ContentValues values = new ContentValues();
			while (s.moveToNext()) {
				// Cancellation is checked before each row. Returning here skips finished(), and
				// the outer finally still closes the cursor.
				if (task.isCancelRequested()) {
					task.getProgressCallback().canceled();
					return;
				}
				
				try {
					values.clear();
					s.fillValues(values);
					
					s.removeTransient(values);
					
					if (values.containsKey("readonly")) {
						values.remove("readonly");
					}
					if (values.containsKey(BookmarksTable.DATE.name)) {
						values.remove(BookmarksTable.DATE.name);
					}
					if (values.containsKey(BookmarksTable.VISITS.name)) {
						values.remove(BookmarksTable.VISITS.name);
					}
					// continue runs inside the try, so processed() in the finally still counts a
					// skipped row.
					if (values.getAsString(BookmarksTable.URL.name) == null) {
						task.getProgressCallback().skipped(values.getAsString(BookmarksTable.TITLE.name));
						continue;
					}
					Uri result = doRestore(task, values);
					logDebug(values);
					logDebug(result);
					// A null insert result is reported as an error with no exception, and the loop
					// goes on to the next row.
					if (result == null) {
						task.getProgressCallback().errored((Exception) null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().errored(e);
					// Rethrowing stops the restore. processed() still fires and the cursor is
					// closed, but finished() is never called.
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
	 * Selects the bookmarks rows whose ID equals the current backup id, ordered by the joined key
	 * columns.
	 */
	private Cursor query(RestoreContext task) {
		Cursor c = task.getTemporaryDatabase().query("bookmarks",
				null,
				BookmarksTable.ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				BookmarksTable.JOINED_COLUMNS);
		return c;
	}

	/**
	 * Removes only rows flagged as bookmarks.
	 */
	protected void deleteBeforeRestore(RestoreContext task) {
		task.getContentResolver().delete(uri, 
				"bookmark = ?", new String[] { "1" });
	}
	
	protected Uri doRestore(RestoreContext context, ContentValues values){
		return context.getContentResolver().insert(uri, values);
	}
	
	@Override
	public boolean isAvailable(RestoreContext task) {
		return CursorHelper.isQueryable(task, uri);
	}

	/**
	 * The creation time is the current time in milliseconds. The row goes straight through
	 * doRestore, so no progress callbacks fire.
	 */
	public Uri insertBookmark(RestoreContext context, String bookmark, String url) {
		ContentValues values = new ContentValues();
		values.put(BookmarksTable.TITLE.name, bookmark);
		values.put(BookmarksTable.URL.name, url);
		values.put(BookmarksTable.BOOKMARK.name, 1);
		values.put(BookmarksTable.CREATED.name, System.currentTimeMillis());
		return doRestore(context, values);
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
