/*
 * Static helpers over the SQLite table t_restore_video: counting its rows, reading all rows into
 * RestoreVideoDto objects sorted by _id, and setting the selection flag for one row or every row.
 * Each method uses only the database argument it is given.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestoreVideoColumns;
import jp.co.milarix.backup.dto.RestoreVideoDto;

public class RestoreVideoRepository {
    public static long count(SQLiteDatabase db) {
        return DatabaseUtils.queryNumEntries(db, "t_restore_video");
    }
    public static List<RestoreVideoDto> listOrderById(SQLiteDatabase db) {
        // Cursor indexes below follow this projection: 0 id, 1 display name, 2 entry name, 3 size,
        // 4 selected flag, 5 entry exists; reordering columns here requires updating those reads.
        final Cursor c = db.query("t_restore_video", new String[]{
                RestoreVideoColumns._ID.name,
                RestoreVideoColumns.DISPLAY_NAME.name,
                RestoreVideoColumns.ENTRY_NAME.name,
                RestoreVideoColumns.SIZE.name,
                RestoreVideoColumns.SELECTED_FLAG.name,
                RestoreVideoColumns.ENTRY_EXISTS.name,
        }, null, null, null, null,
                RestoreVideoColumns._ID.name);
        List<RestoreVideoDto> result = new ArrayList<>(c.getCount());
        try {
            while (c.moveToNext()) {
                RestoreVideoDto d = new RestoreVideoDto();
                d.id = c.getLong(0);
                d.displayName = c.getString(1);
                d.entryName = c.getString(2);
                // Size is read as a long, so values beyond the int range are kept whole.
                d.size = c.getLong(3);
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
     * Returns how many rows changed, 0 when no row has that id.
     */
    public static int updateSelectedFlagById(SQLiteDatabase db, long id, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(RestoreVideoColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_video", values,
                RestoreVideoColumns._ID.name + "=?", new String[]{Long.toString(id)});
    }
    /**
     * A null where clause applies the flag to every row in the table.
     */
    public static int updateSelectedFlag(SQLiteDatabase db, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(RestoreVideoColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update("t_restore_video", values, null, null);
    }
}
