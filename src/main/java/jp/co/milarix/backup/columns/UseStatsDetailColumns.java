/*
 * Defines the eight typed columns of the t_use_stats_detail table. getDefinitions returns them in
 * COLUMNS order, and ENTRY_NAME gives the CSV file name paired with the table.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class UseStatsDetailColumns extends ColumnDefinitions {
	
	public static final String TABLE_NAME = "t_use_stats_detail";

    /**
     * The id constant is named _ID here, while the sibling tables name theirs ID. Both map to the
     * "_id" column.
     */
    public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);

    public static final ColumnDefinition UID = new ColumnDefinition("uid", ColumnType.Text);

    public static final ColumnDefinition DATA_GROUP_TYPE = new ColumnDefinition("data_group_type", ColumnType.Integer);

    public static final ColumnDefinition DATA_TYPE = new ColumnDefinition("data_type", ColumnType.Integer);

    public static final ColumnDefinition DATA_COUNT = new ColumnDefinition("data_count", ColumnType.Integer);

    /**
     * data_count is Integer and data_size is Long. A size above 2147483647 therefore fits, but a
     * count that large does not.
     */
    public static final ColumnDefinition DATA_SIZE = new ColumnDefinition("data_size", ColumnType.Long);

    public static final ColumnDefinition RESULT_FLAG = new ColumnDefinition("result_flag", ColumnType.Integer);

    public static final ColumnDefinition RESULT_MESSAGE = new ColumnDefinition("result_message", ColumnType.Text);

    /**
     * The array must stay after the constants, since static fields initialize top to bottom. Only
     * constants listed here are returned by getDefinitions.
     */
    public static final ColumnDefinition[] COLUMNS = {
            _ID,
            UID,
            DATA_GROUP_TYPE,
            DATA_TYPE,
            DATA_COUNT,
            DATA_SIZE,
            RESULT_FLAG,
            RESULT_MESSAGE,
    };

    public UseStatsDetailColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

    public static final String ENTRY_NAME = "UseStatsDetail.csv";
}
