/*
 * Wraps cursor rows for records backed by files: it exposes one URI column, and its CSV formatter
 * reduces each URI to its last path segment. Subclasses only add a constructor.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.ResourceNamedItem;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public abstract class BaseFileTable extends MappedCursor {
    /**
     * formatter matches this item by reference, so this same instance must be the column handed to
     * readValue.
     */
    public static final ResourceNamedItem uriColumn = new ResourceNamedItem("uri", ColumnType.Text, R.string.colname_quatefen_pref_file);

    public static final ResourceNamedItem[] columns = {
        uriColumn,
    };

    public static final CsvBackupUtils.ColumnValueReader formatter = new CsvBackupUtils.ColumnValueReader.CursorValueReader(){
        @Override
        public String readValue(MappedCursor cursor, ColumnSpec column, int idx) {
            String retval = super.readValue(cursor, column, idx);
            if (column == uriColumn) {
                // For example, "a/b/pref.xml" becomes "pref.xml". Other columns pass through as
                // the base reader returns them.
                retval = Uri.parse(retval).getLastPathSegment();
            }
            return retval;
        }
    };

    protected BaseFileTable(Cursor cursor) {
        super(cursor);
    }

    public ResourceNamedItem[] getColumnDefs() {
        return columns;
    }

    /**
     * Delegates to getColumnDefs, so a subclass that overrides getColumnDefs changes what
     * getColumns reports as well.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return getColumnDefs();
    }

}
