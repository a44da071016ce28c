/*
 * Cursor view over schedule rows with encoded values: a Julian day number for the date, minutes
 * since midnight for the start and end, and small integers for the flags and the time slot. Its
 * formatter decodes each into display text for the schedules summary CSV and leaves the title,
 * content, location and color code raw. DirectSummaryExporter uses it, and ScheduleTable is the
 * counterpart whose date and times pass through unchanged under other column names.
 */
package jp.co.milarix.backup.process.quatefen.summary;

import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Time;

import java.text.DecimalFormat;

import jp.co.milarix.backup.BackupApplication;
import jp.co.milarix.backup.R;
import jp.co.milarix.backup.util.CsvBackupUtils;
import jp.co.milarix.backup.util.ResourceNamedItem;
import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class ScheduleSummaryTable extends MappedCursor {
    /**
     * Reads the date_start source column but uses the same name resource as
     * ScheduleTable.scheduleDateColumn.
     */
    public static final ResourceNamedItem dateColumn = new ResourceNamedItem("date_start", ColumnType.Text, R.string.colname_quatefen_schedule_schedule_date);
    public static final ResourceNamedItem startTimeColumn = new ResourceNamedItem("time_start", ColumnType.Text, R.string.colname_quatefen_schedule_start_time);
    public static final ResourceNamedItem endTimeColumn = new ResourceNamedItem("time_end", ColumnType.Text, R.string.colname_quatefen_schedule_end_time);
    public static final ResourceNamedItem titleColumn = new ResourceNamedItem("title", ColumnType.Text, R.string.colname_quatefen_schedule_title);
    public static final ResourceNamedItem contentColumn = new ResourceNamedItem("content", ColumnType.Text, R.string.colname_quatefen_schedule_content);
    public static final ResourceNamedItem locationColumn = new ResourceNamedItem("location", ColumnType.Text, R.string.colname_quatefen_schedule_place);
    public static final ResourceNamedItem importanceColumn = new ResourceNamedItem("importance", ColumnType.Integer, R.string.colname_quatefen_schedule_importance);
    public static final ResourceNamedItem completionColumn = new ResourceNamedItem("completion", ColumnType.Integer, R.string.colname_quatefen_schedule_status);
    public static final ResourceNamedItem timeslotColumn = new ResourceNamedItem("timeslot", ColumnType.Integer, R.string.colname_quatefen_schedule_meridiem);
    public static final ResourceNamedItem colorCodeColumn = new ResourceNamedItem("char_color", ColumnType.Integer, R.string.colname_quatefen_schedule_colorCode);

    public static final ResourceNamedItem[] columns = {
        dateColumn,
        startTimeColumn,
        endTimeColumn,
        titleColumn,
        contentColumn,
        locationColumn,
        importanceColumn,
        completionColumn,
        timeslotColumn,
        colorCodeColumn,
    };

    /**
     * Indexed by the stored time slot number, so the order must follow those numbers. Index 0
     * gives the none label, 1 all-day, and so on up to 8 for midnight.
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
     * Each branch compares the column by reference against the static items, so only those exact
     * instances are reformatted.
     */
    public static final CsvBackupUtils.ColumnValueReader formatter = new CsvBackupUtils.ColumnValueReader.CursorValueReader(){
        @Override
        public String readValue(MappedCursor cursor, ColumnSpec column, int idx) {
            String retval = super.readValue(cursor, column, idx);
            if (column == dateColumn) {
                // Empty, null or non-numeric values pass through raw.
                if (!TextUtils.isEmpty(retval) && TextUtils.isDigitsOnly(retval)) {
                    Time time = new Time();
                    // setJulianDay fills year, month and monthDay. month is zero-based, hence the
                    // +1, and the parts are not zero-padded, so 2451545 becomes "2000/1/1".
                    time.setJulianDay(Integer.valueOf(retval));
                    retval = String.valueOf(time.year)
                            + "/" + String.valueOf(time.month + 1)
                            + "/" + String.valueOf(time.monthDay);
                }
            } else if (column == startTimeColumn) {
                if (!TextUtils.isEmpty(retval) && TextUtils.isDigitsOnly(retval)) {
                    DecimalFormat twoDigits = new DecimalFormat("00");
                    int mins = Integer.parseInt(retval);
                    // Splits minutes since midnight into hours and minutes, so "570" becomes
                    // "09:30". Values of 1440 or more are not wrapped, so "1500" gives "25:00".
                    retval = twoDigits.format(mins / 60) + ":" + twoDigits.format(mins % 60);
                }
            } else if (column == endTimeColumn) {
                if (!TextUtils.isEmpty(retval) && TextUtils.isDigitsOnly(retval)) {
                    DecimalFormat twoDigits = new DecimalFormat("00");
                    int mins = Integer.parseInt(retval);
                    // Same conversion as the start time.
                    retval = twoDigits.format(mins / 60) + ":" + twoDigits.format(mins % 60);
                }
            } else if (column == importanceColumn) {
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_schedule_important);
                } else {
                    // Any value other than "1", null included, becomes an empty cell.
                    retval = "";
                }
            } else if (column == completionColumn) {
                if ("1".equals(retval)) {
                    retval = BackupApplication.getInstance().getString(R.string.quatefen_schedule_completed);
                } else {
                    // As with importance, only "1" gets a label.
                    retval = "";
                }
            } else if (column == timeslotColumn) {
                if (!TextUtils.isEmpty(retval) && TextUtils.isDigitsOnly(retval)) {
                    int ts = Integer.parseInt(retval);
                    // Digits outside 0 to 8 keep the raw number, so "12" stays "12".
                    if (0 <= ts && ts < meridiemLabels.length) {
                        retval = BackupApplication.getInstance().getString(meridiemLabels[ts]);
                    }
                }
            }
            return retval;
        }
    };

    public ScheduleSummaryTable(Cursor cursor) {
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
