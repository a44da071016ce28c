/*
 * Writes and bulk-deletes rows of the t_backup_line table through a database handle owned by the
 * caller: insert stores one line entry for a backup, and deleteByBackupId removes every entry of
 * that backup.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.BackupLineColumns;

public class BackupLineRepository {

    /**
     * Returns the new row id. Any failure is thrown as SQLException instead of being returned as
     * -1, and a null size is stored as SQL NULL.
     */
    public static long insert(SQLiteDatabase db,
                 long backupId, String volumeName, long recordId, int selectedFlag,
                 String displayName, Long size,
                 String title,
                 String linePath)
    {
        ContentValues values = new ContentValues();
        values.put(BackupLineColumns.BACKUP_ID.name, backupId);
        values.put(BackupLineColumns.VOLUME_NAME.name, volumeName);
        values.put(BackupLineColumns.RECORD_ID.name, recordId);
        values.put(BackupLineColumns.SELECTED_FLAG.name, selectedFlag);
        values.put(BackupLineColumns.DISPLAY_NAME.name, displayName);
        values.put(BackupLineColumns.SIZE.name, size);
        values.put(BackupLineColumns.TITLE.name, title);
        values.put(BackupLineColumns.LINE_PATH.name, linePath);
        long id = db.insertOrThrow("t_backup_line", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    /**
     * Returns the count of deleted rows, 0 if the backup had none.
     */
    public static int deleteByBackupId(SQLiteDatabase db, long backupId){
        return db.delete(
                "t_backup_line",
                BackupLineColumns.BACKUP_ID.name+"=?",
                new String[]{
                        Long.toString(backupId)
                }
        );
    }

}
