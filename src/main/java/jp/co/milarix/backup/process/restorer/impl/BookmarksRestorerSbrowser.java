package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.RestoreTask;
import jp.co.milarix.backup.process.schema.columns.cursors.BookmarkRowColumns;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;
import jp.co.milarix.backup.process.restorer.BookmarksRestorer;
import jp.co.milarix.common.CursorHelper;

/**
 * Restores bookmarks from the backup's temporary "bookmarks" table into the sbrowser provider by
 * plain inserts.
 */
public class BookmarksRestorerSbrowser extends AbstractRestorer implements BookmarksRestorer{
	final Uri uri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");
	
	@Override
	public void restore(RestoreTask task) {
		if (task.doesDeleteBeforeRestore()) {
			task.getProgressCallback().onRestoreStart();
			try {
				deleteBeforeRestore(task);
			} finally {
				task.getProgressCallback().onRestoreEnd();
			}
		}
		Cursor src = query(task);
		try {
			// The total is the full row count, and onProgress runs for every row, including
			// skipped and failed ones.
			task.getProgressCallback().setTotal(src.getCount());
			BookmarkRowColumns s = new BookmarkRowColumns(src, 2);
			ContentValues values = new ContentValues();
			while (s.moveToNext()) {
				if (task.isCancelRequested()) {
					task.getProgressCallback().onCancel();
					// Cancelling returns without onFinish; the cursor is still closed by the
					// finally block.
					return;
				}
				
				try {
					// One values object is reused, so it must be cleared before each row.
					values.clear();
					s.copyValues(values);
					
					s.convertValues(values);
					
					// These columns are dropped before insert and never restored.
					if (values.containsKey("readonly")) {
						values.remove("readonly");
					}
					if (values.containsKey(BookmarksTable.DATE.name)) {
						values.remove(BookmarksTable.DATE.name);
					}
					if (values.containsKey(BookmarksTable.VISITS.name)) {
						values.remove(BookmarksTable.VISITS.name);
					}
					// Rows without a URL are reported as skipped, by title.
					if (values.getAsString(BookmarksTable.URL.name) == null) {
						task.getProgressCallback().onSkip(values.getAsString(BookmarksTable.TITLE.name));
						continue;
					}
					Uri result = doRestore(task, values);
					logDebug(values);
					logDebug(result);
					if (result == null) {
						task.getProgressCallback().onError(null);
					}
				} catch (RuntimeException e) {
					logError(e);
					task.getProgressCallback().onError(e);
					// The error is reported, then rethrown, which ends the whole restore.
					throw e;
				} finally {
					task.getProgressCallback().onProgress();
				}
			}
		} finally {
			src.close();
		}
		task.getProgressCallback().onFinish();
	}
	
	private Cursor query(RestoreTask task) {
		Cursor c = task.getTemporaryDatabase().query("bookmarks",
				null,
				BookmarksTable.ID.name + " = ?",
				new String[] { task.getBackupId().toString() },
				null,
				null,
				BookmarksTable.JOINED_COLUMNS);
		return c;
	}

	protected void deleteBeforeRestore(RestoreTask task) {
		// Only rows with bookmark = 1 are deleted.
		task.getContentResolver().delete(uri, 
				"bookmark = ?", new String[] { "1" });
	}
	
	protected Uri doRestore(BackupTask context, ContentValues values){
		return context.getContentResolver().insert(uri, values);
	}
	
	@Override
	public boolean isAvailable(RestoreTask task) {
		return CursorHelper.isQueryable(task, uri);
	}

	public Uri insertBookmark(BackupTask context, String bookmark, String url) {
		ContentValues values = new ContentValues();
		values.put(BookmarksTable.TITLE.name, bookmark);
		values.put(BookmarksTable.URL.name, url);
		values.put(BookmarksTable.BOOKMARK.name, 1);
		values.put(BookmarksTable.CREATED.name, System.currentTimeMillis());
		return doRestore(context, values);
	}

	@Override
	public int count(RestoreTask task) {
		Cursor c = query(task);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
