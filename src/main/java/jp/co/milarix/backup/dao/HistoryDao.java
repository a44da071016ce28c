/*
 * Reads backup history rows from t_history as HistoryDto objects, using column names from
 * BackupJobWithAccount. Every method is static and takes an already open SQLiteDatabase from the
 * caller, which keeps ownership of it. Each cursor opened here is closed before the method
 * returns. The three readers share one fixed 15-column projection and map cursor positions 0 to 14
 * onto DTO fields by index, so the projection and the mapping must change together. The count and
 * the group query both filter on the STORAGE_TYPE column with the same bound parameter.
 */
package jp.co.milarix.backup.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import jp.co.milarix.backup.dto.HistoryDto;
import jp.co.milarix.backup.schema.BackupJobWithAccount;

public class HistoryDao {
	
	/**
	 * Counts the rows whose STORAGE_TYPE column equals backupTypeGroup. For example, 3 is bound as
	 * the string "3" into "select count(*) from t_history where <column>=?", and no match gives 0.
	 */
	public static long countHistories(SQLiteDatabase db, int backupTypeGroup) {
		String sql = "select count(*) from t_history";
		String where = " where " + BackupJobWithAccount.STORAGE_TYPE.name + "=?";
		String params = String.valueOf(backupTypeGroup);
		sql += where;
		// longForQuery returns the first column of the first row, and count(*) always yields
		// exactly one such value.
		return DatabaseUtils.longForQuery(db, sql, new String[] { params });
	}

	/**
	 * Returns every history row with the newest START_DATETIME first; an empty table yields an
	 * empty list, never null.
	 */
	public static List<HistoryDto> findAllHistories(SQLiteDatabase db) {
		Cursor c = db.query("t_history", new String[] {
				BackupJobWithAccount.ID.name,
				BackupJobWithAccount.UID.name,
				BackupJobWithAccount.STORAGE_TYPE.name,
				BackupJobWithAccount.BACKUP_TYPE.name,
				BackupJobWithAccount.SCHEDULE_FLAG.name,
				BackupJobWithAccount.FILE_NAME.name,
				BackupJobWithAccount.FILE_SIZE.name,
				BackupJobWithAccount.START_DATETIME.name,
				BackupJobWithAccount.ELAPSED_TIME.name,
				BackupJobWithAccount.RESULT_FLAG.name,
				BackupJobWithAccount.RESULT_MESSAGE.name,
				BackupJobWithAccount.FILE_EXIST_FLAG.name,
				BackupJobWithAccount.USE_INDEXSERVER.name,
				BackupJobWithAccount.SENT.name,
				BackupJobWithAccount.ONLINE_STORAGE_ACCOUNT_NAME.name
		}, null, null, null, null, BackupJobWithAccount.START_DATETIME.name + " DESC");
		List<HistoryDto> contents = new ArrayList<HistoryDto>();
		// The finally block closes the cursor even when a column read throws, so a bad row does
		// not leave the cursor open.
		try {
			while (c.moveToNext()) {
				HistoryDto content = new HistoryDto();
				// Indexes follow the projection order above, so inserting a column there shifts
				// every later index.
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
				content.useIndexServer = c.getInt(12);
				content.sent = c.getInt(13);
				content.onlineStorageAccountName = c.getString(14);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}
	
	/**
	 * Uses the same projection, mapping and newest-first order as findAllHistories, but keeps only
	 * rows whose STORAGE_TYPE equals backupTypeGroup, bound as its decimal string.
	 */
	public static List<HistoryDto> findHistoriesByGroup(SQLiteDatabase db, int backupTypeGroup) {
		Cursor c = db.query("t_history", new String[] {
				BackupJobWithAccount.ID.name,
				BackupJobWithAccount.UID.name,
				BackupJobWithAccount.STORAGE_TYPE.name,
				BackupJobWithAccount.BACKUP_TYPE.name,
				BackupJobWithAccount.SCHEDULE_FLAG.name,
				BackupJobWithAccount.FILE_NAME.name,
				BackupJobWithAccount.FILE_SIZE.name,
				BackupJobWithAccount.START_DATETIME.name,
				BackupJobWithAccount.ELAPSED_TIME.name,
				BackupJobWithAccount.RESULT_FLAG.name,
				BackupJobWithAccount.RESULT_MESSAGE.name,
				BackupJobWithAccount.FILE_EXIST_FLAG.name,
				BackupJobWithAccount.USE_INDEXSERVER.name,
				BackupJobWithAccount.SENT.name,
				BackupJobWithAccount.ONLINE_STORAGE_ACCOUNT_NAME.name
		}, BackupJobWithAccount.STORAGE_TYPE.name + "=?", 
		new String[] { String.valueOf(backupTypeGroup) }, null, null, BackupJobWithAccount.START_DATETIME.name + " DESC");
		List<HistoryDto> contents = new ArrayList<HistoryDto>();
		try {
			while (c.moveToNext()) {
				HistoryDto content = new HistoryDto();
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
				content.useIndexServer = c.getInt(12);
				content.sent = c.getInt(13);
				content.onlineStorageAccountName = c.getString(14);
				contents.add(content);
			}
		} finally {
			c.close();
		}
		return contents;
	}

	/**
	 * Looks up a history by uid and returns the first matching row, or null when none match. No
	 * ORDER BY is given, so if several rows share the uid, the one returned is whichever row
	 * SQLite yields first.
	 */
	public static HistoryDto findHistoryByKey(SQLiteDatabase db, String uid) {
		Cursor c = db.query("t_history", new String[] {
				BackupJobWithAccount.ID.name,
				BackupJobWithAccount.UID.name,
				BackupJobWithAccount.STORAGE_TYPE.name,
				BackupJobWithAccount.BACKUP_TYPE.name,
				BackupJobWithAccount.SCHEDULE_FLAG.name,
				BackupJobWithAccount.FILE_NAME.name,
				BackupJobWithAccount.FILE_SIZE.name,
				BackupJobWithAccount.START_DATETIME.name,
				BackupJobWithAccount.ELAPSED_TIME.name,
				BackupJobWithAccount.RESULT_FLAG.name,
				BackupJobWithAccount.RESULT_MESSAGE.name,
				BackupJobWithAccount.FILE_EXIST_FLAG.name,
				BackupJobWithAccount.USE_INDEXSERVER.name,
				BackupJobWithAccount.SENT.name,
				BackupJobWithAccount.ONLINE_STORAGE_ACCOUNT_NAME.name
		}, BackupJobWithAccount.UID.name + "=?", new String[] { uid }, null, null, null);
		try {
			// Returning inside try still runs the finally block, so the cursor is closed on the
			// empty path too.
			if (!c.moveToFirst()) return null;
			HistoryDto content = new HistoryDto();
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
			content.useIndexServer = c.getInt(12);
			content.sent = c.getInt(13);
			content.onlineStorageAccountName = c.getString(14);
			return content;
		} finally {
			c.close();
		}
	}

}
