/*
 * Declares four columns for a calendar schedule row: row id, the backup it belongs to, a Long
 * dtstart and a Text rrule. getColumns returns them in that order.
 */
package jp.co.milarix.backup.schema;

import jp.co.milarix.common.ColumnSpec;
import jp.co.milarix.common.ColumnType;
import jp.co.milarix.common.MappedCursor;

public class CalendarSchedule extends MappedCursor {
    public static final ColumnSpec rowId = new ColumnSpec("_id", ColumnType.Long);
    
    /**
     * ユーザが実行した {@link BackupHistory}のID。
     */
    public static final ColumnSpec backupId = new ColumnSpec("backup_id", ColumnType.Long);
    
    public static final ColumnSpec dtStart = new ColumnSpec("dtstart", ColumnType.Long);
    
    public static final ColumnSpec rrule = new ColumnSpec("rrule", ColumnType.Text);
    
    public static final ColumnSpec[] COLUMNS = {
        rowId,
        backupId,
        dtStart,
        rrule
    };

    @Override
    public ColumnSpec[] getColumns() {
        return COLUMNS;
    }

    /**
     * Protected, and passes null instead of a Cursor to MappedCursor.
     */
    protected CalendarSchedule() {
        super(null);
    }
}
