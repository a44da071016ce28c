/*
 * Extends the raw-contacts column table by appending seven display-name, phonetic-name and
 * sort-key pairs to the parent's eighteen, and returns the longer table from getMappings.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.milarix.backup.process.dataaccess.def.RawContactsColumns11;
import jp.co.milarix.backup.process.dataaccess.def.local.RawContactsBackupColumns;
import jp.co.milarix.util.ColumnMapping;

public class RawContactsColumnMappings11 extends RawContactsColumnMappings5 {
    static final ColumnMapping[] MAPPINGS;
    static {
        // Java initializes the parent class before this static block runs, so
        // RawContactsColumnMappings5.MAPPINGS is already filled. Building a new ArrayList from it
        // copies the entries, so the appends below leave the parent's array untouched.
        ArrayList<ColumnMapping> mappings = new ArrayList<ColumnMapping>(Arrays.asList(RawContactsColumnMappings5.MAPPINGS));
        mappings.add(new ColumnMapping(RawContactsColumns11.DISPLAY_NAME, RawContactsBackupColumns.DISPLAY_NAME));
        mappings.add(new ColumnMapping(RawContactsColumns11.DISPLAY_NAME_ALT, RawContactsBackupColumns.DISPLAY_NAME_ALT));
        mappings.add(new ColumnMapping(RawContactsColumns11.DISPLAY_NAME_SOURCE, RawContactsBackupColumns.DISPLAY_NAME_SOURCE));
        mappings.add(new ColumnMapping(RawContactsColumns11.PHONETIC_NAME, RawContactsBackupColumns.PHONETIC_NAME));
        mappings.add(new ColumnMapping(RawContactsColumns11.PHONETIC_NAME_STYLE, RawContactsBackupColumns.PHONETIC_NAME_STYLE));
        mappings.add(new ColumnMapping(RawContactsColumns11.SORT_KEY, RawContactsBackupColumns.SORT_KEY));
        mappings.add(new ColumnMapping(RawContactsColumns11.SORT_KEY_ALT, RawContactsBackupColumns.SORT_KEY_ALT));
        // The result has 25 entries: the parent's 18 in their original order, then these 7. This
        // field hides the parent's MAPPINGS, so code reading RawContactsColumnMappings5.MAPPINGS
        // still gets the 18-entry table.
        MAPPINGS = mappings.toArray(new ColumnMapping[0]);
    };
    
    public RawContactsColumnMappings11(Cursor c, int direction) {
        super(c, direction);
    }

    @Override
    public ColumnMapping[] getMappings() {
        // This override is required: without it, the inherited getMappings would return the
        // parent's 18-entry field.
        return MAPPINGS;
    }
}
