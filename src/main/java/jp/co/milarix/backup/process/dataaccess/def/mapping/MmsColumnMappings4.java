/*
 * Describes MMS message rows as a fixed list of thirty-two source-to-backup column pairs that the
 * ColumnMappings base reads through getMappings. The class holds no state beyond this static
 * table, and the constructor forwards its cursor and direction untouched. Adding a column means
 * adding one pair here, with constants from both column classes. Its position in the array sets
 * where it appears in the list the base gets.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MmsColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MmsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MmsColumnMappings4 extends ColumnMappings {
    /**
     * Four entries pass true as the third argument: _ID, THREAD_ID, LOCKED and SEEN. The other
     * twenty-eight use the two-argument constructor, so whatever that flag selects in
     * ColumnMapping applies only to those four in this table.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(MmsColumns4._ID, MmsBackupColumns._ID, true),
            new ColumnMapping(MmsColumns4.THREAD_ID, MmsBackupColumns.THREAD_ID, true),
            new ColumnMapping(MmsColumns4.DATE, MmsBackupColumns.DATE),
            new ColumnMapping(MmsColumns4.DATE_SENT, MmsBackupColumns.DATE_SENT),
            new ColumnMapping(MmsColumns4.MSG_BOX, MmsBackupColumns.MSG_BOX),
            new ColumnMapping(MmsColumns4.READ, MmsBackupColumns.READ),
            new ColumnMapping(MmsColumns4.M_ID, MmsBackupColumns.M_ID),
            new ColumnMapping(MmsColumns4.SUB, MmsBackupColumns.SUB),
            new ColumnMapping(MmsColumns4.SUB_CS, MmsBackupColumns.SUB_CS),
            new ColumnMapping(MmsColumns4.CT_T, MmsBackupColumns.CT_T),
            new ColumnMapping(MmsColumns4.CT_L, MmsBackupColumns.CT_L),
            new ColumnMapping(MmsColumns4.EXP, MmsBackupColumns.EXP),
            new ColumnMapping(MmsColumns4.M_CLS, MmsBackupColumns.M_CLS),
            new ColumnMapping(MmsColumns4.M_TYPE, MmsBackupColumns.M_TYPE),
            new ColumnMapping(MmsColumns4.V, MmsBackupColumns.V),
            new ColumnMapping(MmsColumns4.M_SIZE, MmsBackupColumns.M_SIZE),
            new ColumnMapping(MmsColumns4.PRI, MmsBackupColumns.PRI),
            new ColumnMapping(MmsColumns4.RR, MmsBackupColumns.RR),
            new ColumnMapping(MmsColumns4.RPT_A, MmsBackupColumns.RPT_A),
            new ColumnMapping(MmsColumns4.RESP_ST, MmsBackupColumns.RESP_ST),
            new ColumnMapping(MmsColumns4.ST, MmsBackupColumns.ST),
            new ColumnMapping(MmsColumns4.TR_ID, MmsBackupColumns.TR_ID),
            new ColumnMapping(MmsColumns4.RETR_ST, MmsBackupColumns.RETR_ST),
            new ColumnMapping(MmsColumns4.RETR_TXT, MmsBackupColumns.RETR_TXT),
            new ColumnMapping(MmsColumns4.RETR_TXT_CS, MmsBackupColumns.RETR_TXT_CS),
            new ColumnMapping(MmsColumns4.READ_STATUS, MmsBackupColumns.READ_STATUS),
            new ColumnMapping(MmsColumns4.CT_CLS, MmsBackupColumns.CT_CLS),
            new ColumnMapping(MmsColumns4.RESP_TXT, MmsBackupColumns.RESP_TXT),
            new ColumnMapping(MmsColumns4.D_TM, MmsBackupColumns.D_TM),
            new ColumnMapping(MmsColumns4.D_RPT, MmsBackupColumns.D_RPT),
            new ColumnMapping(MmsColumns4.LOCKED, MmsBackupColumns.LOCKED, true),
            new ColumnMapping(MmsColumns4.SEEN, MmsBackupColumns.SEEN, true),
    };
    
    /**
     * Nothing about the cursor or direction is checked here; both go straight to the base.
     */
    public MmsColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Returns the shared static array, not a copy.
        return MAPPINGS;
    }
}
