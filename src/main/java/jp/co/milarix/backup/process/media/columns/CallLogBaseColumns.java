/*
 * Describes a call log table: nine typed specs, all passed through withCommonColumns into
 * allColumns, plus minimalColumns, a five-spec subset, and labelResIds, a five-entry array of
 * string resource ids. getColumns returns the shared allColumns array. keyColumns joins
 * leadingColumn and id with a comma. The protected constructor passes null to ColumnSet, so
 * instances come only from subclasses or from code in this package.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.text.TextUtils;

import jp.co.milarix.backup.R;
import jp.co.milarix.common.ColumnSpec;

public class CallLogBaseColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec isNew = new ColumnSpec("new", Integer);
    public static ColumnSpec numberType = new ColumnSpec("numbertype", Integer);
    public static ColumnSpec duration = new ColumnSpec("duration", Long);
    public static ColumnSpec number = new ColumnSpec("number", Text);
    public static ColumnSpec type = new ColumnSpec("type", Integer);
    public static ColumnSpec numberLabel = new ColumnSpec("numberlabel", Text);
    public static ColumnSpec name = new ColumnSpec("name", Text);
    public static ColumnSpec date = new ColumnSpec("date", Long);

    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[]{
            id, isNew, numberType, duration, number, type, numberLabel, name, date
        });
    /**
     * The five specs are date, name, number, type and duration; labelResIds below has five entries
     * whose resource names follow the same order.
     */
    public static final ColumnSpec[] minimalColumns = {
            date, name, number, type, duration
    };
    public static final int[] labelResIds = {
            R.string.colname_calllog_date, R.string.colname_calllog_name, R.string.colname_calllog_number,
            R.string.colname_calllog_type, R.string.colname_calllog_duration
    };

    /**
     * The same static array is returned on each call, so any change a caller makes to it is seen
     * by every later caller.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    /**
     * A null cursor is passed up; what ColumnSet does without one is decided there.
     */
    protected CallLogBaseColumns() {
        super(null);
    }

    /**
     * Two elements joined by TextUtils.join give a single comma in the key string.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[]{leadingColumn, id});
}
