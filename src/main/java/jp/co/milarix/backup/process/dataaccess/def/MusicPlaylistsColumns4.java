/*
 * Describes the five provider columns of a playlist row (a Long id, Text path and name, two Long
 * date columns) for the ColumnDefinitions base to apply to a cursor over playlists. Instances
 * differ only in the cursor they wrap, never in the columns they report.
 */
package jp.co.milarix.backup.process.dataaccess.def;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

/*
 * プレイリストカラム定義(端末のプロバイダ側).
 */
public class MusicPlaylistsColumns4 extends ColumnDefinitions {
    public static final ColumnDefinition _ID = new ColumnDefinition("_id",
            ColumnType.Long);
    public static final ColumnDefinition _DATA = new ColumnDefinition("_data",
            ColumnType.Text);
    public static final ColumnDefinition NAME = new ColumnDefinition("name",
            ColumnType.Text);
    public static final ColumnDefinition DATE_ADDED = new ColumnDefinition("date_added",
            ColumnType.Long);
    public static final ColumnDefinition DATE_MODIFIED = new ColumnDefinition("date_modified",
            ColumnType.Long);
    /**
     * Returned as-is by getDefinitions and shared by all instances.
     */
    static final ColumnDefinition[] COLUMNS = new ColumnDefinition[] { _ID, _DATA, NAME, DATE_ADDED, DATE_MODIFIED };

    public MusicPlaylistsColumns4(Cursor cursor) {
        super(cursor);
    }

    /**
     * The list is fixed when the class loads and is not adjusted per cursor, so all five columns
     * are reported even for a cursor that lacks one of them.
     */
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
