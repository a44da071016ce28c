/*
 * Records standard app data categories of a backup in t_backup_standard_app_data, keyed by backup
 * id and data type. The selected flag can be changed either by row id through updateState or by
 * the backup id and data type pair through updateStateByKey, and deleteByBackupId clears all
 * categories of a backup. Every method works on a caller-owned SQLiteDatabase and returns a row id
 * or a row count.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.BackupCategory;

/**
 * 標準AppデータDao
 */
public class StandardAppDataDao {
    
    /**
     * INSERT
     */
    public static long insert(
            SQLiteDatabase db, long backupId, int dataType, int selectedFlag, String displayName, Long count, Integer resultFlag) {
        // count and resultFlag are boxed, so passing null stores SQL NULL in those columns.
        ContentValues values = new ContentValues();
        values.put(BackupCategory.backupId.name, backupId);
        values.put(BackupCategory.dataType.name, dataType);
        values.put(BackupCategory.selectedFlag.name, selectedFlag);
        values.put(BackupCategory.displayName.name, displayName);
        values.put(BackupCategory.count.name, count);
        values.put(BackupCategory.resultFlag.name, resultFlag);
        // insertOrThrow throws SQLException on failure and otherwise returns the new row id.
        final long rowId = db.insertOrThrow("t_backup_standard_app_data", null, values);
        if (rowId == -1) {
            throw new SQLException("failed to insert");
        }
        return rowId;
    }
    
    public static int updateState(SQLiteDatabase db, long rowId, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(BackupCategory.selectedFlag.name, selectedFlag);
        
        // Only the selected flag changes; returns the number of rows updated, 0 when the id is
        // absent.
        return db.update("t_backup_standard_app_data", values, 
                BackupCategory.rowId.name + "=?",
                new String[]{ Long.toString(rowId) });
    }
    
    public static int updateStateByKey(SQLiteDatabase db, long backupId, int dataType, int selectedFlag) {
        ContentValues values = new ContentValues();
        values.put(BackupCategory.selectedFlag.name, selectedFlag);
        
        // Both conditions must match; if several rows share the same backup id and data type, all
        // of them are updated, so two such rows give a result of 2.
        return db.update("t_backup_standard_app_data", values, 
                BackupCategory.backupId.name + "=? AND " + BackupCategory.dataType.name + "=?",
                new String[]{ Long.toString(backupId), Integer.toString(dataType) });
    }
    
    /**
     * DELETE
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        // Returns how many category rows were removed for the backup.
        return db.delete("t_backup_standard_app_data", BackupCategory.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
