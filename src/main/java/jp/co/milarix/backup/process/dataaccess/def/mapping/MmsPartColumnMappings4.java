/*
 * Gives the ColumnMappings base the fourteen source-to-backup column pairs for MMS part rows. The
 * constructor only forwards the cursor and direction, and getMappings returns the one static
 * table.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MmsPartColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MmsPartBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MmsPartColumnMappings4 extends ColumnMappings {
    /**
     * Only the first pair, _ID, passes true as its third argument. The other thirteen, including
     * _DATA and TEXT, use the two-argument form.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(MmsPartColumns4._ID, MmsPartBackupColumns._ID, true),
            new ColumnMapping(MmsPartColumns4.MID, MmsPartBackupColumns.MID),
            new ColumnMapping(MmsPartColumns4.SEQ, MmsPartBackupColumns.SEQ),
            new ColumnMapping(MmsPartColumns4.CT, MmsPartBackupColumns.CT),
            new ColumnMapping(MmsPartColumns4.NAME, MmsPartBackupColumns.NAME),
            new ColumnMapping(MmsPartColumns4.CHSET, MmsPartBackupColumns.CHSET),
            new ColumnMapping(MmsPartColumns4.CD, MmsPartBackupColumns.CD),
            new ColumnMapping(MmsPartColumns4.FN, MmsPartBackupColumns.FN),
            new ColumnMapping(MmsPartColumns4.CID, MmsPartBackupColumns.CID),
            new ColumnMapping(MmsPartColumns4.CL, MmsPartBackupColumns.CL),
            new ColumnMapping(MmsPartColumns4.CTT_S, MmsPartBackupColumns.CTT_S),
            new ColumnMapping(MmsPartColumns4.CTT_T, MmsPartBackupColumns.CTT_T),
            new ColumnMapping(MmsPartColumns4._DATA, MmsPartBackupColumns._DATA),
            new ColumnMapping(MmsPartColumns4.TEXT, MmsPartBackupColumns.TEXT),
    };
    
    public MmsPartColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // All instances share this array.
        return MAPPINGS;
    }
}
