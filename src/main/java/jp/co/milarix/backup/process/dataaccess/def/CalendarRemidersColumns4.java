package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarRemidersColumns4 extends ColumnDefinitions {

    /**
     * Hidden by CalendarRemidersColumns8, which reuses the columns below under another authority.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://calendar/reminders");
    
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);
    public static ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Integer);
    public static ColumnDefinition METHOD = new ColumnDefinition("method", ColumnType.Integer);
    
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        _ID,
        EVENT_ID,
        MINUTES,
        METHOD,
    };
    
    public CalendarRemidersColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * CalendarRemidersColumns8 inherits this override, so it reports the same array.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
