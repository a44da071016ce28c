/*
 * Backs a selection list of audio items held in t_restore_audio: count and listOrderById read the
 * rows, and the two update methods set SELECTED_FLAG for one row or for all rows. Each update
 * returns the number of rows changed.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.RestoreAudioColumns;
import jp.co.milarix.backup.dto.RestoreAudioDto;

public class RestoreAudioRepository {
    public static long count(SQLiteDatabase db) {
        String table = "t_restore_audio";
        return DatabaseUtils.queryNumEntries(db, table);
    }

    /**
     * Ordering by _ID keeps the list order the same across calls, so positions in the returned
     * list line up between reads as long as no rows change.
     */
    public static List<RestoreAudioDto> listOrderById(SQLiteDatabase db) {
        Cursor cursor = db.query("t_restore_audio",
                new String[] { RestoreAudioColumns._ID.name, RestoreAudioColumns.DISPLAY_NAME.name,
                        RestoreAudioColumns.ENTRY_NAME.name, RestoreAudioColumns.SIZE.name,
                        RestoreAudioColumns.SELECTED_FLAG.name,
                        RestoreAudioColumns.ENTRY_EXISTS.name }, null, null, null,
                null, RestoreAudioColumns._ID.name);

        // getCount is used to presize the list to the number of result rows.
        List<RestoreAudioDto> returned = new ArrayList<RestoreAudioDto>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                RestoreAudioDto dto = new RestoreAudioDto();
                returned.add(dto);

                int index = 0;
                dto.id = cursor.getLong(index++);
                dto.displayName = cursor.getString(index++);
                dto.entryName = cursor.getString(index++);
                dto.size = cursor.getLong(index++);
                dto.selectedFlag = cursor.getInt(index++);
                dto.entryExists = cursor.getInt(index++);
            }
        } finally {
            cursor.close();
        }

        return returned;
    }

    public static int updateSelectedFlagById(SQLiteDatabase db, long id, int selectedFlag) {
        ContentValues v = new ContentValues();
        v.put(RestoreAudioColumns.SELECTED_FLAG.name, selectedFlag);
        // The id goes in as a bind argument string; an id with no matching row changes nothing and
        // returns 0.
        return db.update("t_restore_audio", v, RestoreAudioColumns._ID.name + "=?",
                new String[] { Long.toString(id) });
    }

    public static int updateSelectedFlag(SQLiteDatabase db, int selectedFlag) {
        ContentValues v = new ContentValues();
        v.put(RestoreAudioColumns.SELECTED_FLAG.name, selectedFlag);
        // A null where clause matches every row, so one call sets the same flag value on each row
        // in the table.
        return db.update("t_restore_audio", v, null, null);
    }

}
