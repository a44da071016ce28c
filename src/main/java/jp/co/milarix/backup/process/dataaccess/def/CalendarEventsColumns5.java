package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class CalendarEventsColumns5 extends CalendarEventsColumns4 {
    
    /**
     * _sync_account_type sits beside the parent's _sync_account. The remaining fields use the same
     * column strings as CalendarEventsColumns14, under field names without underscores.
     */
    public static ColumnDefinition _SYNC_ACCOUNT_TYPE = new ColumnDefinition("_sync_account_type", ColumnType.Text);
    public static ColumnDefinition GUESTSCANINVITEOTHERS = new ColumnDefinition("guestsCanInviteOthers", ColumnType.Integer);
    public static ColumnDefinition GUESTSCANMODIFY = new ColumnDefinition("guestsCanModify", ColumnType.Integer);
    public static ColumnDefinition GUESTSCANSEEGUESTS = new ColumnDefinition("guestsCanSeeGuests", ColumnType.Integer);
    public static ColumnDefinition HASALARM = new ColumnDefinition("hasAlarm", ColumnType.Integer);
    public static ColumnDefinition HASATTENDEEDATA = new ColumnDefinition("hasAttendeeData", ColumnType.Integer);
    public static ColumnDefinition HASEXTENDEDPROPERTIES = new ColumnDefinition("hasExtendedProperties", ColumnType.Integer);
    public static ColumnDefinition ORGANIZER = new ColumnDefinition("organizer", ColumnType.Text);
    
    /**
     * Hides the parent's COLUMNS. The parent's array is named explicitly, and since a superclass
     * is initialized before its subclass, that array is already filled when merge runs here.
     */
    static final ColumnDefinition[] COLUMNS = merge(CalendarEventsColumns4.COLUMNS, new ColumnDefinition[] {
        _SYNC_ACCOUNT_TYPE,
        GUESTSCANINVITEOTHERS,
        GUESTSCANMODIFY,
        GUESTSCANSEEGUESTS,
        HASALARM,
        HASATTENDEEDATA,
        HASEXTENDEDPROPERTIES,
        ORGANIZER,
    });
    
    public CalendarEventsColumns5(Cursor cursor) {
        super(cursor);
    }
    
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
