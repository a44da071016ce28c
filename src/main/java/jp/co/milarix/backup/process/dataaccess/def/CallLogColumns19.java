/*
 * Extends the call-log column set inherited from CallLogColumns4 with one integer "presentation"
 * column. The combined array is built once during static initialization, and getDefinitions
 * returns it for the cursor passed to the constructor.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CallLogColumns19 extends CallLogColumns4 {
    public static final ColumnDefinition PRESENTATION =
            new ColumnDefinition("presentation", ColumnType.Integer);
    
    static final ColumnDefinition[] COLUMNS;
    static {
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
        // The parent's columns are copied first, so they keep their positions and presentation is
        // always the last entry.
        columns.addAll(Arrays.asList(CallLogColumns4.COLUMNS));
        columns.add(PRESENTATION);
        
        COLUMNS = columns.toArray(new ColumnDefinition[columns.size()]);
    }
    
    public CallLogColumns19(Cursor cursor) {
        super(cursor);
    }
    
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
