/*
 * Defines eighteen source-to-backup column pairs for raw contact rows and hands them to the
 * ColumnMappings base through getMappings. RawContactsColumnMappings11 reads this MAPPINGS array
 * directly, through package access, to build its own longer table. The entries and their order
 * here therefore also shape that subclass. The constructor forwards the cursor and direction
 * untouched.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.RawContactsColumns5;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class RawContactsColumnMappings5 extends ColumnMappings {
    /**
     * Thirteen pairs pass true as the third argument. Only CUSTOM_RINGTONE, SEND_TO_VOICEMAIL,
     * TIMES_CONTACTED, LAST_TIME_CONTACTED and STARRED use the two-argument form. A pair added
     * here also appears in the subclass table, ahead of the seven entries it appends.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(RawContactsColumns5._ID, RawContactsBackupColumns._ID, true),
            new ColumnMapping(RawContactsColumns5.DELETED, RawContactsBackupColumns.DELETED, true),
            new ColumnMapping(RawContactsColumns5.CONTACT_ID, RawContactsBackupColumns.CONTACT_ID, true),
            new ColumnMapping(RawContactsColumns5.AGGREGATION_MODE, RawContactsBackupColumns.AGGREGATION_MODE, true),
            new ColumnMapping(RawContactsColumns5.CUSTOM_RINGTONE, RawContactsBackupColumns.CUSTOM_RINGTONE),
            new ColumnMapping(RawContactsColumns5.SEND_TO_VOICEMAIL, RawContactsBackupColumns.SEND_TO_VOICEMAIL),
            new ColumnMapping(RawContactsColumns5.TIMES_CONTACTED, RawContactsBackupColumns.TIMES_CONTACTED),
            new ColumnMapping(RawContactsColumns5.LAST_TIME_CONTACTED, RawContactsBackupColumns.LAST_TIME_CONTACTED),
            new ColumnMapping(RawContactsColumns5.STARRED, RawContactsBackupColumns.STARRED),
            new ColumnMapping(RawContactsColumns5.ACCOUNT_NAME, RawContactsBackupColumns.ACCOUNT_NAME, true),
            new ColumnMapping(RawContactsColumns5.ACCOUNT_TYPE, RawContactsBackupColumns.ACCOUNT_TYPE, true),
            new ColumnMapping(RawContactsColumns5.SOURCEID, RawContactsBackupColumns.SOURCEID, true),
            new ColumnMapping(RawContactsColumns5.DIRTY, RawContactsBackupColumns.DIRTY, true),
            new ColumnMapping(RawContactsColumns5.VERSION, RawContactsBackupColumns.VERSION, true),
            new ColumnMapping(RawContactsColumns5.SYNC1, RawContactsBackupColumns.SYNC1, true),
            new ColumnMapping(RawContactsColumns5.SYNC2, RawContactsBackupColumns.SYNC2, true),
            new ColumnMapping(RawContactsColumns5.SYNC3, RawContactsBackupColumns.SYNC3, true),
            new ColumnMapping(RawContactsColumns5.SYNC4, RawContactsBackupColumns.SYNC4, true),
    };
    
    public RawContactsColumnMappings5(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // Static fields are not overridden, so this method returns this class's own field even
        // when a subclass declares its own MAPPINGS. Any subclass with a different table must
        // override this method too.
        return MAPPINGS;
    }
}
