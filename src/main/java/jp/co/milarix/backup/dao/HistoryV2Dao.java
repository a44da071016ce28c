/*
 * Stores and reads history rows in t_history2, using column names from BackupJob and the same
 * HistoryDto as the t_history reader. A row is inserted once with its results, may later have only
 * its elapsed time rewritten, and is read or deleted by uid. Reads fill only the 12 fields in this
 * projection and leave the other HistoryDto fields untouched.
 */
package jp.co.milarix.backup.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.schema.BackupJob;

public class HistoryV2Dao {

	/**
	 * Returns all rows for uid in no set order. No match gives an empty list, and the cursor is
	 * closed in finally.
	 */
	public static List<HistoryDto> findHistories(SQLiteDatabase db, String uid) {
		Cursor c = db.query("t_history2", new String[] {
				BackupJob.ID.name,
				BackupJob.UID.name,
				BackupJob.STORAGE_TYPE.name,
				BackupJob.BACKUP_TYPE.name,
				BackupJob.SCHEDULE_FLAG.name,
				BackupJob.FILE_NAME.name,
				BackupJob.FILE_SIZE.name,
				BackupJob.START_DATETIME.name,
				BackupJob.ELAPSED_TIME.name,
				BackupJob.RESULT_FLAG.name,
				BackupJob.RESULT_MESSAGE.name,
				BackupJob.FILE_EXIST_FLAG.name
		}, BackupJob.UID.name + "=?", new String[] { uid }, null, null, null);
		List<HistoryDto> contents = new ArrayList<HistoryDto>();
		try {
			while (c.moveToNext()) {
				HistoryDto content = new HistoryDto();
				// Positions 0 to 11 follow the projection, so adding a column there means shifting
				// the indexes after it.
				content.id = c.getLong(0);
				content.uid = c.getString(1);
				content.storageType = c.getInt(2);
				content.backupType = c.getInt(3);
				content.scheduleFlag = c.getInt(4);
				content.fileName = c.getString(5);
				content.fileSize = c.getLong(6);
				content.startDatetime = c.getLong(7);
				content.elapsedTime = c.getLong(8);
				content.resultFlag = c.getInt(9);
				content.resultMessage = c.getString(10);
				content.fileExistFlag = c.getInt(11);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}

	/**
	 * Inserts one history row and returns its row id; a -1 id is raised as SQLException, like any
	 * other insert failure.
	 */
	public static long insertHistory(SQLiteDatabase db, String uid, int storageType, int backupType, int scheduleFlag, String fileName, long fileSize, long startDatetime, long elapsedTime, int resultFlag, String resultMessage, int fileExistFlag) {
		ContentValues values = new ContentValues();
		values.put(BackupJob.UID.name, uid);
		values.put(BackupJob.STORAGE_TYPE.name, storageType);
		values.put(BackupJob.BACKUP_TYPE.name, backupType);
		values.put(BackupJob.SCHEDULE_FLAG.name, scheduleFlag);
		values.put(BackupJob.FILE_NAME.name, fileName);
		values.put(BackupJob.FILE_SIZE.name, fileSize);
		values.put(BackupJob.START_DATETIME.name, startDatetime);
		values.put(BackupJob.ELAPSED_TIME.name, elapsedTime);
		values.put(BackupJob.RESULT_FLAG.name, resultFlag);
		values.put(BackupJob.RESULT_MESSAGE.name, resultMessage);
		values.put(BackupJob.FILE_EXIST_FLAG.name, fileExistFlag);
		long newId = db.insertOrThrow("t_history2", null, values);
		if (-1 == newId) {
			throw new SQLException("failed to insert");
		}
		return newId;
	}
	
	/**
	 * Rewrites only ELAPSED_TIME on every row with this uid and returns the number of rows
	 * changed, which is 0 if the uid is absent.
	 */
	public static int updateHistoryLong(SQLiteDatabase db, String uid, long elapsedTime) {
		ContentValues values = new ContentValues();
		values.put(BackupJob.ELAPSED_TIME.name, elapsedTime);
		return db.update(
				"t_history2",
				values,
				BackupJob.UID.name + "=?",
				new String[] { uid });
	}

	/**
	 * Deletes all rows for uid and returns the number removed.
	 */
	public static int deleteHistory(SQLiteDatabase db, String uid) {
		return db.delete(
				"t_history2",
				BackupJob.UID.name + "=?",
				new String[] { uid });
	}
}
