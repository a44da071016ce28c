/*
 * Declares the columns of the t_alart table as ColumnDefinition constants, which AlertManager
 * imports statically to build its insert values, projection, selection and trigger-time update.
 * SQL only ever sees each constant's name field. COLUMNS is the array that getDefinitions returns,
 * and the Cursor constructor passes its cursor straight to the ColumnDefinitions base.
 */
package jp.co.milarix.alart;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.util.ColumnDefinition;
import jp.co.milarix.util.ColumnDefinitions;
import jp.co.milarix.util.ColumnType;

public class AlertColumns extends ColumnDefinitions {
    /**
     * Table name used by every insert, query and update in AlertManager.
     */
    public static final String TABLE_NAME = "t_alart";
    /** value type: Long */
    public static final ColumnDefinition _ID = new ColumnDefinition("_id", ColumnType.Long);
    /**
     * Holds the Intent action, which registerAlert requires to be non-empty.
     */
    public static final ColumnDefinition ACTION = new ColumnDefinition("action", ColumnType.Long);
    public static final ColumnDefinition PACKAGE = new ColumnDefinition("package", ColumnType.Long);
    /**
     * PACKAGE and CLASS are written together or not at all, taken from the broadcast's component.
     */
    public static final ColumnDefinition CLASS = new ColumnDefinition("class", ColumnType.Long);
    /**
     * DATA1 to DATA5 mirror the string extras of the same names on the alarm Intent.
     */
    public static final ColumnDefinition DATA1 = new ColumnDefinition("data1", ColumnType.Long);
    public static final ColumnDefinition DATA2 = new ColumnDefinition("data2", ColumnType.Long);
    public static final ColumnDefinition DATA3 = new ColumnDefinition("data3", ColumnType.Long);
    public static final ColumnDefinition DATA4 = new ColumnDefinition("data4", ColumnType.Long);
    public static final ColumnDefinition DATA5 = new ColumnDefinition("data5", ColumnType.Long);
    /**
     * The recurrence rule text is stored only when non-empty. A row without a rule gets END_DAY
     * equal to START_DAY.
     */
    public static final ColumnDefinition RRULE = new ColumnDefinition("rrule", ColumnType.Long);
    /** value type: Integer */
    public static final ColumnDefinition START_DAY = new ColumnDefinition("start_day", ColumnType.Integer);
    /** value type: Integer */
    public static final ColumnDefinition END_DAY = new ColumnDefinition("end_day", ColumnType.Integer);
    /** value type: Long */
    public static final ColumnDefinition MINUTES = new ColumnDefinition("minutes", ColumnType.Long);
    /** value type: Long */
    public static final ColumnDefinition TRIGGER_TIME = new ColumnDefinition("trigger_time", ColumnType.Long);

    public static final ColumnDefinition[] COLUMNS = {
        _ID,
    };
    @Override
    public ColumnDefinition[] getDefinitions() {
        return COLUMNS;
    }
    /**
     * Hands the cursor unchanged to the ColumnDefinitions constructor.
     */
    public AlertColumns(Cursor cursor) {
        super(cursor);
    }
    
    public static void createTable(SQLiteDatabase db) {
    }
    public static void updateTable(SQLiteDatabase db, int oldVer, int newVer) {
    }
}
