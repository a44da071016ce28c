/*
 * Caches counts in t_backup_data_cache, keyed by data group type and data type. insert stores one
 * count, listByDataGroupType reads all rows of one group, and deleteByDataGroupType removes one
 * group's rows while leaving the other groups in place. All methods take an open SQLiteDatabase
 * from the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupDataCacheColumns;
import jp.co.milarix.backup.dto.BackupDataCacheDto;

public class BackupDataCacheRepository {

    public static long insert(SQLiteDatabase db,
            int dataGroupType,
            int dataType,
            int count) {
        ContentValues values = new ContentValues();
        values.put(BackupDataCacheColumns.DATA_GROUP_TYPE.name, dataGroupType);
        values.put(BackupDataCacheColumns.DATA_TYPE.name, dataType);
        values.put(BackupDataCacheColumns.COUNT.name, count);
        // insertOrThrow throws on failure; the -1 check maps any -1 result to the same
        // SQLException.
        long id = db.insertOrThrow("t_backup_data_cache", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }

    public static List<BackupDataCacheDto> listByDataGroupType(SQLiteDatabase db, int dataGroupType) {
        // dataGroupType is bound as a string argument. Rows of other groups are excluded, no order
        // is applied, and an empty group gives an empty list.
        Cursor c = db.query("t_backup_data_cache", new String[] {
                BackupDataCacheColumns._ID.name,
                BackupDataCacheColumns.DATA_GROUP_TYPE.name,
                BackupDataCacheColumns.DATA_TYPE.name,
                BackupDataCacheColumns.COUNT.name
                }, BackupDataCacheColumns.DATA_GROUP_TYPE.name + "=?",
                new String[] {Integer.toString(dataGroupType)},
                null,
                null,
                null);
        List<BackupDataCacheDto> result = new ArrayList<BackupDataCacheDto>();
        try {
            while (c.moveToNext()) {
                BackupDataCacheDto backupDataCacheDto = new BackupDataCacheDto();
                backupDataCacheDto.id = c.getLong(0);
                backupDataCacheDto.dataGroupType = c.getInt(1);
                // The data_type column at index 2 is stored in the dto field groupType; indexes
                // follow the projection order above.
                backupDataCacheDto.groupType = c.getInt(2);
                backupDataCacheDto.count = c.getInt(3);
                result.add(backupDataCacheDto);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return result;
    }

    public static int deleteByDataGroupType(SQLiteDatabase db, int dataGroupType) {
        // Removes only the rows of the given group and returns how many were deleted.
        return db.delete("t_backup_data_cache", BackupDataCacheColumns.DATA_GROUP_TYPE.name + "=?", new String[] {Integer.toString(dataGroupType)});
    }
}
