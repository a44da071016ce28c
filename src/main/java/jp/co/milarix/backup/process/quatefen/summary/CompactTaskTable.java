/*
 * Cursor view over task rows that exposes the name, due date, due time, notes and two flags, with
 * a formatter that turns raw values into display text for the tasks summary CSV. Dates and times
 * are reshaped by slicing strings, and flags become localized labels or blanks.
 * DefaultSummaryExporter pairs it with the tasks table, and TaskTable is the fuller variant that
 * also carries the start date and time.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.database.Cursor;
import android.text.TextUtils;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.ResourceNamedItem;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class CompactTaskTable extends MappedCursor {
    public static final ResourceNamedItem nameColumn = new ResourceNamedItem("name", ColumnType.Text, R.string.colname_quatefen_task_name);
    public static final ResourceNamedItem dueDateColumn = new ResourceNamedItem("due_date", ColumnType.Integer, R.string.colname_quatefen_task_due_date);
    public static final ResourceNamedItem dueTimeColumn = new ResourceNamedItem("due_time", ColumnType.Integer, R.string.colname_quatefen_task_due_time);
    public static final ResourceNamedItem notesColumn = new ResourceNamedItem("notes", ColumnType.Text, R.string.colname_quatefen_task_notes);
    public static final ResourceNamedItem completedColumn = new ResourceNamedItem("completed", ColumnType.Integer, R.string.colname_quatefen_task_completed);
    public static final ResourceNamedItem importanceColumn = new ResourceNamedItem("importance", ColumnType.Integer, R.string.colname_quatefen_task_importance);

    public static final ResourceNamedItem[] columns = {
        nameColumn,
        dueDateColumn,
        dueTimeColumn,
        notesColumn,
        completedColumn,
        importanceColumn,
    };

    /**
     * Each branch compares the column by reference against the static items, so values are
     * reformatted only when these exact instances are passed in. Name, notes and any other column
     * pass through unchanged.
     */
    public static final CsvBackupUtils.ColumnValueReader formatter = new CsvBackupUtils.ColumnValueReader.CursorValueReader(){
        @Override
        public String readValue(MappedCursor cursor, ColumnSpec column, int idx) {
            String retval = super.readValue(cursor, column, idx);
            if (column == dueDateColumn) {
                // Only an 8-character value is split as four, two and two characters, so
                // "20240315" becomes "2024/03/15". Any other length is kept raw.
                if (!TextUtils.isEmpty(retval) && retval.length() == 8) {
                    retval = retval.substring(0,4) + "/" + retval.substring(4,6) + "/" + retval.substring(6,8);
                }
            } else if (column == dueTimeColumn) {
                if (!TextUtils.isEmpty(retval)) {
                    // Prefixing six zeros and keeping the last six characters right-aligns the
                    // value as HHmmss. For example, "93000" becomes "00000093000", then "093000",
                    // then "09:30", and the seconds are dropped.
                    retval = "000000" + retval;
                    retval = retval.substring(retval.length() - 6);
                    retval = retval.substring(0,2) + ":" + retval.substring(2,4);
                }
            } else if (column == completedColumn) {
                // Any value other than "1", including null or "0", yields an empty cell.
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_task_completed);
                } else {
                    retval = "";
                }
            } else if (column == importanceColumn) {
                // Same rule for importance, using the important label.
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_task_important);
                } else {
                    retval = "";
                }
            }
            return retval;
        }
    };

    public CompactTaskTable(Cursor cursor) {
        super(cursor);
    }

    public ResourceNamedItem[] getColumnDefs() {
        return columns;
    }

    @Override
    public ColumnSpec[] getColumns() {
        return getColumnDefs();
    }
}
