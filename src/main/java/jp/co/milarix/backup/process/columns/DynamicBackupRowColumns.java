/*
 * Builds its column mapping from the cursor it wraps instead of from a fixed list. Any table can
 * therefore be read as text columns under a leading backup_id column.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;

public class DynamicBackupRowColumns extends ColumnMappedCursor {
    public DynamicBackupRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    // A backup_id column followed by every cursor column mapped as text
    @Override
    public ColumnPair[] getColumns() {
        // The list is rebuilt on every call, so the result always reflects the current cursor's
        // column names. Example: a cursor with columns a and b yields three pairs, in the order
        // backup_id, a, b.
        List<ColumnPair> columns = new ArrayList<ColumnPair>();

        String[] names = getColumnNames();
        ColumnSpec scBackupId = new ColumnSpec("backup_id", ColumnType.Long);
        // Source and target are the same spec object. If the cursor has no columns, the result
        // holds only this pair.
        columns.add(new ColumnPair(scBackupId, scBackupId));
        for (String name : names) {
            // Every cursor column is typed as Text whatever its stored type. A cursor column
            // already named backup_id would appear a second time here.
            ColumnSpec sc = new ColumnSpec(name, ColumnType.Text);
            columns.add(new ColumnPair(sc, sc));
        }
        return columns.toArray(new ColumnPair[columns.size()]);
    }
}
