/*
 * Full cursor view over task rows that adds the start date and start time to the fields
 * CompactTaskTable exports. Its formatter turns eight-digit dates into slash-separated text,
 * six-digit times into hours and minutes, and the completed and importance flags into localized
 * labels or blanks, while name and notes pass through. DirectSummaryExporter writes it to the
 * tasks summary CSV.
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

public class TaskTable extends MappedCursor {
    public static final ResourceNamedItem nameColumn = new ResourceNamedItem("name", ColumnType.Text, R.string.colname_quatefen_task_name);
    public static final ResourceNamedItem startDateColumn = new ResourceNamedItem("start_date", ColumnType.Integer, R.string.colname_quatefen_task_start_date);
    public static final ResourceNamedItem startTimeColumn = new ResourceNamedItem("start_time", ColumnType.Integer, R.string.colname_quatefen_task_start_time);
    public static final ResourceNamedItem dueDateColumn = new ResourceNamedItem("due_date", ColumnType.Integer, R.string.colname_quatefen_task_due_date);
    public static final ResourceNamedItem dueTimeColumn = new ResourceNamedItem("due_time", ColumnType.Integer, R.string.colname_quatefen_task_due_time);
    public static final ResourceNamedItem notesColumn = new ResourceNamedItem("notes", ColumnType.Text, R.string.colname_quatefen_task_notes);
    public static final ResourceNamedItem completedColumn = new ResourceNamedItem("completed", ColumnType.Integer, R.string.colname_quatefen_task_completed);
    public static final ResourceNamedItem importanceColumn = new ResourceNamedItem("importance", ColumnType.Integer, R.string.colname_quatefen_task_importance);

    public static final ResourceNamedItem[] columns = {
        nameColumn,
        startDateColumn,
        startTimeColumn,
        dueDateColumn,
        dueTimeColumn,
        notesColumn,
        completedColumn,
        importanceColumn,
    };

    /**
     * Matching is by reference, so only these static column instances are reformatted.
     */
    public static final CsvBackupUtils.ColumnValueReader formatter = new CsvBackupUtils.ColumnValueReader.CursorValueReader(){
        @Override
        public String readValue(MappedCursor cursor, ColumnSpec column, int idx) {
            String retval = super.readValue(cursor, column, idx);
            if (column == startDateColumn) {
                // Only 8-character values are split, so "20240401" becomes "2024/04/01". Other
                // lengths, such as "2024041", pass through.
                if (!TextUtils.isEmpty(retval) && retval.length() == 8) {
                    retval = retval.substring(0,4) + "/" + retval.substring(4,6) + "/" + retval.substring(6,8);
                }
            } else if (column == startTimeColumn) {
                if (!TextUtils.isEmpty(retval)) {
                    // Padding with six zeros and keeping the last six right-aligns the value, so
                    // "83000" becomes "083000" and then "08:30". Seconds are discarded, and a
                    // value longer than six characters loses its leading part.
                    retval = "000000" + retval;
                    retval = retval.substring(retval.length() - 6);
                    retval = retval.substring(0,2) + ":" + retval.substring(2,4);
                }
            } else if (column == dueDateColumn) {
                // Same slicing as the start date.
                if (!TextUtils.isEmpty(retval) && retval.length() == 8) {
                    retval = retval.substring(0,4) + "/" + retval.substring(4,6) + "/" + retval.substring(6,8);
                }
            } else if (column == dueTimeColumn) {
                if (!TextUtils.isEmpty(retval)) {
                    // Same padding as the start time, so "5" becomes "000005" and thus "00:00".
                    retval = "000000" + retval;
                    retval = retval.substring(retval.length() - 6);
                    retval = retval.substring(0,2) + ":" + retval.substring(2,4);
                }
            } else if (column == completedColumn) {
                if ("1".equals(retval)) {
                    // Only "1" gets a label, and null or any other value becomes empty.
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_task_completed);
                } else {
                    retval = "";
                }
            } else if (column == importanceColumn) {
                if ("1".equals(retval)) {
                    // Same rule for importance, using the important label.
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_task_important);
                } else {
                    retval = "";
                }
            }
            return retval;
        }
    };

    public TaskTable(Cursor cursor) {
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
