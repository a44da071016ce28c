/*
 * Describes a call log table with ten typed specs: the nine of CallLogBaseColumns plus
 * presentation, declared here as separate ColumnSpec objects rather than shared ones. All ten go
 * through withCommonColumns into allColumns, which getColumns returns. There is no minimal subset
 * or label array here. Construction is protected and gives ColumnSet a null cursor, and keyColumns
 * joins leadingColumn and id with a comma.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;

public class CallLogColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec isNew = new ColumnSpec("new", Integer);
    public static ColumnSpec numberType = new ColumnSpec("numbertype", Integer);
    public static ColumnSpec duration = new ColumnSpec("duration", Long);
    public static ColumnSpec number = new ColumnSpec("number", Text);
    public static ColumnSpec type = new ColumnSpec("type", Integer);
    public static ColumnSpec numberLabel = new ColumnSpec("numberlabel", Text);
    public static ColumnSpec name = new ColumnSpec("name", Text);
    public static ColumnSpec date = new ColumnSpec("date", Long);
    /**
     * The one column absent from CallLogBaseColumns; it is placed last in allColumns, so the first
     * nine keep that class's order.
     */
    public static ColumnSpec presentation = new ColumnSpec("presentation", Integer);

    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[]{
            id, isNew, numberType, duration, number, type, numberLabel, name, date, presentation
        });

    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    /**
     * Only subclasses or code in this package can create an instance, and the cursor passed up is
     * null.
     */
    protected CallLogColumns() {
        super(null);
    }

    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[]{leadingColumn, id});
}
