/*
 * Manages t_backup_application_list, one row per app with its package name, icon, name and last
 * update date. count reports the number of rows, insert adds one app, listOrderByPackageNameAsc
 * returns every row sorted by package name, and delete clears the table. All methods are static
 * and take an open SQLiteDatabase from the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupApplicationListColumns;
import jp.co.milarix.backup.dto.BackupApplicationListDto;

public class BackupApplicationListRepository {
    
    public static long count(SQLiteDatabase db) {
        // queryNumEntries counts every row of the table, giving 0 when it is empty.
        return DatabaseUtils.queryNumEntries(db, "t_backup_application_list");
    }
    
    public static long insert(SQLiteDatabase db,
            String packageName,
            String appIcon,
            String appName,
            long lastUpdateDate) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(BackupApplicationListColumns.PACKAGE_NAME.name, packageName);
        values.put(BackupApplicationListColumns.APP_ICON.name, appIcon);
        values.put(BackupApplicationListColumns.APP_NAME.name, appName);
        values.put(BackupApplicationListColumns.LAST_UPDATE_DATE.name, lastUpdateDate);
        // insertOrThrow throws on failure; the -1 check maps any -1 result to the same
        // SQLException, so a returned id is always a real row id.
        long id = db.insertOrThrow("t_backup_application_list", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }
    
    /**
     * @param db
     * @return {@link BackupApplicationListDto}のリスト．Columnはすべて取得する．
     */
    public static List<BackupApplicationListDto> listOrderByPackageNameAsc(SQLiteDatabase db) {
        // Sorted by package name ascending. The projection puts app name before icon, unlike
        // insert's column order, and the getters below follow this projection.
        Cursor c = db.query("t_backup_application_list", new String[] {
                BackupApplicationListColumns.PACKAGE_NAME.name,
                BackupApplicationListColumns.APP_NAME.name,
                BackupApplicationListColumns.APP_ICON.name,
                BackupApplicationListColumns.LAST_UPDATE_DATE.name
                }, null,
                null,
                null,
                null,
                BackupApplicationListColumns.PACKAGE_NAME.name + " asc");
        List<BackupApplicationListDto> result = new ArrayList<BackupApplicationListDto>();
        try {
            while (c.moveToNext()) {
                BackupApplicationListDto backupApplicationListDto = new BackupApplicationListDto();
                // Indexes 0 to 3 must match the projection above: 1 is the app name and 2 is the
                // icon.
                backupApplicationListDto.packageName = c.getString(0);
                backupApplicationListDto.appName = c.getString(1);
                backupApplicationListDto.appIcon = c.getString(2);
                backupApplicationListDto.lastUpdateDate = c.getLong(3);
                result.add(backupApplicationListDto);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public static int delete(SQLiteDatabase db) {
        // A null where clause clears the whole table and returns how many rows were removed.
        return db.delete("t_backup_application_list", null, null);
    }
}
