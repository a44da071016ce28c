/*
 * Deletes every t_backup_user_application row whose backup id column equals the argument,
 * returning the number of rows removed, 0 when none matched.
 */
package jp.co.milarix.backup.dao;

import android.database.sqlite.SQLiteDatabase;

import jp.co.milarix.backup.schema.AppBackupItems;

/**
 * ユーザーアプリケーションDao
 */
public class UserApplicationDao {
    
    /**
     * DELETE
     */
    public static int deleteById(SQLiteDatabase db, long backupId) {
        return db.delete("t_backup_user_application", AppBackupItems.BACKUP_ID.name + "=?",
                new String[]{ Long.toString(backupId) });
    }
}
