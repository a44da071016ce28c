/*
 * Maps thirteen calendar-table columns onto their backup-side calendar specs. These cover the
 * account name and type, sync id, display name, color, access level, sync flag, location, time
 * zone, owner account and organizer-respond setting. The mapping lives in a static array that
 * every instance shares.
 */
package jp.co.milarix.backup.process.columns;

import android.database.Cursor;

import jp.co.milarix.backup.process.launcher.shortcut.CalendarTable;
import jp.co.milarix.backup.process.media.columns.CalendarColumns;
import jp.co.milarix.common.ColumnMappedCursor;
import jp.co.milarix.common.ColumnPair;

public class ContactRowColumns extends ColumnMappedCursor {
    public ContactRowColumns(Cursor cursor, int position) {
        super(cursor, position);
    }

    /**
     * Only the id pair passes true as the third argument. The other twelve use the two-argument
     * form. Note that ACCOUNT_NAME maps to syncAccount and ACCOUNT_TYPE maps to syncAccountType,
     * so the names differ on each side. Entries keep the order written here.
     */
    static final ColumnPair[] COLUMNS = new ColumnPair[] {
            new ColumnPair(CalendarTable.ID, CalendarColumns.id, true),
            new ColumnPair(CalendarTable.ACCOUNT_NAME, CalendarColumns.syncAccount),
            new ColumnPair(CalendarTable.SYNC_ID, CalendarColumns.syncId),
            new ColumnPair(CalendarTable.NAME, CalendarColumns.name),
            new ColumnPair(CalendarTable.CALENDAR_DISPLAY_NAME, CalendarColumns.displayName),
            new ColumnPair(CalendarTable.CALENDAR_COLOR, CalendarColumns.color),
            new ColumnPair(CalendarTable.CALENDAR_ACCESS_LEVEL, CalendarColumns.accessLevel),
            new ColumnPair(CalendarTable.SYNC_EVENTS, CalendarColumns.syncEvents),
            new ColumnPair(CalendarTable.CALENDAR_LOCATION, CalendarColumns.location),
            new ColumnPair(CalendarTable.CALENDAR_TIMEZONE, CalendarColumns.timezone),
            new ColumnPair(CalendarTable.ACCOUNT_TYPE, CalendarColumns.syncAccountType),
            new ColumnPair(CalendarTable.OWNER_ACCOUNT, CalendarColumns.ownerAccount),
            new ColumnPair(CalendarTable.CAN_ORGANIZER_RESPOND, CalendarColumns.organizerCanRespond),
    };

    @Override
    public ColumnPair[] getColumns() {
        // The same array instance is returned for every row and every instance, so no per-call
        // allocation happens.
        return COLUMNS;
    }
}
