/*
 * Static helpers over the SQLite table t_restore_user_app_data: counting its rows, loading every
 * row into RestoreUserAppDataDto objects in _id order, and setting the selection flag on one row
 * or on all of them. Each call uses the database the caller passes in and shares no state with the
 * others.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestoreUserAppDataColumns;
import jp.co.milarix.backup.dto.RestoreUserAppDataDto;

public class RestoreUserAppDataRepository {
    public static long count(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "t_restore_user_app_data");
    }
    public static List<RestoreUserAppDataDto> listOrderById(SQLiteDatabase db) {
        // The projection order sets the cursor indexes below: 0 id, 1 display name, 2 data count,
        // 3 selected flag, 4 entry exists, 5 package name. Any change here must move the matching
        // getX index.
        final Cursor c = db.query("t_restore_user_app_data", new String[]{
                RestoreUserAppDataColumns._ID.name,
                RestoreUserAppDataColumns.DISPLAY_NAME.name,
                RestoreUserAppDataColumns.DATA_COUNT.name,
                RestoreUserAppDataColumns.SELECTED_FLAG.name,
                RestoreUserAppDataColumns.ENTRY_EXISTS.name,
                RestoreUserAppDataColumns.PACKAGE_NAME.name,
        }, null, null, null, null,
                RestoreUserAppDataColumns._ID.name);
        // Sized to the cursor's row count, so adding every row never grows the list.
        List<RestoreUserAppDataDto> result = new ArrayList<>(c.getCount());
        try {
            while (c.moveToNext()) {
                RestoreUserAppDataDto d = new RestoreUserAppDataDto();
                d.id = c.getLong(0);
                d.displayName = c.getString(1);
                d.dataCount = c.getInt(2);
                d.selectedFlag = c.getInt(3);
                d.entryExists = c.getInt(4);
                d.packageName = c.getString(5);
                result.add(d);
            }
            return result;
        } finally {
            c.close();
        }
    }
    /**
     * Returns the number of rows updated, 0 if the id matches no row.
     */
    public static int updateSelectedFlagById(SQLiteDatabase db, long id, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_user_app_data", values,
                RestoreUserAppDataColumns._ID.name + "=?", new String[]{Long.toString(id)});
    }
    /**
     * With no where clause every row gets the same flag, for example 1 to select all.
     */
    public static int updateSelectedFlag(SQLiteDatabase db, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(RestoreUserAppDataColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_user_app_data", values, null, null);
    }
}
