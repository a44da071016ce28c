/*
 * Describes a table of name and value text pairs attached to events, with Long id and event_id
 * specs. The four specs go through withCommonColumns into allColumns, which getColumns returns.
 * Instances are created only through the protected constructor, which gives ColumnSet a null
 * cursor. keyColumns joins leadingColumn, eventId and id with commas.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Long;
import static jp.co.milarix.common.ColumnType.Text;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;

public class EventExtendedPropertyColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec eventId = new ColumnSpec("event_id", Long);
    public static ColumnSpec name = new ColumnSpec("name", Text);
    public static ColumnSpec value = new ColumnSpec("value", Text);

    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[]{
            id, eventId,
            name, value
        });

    /**
     * The shared static array is returned, not a copy.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    protected EventExtendedPropertyColumns() {
        super(null);
    }
    /**
     * eventId precedes id, so the three-part key places the owning event's id before the row's own
     * id.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { leadingColumn, eventId, id });
}
