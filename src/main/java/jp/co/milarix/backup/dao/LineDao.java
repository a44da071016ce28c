/*
 * Adds and removes LINE entries in t_backup_line, each tied to a parent backup id; only insert and
 * a bulk delete by backup id are offered, with no read or update method.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.LineItem;

/**
 * LINE Dao
 */
public class LineDao {

    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String volumeName,long recordId, int selectedFlag, String displayName,
            Long size, String title,String linePath) {
        // size is a nullable Long, stored as SQL NULL when null; the other columns come straight
        // from the arguments.
        ContentValues values = new ContentValues();
        values.put(LineItem.backupId.name, backupId);
        values.put(LineItem.volumeName.name, volumeName);
        values.put(LineItem.recordId.name, recordId);
        values.put(LineItem.selectedFlag.name, selectedFlag);
        values.put(LineItem.displayName.name, displayName);
        values.put(LineItem.size.name, size);
        values.put(LineItem.title.name, title);                
        values.put(LineItem.linePath.name, linePath);
        // insertOrThrow reports failure as SQLException; on success the new row id is returned.
        final long rowId = db.insertOrThrow("t_backup_line", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    
    /**
     * DELETE
     */
    public static int deleteByParentId(SQLiteDatabase db, long backupId) {
        // Deletes every line row with the given backup id and returns the count removed, 0 when
        // there were none.
        return db.delete("t_backup_line", LineItem.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
