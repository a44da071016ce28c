/*
 * Extends the call log mapping inherited from NoteRowColumns with a presentation column, giving
 * ten pairs. The array is built once when the class is initialized.
 */
package jp.co.milarix.backup.process.columns;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.milarix.backup.process.launcher.shortcut.CallLogExtended;
import jp.co.milarix.backup.process.media.columns.CallLogColumns;
import jp.co.milarix.common.ColumnPair;

/**
 * The annotation tells Android lint this class targets KitKat-level APIs. It adds no runtime
 * version check.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class ExtendedNoteRowColumns extends NoteRowColumns {
    public ExtendedNoteRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    // Base call log columns plus the presentation column
    static final ColumnPair[] COLUMNS3;
    static {
        List<ColumnPair> columns = new ArrayList<ColumnPair>();
        // COLUMNS is the inherited NoteRowColumns array, already set by superclass initialization.
        // Its nine pairs are copied first, so the presentation pair ends up last.
        columns.addAll(Arrays.asList(COLUMNS));
        columns.add(new ColumnPair(CallLogExtended.PRESENTATION,
                CallLogColumns.presentation));
        COLUMNS3 = columns.toArray(new ColumnPair[columns.size()]);
    }

    @Override
    public ColumnPair[] getColumns() {
        // Returns the ten-pair array instead of the base one.
        return COLUMNS3;
    }
}
