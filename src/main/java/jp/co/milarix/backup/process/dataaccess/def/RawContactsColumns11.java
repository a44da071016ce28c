/*
 * Extends the API5 raw contact column set with seven name and sort key columns, so a cursor from a
 * newer provider is described by one list holding both the older and the newer columns. The
 * inherited API5 fields stay reachable through this class, while its own COLUMNS hides the
 * parent's field of the same name. Java initializes RawContactsColumns5 before this class, so the
 * parent's COLUMNS is already built when merge reads it.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * RawContacts(API11)カラム定義(端末のプロバイダ側).
 */
public class RawContactsColumns11 extends RawContactsColumns5 {
    public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition("display_name",
            ColumnType.Text);
    public static final ColumnDefinition DISPLAY_NAME_ALT = new ColumnDefinition("display_name_alt",
            ColumnType.Text);
    public static final ColumnDefinition DISPLAY_NAME_SOURCE = new ColumnDefinition("display_name_source",
            ColumnType.Long);
    public static final ColumnDefinition PHONETIC_NAME = new ColumnDefinition("phonetic_name",
            ColumnType.Text);
    public static final ColumnDefinition PHONETIC_NAME_STYLE = new ColumnDefinition("phonetic_name_style",
            ColumnType.Text);
    public static final ColumnDefinition SORT_KEY = new ColumnDefinition("sort_key",
            ColumnType.Text);
    public static final ColumnDefinition SORT_KEY_ALT = new ColumnDefinition("sort_key_alt",
            ColumnType.Text);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = merge(RawContactsColumns5.COLUMNS, new ColumnDefinition[] { DISPLAY_NAME, DISPLAY_NAME_ALT, DISPLAY_NAME_SOURCE, PHONETIC_NAME, PHONETIC_NAME_STYLE, SORT_KEY, SORT_KEY_ALT });

    public RawContactsColumns11(Cursor cursor) {
        super(cursor);
    }

    /**
     * Overrides the parent's override, so code holding this object as a RawContactsColumns5 still
     * gets the merged list rather than the parent's eighteen columns.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
