/*
 * Extends the call-log mappings of CallLogColumnMappings4 with one more pair. The array is built
 * once in static initialization by copying the parent's mappings and appending the new pair.
 * getMappings returns it, and the cursor and operation type go unchanged to the parent
 * constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def.mapping;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.process.dataaccess.def.CallLogColumns19;
import jp.co.milarix.backup.process.dataaccess.def.local.CallLogBackupColumnsV2;
import jp.co.milarix.util.ColumnMapping;

public class CallLogColumnMappings19 extends CallLogColumnMappings4 {
    
    static final ColumnMapping[] MAPPINGS;
    static {
        List<ColumnMapping> mappings = new ArrayList<ColumnMapping>();
        mappings.addAll(Arrays.asList(CallLogColumnMappings4.MAPPINGS));
        
        // Pairs the device-side presentation column of CallLogColumns19 with the presentation
        // column of the backup table.
        mappings.add(new ColumnMapping(CallLogColumns19.PRESENTATION, CallLogBackupColumnsV2.PRESENTATION));

        MAPPINGS = mappings.toArray(new ColumnMapping[mappings.size()]);
    }
    
    public CallLogColumnMappings19(Cursor c, int operationType) {
        super(c, operationType);
    }

    @Override
    public ColumnMapping[] getMappings() {
        return MAPPINGS;
    }
}
