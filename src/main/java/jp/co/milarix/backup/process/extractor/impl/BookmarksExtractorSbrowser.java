/*
 * Copies bookmarks from the content provider at a fixed URI into the temporary database's
 * bookmarks table. It follows the same query, map, insert and progress flow as
 * BookmarksExtractor4, with one difference: after copying the mapped columns it overwrites visits,
 * date and the bookmark flag on every row. count and isAvailable use the same query and close the
 * cursor.
 */
package jp.co.milarix.backup.process.extractor.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.BackupContext;
import jp.co.milarix.backup.process.extractor.BookmarksExtractor;
import jp.co.milarix.backup.process.columns.ThumbCursorMapping;
import jp.co.milarix.backup.process.media.columns.BookmarksTable;

public class BookmarksExtractorSbrowser extends AbstractExtractor implements
        BookmarksExtractor {

    /**
     * Every query, including those from count and isAvailable, reads from this one provider URI.
     */
    final Uri uri = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");

    /*
     * ブックマークを取得する。
     * @see jp.co.milarix.backup.process.extractor.BookmarksExtractor#extract(jp.co.milarix.backup.BackupOperation)
     */
    @Override
    public void extract(BackupContext op) {
        Cursor c = query(op);
        try {
            // started gets the number of rows flagged bookmark = 1, one progress unit per row.
            op.getProgressCallback().started(c.getCount());
            ThumbCursorMapping bookmarks = new ThumbCursorMapping(c, 1);
            ContentValues values = new ContentValues();
            while (bookmarks.moveToNext()) {
                if (op.isCancelRequested()) {
                    op.getProgressCallback().canceled();
                    return;
                }

                // processed is in finally, so a row that fails to insert is still counted before
                // the error propagates.
                try {
                    values.clear();
                    bookmarks.fillValues(values);
                    values.put(BookmarksTable.BACKUP_ID.name, op.getBackupId());
                    // These puts come after fillValues, so they replace any copied value. Visits are
                    // always 0, the date is the extraction time, and every row is marked as a
                    // bookmark.
                    values.put(BookmarksTable.VISITS.name, 0);
                    // Because the date is taken at extraction time, rows inserted in one run can
                    // carry slightly different values.
                    values.put(BookmarksTable.DATE.name, System.currentTimeMillis());
                    values.put(BookmarksTable.BOOKMARK.name, 1);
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
            // Closing here covers normal end, cancel and exceptions.
            c.close();
        }
        op.getProgressCallback().finished();
    }

    protected Cursor query(Context c) {
        // Selection and order match BookmarksExtractor4: only rows flagged bookmark = 1, in _id
        // order.
        return c.getContentResolver().query(uri, null, "bookmark = 1", null, "_id");
    }

    @Override
    public int count(Context context) {
        Cursor c = null;
        try {
            c = query(context);
            // A null cursor counts as zero, and finally closes only a non-null cursor.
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
        // A null cursor, as when no provider answers at this URI, or any exception gives false;
        // any cursor gives true.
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
