/*
 * Keeps backup run history in t_history2, where rows are found by a string uid rather than by _id.
 * insert records a run's storage and backup type, file details, start time, elapsed time and
 * result, and updateElapsedTimeByUid later rewrites the elapsed time. listByUid reads rows back as
 * HistoryDto objects, and deleteByUid removes them. Every caller that updates, reads or deletes an
 * entry must therefore know its uid.
 */
package jp.co.milarix.backup.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.columns.HistoryColumns2;
import jp.co.milarix.backup.dto.HistoryDto;

public class History2Repository {

    /**
     * Returns all rows with the given uid, in no requested order, or an empty list when none
     * match. The twelve projected columns map by index to the DTO fields below; for example, 6 is
     * FILE_SIZE and 11 is FILE_EXIST_FLAG.
     */
    public static List<HistoryDto> listByUid(SQLiteDatabase db, String uid)
    {
        Cursor cursor = db.query(
                "t_history2",
                new String[]{
                            HistoryColumns2._ID.name,
                            HistoryColumns2.UID.name,
                            HistoryColumns2.STORAGE_TYPE.name,
                            HistoryColumns2.BACKUP_TYPE.name,
                            HistoryColumns2.SCHEDULE_FLAG.name,
                            HistoryColumns2.FILE_NAME.name,
                            HistoryColumns2.FILE_SIZE.name,
                            HistoryColumns2.START_DATETIME.name,
                            HistoryColumns2.ELAPSED_TIME.name,
                            HistoryColumns2.RESULT_FLAG.name,
                            HistoryColumns2.RESULT_MESSAGE.name,
                            HistoryColumns2.FILE_EXIST_FLAG.name
                },
                HistoryColumns2.UID.name+"=?",
                new String[]{uid},
                null,
                null,
                null
        );
        List<HistoryDto> dtos = new ArrayList<HistoryDto>();
        try {
            while(cursor.moveToNext()){
                HistoryDto dto = new HistoryDto();
                dto.id = cursor.getLong(0);
                dto.uid = cursor.getString(1);
                dto.storageType = cursor.getInt(2);
                dto.backupType = cursor.getInt(3);
                dto.scheduleFlag = cursor.getInt(4);
                dto.fileName = cursor.getString(5);
                // FILE_SIZE is read with cursor.getLong directly, whereas the size columns of the
                // image and video tables go through CursorUtils.getLong. insert takes this value
                // as a primitive long.
                dto.fileSize = cursor.getLong(6);
                dto.startDatetime = cursor.getLong(7);
                dto.elapsedTime = cursor.getLong(8);
                dto.resultFlag = cursor.getInt(9);
                dto.resultMessage = cursor.getString(10);
                dto.fileExistFlag = cursor.getInt(11);
                dtos.add(dto);
            }
        } finally {
            // The cursor is closed here even when a read throws.
            cursor.close();
        }
        return dtos;
    }

    /**
     * The throws clause names SQLException, an unchecked exception, for a failed insert. The
     * return value is the new row's _id.
     */
    public static long insert(SQLiteDatabase db,
            String uid, int storageType, int backupType, int scheduleFlag,
            String fileName, long fileSize, long startDatetime, long elapsedTime,
            int resultFlag, String resultMessage, int fileExistFlag)
        throws SQLException
    {
        ContentValues values = new ContentValues();
        values.put(HistoryColumns2.UID.name, uid);
        values.put(HistoryColumns2.STORAGE_TYPE.name, storageType);
        values.put(HistoryColumns2.BACKUP_TYPE.name, backupType);
        values.put(HistoryColumns2.SCHEDULE_FLAG.name, scheduleFlag);
        values.put(HistoryColumns2.FILE_NAME.name, fileName);
        values.put(HistoryColumns2.FILE_SIZE.name, fileSize);
        values.put(HistoryColumns2.START_DATETIME.name, startDatetime);
        values.put(HistoryColumns2.ELAPSED_TIME.name, elapsedTime);
        values.put(HistoryColumns2.RESULT_FLAG.name, resultFlag);
        values.put(HistoryColumns2.RESULT_MESSAGE.name, resultMessage);
        values.put(HistoryColumns2.FILE_EXIST_FLAG.name, fileExistFlag);
        long id = db.insertOrThrow("t_history2", null, values);
        if(id == -1){
            throw new SQLException("failed to insert");
        }
        return id;
    }

    /**
     * Updates every row that shares the uid, so if several runs were recorded under one uid, all
     * of them get the same elapsed time. Returns the number of rows changed.
     */
    public static int updateElapsedTimeByUid(SQLiteDatabase db, String uid,
            long elapsedTime)
    {
        ContentValues values = new ContentValues();
        values.put(HistoryColumns2.ELAPSED_TIME.name, elapsedTime);
        return db.update(
                "t_history2",
                values,
                HistoryColumns2.UID.name+"=?",
                new String[]{uid}
        );
    }

    /**
     * Removes all rows with the uid and returns how many were deleted.
     */
    public static int deleteByUid(SQLiteDatabase db, String uid){
        return db.delete(
                "t_history2",
                HistoryColumns2.UID.name+"=?",
                new String[]{uid}
        );
    }

}
