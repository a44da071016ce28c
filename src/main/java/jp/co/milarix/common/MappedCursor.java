/*
 * Copies a subclass's listed columns from the cursor's current row into ContentValues, resolving
 * each column index once in the constructor.
 */
package jp.co.milarix.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public abstract class MappedCursor extends CursorWrapper {
    private int[] columnIndexes;

    protected MappedCursor(Cursor cursor) {
        super(cursor);

        // getColumns runs before a subclass's own fields are assigned, so it must not read them,
        // and each call must return the same columns in the same order, as indexes match by
        // position.
        final ColumnSpec[] cols = getColumns();

        columnIndexes = new int[cols.length];
        for (int i = 0; i < cols.length; ++i) {
            columnIndexes[i] = getColumnIndex(cols[i].name);
        }
    }

    public ContentValues toContentValues() {
        final ContentValues contentValues = new ContentValues();
        fillContentValues(contentValues);
        return contentValues;
    }

    public void fillContentValues(ContentValues contentValues) {
        final ColumnSpec[] cols = getColumns();
        for (int i = 0; i < cols.length; ++i) {
            // Columns the cursor lacks have index -1 and are skipped.
            if (columnIndexes[i] >= 0) {
                CursorHelper.putColumnValue(this, columnIndexes[i],
                    cols[i].name, cols[i].type, contentValues);
            }
        }
    }
    
    public abstract ColumnSpec[] getColumns();

    public static String[] getColumnNames(ColumnSpec[] columns) {
        String[] names = new String[columns.length];
        for (int i = 0; i < columns.length; ++i) {
            names[i] = columns[i].name;
        }
        return names;
    }

}
