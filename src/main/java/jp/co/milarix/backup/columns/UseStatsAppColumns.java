/*
 * Defines the four columns of the t_use_stats_app table, which getDefinitions returns in COLUMNS
 * order. ENTRY_NAME holds the CSV file name paired with this table.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class UseStatsAppColumns extends ColumnDefinitions {
	
	public static final String TABLE_NAME = "t_use_stats_app";

    public static final ColumnDefinition ID = new ColumnDefinition("_id", ColumnType.Long);

    /**
     * uid is Text here, as it is in the t_use_stats and t_use_stats_detail definitions.
     */
    public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);

    public static final ColumnDefinition APP_NAME = new ColumnDefinition("app_name", ColumnType.Text);

    public static final ColumnDefinition PACKAGE_NAME = new ColumnDefinition("package_name", ColumnType.Text);

    public static final ColumnDefinition[] COLUMNS = {
            ID,
            UID,
            APP_NAME,
            PACKAGE_NAME,
    };

    public UseStatsAppColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

    /**
     * ENTRY_NAME is a static constant, so it can be used without a Cursor-backed instance. No code
     * in this class reads it.
     */
    public static final String ENTRY_NAME = "UseStatsApp.csv";
}
