/*
 * Maps the four calendar extended-property columns (id, event id, name and value) onto their
 * backup-side column specs for a cursor row. The mapping is a fixed static array, and getColumns
 * hands back that one array.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarExtendedProperty;
import jp.co.milarix.backup.process.media.columns.EventExtendedPropertyColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class AccountRowColumns extends ColumnMappedCursor {
    public AccountRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * The order of the entries follows this array. Only the id and event id pairs pass the third
     * constructor argument as true.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
        new ColumnPair(CalendarExtendedProperty.ID, EventExtendedPropertyColumns.id, true),
        new ColumnPair(CalendarExtendedProperty.EVENT_ID, EventExtendedPropertyColumns.eventId, true),
        new ColumnPair(CalendarExtendedProperty.NAME, EventExtendedPropertyColumns.name),
        new ColumnPair(CalendarExtendedProperty.VALUE, EventExtendedPropertyColumns.value),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Every instance gets back the same static array object, so writing into it would change
        // the mapping for all rows.
        return COLUMNS;
    }
}
