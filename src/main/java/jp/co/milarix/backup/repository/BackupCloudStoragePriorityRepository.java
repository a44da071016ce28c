/*
 * Keeps the order of cloud storage services in t_backup_cloud_storage_priority, with rows
 * addressed by service_id and not by a row id. insert adds a service with its priority, type and
 * account name. Two list methods return every row, sorted either by priority or by service type.
 * updateByServiceId rewrites one service's row, and the delete methods remove one service or clear
 * the whole table. All methods are static and use a SQLiteDatabase passed in by the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupCloudStoragePriorityColumns;
import jp.co.milarix.backup.dto.BackupCloudStoragePriorityDto;

public class BackupCloudStoragePriorityRepository {
    
    public static long insert(SQLiteDatabase db,
            long serviceId,
            int priority,
            String serviceType,
            String accountName) throws SQLException {
        ContentValues values = new ContentValues();
        values.put(BackupCloudStoragePriorityColumns.SERVICE_ID.name, serviceId);
        values.put(BackupCloudStoragePriorityColumns.PRIORITY.name, priority);
        values.put(BackupCloudStoragePriorityColumns.SERVICE_TYPE.name, serviceType);
        values.put(BackupCloudStoragePriorityColumns.ACCOUNT_NAME.name, accountName);
        // insertOrThrow throws on failure; the -1 check sends any -1 result into the same
        // SQLException, so the caller gets either a row id or an exception.
        long id = db.insertOrThrow("t_backup_cloud_storage_priority", null, values);
        if (id == -1) {
            throw new SQLException("failed to insert");
        }
        return id;
    }
    
    public static List<BackupCloudStoragePriorityDto> listOrderByPriorityAsc(SQLiteDatabase db) {
        // Priority ascending, so the lowest number comes first. For example, stored priorities 2,
        // 0 and 1 are returned as 0, 1, 2. Rows with equal priority come back in no guaranteed
        // order.
        Cursor c = db.query("t_backup_cloud_storage_priority", new String[] {
                BackupCloudStoragePriorityColumns.SERVICE_ID.name,
                BackupCloudStoragePriorityColumns.PRIORITY.name,
                BackupCloudStoragePriorityColumns.SERVICE_TYPE.name,
                BackupCloudStoragePriorityColumns.ACCOUNT_NAME.name
                }, null,
                null,
                null,
                null,
                BackupCloudStoragePriorityColumns.PRIORITY.name + " asc");
        List<BackupCloudStoragePriorityDto> result = new ArrayList<BackupCloudStoragePriorityDto>();
        try {
            while (c.moveToNext()) {
                BackupCloudStoragePriorityDto backupCloudStoragePriorityDto = new BackupCloudStoragePriorityDto();
                // Indexes 0 to 3 follow the projection above: service_id, priority, service_type,
                // account_name.
                backupCloudStoragePriorityDto.serviceId = c.getLong(0);
                backupCloudStoragePriorityDto.priority = c.getInt(1);
                backupCloudStoragePriorityDto.serviceType = c.getString(2);
                backupCloudStoragePriorityDto.accountName = c.getString(3);
                result.add(backupCloudStoragePriorityDto);
            }
        } finally {
            // Closed in finally so the cursor is released even when a read throws.
            c.close();
        }
        return result;
    }
    
    public static List<BackupCloudStoragePriorityDto> listOrderByServiceTypeAsc(SQLiteDatabase db) {
        // Sorted by service_type as text ascending. Otherwise it matches listOrderByPriorityAsc,
        // including the column index mapping.
        Cursor c = db.query("t_backup_cloud_storage_priority", new String[] {
                BackupCloudStoragePriorityColumns.SERVICE_ID.name,
                BackupCloudStoragePriorityColumns.PRIORITY.name,
                BackupCloudStoragePriorityColumns.SERVICE_TYPE.name,
                BackupCloudStoragePriorityColumns.ACCOUNT_NAME.name
                }, null,
                null,
                null,
                null,
                BackupCloudStoragePriorityColumns.SERVICE_TYPE.name + " asc");
        List<BackupCloudStoragePriorityDto> result = new ArrayList<BackupCloudStoragePriorityDto>();
        try {
            while (c.moveToNext()) {
                BackupCloudStoragePriorityDto backupCloudStoragePriorityDto = new BackupCloudStoragePriorityDto();
                backupCloudStoragePriorityDto.serviceId = c.getLong(0);
                backupCloudStoragePriorityDto.priority = c.getInt(1);
                backupCloudStoragePriorityDto.serviceType = c.getString(2);
                backupCloudStoragePriorityDto.accountName = c.getString(3);
                result.add(backupCloudStoragePriorityDto);
            }
        } finally {
            c.close();
        }
        return result;
    }

    public static int updateByServiceId(SQLiteDatabase db,
            long serviceId,
            int priority,
            String serviceType,
            String accountName) {
        ContentValues values = new ContentValues();
        // service_id is written back with the same value used in the where clause, so the key
        // never changes. Every row sharing that serviceId receives the new values, and the count
        // of changed rows is returned, which is 0 when the service is absent.
        values.put(BackupCloudStoragePriorityColumns.SERVICE_ID.name, serviceId);
        values.put(BackupCloudStoragePriorityColumns.PRIORITY.name, priority);
        values.put(BackupCloudStoragePriorityColumns.SERVICE_TYPE.name, serviceType);
        values.put(BackupCloudStoragePriorityColumns.ACCOUNT_NAME.name, accountName);
        return db.update("t_backup_cloud_storage_priority", values, BackupCloudStoragePriorityColumns.SERVICE_ID.name + "=?", new String[] {String.valueOf(serviceId)});
    }

    public static int delete(SQLiteDatabase db) {
        // A null where clause clears every service row and returns how many were removed.
        return db.delete("t_backup_cloud_storage_priority", null, null);
    }
    
    public static int deleteByServiceId(SQLiteDatabase db, long serviceId) {
        // Removes the rows for one serviceId and returns the count, which is 0 when none match.
        return db.delete("t_backup_cloud_storage_priority", BackupCloudStoragePriorityColumns.SERVICE_ID.name + "=?", new String[] {String.valueOf(serviceId)});
    }

}
