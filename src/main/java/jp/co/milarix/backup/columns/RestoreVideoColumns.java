/*
 * Defines the t_restore_video table: its name and column definitions, each a column name paired
 * with a ColumnType. getDefinitions hands the COLUMNS array to the ColumnDefinitions base. The
 * constructor passes the Cursor up unchanged through SelectableColumns.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class RestoreVideoColumns extends SelectableColumns {
    
    public static final String TABLE_NAME = "t_restore_video";
    
    public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    public static final ColumnDefinition DISPLAY_NAME = new ColumnDefinition("display_name", ColumnType.Text);
    public static final ColumnDefinition ENTRY_NAME = new ColumnDefinition("entry_name", ColumnType.Text);
    public static final ColumnDefinition SIZE = new ColumnDefinition("size", ColumnType.Long);
    public static final ColumnDefinition ENTRY_EXISTS = new ColumnDefinition("entry_exists", ColumnType.Integer);
    public static final ColumnDefinition VIDEO_PATH = new ColumnDefinition("video_path", ColumnType.Text);

    /**
     * Lists five definitions. SELECTED_FLAG is inherited from SelectableColumns rather than
     * declared here, and getDefinitions returns this array as is.
     */
    public static final ColumnDefinition[] COLUMNS = new ColumnDefinition[]{_ID, DISPLAY_NAME, ENTRY_NAME, SIZE, SELECTED_FLAG};
    
    public RestoreVideoColumns(Cursor cursor) {
        super(cursor);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
