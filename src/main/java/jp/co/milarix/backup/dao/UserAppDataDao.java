/*
 * Writes, flags and clears per-receiver app data entries in t_backup_user_app_data, each tied to a
 * backup id and identified by package and receiver name; callers insert entries, change the
 * selected flag by row id, and delete all entries of a backup.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.ReceiverItem;

/**
 * ユーザーAppデータDao
 *
 */
public class UserAppDataDao {
    
    /**
     * INSERT
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String packageName, String receiverName, int selectedFlag, String displayName,
            Long count, Integer result) {
        // The result argument goes into the result flag column; count and result are boxed, so
        // null becomes SQL NULL.
        ContentValues values = new ContentValues();
        values.put(ReceiverItem.backupId.name, backupId);
        values.put(ReceiverItem.packageName.name, packageName);
        values.put(ReceiverItem.receiverName.name, receiverName);
        values.put(ReceiverItem.selectedFlag.name, selectedFlag);
        values.put(ReceiverItem.displayName.name, displayName);
        values.put(ReceiverItem.count.name, count);
        values.put(ReceiverItem.resultFlag.name, result);
        // insertOrThrow throws SQLException on failure and otherwise returns the new row id.
        final long rowId = db.insertOrThrow("t_backup_user_app_data", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    /**
     * UPDATE
     */
    public static int updateType(SQLiteDatabase db, long id, int type) {
        ContentValues values = new ContentValues();
        values.put(ReceiverItem.selectedFlag.name, type);
        
        // The type argument is written into the selected flag column of the row with that id;
        // returns rows updated, 0 when absent.
        return db.update("t_backup_user_app_data", values, 
                ReceiverItem.rowId.name + "=?",
                new String[]{ Long.toString(id) });
    }
    
    /**
     * DELETE
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Deletes all entries of the backup and returns the count removed.
        return db.delete("t_backup_user_app_data", ReceiverItem.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
