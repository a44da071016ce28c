/*
 * Describes the four-column extended properties table from the platform CalendarContract provider.
 * Each row ties a text name and value to an event through the Long event_id.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class CalendarExtendedPropertiesColumns14 extends ColumnDefinitions {

    public static final Uri CONTENT_URI = CalendarContract.ExtendedProperties.CONTENT_URI;
    
    public static ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    public static ColumnDefinition EVENT_ID = new ColumnDefinition("event_id", ColumnType.Long);
    public static ColumnDefinition NAME = new ColumnDefinition("name", ColumnType.Text);
    public static ColumnDefinition VALUE = new ColumnDefinition("value", ColumnType.Text);
    
    /**
     * Same columns and order as CalendarExtendedPropertiesColumns4. Only the source of the URI
     * differs between the two.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] {
        _ID,
        EVENT_ID,
        NAME,
        VALUE,
    };
    
    public CalendarExtendedPropertiesColumns14(Cursor cursor) {
        super(cursor);
    }

    /**
     * Returns the shared static array, which is identical for every instance.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
