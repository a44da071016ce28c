package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarExtendedPropertiesColumns4 extends ColumnDefinitions {
    
    /**
     * CalendarExtendedPropertiesColumns8 hides this with a different authority, while the column
     * list stays shared.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://calendar/extendedproperties");
  
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);
    public static ColumnDefinition NAME = new ColumnDefinition("name", ColumnType.Text);
    public static ColumnDefinition VALUE = new ColumnDefinition("value", ColumnType.Text);

    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        _ID,
        EVENT_ID,
        NAME,
        VALUE,
    };
    
    public CalendarExtendedPropertiesColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * Not overridden by CalendarExtendedPropertiesColumns8, so both classes report this array.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
