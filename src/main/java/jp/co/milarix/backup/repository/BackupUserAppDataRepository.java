/*
 * Handles rows of t_backup_user_app_data, each tying a backup id to a package name and a receiver
 * name, with a selection flag, a count and a result flag. insert adds one row,
 * updateSelectedFlagById changes a row's selection, and deleteByBackupId removes all of a backup's
 * entries; the caller owns the database handle.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.BackupUserAppDataColumns;

public class BackupUserAppDataRepository {

    /**
     * Returns the new row id, and a failed insert throws SQLException. A null count or resultFlag
     * is stored as SQL NULL.
     */
    public static long insert(SQLiteDatabase db, long backupId,
            String packageName, String receiverName, int selectedFlag,
            String displayName, Long count, Integer resultFlag
    ){
        ContentValues values = new ContentValues();
        values.put(BackupUserAppDataColumns.BACKUP_ID.name, backupId);
        values.put(BackupUserAppDataColumns.PACKAGE_NAME.name, packageName);
        values.put(BackupUserAppDataColumns.RECEIVER_NAME.name, receiverName);
        values.put(BackupUserAppDataColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupUserAppDataColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupUserAppDataColumns.COUNT.name, count);
        values.put(BackupUserAppDataColumns.RESULT_FLAG.name, resultFlag);
        long id = db.insertOrThrow(
                "t_backup_user_app_data", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    /**
     * Only SELECTED_FLAG changes. The result is the number of rows updated, 0 when no row has that
     * id.
     */
    public static int updateSelectedFlagById(
            SQLiteDatabase db, long id, int selectedFlag)
    {
        ContentValues values = new ContentValues();
        values.put(BackupUserAppDataColumns.SELECTED_FLAG.name, selectedFlag);
        return db.update(
                "t_backup_user_app_data",
                values,
                BackupUserAppDataColumns._ID.name+"=?",
                new String[]{Long.toString(id)}
        );
    }

    /**
     * Returns the count of deleted rows, 0 when the backup had none.
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId){
        return db.delete(
                "t_backup_user_app_data",
                BackupUserAppDataColumns.BACKUP_ID.name+"=?",
                new String[]{Long.toString(backupId)}
        );
    }
}
