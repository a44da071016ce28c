/*
 * Deletes every t_backup_group_state row tied to one backup id, binding the id as a query argument
 * and returning the number of rows removed.
 */
package jp.co.milarix.backup.repository;

import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.BackupGroupStateColumns;

public class BackupGroupStateRepository {

    public static int deleteByBackupId(SQLiteDatabase db, long backupId) {
        return db.delete("t_backup_group_state", BackupGroupStateColumns.BACKUP_ID.name + "=?",
                new String[] {Long.toString(backupId)});
    }
}
