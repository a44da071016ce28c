/*
 * Cursor view over schedule rows stored under schedule_date, start_time, end_time and similar
 * columns, which DefaultSummaryExporter writes to the schedules CSV. Its formatter only replaces
 * the importance and status flags with localized labels and maps the meridiem number to a label
 * from meridiemLabels. The date, times, text fields and color code are written as the base reader
 * returns them. It uses the same column name resources as ScheduleSummaryTable.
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

public class ScheduleTable extends MappedCursor {
    /**
     * No formatter branch touches this column, so the value is written exactly as the base reader
     * returns it.
     */
    public static final ResourceNamedItem scheduleDateColumn = new ResourceNamedItem("schedule_date", ColumnType.Text, R.string.colname_quatefen_schedule_schedule_date);
    public static final ResourceNamedItem startTimeColumn = new ResourceNamedItem("start_time", ColumnType.Text, R.string.colname_quatefen_schedule_start_time);
    public static final ResourceNamedItem endTimeColumn = new ResourceNamedItem("end_time", ColumnType.Text, R.string.colname_quatefen_schedule_end_time);
    public static final ResourceNamedItem titleColumn = new ResourceNamedItem("title", ColumnType.Text, R.string.colname_quatefen_schedule_title);
    public static final ResourceNamedItem contentColumn = new ResourceNamedItem("content", ColumnType.Text, R.string.colname_quatefen_schedule_content);
    public static final ResourceNamedItem placeColumn = new ResourceNamedItem("place", ColumnType.Text, R.string.colname_quatefen_schedule_place);
    public static final ResourceNamedItem importanceColumn = new ResourceNamedItem("importance", ColumnType.Integer, R.string.colname_quatefen_schedule_importance);
    public static final ResourceNamedItem statusColumn = new ResourceNamedItem("status", ColumnType.Integer, R.string.colname_quatefen_schedule_status);
    public static final ResourceNamedItem meridiemColumn = new ResourceNamedItem("meridiem", ColumnType.Integer, R.string.colname_quatefen_schedule_meridiem);
    public static final ResourceNamedItem colorCodeColumn = new ResourceNamedItem("colorCode", ColumnType.Integer, R.string.colname_quatefen_schedule_colorCode);

    public static final ResourceNamedItem[] columns = {
        scheduleDateColumn,
        startTimeColumn,
        endTimeColumn,
        titleColumn,
        contentColumn,
        placeColumn,
        importanceColumn,
        statusColumn,
        meridiemColumn,
        colorCodeColumn,
    };

    /**
     * Same mapping as ScheduleSummaryTable.meridiemLabels: the stored number, 0 to 8, is the
     * index.
     */
    public static final int[] meridiemLabels = {
        R.string.quatefen_schedule_meridiem_none,
        R.string.quatefen_schedule_meridiem_allday,
        R.string.quatefen_schedule_meridiem_early_morning,
        R.string.quatefen_schedule_meridiem_morning,
        R.string.quatefen_schedule_meridiem_noon,
        R.string.quatefen_schedule_meridiem_afternoon,
        R.string.quatefen_schedule_meridiem_evening,
        R.string.quatefen_schedule_meridiem_night,
        R.string.quatefen_schedule_meridiem_midnight,
    };

    /**
     * Columns are matched by reference to the static items above, and every other column passes
     * through unchanged.
     */
    public static final CsvBackupUtils.ColumnValueReader formatter = new CsvBackupUtils.ColumnValueReader.CursorValueReader(){
        @Override
        public String readValue(MappedCursor cursor, ColumnSpec column, int idx) {
            String retval = super.readValue(cursor, column, idx);
            if (column == importanceColumn) {
                // Only "1" gets the label, while "0", other numbers and null become empty.
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_schedule_important);
                } else {
                    retval = "";
                }
            } else if (column == statusColumn) {
                // Same rule for status, using the completed label.
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_schedule_completed);
                } else {
                    retval = "";
                }
            } else if (column == meridiemColumn) {
                // Empty or non-numeric values, and numbers above 8, are kept raw. For example, "3"
                // becomes the morning label and "9" stays "9".
                if (!TextUtils.isEmpty(retval) && TextUtils.isDigitsOnly(retval)) {
                    int ts = Integer.parseInt(retval);
                    if (0 <= ts && ts < meridiemLabels.length) {
                        retval = BackupApplication.getInstance().getString(meridiemLabels[ts]);
                    }
                }
            }
            return retval;
        }
    };

    public ScheduleTable(Cursor cursor) {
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
