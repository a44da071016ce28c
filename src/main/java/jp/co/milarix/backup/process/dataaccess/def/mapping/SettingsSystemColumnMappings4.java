/*
 * Maps the two columns of system settings rows, name and value, from source to backup constants
 * for the ColumnMappings base. The constructor forwards the cursor and direction, and getMappings
 * returns the static pair list.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import jp.co.milarix.backup.process.dataaccess.def.SettingsSystemColumns4;
import jp.co.milarix.backup.process.dataaccess.def.local.SettingsSystemBackupColumns;
import jp.co.milarix.util.ColumnMapping;
import jp.co.milarix.util.ColumnMappings;

public class SettingsSystemColumnMappings4 extends ColumnMappings {
    /**
     * Neither pair passes the third constructor argument.
     */
    static final ColumnMapping[] MAPPINGS = {
            new ColumnMapping(SettingsSystemColumns4.NAME, SettingsSystemBackupColumns.NAME),
            new ColumnMapping(SettingsSystemColumns4.VALUE, SettingsSystemBackupColumns.VALUE),
    };
    
    public SettingsSystemColumnMappings4(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        return MAPPINGS;
    }
}
