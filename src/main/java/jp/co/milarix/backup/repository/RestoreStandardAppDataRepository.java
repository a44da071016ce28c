/*
 * Static helpers over the SQLite table t_restore_standard_app_data: counting its rows, reading
 * every row into RestoreStandardAppDataDto objects ordered by _id, and writing the selection flag
 * for one row or for all rows. Every method works on a database the caller opened and keeps no
 * state between calls.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestoreStandardAppDataColumns;
import jp.co.milarix.backup.columns.SelectableColumns;
import jp.co.milarix.backup.dto.RestoreStandardAppDataDto;

public class RestoreStandardAppDataRepository {
    /**
     * Counts every row with no filter, so the result is 0 for an empty table.
     */
    public static long count(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "t_restore_standard_app_data");
    }
    public static List<RestoreStandardAppDataDto> listOrderById(SQLiteDatabase db) {
        // The order of this projection fixes the cursor indexes read below: 0 id, 1 data type, 2
        // display name, 3 data count, 4 selected flag, 5 entry exists. Adding or reordering a
        // column means changing those getX indexes too.
        final Cursor c = db.query("t_restore_standard_app_data", new String[]{
                RestoreStandardAppDataColumns._ID.name,
                RestoreStandardAppDataColumns.DATA_TYPE.name,
                RestoreStandardAppDataColumns.DISPLAY_NAME.name,
                RestoreStandardAppDataColumns.DATA_COUNT.name,
                SelectableColumns.SELECTED_FLAG.name,
                RestoreStandardAppDataColumns.ENTRY_EXISTS.name,
        }, null, null, null, null,
                RestoreStandardAppDataColumns._ID.name);
        List<RestoreStandardAppDataDto> result = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                RestoreStandardAppDataDto d = new RestoreStandardAppDataDto();
                d.id = c.getLong(0);
                d.dataType = c.getInt(1);
                d.displayName = c.getString(2);
                d.dataCount = c.getInt(3);
                d.selectedFlag = c.getInt(4);
                d.entryExists = c.getInt(5);
                result.add(d);
            }
            return result;
        } finally {
            c.close();
        }
    }
    /**
     * Binds the id as a string argument and returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public static int updateSelectedFlagById(SQLiteDatabase db, long id, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(SelectableColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_standard_app_data", values,
                RestoreStandardAppDataColumns._ID.name + "=?", new String[]{Long.toString(id)});
    }
    /**
     * A null where clause sets the flag on every row; the return is the table's row count.
     */
    public static int updateSelectedFlag(SQLiteDatabase db, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(SelectableColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_standard_app_data", values, null, null);
    }
}
