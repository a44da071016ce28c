/*
 * Copies browser bookmarks from the platform Browser provider into the temporary database's
 * bookmarks table. query selects only rows with bookmark = 1, in _id order. extract maps each row
 * through ThumbCursorMapping, adds the backup id and inserts it, reporting started with the row
 * count, processed per row, then finished. Canceled or errored ends the run early. count and
 * isAvailable run the same query and close the cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Browser;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.columns.ThumbCursorMapping;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;

public class BookmarksExtractor4 extends AbstractExtractor implements BookmarksExtractor {

    /*
     * ブックマークを取得する。
     * @see jp.co.milarix.backup.process.extractor.BookmarksExtractor#extract(jp.co.milarix.backup.BackupOperation)
     */
    @Override
    public void extract(BackupContext op) {
        Cursor c = query(op);
        try {
            // started gets the number of matching bookmark rows, one progress unit per row.
            op.getProgressCallback().started(c.getCount());
            ThumbCursorMapping bookmarks = new ThumbCursorMapping(c, 1);
            ContentValues values = new ContentValues();
            while (bookmarks.moveToNext()) {
                if (op.isCancelRequested()) {
                    op.getProgressCallback().canceled();
                    return;
                }

                // processed is in finally, so each attempted row is counted even when
                // insertOrThrow throws.
                try {
                    values.clear();
                    bookmarks.fillValues(values);
                    values.put(BookmarksTable.BACKUP_ID.name, op.getBackupId());
                    op.getTemporaryDatabase().insertOrThrow("bookmarks", null, values);
                } finally {
                    op.getProgressCallback().processed();
                }
            }
        } catch (RuntimeException e) {
            op.getProgressCallback().errored(e);
            logError(e);
            throw e;
        } finally {
            // The cursor is closed on every exit, including cancel.
            c.close();
        }
        op.getProgressCallback().finished();
    }

    protected Cursor query(Context c) {
        // The selection bookmark = 1 leaves out rows not flagged as bookmarks, and sorting by _id
        // fixes the insert order.
        return c.getContentResolver().query(Browser.BOOKMARKS_URI, null, "bookmark = 1", null, "_id");
    }

    @Override
    public int count(Context context) {
        Cursor c = null;
        try {
            c = query(context);
            // A null cursor counts as zero bookmarks; finally closes only a non-null cursor.
            if(c==null){
                return 0;
            }
            return c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // A null cursor or any exception from query gives false; any cursor, even an empty one,
        // gives true.
        try {
            Cursor c = query(context);
            if (c == null) {
                return false;
            } else {
                if (c != null) {
                    c.close();
                }
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
