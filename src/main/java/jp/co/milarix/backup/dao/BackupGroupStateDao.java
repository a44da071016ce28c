/*
 * Deletes every t_backup_group_state row whose backup id column matches the given id and returns
 * how many rows were removed.
 */
package jp.co.milarix.backup.dao;

import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.FolderBackup;

/**
 * Dao
 */
public class BackupGroupStateDao {
    
    /**
     * DELETE
     */
    public static int deleteByGroupId(SQLiteDatabase db, long backupId) {
        return db.delete("t_backup_group_state", FolderBackup.backupId.name + "=?",
                new String[]{ Long.toString(backupId) });
    }

}
