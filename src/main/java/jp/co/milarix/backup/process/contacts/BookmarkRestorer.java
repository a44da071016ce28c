/*
 * Restores bookmarks by parsing a file with RecordCollector and writing each VBKM block as one row
 * of the bookmarks table in the task's temporary database. parseFile drives the parse, the
 * inherited parser calls onComponent for each block, and each insert reports completion to the
 * listener.
 */
package jp.co.milarix.backup.process.contacts;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.milarix.backup.BackupTask;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;
import jp.co.milarix.internal.android.pim.vcard.exception.VException;
import jp.co.milarix.io.ProgressInputStream;

/**
 * ブックマークのfom端末からの復元処理
 */
public class BookmarkRestorer extends BookmarkParser implements ProgressCounter {
	private static final String TAG = "i";
	protected final RecordCollector collector = new RecordCollector();
	protected final BackupTask task;
	protected final ProgressListener listener;
	
	protected long rowCount;

	public BookmarkRestorer(BackupTask task, String path, ProgressListener listener) {
		super(path);
		
		this.task = task;
		this.listener = listener;
	}

	public void parseFile(File file) throws IOException, VException {
		// Reading goes through ProgressInputStream so the listener sees read progress; the stream
		// is closed in finally even if parsing throws.
		InputStream in = new BufferedInputStream(new ProgressInputStream(new FileInputStream(file), listener, 5120L));
		try {
			collector.parse(in, this);
		} finally {
			in.close();
		}
	}
	
	@Override
	protected void onComponent(VComponent component) {
		// Each bookmark gets its own transaction. onComplete runs only after a successful insert,
		// and a failed insert rolls back without reporting.
		SQLiteDatabase db = task.getTemporaryDatabase();
		db.beginTransaction();
		try {
			insertBookmark(db, component);
			db.setTransactionSuccessful();
			
			listener.onComplete();
		} finally {
			db.endTransaction();
		}
	}

	protected ContentValues insertBookmark(SQLiteDatabase db,	VComponent component) {
		ContentValues values = new ContentValues();
		// IDs count up per restorer instance and are never reset, so the first bookmark is 1 and
		// the third is 3, even across several files.
		values.put(BookmarksTable.ID.name, ++rowCount);
		values.put(BookmarksTable.BOOKMARK.name, 1);
		values.put(BookmarksTable.TITLE.name, component.getValue(
				"TITLE"));
		values.put(BookmarksTable.URL.name, component.getValue(
						"URL"));
		values.put(BookmarksTable.BACKUP_ID.name, task.getBackupId());
		db.insertOrThrow("bookmarks", null, values);
		return values;
	}
	
	public void close() {
		this.collector.close();
	}
}
