/*
 * Supplies the six source-to-backup column pairs for MMS address rows to the ColumnMappings base,
 * which receives the cursor and direction unchanged from the constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.MmsAddrColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.MmsAddrBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class MmsAddrColumnMappings4 extends ColumnMappings {
    /**
     * Only the _ID pair passes true as the third argument; the other five use the two-argument
     * form.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(MmsAddrColumns4._ID, MmsAddrBackupColumns._ID, true),
            new ColumnMapping(MmsAddrColumns4.MSG_ID, MmsAddrBackupColumns.MSG_ID),
            new ColumnMapping(MmsAddrColumns4.CONTACT_ID, MmsAddrBackupColumns.CONTACT_ID),
            new ColumnMapping(MmsAddrColumns4.ADDRESS, MmsAddrBackupColumns.ADDRESS),
            new ColumnMapping(MmsAddrColumns4.TYPE, MmsAddrBackupColumns.TYPE),
            new ColumnMapping(MmsAddrColumns4.CHARSET, MmsAddrBackupColumns.CHARSET),
    };
    
    public MmsAddrColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Every instance returns this same static array.
        return MAPPINGS;
    }
}
