/*
 * Maps the calendar reminder columns (id, event id, minutes and method) onto their backup-side
 * specs through one shared static array that getColumns returns.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarReminder;
import jp.co.milarix.backup.process.media.columns.EventReminderColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class CalendarRowColumns extends ColumnMappedCursor {
    public CalendarRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * The id and event id pairs carry the third argument true. The minutes and method pairs use
     * the two-argument constructor.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
        new ColumnPair(CalendarReminder.ID, EventReminderColumns.id, true),
        new ColumnPair(CalendarReminder.EVENT_ID, EventReminderColumns.eventId, true),
        new ColumnPair(CalendarReminder.MINUTES, EventReminderColumns.minutes),
        new ColumnPair(CalendarReminder.METHOD, EventReminderColumns.method),
    };

    @Override
    public ColumnPair[] getColumns() {
        // Returns the shared array and not a copy, so callers must not modify it.
        return COLUMNS;
    }
}
