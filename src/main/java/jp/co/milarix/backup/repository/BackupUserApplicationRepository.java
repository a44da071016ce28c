/*
 * Deletes every t_backup_user_application row that belongs to one backup id and returns how many
 * rows were removed, 0 when none matched.
 */
package jp.co.milarix.backup.repository;

import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.columns.BackupUserApplicationColumns;

public class BackupUserApplicationRepository {

    public static int deleteByBackupId(SQLiteDatabase db, long backupId)
    {
        return db.delete(
                "t_backup_user_application",
                BackupUserApplicationColumns.BACKUP_ID.name+"=?",
                new String[]{Long.toString(backupId)}
        );
    }
}
