/*
 * Writes, reselects and deletes rows of t_backup_standard_app_data. Each row is one data-type
 * entry of a backup, with a selection flag, a count and a result flag. Selection can be changed
 * for a single row by _id, or for every row that shares a backup id and data type.
 * deleteByBackupId clears all of a backup's entries.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.BackupStandardAppDataColumns;

public class BackupStandardAppDataRepository {

    /**
     * count and resultFlag are boxed, so a null is stored as SQL NULL. A failure is thrown as
     * SQLException, and otherwise the new row id is returned.
     */
    public static long insert(SQLiteDatabase db, long backupId, int dataType,
            int selectedFlag, String displayName, Long count, Integer resultFlag)
    {
        ContentValues values = new ContentValues();
        values.put(BackupStandardAppDataColumns.BACKUP_ID.name, backupId);
        values.put(BackupStandardAppDataColumns.DATA_TYPE.name, dataType);
        values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name,
                selectedFlag);
        values.put(BackupStandardAppDataColumns.DISPLAY_NAME.name,
                displayName);
        values.put(BackupStandardAppDataColumns.COUNT.name, count);
        values.put(BackupStandardAppDataColumns.RESULT_FLAG.name, resultFlag);
        long id = db.insertOrThrow("t_backup_standard_app_data",
                null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    /**
     * Changes only SELECTED_FLAG and returns the number of rows updated, 0 when no row has that
     * id.
     */
    public static int updateSelectedFlagById(
            SQLiteDatabase db, long id, int selectedFlag)
    {
        ContentValues values = new ContentValues();
        values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name,
                selectedFlag);
        return db.update(
                "t_backup_standard_app_data",
                values,
                BackupStandardAppDataColumns._ID.name+"=?",
                new String[]{Long.toString(id)}
        );
    }

    /**
     * Sets the flag on all rows that match both keys, so every duplicate is updated. For backupId
     * 7 and dataType 3 the bound arguments are "7" and "3". Returns how many rows changed.
     */
    public static int updateSelectedFlagByBackupIdAndDataType(
            SQLiteDatabase db, long backupId, int dataType, int selectedFlag)
    {
        ContentValues values = new ContentValues();
        values.put(BackupStandardAppDataColumns.SELECTED_FLAG.name,
                selectedFlag);
        return db.update(
                "t_backup_standard_app_data",
                values,
                BackupStandardAppDataColumns.BACKUP_ID.name+"=? AND "+
                        BackupStandardAppDataColumns.DATA_TYPE.name+"=?",
                new String[]{
                        Long.toString(backupId),
                        Integer.toString(dataType)
                }
        );
    }

    /**
     * Returns the number of rows removed for the backup.
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId){
        return db.delete(
                "t_backup_standard_app_data",
                BackupStandardAppDataColumns.BACKUP_ID.name+"=?",
                new String[]{Long.toString(backupId)}
        );
    }
}
