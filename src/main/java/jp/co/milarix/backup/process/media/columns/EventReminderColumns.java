/*
 * Describes an event reminder table with Long id and event_id specs and two Integer specs, minutes
 * and method. The four specs go through withCommonColumns into allColumns, which getColumns
 * returns. Instances are created only through the protected constructor, which gives ColumnSet a
 * null cursor. keyColumns joins leadingColumn, eventId and id with commas.
 */
package jp.co.milarix.backup.process.media.columns;

import static jp.co.milarix.common.ColumnType.Integer;
import static jp.co.milarix.common.ColumnType.Long;

import android.text.TextUtils;

import jp.co.milarix.common.ColumnSpec;

public class EventReminderColumns extends ColumnSet {
    public static ColumnSpec id = new ColumnSpec("_id", Long);
    public static ColumnSpec eventId = new ColumnSpec("event_id", Long);
    public static ColumnSpec minutes = new ColumnSpec("minutes", Integer);
    public static ColumnSpec method = new ColumnSpec("method", Integer);

    public static final ColumnSpec[] allColumns = withCommonColumns(new ColumnSpec[]{
            id, eventId,
            minutes, method
        });

    /**
     * The shared static array is returned, not a copy.
     */
    @Override
    public ColumnSpec[] getColumns() {
        return allColumns;
    }

    protected EventReminderColumns() {
        super(null);
    }
    /**
     * The same three-part pattern as EventExtendedPropertyColumns: leadingColumn, then eventId,
     * then id.
     */
    public static final String keyColumns = TextUtils.join(",", new ColumnSpec[] { leadingColumn, eventId, id });
}
