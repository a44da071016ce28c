/*
 * Maps twenty-five contact data-row columns onto backup-side data specs. These are the row and raw
 * contact ids, the primary flags, the data version, the generic DATA1 to DATA15 slots, four sync
 * slots and the mimetype. Everything sits in one static array that getColumns returns.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.DataColumns;
import jp.co.milarix.backup.process.media.columns.ContactDataColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class TaskRowColumns extends ColumnMappedCursor {
    public TaskRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Seven pairs pass true as the third argument: id, raw contact id, data version and DATA_SYNC1
     * through DATA_SYNC4. IS_PRIMARY, IS_SUPER_PRIMARY, DATA1 to DATA15 and MIMETYPE use the
     * two-argument form. DATA1 to DATA15 are mapped one-to-one onto data1 to data15 in order.
     * MIMETYPE comes last, after the sync slots, and the array keeps that position.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
            new ColumnPair(DataColumns.ID, ContactDataColumns.id, true),
            new ColumnPair(DataColumns.RAW_CONTACT_ID, ContactDataColumns.rawContactId, true),
            new ColumnPair(DataColumns.IS_PRIMARY, ContactDataColumns.isPrimary),
            new ColumnPair(DataColumns.IS_SUPER_PRIMARY, ContactDataColumns.isSuperPrimary),
            new ColumnPair(DataColumns.DATA_VERSION, ContactDataColumns.dataVersion, true),
            new ColumnPair(DataColumns.DATA1, ContactDataColumns.data1),
            new ColumnPair(DataColumns.DATA2, ContactDataColumns.data2),
            new ColumnPair(DataColumns.DATA3, ContactDataColumns.data3),
            new ColumnPair(DataColumns.DATA4, ContactDataColumns.data4),
            new ColumnPair(DataColumns.DATA5, ContactDataColumns.data5),
            new ColumnPair(DataColumns.DATA6, ContactDataColumns.data6),
            new ColumnPair(DataColumns.DATA7, ContactDataColumns.data7),
            new ColumnPair(DataColumns.DATA8, ContactDataColumns.data8),
            new ColumnPair(DataColumns.DATA9, ContactDataColumns.data9),
            new ColumnPair(DataColumns.DATA10, ContactDataColumns.data10),
            new ColumnPair(DataColumns.DATA11, ContactDataColumns.data11),
            new ColumnPair(DataColumns.DATA12, ContactDataColumns.data12),
            new ColumnPair(DataColumns.DATA13, ContactDataColumns.data13),
            new ColumnPair(DataColumns.DATA14, ContactDataColumns.data14),
            new ColumnPair(DataColumns.DATA15, ContactDataColumns.data15),
            new ColumnPair(DataColumns.DATA_SYNC1, ContactDataColumns.dataSync1, true),
            new ColumnPair(DataColumns.DATA_SYNC2, ContactDataColumns.dataSync2, true),
            new ColumnPair(DataColumns.DATA_SYNC3, ContactDataColumns.dataSync3, true),
            new ColumnPair(DataColumns.DATA_SYNC4, ContactDataColumns.dataSync4, true),
            new ColumnPair(DataColumns.MIMETYPE, ContactDataColumns.mimetype),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Returns the static array itself. Changing an element would alter the mapping for every
        // instance.
        return COLUMNS;
    }
}
