/*
 * Describes the eight typed columns of the t_restore_pattern table. getDefinitions returns them,
 * in the order listed, for a Cursor that is handed to the ColumnDefinitions base class.
 */
package jp.co.milarix.backup.columns;

import android.database.Cursor;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class RestorePatternColumns extends ColumnDefinitions {
	
	public static final String TABLE_NAME = "t_restore_pattern";

    public static final ColumnDefinition ID = new ColumnDefinition("_id", ColumnType.Long);

    /**
     * recode_id and calendar_id are both Text, not numbers, so they must be read and compared as
     * strings.
     */
    public static final ColumnDefinition RECODE_ID = new ColumnDefinition("recode_id", ColumnType.Text);

    public static final ColumnDefinition CALENDAR_ID = new ColumnDefinition("calendar_id", ColumnType.Text);

    public static final ColumnDefinition TYPE = new ColumnDefinition("type", ColumnType.Integer);

    /**
     * restore_pattern and restore_pattern_user_confirm_result are separate Integer columns, so one
     * row holds both values side by side.
     */
    public static final ColumnDefinition RESTORE_PATTERN = new ColumnDefinition("restore_pattern", ColumnType.Integer);

    public static final ColumnDefinition RESTORE_PATTERN_USER_CONFIRM_RESULT = new ColumnDefinition("restore_pattern_user_confirm_result", ColumnType.Integer);

    public static final ColumnDefinition ACCOUNT_TYPE = new ColumnDefinition("account_type", ColumnType.Text);

    public static final ColumnDefinition ACCOUNT_NAME = new ColumnDefinition("account_name", ColumnType.Text);

    /**
     * The array order follows declaration order. It has to stay after the constants because static
     * initializers run top to bottom; if it were placed earlier it would hold nulls.
     */
    public static final ColumnDefinition[] COLUMNS = {
            ID,
            RECODE_ID,
            CALENDAR_ID,
            TYPE,
            RESTORE_PATTERN,
            RESTORE_PATTERN_USER_CONFIRM_RESULT,
            ACCOUNT_TYPE,
            ACCOUNT_NAME,
    };

    public RestorePatternColumns(Cursor c) {
        super(c);
    }

    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }

}
