/*
 * Manages the t_backup table, one row per backup configuration. insert creates a row and returns
 * its id, findById and listByScheduleFlag read rows into BackupDto objects, and the update methods
 * change single columns in place. Both readers use the same nine-column projection and fill the
 * DTO by position, so both column lists and both mapping blocks must be kept in step. The database
 * handle is supplied and closed by the caller.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.BackupColumns;
import jp.co.milarix.backup.dto.BackupDto;

public class BackupRepository {

    /**
     * Returns the generated row id, which is the _id that findById, deleteById and the update
     * methods take. Insert failures are thrown as SQLException, never returned as -1.
     */
    public static long insert(SQLiteDatabase db,
                 int storageType, int backupType, String fileName, int scheduleFlag,
                 long createDatetime, String locale,
                 int useIndexServer, String password)
    {
        ContentValues values = new ContentValues();
        values.put(BackupColumns.STORAGE_TYPE.name, storageType);
        values.put(BackupColumns.BAKCKUP_TYPE.name, backupType);
        values.put(BackupColumns.FILE_NAME.name, fileName);
        values.put(BackupColumns.SCHEDULE_FLAG.name, scheduleFlag);
        values.put(BackupColumns.CREATED_DATETIME.name, createDatetime);
        values.put(BackupColumns.LOCALE.name, locale);
        values.put(BackupColumns.USE_INDEX_SERVER.name, useIndexServer);
        values.put(BackupColumns.PASSWORD.name, password);
        long id = db.insertOrThrow("t_backup", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    /**
     * Returns null when no row has the given id; otherwise the row is mapped into a new BackupDto.
     */
    public static BackupDto findById(SQLiteDatabase db, long id)
    {
        Cursor cursor = db.query(
                "t_backup",
                new String[]{
                        BackupColumns._ID.name,
                        BackupColumns.STORAGE_TYPE.name,
                        BackupColumns.BAKCKUP_TYPE.name,
                        BackupColumns.FILE_NAME.name,
                        BackupColumns.SCHEDULE_FLAG.name,
                        BackupColumns.CREATED_DATETIME.name,
                        BackupColumns.LOCALE.name,
                        BackupColumns.USE_INDEX_SERVER.name,
                        BackupColumns.PASSWORD.name
                },
                BackupColumns._ID.name+"=?",
                new String[]{Long.toString(id)},
                null,
                null,
                null
        );
        try {
            // moveToFirst returns false on an empty result, and that is how a missing id becomes
            // null. If several rows matched, only the first would be read.
            if(!cursor.moveToFirst()){
                return null;
            }
            BackupDto dto = new BackupDto();
            dto._id = cursor.getLong(0);
            dto.storageType = cursor.getInt(1);
            dto.backupType = cursor.getInt(2);
            dto.fileName = cursor.getString(3);
            dto.scheduleFlag = cursor.getInt(4);
            dto.createDatetime = cursor.getLong(5);
            dto.locale = cursor.getString(6);
            dto.useIndexServer = cursor.getInt(7);
            dto.password = cursor.getString(8);
            return dto;
        } finally {
            // The return inside try still runs this close, so the cursor is released on both the
            // null path and the found path.
            cursor.close();
        }
    }

    /**
     * Returns every backup whose SCHEDULE_FLAG equals scheduleFlag, which is bound as text (1
     * becomes "1"). The list is empty when none match, and no ordering is requested.
     */
    public static List<BackupDto> listByScheduleFlag(
            SQLiteDatabase db, int scheduleFlag)
    {
        Cursor cursor = db.query(
                "t_backup",
                new String[]{
                        BackupColumns._ID.name,
                        BackupColumns.STORAGE_TYPE.name,
                        BackupColumns.BAKCKUP_TYPE.name,
                        BackupColumns.FILE_NAME.name,
                        BackupColumns.SCHEDULE_FLAG.name,
                        BackupColumns.CREATED_DATETIME.name,
                        BackupColumns.LOCALE.name,
                        BackupColumns.USE_INDEX_SERVER.name,
                        BackupColumns.PASSWORD.name
                },
                BackupColumns.SCHEDULE_FLAG.name+"=?",
                new String[]{Integer.toString(scheduleFlag)},
                null,
                null,
                null
        );
        List<BackupDto> dtos = new ArrayList<BackupDto>();
        try {
            // Fields are filled from the same positions as in findById: 0 is _id, 2 is
            // BAKCKUP_TYPE and 8 is PASSWORD.
            while(cursor.moveToNext()){
                BackupDto dto = new BackupDto();
                dto._id = cursor.getLong(0);
                dto.storageType = cursor.getInt(1);
                dto.backupType = cursor.getInt(2);
                dto.fileName = cursor.getString(3);
                dto.scheduleFlag = cursor.getInt(4);
                dto.createDatetime = cursor.getLong(5);
                dto.locale = cursor.getString(6);
                dto.useIndexServer = cursor.getInt(7);
                dto.password = cursor.getString(8);
                dtos.add(dto);
            }
        } finally {
            cursor.close();
        }
        return dtos;
    }

    /**
     * Returns the number of t_backup rows deleted, 0 when the id is unknown.
     */
    public static int deleteById(SQLiteDatabase db, long id)
    {
        return db.delete(
                "t_backup",
                BackupColumns._ID.name+"=?",
                new String[]{Long.toString(id)}
        );
    }

    /**
     * Changes only FILE_NAME and leaves the other columns untouched. Returns the number of rows
     * updated, 0 when the id does not exist.
     */
    public static int updateFileNameById(SQLiteDatabase db, long id,
            String fileName)
    {
        ContentValues values = new ContentValues();
        values.put(BackupColumns.FILE_NAME.name, fileName);
        return db.update(
                "t_backup",
                values,
                BackupColumns._ID.name+"=?",
                new String[]{Long.toString(id)}
        );
    }

    /**
     * Works like updateFileNameById but sets STORAGE_TYPE. The return value is the updated row
     * count.
     */
    public static int updateStorageTypeById(SQLiteDatabase db, long id,
            int storageType)
    {
        ContentValues values = new ContentValues();
        values.put(BackupColumns.STORAGE_TYPE.name, storageType);
        return db.update(
                "t_backup",
                values,
                BackupColumns._ID.name+"=?",
                new String[]{Long.toString(id)}
        );
    }

}
