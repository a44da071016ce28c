/*
 * Supplies ColumnMappings with eight pairs that link BookmarksColumns4 constants to same-named
 * BookmarksBackupColumns constants. The constructor forwards its arguments, and getMappings
 * returns the shared static table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.BookmarksColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.BookmarksBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class BookmarksColumnMappings4 extends ColumnMappings {
    /**
     * Only _ID carries the true flag; the other seven pairs use the two-argument form.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(BookmarksColumns4._ID, BookmarksBackupColumns._ID, true),
            new ColumnMapping(BookmarksColumns4.TITLE, BookmarksBackupColumns.TITLE),
            new ColumnMapping(BookmarksColumns4.URL, BookmarksBackupColumns.URL),
            new ColumnMapping(BookmarksColumns4.VISITS, BookmarksBackupColumns.VISITS),
            new ColumnMapping(BookmarksColumns4.DATE, BookmarksBackupColumns.DATE),
            new ColumnMapping(BookmarksColumns4.CREATED, BookmarksBackupColumns.CREATED),
            new ColumnMapping(BookmarksColumns4.BOOKMARK, BookmarksBackupColumns.BOOKMARK),
            new ColumnMapping(BookmarksColumns4.FAVICON, BookmarksBackupColumns.FAVICON)
    };

    /**
     * Passes the cursor and writeNumberType straight to the superclass and keeps no fields.
     */
    public BookmarksColumnMappings4(Cursor cursor, int writeNumberType) {
        super(cursor, writeNumberType);
    }

    /**
     * Returns the one static array shared by all instances, not a copy.
     */
    @Override
    public ColumnMapping[] getMappings() {
        return MAPPINGS;
    }
}
