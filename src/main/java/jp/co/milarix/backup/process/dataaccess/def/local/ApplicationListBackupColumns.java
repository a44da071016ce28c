/*
 * Declares the column layout of the application-list backup table. Six app columns are passed
 * through the inherited mergeCommons to add the shared backup columns, and a sort order is built
 * from three of them.
 */
package jp.co.milarix.backup.process.dataaccess.def.local;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnType;

public class ApplicationListBackupColumns extends AbstractBackupColumns {
    public static final String BACKUP_NAME = "application_list";
    public static ColumnDefinition PACKAGE_NAME;
    public static ColumnDefinition APP_NAME;
    public static ColumnDefinition APP_ICON;
    public static ColumnDefinition LAST_UPDATE_DATE;
    public static ColumnDefinition APP_VERSION;
    public static ColumnDefinition APP_SIZE;

    public static final ColumnDefinition[] COLUMNS;
    static {
        List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();

        // Each static field is assigned inside its add call, so the fields are non-null only after
        // this block has run. UNIQUE_SORT_ORDER is declared below the block, so by then it can
        // read the field names.
        columns.add(PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text));
        columns.add(APP_NAME = new ColumnDefinition("app_name", ColumnType.Text));
        columns.add(APP_ICON = new ColumnDefinition("app_icon", ColumnType.Text));
        columns.add(LAST_UPDATE_DATE = new ColumnDefinition("last_update_date", ColumnType.Long));
        columns.add(APP_VERSION = new ColumnDefinition("app_version", ColumnType.Text));
        columns.add(APP_SIZE = new ColumnDefinition("app_size", ColumnType.Long));

        COLUMNS = mergeCommons(columns.toArray(new ColumnDefinition[columns.size()]));
    }
    
    /**
     * Orders rows newest update first and breaks ties by app name and then package name, both
     * ascending, giving "last_update_date desc,app_name asc,package_name asc".
     */
    public static final String UNIQUE_SORT_ORDER = 
            LAST_UPDATE_DATE.name +" desc,"+
            APP_NAME.name +" asc,"+
            PACKAGE_NAME.name +" asc";
    
    public ApplicationListBackupColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
}
