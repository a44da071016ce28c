/*
 * Maps the basic call log columns (id, new flag, number type, duration, number, call type, number
 * label, name and date) onto backup-side specs through a shared static array.
 * ExtendedNoteRowColumns copies this array and appends to it.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CallLog2;
import jp.co.milarix.backup.process.media.columns.CallLogBaseColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class NoteRowColumns extends ColumnMappedCursor {
    public NoteRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Nine pairs, and only the id pair is flagged true. This order is the prefix of the extended
     * array built from it, so reordering here also reorders that subclass's mapping.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
            new ColumnPair(CallLog2.ID, CallLogBaseColumns.id, true),
            new ColumnPair(CallLog2.NEW, CallLogBaseColumns.isNew),
            new ColumnPair(CallLog2.NUMBER_TYPE, CallLogBaseColumns.numberType),
            new ColumnPair(CallLog2.DURATION, CallLogBaseColumns.duration),
            new ColumnPair(CallLog2.NUMBER, CallLogBaseColumns.number),
            new ColumnPair(CallLog2.TYPE, CallLogBaseColumns.type),
            new ColumnPair(CallLog2.NUMBER_LABEL, CallLogBaseColumns.numberLabel),
            new ColumnPair(CallLog2.NAME, CallLogBaseColumns.name),
            new ColumnPair(CallLog2.DATE, CallLogBaseColumns.date),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Returns the shared array instance unchanged.
        return COLUMNS;
    }
}
